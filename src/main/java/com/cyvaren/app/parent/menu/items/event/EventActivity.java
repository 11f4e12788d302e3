/*
 * Gives BaseActivity a CalendarFragment from the calendar package, this class's simple name and
 * menu position 2.
 */
package com.cyvaren.app.parent.menu.items.event;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;
import com.cyvaren.app.parent.calendar.CalendarFragment;

/**
 * Host of the school events calendar, opened from the parent menu and by a "School Event" push.
 */
public class EventActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new CalendarFragment();
    }

    @Override
    public String getCurrentName() {
        return EventActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 2;
    }
}
