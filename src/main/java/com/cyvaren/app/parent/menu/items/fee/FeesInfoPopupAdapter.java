/*
 * Shows the items of one fee record with row 0 as a plain header, so the first entry of mData is
 * never displayed and item rows begin at index 1. checkedItems holds a checkbox state per adapter
 * position, seeded by initCheckedItems and updated on clicks; resetCheckboxes decides whether
 * binding applies those states. Checkbox and edit clicks reach OnFeeItemChangeListner with the
 * position minus one, which is the row's index among item rows. Amounts are prefixed with the
 * static PayActivity.currency.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

class FeesInfoPopupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ImageRecyclerAdapter";
    private Context context;
    private List<GetSchoolFeeResponse.Item> mData;
    public OnFeeItemChangeListner listener;
    /**
     * Keys are adapter positions, which equal mData indexes; key 0 belongs to the header slot.
     */
    SparseBooleanArray checkedItems = new SparseBooleanArray();
    boolean resetCheckboxes = true;

    public FeesInfoPopupAdapter(Context context, List<GetSchoolFeeResponse.Item> data) {
        this.context = context;
        mData = data;
        if (mData == null) {
            mData = new ArrayList<>();
        }
        // Must follow the null check, since it seeds one entry per element of mData.
        initCheckedItems();
    }

    /**
     * Unlike the one-argument setData, this keeps the old checkedItems and refreshes only
     * position.
     */
    public void setData(List<GetSchoolFeeResponse.Item> data, int position, boolean reset) {
        // The flag stays in force for every later bind, not just for this row.
        resetCheckboxes = reset;
        mData = data;
        notifyItemChanged(position);
    }

    public List<GetSchoolFeeResponse.Item> getData() {
        return mData;
    }

    public void setData(List<GetSchoolFeeResponse.Item> records) {
        this.mData = (records != null) ? records : new ArrayList<>();
        // Runs after mData is replaced, so checkbox states are rebuilt from the new items and
        // earlier clicks are dropped.
        initCheckedItems();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // the first row is a header
        if (position == 0) {
            return 0;
        } else return 1;
    }


    public void setOnFeeItemChangeListener(OnFeeItemChangeListner listener) {
        this.listener = listener;
    }

    private void initCheckedItems() {
        checkedItems.clear();
        if (mData != null && !mData.isEmpty()) {
            int i = 0;
            for (GetSchoolFeeResponse.Item item : mData) {
                // An item is pre-ticked only when its status is "not_paid" in any case and its
                // type is exactly "others": "NOT_PAID" with "others" is true, with "Others" false;
                // type is read only when the status test passes.
                boolean check = !TextUtils.isEmpty(item.item_status) && item.item_status.equalsIgnoreCase("not_paid") && item.type.equals("others");
                checkedItems.put(i, check);
                i++;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View mView;
        // View type 0 occurs only at position 0, the header, whose holder binds nothing.
        if (viewType == 0) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fees_info_popup_first_item, parent, false);
            holder = new ViewHolder(mView);
        } else {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fees_info_popup_item_with_checkbox, parent, false);
            holder = new MainViewHolder(mView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder recyclerViewHolder, int position) {
        if (position > 0) {
            MainViewHolder holder = (MainViewHolder) recyclerViewHolder;
            GetSchoolFeeResponse.Item mItem = mData.get(position);
            // The counter is the adapter position, so the first item row reads 1.
            holder.number.setText("" + position);
            holder.name.setText(mItem.getItemName());
            // Uses default-locale grouping, e.g. 15000 shows as "15,000" in an English locale
            // after the currency and a space; an empty currency leaves just the leading space.
            NumberFormat formatter = NumberFormat.getNumberInstance();
            // item_status must be non-null for every item row. A recycled view may come from
            // another row, so each branch sets the enabled state and the fading itself.
            if (mItem.item_status.equalsIgnoreCase("fully_paid")) {
                holder.imgEdit.setVisibility(View.INVISIBLE);
                holder.itemView.setEnabled(false);
                holder.itemView.setAlpha(1f);
            } else if (mItem.item_status.equalsIgnoreCase("ignore")) {
                holder.imgEdit.setVisibility(View.INVISIBLE);
                holder.itemView.setEnabled(false);
                holder.itemView.setAlpha(0.3f);
            } else {
                holder.imgEdit.setVisibility(View.VISIBLE);
                holder.itemView.setEnabled(true);
                holder.itemView.setAlpha(1f);
            }
            holder.value.setText(PayActivity.currency + " " + formatter.format(mItem.paid_amount));
            // With resetCheckboxes false the checkbox keeps whatever state the recycled view had.
            if (resetCheckboxes) {
                // In effect, a position marked in checkedItems gets a ticked box the user can
                // change, and every other row gets a ticked box that is locked.
                if (checkedItems.get(position)) {
                    holder.checkbox_item.setChecked(true);
                    holder.checkbox_item.setEnabled(true);
                } else if (checkedItems.get(position) && mItem.item_status.equals("ignore")) {
                    holder.checkbox_item.setChecked(false);
                    holder.checkbox_item.setEnabled(false);
                } else {
                    holder.checkbox_item.setChecked(true);
                    holder.checkbox_item.setEnabled(false);
                }
            }
        }
    }

    public void setResetCheckboxes(boolean resetCheckboxes) {
        this.resetCheckboxes = resetCheckboxes;
        notifyDataSetChanged();
    }

    /**
     * position is not used; every row is rebound.
     */
    public void setItemFlag(int position) {
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {
        TextView number, name, value, txt_error,imgEdit;
        CheckBox checkbox_item;

        public MainViewHolder(@NonNull View itemView) {
            super(itemView);
            checkbox_item = itemView.findViewById(R.id.checkbox_item);
            name = itemView.findViewById(R.id.textView42);
            txt_error = itemView.findViewById(R.id.txt_error);
            number = itemView.findViewById(R.id.txt_counter);
            imgEdit = itemView.findViewById(R.id.imgEdit);
            value = itemView.findViewById(R.id.textView41);
            checkbox_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only user clicks land here, not the setChecked calls made during binding;
                    // the state is stored under the adapter position, e.g. the third item row
                    // stores key 3 and reports position 2.
                    checkedItems.put(getAdapterPosition(), checkbox_item.isChecked());
                    if (listener != null)
                        listener.onCheckedChanged(getAdapterPosition() - 1, checkbox_item.isChecked());
                }
            });
            imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        // The item passed is mData at the adapter position, one past the reported
                        // index, e.g. row 2 reports (1, mData.get(2)); imgEdit is invisible on
                        // fully_paid and ignore rows, so those rows cannot reach here.
                        listener.onEditFeeClicked(getAdapterPosition()-1,mData.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the header slot, so 4 items give the header plus 3 item rows.
        return mData.size();
    }

    public interface OnFeeItemChangeListner {
        void onCheckedChanged(int position, boolean isChecked);
        void onEditFeeClicked(int position, GetSchoolFeeResponse.Item item);

    }

}
