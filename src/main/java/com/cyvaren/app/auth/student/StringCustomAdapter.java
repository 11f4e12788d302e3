/*
 * RecyclerView adapter that inflates R.layout.spinner_custom_item for each row and puts the string
 * at the row's position into that row's t1 TextView. The list is held by reference and not copied,
 * so changes to it show only after the adapter is notified.
 */
package com.cyvaren.app.auth.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;

import java.util.List;

/** A list of choices, one text a row (the row is a LinearLayout holding the TextView t1). */
public class StringCustomAdapter extends RecyclerView.Adapter<StringCustomAdapter.ViewHolder> {

    private final Context context;
    private final List<String> items;

    public StringCustomAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets RecyclerView add the row itself
        // while the row's layout params still come from the parent.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.spinner_custom_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.text.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding reuses the view instead of searching on every
            // scroll.
            text = itemView.findViewById(R.id.t1);
        }
    }
}
