/*
 * Reuses the communication host and only swaps in MessagesMedicalFragment as the screen, marking
 * menu entry 7 as the current one.
 */
package com.cyvaren.app.parent.menu.items.medical;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.parent.menu.items.communication.CommunicationActivity;
import com.cyvaren.app.parent.menu.items.medical.tabs.MessagesMedicalFragment;

/**
 * The parent menu's medical chats, hosted as the chat groups are: the list of the medical staff
 * contacts. Started with no extras.
 */
public class MedicalActivity extends CommunicationActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new MessagesMedicalFragment();
    }

    @Override
    public int getCurrentMenuPosition() {
        return 7;
    }
}
