package com.cyvaren.app.teacher;

import androidx.fragment.app.Fragment;

/**
 * The teacher/staff home, opened after login and by the push services (extras "push_type" and,
 * from FirebaseMessageService, "pushData"): the teacher's classes, the menu of teacher screens and
 * the notifications, where every push lands.
 */
public class TeacherNotificationActivityNormal extends TeacherBaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new TeacherHomeFragment();
    }
}
