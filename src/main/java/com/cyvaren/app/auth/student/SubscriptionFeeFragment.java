/*
 * Collects the offline subscription fee payment for a student registration and submits the whole
 * registration. onCreateView fills the bank, depositor and session spinners from shared Constants
 * lists and from the static RegistrationStudentActivity.registrationStudentModel. It then shows
 * either a single session amount or up to three term checkboxes whose ticks change a running
 * total. Spinner listeners write the depositor relation and the session id into the model's
 * subscription_fee as the user picks. The submit button checks the form, copies the remaining
 * fields into the model and calls register. register posts the model to the Retrofit registration
 * endpoint; on an ok response it saves the model to shared preferences and shows a dialog that
 * offers the profile download.
 */
package com.cyvaren.app.auth.student;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.download_manager.FileDownloader;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.Datum;
import com.cyvaren.app.server.model.response.student.BankAccount;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form state lives in fields that the listeners set up in onCreateView share. The model being
 * filled is a static on RegistrationStudentActivity, so each change made here is visible to the
 * rest of the registration flow.
 */
public class SubscriptionFeeFragment extends Fragment {


    TextView amountTotal,amountPerTerm,date,reference,registerStudent;
    Spinner bankSpinner,deopsitorSpinner,sessionSpinner;
    ArrayList<String> bankName=new ArrayList<>();
    ArrayList<String> termName=new ArrayList<>();
    ArrayList<String> sessionName=new ArrayList<>();
    ArrayList<Datum> newTerms;
    ArrayList<String> depositorName=new ArrayList<>();
    /**
     * Holds the ids of the currently ticked terms, in tick order and without duplicates. Submit
     * hands this same list object to subscription_fee.term_id.
     */
    ArrayList<Integer> depositorid=new ArrayList<>();
    CheckBox term1,term2,term3;
    LinearLayout depositorNameLayout,selectSession,termList;
    EditText dName;
    ConstraintLayout selectBank;
    TextView termSpinner;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private Calendar myCalendar;
    private boolean datePicked=false;
    String value="";
    /**
     * totalPaidAmount is the running term total, reset to 0 in each onCreateView. bankId is null
     * until the bank spinner reports a selection; after that it holds the chosen account's id,
     * with 0 for the placeholder.
     */
    Integer totalPaidAmount,bankId;
    ArrayList<String> sessionNames = new ArrayList<>();
    /**
     * Session id from the latest session spinner selection. It stays null until a selection
     * matches a session name, and while it is null, submit falls back to the model's sessionId.
     */
    Integer selectedId;
    String selectedSessionName="";

