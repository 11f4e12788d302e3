/*
 * Staff chat adapter that adds nothing to the parent's adapter. The constructor forwards context,
 * the message list, the room and the click listener unchanged, so every row rule lives in
 * ChatCommunicationParentAdapter.
 */
package com.cyvaren.app.teacher.menu.item.communication.tabs.chat;

import android.content.Context;

import com.cyvaren.app.parent.menu.items.communication.tab.chat.ChatCommunicationParentAdapter;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.RvClickListener;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;

import java.util.ArrayList;

/**
 * A teacher's group chat rows: the same as the parent's (own messages type 0, others type 1, new
 * messages at position 0, the list kept by reference).
 */
public class ChatCommunicationTeacherAdapter extends ChatCommunicationParentAdapter {

    /**
     * Takes an ArrayList rather than a List, to match the parent constructor it calls.
     */
    public ChatCommunicationTeacherAdapter(Context context, ArrayList<GetMessagesResponse> mData, GetMessagesRoomResponse room, RvClickListener rvClickListener) {
        super(context, mData, room, rvClickListener);
    }
}
