/*
 * Lists group chat rooms as rows that show avatar, name, last message, send time, a 1-based
 * counter and an unread badge. setData(List) sorts the rooms by their natural order before
 * redrawing all rows, while setData(List, int) swaps the list unsorted and redraws only one row. A
 * tap on a row goes to the OnGroupClickListener set through setListener, together with the room at
 * that position.
 */
package com.cyvaren.app.parent.menu.items.communication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesCommunicationgroupAdapter extends RecyclerView.Adapter<MessagesCommunicationgroupAdapter.ViewHolder> {
    private List<GetMessagesRoomResponse> mData;
    private int position;
    private Context context;
    private int lastType = 1;
    private boolean shouldShowView;
    private OnGroupClickListener listener;
    private OnClickListner onClickListner;


    public MessagesCommunicationgroupAdapter(Context context, ArrayList<GetMessagesRoomResponse> mData, boolean shouldShowView, OnClickListner onClickListner) {
        this.context = context;
        // A null list becomes an empty one here and in setData(List), so getItemCount always has a
        // list to measure.
        this.mData = mData == null ? new ArrayList<>() : mData;
        this.shouldShowView = shouldShowView;
        this.onClickListner = onClickListner;
    }

    /**
     * Swaps the list without a null check or sorting and rebinds only row p; other rows keep their
     * current views until RecyclerView rebinds them.
     */
    public void setData(List<GetMessagesRoomResponse> mData, int p) {
        this.mData = mData;
        this.notifyItemChanged(p);
    }

    public List<GetMessagesRoomResponse> getData() {
        return this.mData;
    }

    public void setData(List<GetMessagesRoomResponse> mData) {
        this.mData = mData == null ? new ArrayList<>() : mData;
        // Sorting needs GetMessagesRoomResponse to be Comparable and reorders the caller's list in
        // place, since the same list object is kept.
        Collections.sort(this.mData);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_medical_item, parent, false);
        lastType = 1;
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView userIcon;
        TextView messageTitle;
        TextView lastTime;
        TextView lastMessage;
        ImageView edit;
        ImageView delete;
        View groupEditContainer;
        TextView unreadCount;
        private TextView counterText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.document_icon);
            messageTitle = itemView.findViewById(R.id.route_name);
            lastTime = itemView.findViewById(R.id.textView27);
            lastMessage = itemView.findViewById(R.id.route_city);
            edit = itemView.findViewById(R.id.edit_group);
            delete = itemView.findViewById(R.id.delete_chat);
            unreadCount = itemView.findViewById(R.id.unread_count);
            counterText = itemView.findViewById(R.id.count_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps while the row has no adapter position, such as during removal, are
                    // ignored, as are all taps before setListener is called.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemClicked(getAdapterPosition(), mData.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GetMessagesRoomResponse room = mData.get(position);

        Picasso.get().load(room.avatar)
                .placeholder(R.drawable.group_chat)
                .transform(new CircleTransform()).into(holder.userIcon);
        holder.messageTitle.setText(room.name);
        holder.lastMessage.setText(room.lastMessage);
        holder.lastTime.setText(room.sentAt);
        holder.delete.setVisibility(View.GONE);
        // position + 1 is added before the dot is appended, so position 0 shows "1." and position
        // 9 shows "10.".
        holder.counterText.setText(String.valueOf(position + 1 + "."));
        // The badge is hidden for zero or negative counts; setting it both ways keeps a recycled
        // row from showing another room's count.
        if (room.unRead > 0) {
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(String.valueOf(room.unRead));
        } else {
            holder.unreadCount.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int pos) {
        // Ids equal positions, so after a re-sort an id follows the row rather than the room.
        return pos;
    }


    public interface OnGroupClickListener {
        void onItemClicked(int position, GetMessagesRoomResponse item);
    }

}
