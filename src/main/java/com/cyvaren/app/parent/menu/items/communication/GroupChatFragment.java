/*
 * Shows one group chat room, taken from the hosting activity's intent, by loading its messages
 * page by page from the server into a reversed RecyclerView and by listening on the Firebase
 * "messages" node for new ones. getGroupMessages is the single fetch path: onCreate starts it,
 * scrolling to the oldest loaded row continues it while hasNext is set and loading is clear, and
 * onRefresh or a successful send sets page back to 1 to restart it. Each successful fetch rebuilds
 * or extends currentList, hands it to the adapter and swaps the Firebase child listener, which
 * onDestroy removes. Long-pressing a row opens a copy/delete popup, and a confirmed delete goes to
 * the server before the row is dropped locally.
 */
package com.cyvaren.app.parent.menu.items.communication;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.ChatCommunicationParentAdapter;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.RvClickListener;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.FirebaseChatEntity;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own pull-to-refresh listener and as the long-press listener passed to the row
 * adapter.
 */
public class GroupChatFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener, RvClickListener {

    /**
     * 1-based number of the next page to request; it advances only when a reply carries a next
     * link and is reset to 1 by onRefresh.
     */
    private int page = 1;
    /**
     * Messages asked for per page, sent to the server as a string.
     */
    private int limit = 10;
    private TextView sendText;
    private GetMessagesRoomResponse room;
    private TextView userName;
    /**
     * Mirrors whether the last ok reply had a next link; scroll-triggered loading runs only while
     * it is true.
     */
    private boolean hasNext;
    /**
     * True from the start of a fetch until its answer arrives, so scroll events in between do not
     * request the same page again.
     */
    private boolean loading;
    private String nextString;
    ChatCommunicationParentAdapter adapter;
    EditText enterText;
    private Activity activity;
    private SwipyRefreshLayout refreshLayout;
    SharedPreferenceManager spm;
    /**
     * The room id, sent as the group id when fetching and sending, and compared with a live
     * message's receiver_id.
     */
    int id;
    RecyclerView recyclerView;
    /**
     * The list passed to the adapter after each fetch; null until the first ok reply, then edited
     * in place by onRefresh and deleteMessage.
     */
    List<GetMessagesResponse> currentList;
    /**
     * The child listener that the latest fetch registered on "messages", kept so that the next
     * fetch and onDestroy can remove it.
     */
    private ChildEventListener messagesListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the dp-to-pixel conversion in the keyboard check; a host that is not an
        // Activity makes this cast throw.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must put the room into its intent as a serializable "room" extra;
        // room.id is read at once, so a missing extra throws here.
        room = (GetMessagesRoomResponse) getActivity().getIntent().getSerializableExtra("room");
        id = room.id;
        spm = new SharedPreferenceManager(getActivity().getApplicationContext());
        // The first page is requested here, before onCreateView has built the list.
        getGroupMessages();
    }

    /**
     * Linear scan that stops at the first message whose id equals messageId; equals compares the
     * boxed ids by value, and an empty list gives false.
     */
    final boolean listContainId(List<GetMessagesResponse> msgList, Integer messageId) {
        boolean exist = false;
        for (GetMessagesResponse msg :
                msgList) {
            if (msg.id.equals(messageId)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.communication_chat_parent_fragment, container, false);
        v.findViewById(R.id.back_btn).setOnClickListener(view -> getActivity().onBackPressed());

        recyclerView = v.findViewById(R.id.recycler);
        sendText = v.findViewById(R.id.send_text);
        enterText = v.findViewById(R.id.enter_text);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        userName = v.findViewById(R.id.textView9);
        userName.setText(room.name);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        // With reverse layout, adapter position 0 is drawn at the bottom, so the newest message
        // sits at index 0 and older pages appended at the end appear above it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ChatCommunicationParentAdapter(getActivity(), new ArrayList<>(), room, this);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // In the reversed layout, the last adapter item is the topmost one. When it
                // becomes visible and the server reported a next page, older messages are loaded,
                // unless a fetch is still on its way.
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // Example: with 20 rows loaded, the first visible position at 12 and 8 rows on
                // screen, 12 + 8 >= 20, so the next page is requested.
                if ((visibleItemCount + firstVisibleItemPosition >= totalItemCount) && hasNext && !loading) {
                    getGroupMessages();
                }
            }
        });
        // When the soft keyboard opens, keep the newest message in view
        v.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The root view's height minus this view's height; a gap above 200dp is taken as the
            // keyboard being open, e.g. root 2000px and view 1100px give 900px, more than 200dp at
            // density 3 (600px).
            int heightDiff = v.getRootView().getHeight() - v.getHeight();
            if (heightDiff > Tools.dpToPx(activity, 200)) {
                linearLayoutManager.scrollToPosition(0);
                recyclerView.setLayoutManager(linearLayoutManager);
            }
        });
        enterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The send button is enabled only while the input holds something other than
                // whitespace.
                if (enterText.getText().toString().trim().isEmpty()) {
                    sendText.setEnabled(false);
                } else {
                    sendText.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (enterText.getText() != null && !enterText.getText().toString().trim().isEmpty()) {
                    // Disabled while the request is out, so a second tap cannot send the same text
                    // again; it is enabled again only when a successful reply has a body, or when
                    // the text changes.
                    sendText.setEnabled(false);
                    ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
                    // The text is sent as typed; the trim above only decides whether anything is
                    // sent.
                    Call<BaseResponse> call = apiService.sendGroupMessage(Constants.getHeaders(), String.valueOf(id), enterText.getText().toString(), "");
                    call.enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                            // A reply that arrives after the fragment has left its activity is
                            // dropped.
                            if (getActivity() == null) {
                                return;
                            }
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    if (response.body().isOk()) {
                                        // The input is cleared and the list reloaded from its newest
                                        // page only when the server reports ok.
                                        enterText.setText("");
                                        onRefresh(null);
                                    } else if (response.body().isLogout()) {
                                        Tools.logout(getActivity());
                                    }
                                    sendText.setEnabled(true);
                                }
                            } else {
                                // A non-2xx reply carrying a BaseResponse JSON body has its message
                                // shown; any other body, the HTTP status.
                                Toast.makeText(getActivity(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {

                            new ShowDialog(getActivity()).hide(true);
                            if (getActivity() == null) {
                                return;
                            }
                            // The empty-string prefix turns a null exception message into the text
                            // "null" rather than passing null.
                            Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    });
                } else
                    Toast.makeText(getActivity(), "Please enter something here", Toast.LENGTH_SHORT).show();
            }
        });
        v.findViewById(R.id.container_2);

        return v;
    }

    private void getGroupMessages() {
        loading = true;
        // Only the answer to a page 1 request starts a fresh list; later pages are appended.
        boolean firstPage = page == 1;
        // firstPage is read before this call because the reply below increments page before the
        // list reset is decided, so testing page there would miss page 1.
        ServerApi.Teacher.getGroupMessage(getActivity(), String.valueOf(id), String.valueOf(page), String.valueOf(limit), response -> {
            // Cleared before the activity check, so a dropped answer still lets later scrolls
            // load.
            loading = false;
            // An answer that comes after the user left the screen is dropped.
            if (getActivity() == null) {
                return;
            }
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // A no-connection answer leaves page, hasNext and the list as they were; any other
            // answer that is not ok is ignored as well.
            if (response.isNoConnection()) {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            } else {
                if (response.isOk()) {
                    if (response.getNext() != null) {
                        if (page == 1) {
                            recyclerView.scrollToPosition(0);
                        }
                        nextString = response.next;
                        hasNext = true;
                        // Example: an ok reply to page 1 with a next link leaves page at 2 and
                        // hasNext true, so the next scroll to the top asks for page 2.
                        page++;
                    } else {
                        hasNext = false;
                    }
                    if (currentList == null || firstPage) {
                        currentList = new ArrayList<>();
                    }
                    // Older messages go to the end of the list, which the reversed layout shows
                    // above the rows already loaded.
                    currentList.addAll(response.getData());
                    adapter.setData(currentList);
                    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                    DatabaseReference databaseReference = firebaseDatabase.getReference("messages");
                    // One listener at a time: the one added by the previous fetch is removed first.
                    if (messagesListener != null) {
                        databaseReference.removeEventListener(messagesListener);
                    }
                    // A Firebase child listener first reports every child already under "messages"
                    // through onChildAdded and then each new one, so leftover entries are handled
                    // right after each fetch.
                    messagesListener = databaseReference.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                            Log.d("devoloTest","onChildAdded: ");
                            FirebaseChatEntity  firebaseEntity = new FirebaseChatEntity(dataSnapshot.getChildren());
                            // Only entries typed "group" or "direct" are examined; others, and
                            // entries with no type, stay in the node untouched.
                            if (firebaseEntity.type!=null && (firebaseEntity.type.equals("group") || firebaseEntity.type.equals("direct"))){
                                // An entry sent by the signed-in user, in any room and of either
                                // type, clears the input box.
                                if(firebaseEntity.sender_id.equals(((LoginResponse) spm.getUserInfo().getData()).getId())){
                                    enterText.setText("");
                                }
                                // Only this group's messages pass: a group message's receiver_id
                                // is its group.
                                if (firebaseEntity.type.equals("group") && Integer.valueOf(firebaseEntity.receiver_id).equals(id)) {
                                    Log.i("devoloTest", "dataSnapshot: " + dataSnapshot.getValue());
                                    // A message already loaded from the server is not added again;
                                    // in both branches the matched entry is removed from Firebase,
                                    // so it is not reported again after the next re-registration.
                                    if(!listContainId(currentList,firebaseEntity.message_id)){
                                        GetMessagesResponse chatResponse = new GetMessagesResponse(firebaseEntity);
                                        adapter.addItem(chatResponse);
                                        // Position 0 is the bottom of the reversed list, which is
                                        // where the view is scrolled to show the new message.
                                        adapter.notifyItemChanged(0);
                                        recyclerView.scrollToPosition(0);

                                        databaseReference
                                                .child(dataSnapshot.getKey())
                                                .removeValue();
                                    }else
                                        databaseReference
                                                .child(dataSnapshot.getKey())
                                                .removeValue();


                                }
                            }
                        }

                        @Override
                        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                        }

                        @Override
                        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                        }

                        @Override
                        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });


                }
            }
        });
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Pull-to-refresh restarts from page 1 with an empty list. currentList exists only after a
        // successful fetch; a pull after a failed first fetch just fetches again.
        if (currentList != null) {
            currentList.clear();
            adapter.setData(currentList);
        }
        // Resetting page is what makes the next reply start a fresh list through firstPage;
        // direction is not read, which lets the send path pass null.
        page = 1;
        getGroupMessages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Live messages stop with the screen.
        if (messagesListener != null) {
            FirebaseDatabase.getInstance().getReference("messages").removeEventListener(messagesListener);
        }
    }

    @Override
    public void onItemLongClick(int position, String text, int type) {
        // The adapter position is used directly as an index into currentList to look up the
        // message id.
        showPopupClip(currentList.get(position).id, position, text, type);
    }

    /**
     * Shows a full-screen popup with copy and delete actions; delete is hidden when type is 1, and
     * when shown it opens the confirmation popup in showPopup.
     */
    private void showPopupClip(int id, int position, String text, int type) {

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View parent = layoutInflater.inflate(R.layout.clipboard_popup, null);
        PopupWindow popupWindow = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button copyToClip = parent.findViewById(R.id.copy_to_clip);
        Button deleteMessage = parent.findViewById(R.id.delete_message);
        ImageView cancel = parent.findViewById(R.id.cancel_popup);
        if (type == 1) {
            deleteMessage.setVisibility(View.GONE);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        copyToClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before Honeycomb only the older android.text ClipboardManager exists; from
                // Honeycomb on, the text is set as a plain-text ClipData.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                    Toast.makeText(getActivity().getApplicationContext(), "Message Copied", Toast.LENGTH_SHORT).show();
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", text);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity().getApplicationContext(), "Message Copied", Toast.LENGTH_SHORT).show();
                }
                popupWindow.dismiss();
            }
        });
        deleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(id, position);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(parent, 0, 0);
    }

    /**
     * Confirmation popup: only its delete button calls deleteMessage, and both buttons dismiss it.
     */
    private void showPopup(int id, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View parent = layoutInflater.inflate(R.layout.delete_message_popup, null);
        PopupWindow popupWindow = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button cancelMessage = parent.findViewById(R.id.cancel_message);
        Button deleteMessGroup = parent.findViewById(R.id.delete_message);
        cancelMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        deleteMessGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteMessage(id, position);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(parent, 0, 0);
    }

    /**
     * Shows a progress dialog, asks the server to delete messageId and, on an ok body, drops the
     * first row with that id from currentList and redraws the list.
     */
    private void deleteMessage(int messageId, int position) {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse> call = apiService.deleteMessage(Constants.getHeaders(), String.valueOf(messageId));
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null && response.body().isOk()) {
                    // The local row is removed only after the server reports the delete done. It
                    // is found by its id, as live messages may have moved it since the long press.
                    for (int i = 0; i < currentList.size(); i++) {
                        if (currentList.get(i).id == messageId) {
                            currentList.remove(i);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity().getApplicationContext(), "Message deleted successfully", Toast.LENGTH_SHORT).show();
                } else {
                    // Retrofit leaves body null for non-2xx replies, so those show the HTTP status
                    // message, while an ok-less 2xx body shows its own message.
                    Toast.makeText(getActivity().getApplicationContext(), response.body() != null ? response.body().getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity().getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
