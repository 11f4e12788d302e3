/*
 * Hosts VideoGalleryFragment in the BaseActivity shell, returning a new fragment on each call and
 * marking menu entry 11 as the current one.
 */
package com.cyvaren.app.parent.menu.items.galleries.video;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

/** Host of the list of video galleries, opened from the parent menu. */
public class VideoGalleryActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new VideoGalleryFragment();
    }

    @Override
    public String getCurrentName() {
        return VideoGalleryActivity.class.getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 11;
    }
}
