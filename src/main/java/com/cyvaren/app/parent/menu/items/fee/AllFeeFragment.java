/*
 * Fetches every fee once, in onCreateView, through getAllFees and keeps them in the fees list,
 * which the inner AllFeeAdapter reads directly. The layout's refresh view is disabled, so the list
 * reloads only when the view is created again. Each row shows "session term - class", then the
 * description, then one "name: currency amount" line per item, and finally the formatted total.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetAllFeeResponse;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The "All Fees Details" page: the school's fees for the student's class, each with its items
 * and total, as the school has set them (GET school/fees).
 */
public class AllFeeFragment extends Fragment {

    /**
     * The inner adapter reads this field and holds no copy, so rows change only after clear or
     * addAll is followed by notifyDataSetChanged.
     */
    private final List<GetAllFeeResponse> fees = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView noInfoText;

    public AllFeeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fees_status_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        noInfoText = view.findViewById(R.id.nofeestext);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new AllFeeAdapter());
        // Disabled, so there is no swipe gesture on this page.
        view.findViewById(R.id.refreshLayout).setEnabled(false);
        getAllFees();
        return view;
    }

    private void getAllFees() {
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        apiService.getAllFees(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<GetAllFeeResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetAllFeeResponse>>> call, Response<BaseResponse<List<GetAllFeeResponse>>> response) {
                // Responses that arrive after the view is gone are dropped. So is a null body,
                // which Retrofit gives for an unsuccessful HTTP status; no message is shown for
                // it.
                if (getView() == null || response.body() == null) {
                    return;
                }
                if (response.body().isOk()) {
                    // The list is replaced, not merged; null data leaves it empty and shows the
                    // no-fees text.
                    fees.clear();
                    if (response.body().getData() != null) {
                        fees.addAll(response.body().getData());
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                    noInfoText.setVisibility(fees.isEmpty() ? View.VISIBLE : View.GONE);
                } else if (response.body().isLogout()) {
                    Tools.logout(getActivity());
                } else {
                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetAllFeeResponse>>> call, Throwable t) {
                // A toast needs a context, which is null once the fragment is detached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class AllFeeAdapter extends RecyclerView.Adapter<AllFeeAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.all_fee_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            GetAllFeeResponse fee = fees.get(position);
            // Uses the device locale: 1500.5 becomes "1,500.5" in an English locale.
            NumberFormat format = NumberFormat.getNumberInstance();
            // Session "S1", term "First" and class "Grade 2" give "S1 First - Grade 2".
            holder.title.setText(fee.session + " " + fee.term + " - " + fee.classField);
            // A null description becomes empty, so the text then begins with the first item's
            // newline.
            StringBuilder items = new StringBuilder(fee.description == null ? "" : fee.description);
            // fee.items is iterated directly, so each fee needs a non-null list.
            for (GetAllFeeResponse.Item item : fee.items) {
                // An item "Tuition" of 25000 with currency C appends the line "Tuition: C 25,000".
                items.append('\n').append(item.name).append(": ").append(PayActivity.currency).append(' ').append(format.format(item.amount));
            }
            holder.items.setText(items);
            // The total is the server's totalAmount, not a sum of the items.
            holder.total.setText(PayActivity.currency + " " + format.format(fee.totalAmount));
        }

        @Override
        public int getItemCount() {
            return fees.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView title, items, total;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.all_fee_title);
                items = itemView.findViewById(R.id.all_fee_items);
                total = itemView.findViewById(R.id.all_fee_total);
            }
        }
    }
}
