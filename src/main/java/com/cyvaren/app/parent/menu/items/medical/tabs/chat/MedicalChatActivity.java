/*
 * Keeps everything the group chat host does and only puts MedicalChatFragment in place of its
 * content.
 */
package com.cyvaren.app.parent.menu.items.medical.tabs.chat;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.menu.items.communication.GroupChatActivity;

/**
 * Host of the chat with one medical staff member, without the menu, as the group chat is. Its
 * intent carries the room as the Serializable extra "room" (GetMessagesRoomResponse), which
 * MedicalChatFragment reads.
 */
public class MedicalChatActivity extends GroupChatActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new MedicalChatFragment();
    }
}
