/*
 * Lists school fee records, one row per GetSchoolFeeResponse, showing session, term, school type
 * and class, a waiver badge, and a Pay or Paid label taken from the record's first student fee
 * entry. Taps on that label go to one static OnReciptItemlistener along with the row's position.
 * setData swaps the list with either a full refresh or a single-row refresh.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;

import java.util.ArrayList;
import java.util.List;

class FeesInfoAdapter extends RecyclerView.Adapter<FeesInfoAdapter.MyViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";
    private final Activity context;
    TextView textView;
    private List<GetSchoolFeeResponse> mData;
    /**
     * Static because MyViewHolder is a static nested class and cannot read instance fields;
     * calling setListener on any adapter replaces the listener for every instance.
     */
    public static OnReciptItemlistener listener;
    private final SharedPreferenceManager spm;
    private int position;
    private int lastType = 1;
    boolean flag = false;

    public FeesInfoAdapter(Activity context, List<GetSchoolFeeResponse> data) {
        this.context = context;
        mData = data;
        // A null list becomes empty, so getItemCount returns 0 rather than throwing.
        if (mData == null) {
            mData = new ArrayList<>();
        }
        spm = new SharedPreferenceManager(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the whole list but rebinds only position, so the caller must change no other row;
     * rows already on screen keep showing the old list's values.
     */
    public void setData(List<GetSchoolFeeResponse> data, int position) {
        mData = data;
        notifyItemChanged(position);
    }

    public List<GetSchoolFeeResponse> getData() {
        return mData;
    }

    public void setData(List<GetSchoolFeeResponse> records) {
        this.mData = (records != null) ? records : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void setListener(OnReciptItemlistener listener) {
        FeesInfoAdapter.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView;
        mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_fee_info_item_update, parent, false);
        lastType = 1;
        return new MyViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        GetSchoolFeeResponse mItem = mData.get(position);
        holder.sessionId.setText(mItem.getSessionId());
        holder.termId.setText(mItem.getTermId());
        holder.school_type.setText(mItem.schoolType);
        holder.class_name.setText(mItem.classField);
        // Each branch sets visibility because holders are recycled: waved wins and shows WAIVED,
        // otherwise outstanding shows its own text, otherwise the badge is hidden.
        if (!mItem.waved) {
            if (mItem.outstanding) {
                holder.outstanding.setVisibility(View.VISIBLE);
                holder.outstanding.setText("OUTSTANDING WAIVED");
            } else {
                holder.outstanding.setVisibility(View.GONE);
            }
        } else {
            holder.outstanding.setVisibility(View.VISIBLE);
            holder.outstanding.setText("WAIVED");
        }
        // studentFee needs at least one entry with both status strings non-null; either test
        // passing, ignoring case, shows Paid, e.g. online "PAID" with offline "not_paid".
        if (mItem.studentFee.get(0).online_status.equalsIgnoreCase("paid") || mItem.studentFee.get(0).offline_paystatus_key.equalsIgnoreCase("fully_paid")) {
            holder.tv_fee.setText("Paid");
        } else {
            holder.tv_fee.setText("Pay");
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView sessionId, termId, class_name,school_type,outstanding;
        public TextView tv_fee;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            sessionId = itemView.findViewById(R.id.sesion_id);
            termId = itemView.findViewById(R.id.term_id);
            class_name = itemView.findViewById(R.id.class_name);
            school_type = itemView.findViewById(R.id.school_type);
            tv_fee = itemView.findViewById(R.id.tv_fee);
            outstanding = itemView.findViewById(R.id.outstanding_amount);
            // Set once per holder; getAdapterPosition is read at tap time, so the reported row
            // follows moves, and it is RecyclerView.NO_POSITION (-1) while the row is being
            // removed.
            tv_fee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnReciptItemlistener {
        void onItemClicked(int position);
    }

}
