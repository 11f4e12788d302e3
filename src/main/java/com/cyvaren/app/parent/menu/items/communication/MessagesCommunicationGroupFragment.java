/*
 * Lists the groups returned by getGroups in a RecyclerView and switches between that list and a
 * "no info" text. onCreateView builds the views and an empty adapter, and both onResume and a
 * swipe call onRefresh. onRefresh enqueues the request; its callback stops the spinner and then
 * either fills the adapter, logs out or shows a toast. onItemClicked hands the tapped room to
 * GroupChatActivity as the "room" extra.
 */
package com.cyvaren.app.parent.menu.items.communication;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The parent's chat groups, by name, each with its last message and unread count. The list reloads
 * on every resume and on swipe; a row opens that group's chat.
 */
public class MessagesCommunicationGroupFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MessagesCommunicationgroupAdapter.OnGroupClickListener {

    private RecyclerView recyclerView;
    private TextView noInfoText;
    private SwipeRefreshLayout refreshLayout;
    private MessagesCommunicationgroupAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_medical_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        noInfoText = view.findViewById(R.id.noinfotext);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty so the list has an adapter before the first response; the false and null
        // arguments go to the adapter's constructor unchanged.
        adapter = new MessagesCommunicationgroupAdapter(getActivity(), new ArrayList<>(), false, null);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in onCreateView loads the list again each time the screen
        // returns, for example after leaving a group's chat.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        APIClient.getClient().create(ApiInterface.class).getGroups(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                // The spinner stops first, whatever the outcome, so neither an error nor a logout
                // leaves it spinning.
                refreshLayout.setRefreshing(false);
                BaseResponse<List<GetMessagesRoomResponse>> body = response.body();
                if (body != null && body.isOk()) {
                    List<GetMessagesRoomResponse> groups = body.getData();
                    // Null data counts as empty: the text shows and the list hides.
                    boolean empty = groups == null || groups.isEmpty();
                    recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
                    noInfoText.setVisibility(empty ? View.VISIBLE : View.GONE);
                    adapter.setData(groups);
                } else if (body != null && body.isLogout()) {
                    Tools.logout(getActivity());
                } else {
                    // Retrofit gives a null body for an unsuccessful HTTP status, so the HTTP
                    // status message is shown instead.
                    Toast.makeText(getActivity(), body != null ? body.getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                // Any transport failure is reported as no connection.
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClicked(int position, GetMessagesRoomResponse item) {
        Intent intent = new Intent(getActivity(), GroupChatActivity.class);
        // GroupChatFragment reads the room back under this same key.
        intent.putExtra("room", item);
        startActivity(intent);
    }
}
