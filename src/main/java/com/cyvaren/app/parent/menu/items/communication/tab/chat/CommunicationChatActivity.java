/*
 * Loads the room's messages in pages of LIMIT through ServerApi.Common.getDailyMessagesById into
 * one list, which the adapter shares. The list sits on a reversed LinearLayoutManager, so position
 * 0 is at the bottom. Page 1 (on create, on a swipe and after a send) clears the list and resets
 * the scroll listener; later pages are appended while the server reports a next page. The "room"
 * extra must be present, because onCreate reads its name and every request uses its id.
 */
package com.cyvaren.app.parent.menu.items.communication.tab.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.R;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.tools.EndlessRecyclerViewScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * The parent's daily chat with one staff member. Its intent carries the room as the Serializable
 * extra "room" (GetMessagesRoomResponse; its id is the staff member's). Pages of the room's
 * messages, newest at the bottom, older ones loaded while scrolling up; a sent message is
 * followed by a reload of the newest page.
 */
public class CommunicationChatActivity extends AppCompatActivity implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * Kept as a string because the ServerApi call takes its page and limit as strings.
     */
    private static final String LIMIT = "10";

    private GetMessagesRoomResponse room;
    /**
     * The adapter is given this same instance, so clear and addAll act on the adapter's rows
     * directly.
     */
    private final ArrayList<GetMessagesResponse> messages = new ArrayList<>();
    private ChatCommunicationParentAdapter adapter;
    private EndlessRecyclerViewScrollListener scrollListener;
    private SwipyRefreshLayout refreshLayout;
    private EditText enterText;
    /**
     * Set by each successful response and false until the first page arrives, so no older page is
     * requested before then.
     */
    private boolean hasNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.communication_chat_parent_fragment);
        room = (GetMessagesRoomResponse) getIntent().getSerializableExtra("room");
        findViewById(R.id.back_btn).setOnClickListener(view -> onBackPressed());
        ((TextView) findViewById(R.id.textView9)).setText(room.name);
        enterText = findViewById(R.id.enter_text);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = findViewById(R.id.recycler);
        // The third argument, reverseLayout, is true: with the newest message at index 0, the
        // newest message sits at the bottom beside the input box.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatCommunicationParentAdapter(this, messages, room, null);
        recyclerView.setAdapter(adapter);
        // The page number comes from the listener, and a request is made only while the last
        // response reported a next page.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (hasNext) {
                    loadMessages(page);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        findViewById(R.id.send_text).setOnClickListener(view -> send());
        loadMessages(1);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        loadMessages(1);
    }

    private void loadMessages(int page) {
        ServerApi.Common.getDailyMessagesById(this, String.valueOf(room.id), String.valueOf(page), LIMIT, response -> {
            refreshLayout.setRefreshing(false);
            if (response.isNoConnection()) {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            } else if (response.isLogout()) {
                Tools.logout(this);
            } else if (response.isOk()) {
                if (page == 1) {
                    messages.clear();
                    // Reset together with the clear so the listener starts counting again from the
                    // fresh list.
                    scrollListener.resetState();
                }
                // Any non-null next marks another page.
                hasNext = response.getNext() != null;
                List<GetMessagesResponse> data = response.getData();
                if (data != null) {
                    // Later pages are appended after the earlier ones, so with the reversed layout
                    // page 2 appears above page 1.
                    messages.addAll(data);
                }
                // The list is the same instance, so this call only triggers a full redraw.
                adapter.setData(messages);
            } else {
                Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void send() {
        String text = enterText.getText().toString().trim();
        // The text is trimmed first, so text of only spaces is rejected with the toast.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "Please enter something here", Toast.LENGTH_SHORT).show();
            return;
        }
        // room.id is passed as is here, while loadMessages turns it into a string.
        ServerApi.Common.sendNormalDailyMessagesById(this, room.id, text, "", response -> {
            if (response.isOk()) {
                enterText.setText("");
                // The list reloads from page 1 rather than adding the message locally, so it
                // matches the server and paging starts over.
                loadMessages(1);
            } else if (response.isLogout()) {
                Tools.logout(this);
            } else {
                // No connection is reported only after both isOk and isLogout have failed.
                Toast.makeText(this, response.isNoConnection() ? "No Internet Connection" : response.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
