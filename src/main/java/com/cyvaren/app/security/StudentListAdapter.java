/*
 * Feeds a RecyclerView of Student rows, each showing a name and an avatar, and passes a tapped
 * row's Student to the listener set through setOnItemClickListner. setData swaps in a new list and
 * redraws every row. Binding loads a non-empty avatar URL with Picasso into a circle; otherwise it
 * shows the default drawable.
 */
package com.cyvaren.app.security;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/** The people the guard can pick from: avatar and name; a tap reports the person. */
public class StudentListAdapter extends RecyclerView.Adapter<StudentListAdapter.ViewHolder> {

    public interface OnItemClickListner {
        void onItemClick(Student student);
    }

    /**
     * Owned by the adapter: setData copies the entries in, so later changes to the caller's list
     * are not shown until setData runs again.
     */
    private final List<Student> students = new ArrayList<>();
    private OnItemClickListner onItemClickListner;

    public void setOnItemClickListner(OnItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }

    /** Shows these people (none for null). */
    public void setData(List<Student> data) {
        students.clear();
        if (data != null) {
            students.addAll(data);
        }
        // Redraws all rows because the whole list may have changed; no per-item diff is made.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Student student = students.get(position);
        holder.name.setText(student.name);
        // A null or empty avatar skips Picasso and shows the bundled image straight away.
        if (TextUtils.isEmpty(student.avatar)) {
            holder.avatar.setImageResource(R.drawable.man);
        } else {
            Picasso.get().load(student.avatar).placeholder(R.drawable.man).transform(new CircleTransform()).into(holder.avatar);
        }
        // The listener is read at tap time, so one set after binding still applies, and a tap with
        // none set does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListner != null) {
                onItemClickListner.onItemClick(student);
            }
        });
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.studentAvatar);
            name = itemView.findViewById(R.id.studentName);
        }
    }
}
