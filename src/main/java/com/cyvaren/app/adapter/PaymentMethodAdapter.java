/*
 * Lists payment providers and reports a tap on one to a listener with its position, type and
 * public key. Only entries whose status is "active", in any case, are shown. Other entries stay in
 * the list and are counted, but their rows are hidden.
 */
package com.cyvaren.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.student.Data;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder> {

    private final List<Data> items;
    private final MyClickListener mMyClickListener;


    public PaymentMethodAdapter(ArrayList<Data> data, MyClickListener listener) {
        this.items = data;
        this.mMyClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_payment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Data data = items.get(position);
        // The status must not be null, since equalsIgnoreCase is called on it.
        if (data.getStatus().equalsIgnoreCase("active")) {
            // A holder that showed an inactive row is shown again.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.textView.setText(data.getBusiness_name());
            // A "paystack" type, in any case, gets that logo; any other type, or none, shows the
            // remita logo.
            if (data.getType() != null) {
                if (data.getType().equalsIgnoreCase("paystack")) {
                    holder.imageView.setImageResource(R.drawable.paystack_logo_vector);
                } else {
                    holder.imageView.setImageResource(R.drawable.remita_logo);
                }
            } else {
                holder.imageView.setImageResource(R.drawable.remita_logo);
            }
            // The type is read at tap time. A missing type is written back to the shared Data
            // object as "remita", matching the logo shown, so later reads see it too. With a null
            // listener, taps do nothing.
            holder.itemView.setOnClickListener(v -> {
                if (data.getType() == null) {
                    data.setType("remita");
                }
                if (mMyClickListener != null) {
                    mMyClickListener.onItemClick(position, data.getType(), data.getPublic_key());
                }
            });
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imgPaystack);
            textView = view.findViewById(R.id.businessName);
        }
    }

    public interface MyClickListener {
        void onItemClick(int position, String type, String public_key);
    }

}
