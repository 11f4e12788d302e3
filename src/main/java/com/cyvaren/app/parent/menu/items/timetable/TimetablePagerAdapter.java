/*
 * Adds nothing to TimelinePagerAdapter. Pages and titles go in through addFragment, and only the
 * page on screen is resumed.
 */
package com.cyvaren.app.parent.menu.items.timetable;

import androidx.fragment.app.FragmentManager;

import com.cyvaren.app.parent.timeline.TimelinePagerAdapter;

/** The timetable's pages with their tab titles (the same paging as the timeline's). */
public class TimetablePagerAdapter extends TimelinePagerAdapter {

    public TimetablePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
