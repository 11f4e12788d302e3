/*
 * Fetches the school fee records from the server and shows them in a swipe-to-refresh list backed
 * by FeesStatusAdapter, or a no-fees message when nothing comes back. onCreateView builds the
 * views and an empty adapter. The fetch runs from onCreate, again on every onResume with a
 * progress dialog, and on each swipe. getFeesInfo enqueues the Retrofit call; its callbacks clear
 * the progress indicators, stop if the fragment is no longer added, then branch on the result.
 * setDataInAdapter pairs each fee with its first student fee as a TempFee and hands that list to
 * the adapter.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeesStatusFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private FeesStatusAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noInfoTextview;
    /**
     * Static, so one value is shared across instances; the adapter sets it to true after a receipt
     * download completes.
     */
    public static boolean flagRefreshStatus = false;
    private ArrayList<TempFee> listTemp;

    protected static final String ARG_LIST = "list";


    /**
     * Latest fee list received from the server, replaced on each successful ok response.
     */
    private List<GetSchoolFeeResponse> list;

    /**
     * fees must be an ArrayList, or the cast throws ClassCastException.
     */
    public static Fragment newInstance(List<GetSchoolFeeResponse> fees) {
        Fragment fragment = new FeesStatusFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LIST, (ArrayList<GetSchoolFeeResponse>) fees);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen shows both the swipe spinner and a dialog before reloading;
        // both callbacks hide them again.
        swipeRefreshLayout.setRefreshing(true);
        new ShowDialog(getActivity()).show(true);
        getFeesStatus();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFeesStatus();
    }

    public void getFeesInfo() {
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<GetSchoolFeeResponse>>> call = apiInterface.getSchoolFee(Constants.getHeaders());
        call.enqueue(new Callback<BaseResponse<List<GetSchoolFeeResponse>>>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse<List<GetSchoolFeeResponse>>> call, @NonNull Response<BaseResponse<List<GetSchoolFeeResponse>>> response) {
                // Progress is cleared before the isAdded check, so the spinner and dialog stop
                // even when the answer arrives after the user has left.
                new ShowDialog(getActivity()).hide(true);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // The user may have left the fee screen meanwhile: nothing left to show it on.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The body is checked for no-connection first, then ok, then logout. A
                        // body that is none of these, or a null body, leaves the list as it was
                        // and shows no message.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(requireActivity().getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            list = response.body().getData();
                            // Null or empty data swaps the list out for the no-info text.
                            if (list == null || list.isEmpty()) {
                                noInfoTextview.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                setDataInAdapter(list);
                                noInfoTextview.setVisibility(View.GONE);
                            }
                        } else {
                            if (response.body().isLogout())
                                Tools.logout(getActivity());
                        }
                    }
                } else {
                    // Non-successful HTTP responses show the message that Tools.errorMessage
                    // builds from the response.
                    Toast.makeText(requireActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse<List<GetSchoolFeeResponse>>> call, @NonNull Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (!isAdded()) {
                    return;
                }
                // One exact host-resolution failure message, compared ignoring case, gets a
                // connectivity hint; any other failure shows its raw message.
                if ("Unable to resolve host \"portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage()))
                    Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(requireActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getFeesStatus() {
        getFeesInfo();

    }

    /**
     * Builds a new list on every call, so setData replaces the adapter's list and rebinds all
     * rows. E.g. three fees where one has an empty student-fee list yield two rows.
     */
    private void setDataInAdapter(List<GetSchoolFeeResponse> list) {
        listTemp = new ArrayList<>();
        for (GetSchoolFeeResponse feeResponse : list) {
            TempFee tempFee = new TempFee();
            tempFee.feeResponse = feeResponse;
            // Only the first student fee is shown; entries without one are skipped
            for (GetSchoolFeeResponse.StudentFee studentFee : feeResponse.getStudentFee()) {
                tempFee.studentFee = studentFee;
                listTemp.add(tempFee);
                break;
            }
        }
        adapter.setData(listTemp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fees_status_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        noInfoTextview = view.findViewById(R.id.nofeestext);
        // The fall-down animation plays as the rows are laid out.
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts empty; rows arrive only through setDataInAdapter once a response is
        // handled.
        adapter = new FeesStatusAdapter(getActivity(), new ArrayList<>());
        // Stable ids come from the adapter's getItemId, which returns the row position.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onRefresh() {
        getFeesStatus();
    }

    /**
     * Pairs a fee record with one of its student fees, so each row reads term and session data and
     * payment status from a single object.
     */
    public static class TempFee {
        public GetSchoolFeeResponse feeResponse;
        public GetSchoolFeeResponse.StudentFee studentFee;
    }
}
