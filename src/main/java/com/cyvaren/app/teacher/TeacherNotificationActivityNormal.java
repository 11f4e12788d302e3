/*
 * Staff home host. Its getCurrentFragment supplies a fresh TeacherHomeFragment. When started with
 * push_type "group", onCreate also starts the group chat host with the incoming "room" extra, so
 * the chat opens above the home screen.
 */
package com.cyvaren.app.teacher;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.menu.item.communication.TeacherGroupChatActivity;

/**
 * The teacher/staff home, opened after login and by the push services (extras "push_type" and,
 * from FirebaseMessageService, "pushData"): the teacher's classes, the menu of teacher screens and
 * the notifications, where every push lands. A group chat's push ("room" from ChatMessageService)
 * opens that group's chat over it.
 */
public class TeacherNotificationActivityNormal extends TeacherBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the home is set up first. Calling equals on the literal
        // copes with a missing push_type extra.
        if ("group".equals(getIntent().getStringExtra("push_type"))) {
            Intent groupChatIntent = new Intent(this, TeacherGroupChatActivity.class);
            groupChatIntent.putExtra("room", getIntent().getSerializableExtra("room"));
            startActivity(groupChatIntent);
        }
    }

    @Override
    public Fragment getCurrentFragment() {
        return new TeacherHomeFragment();
    }
}
