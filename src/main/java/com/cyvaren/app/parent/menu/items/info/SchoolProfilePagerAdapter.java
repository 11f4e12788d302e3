/*
 * Supplies the two pages of the school info pager, both built from one profile object: position 0
 * is the about page and any other position is the teachers page. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed.
 */
package com.cyvaren.app.parent.menu.items.info;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;

/** The two pages of the school info: about the school, and its teachers. */
public class SchoolProfilePagerAdapter extends FragmentPagerAdapter {

    private final GetSchoolProfileResponse profile;

    public SchoolProfilePagerAdapter(Context context, FragmentManager fragmentManager, GetSchoolProfileResponse profile) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.profile = profile;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Called only when the manager has no page for that position yet, so each page gets the
        // profile object that was passed in at creation.
        return position == 0 ? AboutUsFragment.newInstance(profile) : SchoolTeachersFragment.newInstance(profile);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
