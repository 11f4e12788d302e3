/*
 * Shows a staff member's bio data, passed in through newInstance, and lets the user delete their
 * own account. onCreate reads the bio data from the arguments before onCreateView fills the text
 * fields. When the country is "Non Nigerian", the state and LGA rows are hidden. Tapping delete
 * opens a confirmation popup, and "Yes" sends the delete request. On success, a logout request
 * follows; when it returns OK, the stored session is cleared and the login screen opens in a fresh
 * task.
 */
package com.cyvaren.app.teacher.menu.item.staff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BioDataStuffFragment extends Fragment {
    private TextView stateOfOrigin,dateOfBirth, homeAddress, religion, maritalStatus,ninvalue, countryField, lgaField, ageValue, deleteProfile;
    private GetTeacherProfileResponse.BioData bioData;
    private LinearLayout stateContainer, lgaContainer;
    /**
     * onCreate reads the "item" argument stored here, so instances are meant to be created through
     * this method.
     */
    public static Fragment newInstance(GetTeacherProfileResponse.BioData bioData) {

        Fragment f = new BioDataStuffFragment();
        Bundle b = new Bundle();
        b.putSerializable("item", bioData);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must match the key and type written in newInstance.
        bioData = (GetTeacherProfileResponse.BioData) getArguments().getSerializable("item");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bio_data_stuff_fragment, container,false);

        stateOfOrigin = view.findViewById(R.id.textView71);
        dateOfBirth = view.findViewById(R.id.textView73);
        homeAddress = view.findViewById(R.id.textView75);
        religion = view.findViewById(R.id.textView77);
        ninvalue = view.findViewById(R.id.tv_nin);
        maritalStatus = view.findViewById(R.id.textView79);

        countryField = view.findViewById(R.id.county_field);
        lgaField = view.findViewById(R.id.lga_field);
        ageValue = view.findViewById(R.id.age_value);
        stateContainer = view.findViewById(R.id.state_container);
        lgaContainer =  view.findViewById(R.id.lga_container);
        // Only hides the containers; the state and LGA text views inside them are still filled
        // below.
        showhideview();
        stateOfOrigin.setText(bioData.getStateOfOrigin());
        dateOfBirth.setText(bioData.getDob());
        homeAddress.setText(bioData.getAddress());
        religion.setText(bioData.getReligion());
        maritalStatus.setText(bioData.getMaritalStatus());
        countryField.setText(bioData.country);
        lgaField.setText(bioData.lga);
        ageValue.setText(bioData.age);
        ninvalue.setText(bioData.nin);
        deleteProfile = view.findViewById(R.id.delete_profile);
        deleteProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();

            }
        });

        return view;
    }

    private void showAlertDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The popup layout is shared, so its reason field is hidden and its title, description and
        // button text are replaced for this use.
        View popupView = inflater.inflate(R.layout.delete_account_popup_teacher, null);
        // MATCH_PARENT width and height make the popup cover the whole window.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final EditText reason = popupView.findViewById(R.id.reason);
        TextView title = popupView.findViewById(R.id.popupTitle);
        TextView desc = popupView.findViewById(R.id.popupDesc);
        TextView confirm = popupView.findViewById(R.id.delete_profile);
        ImageView cancel = popupView.findViewById(R.id.cancel);
        reason.setVisibility(View.GONE);
        title.setText("Delete Account");
        desc.setText("Your account is about to be deleted.\n Are you sure?");
        confirm.setText("Yes");

        // The focusable popup takes input while shown; update() applies the change to the popup.
        popupWindow.setFocusable(true);
        popupWindow.update();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The request runs asynchronously, so dismissing the popup right after does not
               // cancel it.
               deleteAccount();
                popupWindow.dismiss();
            }
        });


        popupWindow.showAsDropDown(popupView, 0, 0);
    }

    /**
     * Sends the delete-account request with the stored headers. On success the user is logged out;
     * otherwise the message parsed from the error body is shown. The answer is handled through the
     * activity the request was sent from, so also when the user has left this screen.
     */
    private void deleteAccount(){
        Context context = getActivity();
        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse> call = apiService.deleteAccount(
                Constants.getHeaders()
        );
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(context.getApplicationContext(), "Your Account has been Deleted.", Toast.LENGTH_SHORT).show();
                    logout(context);

                } else {
                    Toast.makeText(context.getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // The empty-string prefix turns a null exception message into the text "null"
                // instead of passing null.
                Toast.makeText(context.getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Works with the passed context rather than the fragment, so it can still run after the
     * fragment has gone. Sends the stored headers and Constants.android_id. The body decides the
     * result: no connection shows a toast, OK logs out locally, and a logout flag defers to
     * Tools.logout. A null body does nothing.
     */
    private void logout(Context context) {


        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse> call = apiService.logout(
                Constants.getHeaders(),Constants.android_id
        );
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body()!=null)
                    {
                        if (response.body().isNoConnection())

                            Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();

                        else if (response.body().isOk()) {
                            // Stored user data is cleared before LoginActivity starts.
                            new SharedPreferenceManager(context.getApplicationContext()).logOut();
                            Intent i = new Intent(context, LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK removes the existing activities, so going
                            // back cannot return to the logged-in screens.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(i);
                        }  else if (response.body().isLogout())
                        {
                            Tools.logout(context);
                        }
                    }

                } else {
                    Toast.makeText(context, Tools.errorMessage(response), Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * The match is exact and case-sensitive, so any other country text leaves both containers at
     * their layout visibility.
     */
    private void showhideview()
    {
        if (bioData.country.equals("Non Nigerian")) {
                stateContainer.setVisibility(View.GONE);
                lgaContainer.setVisibility(View.GONE);

        }
    }
}