    /**
     * Amount for the active mode as a whole-number string. Submit sends it only when session mode
     * is active.
     */
    String amountPaid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_subscription_fee, container, false);
        // The term boxes start unticked in a freshly inflated view, so the total must start at
        // zero to match them.
        totalPaidAmount=0;
        newTerms=new ArrayList<>();
        // The spinner lists are built afresh for each view.
        bankName.clear();
        depositorName.clear();
        sessionNames.clear();
            // Index 0 is a prompt that the depositor listener ignores and submit refuses. Parents
            // are listed only when their first name is non-empty, and "self" and "other" are
            // appended after them.
            depositorName.add("select depositor");
        // A parent with a null or empty first name is left out, which shifts the positions of
        // later entries; the depositor listener therefore matches by name rather than by position.
        if (RegistrationStudentActivity.registrationStudentModel.fatherFirstName!=null&&!RegistrationStudentActivity.registrationStudentModel.fatherFirstName.equals(""))
        depositorName.add(RegistrationStudentActivity.registrationStudentModel.fatherFirstName+" "+RegistrationStudentActivity.registrationStudentModel.fatherLastName);
        if (RegistrationStudentActivity.registrationStudentModel.motherFirstName!=null&&!RegistrationStudentActivity.registrationStudentModel.motherFirstName.equals(""))
        depositorName.add(RegistrationStudentActivity.registrationStudentModel.motherFirstName+" "+RegistrationStudentActivity.registrationStudentModel.motherLastName);
        if (RegistrationStudentActivity.registrationStudentModel.guardianFirstName!=null&&!RegistrationStudentActivity.registrationStudentModel.guardianFirstName.equals(""))
        depositorName.add(RegistrationStudentActivity.registrationStudentModel.guardianFirstName+" "+RegistrationStudentActivity.registrationStudentModel.guardianLastName);

        // A placeholder with id 0 goes in at index 0 of the bank accounts list, once, so spinner
        // position i maps to getBankAccounts().get(i) and bankId 0 means no bank was picked.
        if (Constants.SUBSCRIPTIONBANKLIST.getBankAccounts().isEmpty()||Constants.SUBSCRIPTIONBANKLIST.getBankAccounts().get(0).getId()!=0)
        Constants.SUBSCRIPTIONBANKLIST.getBankAccounts().add(0,new BankAccount(0,"select bank"));
        // Names are copied in list order, so index i of bankName and index i of getBankAccounts()
        // refer to the same account.
        for (int i=0;i<Constants.SUBSCRIPTIONBANKLIST.getBankAccounts().size();i++){
            bankName.add(Constants.SUBSCRIPTIONBANKLIST.getBankAccounts().get(i).getBankName());
        }
        for (int i=0;i<Constants.registrationStudentModel.size();i++){
            termName.add(Constants.registrationStudentModel.get(i).getValue());
        }
         selectSession=root.findViewById(R.id.selectSession);
         termList=root.findViewById(R.id.termList);
         selectBank=root.findViewById(R.id.selectBank);
         bankSpinner=root.findViewById(R.id.bankSpinner);
         amountPerTerm=root.findViewById(R.id.perSessionAmount);
         amountTotal=root.findViewById(R.id.amountSubs);
         deopsitorSpinner=root.findViewById(R.id.depositorSpinner);
         sessionSpinner=root.findViewById(R.id.sessionSpinner);
         registerStudent=root.findViewById(R.id.registerStudent);
         term1=root.findViewById(R.id.termOne);
         term2=root.findViewById(R.id.termTwo);
         term3=root.findViewById(R.id.termThree);
         depositorNameLayout=root.findViewById(R.id.subDepositorName);
         dName=root.findViewById(R.id.depositorName);

     // When SESSIONLISTREG is null, the session spinner gets an empty list and selectedId stays
     // null.
     if (Constants.SESSIONLISTREG!=null){
         for(int i=0;i<Constants.SESSIONLISTREG.size();i++){
             sessionNames.add(Constants.SESSIONLISTREG.get(i).name);
         }
     }

         // Each box adds the per-term amount, rounded to a whole number, when ticked and subtracts
         // the same rounded value when unticked. Example: an amount of 1500.4 rounds to 1500;
         // ticking two boxes gives 3000, and unticking one gives 1500. Math.toIntExact throws
         // ArithmeticException if the sum leaves the int range. This box is bound to the first
         // term in Constants.registrationStudentModel.
         term1.setOnCheckedChangeListener((buttonView, isChecked) -> {
             if (isChecked){
                 totalPaidAmount=Math.toIntExact(Math.round(Constants.SUBSCRIPTIONData.getAmount_to_be_paid() )+ totalPaidAmount);
                 amountTotal.setText(totalPaidAmount.toString());
                 // The contains check keeps the id list free of duplicates if the box reports
                 // checked more than once.
                 if (!depositorid.contains(Constants.registrationStudentModel.get(0).getId()))
                 depositorid.add(Constants.registrationStudentModel.get(0).getId());
             }else{
                 totalPaidAmount=Math.toIntExact(totalPaidAmount- Math.round(Constants.SUBSCRIPTIONData.getAmount_to_be_paid()));
                 depositorid.remove(Constants.registrationStudentModel.get(0).getId());
                 amountTotal.setText(totalPaidAmount.toString());
             }
             });
         // Same add-and-subtract logic as the first box, bound to the second term.
         term2.setOnCheckedChangeListener((buttonView, isChecked) -> {
             if (isChecked){
                 totalPaidAmount=Math.toIntExact(Math.round(Constants.SUBSCRIPTIONData.getAmount_to_be_paid()) + totalPaidAmount);
                 amountTotal.setText(totalPaidAmount.toString());
                 if (!depositorid.contains(Constants.registrationStudentModel.get(1).getId()))
                 depositorid.add(Constants.registrationStudentModel.get(1).getId());
             }else{
                 totalPaidAmount=Math.toIntExact(totalPaidAmount- Math.round(Constants.SUBSCRIPTIONData.getAmount_to_be_paid()));
                 depositorid.remove(Constants.registrationStudentModel.get(1).getId());
                 amountTotal.setText(totalPaidAmount.toString());
             }
         });
         // Same logic again, bound to the third term.
         term3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 if (isChecked){
                     totalPaidAmount=Math.toIntExact(Math.round(Constants.SUBSCRIPTIONData.getAmount_to_be_paid()) + totalPaidAmount);
                     amountTotal.setText(totalPaidAmount.toString());
                     if (!depositorid.contains(Constants.registrationStudentModel.get(2).getId()))
                     depositorid.add(Constants.registrationStudentModel.get(2).getId());
                 }else{
                     totalPaidAmount=Math.toIntExact(totalPaidAmount- Math.round(Constants.SUBSCRIPTIONData.getAmount_to_be_paid()));
                     depositorid.remove(Constants.registrationStudentModel.get(2).getId());
                     amountTotal.setText(totalPaidAmount.toString());
                 }

             }
         });

         date=root.findViewById(R.id.date);
          // DatePicker months are zero-based like Calendar.MONTH, so they are set directly. The
          // picked day is shown as MM/dd/yy in a US locale, and that displayed text is what submit
          // checks and sends as the date.
          dateSetListener=(view, year, monthOfYear, dayOfMonth) -> {

             myCalendar.set(Calendar.YEAR, year);
             myCalendar.set(Calendar.MONTH, monthOfYear);
             myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
             String myFormat = "MM/dd/yy";
             SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
             date.setText(sdf.format(myCalendar.getTime()));

         };
         date.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // A new Calendar on each click means the picker opens on the current day, not on
                 // the last day picked.
                 myCalendar = Calendar.getInstance();
                 new DatePickerDialog(getActivity(), dateSetListener, myCalendar
                         .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                         myCalendar.get(Calendar.DAY_OF_MONTH)).show();


             }
         });
         reference=root.findViewById(R.id.reference);

        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the accounts list directly; the placeholder at index 0 keeps
                // that list aligned with bankName, and its id 0 marks that no bank is chosen.
                bankId=Constants.SUBSCRIPTIONBANKLIST.getBankAccounts().get(i).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                bankId=(Constants.SUBSCRIPTIONBANKLIST.getBankAccounts().get(0).getId());
            }
        });
        // Each spinner reads its list directly, so the order of each list sets the spinner
        // positions used by the listeners.
        ArrayAdapter bankAdapter = new ArrayAdapter(getActivity().getApplicationContext(), android.R.layout.simple_dropdown_item_1line, bankName);
        bankSpinner.setAdapter(bankAdapter);
        depositorName.add("self");
        depositorName.add("other");
         ArrayAdapter depositorAdapter = new ArrayAdapter(getActivity().getApplicationContext(), android.R.layout.simple_dropdown_item_1line, depositorName);
         deopsitorSpinner.setAdapter(depositorAdapter);
         deopsitorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
             @Override
             public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt. Selecting it changes nothing, so any relation set by
                // an earlier choice stays in the model.
                if (position!=0)
                {
                    if (deopsitorSpinner.getSelectedItem()!=null){
                    String selectedName =deopsitorSpinner.getSelectedItem().toString();
                    // parent entries in the list are "first last", so compare against the same form
                    String fatherName="";
                    String motherName="";
                    String guardianName="";
                    // These names are rebuilt whenever a first name is non-null, even an empty
                    // one. Matching runs in the order father, mother, guardian, so if two parents
                    // share the same full name, the earlier relation wins.
                    if (RegistrationStudentActivity.registrationStudentModel.fatherFirstName!=null)fatherName=RegistrationStudentActivity.registrationStudentModel.fatherFirstName+" "+RegistrationStudentActivity.registrationStudentModel.fatherLastName;
                    if (RegistrationStudentActivity.registrationStudentModel.motherFirstName!=null)motherName=RegistrationStudentActivity.registrationStudentModel.motherFirstName+" "+RegistrationStudentActivity.registrationStudentModel.motherLastName;
                    if (RegistrationStudentActivity.registrationStudentModel.guardianFirstName!=null)guardianName=RegistrationStudentActivity.registrationStudentModel.guardianFirstName+" "+RegistrationStudentActivity.registrationStudentModel.guardianLastName;

                    if (selectedName.equals(fatherName)) {
                        depositorNameLayout.setVisibility(View.GONE);
                        RegistrationStudentActivity.registrationStudentModel.subscription_fee.depositor_relation="father";
                    }  else if(selectedName.equals(motherName))
                    {
                        depositorNameLayout.setVisibility(View.GONE);
                        RegistrationStudentActivity.registrationStudentModel.subscription_fee.depositor_relation="mother";
                    }else if (selectedName.equals(guardianName))
                     {depositorNameLayout.setVisibility(View.GONE);
                        RegistrationStudentActivity.registrationStudentModel.subscription_fee.depositor_relation="guardian";

                    } else if (selectedName.equals("other")) {
                        depositorNameLayout.setVisibility(View.VISIBLE);
                    } else{
                        depositorNameLayout.setVisibility(View.GONE);
                        RegistrationStudentActivity.registrationStudentModel.subscription_fee.depositor_relation=
                                deopsitorSpinner.getSelectedItem().toString();
                    }
                }
                }
             }
             @Override
             public void onNothingSelected(AdapterView<?> adapterView) {
             }
         });


         ArrayAdapter sessionAdapter = new ArrayAdapter(getActivity().getApplicationContext(), android.R.layout.simple_dropdown_item_1line, sessionNames);
        sessionSpinner.setAdapter(sessionAdapter);

         // Position i works for the spinner because sessionNames was built from SESSIONLISTREG in the
         // same order.
         if (Constants.CURRENTSESSION.id!=null){
             for(int i=0;i<Constants.SESSIONLISTREG.size();i++){

                if (Objects.equals(Constants.CURRENTSESSION.id, Constants.SESSIONLISTREG.get(i).id)){
                    sessionSpinner.setSelection(i);
                }


             }

         }

         sessionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


             @Override
             public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // The session is found by display name, not by position, and the last session with
                // that name wins. If no name matches, selectedId keeps its previous value. Either
                // way the result is copied into session_id at once, so the model follows the
                // spinner even before submit.
                selectedSessionName =sessionSpinner.getSelectedItem().toString();
                 if (Constants.SESSIONLISTREG!=null){
                     for(int i=0;i<Constants.SESSIONLISTREG.size();i++){
                         if (Constants.SESSIONLISTREG.get(i).name.equals(selectedSessionName)){
                             selectedId = Constants.SESSIONLISTREG.get(i).id;
                         }
                     }
                 }
                 RegistrationStudentActivity.registrationStudentModel.subscription_fee.session_id=selectedId;
             }

             @Override
             public void onNothingSelected(AdapterView<?> parent) {

             }
         });

         // Session mode is checked first: if both flags are set, only the single amount is shown
         // and the term list is hidden. If neither flag is set, this block does nothing,
         // amountPaid stays null and submit sends the term total.
         if ( Constants.SUBSCRIPTIONData.isSessionActive()){
             termList.setVisibility(View.GONE);
             // Math.round rounds halves up. Example: 2499.5 becomes "2500", and that same string
             // is shown in both amount views.
             amountPaid= String.valueOf(Math.round(Constants.SUBSCRIPTIONData.getAmount_to_be_paid()));
             amountTotal.setText(String.valueOf(Math.round(Constants.SUBSCRIPTIONData.getAmount_to_be_paid())));
             amountPerTerm.setText(String.valueOf(Math.round(Constants.SUBSCRIPTIONData.getAmount_to_be_paid())));
         }else if ( Constants.SUBSCRIPTIONData.isTermActive()){
             // amountPaid covers every term; submit sends the total of the checked boxes instead,
             // the one shown.
             amountPaid= String.valueOf(Math.round(Constants.SUBSCRIPTIONData.getAmount_to_be_paid()*Constants.registrationStudentModel.size()));
             amountPerTerm.setText(String.valueOf(Math.round(Constants.SUBSCRIPTIONData.getAmount_to_be_paid())));
             amountTotal.setText(totalPaidAmount.toString());
             // Only the first three terms get a box; a fourth or later term has none and so never
             // enters the total or the id list. Each shown box has its view id replaced by its
             // term id.
             for (int i=0;i<Constants.registrationStudentModel.size();i++){
                 if(i==0){
                     term1.setVisibility(View.VISIBLE);
                     term1.setText(Constants.registrationStudentModel.get(i).getValue());
                     term1.setId(Constants.registrationStudentModel.get(i).getId());

                 }else if (i==1){
                     term2.setVisibility(View.VISIBLE);
                     term2.setText(Constants.registrationStudentModel.get(i).getValue());
                     term2.setId(Constants.registrationStudentModel.get(i).getId());
                 }else if (i==2){
                     term3.setVisibility(View.VISIBLE);
                     term3.setText(Constants.registrationStudentModel.get(i).getValue());
                     term3.setId(Constants.registrationStudentModel.get(i).getId());
                 }
             }

         }


        registerStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sub_type is set before the checks, so the model holds "offline" even when a
                // check fails.
                RegistrationStudentActivity.registrationStudentModel.sub_type="offline";
                // Submission needs a non-empty reference, a date that is neither empty nor the
                // "Select date" prompt, a bank other than the id 0 placeholder, a depositor other
                // than the prompt, and a typed name when the depositor is "other".
                if (reference.getText()!=null&&!reference.getText().toString().equals("")&&!date.getText().toString().equals("")&&
                        !date.getText().toString().equals("Select date") &&
                        bankId!=0&&deopsitorSpinner.getSelectedItemPosition()!=0&&((deopsitorSpinner.getSelectedItem().toString().equals("other")&&!dName.getText().toString().equals(""))||!deopsitorSpinner.getSelectedItem().toString().equals("other"))){
                   // In term mode this is the current total of the ticked boxes, which is "0" when
                   // none is ticked.
                   RegistrationStudentActivity.registrationStudentModel.subscription_fee.amount_paid=Constants.SUBSCRIPTIONData.isSessionActive()?amountPaid:totalPaidAmount.toString();
                   RegistrationStudentActivity.registrationStudentModel.subscription_fee.bank_id=bankId;
                   RegistrationStudentActivity.registrationStudentModel.subscription_fee.reference_number=reference.getText().toString();
                    // equals is called on the Object that the spinner returns. The adapter holds
                    // Strings, so this is a plain string comparison.
                    if (deopsitorSpinner.getSelectedItem().equals("other")){
                        RegistrationStudentActivity.registrationStudentModel.subscription_fee.depositor_name=dName.getText().toString();
                    }else{
                        RegistrationStudentActivity.registrationStudentModel.subscription_fee.depositor_name=deopsitorSpinner.getSelectedItem().toString();
                    }
                   // The session chosen in the session spinner, or the model's own sessionId while
                   // none is chosen.
                   RegistrationStudentActivity.registrationStudentModel.subscription_fee.session_id=selectedId!=null?selectedId:RegistrationStudentActivity.registrationStudentModel.sessionId;
                   // The list is assigned, not copied, so ticks made before the request is sent
                   // still change the term ids the model holds.
                   RegistrationStudentActivity.registrationStudentModel.subscription_fee.term_id=depositorid;
                   RegistrationStudentActivity.registrationStudentModel.subscription_fee.date=date.getText().toString();
                   register();
                } else if (date.getText()!=null&&date.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Please select date", Toast.LENGTH_SHORT).show();
                }
                else  if (date.getText().toString().equals("Select date")) {
                    Toast.makeText(getActivity(), "Please select date", Toast.LENGTH_SHORT).show();
                } else if (bankId==0) {
                    Toast.makeText(getActivity(), "Please select bank", Toast.LENGTH_SHORT).show();
                } else if (deopsitorSpinner.getSelectedItemPosition()==0) {
                    Toast.makeText(getActivity(), "Please select depositor", Toast.LENGTH_SHORT).show();
                }else if (deopsitorSpinner.getSelectedItem().toString().equals("other") && dName.getText().toString().equals("")) {
                    // only a depositor "other" needs a typed name; otherwise the reference is missing
                    Toast.makeText(getActivity(), "Please enter other relation name", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getActivity(), "Please enter reference number", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return root;
    }
    private void register() {
        // Terms are filled from the shared Constants list only when the model has none yet.
        if (RegistrationStudentActivity.registrationStudentModel.terms==null){
            RegistrationStudentActivity.registrationStudentModel.terms=Constants.registrationStudentModel;
        }


        // An empty parent id is sent as null rather than as an empty value.
        // a new parent has no id yet (null)
        if (RegistrationStudentActivity.registrationStudentModel.parent_id != null && RegistrationStudentActivity.registrationStudentModel.parent_id.toString().length() < 1)
        RegistrationStudentActivity.registrationStudentModel.parent_id=null;



        // The progress dialog is shown before the request and hidden first in both callbacks, so
        // it is cleared whether the call succeeds, fails on the server or fails to connect.
        new ShowDialog(getActivity()).show(true);
        Gson gson=new Gson();
        gson.toJson(RegistrationStudentActivity.registrationStudentModel);
        Call<BaseResponse> call = APIClient.getClient().create(ApiInterface.class)
                .registration(Constants.getHeadersWithoutToken(),RegistrationStudentActivity.registrationStudentModel);
        // enqueue runs the call in the background, and on Android, Retrofit delivers these
        // callbacks on the main thread, where the toasts and dialogs below must be shown.
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                // A 2xx response with an ok body saves the model and shows the success dialog. One
                // whose body is not ok shows the server message, and its button restarts at
                // LoginActivity. One with a null body does nothing beyond hiding the progress
                // dialog.
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            // The model is saved before the dialog appears, so it is stored even
                            // if the user never taps download.
                            saveStudentData(RegistrationStudentActivity.registrationStudentModel);
                            showPopupSuccess(response.body());
                        } else
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Registration Error")
                                    .setMessage(response.body().getMessage())
                                    .setCancelable(false)
                                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                            // NEW_TASK together with CLEAR_TASK removes the
                                            // registration screens from the back stack, so back
                                            // does not return to this form.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                    }
                }
                else {
                    // Error responses carry the same BaseResponse JSON, read here for its message;
                    // one without it gives the HTTP status.
                    BaseResponse res = BaseResponse.fromError(response);
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), res.getMessage(), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                String msg = t.getMessage();

                // Only that exact unresolved-host message, compared ignoring case, is replaced by
                // a connectivity hint. Any other failure text is shown after a leading space, and
                // a null message appears as " null", since string concatenation writes null that
                // way.
                if ("Unable to resolve host \"school-server.example\": No address associated with hostname".equalsIgnoreCase(msg)){
                    msg = "Check Your Internet Connection or Complain to Your ISP";
                } else {
                    msg = " "+msg;
                }
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT);
                toast.show();
            }

        });
    }

    private void showPopupSuccess(BaseResponse response) {


        // The dialog is made non-cancelable and its close button is hidden, which leaves the
        // download button as the control that dismisses it.
        AlertDialog dialogBuilder = new AlertDialog.Builder(getActivity()).create();
        View layoutView = getLayoutInflater().inflate(R.layout.popup_payment_success, null);
        PopupWindow popupWindow = new PopupWindow(layoutView,ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.MATCH_PARENT,true);
        popupWindow.setAnimationStyle(R.style.MyAniam);
        dialogBuilder.setCancelable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));


        Button downloadButton = layoutView.findViewById(R.id.button_download);
        Button close = layoutView.findViewById(R.id.tv_close);
        TextView message = layoutView.findViewById(R.id.textView152);
        downloadButton.setVisibility(View.VISIBLE);
        close.setVisibility(View.GONE);
        // The server's success message from the registration response fills the dialog text.
        message.setText(response.getMessage());
        downloadButton.setText("Download Profile");
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                // The document address comes from the transfer_letter field of the registration
                // response and goes to FileDownloader together with fixed label arguments.
                String url = response.transfer_letter;

                // A "Campus Docs" folder under external storage is created, if it is missing,
                // before the download starts.
                File folder = new File(Environment.getExternalStorageDirectory() +
                        "/Campus Docs");
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                FileDownloader fileDownloader = new FileDownloader(getActivity());
                fileDownloader.downloadFile(url,"profile","","registration");

            }
        });


        dialogBuilder.setView(layoutView);

        dialogBuilder.show();
    }
    /**
     * Hands the submitted model to SharedPreferenceManager.saveStudentRegistrationData, built on
     * the application context.
     */
    private void saveStudentData(RegistrationStudentModel body) {

        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
        sharedPreferenceManager.saveStudentRegistrationData(body);
    }

}
