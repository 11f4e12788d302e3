/*
 * Shows one group chat room, taken from the activity's room extra, as a paged message list with a
 * send box and live updates. onCreate starts the first fetch, and getGroupMessages loads a page,
 * rebuilds or extends currentList and hands it to the adapter. It then puts a Firebase listener on
 * the messages node, which inserts new messages for this room and deletes each node it handles.
 * Scrolling up to the oldest row fetches the next page, while a send or onRefresh starts again
 * from page 1. A long press opens a copy popup and, unless the row is another's, a delete
 * confirmation that calls the server and drops the row by index.
 */
package com.cyvaren.app.teacher.menu.item.communication.tabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.RvClickListener;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.FirebaseChatEntity;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.teacher.menu.item.communication.tabs.chat.ChatCommunicationTeacherAdapter;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupChatTeacherFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener, RvClickListener {

    ChatCommunicationTeacherAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Messages loaded so far, one page after another; position 0 sits at the bottom of the
     * reversed list, and higher positions go up toward older messages.
     */
    List<GetMessagesResponse> currentList = new ArrayList<>();
    SwipyRefreshLayout refreshLayout;

    private Activity activity;
    private TextView sendText;
    EditText enterText;
    private String nextString;
    private TextView userName;
    /**
     * True when the last page answer carried a next link; the scroll listener asks for more only
     * while this holds.
     */
    private boolean hasNext;
    /** True while a page of the history is being fetched. */
    private boolean loading;
    /** The listener for live messages; each load puts its own in place of the last. */
    private ChildEventListener messagesListener;
    /**
     * The room id, read in onCreate; it is sent with every fetch and send, and live messages are
     * kept only if their receiver or sender id equals it.
     */
    int id;
    SharedPreferenceManager spm;
    /**
     * The page the next fetch asks for, starting at 1; a successful answer with a next link moves
     * it on by one, and onRefresh puts it back to 1.
     */
    private int page = 1;
    /**
     * Rows asked for per page.
     */
    private int limit = 10;
    private GetMessagesRoomResponse room;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the pixel conversion in the keypad check; a host context that is not an
        // Activity makes this cast throw ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must carry a serializable room extra; if it is missing, room is null and
        // the next line throws. The first page is requested here, before the views exist.
        room = (GetMessagesRoomResponse) getActivity().getIntent().getSerializableExtra("room");
        id = room.id;
        spm = new SharedPreferenceManager(getActivity().getApplicationContext());
        getGroupMessages();
    }

    /**
     * Linear scan by message id, used so a live message already loaded by a page is not shown
     * twice. equals compares boxed values, so ids like 1000 match where == on two Integers may
     * not.
     */
    final boolean listContainId(List<GetMessagesResponse> list, Integer id) {
        for (GetMessagesResponse item : list) {
            if (item.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.communication_chat_teacher_fragment, container,
                false);
        v.findViewById(R.id.back_btn).setOnClickListener(v1 -> getActivity().onBackPressed());
        recyclerView = v.findViewById(R.id.recycler);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        // Pulling the refresh layout calls onRefresh, which reloads from page 1.
        refreshLayout.setOnRefreshListener(this);

        sendText = v.findViewById(R.id.send_text);
        enterText = v.findViewById(R.id.enter_text);
        userName = v.findViewById(R.id.textView9);
        userName.setText(room.name);

        LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(getActivity(),
                R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(lac);
        // reverseLayout puts position 0 at the bottom, and stackFromEnd keeps a short list against
        // the bottom edge.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ChatCommunicationTeacherAdapter(getActivity(), new ArrayList<>(), room, this);
        // With stable ids on, RecyclerView uses the adapter's getItemId to match rows across
        // setData calls.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Because the layout is reversed, the last position is the top of the screen (the
                // oldest message). When it comes into view and the server reported another page,
                // the next page is requested, unless one is being fetched.
                int visiblecount = linearLayoutManager.getChildCount();
                int totalitems = linearLayoutManager.getItemCount();
                int firstVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                // Example: with 20 rows, 7 visible and the first visible at 13, 13 + 7 = 20
                // reaches the total, so the oldest row is on screen.
                if ((firstVisibleItems + visiblecount) >= totalitems) {

                    if (hasNext && !loading) {
                        getGroupMessages();
                    }
                }
            }
        });

        v.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // height taken from the root view by the soft keypad
            int keypadHeight = v.getRootView().getHeight() - v.getHeight();

            // The keypad counts as open when it takes more than 200dp; at density 2, a root of
            // 2000px over a view of 1200px leaves 800px, above the 400px limit, so the list jumps
            // back to position 0.
            if (keypadHeight > Tools.dpToPx(activity,200)) {
                // keyboard is opened
                linearLayoutManager.scrollToPosition(0);
                recyclerView.setLayoutManager(linearLayoutManager);
            }
        });


        enterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The button is on only for text with something besides spaces; a single space
                // leaves it off.
                if (enterText.getText().toString().trim().isEmpty()) {
                    sendText.setEnabled(false);
                } else {
                    sendText.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The raw text is checked here, not trimmed, so an empty box gives a toast instead
                // of a request.
                if (enterText.getText() != null && !enterText.getText().toString().equals("")) {

                    // Disabled so a second tap can't send twice while the request is in flight. It
                    // is re-enabled below once the answer or the failure arrives, or by the text
                    // watcher when the text changes.
                    sendText.setEnabled(false);
                    ApiInterface apiService =
                            APIClient.getClient().create(ApiInterface.class);


                    // The room id goes as a string with the text as typed, untrimmed.
                    Call<BaseResponse> call = apiService.sendGroupMessage(Constants.getHeaders(), String.valueOf(id), enterText.getText().toString(), "");
                    call.enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(Call<BaseResponse> call,
                                               Response<BaseResponse> response) {

                            if (response.isSuccessful()) {
                                // A successful status with no body leaves the button off until the
                                // text watcher turns it on at the next edit; an answer that is not
                                // ok turns it back on and keeps the text for another try.
                                if (response.body() != null) {
                                    if (response.body().isOk()) {
                                        // On success the input is cleared and messages are fetched
                                        // again from the newest page so the sent message appears.
                                        enterText.setText("");
                                        onRefresh(null);
                                    }
                                    sendText.setEnabled(true);

                                }
                            } else {
                                // The message of the BaseResponse JSON body, or the status when
                                // the body is not one, is shown as a toast.
                                Toast.makeText(getActivity(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                                sendText.setEnabled(true);
                            }

                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                            // Hides the loading dialog before the error toast.
                            new ShowDialog(getActivity()).hide(true);
                            Toast.makeText(getActivity(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                            sendText.setEnabled(true);
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "Please enter something here", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;
    }

    private void getGroupMessages() {
        // Read before the request because the answer advances page before the list is merged;
        // without it a first page with a next link would be appended instead of starting the list
        // afresh.
        boolean firstPage = page == 1;
        // Set before the call so a scroll during the request does not start a second fetch of the
        // same page.
        loading = true;
        // Room id, page and limit go to the server as strings, and the answer arrives later in the
        // lambda.
        ServerApi.Teacher.getGroupMessage(getActivity(), String.valueOf(id), String.valueOf(page), String.valueOf(limit), getMessagesResponse -> {
            loading = false;
            // A screen that is gone takes no answer, so it adds no listener either.
            if (getActivity() == null) {
                return;
            }

            if (refreshLayout != null) {
                // Stops the pull spinner whether the load succeeded or not.
                refreshLayout.setRefreshing(false);
            }
            if (getMessagesResponse.isNoConnection()) {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            } else if (getMessagesResponse.isOk()) {

                if (getMessagesResponse.getNext() != null) {
                    // Only the first page jumps to position 0; later pages add older rows above
                    // and leave the scroll where it is.
                    if (page == 1)
                        recyclerView.scrollToPosition(0);
                    nextString = getMessagesResponse.next;
                    hasNext = true;
                    page++;
                } else {
                    hasNext = false;
                }
                // The first page starts the list fresh, and each later page is appended to it.
                // Example: after a full page of 10, the next page brings it to 20.
                if (currentList == null || currentList.isEmpty() || firstPage) {
                    currentList = new ArrayList<>();
                }
                currentList.addAll(getMessagesResponse.getData());
                adapter.setData(currentList);

                FirebaseDatabase ref = FirebaseDatabase.getInstance();
                // One listener at a time: the one each load adds takes the place of the last.
                if (messagesListener != null) {
                    ref.getReference("messages").removeEventListener(messagesListener);
                }
                messagesListener = ref.getReference("messages").addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                        Log.d("devoloTest", "onChildAdded: ");
                        FirebaseChatEntity chatEntity = new FirebaseChatEntity(dataSnapshot.getChildren());
                        if (chatEntity.type != null) {
                            // Only nodes of type group or direct pass; nodes without a type are
                            // skipped.
                            if (chatEntity.type.equals("group") || chatEntity.type.equals("direct")) {
                                // A message sent by the signed-in user clears the input box.
                                if (chatEntity.sender_id.equals(spm.getUserInfo().getData().getId())) {
                                    enterText.setText("");
                                }
                                // The receiver id is taken as an int and compared with the room
                                // id, and the sender id is compared directly, so a message
                                // matching either is kept.
                                if (Integer.valueOf(chatEntity.receiver_id.intValue()).equals(id) ||
                                        chatEntity.sender_id.equals(id)) {
                                    Log.i("devoloTest", "dataSnapshot: " + dataSnapshot.getValue());
                                    // A message not yet in the list is added to the adapter and
                                    // the list scrolls to position 0 to show it; in both branches
                                    // the node is then deleted from messages, so it does not
                                    // arrive again when a later listener is attached.
                                    if (!listContainId(currentList, chatEntity.message_id)) {
                                        GetMessagesResponse msg = new GetMessagesResponse(chatEntity);
                                        adapter.addItem(msg);
                                        adapter.notifyItemChanged(0);
                                        recyclerView.scrollToPosition(0);
                                        ref.getReference("messages").child(dataSnapshot.getKey()).removeValue();
                                    }else {
                                        ref.getReference("messages").child(dataSnapshot.getKey()).removeValue();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }


                });

            }
        });


    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Also called with null after a send, since direction is not read. Clearing the list and
        // resetting page makes the fetch load the newest page again.
        currentList.clear();
        adapter.setData(currentList);
        page = 1;
        getGroupMessages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The live messages stop with the screen.
        if (messagesListener != null) {
            FirebaseDatabase.getInstance().getReference("messages").removeEventListener(messagesListener);
        }
    }

    @Override
    public void onItemLongClick(int position, String text, int type) {
        // position indexes currentList, so it must match the adapter's row order; the message id
        // is read from the list here and passed on for a possible delete.
        showPopupClip(currentList.get(position).id, position, text, type);
    }

    /**
     * Opens a full-screen popup with copy, delete and cancel; messageId and position are carried
     * through to the delete confirmation.
     */
    private void showPopupClip(int messageId, int position, String text, int type) {

        LayoutInflater inflater =
                LayoutInflater.from(getActivity());
        View popupView = inflater.inflate(R.layout.clipboard_popup, null);

        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        Button btnCopy = popupView.findViewById(R.id.copy_to_clip);
        Button btnDelete = popupView.findViewById(R.id.delete_message);
        ImageView imageView = popupView.findViewById(R.id.cancel_popup);
        // For another's message (row type 1), the delete button is hidden and only copy remains.
        if (type == 1) {
            btnDelete.setVisibility(View.GONE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Below API 11 only the older text ClipboardManager exists; newer versions store
                // the text as a ClipData with the label Copied Text.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard =
                            (android.text.ClipboardManager) getActivity().getApplicationContext()
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                    Toast.makeText(getActivity().getApplicationContext(), "Message Copied", Toast.LENGTH_SHORT).show();
                } else {
                    android.content.ClipboardManager clipboard =
                            (android.content.ClipboardManager) getActivity().getApplicationContext()
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(
                            "Copied Text",
                            text);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(getActivity().getApplicationContext(), "Message Copied", Toast.LENGTH_SHORT).show();
                }
                popupWindow.dismiss();

            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(messageId, position);
                popupWindow.dismiss();
            }
        });

        popupWindow.showAsDropDown(popupView, 0, 0);
    }

    /**
     * Asks to confirm a delete; cancel only closes the popup, while delete sends the request and
     * then closes it.
     */
    private void showPopup(int messageId, int position) {

        LayoutInflater inflater =
                LayoutInflater.from(getActivity());
        View popupView = inflater.inflate(R.layout.delete_message_popup, null);

        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        Button btnCancel = popupView.findViewById(R.id.cancel_message);
        Button btnDelete = popupView.findViewById(R.id.delete_message);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage(messageId, position);
                popupWindow.dismiss();
            }
        });

        popupWindow.showAsDropDown(popupView, 0, 0);
    }

    /**
     * Shows a loading dialog, asks the server to delete by message id, and hides the dialog on any
     * outcome.
     */
    private void deleteMessage(int messageId, int position) {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);

        Call<BaseResponse> call = apiService.deleteMessage(Constants.getHeaders(), String.valueOf(messageId));
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call,
                                   Response<BaseResponse> response) {

                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    // The row is removed by the index from the long press rather than by id, and
                    // the whole list is redrawn.
                    currentList.remove(position);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity().getApplicationContext(), "Message deleted successfully", Toast.LENGTH_SHORT).show();

                } else {
                    // response.message() is the HTTP reason phrase, not text from the body.
                    Toast.makeText(getActivity().getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                Toast.makeText(getActivity().getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
