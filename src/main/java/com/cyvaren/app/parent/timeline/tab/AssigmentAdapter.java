/*
 * Binds assignments to rows inflated from assignment_item. Each row shows the title, subject,
 * description and a formatted due date, plus an attachment link that appears only when an
 * attachment is named. Taps on the link go to a NotificationAdapter.AttachmentClickListener that
 * the owner sets separately. Until one is set, taps do nothing.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetAssignmentsResponse;

import java.util.List;

/**
 * The student's assignments. The list handed to setData stays the adapter's own, so the fragment
 * can append the next page to it.
 */
public class AssigmentAdapter extends RecyclerView.Adapter<AssigmentAdapter.ViewHolder> {

    private final Context context;
    private List<GetAssignmentsResponse> assignments;
    /**
     * Optional, and it may be set after rows are bound, because each click reads this field when
     * it happens, not when the row was bound.
     */
    private NotificationAdapter.AttachmentClickListener attachmentClickListener;

    public AssigmentAdapter(Context context, List<GetAssignmentsResponse> assignments) {
        this.context = context;
        this.assignments = assignments;
    }

    /**
     * Replaces the list and redraws every row. The list must not be null, because getItemCount
     * reads its size.
     */
    public void setData(List<GetAssignmentsResponse> assignments) {
        this.assignments = assignments;
        notifyDataSetChanged();
    }

    public void setAttachmentClickListner(NotificationAdapter.AttachmentClickListener listener) {
        this.attachmentClickListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The assignment id serves as the row id. RecyclerView uses it only when stable ids are
        // enabled.
        return assignments.get(position).id;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.assignment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GetAssignmentsResponse assignment = assignments.get(position);
        holder.title.setText(assignment.title);
        holder.subject.setText(assignment.subject);
        holder.description.setText(assignment.description);
        // due_date is a format string that takes the due date as its one argument.
        holder.due.setText(context.getString(R.string.due_date, assignment.dueDate));
        // TextUtils.isEmpty treats null and "" the same way, so both hide the link.
        holder.attachment.setVisibility(TextUtils.isEmpty(assignment.attachment) ? View.GONE : View.VISIBLE);
        // A new listener is set on every bind and replaces the one from the row's previous
        // assignment. A recycled row therefore opens its current attachment.
        holder.attachment.setOnClickListener(v -> {
            if (attachmentClickListener != null) {
                attachmentClickListener.onAttachmentClicked(assignment.attachment, assignment.attachmentType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return assignments.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subject;
        final TextView description;
        final TextView due;
        final TextView attachment;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.assignment_title);
            subject = itemView.findViewById(R.id.assignment_subject);
            description = itemView.findViewById(R.id.assignment_description);
            due = itemView.findViewById(R.id.assignment_due);
            attachment = itemView.findViewById(R.id.assignment_attachment);
        }
    }
}
