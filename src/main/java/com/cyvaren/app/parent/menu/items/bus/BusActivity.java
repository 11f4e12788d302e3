/*
 * Gives BaseActivity the three things it asks its subclasses for: a new BusFragment, this class's
 * simple name and menu position 8.
 */
package com.cyvaren.app.parent.menu.items.bus;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

/** Host of the school bus routes, opened from the parent menu. */
public class BusActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new BusFragment();
    }

    @Override
    public String getCurrentName() {
        return BusActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 8;
    }
}
