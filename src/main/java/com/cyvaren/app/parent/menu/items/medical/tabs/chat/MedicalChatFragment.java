/*
 * Shows one medical chat room read from the activity's intent, loading its history page by page
 * from a REST service and adding live messages pushed through a Firebase "messages" node. onCreate
 * reads the room and starts two requests: one for a status string that decides whether the input
 * row is shown, and one for page one of the messages. Each successful page advances page, sets
 * hasNext, appends to currentList and re-registers the single Firebase child listener held in
 * messagesListener. Scrolling to the far end of the list asks for the next page while loading is
 * false, and a swipe refresh clears the list and starts again at page one. A long press on a row
 * opens a popup to copy its text or to delete it through the server after a second confirmation.
 */
package com.cyvaren.app.parent.menu.items.medical.tabs.chat;

import android.app.Activity;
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
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.TwoWayCommunicationResponse;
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
 * Implements the swipe callback so a pull reloads the chat, and RvClickListener so the adapter can
 * report long presses back to this fragment.
 */
public class MedicalChatFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener, RvClickListener {

    /**
     * Room id taken from the intent; every request and the Firebase filter use it.
     */
    private int id;
    private EditText enterText;
    private TextView userName;
    /**
     * Next page to request; it starts at 1, each response that carries a next value advances it,
     * and onRefresh resets it to 1.
     */
    private int page = 1;
    /**
     * Page size, sent as the string "10" with every history request.
     */
    private int limit = 10;
    private String nextString;
    /**
     * True while the last page answer named a further page; the scroll listener loads more only
     * while it is set.
     */
    private boolean hasNext;
    /**
     * Set when a history request starts and cleared by its response or failure, so the scroll
     * listener never starts a second page request while one is pending.
     */
    private boolean loading;
    private SharedPreferenceManager spm;
    private GetMessagesRoomResponse room;
    private RecyclerView recyclerView;
    private TextView sendText;
    private ChatMedicalAdapter adapter;
    /**
     * Messages gathered across all loaded pages, in the order the server returned them; it stays
     * null until the first page arrives.
     */
    private List<GetMessagesResponse> currentList;
    /**
     * The single Firebase listener in use, kept so it can be removed before a new one is added and
     * in onDestroy.
     */
    private ChildEventListener messagesListener;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Last status string from the server; "active" shows the input row.
     */
    private String checkStatus = "";
    private View inputContainer;
    private TextView disabledText;
    private Activity activity;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // The host is kept for the dp-to-pixel conversion in the keyboard listener; a context that
        // is not an Activity would throw ClassCastException here.
        activity = (Activity) context;
    }

    /**
     * Asks the server for the two-way communication status and sets which of the input row and the
     * disabled notice is visible.
     */
    public void getStatus() {

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);


        Call<TwoWayCommunicationResponse> call = apiInterface.twoWayCommunication(Constants.getHeaders());

        call.enqueue(new Callback<TwoWayCommunicationResponse>() {
            @Override
            public void onResponse(Call<TwoWayCommunicationResponse> call, Response<TwoWayCommunicationResponse> response) {
                // The answer may arrive after the fragment has left its activity; then nothing is
                // touched.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // Only a body with status_code 200 changes the screen; any other code leaves
                    // both views as they are.
                    if (response.body() != null && response.body().status_code == 200) {
                        checkStatus = response.body().data;
                        if (checkStatus.equals("active")) {
                            inputContainer.setVisibility(View.VISIBLE);
                            disabledText.setVisibility(View.GONE);
                        } else {
                            // Without "active", the input stays open only when the room's
                            // staff_or_admin is "admin"; for a null room or any other value the
                            // notice replaces the input.
                            if(room != null && "admin".equals(room.staff_or_admin)){
                                inputContainer.setVisibility(View.VISIBLE);
                                disabledText.setVisibility(View.GONE);
                            }else{
                                inputContainer.setVisibility(View.GONE);
                                disabledText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    // The error body's BaseResponse message is shown; any other body, the HTTP status.
                    Toast.makeText(MedicalChatFragment.this.getActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<TwoWayCommunicationResponse> call, Throwable t) {
                new ShowDialog(MedicalChatFragment.this.getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                // A failure whose message matches this fixed DNS text, ignoring case, gets a
                // connectivity hint; any other failure shows its own message after a space.
                if ("Unable to resolve host \"portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(MedicalChatFragment.this.getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MedicalChatFragment.this.getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Requests page `page` of `limit` messages for room id, showing a loading dialog until the
     * answer. For example, the first call sends page "1" and limit "10"; if the body names a next
     * page, page becomes 2 and the scroll listener may later fetch page 2.
     */
    public void getMedicalMessagesById(final String id) {

        loading = true;
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<List<GetMessagesResponse>>> call = apiInterface.getMedicalMessagesById(Constants.getHeaders(), id, page + "", limit + "");

        call.enqueue(new Callback<BaseResponse<List<GetMessagesResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetMessagesResponse>>> call, Response<BaseResponse<List<GetMessagesResponse>>> response) {

                // The dialog is hidden and loading cleared before the detached check, so even a
                // late answer frees the scroll listener to request again.
                new ShowDialog(MedicalChatFragment.this.getActivity()).hide(true);
                loading = false;
                // An answer that comes after the user left the screen is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (response.isSuccessful()) {

                    // On the first page the list jumps to position 0, which the reversed layout
                    // puts at the bottom beside the input row.
                    if (page == 1) {
                        recyclerView.scrollToPosition(0);
                    }

                    if (response.body() != null) {

                        // A body marked as no connection shows a toast and stops, leaving the
                        // list, page and hasNext unchanged.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity().getApplicationContext(), "No internet", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (response.body().isOk()) {

                            // A non-null next means more history exists: hasNext is set and page
                            // moves on. Otherwise hasNext turns false and scrolling stops asking
                            // for pages.
                            if (response.body().next != null) {
                                nextString = response.body().next;
                                hasNext = true;
                                page++;
                            } else {
                                hasNext = false;
                            }

                            // A missing or empty list is replaced by a new one; otherwise the page
                            // is appended, landing at higher positions, which the reversed layout
                            // draws above the earlier messages.
                            if (currentList == null || currentList.isEmpty()) {
                                currentList = new ArrayList<>();
                            }
                            currentList.addAll(response.body().getData());
                            adapter.setData(currentList);

                            FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                            DatabaseReference myRef = mFirebaseDatabase.getReference("messages");
                            // One listener at a time: the one added by the previous page is removed
                            // first.
                            if (messagesListener != null) {
                                myRef.removeEventListener(messagesListener);
                            }
                            // The listener watches every child of "messages"; onChildAdded is
                            // called for each child already there and for each one added later.
                            messagesListener = myRef.addChildEventListener(new ChildEventListener() {
                                @Override
                                public void onChildAdded(final DataSnapshot dataSnapshot, String s) {
                                    FirebaseChatEntity msg = new FirebaseChatEntity(dataSnapshot.getChildren());
                                    // A child is kept only if its type is "Medical Communication"
                                    // or "medical" and the logged-in user is its receiver or
                                    // sender.
                                    if (msg.type != null && (msg.type.equals("Medical Communication") || msg.type.equals("medical")) && (Integer.valueOf(msg.receiver_id.intValue()).equals(((LoginResponse) spm.getUserInfo().getData()).getId()) || msg.sender_id.equals(((LoginResponse) spm.getUserInfo().getData()).getId()))) {
                                        // It must also belong to this room: either its receiver id
                                        // or its sender id equals the room id.
                                        if (Integer.valueOf(msg.receiver_id.intValue()).equals(Integer.valueOf(id)) || msg.sender_id.equals(Integer.valueOf(id))) {
                                            Log.i("devoloTest", "dataSnapshot: " + dataSnapshot.getValue());
                                            // A message not yet in currentList is added through
                                            // the adapter; in both branches the matched child is
                                            // then removed from the node.
                                            if (!listContainId(currentList, msg.message_id)) {
                                                GetMessagesResponse post = new GetMessagesResponse(msg);
                                                adapter.addItem(post);
                                                // Scrolling to position 0 brings the new message
                                                // into view at the bottom of the reversed list.
                                                adapter.notifyItemChanged(0);
                                                recyclerView.scrollToPosition(0);
                                                myRef.child(dataSnapshot.getKey()).removeValue();
                                            } else {
                                                myRef.child(dataSnapshot.getKey()).removeValue();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                                }

                                @Override
                                public void onChildRemoved(DataSnapshot dataSnapshot) {

                                }

                                @Override
                                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    Toast.makeText(MedicalChatFragment.this.getActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetMessagesResponse>>> call, Throwable t) {
                new ShowDialog(MedicalChatFragment.this.getActivity()).hide(true);
                loading = false;
                if (getActivity() == null) {
                    return;
                }
                if ("Unable to resolve host \"portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(MedicalChatFragment.this.getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MedicalChatFragment.this.getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must carry a Serializable "room" extra; a missing one makes room null and
        // the next line throws.
        room = (GetMessagesRoomResponse) getActivity().getIntent().getSerializableExtra("room");
        id = room.id;

        spm = new SharedPreferenceManager(getActivity().getApplicationContext());

        // Both requests run asynchronously and their callbacks update the views and the adapter.
        getStatus();
        getMedicalMessagesById(String.valueOf(id));

    }

    /**
     * Linear scan comparing ids with equals; an empty list gives false. With ids 5 and 7,
     * message_id 7 returns true and 9 returns false.
     */
    private boolean listContainId(List<GetMessagesResponse> currentList, Integer message_id) {
        for (GetMessagesResponse item : currentList) {
            if (item.id.equals(message_id)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.medical_chat_fragment, container, false);

        // The back button hands control to the activity's normal back handling.
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());

        recyclerView = view.findViewById(R.id.recycler);
        sendText = view.findViewById(R.id.send_text);
        enterText = view.findViewById(R.id.enter_text);
        userName = view.findViewById(R.id.textView9);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        userName.setText(room.name);
        inputContainer = view.findViewById(R.id.container_3);
        disabledText = view.findViewById(R.id.disabled_text);

        // set layout resource animation
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(),
                R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);

        // The third argument reverses the layout, so position 0 sits at the bottom and later
        // positions grow upward.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);

        linearLayoutManager.setStackFromEnd(true);

        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with an empty list; pages reach it through setData, and live messages
        // through addItem.
        adapter = new ChatMedicalAdapter(getActivity(), new ArrayList<>(), room,this);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);

                // The three counts come from the layout manager at the moment scrolling changes
                // state.
                int visible = linearLayoutManager.getChildCount();
                int total = linearLayoutManager.getItemCount();
                int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();

                // The far end counts as reached when first visible plus visible count covers the
                // total. For example, 10 items with 6 visible from position 4 gives 4 + 6 = 10, so
                // the next page is requested.
                if ((firstVisible + visible) >= total) {
                    if (hasNext && !loading) {
                        // The room is read again from the intent before the next page is
                        // requested, unless a page is still on its way. The page number was
                        // already advanced by the previous response.
                        room = (GetMessagesRoomResponse) getActivity().getIntent().getSerializableExtra("room");
                        id = room.id;

                        getMedicalMessagesById(String.valueOf(id));
                    }
                }
            }
        });

        // Runs on every layout pass of the fragment's view, so the check below repeats whenever
        // the layout changes.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // 200 dp converted to pixels for this device; a height gap larger than that is taken
            // as the on-screen keyboard.
            final float KEYBOARD_THRESHOLD = Tools.dpToPx(activity, 200.0F);
            // Example: a root view 2000 px tall and a fragment view of 1200 px give a gap of 800
            // px, which exceeds the threshold on most densities.
            int diff = view.getRootView().getHeight() - view.getHeight();

            if (diff > KEYBOARD_THRESHOLD) {
                //open keyboard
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
                // The send control is enabled only for text with something besides whitespace; "
                // " keeps it disabled.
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
            public void onClick(View v) {
                // This check does not trim, so it only rejects a completely empty field.
                if (enterText.getText() != null && !enterText.getText().toString().equals("")) {
                    // The text goes out with an empty file path; when the answer is ok the field
                    // is cleared. Nothing is added to the list here.
                    ServerApi.Common.sendMedicalMessagesById(
                            MedicalChatFragment.this.getActivity(),
                            String.valueOf(id),
                            enterText.getText().toString(),
                            "",
                            response -> {
                                if (response.isOk()) {
                                    enterText.setText("");
                                }
                            });
                } else {
                    Toast.makeText(MedicalChatFragment.this.getActivity(), "Please enter something here", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Sends a text message for room id with a loading dialog; an ok body clears the input, a
     * logout body ends the session and a no-connection body shows a toast.
     */
    public void sendMedicalMessagesById(String id, String text, String file_path) {

        new ShowDialog(getActivity()).show(true);

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);

        // id, text and file_path are passed to the service unchanged.
        Call<BaseResponse> call = apiInterface.sendMedicalMessagesById(Constants.getHeaders(), id, text, file_path);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(MedicalChatFragment.this.getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isNoConnection()) {
                            Toast.makeText(getActivity().getApplicationContext(), "No internet", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (response.body().isOk()) {
                            enterText.setText("");
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    // An HTTP error shows the error body's message, or the status when that body
                    // cannot be read.
                    Toast.makeText(MedicalChatFragment.this.getActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(MedicalChatFragment.this.getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                if ("Unable to resolve host \"portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(MedicalChatFragment.this.getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MedicalChatFragment.this.getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The adapter position indexes currentList to find the message id; the text and type come from
     * the adapter.
     */
    @Override
    public void onItemLongClick(int position, String message, int type) {
        showPopupClip(currentList.get(position).id,position,message,type);
    }

    /**
     * Opens a full-screen popup with copy, delete and close controls for one message.
     */
    private void showPopupClip(int id, int position, String message, int type) {

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.clipboard_popup, null);
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Button copyToClipboard = layout.findViewById(R.id.copy_to_clip);
        Button deleteMessage = layout.findViewById(R.id.delete_message);
        ImageView close = layout.findViewById(R.id.cancel_popup);


        // Type 1 hides the delete button, leaving only copy and close.
        if(type == 1){
            deleteMessage.setVisibility(View.GONE);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        copyToClipboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Honeycomb the older text ClipboardManager is used; from Honeycomb on, the
                // text goes in as a plain-text ClipData labelled "Copied Text".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(message);
                    Toast.makeText(getActivity().getApplicationContext(), "Message Copied", Toast.LENGTH_SHORT).show();
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", message);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity().getApplicationContext(), "Message Copied", Toast.LENGTH_SHORT).show();
                }

                popup.dismiss();
            }
        });

        deleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete opens a second popup asking for confirmation, and this one is closed.
                showPopup(id,position);
                popup.dismiss();
            }
        });

        popup.showAsDropDown(layout,0,0);
    }

    /**
     * Confirmation popup: cancel only closes it, while delete sends the request and then closes
     * it.
     */
    private void showPopup(int id, int position) {

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.delete_message_popup, null);
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Button cancelMessage = layout.findViewById(R.id.cancel_message);
        Button deleteMessage = layout.findViewById(R.id.delete_message);

        cancelMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        deleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage(id,position);
                popup.dismiss();
            }
        });

        popup.showAsDropDown(layout,0,0);
    }

    /**
     * Asks the server to delete message id, with a loading dialog until the answer.
     */
    private void deleteMessage(int id, int position) {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse> call = apiInterface.deleteMessage(Constants.getHeaders(),String.valueOf(id));

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(MedicalChatFragment.this.getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                if(response.isSuccessful() && response.body() != null && response.body().isOk()){
                    // Removes the row once the server reports the message deleted. The row is
                    // found by the message id, as live messages may have moved it since the long
                    // press.
                    for (int i = 0; i < currentList.size(); i++) {
                        // The stored id is compared by value with the int id; only the first match
                        // is removed.
                        if (currentList.get(i).id == id) {
                            currentList.remove(i);
                            break;
                        }
                    }
                    // All rows are redrawn, since the removed index was found by id rather than
                    // passed in.
                    adapter.notifyDataSetChanged();
                    Toast.makeText(MedicalChatFragment.this.getActivity().getApplicationContext(), "Message deleted successfully", Toast.LENGTH_SHORT).show();
                }else{
                    // A successful HTTP answer whose body is not ok shows the body's message; an
                    // HTTP error leaves body null, so Retrofit's status message is shown.
                    Toast.makeText(MedicalChatFragment.this.getActivity().getApplicationContext(), response.body() != null ? response.body().getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(MedicalChatFragment.this.getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                if ("Unable to resolve host \"portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(MedicalChatFragment.this.getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MedicalChatFragment.this.getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The swipe direction is ignored; a pull either way reloads from the first page.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Clearing first makes the next response start a new list instead of appending to the old
        // messages. There is no list yet when the first fetch failed.
        if (currentList != null) {
            currentList.clear();
            adapter.setData(currentList);
        }
        // reload from the first page after clearing the list
        page = 1;
        getMedicalMessagesById(String.valueOf(id));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Live messages stop with the screen.
        if (messagesListener != null) {
            // The listener is removed from the same "messages" reference it was added to.
            FirebaseDatabase.getInstance().getReference("messages").removeEventListener(messagesListener);
        }
    }

}
