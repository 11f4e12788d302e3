/*
 * The adapter passes the holder's type: 0 for the user's own message, 1 for anyone else's.
 */
package com.cyvaren.app.parent.menu.items.communication.tab.chat;

/** A long press on a chat message: its position, its text and the adapter's message kind. */
public interface RvClickListener {
    void onItemLongClick(int position, String text, int type);
}
