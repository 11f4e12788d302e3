/*
 * Lists sibling accounts and switches the signed-in account to one when its switch is turned on.
 * Each bind compares the stored access token with the row's token to lock the current account's
 * switch on. Turning another switch on asks the server for that sibling with the current headers.
 * An active reply is saved as the user info, the student flag is set and MainActivity starts; an
 * inactive reply turns the switch back off and shows the server's message in a dialog. Turning a
 * switch off sends nothing.
 */
package com.cyvaren.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.timeline.MainActivity;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SiblingsAdapter extends RecyclerView.Adapter<SiblingsAdapter.ViewHolder> {

    ArrayList<LoginResponse> parents;
    Context context;

    /**
     * The given context is used for the saved user info, toasts, the started activity and the
     * dialog. The bind-time token check reads preferences through the application instead.
     */
    public SiblingsAdapter(ArrayList<LoginResponse> listdata, Context context) {
        this.parents = listdata;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.siblings_item_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final LoginResponse myListData = parents.get(position);
        // The row whose token equals the stored access token is the current account; it is shown
        // checked and cannot be clicked, any other off and clickable. Objects.equals also treats
        // two nulls as equal. The listener of the row this holder showed before is taken off
        // first, so setting the switch sends no request for that row.
        holder.switchOn.setOnCheckedChangeListener(null);
        if (Objects.equals(new SharedPreferenceManager(CyvaRenApp.get()).getAccessToken(), myListData.getApiToken())) {
            holder.switchOn.setChecked(true);
            holder.switchOn.setClickable(false);
        } else {
            holder.switchOn.setChecked(false);
            holder.switchOn.setClickable(true);
        }
        // Null name parts become empty strings, so no "null" text appears. The order is first,
        // last, middle, so first X, last Y and no middle give "X Y " with a trailing space.
        String middlename = myListData.getMiddleName() != null ? myListData.getMiddleName() : "";
        String lastname = myListData.getLastName() != null ? myListData.getLastName() : "";
        String firstname = myListData.getFirstName() != null ? myListData.getFirstName() : "";
        holder.name.setText(firstname + " " + lastname + " " + middlename);
        Picasso.get()
                .load(myListData.getAvatar())
                .placeholder(R.drawable.man)
                .transform(new CircleTransform())
                .into(holder.image);
        // The listener is attached only after the checked state is set, so binding never triggers
        // this row's request; only a user turn or a later setChecked does.
        holder.switchOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A new service is created from the shared client for each turn on, and the
                    // row's id picks the sibling to fetch.
                    Call<BaseResponse<LoginResponse>> call = APIClient.getClient().create(ApiInterface.class).getSingleSibblings(Constants.getHeaders(), myListData.getId());
                    call.enqueue(new Callback<BaseResponse<LoginResponse>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<LoginResponse>> call, Response<BaseResponse<LoginResponse>> response) {

                            if (response.isSuccessful()) {
                                // A successful reply with no body changes nothing, so the switch
                                // stays on.
                                if (response.body() != null) {
                                    // Any status other than exactly "inactive" counts as allowed.
                                    // The reply must carry data with a status, or this line
                                    // throws.
                                    if (!response.body().getData().getStatus().equals("inactive")) {
                                        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
                                        // The whole reply is saved as user info and the student
                                        // flag is set before MainActivity starts, so those values
                                        // are in place when it opens.
                                        sharedPreferenceManager.setUserInfo(response.body());
                                        sharedPreferenceManager.setStudent(true);
                                        Intent intent = new Intent(context, MainActivity.class);
                                        context.startActivity(intent);
                                    } else {
                                        // Turning the switch back off calls the listener with
                                        // false, which sends no request.
                                        holder.switchOn.setChecked(false);
                                        showPopupLetter(response.body());
                                    }
                                }
                            } else {
                                // A non-2xx reply only shows the HTTP status message; the switch
                                // stays on.
                                Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<LoginResponse>> call, Throwable t) {
                            // Only an exact match of that unresolved-host message, ignoring case,
                            // gets the connection hint. Any other failure shows its own message
                            // after a space, which reads " null" when there is none.
                            if ("Unable to resolve host \"api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                                Toast.makeText(context.getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(context.getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Shows the reply's message in a dialog that back presses and outside taps cannot dismiss, so
     * the close icon is the way out. The download button is hidden.
     */
    private void showPopupLetter(BaseResponse<LoginResponse> body) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.popup_staff_download_transferletter, null);
        // create PopupWindow and set layout to the popup view
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.MyAniam);
        dialog.setCancelable(false);

        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        TextView txt_response_message = view.findViewById(R.id.txt_response_message);
        ImageView close_icon = view.findViewById(R.id.close_icon);
        Button button_download = view.findViewById(R.id.button_download);
        txt_response_message.setText(body.getData().getMessage());
        button_download.setVisibility(View.GONE);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(view);
        dialog.show();

    }

    @Override
    public int getItemCount() {
        return parents.size();
    }

    public interface MyClickListener {
        void onItemClick(int position, String type, String public_key);
    }

    /**
     * Finds the name, photo and switch once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public SwitchCompat switchOn;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.studentName);
            image = itemView.findViewById(R.id.studentImage);
            switchOn = itemView.findViewById(R.id.onSwitch);
        }
    }
}
