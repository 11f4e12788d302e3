/*
 * Lists siblings with a switch marking each one present or absent, and keeps the ids of present
 * siblings in the static Constants.QRATTENDANCEID collection. Binding sets the switch from the
 * model and adds or removes the id to match. A later switch change writes the new state to the
 * model and updates the id and label the same way. Only rows that have been bound reach the
 * collection, so a sibling never scrolled into view is not added.
 */
package com.cyvaren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.SiblingModel;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SiblingAdapter extends RecyclerView.Adapter<SiblingAdapter.ViewHolder> {
    ArrayList<SiblingModel> siblingModelArrayList;
    Context context;

    /**
     * Uses the caller's list directly; the switch handler changes the SiblingModel objects in it.
     */
    public SiblingAdapter(ArrayList<SiblingModel> siblingModelArrayList) {
        this.siblingModelArrayList = siblingModelArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sibling_list_item_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SiblingModel myListData = siblingModelArrayList.get(position);

        // The avatar loads round, with the man drawable shown until it arrives.
        Picasso.get()
                .load(myListData.getAvatar())
                .placeholder(R.drawable.man)
                .transform(new CircleTransform())
                .into(holder.image);

        holder.name.setText(myListData.getFullName());
        // The listener of the row this holder showed before is taken off, so setting the switch
        // below does not change that row's id.
        holder.attendance.setOnCheckedChangeListener(null);
        // On first use a sibling starts as present. Otherwise the stored status decides, which a
        // turn of the switch sets, so a row bound again keeps the user's choice.
        if (myListData.getFirst_time_status()) {
            holder.attendance.setChecked(true);
        } else {
            holder.attendance.setChecked(myListData.getStatus());
        }
        // The relation is shown in brackets, e.g. "(sister)"; a null relation prints "(null)".
        holder.relation.setText("(" + myListData.getRelation() + ")");
        holder.siblingAvailability.setText("Available");
        // The switch state just set decides both the label and membership. Example: a first bind
        // checks the switch and adds the id. After the user turns it off, status is false, so
        // binding again removes the id and shows Unavailable.
        if (holder.attendance.isChecked()) {
            Constants.QRATTENDANCEID.add(myListData.getId());
            holder.siblingAvailability.setText("Available");
        } else {
            Constants.QRATTENDANCEID.remove(myListData.getId());
            holder.siblingAvailability.setText("Unavailable");
        }

        holder.attendance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Clearing the first-time flag makes later binds follow the stored status instead
                // of defaulting to present.
                myListData.setFirst_time_status(false);
                myListData.setStatus(isChecked);
                if (isChecked) {
                    holder.siblingAvailability.setText("Available");
                    Constants.QRATTENDANCEID.add(myListData.getId());
                } else {
                    holder.siblingAvailability.setText("Unavailable");
                    Constants.QRATTENDANCEID.remove(myListData.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return siblingModelArrayList.size();
    }

    /**
     * Finds the name, relation, availability label, photo and switch once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView image;
        public TextView name, relation, siblingAvailability;
        public SwitchCompat attendance;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.siblingName);
            relation = itemView.findViewById(R.id.siblingRelation);
            siblingAvailability = itemView.findViewById(R.id.siblingAvailability);
            image = itemView.findViewById(R.id.siblingImage);
            attendance = itemView.findViewById(R.id.siblingSwitch);
        }
    }
}
