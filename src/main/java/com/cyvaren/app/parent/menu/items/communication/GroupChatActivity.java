/*
 * Keeps CommunicationActivity's menu position and its getClass()-based name, which here is
 * "GroupChatActivity". It swaps in GroupChatFragment and returns View.GONE from menuVisibility.
 */
package com.cyvaren.app.parent.menu.items.communication;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Host of one group's chat, without the menu. Its intent carries the room as the Serializable
 * extra "room" (GetMessagesRoomResponse), which GroupChatFragment reads.
 */
public class GroupChatActivity extends CommunicationActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new GroupChatFragment();
    }

    @Override
    public int menuVisibility() {
        return View.GONE;
    }
}
