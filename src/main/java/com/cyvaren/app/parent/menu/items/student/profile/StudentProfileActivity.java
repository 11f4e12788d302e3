/*
 * Gives BaseActivity a new StudentProfileFragment each time one is asked for, the simple class
 * name as the screen name, and a fixed menu position.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

/**
 * Host of the student's profile: the parents and guardians on record, with the way to edit them.
 */
public class StudentProfileActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new StudentProfileFragment();
    }

    @Override
    public String getCurrentName() {
        return StudentProfileActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 12;
    }
}
