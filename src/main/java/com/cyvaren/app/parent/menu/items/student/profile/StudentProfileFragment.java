/*
 * Fills the header from the user info kept in shared preferences, and does so once, when the view
 * is built. Only the parent list is fetched from the server. Each successful reply puts a new
 * ParentListAdapter on the recycler instead of updating the old one. The edit button opens
 * StudentProfileEditActivity with no extras.
 */
package com.cyvaren.app.parent.menu.items.student.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.ParentListAdapter;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The student's header and the parents and guardians of the profile (student/profile). It
 * loads them on every resume, so what was saved on the edit screen shows on return.
 */
public class StudentProfileFragment extends Fragment {
    /**
     * Set in onCreateView and read in the reply, so the view must exist by the time onResume runs.
     */
    private RecyclerView parentsRecycler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_profile_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        // Starts the edit screen without waiting for a result. Changes come back through the
        // reload in onResume.
        view.findViewById(R.id.edit_profile_btn).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), StudentProfileEditActivity.class)));
        // Needs a logged-in user saved in preferences with non-null data, because every header
        // field is read from it.
        LoginResponse user = new SharedPreferenceManager(getActivity().getApplicationContext()).getUserInfo().getData();
        // A missing middle name adds nothing; otherwise it is added with a leading space. For
        // example, last Doe, first Ann and middle Lee give "Doe Ann Lee".
        String middleName = user.getMiddleName() != null ? " " + user.getMiddleName() : "";
        ((TextView) view.findViewById(R.id.user_name_field)).setText(user.getLastName() + " " + user.getFirstName() + middleName);
        ((TextView) view.findViewById(R.id.class_field)).setText(String.format("Class: %s", user.getClassField()));
        ((TextView) view.findViewById(R.id.division_field)).setText(String.format("Division/Arm: %s", user.getDivisionArm()));
        // Picasso shows the man drawable while the avatar loads and crops the result to a circle.
        Picasso.get().load(user.getAvatar()).placeholder(R.drawable.man).transform(new CircleTransform())
                .into((ImageView) view.findViewById(R.id.user_image));
        parentsRecycler = view.findViewById(R.id.parents_recycler);
        // No adapter is set here. The list stays empty until a profile reply succeeds.
        parentsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing here cancels an earlier request, so whichever reply arrives last sets the
        // adapter.
        new ShowDialog(getActivity()).show(true);
        APIClient.getClient().create(ApiInterface.class).getProfil(Constants.getHeaders())
                .enqueue(new Callback<BaseResponse<GetProfileResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<GetProfileResponse>> call, Response<BaseResponse<GetProfileResponse>> response) {
                        new ShowDialog(getActivity()).hide(true);
                        // getActivity() is null once the fragment is detached. The reply is then
                        // dropped, since the toast and the logout both need a context.
                        if (getActivity() == null) {
                            return;
                        }
                        BaseResponse<GetProfileResponse> body = response.body();
                        if (body != null && body.isOk()) {
                            ArrayList<GetProfileResponse.Parents> parents = new ArrayList<>();
                            // A null parent list is shown as an empty list, replacing whatever the
                            // previous adapter held.
                            if (body.getData().getParents() != null) {
                                parents.addAll(body.getData().getParents());
                            }
                            parentsRecycler.setAdapter(new ParentListAdapter(parents));
                        } else if (body != null && body.isLogout()) {
                            Tools.logout(getActivity());
                        } else {
                            // When no body was parsed, as with an HTTP error, the status message
                            // is shown instead.
                            Toast.makeText(getActivity().getApplicationContext(), body != null ? body.getMessage() : response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<GetProfileResponse>> call, Throwable t) {
                        new ShowDialog(getActivity()).hide(true);
                        // The same detached check as in onResponse, guarding the context the toast
                        // needs.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity().getApplicationContext(), t.getMessage() + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
