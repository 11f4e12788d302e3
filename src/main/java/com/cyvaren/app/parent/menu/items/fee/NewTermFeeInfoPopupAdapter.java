/*
 * Lists the terms picked for payment in the popup. Entry 0 gets a header layout and no data, and
 * every later entry is bound as a term line with its session and amount.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;

import java.text.NumberFormat;
import java.util.List;

/**
 * The terms picked for payment in the term popup. Entry 0 is a placeholder shown as the header
 * row; each other entry is a term with its session and amount.
 */
public class NewTermFeeInfoPopupAdapter extends RecyclerView.Adapter<NewTermFeeInfoPopupAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy; its size includes the placeholder at position 0.
     */
    private final List<TermFee> mData;

    public NewTermFeeInfoPopupAdapter(Context context, List<TermFee> data) {
        mData = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 uses the header type, so the header never recycles into a term row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.fees_info_popup_first_item : R.layout.term_fee_popup_item;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The header layout gets nothing bound, so the placeholder's fields are never read.
        if (position > 0) {
            TermFee term = mData.get(position);
            // For example, termName "First" and session "S1" show as "First S1".
            holder.name.setText(term.termName + " " + term.session);
            // The amount is a double: 2500.5 shows as "2,500.5" with the currency in front, in an
            // English locale.
            holder.amount.setText(PayActivity.currency + " " + NumberFormat.getNumberInstance().format(term.amount));
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, amount;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_term_name);
            amount = itemView.findViewById(R.id.text_fee_amount);
        }
    }
}
