/*
 * Collects the school part of a student registration: the class, division, department, session,
 * sport team, club and school type. onCreate requests the school's option lists with the
 * credentials already held in the shared RegistrationStudentActivity.registrationStudentModel.
 * When that request succeeds, a second request fetches the current session so it can be
 * preselected. Each picker opens a popup list, and a chosen row writes both the id and the chosen
 * entry into the shared model before updating its label. The Next button validates the labels and
 * ids, checking fewer fields when RegistrationStudentActivity.active is true, and then moves on to
 * ParentInfoRegFragment.
 */
package com.cyvaren.app.auth.student;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetCurrentSessionResponse;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;
import com.cyvaren.app.server.model.response.student.GetRegistrationFee;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SchoolProfileRegFragment extends Fragment {

    /**
     * Tappable rows that open the pickers and act as popup anchors; the division, department,
     * session-team and club rows are hidden in onCreateView when the registration is active.
     */
    private View divisionContainer;
    private View classInformationContainer;
    private View departamentContainer;

    private View sessionContainer;
    private View sportTeamContainer;
    private View schoolClubContainer;
    private View schoolTypeContainer;

    /**
     * Labels showing the chosen names; the validators read their text, so a choice counts only
     * when both the label text and the matching model id are set.
     */
    private TextView classInformationEdit;
    private TextView divisionEdit;
    private TextView departamentEdit;
    private TextView sessionEdit;
    private TextView sportTeamEdit;
    private TextView schoolClubEdit;
    private TextView schoolTypeEdit;

    private TextView backBtn;
    private TextView nextBtn;

    /**
     * Stays null until schoolRelatedData gets an ok reply; every picker tap checks it first, so
     * taps made before the reply show a "No available" toast, or do nothing for the team and club
     * rows.
     */
    private SchoolRelatedResponse schoolRelatedResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Username, password and user type come from the shared model that the earlier
        // registration steps filled in.
        schoolRelatedData(RegistrationStudentActivity.registrationStudentModel.userName,
                RegistrationStudentActivity.registrationStudentModel.password,
                RegistrationStudentActivity.registrationStudentModel.userType);

    }

    /**
     * Sends the credentials with form-wrapped headers and enqueues the call. On an ok body, stores
     * the lists and chains the current-session request. On a not-ok body, logs out if flagged and
     * toasts the message. On a non-2xx reply, toasts the parsed error message. A 2xx reply with a
     * null body only closes the progress dialog.
     */
    public void schoolRelatedData(String username,String password,String usertype){



        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<SchoolRelatedResponse>> call = apiInterface.schoolRelatedData(Constants.formHeaders(Constants.getHeaders()),username,password,usertype);
        call.enqueue(new Callback<BaseResponse<SchoolRelatedResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<SchoolRelatedResponse>> call, Response<BaseResponse<SchoolRelatedResponse>> response) {
                // The dialog is closed before the detach check, so it is dismissed even when the
                // fragment has gone; after the check, getActivity() is non-null for the toasts.
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        if (response.body().isOk()) {

                            // The lists must be assigned before prefillSessionDataIfExist runs,
                            // because its callback reads schoolRelatedResponse.sessions to match
                            // the current session id.
                            schoolRelatedResponse = response.body().getData();
                            prefillSessionDataIfExist();
                        } else {

                            // A logout-flagged reply still falls through to the toast, so the
                            // server message is shown as well.
                            if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }
                            Toast.makeText(getActivity().getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }


                    }
                }else {

                    // A non-2xx reply is read as a plain BaseResponse only to pull out its message
                    // for the toast (its HTTP status when the body holds none).
                    BaseResponse errorResponse = BaseResponse.fromError(response);
                    Toast.makeText(getActivity().getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<BaseResponse<SchoolRelatedResponse>> call, Throwable t) {

                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                // Only this exact host-resolution message, compared without regard to case, gets
                // the connectivity hint; any other failure text, including null, is toasted raw
                // after a leading space.
                if ("Unable to resolve host \"school-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {

                    Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds every container and label before setDataIfExist, because
        // that method writes into the labels.
        View v = inflater.inflate(R.layout.school_profile_reg_fragment, container, false);
        classInformationContainer = v.findViewById(R.id.class_information_container);
        divisionContainer = v.findViewById(R.id.division_container);
        departamentContainer = v.findViewById(R.id.departament_container);
        sessionContainer = v.findViewById(R.id.session_container);
        sportTeamContainer = v.findViewById(R.id.sport_team_container);
        schoolClubContainer = v.findViewById(R.id.school_club_container);
        schoolTypeContainer = v.findViewById(R.id.school_type_container);

        classInformationEdit = v.findViewById(R.id.class_information_edit);
        divisionEdit = v.findViewById(R.id.division_edit);
        departamentEdit = v.findViewById(R.id.department_edit);
        sessionEdit = v.findViewById(R.id.session_edit);
        sportTeamEdit = v.findViewById(R.id.sport_team_edit);
        schoolClubEdit = v.findViewById(R.id.school_club_edit);
        schoolTypeEdit = v.findViewById(R.id.school_type_edit);

        // Runs on every view creation, so returning to this fragment shows the choices made
        // earlier and kept in the shared model.
        setDataIfExist();
        nextBtn = v.findViewById(R.id.next_btn);
        backBtn = v.findViewById(R.id.back_buttn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Both branches end in the same navigation; they differ only in how many fields must be
        // filled.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When active, only class, school type and session are required, which matches the
                // four rows hidden below. The && chain stops at the first failing check, and any
                // failure shows the same generic toast.
                if (RegistrationStudentActivity.active) {
                    if (validateClassInfo() && validateSchoolTypeInfo()
                           && validateSessionInfo() ) {
                        ((RegistrationStudentActivity)getActivity()).getFragment(new ParentInfoRegFragment());

                    }
                  else{
                        Toast.makeText(getActivity().getApplicationContext(), "Fill all necessary", Toast.LENGTH_SHORT).show();
                    }

                } else   if(validateClassInfo() && validateSchoolTypeInfo() && validateSessionInfo() && validateDepartmentInfo()
                                && validateClubInfo() && validateDivisionInfo() && validateTeamInfo()){
                    ((RegistrationStudentActivity) getActivity()).getFragment(new ParentInfoRegFragment());
                }

                    else{

                    Toast.makeText(getActivity().getApplicationContext(), "Fill all necessary", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Opens the class list. The popup closes itself after this listener runs (see showClass),
        // and long clicks are ignored.
        classInformationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(schoolRelatedResponse != null) {
                    final List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.classes;
                    showClass(classInformationContainer, list, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The id serves validation, and the whole entry lets setDataIfExist
                            // restore the label text when the view is rebuilt.
                            RegistrationStudentActivity.registrationStudentModel.classId = list.get(position).id;
                            RegistrationStudentActivity.registrationStudentModel.selectedClass = list.get(position);
                            classInformationEdit.setText(list.get(position).name);
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    });
                    }


            else{
                    Toast.makeText(getActivity().getApplicationContext(),"No available classes",Toast.LENGTH_LONG).show();
            }
            }
        });

        // Same flow as the class picker, but over the division list, storing divisionId and
        // selectedDivision.
        divisionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(schoolRelatedResponse != null) {
                    final List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.division;
                    showClass(divisionContainer, list, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            RegistrationStudentActivity.registrationStudentModel.divisionId = list.get(position).id;
                            RegistrationStudentActivity.registrationStudentModel.selectedDivision = list.get(position);
                            divisionEdit.setText(list.get(position).name);
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    });
                }

               else{

                        Toast.makeText(getActivity().getApplicationContext(),"No available divisions",Toast.LENGTH_LONG).show();

                    }

            }
        });

        // Same flow over the departments list, storing departmentId and selectedDepartment.
        departamentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(schoolRelatedResponse != null) {

                    final List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.departments;
                    showClass(departamentContainer, list, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            RegistrationStudentActivity.registrationStudentModel.departmentId = list.get(position).id;
                            RegistrationStudentActivity.registrationStudentModel.selectedDepartment = list.get(position);
                            departamentEdit.setText(list.get(position).name);
                        }


                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    });
                }
                else{
                    Toast.makeText(getActivity().getApplicationContext(),"No available departments",Toast.LENGTH_LONG).show();

                }

            }
        });

        // Unlike the other pickers, this one also guards against a null or empty session list, so
        // a reply with no sessions shows the toast instead of an empty popup.
        sessionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(schoolRelatedResponse != null && schoolRelatedResponse.sessions !=null && !schoolRelatedResponse.sessions.isEmpty()) {
                    final List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.sessions;
                    showClass(sessionContainer, list, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            RegistrationStudentActivity.registrationStudentModel.sessionId = list.get(position).id;
                            RegistrationStudentActivity.registrationStudentModel.selectedSession = list.get(position);
                            sessionEdit.setText(list.get(position).name);
                            // A fee check follows a session pick only for active registrations,
                            // using the chosen entry's id.
                            if (RegistrationStudentActivity.active)
                            getFeee(list.get(position).id);

                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    });
                    }

                else{

                        Toast.makeText(getActivity().getApplicationContext(),"No available sessions",Toast.LENGTH_LONG).show();

                    }
            }
        });


        // Same flow over the teams list; there is no else branch, so a tap before the lists arrive
        // does nothing.
        sportTeamContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(schoolRelatedResponse != null) {
                    final List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.teams;
                    showClass(sportTeamContainer, list, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            RegistrationStudentActivity.registrationStudentModel.teamId = list.get(position).id;
                            RegistrationStudentActivity.registrationStudentModel.selectedTeam = list.get(position);
                            sportTeamEdit.setText(list.get(position).name);
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    });
                }
                }
        });

        // Same flow over the clubs list, also with no toast when the lists are missing.
        schoolClubContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(schoolRelatedResponse != null) {
                    final List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.clubs;
                    showClass(schoolClubContainer, list, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            RegistrationStudentActivity.registrationStudentModel.clubId = list.get(position).id;
                            RegistrationStudentActivity.registrationStudentModel.selectedClub = list.get(position);
                            schoolClubEdit.setText(list.get(position).name);
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    });
                }
            }
        });

        // School types go through showSchoolType, which builds its own name list from
        // schoolRelatedResponse.schoolTypes.
        schoolTypeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(schoolRelatedResponse != null) {
                showSchoolType();
                }
                else{
                    Toast.makeText(getActivity().getApplicationContext(),"No available school types",Toast.LENGTH_LONG).show();
                }
            }
        });

        // Row visibility is set again on each view creation from the current active flag, so it
        // always matches which validators the Next button runs.
        if(RegistrationStudentActivity.active){
            schoolClubContainer.setVisibility(View.GONE);
            departamentContainer.setVisibility(View.GONE);
            sportTeamContainer.setVisibility(View.GONE);
            divisionContainer.setVisibility(View.GONE);
        }
        else {
            // The inactive path shows this notice and reveals the four extra rows that the full
            // validation then requires.
            Toast.makeText(getContext().getApplicationContext(), "Please Contact your school your status is inactive", Toast.LENGTH_SHORT).show();
            schoolClubContainer.setVisibility(View.VISIBLE);
            departamentContainer.setVisibility(View.VISIBLE);
            sportTeamContainer.setVisibility(View.VISIBLE);
            divisionContainer.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * The session id goes to the server as a string, with the type "fee" (in ApiInterface's order:
     * type, then session_id).
     * Only a body status code of 404 causes any visible result. Every other status, and an HTTP
     * error with no body, just closes the progress dialog.
     */
    public void getFeee (int sessionId){

        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        // Unlike schoolRelatedData, the headers here are passed as Constants.getHeaders() returns
        // them, without formHeaders, and the username comes from the shared model.
        Call<GetRegistrationFee> call = apiInterface.getRegistrationFeeDetails(Constants.getHeaders(),RegistrationStudentActivity.registrationStudentModel.userName,"fee",String.valueOf(sessionId));
        call.enqueue(new Callback<GetRegistrationFee>() {
            @Override
            public void onResponse(Call<GetRegistrationFee> call, Response<GetRegistrationFee> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }

             // The reply is not checked with isSuccessful, so a parsed body with status 404 shows
             // the dialog whatever the HTTP code was.
             if (response.body() != null && response.body().getStatusCode() == 404) {

                    // The dialog cannot be cancelled by back or an outside touch, so the user must
                    // pick one of its two buttons.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                            .setTitle("Registration Error")
                            .setMessage(response.body().getMessage())
                            .setCancelable(false)
                            .setPositiveButton("Go to Login", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    // NEW_TASK together with CLEAR_TASK clears the current task,
                                    // so back from the login screen does not return to
                                    // registration.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Cancel only closes the dialog; the session already written
                                    // to the model stays selected.
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                }

        }

            @Override
            public void onFailure(Call<GetRegistrationFee> call, Throwable t) {

                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                // The same host-resolution message check as in schoolRelatedData decides between
                // the connectivity hint and the raw message.
                if ("Unable to resolve host \"school-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {

                    Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Hides the soft keyboard first so it does not cover the popup. The rows come from
     * EnvClassesCustomAdapter over the same list object that the caller's listener indexes, so a
     * clicked position maps straight to list.get(position).
     */
    private void showClass(View view, final List<SchoolRelatedResponse.EntClass> list, final RecyclerItemClickListener.OnItemClickListener onItemClickListener) {
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null root because the popup window sets the size itself as WRAP_CONTENT
        // in both directions.
        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        popupWindow.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        EnvClassesCustomAdapter customAdapter = new EnvClassesCustomAdapter(getActivity(), list);
        recyclerView.setAdapter(customAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The caller's listener runs before the dismiss, so the model and label are
                // updated while the popup is still showing.
                onItemClickListener.onItemClick(view, position);
                popupWindow.dismiss();
            }


            @Override
            public void onLongItemClick(View view, int position) {
                onItemClickListener.onLongItemClick(view, position);
            }
        }));
        // The popup drops down below the container that was tapped.
        popupWindow.showAsDropDown(view);
    }


    /**
     * Builds a list of names in the same order as schoolTypes, so index i of the names matches
     * entry i, and shows it with StringCustomAdapter under the school type row.
     */
    private void showSchoolType() {
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.custom_popup, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        popupWindow.setFocusable(true);

        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        List<String> list = new ArrayList<>();
        // The names are copied in list order, which is what lets indexOf below turn a name back
        // into its entry.
        for (SchoolRelatedResponse.EntClass ec : schoolRelatedResponse.schoolTypes) {
            list.add(ec.name);
        }
        StringCustomAdapter customAdapter = new StringCustomAdapter(getActivity(), list);
        recyclerView.setAdapter(customAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Look up the school type id by the name shown in the clicked row
                TextView schoolTypeText = view.findViewById(R.id.t1);
                String schoolTypeName = schoolTypeText.getText().toString();
                // indexOf returns the first match, so duplicate names resolve to the first entry.
                // For example, with types A(id 3), B(id 5), A(id 9), tapping the third row stores
                // id 3.
                if (list.contains(schoolTypeName)) {
                    int index = list.indexOf(schoolTypeName);
                    SchoolRelatedResponse.EntClass sc = schoolRelatedResponse.schoolTypes.get(index);
                    RegistrationStudentActivity.registrationStudentModel.schoolType = sc.id;
                    RegistrationStudentActivity.registrationStudentModel.selectedSchoolType = sc;
                }
                // The label is set by position, whether or not the name lookup above found a
                // match.
                schoolTypeEdit.setText(list.get(position));
                popupWindow.dismiss();

            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
        popupWindow.showAsDropDown(schoolTypeContainer);
    }

    /**
     * Finds the entry whose id equals the stored classId and restores both selectedClass and the
     * label. It stops at the first match and returns early if the list or the id is null.
     */
    private void prefillClassDataIfExist() {
        List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.classes;
        Integer classId = RegistrationStudentActivity.registrationStudentModel.classId;

        if (list == null || classId == null) return;

        for (SchoolRelatedResponse.EntClass ec : list) {
            if (ec.id.equals(classId)) {
                RegistrationStudentActivity.registrationStudentModel.selectedClass = ec;
                classInformationEdit.setText(ec.name);
                break;
            }
        }

    }



    /**
     * Same match for the division. Integer.equals(null) is false, so when no divisionId is stored
     * nothing matches and the label stays as it is.
     */
    private void prefillDivisonDataIfExist() {
        List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.division;
        Integer divisionId = RegistrationStudentActivity.registrationStudentModel.divisionId;

        for (SchoolRelatedResponse.EntClass ec : list) {
            if (ec.id.equals(divisionId)) {
                RegistrationStudentActivity.registrationStudentModel.selectedDivision = ec;
                divisionEdit.setText(ec.name);
                break;
            }
        }

    }

        /**
         * Asks for the school's current session by username and selects the matching entry in the
         * session list. It shows its own progress dialog and handles errors the same way as
         * schoolRelatedData.
         */
        private void prefillSessionDataIfExist() {
            new ShowDialog(getActivity()).show(true);
            ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
            Call<BaseResponse<GetCurrentSessionResponse>> call = apiInterface.getCurrentSession(Constants.getHeaders(),RegistrationStudentActivity.registrationStudentModel.userName);
            call.enqueue(new Callback<BaseResponse<GetCurrentSessionResponse>>() {
                @Override
                public void onResponse(Call<BaseResponse<GetCurrentSessionResponse>> call, Response<BaseResponse<GetCurrentSessionResponse>> response) {
                    new ShowDialog(getActivity()).hide(true);
                    if (getActivity() == null) {
                        return;
                    }

                    if (response.isSuccessful()) {

                        if (response.body() != null) {

                            if (response.body().isOk()) {

                                List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.sessions;
                                // Turned into an Integer so that equals compares it with the entry
                                // ids by value.
                                Integer sessionId =  Integer.valueOf(response.body().getData().getIdentifier());

                                // When the session list is null, or no entry has this id, the
                                // model and label are left unchanged.
                                if (list != null)
                                for (SchoolRelatedResponse.EntClass ec : list) {
                                    if (ec.id.equals(sessionId)) {
                                        // This sets sessionId, selectedSession and the label just
                                        // as a manual pick would, but it does not request the fee
                                        // the way the session picker does.
                                        RegistrationStudentActivity.registrationStudentModel.sessionId = sessionId;
                                        RegistrationStudentActivity.registrationStudentModel.selectedSession = ec;
                                        sessionEdit.setText(ec.name);
                                        break;
                                    }
                                }
                            } else {

                                if (response.body().isLogout()) {
                                    Tools.logout(getActivity());
                                }
                                Toast.makeText(getActivity().getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }


                        }
                    }else {

                        BaseResponse errorResponse = BaseResponse.fromError(response);
                        Toast.makeText(getActivity().getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<BaseResponse<GetCurrentSessionResponse>> call, Throwable t) {

                    new ShowDialog(getActivity()).hide(true);
                    if (getActivity() == null) {
                        return;
                    }
                    if ("Unable to resolve host \"school-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {

                        Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }


        private void preFillSchoolTypeEditDataIfExist() {
    }

    /**
     * Finds the entry matching the stored teamId and restores selectedTeam and the label; with no
     * match, nothing changes.
     */
    private void prefillSportTeamDataIfExist() {
        List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.teams;
        Integer teamId = RegistrationStudentActivity.registrationStudentModel.teamId;

        for (SchoolRelatedResponse.EntClass ec : list) {
            if (ec.id.equals(teamId)) {
                RegistrationStudentActivity.registrationStudentModel.selectedTeam = ec;
                sportTeamEdit.setText(ec.name);
                break;
            }
        }
    }

    /**
     * Same match for the club, using clubId and selectedClub.
     */
    private void prefillClubDataIfExist() {
        List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.clubs;
        Integer clubId = RegistrationStudentActivity.registrationStudentModel.clubId;

        for (SchoolRelatedResponse.EntClass ec : list) {
            if (ec.id.equals(clubId)) {
                RegistrationStudentActivity.registrationStudentModel.selectedClub = ec;
                schoolClubEdit.setText(ec.name);
                break;
            }
        }
    }

    /**
     * Same match for the department, using departmentId and selectedDepartment.
     */
    private void preFillDepartmentDataIfExist() {


        List<SchoolRelatedResponse.EntClass> list = schoolRelatedResponse.departments;
        Integer departmentId = RegistrationStudentActivity.registrationStudentModel.departmentId;

        for (SchoolRelatedResponse.EntClass ec : list) {
            if (ec.id.equals(departmentId)) {
                RegistrationStudentActivity.registrationStudentModel.selectedDepartment = ec;
                departamentEdit.setText( ec.name);
                break;
            }
        }

    }

        /**
         * A label with text is not enough on its own; the stored classId must also be non-null.
         */
        private boolean validateClassInfo(){
            if (TextUtils.isEmpty(classInformationEdit.getText().toString()) || RegistrationStudentActivity.registrationStudentModel.classId == null) {
                return false;
            }
            return true;

    }

    /**
     * Requires both division label text and a stored divisionId.
     */
    private boolean validateDivisionInfo(){
        if (TextUtils.isEmpty(divisionEdit.getText().toString()) || RegistrationStudentActivity.registrationStudentModel.divisionId == null) {
            return false;
        }
        return true;
    }

    /**
     * Requires both department label text and a stored departmentId.
     */
    private boolean validateDepartmentInfo(){
       if (TextUtils.isEmpty(departamentEdit.getText().toString()) || RegistrationStudentActivity.registrationStudentModel.departmentId == null) {
            return false;
        }
        return true;
    }

    /**
     * Requires both session label text and a stored sessionId, which a manual pick or the
     * current-session prefill provides.
     */
    private boolean validateSessionInfo(){
        if (TextUtils.isEmpty(sessionEdit.getText().toString()) || RegistrationStudentActivity.registrationStudentModel.sessionId == null) {
            return false;
        }
        return true;
    }

    /**
     * Requires both team label text and a stored teamId.
     */
    private boolean validateTeamInfo(){
        if (TextUtils.isEmpty(sportTeamEdit.getText().toString()) || RegistrationStudentActivity.registrationStudentModel.teamId == null) {
            return false;
        }
        return true;
    }

    /**
     * Requires both club label text and a stored clubId.
     */
    private boolean validateClubInfo(){
        if (TextUtils.isEmpty(schoolClubEdit.getText().toString()) || RegistrationStudentActivity.registrationStudentModel.clubId == null) {
            return false;
        }
        return true;
    }

    /**
     * Checks the label text and the string form of the stored schoolType id.
     */
    private boolean validateSchoolTypeInfo(){
        if (TextUtils.isEmpty(schoolTypeEdit.getText().toString()) || TextUtils.isEmpty(RegistrationStudentActivity.registrationStudentModel.schoolType.toString())) {
            return false;
        }
        return true;
    }


    /**
     * Clears all seven stored ids but leaves the selected entries. setDataIfExist would still
     * refill the labels except for school type, while the id checks in the validators fail until
     * each field is chosen again.
     */
    private void resetDataOnBackPress(){
        RegistrationStudentActivity.registrationStudentModel.classId=null;
        RegistrationStudentActivity.registrationStudentModel.departmentId =null;
        RegistrationStudentActivity.registrationStudentModel.sessionId =null;
        RegistrationStudentActivity.registrationStudentModel.clubId =null;
        RegistrationStudentActivity.registrationStudentModel.teamId =null;
        RegistrationStudentActivity.registrationStudentModel.schoolType=null;
        RegistrationStudentActivity.registrationStudentModel.divisionId =null;
    }


    /**
     * This refills each label from the entry chosen earlier. A null entry leaves its label as
     * inflated, and so does a school type entry whose id is no longer the one stored.
     */
    private void setDataIfExist(){
         if(RegistrationStudentActivity.registrationStudentModel.selectedClass != null)
             classInformationEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedClass.name);

         if(RegistrationStudentActivity.registrationStudentModel.selectedClub != null)
         schoolClubEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedClub.name);

         if(RegistrationStudentActivity.registrationStudentModel.selectedDepartment != null)
         departamentEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedDepartment.name);

         if(RegistrationStudentActivity.registrationStudentModel.selectedSession != null)
         sessionEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedSession.name);

         if(RegistrationStudentActivity.registrationStudentModel.selectedTeam != null)
         sportTeamEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedTeam.name);

         if(RegistrationStudentActivity.registrationStudentModel.selectedDivision != null)
         divisionEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedDivision.name);

         // School type is matched on its id as well. For example, once schoolType is null,
         // id.equals(null) is false and the label stays empty.
         if(RegistrationStudentActivity.registrationStudentModel.selectedSchoolType != null && RegistrationStudentActivity.registrationStudentModel.selectedSchoolType.id.equals(RegistrationStudentActivity.registrationStudentModel.schoolType))
         schoolTypeEdit.setText(RegistrationStudentActivity.registrationStudentModel.selectedSchoolType.name);
    }

}
