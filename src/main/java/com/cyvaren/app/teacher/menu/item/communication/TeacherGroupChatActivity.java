/*
 * Staff host whose only screen is a new GroupChatTeacherFragment; the menu and history rules come
 * from TeacherBaseActivity.
 */
package com.cyvaren.app.teacher.menu.item.communication;

import androidx.fragment.app.Fragment;

import com.cyvaren.app.teacher.TeacherBaseActivity;
import com.cyvaren.app.teacher.menu.item.communication.tabs.GroupChatTeacherFragment;

/** Host of a group's chat; the intent carries the group as "room" (GetMessagesRoomResponse). */
public class TeacherGroupChatActivity extends TeacherBaseActivity {

    @Override
    public Fragment getCurrentFragment() {
        return new GroupChatTeacherFragment();
    }
}
