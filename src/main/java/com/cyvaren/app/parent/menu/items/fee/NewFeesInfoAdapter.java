/*
 * Binds FeeTermFragment.TempFee entries to the subscription list and reports row taps and checkbox
 * ticks to an OnReciptItemlistener. setData swaps in the list, the mode flag and the shared
 * amount, and clears the ticks. onBindViewHolder works out each row's look from those values plus
 * whether the entry has paidData. Ticks are kept per adapter position, so recycled row views show
 * the state of the row they now hold.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.NewGetSchoolFeeResponse;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The ICT/SIMS subscription rows: one per term when the school bills per term (a checkbox picks
 * the terms to pay), one per session otherwise (a tap opens the session's popup). A row with a
 * payment on record shows Paid and can't be picked again.
 */
public class NewFeesInfoAdapter extends RecyclerView.Adapter<NewFeesInfoAdapter.ViewHolder> {

    /**
     * Never null: both the constructor and setData replace a null list with an empty one.
     */
    private List<FeeTermFragment.TempFee> mData;
    /**
     * True gives per-term rows with checkboxes; false gives per-session rows that react to taps.
     */
    private boolean termActive;
    /**
     * One amount shared by every row; rows carry no price of their own.
     */
    private long amount;
    /**
     * Tick state keyed by adapter position; a position never stored reads as false.
     */
    private final SparseBooleanArray checkedItems = new SparseBooleanArray();
    private OnReciptItemlistener listener;

    public NewFeesInfoAdapter(Context context, List<FeeTermFragment.TempFee> data) {
        mData = data != null ? data : new ArrayList<>();
    }

    public void setListener(OnReciptItemlistener listener) {
        this.listener = listener;
    }

    /**
     * The list comes already filtered (report mode keeps the reported term only); every row
     * costs amount, and the ticks start cleared.
     */
    public void setData(List<FeeTermFragment.TempFee> list, boolean sessionActive, boolean termActive, boolean filterTermData, long amount) {
        mData = list != null ? list : new ArrayList<>();
        // FeeTermFragment tests the term flag first, so it wins when both are set.
        this.termActive = termActive;
        this.amount = amount;
        // Stored positions would point at rows of the new list, so the old ticks are dropped.
        checkedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_fee_info_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FeeTermFragment.TempFee item = mData.get(position);
        // A row counts as paid whenever it has payment data attached.
        boolean paid = item.paidData != null;
        // The name line shows the term in term mode and the session otherwise, so in session mode
        // the session appears on both lines.
        holder.name.setText(termActive ? item.feeResponse.getTerm() : item.feeResponse.getSession());
        holder.session.setText(item.feeResponse.getSession());
        holder.description.setText(item.feeResponse.getDescription());
        // For example, amount 15000 with currency "N" shows as "N 15,000" in an English locale;
        // the grouping follows the device locale.
        holder.amount.setText(PayActivity.currency + " " + NumberFormat.getNumberInstance().format(amount));
        holder.status.setText(paid ? R.string.fee_paid : R.string.fee_not_paid);
        holder.status.setBackgroundResource(paid ? R.drawable.green_background : R.drawable.red_background);
        // The checkbox appears only for unpaid rows in term mode, so paid terms can't be ticked.
        holder.check.setVisibility(termActive && !paid ? View.VISIBLE : View.GONE);
        // Set on every bind so a recycled view doesn't keep the tick of the row it showed before.
        holder.check.setChecked(checkedItems.get(position));
        // Only unpaid rows in session mode are enabled; the item click listener checks this flag,
        // so every other row ignores taps.
        holder.itemView.setEnabled(!termActive && !paid);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, session, description, amount, status;
        CheckBox check;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_term_name);
            session = itemView.findViewById(R.id.text_session);
            description = itemView.findViewById(R.id.text_description);
            amount = itemView.findViewById(R.id.text_fee_amount);
            status = itemView.findViewById(R.id.text_status);
            check = itemView.findViewById(R.id.check_term);
            check.setOnClickListener(v -> {
                // The position is read at click time, so the tick is stored against the row as it
                // is placed now.
                checkedItems.put(getAdapterPosition(), check.isChecked());
                if (listener != null) {
                    listener.onCheckBoxClicked(getAdapterPosition(), check.isChecked());
                }
            });
            itemView.setOnClickListener(v -> {
                // The enabled check is what keeps paid rows and term-mode rows from opening the
                // session popup.
                if (listener != null && v.isEnabled()) {
                    listener.onItemClicked(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Callbacks from the rows; every position is an adapter position into the list last given to
     * setData.
     */
    public interface OnReciptItemlistener {
        void onItemClicked(int position);

        void onCheckBoxClicked(int position, boolean isChecked);

        void onSubmitReceiptClicked(int position);
    }
}
