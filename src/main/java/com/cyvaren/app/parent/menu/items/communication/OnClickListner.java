/*
 * A single callback carrying the adapter position of the row whose control was tapped.
 */
package com.cyvaren.app.parent.menu.items.communication;

/**
 * Click on a row's own control (such as its delete icon) in a list of chat rooms.
 */
public interface OnClickListner {

    void onItemClick(int position);
}
