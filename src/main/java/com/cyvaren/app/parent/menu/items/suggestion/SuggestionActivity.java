/*
 * Hands BaseActivity a new SuggestionFragment on each request, names the screen by its simple
 * class name, and gives a fixed menu position. The push_type extra is not read here.
 */
package com.cyvaren.app.parent.menu.items.suggestion;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

/**
 * Host of the parent's suggestions and the school's replies, opened from the parent menu and by a
 * "suggestion_reply" push (extra "push_type").
 */
public class SuggestionActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new SuggestionFragment();
    }

    @Override
    public String getCurrentName() {
        return SuggestionActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 5;
    }
}
