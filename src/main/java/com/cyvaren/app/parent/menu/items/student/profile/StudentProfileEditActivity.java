/*
 * Loads the editable profile once in onCreate behind a progress dialog. On success it builds a
 * fresh static EditProfileParentModel and passes a new list of the parents to
 * EditParentInfoFragment, which replaces the container's content. The static model is shared state
 * that is replaced on every successful load, so it always holds the profile loaded last. The
 * fragment must read it only after showParents has run. Errors show a toast, a logout answer signs
 * the user out, and the back callback closes the screen.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetEditProfilepageResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the parents and guardians of the student's profile. It loads the editable profile
 * (student/profile/data), fills {@link #editProfileParentModel} with the student's names and
 * then shows EditParentInfoFragment over the list of parents, which saves the model itself.
 */
public class StudentProfileEditActivity extends AppCompatActivity implements EditParentInfoFragment.EditParentInfoClickedListener {

    /** The update being edited: EditParentInfoFragment puts the list in and sends it. */
    public static EditProfileParentModel editProfileParentModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_profile_edit_activity);
        // The dialog is shown before the request so that both callbacks can hide it, whatever the
        // outcome.
        new ShowDialog(this).show(true);
        APIClient.getClient().create(ApiInterface.class).showdatainEditProfile(Constants.getHeaders())
                .enqueue(new Callback<BaseResponse<GetEditProfilepageResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<GetEditProfilepageResponse>> call, Response<BaseResponse<GetEditProfilepageResponse>> response) {
                        new ShowDialog(StudentProfileEditActivity.this).hide(true);
                        // The reply may arrive after the user has left. Building a fragment
                        // transaction is then skipped, though the dialog was already hidden on the
                        // line above.
                        if (isFinishing()) {
                            return;
                        }
                        BaseResponse<GetEditProfilepageResponse> body = response.body();
                        if (body != null && body.isOk()) {
                            showParents(body.getData());
                        } else if (body != null && body.isLogout()) {
                            Tools.logout(StudentProfileEditActivity.this);
                        } else {
                            // When no body was parsed, the HTTP status message is shown instead of
                            // the server's message.
                            Toast.makeText(getApplicationContext(), body != null ? body.getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<GetEditProfilepageResponse>> call, Throwable t) {
                        new ShowDialog(StudentProfileEditActivity.this).hide(true);
                        Toast.makeText(getApplicationContext(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showParents(GetEditProfilepageResponse profile) {
        // A new model is made on each load, so fields from an earlier load never carry into this
        // one.
        editProfileParentModel = new EditProfileParentModel();
        if (profile.getBioData() != null) {
            editProfileParentModel.firstName = profile.getBioData().studentFirstName;
            editProfileParentModel.middleName = profile.getBioData().studentMiddleName;
            editProfileParentModel.lastName = profile.getBioData().studentLastName;
        }
        ArrayList<GetEditProfilepageResponse.Parents> parents = new ArrayList<>();
        // A null parent list becomes an empty one, so the fragment always gets a list.
        if (profile.getParents() != null) {
            parents.addAll(profile.getParents());
        }
        // the fragment's list is the one handed over here, before its view is built
        EditParentInfoFragment fragment = (EditParentInfoFragment) EditParentInfoFragment.newInstance(parents);
        fragment.setParentSaveListener(this, parents);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.edit_profile_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onSaveParentInfoClicked() {
        // the fragment's save button sends the model itself; the host has nothing left to send
    }

    @Override
    public void onBackClicked() {
        finish();
    }
}
