/*
 * Binds one chat's messages into a RecyclerView with two row layouts. Messages whose senderId
 * equals the logged-in user's id, read from the LoginResponse stored in SharedPreferenceManager,
 * use user_message_item; all others use partner_message_item, with the room's avatar loaded by
 * Picasso into a circle. getItemViewType and onBindViewHolder make the same comparison, so the
 * holder cast in onBindViewHolder matches the type built in onCreateViewHolder. A long press on a
 * message's text reports the holder's current position, the text, and 0 for own or 1 for partner
 * messages to the RvClickListener.
 */
package com.cyvaren.app.parent.menu.items.medical.tabs.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.RvClickListener;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class ChatMedicalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<GetMessagesResponse> mData;
    private final SharedPreferenceManager spm;
    private final GetMessagesRoomResponse room;
    private RvClickListener rvClickListener;

    public ChatMedicalAdapter(Context context, ArrayList<GetMessagesResponse> mData, GetMessagesRoomResponse room, RvClickListener rvClickListener) {
        this.context = context;
        // mData is never null: the constructor and both setData paths replace null with a new
        // empty list.
        this.mData = mData == null ? new ArrayList<>() : mData;
        this.spm = new SharedPreferenceManager(context);
        this.room = room;
        this.rvClickListener =rvClickListener;
    }

    /**
     * Swaps in the list that holds one message more than the shown one, at itemInserted, and
     * notifies that insertion. A null list is taken as setData(List) takes it.
     */
    public void setData(List<GetMessagesResponse> data, int itemInserted) {
        if (data == null) {
            setData(data);
            return;
        }
        this.mData = data;
        // Only one insertion is announced; if the old list had 4 items and the new one has 5 with
        // the new item at 0, notifyItemInserted(0) shifts the four existing rows down by one.
        notifyItemInserted(itemInserted);
    }

    /**
     * Returns the field itself, so changes made through it show only after a notify call.
     */
    public List<GetMessagesResponse> getData() {
        return mData;
    }

    public void setData(List<GetMessagesResponse> data) {
        this.mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    private boolean firstTime = true;
    private int position;

    @Override
    public int getItemViewType(int position) {
        // Compares the stored user's getId() with the message's senderId using equals; 0 selects
        // the own-message layout and 1 the partner layout.
        LoginResponse loginResponse = (LoginResponse) spm.getUserInfo().getData();
        if (loginResponse.getId().equals(mData.get(position).senderId)) {
            return 0;
        } else {
            return 1;
        }
    }

    public void addItem(GetMessagesResponse data){
        if (mData!=null){
            // Inserts at index 0, so new messages come first in adapter order, then rebinds every
            // row.
            mData.add(0,data);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View userMessage = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_message_item, parent, false);
            return new ViewHolder(userMessage);
        } else {
            View partnerMessage = LayoutInflater.from(parent.getContext()).inflate(R.layout.partner_message_item, parent, false);
            return new PartnerViewHolder(partnerMessage);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        GetMessagesResponse item = mData.get(position);
        LoginResponse loginResponse = (LoginResponse) spm.getUserInfo().getData();
        // Same own-or-partner test as getItemViewType, so the cast matches the holder created for
        // this position.
        if (loginResponse.getId().equals(item.senderId)) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.dateMessage.setText(item.sentAt);
            viewHolder.textMessages.setText(item.message);
            viewHolder.textMessages.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // getAdapterPosition is read at click time rather than using the bound
                    // position, so it stays correct after insertions shift rows; returning false
                    // leaves the long click unconsumed.
                    rvClickListener.onItemLongClick(holder.getAdapterPosition(),item.message, 0);
                    return false;
                }
            });
        } else {
            PartnerViewHolder partnerViewHolder = (PartnerViewHolder) holder;
            partnerViewHolder.dateMessage.setText(item.sentAt);
            partnerViewHolder.textMessages.setText(item.message);
            partnerViewHolder.textMessages.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    rvClickListener.onItemLongClick(holder.getAdapterPosition(),item.message, 1);
                    return false;
                }
            });
            // Each partner row loads room.avatar, showing the man drawable as a placeholder while
            // it loads.
            Picasso.get()
                    .load(room.avatar)
                    .placeholder(R.drawable.man)
                    .transform(new CircleTransform())
                    .into(partnerViewHolder.partnerIcon);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so inserting at the head changes the id of every row
        // below it.
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateMessage;
        TextView textMessages;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Own-message rows hold only the text and the time, with no avatar.
            textMessages = itemView.findViewById(R.id.textView34);
            dateMessage = itemView.findViewById(R.id.textView35);
        }
    }

    public static class PartnerViewHolder extends RecyclerView.ViewHolder {
        TextView textMessages;
        TextView dateMessage;
        ImageView partnerIcon;

        public PartnerViewHolder(@NonNull View itemView) {
            super(itemView);
            // Partner rows add the avatar view that onBindViewHolder fills from room.avatar.
            partnerIcon = itemView.findViewById(R.id.sender_icon);
            textMessages = itemView.findViewById(R.id.text_message);
            dateMessage = itemView.findViewById(R.id.textView38);
        }
    }
}
