/*
 * Callback for a tap on a round image at a list position.
 */
package com.cyvaren.app.parent.menu.items.communication;

import de.hdodenhof.circleimageview.CircleImageView;

public interface OnImageClickListener {
    void onImageClick(CircleImageView view, int position);
}
