/*
 * Shows one attendance history of the logged-in student in a list. The arguments set by
 * getInstance carry the type and the screen title. onCreateView builds the list with an empty
 * AttendanceAdapter and starts the first load, and a swipe runs the same load again. Each load
 * asks the server for up to LIMIT records of the lowercased type, then on the main thread fills
 * the adapter, logs out on a logout answer, or shows a toast. The adapter, empty-state text and
 * refresh layout are fields because the callback needs them after onCreateView has returned.
 */
package com.cyvaren.app.parent.timeline.tab;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.student.GetAttendanceResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One attendance history of the logged-in student, "Class" or "Gate" (GET attendance?type), shown
 * with AttendanceAdapter and reloaded on swipe.
 */
public class AttendanceFragment extends Fragment {

    /**
     * Argument keys: getInstance writes them, and onCreateView and getAttendances read them back.
     */
    private static final String TYPE = "type";
    private static final String TITLE = "title";
    /**
     * Sent as the request's limit, as text because the API method takes a String, so at most 100
     * records are asked for.
     */
    private static final String LIMIT = "100";

    private AttendanceAdapter adapter;
    private TextView noInfoTextview;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The values go in a Bundle rather than constructor parameters so they survive the system
     * recreating the fragment.
     */
    public static Fragment getInstance(String type, String title) {
        AttendanceFragment fragment = new AttendanceFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        bundle.putString(TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attendance_fragment, container, false);
        ((TextView) view.findViewById(R.id.attendance_title)).setText(getArguments().getString(TITLE));
        noInfoTextview = view.findViewById(R.id.noinfotext);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the stored user once, when the view is built; a later change is not
        // seen until the view is rebuilt.
        LoginResponse user = new SharedPreferenceManager(getActivity()).getUserInfo().getData();
        adapter = new AttendanceAdapter(getActivity(), new ArrayList<>(), user);
        // The adapter gets the type as given, e.g. "Gate", while the request below uses its
        // lowercase form.
        adapter.setType(getArguments().getString(TYPE));
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        // The first load and every swipe share getAttendances, so each callback branch clears the
        // refresh indicator.
        swipeRefreshLayout.setOnRefreshListener(this::getAttendances);
        getAttendances();
        return view;
    }

    private void getAttendances() {
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        // Lowercased for the request: "Class" becomes "class".
        String type = getArguments().getString(TYPE).toLowerCase();
        apiInterface.getAttendanceslist(Constants.getHeaders(), type, LIMIT).enqueue(new Callback<BaseResponse<List<GetAttendanceResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetAttendanceResponse>>> call, Response<BaseResponse<List<GetAttendanceResponse>>> response) {
                // The answer can arrive after the fragment has left its activity; getActivity
                // would then be null and the views would belong to no screen, so nothing is
                // touched.
                if (!isAdded()) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                BaseResponse<List<GetAttendanceResponse>> body = response.body();
                // No parsed body (for example a non-2xx status), so the HTTP status message is
                // shown instead.
                if (body == null) {
                    Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                } else if (body.isOk()) {
                    adapter.setData(body.getData());
                    // Checked after setData so the empty text follows the list just received: zero
                    // rows shows it and any row hides it.
                    noInfoTextview.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                } else if (body.isLogout()) {
                    // The server reports the session as over; Tools.logout clears the user and
                    // restarts at the login screen.
                    Tools.logout(getActivity());
                } else {
                    Toast.makeText(getActivity(), body.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetAttendanceResponse>>> call, Throwable t) {
                // Any failure with no answer is reported as no internet, whatever the Throwable
                // was.
                if (isAdded()) {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
