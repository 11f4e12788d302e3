/*
 * Shows a read-only summary of the student registration held in the static
 * registrationStudentModel: biodata, avatars, school details, and one parent or guardian block
 * chosen by stayWith. Next starts a chain of asynchronous Retrofit calls that decides how the
 * registration is paid. A fee preference of "subscription" fetches the subscription fee and leads
 * to an online term-selection popup, an evidence-upload screen, or a dialog offering both. Any
 * other preference fetches the currency symbol and gateway details and opens a payment screen, or
 * submits the registration at once when the registration activity is not active. Results are
 * passed on through static fields in Constants and the shared model, which the next screens read.
 */
package com.cyvaren.app.auth.student;

import static com.cyvaren.app.Constants.CHECKREGISTERFEE;
import static com.cyvaren.app.Constants.CURRENTSESSION;
import static com.cyvaren.app.Constants.SESSIONLISTREG;
import static com.cyvaren.app.Constants.SUBSCRIPTIONBANKLIST;
import static com.cyvaren.app.Constants.SUBSCRIPTIONData;
import static com.cyvaren.app.Constants.TotalRegistrationFee;
import static com.cyvaren.app.auth.student.RegistrationStudentActivity.registrationStudentModel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.auth.student.register_fragment.BioDataFragmentUpdate;
import com.cyvaren.app.download_manager.FileDownloader;
import com.cyvaren.app.paymentsdk.module.RemitaPaymentFragment;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.FeeSymbol;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.NewGetSchoolFeeResponse;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;
import com.cyvaren.app.server.model.response.student.PrefData;
import com.cyvaren.app.server.model.response.student.SubscriptionPreferenceModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every label is filled from the static registrationStudentModel imported from
 * RegistrationStudentActivity, so that model must be populated before this fragment's view is
 * created; the fields below also hold the running totals of the term-selection popup between its
 * listeners.
 */
public class ShowDetailsFragment extends Fragment {

    /**
     * Detail labels bound in onCreateView; the populate methods write into them only when the
     * model value is non-empty, so an empty value leaves whatever text the layout gives the label.
     */
    private TextView firstName, middleName, lastName, gender, dob, email, ninText, country, state;
    private TextView tv_bloodGroup, lga, homeAddress, phoneNumber, religion, classinformation, terms;
    private TextView division, department, session, sportTeam, sportClub;

    ArrayList<String> sessionNames = new ArrayList<>();
    private TextView infoTextViewone, infoTextViewTwo, schoolType;
    private TextView parentHomeaddress, parentPhonenumber, parentftname,
            parentltname, parentMiddlename, parentemailid, parentrelationship;
    private TextView tbvemailaddress, tbvftname, tbvltname, tbvmdname, tbvphonenumber, tbvhomeaddress;

    /**
     * Six views that belong to the second parent block; viewtoShowforbothparent makes them visible
     * for "both" and viewtoDontshow hides them for "father".
     */
    private View tbvbothparentone, tbvbothparenttwo, tbvbothparentthree, tbvbothparentfour, tbvbothparentfive, tbvbothparentsix;
    private CircleImageView circlepfImageView;
    private CircleImageView imageViewfather, imageViewmother;

    /**
     * State and LGA rows, hidden together by showhidestate when the country label reads "Non
     * Nigerian".
     */
    private TableRow stateRow, lgaRow;

    /**
     * Sum of the rounded per-term amounts for the term boxes now checked, before the service
     * charge; set to 0 when the view is built and each time the popup opens.
     */
    Integer totalPaidAmount;
    /**
     * Term names gathered by populateSchooldetails and joined with ", " for the terms label, which
     * handles lists of one, two or three names.
     */
    public ArrayList<String> termsData = new ArrayList<>();
    /**
     * Id of the session whose name matches the spinner's selection; null until the spinner reports
     * a selection, in which case Done falls back to the model's sessionId.
     */
    Integer selectedId;
    /**
     * Total shown in the popup, the term sum plus the service charge; recomputed by every checkbox
     * change.
     */
    int percentageAmount;
    /**
     * Ids of the checked term boxes; the contains check before each add keeps an id from being
     * stored twice, and Done copies the list into subscription_fee.term_id.
     */
    ArrayList<Integer> depositorid = new ArrayList<>();


    /**
     * Spinner text used to find the session id by name; the lookup loop does not stop at a match,
     * so if two sessions share a name the last one in SESSIONLISTREG wins.
     */
    String selectedSessionName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it; the fragment manager attaches it to the
        // container.
        View view = inflater.inflate(R.layout.show_details_fragment, container, false);

        View backButton = view.findViewById(R.id.back_buttn);
        View nextButton = view.findViewById(R.id.next_btn);

        // Starts the displayed total at 0 each time the view is rebuilt.
        percentageAmount = 0;
        circlepfImageView = view.findViewById(R.id.imageView34);
        imageViewfather = view.findViewById(R.id.imageViewfather);
        imageViewmother = view.findViewById(R.id.imageViewmother);
        firstName = view.findViewById(R.id.tv_ftname);
        lastName = view.findViewById(R.id.lt_name);
        ninText = view.findViewById(R.id.tv_nin);
        middleName = view.findViewById(R.id.md_name);
        gender = view.findViewById(R.id.tv_gender);
        dob = view.findViewById(R.id.tv_dob);
        tv_bloodGroup = view.findViewById(R.id.tv_bloodGroup);
        email = view.findViewById(R.id.tv_email);
        homeAddress = view.findViewById(R.id.tv_homeAddress);
        terms = view.findViewById(R.id.tv_Terms);
        phoneNumber = view.findViewById(R.id.tv_phnumber);
        country = view.findViewById(R.id.tv_country);
        state = view.findViewById(R.id.tv_state);
        lga = view.findViewById(R.id.tv_lga);
        stateRow = view.findViewById(R.id.state_row);
        lgaRow = view.findViewById(R.id.lga_row);
        religion = view.findViewById(R.id.tv_religion);
        classinformation = view.findViewById(R.id.tv_classinformation);


