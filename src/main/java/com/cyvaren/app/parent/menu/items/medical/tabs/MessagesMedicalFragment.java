/*
 * Shows the user's medical message rooms in a RecyclerView and reloads them from the server on
 * every resume, with a progress dialog, and on swipe-to-refresh, without one. A whole-row tap
 * opens MedicalChatActivity with that row's room as the "room" extra. The adapter's own click
 * callback, onItemClick(int), instead opens a confirm popup whose delete button calls the
 * delete-chat endpoint with the room's sender and receiver ids. responseList holds the last
 * successful list and is shared by the load callback, both click paths and the delete callback, so
 * adapter positions index straight into it.
 */
package com.cyvaren.app.parent.menu.items.medical.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.parent.menu.items.communication.OnClickListner;
import com.cyvaren.app.parent.menu.items.medical.tabs.chat.MedicalChatActivity;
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

public class MessagesMedicalFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnClickListner {

    private RecyclerView recyclerView;
    private TextView noInfotext;
    private MessagesMedicalAdapter adapter;
    /**
     * Last room list from a successful load; null until the first one arrives, and indexed by
     * adapter position in both click paths and in deleteMessage.
     */
    private List<GetMessagesRoomResponse> responseList;
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_medical_fragment, container, false);

        this.recyclerView = view.findViewById(R.id.recycler);
        this.noInfotext = view.findViewById(R.id.noinfotext);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        // The adapter starts empty and gets rows only through setData in the load callback; this
        // fragment is passed as its OnClickListner so adapter clicks reach onItemClick(int).
        adapter = new MessagesMedicalAdapter(getActivity(), new ArrayList<>(),this);
        // Stable ids are requested; the id values come from the adapter's getItemId.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(this);
        // Whole-row taps arrive through this touch listener and open the chat; long taps do
        // nothing here.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent i = new Intent(getActivity(), MedicalChatActivity.class);
                // putExtra only accepts this object if GetMessagesRoomResponse is Serializable or
                // Parcelable, which the chat screen then reads back under the same key.
                i.putExtra("room", responseList.get(position));
                startActivity(i);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        return view;
    }

    @Override
    public void onRefresh() {
        // Passes false because the SwipeRefreshLayout shows its own spinner; the load callback
        // turns that spinner off.
        getAllMedicalMessages(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first display and the return from
        // MedicalChatActivity, so the list is fetched again each time.
        getAllMedicalMessages(true);
    }

    /**
     * Fetches the room list asynchronously; showProgress chooses whether ShowDialog shows its
     * dialog, and onResponse passes the same flag to hide, while onFailure calls hide(true).
     */
    private void getAllMedicalMessages(boolean showProgress) {
        new ShowDialog(getActivity()).show(showProgress);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        apiInterface.getMedicalMessages(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<GetMessagesRoomResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Response<BaseResponse<List<GetMessagesRoomResponse>>> response) {
                // The dialog is hidden first, before the detach check below.
                new ShowDialog(getActivity()).hide(showProgress);
                // An answer that comes after the user left the screen is dropped.
                if (getActivity() == null) {
                    return;
                }
                // Ends the swipe spinner on every answer that reaches an attached screen, whether
                // it succeeded or not.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            // Replaces responseList wholesale; a null or empty data field hides
                            // the list and shows the no-info text, but the adapter is not cleared,
                            // only hidden.
                            responseList = response.body().getData();
                            if (responseList != null && !responseList.isEmpty()) {
                                recyclerView.setVisibility(View.VISIBLE);
                                noInfotext.setVisibility(View.GONE);
                                adapter.setData(responseList);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                noInfotext.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A not-ok body flagged as logout sends the user through Tools.logout;
                            // any other not-ok body shows nothing.
                            if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }
                        }
                    }
                } else {
                    // A non-2xx reply carrying a BaseResponse JSON error body has its message shown
                    // as a toast; any other body, the HTTP status.
                    Toast.makeText(getActivity(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetMessagesRoomResponse>>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                // A failure whose message equals this fixed unresolved-host text, ignoring case,
                // gets a connection hint; any other throwable shows its own message after a
                // leading space.
                if ("Unable to resolve host \"server.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(getActivity(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // Both ids come from the room at the adapter's position and together identify the chat to
        // delete.
        int senderId = responseList.get(position).senderId;
        int recieverId = responseList.get(position).receiverId;
        showPopup(senderId, recieverId, position);
    }
    /**
     * Inflates a MATCH_PARENT by MATCH_PARENT PopupWindow anchored to its own content view; cancel
     * only dismisses, while delete calls deleteMessage and dismisses at once without waiting for
     * the server.
     */
    private void showPopup(int senderId, int recieverId, int position) {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_message_popup, null);
        PopupWindow popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        TextView textView = popupView.findViewById(R.id.textView129);
        textView.setText("Are you sure you want to delete this Chat?");
        Button cancelButton = popupView.findViewById(R.id.cancel_message);
        Button deleteButton = popupView.findViewById(R.id.delete_message);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage(senderId, recieverId,position);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(popupView, 0, 0);
    }
    /**
     * Sends the two ids as strings to deleteChat; only an HTTP success whose body is ok removes
     * the row at position from responseList and refreshes the adapter. Deleting row 2 of 5, for
     * example, leaves 4 rows, with the old rows 3 and 4 moving to 2 and 3.
     */
    private void deleteMessage(int senderId, int recieverId, int position) {
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class)
                .deleteChat(Constants.getHeaders(),String.valueOf(senderId),String.valueOf(recieverId))
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        new ShowDialog(getActivity()).hide(true);
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null && response.body().isOk()) {
                            responseList.remove(position);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(getActivity().getApplicationContext(), "Message deleted successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            // The error toast prefers the server body's message and otherwise uses
                            // the HTTP reason phrase from response.message().
                            Toast.makeText(getActivity().getApplicationContext(), response.body() != null ? response.body().getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        if (getActivity() == null) {
                            return;
                        }
                        // Same unresolved-host check and toasts as the list load's onFailure.
                        if ("Unable to resolve host \"server.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                            Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
