/*
 * Gives BaseActivity a new group-list fragment, a name taken from the runtime class and menu
 * position 6.
 */
package com.cyvaren.app.parent.menu.items.communication;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.BaseActivity;

/**
 * The parent menu's chat groups: hosts the list of the parent's groups. Started with no extras.
 */
public class CommunicationActivity extends BaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new MessagesCommunicationGroupFragment();
    }

    @Override
    public String getCurrentName() {
        // Uses getClass() rather than a class literal, so a subclass such as GroupChatActivity
        // reports its own simple name.
        return getClass().getSimpleName();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 6;
    }
}
