/*
 * Collects a student's username and password, verifies them with the server, then fetches the
 * account's registration status before opening the bio-data step. A tap on Next runs checkLogin;
 * only an ok reply from it calls getRegistrationFee. That reply sets
 * RegistrationStudentActivity.active, reconciles any saved draft with the typed credentials, and
 * fills the shared static RegistrationStudentActivity.registrationStudentModel. The static model
 * is reset when the view is built and replaced by a stored draft from SharedPreferenceManager if
 * one exists, so later steps read whatever this fragment leaves there.
 */
package com.cyvaren.app.auth.student;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.auth.student.register_fragment.BioDataFragmentUpdate;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.student.GetRegistrationFee;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationStudentFragment extends Fragment {
    private Button nextBtn;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private ImageView showHidePasswordToggler;
    /**
     * Starts false, so the first tap on the eye icon reveals the password and the next tap masks
     * it again.
     */
    private boolean isPasswordVisible;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_student_fragment_update, container, false);
        // Each new view discards the in-memory model, so only a saved draft, restored just below,
        // carries earlier input forward.
        RegistrationStudentActivity.registrationStudentModel = new RegistrationStudentModel();
        if (getActivity() != null) {
            setIfRegistrationDataExist();
        }
        usernameEdit = view.findViewById(R.id.username_edit);
        passwordEdit = view.findViewById(R.id.password_edit);
        nextBtn = view.findViewById(R.id.next_btn);
        showHidePasswordToggler = view.findViewById(R.id.showHidePasswordToggler);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Length is checked without trimming, so a single space counts as filled and
                // passes this check.
                if (usernameEdit.getText().toString().length() > 0 &&
                        passwordEdit.getText().toString().length() > 0) {

                    // Stored globally before the server check, so it keeps the typed name even
                    // when the login later fails.
                    Constants.SUBSCRIPTIONUSERNAME =usernameEdit.getText().toString() ;
                    checkLogin(usernameEdit.getText().toString(),passwordEdit.getText().toString());
                }

                else{

                    Toast.makeText(getActivity().getApplicationContext(), "Fill all necessary", Toast.LENGTH_SHORT).show();
                }
            }
        });

        showHidePasswordToggler.setOnClickListener(v -> {
            // Swaps icon and transformation as a pair: when hidden, show the hide-eye icon and
            // plain text; when visible, show the show-eye icon and dots.
            if (!isPasswordVisible) {
                showHidePasswordToggler.setImageResource(R.drawable.ic_hide_eye);
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                showHidePasswordToggler.setImageResource(R.drawable.ic_show_eye);
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            isPasswordVisible = !isPasswordVisible;
        });

        return view;
    }


    /**
     * Sends the typed username with the literal "status" argument and reads back an account
     * status; it runs only after checkLogin reports ok, and on success replaces the current screen
     * with BioDataFragmentUpdate.
     */
    public void getRegistrationFee() {
        new ShowDialog(getActivity()).show(true);

        Call<GetRegistrationFee> call = APIClient.getClient().create(ApiInterface.class).
                getRegistrationFee(Constants.getHeadersWithoutToken(),
                        usernameEdit.getText().toString(),
                        "status");
        call.enqueue(new Callback<GetRegistrationFee>() {
            @Override
            public void onResponse(Call<GetRegistrationFee> call, Response<GetRegistrationFee> response) {
                // The dialog is hidden before the body is inspected, so it closes even when the
                // body is null.
                new ShowDialog(getActivity()).hide(true);
                GetRegistrationFee result = response.body();
                // active becomes true only when the status code is not 1 and the data status
                // equals "active"; any other reply, including a null body, leaves it false.
                if (result != null && result.getStatusCode()!=1) {
                    if(result.getData().getStatus() !=null
                            && result.getData().getStatus().equals("active")){
                        RegistrationStudentActivity.active=true;
                    }else{
                        RegistrationStudentActivity.active=false;
                    }

                } else {
                    RegistrationStudentActivity.active=false;


                }

                SharedPreferenceManager sm = new SharedPreferenceManager(getActivity().getApplicationContext());
                RegistrationStudentModel data = sm.getStudentRegistrationModel();
                // A draft saved under other credentials is dropped: a draft for "amy" with "ben"
                // typed is cleared and a new model started, while matching credentials keep the
                // draft restored earlier.
                if (data != null &&
                        ( !data.userName.equals(usernameEdit.getText().toString()) ||
                                !data.password.equals(passwordEdit.getText().toString())
                        )) {
                    sm.clearData("studentRegistrationData");
                    RegistrationStudentActivity.registrationStudentModel = new RegistrationStudentModel();

                }

                // Written after the reconciliation so the values land on whichever model survived
                // it.
                RegistrationStudentActivity.registrationStudentModel.userType = "student";
                RegistrationStudentActivity.registrationStudentModel.userName = usernameEdit.getText().toString();
                RegistrationStudentActivity.registrationStudentModel.password = passwordEdit.getText().toString();
                ((RegistrationStudentActivity) getActivity()).getFragment(new BioDataFragmentUpdate());
            }

            @Override
            public void onFailure(Call<GetRegistrationFee> call, Throwable t) {
                // Only this exact host-resolution message, ignoring case, gets the connection
                // hint; every other failure shows its raw message after a leading space.
                if (t.getMessage().equalsIgnoreCase("Unable to resolve host \"backend-host.example\": No address associated with hostname")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Posts the credentials with form headers; the registration model is not part of the request.
     */
    public void checkLogin(String userName, String password) {

        new ShowDialog(getActivity()).show(true);
        Gson gson = new Gson();
        String stringObject = gson.toJson(RegistrationStudentActivity.registrationStudentModel);
        Call<BaseResponse> call = APIClient.getClient().create(ApiInterface.class).checkLogin(
                Constants.formHeaders(Constants.getHeadersWithoutToken()), userName, password);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);

                // An ok body moves on to the status request, a logout flag signs the user out, and
                // any other successful body does nothing visible.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            getRegistrationFee();

                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    // Non-2xx replies carry their message in the error body, parsed with the same
                    // BaseResponse shape as a normal reply.
                    BaseResponse result = new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class);
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

                // Same host-resolution check as in getRegistrationFee, so both network calls
                // report a failed lookup the same way.
                if (t.getMessage().equalsIgnoreCase("Unable to resolve host \"backend-host.example\": No address associated with hostname")) {


                    Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }


            }
        });
    }


    /**
     * Runs the draft restore again once the activity is attached, covering the case where
     * onCreateView skipped it because no activity was available.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setIfRegistrationDataExist();
    }

    /**
     * Replaces the shared model only when a saved draft exists; otherwise the new model from
     * onCreateView stays in place.
     */
    private void setIfRegistrationDataExist() {
        SharedPreferenceManager sm = new SharedPreferenceManager(getActivity().getApplicationContext());
        RegistrationStudentModel data = sm.getStudentRegistrationModel();
        if (data != null) {
            RegistrationStudentActivity.registrationStudentModel = data;
        }
    }
}
