/*
 * Gives fixed answers to BaseActivity's hooks for every staff host: the screen name comes from the
 * concrete class, the menu position is 0, the menu is hidden, and no history is saved for the
 * first fragment.
 */
package com.cyvaren.app.teacher;

import android.view.View;

import com.cyvaren.app.parent.BaseActivity;

/**
 * Host of one teacher/staff screen: the parent's menu is not shown, and Back from the first
 * screen closes the host.
 */
public abstract class TeacherBaseActivity extends BaseActivity {

    @Override
    public String getCurrentName() {
        // The subclass's simple name, for example TeacherGroupChatActivity.
        return getClass().getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 0;
    }

    @Override
    public int menuVisibility() {
        return View.GONE;
    }

    @Override
    public boolean saveHistoryForFirstFragment() {
        return false;
    }
}
