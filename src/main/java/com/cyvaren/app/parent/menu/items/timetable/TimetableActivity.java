/*
 * Gives BaseActivity a new TimetableFragment whenever one is asked for, the simple class name as
 * the screen name, and a fixed menu position.
 */
package com.cyvaren.app.parent.menu.items.timetable;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

/** Host of the timetable (classroom, C.A. test and examination pages), opened from the parent menu. */
public class TimetableActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new TimetableFragment();
    }

    @Override
    public String getCurrentName() {
        return TimetableActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 9;
    }
}
