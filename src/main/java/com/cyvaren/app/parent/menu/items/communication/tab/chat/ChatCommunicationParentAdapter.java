/*
 * Picks one of two row layouts per message by comparing its senderId with the logged-in user's id,
 * which the constructor reads once from SharedPreferenceManager. Both setData and addItem redraw
 * everything with notifyDataSetChanged. A long press on a message's text goes to the optional
 * RvClickListener, together with the holder's type.
 */
package com.cyvaren.app.parent.menu.items.communication.tab.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of a parent's chat, newest at position 0. The parent's own messages (view type 0) are
 * plain bubbles; everyone else's (type 1) show the sender's picture and name, since a group has
 * many senders. The list given to setData is kept, not copied: the screen indexes the same list.
 */
public class ChatCommunicationParentAdapter extends RecyclerView.Adapter<ChatCommunicationParentAdapter.MessageHolder> {

    private List<GetMessagesResponse> messages;
    private final GetMessagesRoomResponse room;
    private final RvClickListener rvClickListener;
    /**
     * Read once in the constructor, so a different login needs a new adapter.
     */
    private final Integer userId;

    public ChatCommunicationParentAdapter(Context context, ArrayList<GetMessagesResponse> messages, GetMessagesRoomResponse room, RvClickListener rvClickListener) {
        this.messages = messages;
        this.room = room;
        this.rvClickListener = rvClickListener;
        // The stored user info's data is cast to LoginResponse to get the id.
        this.userId = ((LoginResponse) new SharedPreferenceManager(context).getUserInfo().getData()).getId();
    }

    public void setData(List<GetMessagesResponse> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /** A new message goes to position 0, the bottom of the reversed list. */
    public void addItem(GetMessagesResponse message) {
        // Changes the same list the screen holds, so the screen's list gains the message too.
        messages.add(0, message);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Integer.equals compares values and returns false for null, so a message with no
        // senderId, or anyone else's message, is type 1.
        return userId.equals(messages.get(position).senderId) ? 0 : 1;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.user_message_item : R.layout.partner_message_item;
        // The view type is passed on so the holder looks up the ids that belong to its layout.
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        GetMessagesResponse message = messages.get(position);
        holder.text.setText(message.message);
        // getAdapterPosition is read when the press happens, so it gives the row's current
        // position rather than the one it was bound at. Returning false leaves the long press
        // unconsumed.
        holder.text.setOnLongClickListener(view -> {
            if (rvClickListener != null) {
                rvClickListener.onItemLongClick(holder.getAdapterPosition(), message.message, holder.type);
            }
            return false;
        });
        if (holder.type == 0) {
            holder.date.setText(message.sentAt);
            // Own messages show only the time; they have no name or picture.
            return;
        }
        // senderName "Teacher" and sentAt "10:02" give "Teacher, 10:02"; with no name, only
        // "10:02" shows.
        holder.date.setText(message.senderName == null ? message.sentAt : message.senderName + ", " + message.sentAt);
        // A null or empty avatar falls back to the room's picture; R.drawable.man shows while the
        // image loads.
        String avatar = TextUtils.isEmpty(message.avatar) ? room.avatar : message.avatar;
        Picasso.get().load(avatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it shifts when addItem inserts at 0.
        return position;
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final int type;
        final TextView text;
        final TextView date;
        final ImageView icon;

        MessageHolder(@NonNull View itemView, int type) {
            super(itemView);
            this.type = type;
            // The two layouts use different ids for the same roles. icon is looked up for both
            // types but read only for type 1.
            text = itemView.findViewById(type == 0 ? R.id.textView34 : R.id.text_message);
            date = itemView.findViewById(type == 0 ? R.id.textView35 : R.id.textView38);
            icon = itemView.findViewById(R.id.sender_icon);
        }
    }
}
