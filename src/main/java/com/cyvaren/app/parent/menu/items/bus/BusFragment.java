/*
 * Lists bus routes and opens a detail popup for the tapped route. onCreate starts getAllBusRoutes
 * before the view exists, so the callback relies on onCreateView having bound the list, the
 * no-info text and the refresh layout. A pull-to-refresh calls the same method again. Results go
 * to a BusAdapter, whose list is read back on a tap to give showPopup the driver's name, the
 * routes, the pickup and drop-off ranges and a dial button.
 */
package com.cyvaren.app.parent.menu.items.bus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetBusRoutesResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private TextView noInfoText;
    private BusAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Anchor view for the detail popup.
     */
    private View mainContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts as soon as the fragment is created, ahead of onCreateView.
        getAllBusRoutes();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bus_fragment, container, false);
        mainContainer = view.findViewById(R.id.main_container);
        // The back button hands off to the activity's own back handling.
        view.findViewById(R.id.back_btn).setOnClickListener(
                v-> getActivity().onBackPressed()
        );
        recyclerView = view.findViewById(R.id.recycler);
        noInfoText = view.findViewById(R.id.noinfotext);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        LayoutAnimationController layoutAnimationController =
                AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(layoutAnimationController);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new BusAdapter(getActivity(), new ArrayList<>());
        // Stable ids must be set before setAdapter attaches the adapter.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // A pull gesture calls onRefresh, which reloads the whole list.
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes the adapter's current list, which is the one from
                // the latest load that returned data.
                showPopup(adapter.getData().get(position));
            }

            // Long presses are ignored.
            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        return view;
    }

    /**
     * Full-screen popup on a transparent background showing the route's driver and schedule
     * details; it closes through the close icon or a touch outside it.
     */
    private void showPopup(final GetBusRoutesResponse getBusRoutesResponse) {

        PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setAnimationStyle(R.style.MyAniam);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.bus_popup, null, false);
        popupWindow.setContentView(view);

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        TextView driverName = view.findViewById(R.id.textView10);
        TextView mainRoute = view.findViewById(R.id.textView4);
        TextView route = view.findViewById(R.id.textView127);
        TextView pickup = view.findViewById(R.id.textView133);
        TextView dropOff = view.findViewById(R.id.textView134);
        ImageView callButton = view.findViewById(R.id.imageView48);
        ImageView driverIcon = view.findViewById(R.id.driver_icon);
        ImageView closeButton = view.findViewById(R.id.imageView47);

        driverName.setText(
                getBusRoutesResponse.getDriverName()
        );

        mainRoute.setText(
                getBusRoutesResponse.getMainRoute()
        );

        route.setText(
                getBusRoutesResponse.getRoute()
        );

        // Pickup and drop-off each show as a "from - to" pair, and a null end prints as null.
        pickup.setText(
                String.format("%s - %s",getBusRoutesResponse.getPickupFrom(),getBusRoutesResponse.getPickupTo())
        );

        dropOff.setText(
                String.format("%s - %s",getBusRoutesResponse.getDropOffFrom(),getBusRoutesResponse.getDropOffTo())
        );

        // Driver photo, with a default image until it loads, cropped through CircleTransform.
        Picasso.get()
                .load(getBusRoutesResponse.driverPic)
                .placeholder(R.drawable.man)
                .transform(new CircleTransform())
                .into(driverIcon);

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number, which needs no permission.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getBusRoutesResponse.getDriverMobile()));
                startActivity(callIntent);
            }
        });

        closeButton.setOnClickListener(
                v-> popupWindow.dismiss()
        );
        // A BadTokenException here means the popup window could not be attached, for example when
        // the activity is finishing; the popup is then skipped and the trace printed.
        try {
            popupWindow.showAtLocation(mainContainer, Gravity.NO_GRAVITY,
                    0,Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches all bus routes with the shared headers and fills the list, with a progress dialog
     * shown while the call runs. An ok answer with data shows the list, and an ok answer with null
     * or empty data shows the no-info text instead. The no-connection and logout flags show a
     * toast or log out, and failures show a toast.
     */
    public void getAllBusRoutes() {
        new ShowDialog(getActivity()).show(true);
        ApiInterface service = APIClient.getClient().create(ApiInterface.class);
        service.getBusRoutes(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<GetBusRoutesResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetBusRoutesResponse>>> call, Response<BaseResponse<List<GetBusRoutesResponse>>> response) {
                // Hidden before the attach check, so the dialog is dismissed even when the result
                // is then dropped.
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                // Stops the pull-to-refresh spinner whatever the answer.
                swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity().getApplicationContext(), "No internet",
                                    Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {

                            // The list is made visible before the new data goes in; setData then
                            // redraws every row.
                            if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.setData(response.body().getData());
                                noInfoText.setVisibility(View.GONE);
                            } else {
                                noInfoText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }

                    }
                } else {
                    // For a non-2xx status, the error body's message is shown.
                    Toast.makeText(getActivity().getApplicationContext(), Tools.errorMessage(response),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetBusRoutesResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                // Only this exact host-resolution message, ignoring case, gets the connectivity
                // hint; other failures show their raw message.
                if ("Unable to resolve host \"server.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * SwipeRefreshLayout calls this on a pull, and the spinner keeps turning until either callback
     * stops it.
     */
    @Override
    public void onRefresh() {
        getAllBusRoutes();
    }
}
