/*
 * Extends the group list adapter. After the parent has bound a row, it draws the contact's avatar
 * into the row's icon and shows the delete icon, whose tap reports the row position to the
 * listener.
 */
package com.cyvaren.app.parent.menu.items.medical.tabs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.communication.MessagesCommunicationgroupAdapter;
import com.cyvaren.app.parent.menu.items.communication.OnClickListner;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The medical staff contacts: the rows of the group list (sorted by name in the caller's own list),
 * with the contact's picture and a delete icon that reports its row to the OnClickListner.
 */
public class MessagesMedicalAdapter extends MessagesCommunicationgroupAdapter {

    private final OnClickListner onClickListner;

    public MessagesMedicalAdapter(Context context, ArrayList<GetMessagesRoomResponse> mData, OnClickListner onClickListner) {
        // The same listener goes to the parent for its own row handling and is kept here for the
        // delete icon.
        super(context, mData, true, onClickListner);
        this.onClickListner = onClickListner;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The placeholder shows until the image arrives, and every bind starts a new load, so a
        // recycled row gets its own contact's picture.
        Picasso.get().load(getData().get(position).avatar)
                .placeholder(R.drawable.man)
                .transform(new CircleTransform()).into((ImageView) holder.itemView.findViewById(R.id.document_icon));
        View delete = holder.itemView.findViewById(R.id.delete_chat);
        // Made visible on every bind, so every row has the delete icon whatever the layout's
        // default is.
        delete.setVisibility(View.VISIBLE);
        // The position is read when tapped, so it matches the row's place at that moment, not at
        // bind time.
        delete.setOnClickListener(view -> onClickListner.onItemClick(holder.getAdapterPosition()));
    }
}
