/*
 * Hosts InfoSchoolFragment in the BaseActivity shell, returning a new fragment on each call and
 * marking menu entry 10 as the current one.
 */
package com.cyvaren.app.parent.menu.items.info;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

/** Host of the school information, opened from the parent menu. */
public class InfoSchoolActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new InfoSchoolFragment();
    }

    @Override
    public String getCurrentName() {
        return InfoSchoolActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 10;
    }
}