        division = view.findViewById(R.id.tv_division);
        department = view.findViewById(R.id.tv_department);
        session = view.findViewById(R.id.tv_session);
        sportTeam = view.findViewById(R.id.tv_sportteam);
        sportClub = view.findViewById(R.id.tv_schoolclub);
        schoolType = view.findViewById(R.id.tv_schooltype);


        parentftname = view.findViewById(R.id.tv_parent_ftname);
        parentltname = view.findViewById(R.id.tv_parent_ltname);
        parentMiddlename = view.findViewById(R.id.tv_parent_middlename);
        parentHomeaddress = view.findViewById(R.id.tv_parent_homeaddress);
        parentPhonenumber = view.findViewById(R.id.tv_parent_phone_number);
        parentemailid = view.findViewById(R.id.tv_parent_email);
        parentrelationship = view.findViewById(R.id.tv_parent_relation);
        View tbvRelationView = view.findViewById(R.id.tbv_relation);

        tbvemailaddress = view.findViewById(R.id.tv_both_email);
        tbvftname = view.findViewById(R.id.tv_both_ftname);
        tbvhomeaddress = view.findViewById(R.id.tv_both_homeaddress);
        tbvphonenumber = view.findViewById(R.id.tv_both_phone_number);
        tbvltname = view.findViewById(R.id.tv_both_ltname);
        tbvmdname = view.findViewById(R.id.tv_both_middlename);
        infoTextViewone = view.findViewById(R.id.info_text_one);
        infoTextViewTwo = view.findViewById(R.id.info_text_two);

        tbvbothparentone = view.findViewById(R.id.view_bothparent_1);
        tbvbothparenttwo = view.findViewById(R.id.view_bothparent_2);
        tbvbothparentthree = view.findViewById(R.id.view_bothparent_3);
        tbvbothparentfour = view.findViewById(R.id.view_bothparent_4);
        tbvbothparentfive = view.findViewById(R.id.view_bothparent_5);
        tbvbothparentsix = view.findViewById(R.id.view_bothparent_6);
        // Resets the term sum together with percentageAmount above so a rebuilt view does not
        // carry an old total into the popup.
        totalPaidAmount = 0;

        // When SESSIONLISTREG is null, the spinner list stays empty. The list is built afresh for
        // each view, so a view made again on Back does not list the sessions twice.
        sessionNames.clear();
        if (SESSIONLISTREG != null) {
            for (int i = 0; i < SESSIONLISTREG.size(); i++) {
                // sessionNames is filled in SESSIONLISTREG order, so index i in the spinner and
                // index i in SESSIONLISTREG refer to the same session; showSelectionPopup relies
                // on this when it selects the current session.
                sessionNames.add(SESSIONLISTREG.get(i).name);
            }
        }

        // Back hands control to the activity's own back handling, returning to the previous
        // registration step.
        backButton.setOnClickListener(v -> {
            requireActivity().onBackPressed();
        });

        // Next sends nothing by itself; it starts the fee chain at checkFeePreference.
        nextButton.setOnClickListener(v -> {
            checkFeePreference();
        });

        // Images, biodata and school details are filled first; the parent block follows, and which
        // parent block appears depends on the stayWith value below.
        populatepfImage();
        populateBiodataRegistrationDetails();
        populateSchooldetails();
        // stayWith is compared with equals on the field itself, so it must be non-null; a value
        // other than the four handled leaves the parent labels with their layout text.
        if (registrationStudentModel.stayWith.equals("father")) {
            viewtoDontshow();
            // For "father" the second block is hidden and the father's data goes into the first
            // block's labels.
            populateFatherInfodeails();
        }

        if (registrationStudentModel.stayWith.equals("mother")) {
            // For "mother" only the first block is filled; the second block's visibility is left
            // as the layout sets it.
            populateMotherInfodetail();
        }

        if (registrationStudentModel.stayWith.equals("both")) {
            // For "both" the second block is revealed; populateBothInfodetail puts the mother in
            // the first block and the father in the second.
            viewtoShowforbothparent();
            populateBothInfodetail();
        }

