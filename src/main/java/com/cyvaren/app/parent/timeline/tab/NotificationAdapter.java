/*
 * Binds a list of notifications to rows that show the title, message, date and, when present, an
 * attachment link. isTeacher picks the title colour once for the whole adapter. A tap on the
 * attachment is passed, with its URL and type, to the listener set through
 * setAttachmentClickListner; the adapter itself opens nothing. setData swaps the whole list and
 * redraws every row.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.NotificationResponse;

import java.util.List;

/** The school's notifications; a row with an attachment opens it. Teachers see the teacher colours. */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * Called with the notification's attachment and attachmentType exactly as received.
     */
    public interface AttachmentClickListener {
        void onAttachmentClicked(String url, String type);
    }

    private final Context context;
    private final boolean isTeacher;
    /**
     * Held by reference, not copied; it must not be null because getItemCount calls size on it.
     */
    private List<NotificationResponse> notifications;
    private AttachmentClickListener attachmentClickListener;

    public NotificationAdapter(Context context, List<NotificationResponse> notifications, boolean isTeacher) {
        this.context = context;
        this.notifications = notifications;
        this.isTeacher = isTeacher;
    }

    public void setData(List<NotificationResponse> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    /**
     * Can be set or replaced after rows are bound, because the click lambdas read the field only
     * when tapped.
     */
    public void setAttachmentClickListner(AttachmentClickListener listener) {
        this.attachmentClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the server id of the notification at that position.
        return notifications.get(position).id;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NotificationResponse notification = notifications.get(position);
        holder.title.setText(notification.title);
        // isTeacher picks the teacher colour; otherwise the app's primary colour is used.
        holder.title.setTextColor(ContextCompat.getColor(context, isTeacher ? R.color.primaryTeacher : R.color.colorPrimary));
        holder.message.setText(notification.message);
        holder.date.setText(notification.createdAt);
        // A null and an empty string both count as no attachment, and the link is hidden.
        boolean hasAttachment = !TextUtils.isEmpty(notification.attachment);
        holder.attachment.setVisibility(hasAttachment ? View.VISIBLE : View.GONE);
        // The click handler is set on every bind, hidden or not, so a recycled row always points
        // at the notification it now shows.
        holder.attachment.setOnClickListener(v -> {
            // With no listener set, a tap does nothing.
            if (attachmentClickListener != null) {
                attachmentClickListener.onAttachmentClicked(notification.attachment, notification.attachmentType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView message;
        final TextView date;
        final TextView attachment;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.notification_title);
            message = itemView.findViewById(R.id.notification_message);
            date = itemView.findViewById(R.id.notification_date);
            attachment = itemView.findViewById(R.id.notification_attachment);
        }
    }
}
