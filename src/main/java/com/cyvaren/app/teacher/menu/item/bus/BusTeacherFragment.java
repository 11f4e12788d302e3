/*
 * Lists the school's bus routes for staff in a RecyclerView inside a pull-to-refresh layout.
 * OnCreateView builds the adapter with an empty list and calls onRefresh straight away, so the
 * first load and every pull share one request. Each answer stops the spinner. The answer then
 * replaces the adapter's data and shows the empty-state text when no routes came back, or logs
 * out, or shows a toast.
 */
package com.cyvaren.app.teacher.menu.item.bus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetBusRoutesResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The school's bus routes, for staff; pull to reload. */
public class BusTeacherFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private BusTeacherAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView noInfoText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the timeline layout, which supplies the recycler, refresh layout and noinfotext
        // views.
        View view = inflater.inflate(R.layout.timeline_fragment, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        noInfoText = view.findViewById(R.id.noinfotext);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BusTeacherAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // The first load starts before the view is returned; the callback touches only fields
        // already set above.
        onRefresh();
        return view;
    }

    @Override
    public void onRefresh() {
        APIClient.getClient().create(ApiInterface.class).getBusRoutes(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<GetBusRoutesResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetBusRoutesResponse>>> call, Response<BaseResponse<List<GetBusRoutesResponse>>> response) {
                // Stops the spinner on every answer, including the ones dropped just below.
                refreshLayout.setRefreshing(false);
                BaseResponse<List<GetBusRoutesResponse>> body = response.body();
                // No body (an HTTP error) or a detached fragment ends silently and leaves the
                // current list as it was.
                if (body == null || !isAdded()) {
                    return;
                }
                if (body.isOk()) {
                    // Null data becomes an empty list, so setData always receives a list; for
                    // example, null data gives 0 routes and a visible noinfotext.
                    List<GetBusRoutesResponse> routes = body.getData() == null ? new ArrayList<>() : body.getData();
                    adapter.setData(routes);
                    noInfoText.setVisibility(routes.isEmpty() ? View.VISIBLE : View.GONE);
                } else if (body.isLogout()) {
                    Tools.logout(getActivity());
                } else {
                    Toast.makeText(getActivity(), body.isNoConnection() ? "No Internet" : body.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetBusRoutesResponse>>> call, Throwable t) {
                // A failure stops the spinner and, if the fragment is attached, shows the
                // throwable's message; the "" + prefix prints a null message as null.
                refreshLayout.setRefreshing(false);
                if (isAdded()) {
                    Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