        if (registrationStudentModel.stayWith.equals("guardian")) {
            // The relationship row is made visible only for a guardian, the one case that fills
            // it.
            tbvRelationView.setVisibility(View.VISIBLE);
            populateGuardianInfodetail();
        }
        return view;
    }

    /**
     * Reached when the fee preference is not "subscription". While
     * RegistrationStudentActivity.active is set, it asks for the currency symbol of the user's
     * fee, using headers without a token, and on status 200 moves on to feeBusinessDetail to pick
     * a payment screen; otherwise it submits the registration straight away through
     * registration().
     */
    private void registrationFlow() {
        if (RegistrationStudentActivity.active) {
            // A progress dialog covers the request and is hidden as soon as either callback runs.
            new ShowDialog(getActivity()).show(true);
            // A new service proxy is created from the shared client for each call.
            ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
            apiInterface.getFeeSymbolPre(Constants.getHeadersWithoutToken(), registrationStudentModel.userName)
                    .enqueue(new Callback<FeeSymbol>() {
                        @Override
                        public void onResponse(Call<FeeSymbol> call, Response<FeeSymbol> response) {
                            new ShowDialog(getActivity()).hide(true);
                            // An HTTP error shows its message and goes no further. currencyString
                            // is assigned after feeBusinessDetail has been called, not before.
                            if (!response.isSuccessful()) {
                                Toast.makeText(requireContext().getApplicationContext(), "" + BaseResponse.fromError(response).getMessage(), Toast.LENGTH_SHORT).show();
                            } else if (Objects.requireNonNull(response.body()).getStatusCode() == 200) {
                                feeBusinessDetail();
                                registrationStudentModel.currencyString = response.body().getData();
                            } else {
                                // Any status other than 200 clears the currency string, shows the
                                // server's message and stops the flow here.
                                registrationStudentModel.currencyString = "";
                                Toast.makeText(requireContext().getApplicationContext(), "" + response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<FeeSymbol> call, Throwable t) {
                            // Hide the progress dialog
                            new ShowDialog(getActivity()).hide(true);

                            // Handle specific error message for unresolved host
                            if ("Unable to resolve host \"school-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                                // Display an informative message for this specific error
                                Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                            } else {
                                // For all other errors, display a general error message
                                Toast.makeText(requireActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            registration();
        }
    }

    /**
     * First step of Next. It asks for the fee preference of the subscription user named in
     * Constants. "subscription" goes to checkFeeStatus with the returned PrefData; any other
     * preference goes to registrationFlow. CHECKREGISTERFEE records the chosen branch for later
     * screens; in the subscription branch it is set after checkFeeStatus is called, but since that
     * call only enqueues a request, the flag is already set when its callback runs.
     */
    private void checkFeePreference() {
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        new ShowDialog(getActivity()).show(true);
        apiInterface.getPrefSubscription(Constants.SUBSCRIPTIONUSERNAME).enqueue(new Callback<SubscriptionPreferenceModel>() {
            @Override
            public void onResponse(Call<SubscriptionPreferenceModel> call, Response<SubscriptionPreferenceModel> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    // A successful reply with no body does nothing more; the progress dialog has
                    // already been hidden.
                    if (response.body() != null) {
                        // getData() and getPreferenceFee() are dereferenced directly, so the body
                        // must carry both.
                        if (response.body().getData().getPreferenceFee().equals("subscription")) {
                            checkFeeStatus(response.body().getData());
                            CHECKREGISTERFEE = "subscription";
                        } else {
                            CHECKREGISTERFEE = "registration";
                            registrationFlow();
                        }

                    }
                } else {
                    // response.message() is the HTTP reason phrase, not a message from the
                    // response body.
                    Toast.makeText(requireContext().getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SubscriptionPreferenceModel> call, Throwable t) {
                // Hide the progress dialog
                new ShowDialog(getActivity()).hide(true);

                // Handle specific error message for unresolved host
                if ("Unable to resolve host \"school-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    // Display an informative message for this specific error
                    Toast.makeText(requireContext().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    // For all other errors, display a general error message
                    Toast.makeText(requireContext().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Fetches the subscription fee for the current session and routes by subscription type. The
     * PrefData argument is stored as the new SUBSCRIPTIONBANKLIST. sessionId is turned into a
     * string with toString(), so it must be non-null. Unlike the other requests, this one shows no
     * progress dialog.
     */
    private void checkFeeStatus(PrefData bankAccounts) {
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<NewGetSchoolFeeResponse>> call = apiInterface.getSubsSchoolFee(Constants.getHeaders(), Constants.SUBSCRIPTIONUSERNAME, registrationStudentModel.sessionId.toString());
        call.enqueue(new Callback<BaseResponse<NewGetSchoolFeeResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<NewGetSchoolFeeResponse>> call, Response<BaseResponse<NewGetSchoolFeeResponse>> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // SUBSCRIPTIONBANKLIST is dereferenced here, so it must already hold an
                        // object; its bank list is emptied before the static is pointed at the new
                        // PrefData.
                        if (SUBSCRIPTIONBANKLIST.getBankAccounts() != null && SUBSCRIPTIONBANKLIST.getBankAccounts().size() > 0) {
                            SUBSCRIPTIONBANKLIST.getBankAccounts().clear();
                        }
                        SUBSCRIPTIONBANKLIST = bankAccounts;
                        // showSelectionPopup reads SUBSCRIPTIONData for the amount, the service
                        // charge and the session flag, so it has to be stored before the popup
                        // opens.
                        SUBSCRIPTIONData = response.body().getData();

                        // Switching on a null string throws a NullPointerException; a type other
                        // than the three listed does nothing, and the user stays on this screen.
                        switch (response.body().getData().getSubscriptionType()) {
                            case "online":
                                showSelectionPopup();
                                break;
                            case "offline":
                                //subscription interface
                                ((RegistrationStudentActivity) requireActivity()).getFragment(new SubscriptionFeeFragment());
                                break;
                            case "both":
                                // The dialog cannot be cancelled, so the user must pick one of its
                                // two buttons: direct payment opens the term popup, upload opens
                                // the evidence screen.
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setCancelable(false);
                                alertDialog.setTitle("Select Payment Type");
                                alertDialog.setMessage("Choose payment method below:");
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Make Direct Payment", (dialog, which) -> {
                                    showSelectionPopup();
                                    dialog.dismiss();
                                });
                                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Upload Payment Evidence", (dialog, which) -> {
                                    ((RegistrationStudentActivity) requireActivity()).getFragment(new SubscriptionFeeFragment());
                                    dialog.dismiss();
                                });
                                alertDialog.show();
                                break;
                        }
                    }
                } else {
                    Toast.makeText(requireContext().getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<NewGetSchoolFeeResponse>> call, Throwable t) {
                // Handle specific error message for unresolved host
                if ("Unable to resolve host \"school-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    // Display an informative message for this specific error
                    Toast.makeText(requireContext().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    // For all other errors, display a general error message
                    Toast.makeText(requireContext().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Builds the online payment dialog: a session spinner, up to three term checkboxes and a live
     * total. Each checkbox change updates totalPaidAmount, percentageAmount and depositorid, and
     * Done copies them into the model before feeSubscription. SUBSCRIPTIONData must be set, as
     * checkFeeStatus does, before this runs.
     */
    private void showSelectionPopup() {
        // The dialog cannot be cancelled, so it closes only through Done or Cancel.
        final AlertDialog alert = new AlertDialog.Builder(requireContext()).create();
        View mView = getLayoutInflater().inflate(R.layout.term_selection_popup, null);
        PopupWindow mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setAnimationStyle(R.style.MyAniam);
        alert.setCancelable(false);
        // The running sum, the displayed total and the checked term ids start again each time the
        // popup opens.
        totalPaidAmount = 0;
        percentageAmount = 0;
        depositorid.clear();
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(requireContext(), android.R.color.transparent)));
        CheckBox terms1 = mView.findViewById(R.id.termOne);
        CheckBox terms2 = mView.findViewById(R.id.termTwo);
        CheckBox terms3 = mView.findViewById(R.id.termThree);
        LinearLayout termList = mView.findViewById(R.id.termList);
        TextView totalAmount = mView.findViewById(R.id.totalAmount);
        TextView doneFees = mView.findViewById(R.id.doneFees);
        TextView cancelFee = mView.findViewById(R.id.cancel_fee);
        Spinner sessionSpinner = mView.findViewById(R.id.sessionSpinner);

        TextView serviceCharges = mView.findViewById(R.id.serviceCharges);

        // With an active session the term checkboxes are hidden, so depositorid stays empty and
        // Done sends an empty term list with a one-term total.
        if (SUBSCRIPTIONData.isSessionActive()) {
            termList.setVisibility(View.GONE);
            // With an active session no terms are picked, so the total is one term's amount plus
            // the service charge, a percentage of that amount, rounded. For example, amount 10000
            // and charge 5 give 10000 + 500 = 10500.
            percentageAmount = (int) (Math.round(SUBSCRIPTIONData.getAmount_to_be_paid()) + Math.round(Math.round(SUBSCRIPTIONData.getAmount_to_be_paid()) * SUBSCRIPTIONData.getService_charges() / 100));
            totalAmount.setText(String.valueOf(percentageAmount));

        }


        // The adapter shows the names built in onCreateView.
        ArrayAdapter sessionArray = new ArrayAdapter(requireActivity().getApplicationContext(), android.R.layout.simple_dropdown_item_1line, sessionNames);
        sessionSpinner.setAdapter(sessionArray);
        // CURRENTSESSION must be non-null here. When it has an id, the loop selects the matching
        // position; this works because sessionNames and SESSIONLISTREG share the same order.
        if (CURRENTSESSION.id != null) {
            // Select the current session in the spinner
            for (int i = 0; i < SESSIONLISTREG.size(); i++) {
                if (Objects.equals(CURRENTSESSION.id, SESSIONLISTREG.get(i).id)) {
                    sessionSpinner.setSelection(i);
                }
            }
        }

        // Terms are mapped to the three boxes by position; each box's view id is replaced by the
        // term's id. Terms after the third get no box, and boxes with no term keep the visibility
        // the layout gives them.
        for (int i = 0; i < Constants.registrationStudentModel.size(); i++) {

            if (i == 0) {
                terms1.setVisibility(View.VISIBLE);
                terms1.setText(Constants.registrationStudentModel.get(i).getValue());
                terms1.setId(Constants.registrationStudentModel.get(i).getId());
            } else if (i == 1) {
                terms2.setVisibility(View.VISIBLE);
                terms2.setText(Constants.registrationStudentModel.get(i).getValue());
                terms2.setId(Constants.registrationStudentModel.get(i).getId());

            } else if (i == 2) {
                terms3.setVisibility(View.VISIBLE);
                terms3.setText(Constants.registrationStudentModel.get(i).getValue());
                terms3.setId(Constants.registrationStudentModel.get(i).getId());

            }

        }

        // Maps the selected name back to a session id and writes it into the model at once, so the
        // model follows the spinner even before Done.
        sessionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedSessionName = sessionSpinner.getSelectedItem().toString();
                if (SESSIONLISTREG != null) {
                    for (int ii = 0; ii < SESSIONLISTREG.size(); ii++) {
                        if (SESSIONLISTREG.get(ii).name.equals(selectedSessionName)) {
                            selectedId = SESSIONLISTREG.get(ii).id;
                        }
                    }
                }
                registrationStudentModel.subscription_fee.session_id = selectedId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The label rounds the charge to a whole percent, for example 7.5 shows as "8 %", while
        // the totals below use the unrounded charge.
        serviceCharges.setText(Math.toIntExact(Math.round(SUBSCRIPTIONData.getService_charges())) + " %");


        // Each box adds the same amount_to_be_paid, whichever term it stands for; the terms are
        // priced alike.
        terms1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Math.toIntExact throws an ArithmeticException if the sum leaves the int range.
                totalPaidAmount = Math.toIntExact(Math.round(SUBSCRIPTIONData.getAmount_to_be_paid()) + totalPaidAmount);
                // The displayed total is the running term sum plus the service charge, a
                // percentage of that sum, rounded. For example, with two terms checked at 10000
                // each and charge 5, the sum is 20000 and the display is 20000 + 1000 = 21000.
                percentageAmount = (totalPaidAmount + Math.toIntExact(Math.round(totalPaidAmount * SUBSCRIPTIONData.getService_charges() / 100)));

                totalAmount.setText(String.valueOf(percentageAmount));

                // Records the first term's id once, however often the box is toggled.
                if (!depositorid.contains(Constants.registrationStudentModel.get(0).getId())) {
                    depositorid.add(Constants.registrationStudentModel.get(0).getId());
                }
            } else {
                // Unchecking subtracts the same rounded amount that checking added, so the sum
                // returns to its earlier value. For example, 20000 goes back to 10000, which
                // displays as 10500 at charge 5.
                totalPaidAmount = Math.toIntExact(totalPaidAmount - Math.round(SUBSCRIPTIONData.getAmount_to_be_paid()));
                depositorid.remove(Constants.registrationStudentModel.get(0).getId());

                totalAmount.setText(String.valueOf(percentageAmount = (totalPaidAmount + Math.toIntExact(Math.round(totalPaidAmount * SUBSCRIPTIONData.getService_charges() / 100)))));
            }
        });


        // Same arithmetic as the first box, for the term at position 1.
        terms2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                totalPaidAmount = Math.toIntExact(Math.round(SUBSCRIPTIONData.getAmount_to_be_paid()) + totalPaidAmount);
                // The charge rounds to the nearest unit: a sum of 10001 at 2.5 percent gives
                // 250.025, rounded to 250, so the total shown is 10251.
                percentageAmount = (totalPaidAmount + Math.toIntExact(Math.round(totalPaidAmount * SUBSCRIPTIONData.getService_charges() / 100)));
                totalAmount.setText(String.valueOf(percentageAmount));
                if (!depositorid.contains(Constants.registrationStudentModel.get(1).getId())) {
                    depositorid.add(Constants.registrationStudentModel.get(1).getId());
                }
            } else {
                totalPaidAmount = Math.toIntExact(totalPaidAmount - Math.round(SUBSCRIPTIONData.getAmount_to_be_paid()));
                depositorid.remove(Constants.registrationStudentModel.get(1).getId());

                totalAmount.setText(String.valueOf(percentageAmount = (totalPaidAmount + Math.toIntExact(Math.round(totalPaidAmount * SUBSCRIPTIONData.getService_charges() / 100)))));

            }
        });


        // Same arithmetic as the first box, for the term at position 2.
        terms3.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                totalPaidAmount = Math.toIntExact(Math.round(SUBSCRIPTIONData.getAmount_to_be_paid()) + totalPaidAmount);
                percentageAmount = (totalPaidAmount + Math.toIntExact(Math.round(totalPaidAmount * SUBSCRIPTIONData.getService_charges() / 100)));
                totalAmount.setText(String.valueOf(percentageAmount));
                if (!depositorid.contains(Constants.registrationStudentModel.get(2).getId())) {
                    depositorid.add(Constants.registrationStudentModel.get(2).getId());
                }
            } else {
                totalPaidAmount = Math.toIntExact(totalPaidAmount - Math.round(SUBSCRIPTIONData.getAmount_to_be_paid()));
                depositorid.remove(Constants.registrationStudentModel.get(2).getId());

                totalAmount.setText(String.valueOf(percentageAmount = (totalPaidAmount + Math.toIntExact(Math.round(totalPaidAmount * SUBSCRIPTIONData.getService_charges() / 100)))));

            }
        });

        // Done copies the checked term ids, the displayed total and the session chosen in the
        // spinner (the student's session until one is chosen) into the model, then requests the
        // subscription fee data before opening the payment screen.
        doneFees.setOnClickListener(v -> {
            alert.dismiss();
            // terms receives the full term list from Constants, while the checked ids go into
            // term_id; amount_paid is the text shown, so it includes the service charge.
            registrationStudentModel.terms = Constants.registrationStudentModel;
            registrationStudentModel.subscription_fee.term_id = depositorid;
            registrationStudentModel.sub_type = "online";
            registrationStudentModel.subscription_fee.amount_paid = totalAmount.getText().toString();
            // Uses the spinner's session when one was chosen; otherwise the student's own session.
            registrationStudentModel.subscription_fee.session_id = selectedId != null ? selectedId : registrationStudentModel.sessionId;
            registrationStudentModel.subscription_fee.term_id = depositorid;
            // The displayed text is passed on, and feeSubscription parses it back with
            // Integer.parseInt, so the label must hold a whole number when Done is pressed.
            feeSubscription(totalAmount.getText().toString());
            // INITIATE PAYMENT
        });


        // Cancel clears the running sum; the checked term ids start again when the popup next
        // opens.
        cancelFee.setOnClickListener(v -> {
            alert.dismiss();
            totalPaidAmount = 0;
        });

        alert.setView(mView);

        alert.show();
    }

    /**
     * Requests the subscription fee data. On status 200 it stores the displayed total as
     * TotalRegistrationFee, which the payment screen reads, and opens RegistrationFeePay; any
     * other status shows the server's message and stays here.
     */
    private void feeSubscription(String amount) {
        ServerApi.getRegSubscriptionFeeData(getActivity(), "subscription", res -> {
            if (res.getStatusCode() == 200) {
                // A total such as "10500" parses to 10500; text that is not a whole number would
                // throw a NumberFormatException.
                TotalRegistrationFee = Integer.parseInt(amount);
                ((RegistrationStudentActivity) requireActivity()).getFragment(new RegistrationFeePay());

            } else {
                Toast.makeText(requireActivity().getApplicationContext(), "" + res.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the business-account fee details for the user and session and picks a payment
     * screen. Status 1 and status 404 both show the message and stop. Any other status routes by
     * the active type: "both" opens gateway selection, one exact gateway name opens that gateway's
     * payment fragment, and anything else opens RegistrationFeePay.
     */
    private void feeBusinessDetail() {
        ServerApi.getRegistrationFeeDetails(getActivity(), registrationStudentModel.userName, registrationStudentModel.sessionId,
                "business_account", res -> {
                    if (res.getStatusCode() == 1) {
                        Toast.makeText(requireContext().getApplicationContext(), "" + res.getMessage(), Toast.LENGTH_SHORT).show();
                    } else if (res.getStatusCode() == 404) {
                        Toast.makeText(requireContext().getApplicationContext(), "" + res.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        // getActive_type() must be non-null; the comparison ignores case, so
                        // "Both" also matches.
                        if (res.getActive_type().equalsIgnoreCase("both")) {
                            List values = res.getData();
                            // The list is copied into an ArrayList because putSerializable needs a
                            // Serializable, which the List interface does not promise.
                            ArrayList gateways = new ArrayList<>(values.size());
                            gateways.addAll(values);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("valuesArray", gateways);
                            // The "registration" argument tells the selection screen which flow it
                            // is serving.
                            PaymentGateWaySelectionFragment gatewaySelection = new PaymentGateWaySelectionFragment("registration", bundle);
                            ((RegistrationStudentActivity) requireActivity()).getFragment(gatewaySelection);
                        } else {
                            if (res.getActive_type().equalsIgnoreCase("Remita Gateway Testing")) {
                                ((RegistrationStudentActivity) requireActivity()).getFragment(new RemitaPaymentFragment());

                            } else {
                                ((RegistrationStudentActivity) requireActivity()).getFragment(new RegistrationFeePay());

                            }

                        }
                    }
                });
    }

    /**
     * Hides the second heading and the six rows of the second parent block, leaving a single
     * parent block.
     */
    private void viewtoDontshow() {
        infoTextViewTwo.setVisibility(View.GONE);
        tbvbothparentone.setVisibility(View.GONE);
        tbvbothparenttwo.setVisibility(View.GONE);
        tbvbothparentthree.setVisibility(View.GONE);
        tbvbothparentfour.setVisibility(View.GONE);
        tbvbothparentfive.setVisibility(View.GONE);
        tbvbothparentsix.setVisibility(View.GONE);
    }

    /**
     * Fills the first parent block with the mother's details; a field left empty keeps the layout
     * text.
     */
    private void populateMotherInfodetail() {
        infoTextViewone.setText("Mother's Information");
        if (!TextUtils.isEmpty(registrationStudentModel.motherFirstName)) {
            parentftname.setText(registrationStudentModel.motherFirstName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.motherLastName)) {
            parentltname.setText(registrationStudentModel.motherLastName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.motherMiddleName)) {
            parentMiddlename.setText(registrationStudentModel.motherMiddleName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.motherPhoneNo)) {
            parentPhonenumber.setText(registrationStudentModel.motherPhoneNo);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.motherAddress)) {
            parentHomeaddress.setText(registrationStudentModel.motherAddress);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.motherEmail)) {
            parentemailid.setText(registrationStudentModel.motherEmail);
        }
    }

    /**
     * Hides the state and LGA rows when the country label reads "Non Nigerian" and shows them
     * otherwise; it reads the label, so it must run after the country text is set.
     */
    private void showhidestate() {
        if (country.getText().equals("Non Nigerian")) {
            stateRow.setVisibility(View.GONE);
            lgaRow.setVisibility(View.GONE);
        } else {
            stateRow.setVisibility(View.VISIBLE);
            lgaRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverse of viewtoDontshow: shows the second heading and all six rows so the father's block
     * is visible.
     */
    private void viewtoShowforbothparent() {
        //visibility of view's only for 2 parent
        infoTextViewTwo.setVisibility(View.VISIBLE);
        tbvbothparentone.setVisibility(View.VISIBLE);
        tbvbothparenttwo.setVisibility(View.VISIBLE);
        tbvbothparentthree.setVisibility(View.VISIBLE);
        tbvbothparentfour.setVisibility(View.VISIBLE);
        tbvbothparentfive.setVisibility(View.VISIBLE);
        tbvbothparentsix.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the first block with the guardian's details, including the relationship row that
     * onCreateView makes visible for this case.
     */
    private void populateGuardianInfodetail() {
        infoTextViewone.setText("Guardian's Information");
        if (!TextUtils.isEmpty(registrationStudentModel.guardianFirstName)) {
            parentftname.setText(registrationStudentModel.guardianFirstName);
        }

        if (!TextUtils.isEmpty(registrationStudentModel.guardianLastName)) {
            parentltname.setText(registrationStudentModel.guardianLastName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.guardianMiddleName)) {
            parentMiddlename.setText(registrationStudentModel.guardianMiddleName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.guardianPhoneNo)) {
            parentPhonenumber.setText(registrationStudentModel.guardianPhoneNo);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.guardianAddress)) {
            parentHomeaddress.setText(registrationStudentModel.guardianAddress);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.guardianEmail)) {

            parentemailid.setText(registrationStudentModel.guardianEmail);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.guardianRelation)) {
            parentrelationship.setText(registrationStudentModel.guardianRelation);
        }
    }

    /**
     * Puts the mother's details into the first block and the father's into the second block's
     * labels; each is set only when non-empty.
     */
    private void populateBothInfodetail() {
        infoTextViewone.setText("Mother's Information");
        infoTextViewTwo.setText("Father's Information");
        if (!TextUtils.isEmpty(registrationStudentModel.motherFirstName)) {

            parentftname.setText(registrationStudentModel.motherFirstName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.motherLastName)) {
            parentltname.setText(registrationStudentModel.motherLastName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.motherMiddleName)) {
            parentMiddlename.setText(registrationStudentModel.motherMiddleName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.motherPhoneNo)) {
            parentPhonenumber.setText(registrationStudentModel.motherPhoneNo);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.motherAddress)) {
            parentHomeaddress.setText(registrationStudentModel.motherAddress);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.motherEmail)) {
            parentemailid.setText(registrationStudentModel.motherEmail);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.fatherFirstName)) {
            tbvftname.setText(registrationStudentModel.fatherFirstName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.fatherLastName)) {
            tbvltname.setText(registrationStudentModel.fatherLastName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.fatherMiddleName)) {
            tbvmdname.setText(registrationStudentModel.fatherMiddleName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.fatherPhoneNo)) {
            tbvphonenumber.setText(registrationStudentModel.fatherPhoneNo);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.fatherAddress)) {
            tbvhomeaddress.setText(registrationStudentModel.fatherAddress);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.fatherEmail)) {
            tbvemailaddress.setText(registrationStudentModel.fatherEmail);
        }

    }

    /**
     * Fills the school section. selectedClass and selectedSession are dereferenced without a null
     * check, so both must be set, while club, department, team and division may be null.
     */
    private void populateSchooldetails() {

        if (!TextUtils.isEmpty(registrationStudentModel.selectedClass.name)) {
            classinformation.setText(registrationStudentModel.selectedClass.name);
        }
        if (registrationStudentModel.selectedClub != null) {
            if (!TextUtils.isEmpty(registrationStudentModel.selectedClub.name)) {
                sportClub.setText(registrationStudentModel.selectedClub.name);
            }
        }

        if (registrationStudentModel.selectedDepartment != null) {
            if (!TextUtils.isEmpty(registrationStudentModel.selectedDepartment.name)) {
                department.setText(registrationStudentModel.selectedDepartment.name);
            }
        }

        if (!TextUtils.isEmpty(registrationStudentModel.selectedSession.name)) {
            session.setText(registrationStudentModel.selectedSession.name);
        }
        // Term names are added to termsData and joined by count: two terms named First and Second
        // show as "First, Second"; a list longer than three leaves the label unchanged.
        if (Constants.registrationStudentModel != null && !Constants.registrationStudentModel.isEmpty()) {
            for (int i = 0; i < Constants.registrationStudentModel.size(); i++) {
                termsData.add(Constants.registrationStudentModel.get(i).getValue());
            }
            if (termsData.size() == 1) {
                terms.setText(termsData.get(0));
            }
            if (termsData.size() == 2) {
                terms.setText(termsData.get(0) + ", " + termsData.get(1));
            }
            if (termsData.size() == 3) {
                terms.setText(termsData.get(0) + ", " + termsData.get(1) + ", " +
                        termsData.get(2));
            }

        }

        if (registrationStudentModel.selectedTeam != null) {
            if (!TextUtils.isEmpty(registrationStudentModel.selectedTeam.name)) {
                sportTeam.setText(registrationStudentModel.selectedTeam.name);
            }
        }

        if (registrationStudentModel.selectedDivision != null) {
            if (!TextUtils.isEmpty(registrationStudentModel.selectedDivision.name)) {
                division.setText(registrationStudentModel.selectedDivision.name);
            }
        }
        // schoolType.toString() needs a non-null value; the id is then looked up in
        // RegistrationStudentActivity.schoolType, and the first matching entry's name is shown.
        if (!TextUtils.isEmpty(registrationStudentModel.schoolType.toString())) {
            for (SchoolRelatedResponse.EntClass type : RegistrationStudentActivity.schoolType) {
                if (Objects.equals(type.id, registrationStudentModel.schoolType)) {
                    schoolType.setText(type.name);
                    Log.d("Model Name", type.name);
                    break;
                }
            }
        }
    }

    /**
     * Sets the avatar images. The student's avatar has the "data:image/png;base64" prefix text
     * removed and the rest decoded with Base64 into a bitmap. Parent avatars containing "http" are
     * loaded with Picasso, with a default placeholder, into imageViewfather; others are decoded
     * inline. Which view gets which inline image depends on which of the father and mother values
     * are present, and the guardian's avatar is used only when both are null.
     */
    private void populatepfImage() {
        String valueavatar = registrationStudentModel.avatar;
        String valuefatheravatar = registrationStudentModel.father_avatar;
        String valuemotheravatar = registrationStudentModel.mother_avatar;
        String valueguardianavatar = registrationStudentModel.guardian_avatar;

        if (valueavatar != null) {
            String trimmedAddress = valueavatar.replace("data:image/png;base64", "");
            byte[] decodedString = Base64.decode(trimmedAddress, Base64.DEFAULT);
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and setting a
            // null bitmap leaves the view with no image.
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            circlepfImageView.setImageBitmap(decodedBitmap);

        }
        // With both parent values present, a father value containing "http" loads only into
        // imageViewfather, and the mother value is not used.
        if (valuefatheravatar != null && valuemotheravatar != null) {
            if (valuefatheravatar.contains("http")) {
                Picasso.get().load(valuefatheravatar).placeholder(R.drawable.avatar_default).into(imageViewfather);
            } else {
                imageViewfather.setVisibility(View.VISIBLE);
                String trimmedAddress = valuemotheravatar.replace("data:image/png;base64", "");
                byte[] decodedString = Base64.decode(trimmedAddress, Base64.DEFAULT);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                imageViewfather.setImageBitmap(decodedBitmap);

                imageViewmother.setVisibility(View.VISIBLE);
                String trimmedAddress1 = valuefatheravatar.replace("data:image/png;base64", "");
                byte[] decodedString1 = Base64.decode(trimmedAddress1, Base64.DEFAULT);
                Bitmap decodedBitmap1 = BitmapFactory.decodeByteArray(decodedString1, 0, decodedString1.length);
                imageViewmother.setImageBitmap(decodedBitmap1);
            }
        } else if (valuefatheravatar != null && valuemotheravatar == null) {

            // With only the father value present, the static BioDataFragmentUpdate.type decides
            // where an inline image goes: "both" puts it in imageViewmother, any other type in
            // imageViewfather.
            if (BioDataFragmentUpdate.type.equalsIgnoreCase("both")) {
                if (valuefatheravatar.contains("http")) {
                    Picasso.get().load(valuefatheravatar).placeholder(R.drawable.avatar_default).into(imageViewfather);
                } else {
                    imageViewmother.setVisibility(View.VISIBLE);
                    String trimmedAddress = valuefatheravatar.replace("data:image/png;base64", "");
                    byte[] decodedString = Base64.decode(trimmedAddress, Base64.DEFAULT);
                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    imageViewmother.setImageBitmap(decodedBitmap);
                }
            } else {
                if (valuefatheravatar.contains("http")) {
                    Picasso.get().load(valuefatheravatar).placeholder(R.drawable.avatar_default).into(imageViewfather);
                } else {
                    imageViewfather.setVisibility(View.VISIBLE);
                    String trimmedAddress = valuefatheravatar.replace("data:image/png;base64", "");
                    byte[] decodedString = Base64.decode(trimmedAddress, Base64.DEFAULT);
                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    imageViewfather.setImageBitmap(decodedBitmap);
                }
            }


        } else if (valuefatheravatar == null && valuemotheravatar != null) {

            // With only the mother value present, her image is shown in imageViewfather.
            imageViewfather.setVisibility(View.VISIBLE);
            String trimmedAddress = valuemotheravatar.replace("data:image/png;base64", "");
            byte[] decodedString = Base64.decode(trimmedAddress, Base64.DEFAULT);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            imageViewfather.setImageBitmap(decodedBitmap);
        } else if (valueguardianavatar != null) {

            // The guardian's image also goes into imageViewfather.
            imageViewfather.setVisibility(View.VISIBLE);
            String trimmedAddress = valueguardianavatar.replace("data:image/png;base64", "");
            byte[] decodedString = Base64.decode(trimmedAddress, Base64.DEFAULT);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            imageViewfather.setImageBitmap(decodedBitmap);
        }
    }

    /**
     * Fills the biodata section. Text fields are set only when non-empty; country, state and LGA
     * are set only when their objects are non-null.
     */
    private void populateBiodataRegistrationDetails() {
        if (!TextUtils.isEmpty(registrationStudentModel.firstName)) {
            firstName.setText(registrationStudentModel.firstName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.middleName)) {
            middleName.setText(registrationStudentModel.middleName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.lastName)) {
            lastName.setText(registrationStudentModel.lastName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.gender)) {
            gender.setText(registrationStudentModel.gender);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.dob)) {
            dob.setText(registrationStudentModel.dob);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.blood_group)) {
            tv_bloodGroup.setText(registrationStudentModel.blood_group);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.email)) {
            email.setText(registrationStudentModel.email);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.address)) {
            homeAddress.setText(registrationStudentModel.address);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.phoneNo)) {
            phoneNumber.setText(registrationStudentModel.phoneNo);
        }
        if (registrationStudentModel.selectedCountry != null) {
            country.setText(registrationStudentModel.selectedCountry.countryName);
        }

        // Runs after the country label is set so the state and LGA rows follow it; their texts are
        // still written below even when the rows are hidden.
        showhidestate();

        if (registrationStudentModel.selectedState != null) {
            state.setText(registrationStudentModel.selectedState.stateName);
        }

        if (registrationStudentModel.selectedLga != null) {
            lga.setText(registrationStudentModel.selectedLga.lgaName);
        }

        if (!TextUtils.isEmpty(registrationStudentModel.religion)) {
            religion.setText(registrationStudentModel.religion);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.nin)) {
            ninText.setText(registrationStudentModel.nin);
        }
    }

    /**
     * Submits the whole model without a token. An OK reply saves the model locally and shows the
     * success popup. A reply that is not OK shows an error dialog whose only button restarts at
     * the login screen. An HTTP error shows the server's message.
     */
    public void registration() {
        new ShowDialog(getActivity()).show(true);
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        apiInterface.registration(Constants.getHeadersWithoutToken(), registrationStudentModel).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        if (response.body().isOk()) {
                            // The model is saved before the popup appears, so the data is stored
                            // even if the download is never started.
                            saveStudentData(registrationStudentModel);
                            showPopupSuccess(response.body());
                        } else {
                            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("Registration Error").setMessage(response.body().getMessage()).setCancelable(false).setPositiveButton("ok", (dialog, which) -> {
                                Intent i = new Intent(getActivity(), LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from
                                // the login screen cannot return to the registration screens.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                dialog.dismiss();
                            }).show();
                        }
                    }
                } else {
                    // An HTTP error shows the server's own message, or its status when the body
                    // holds none.
                    BaseResponse errorResponse = BaseResponse.fromError(response);
                    Toast.makeText(requireActivity().getApplicationContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Hide the progress dialog
                new ShowDialog(getActivity()).hide(true);

                // Handle specific error message for unresolved host
                if ("Unable to resolve host \"school-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    // Display an informative message for this specific error
                    Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    // For all other errors, display a general error message
                    Toast.makeText(requireActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Success dialog that cannot be cancelled; the close button is hidden, so Download is the only
     * way out. Download dismisses the dialog, creates a "School Files" folder in external storage
     * if absent, and hands data.transfer_letter to FileDownloader under the name "profile".
     */
    public void showPopupSuccess(BaseResponse data) {
        final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        View mView = getLayoutInflater().inflate(R.layout.popup_payment_success, null);
        PopupWindow mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setAnimationStyle(R.style.MyAniam);
        alert.setCancelable(false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(requireContext(), android.R.color.transparent)));
        Button download = mView.findViewById(R.id.button_download);
        Button close = mView.findViewById(R.id.tv_close);
        TextView message = mView.findViewById(R.id.textView152);

        download.setVisibility(View.VISIBLE);
        close.setVisibility(View.GONE);
        message.setText(data.getMessage());
        download.setText("Download Profile");
        download.setOnClickListener(v -> {
            alert.dismiss();
            String downloadString = data.transfer_letter;
            // The folder path is built from the external storage root plus "/School Files".
            File f = new File(Environment.getExternalStorageDirectory() + "/School Files");
            if (!f.exists()) {
                f.mkdirs();
            }
            FileDownloader fileDownloader = new FileDownloader(getActivity());
            fileDownloader.downloadFile(downloadString, "profile", "", "registration");
        });

        alert.setView(mView);

        alert.show();


    }

    /**
     * Fills the first parent block with the father's details; onCreateView has already hidden the
     * second block for this case.
     */
    private void populateFatherInfodeails() {
        infoTextViewone.setText("Fathers' Information");
        if (!TextUtils.isEmpty(registrationStudentModel.fatherFirstName)) {
            parentftname.setText(registrationStudentModel.fatherFirstName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.fatherLastName)) {
            parentltname.setText(registrationStudentModel.fatherLastName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.fatherMiddleName)) {

            parentMiddlename.setText(registrationStudentModel.fatherMiddleName);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.fatherPhoneNo)) {
            parentPhonenumber.setText(registrationStudentModel.fatherPhoneNo);
        }

        if (!TextUtils.isEmpty(registrationStudentModel.fatherAddress)) {

            parentHomeaddress.setText(registrationStudentModel.fatherAddress);
        }
        if (!TextUtils.isEmpty(registrationStudentModel.fatherEmail)) {
            parentemailid.setText(registrationStudentModel.fatherEmail);

        }
    }

    /**
     * Stores the submitted model through SharedPreferenceManager, using the application context.
     */
    private void saveStudentData(RegistrationStudentModel studentModel) {
        new SharedPreferenceManager(requireActivity().getApplicationContext()).saveStudentRegistrationData(studentModel);
    }
}
