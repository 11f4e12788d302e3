/*
 * Lets a parent pay a school fee or a session/term subscription by card through the Paystack SDK,
 * then records the payment with the school server. onCreate reads the payment type, session id,
 * term list and public key from the hosting activity's intent, and starts a profile request whose
 * result supplies the default payer email. The pay button checks the card, asks for an email in a
 * popup, and charges the amount held in PayActivity.payableFee. After a successful charge,
 * "session" and "term" payments go to storeSubscription; any other type, or none, goes through
 * insertTransaction and then addFee, which shows the receipt popup.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Charge;

import com.craftman.cardform.CardForm;
import com.cyvaren.app.Constants;
import com.cyvaren.app.ProgressHUD;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.download_manager.FileDownloader;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.Bootstrap;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Its fields carry state between asynchronous callbacks. email is first taken from the profile and
 * then replaced by whatever the popup accepts. reference_id is written by insertTransaction and
 * read later by addFee.
 */
public class PayFee extends Fragment {

    TextView amount;
    CardForm cardForm;
    String payment_type;
    /**
     * session_id comes from the "session_termid" intent extra and is sent only for "session"
     * payments.
     */
    String reference_id, session_id;
    private GetProfileResponse profileResponse;
    private String setPublicKey;
    String email;
    /**
     * The term list from the "termData" extra. storeSubscription reads it for "term" payments, and
     * there it needs at least one entry, because the session id is taken from element 0.
     */
    ArrayList<TermFee> data;
    SharedPreferenceManager spm;
    SharedPreferenceManager manager;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The profile request runs asynchronously. profileResponse stays null until an ok answer
        // arrives, so a pay press before then leaves email unchanged.
        getStudentProfile();
        Intent intent = requireActivity().getIntent();
        if (intent != null) {
            payment_type = intent.getStringExtra("payment_type");
            session_id = intent.getStringExtra("session_termid");
           data = (ArrayList<TermFee>) intent.getSerializableExtra("termData");
            setPublicKey=intent.getStringExtra("publicKey");

        }

    }
    /**
     * Shows a progress dialog and requests the logged-in user's profile with the shared headers.
     * Only a successful, non-null, ok body is stored. A logout flag logs the user out, and every
     * other outcome ends in a toast or in nothing.
     */
    public void getStudentProfile() {
        new ShowDialog(getActivity()).show(true);

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<GetProfileResponse>> call = apiInterface.getProfil(Constants.getHeaders());

        call.enqueue(new Callback<BaseResponse<GetProfileResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetProfileResponse>> call, Response<BaseResponse<GetProfileResponse>> response) {
                new ShowDialog(getActivity()).hide(true);
                // The user may have left the pay screen meanwhile: nothing left to show it on.
                if (!isAdded()) {
                    return;
                }

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The no-connection flag is tested before isOk, so a body carrying that
                        // flag is never stored.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(requireActivity().getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else {
                            if (response.body().isOk()) {
                                profileResponse = response.body().getData();
                            } else if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            }
                        }
                    }
                } else {
                    // Non-2xx answers are turned into text by Tools.errorMessage and shown
                    // briefly.
                    Toast.makeText(requireActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();

                }
            }


            @Override
            public void onFailure(Call<BaseResponse<GetProfileResponse>> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (!isAdded()) {
                    return;
                }

                // Compares the whole failure message, ignoring case, against one fixed DNS-failure
                // text to show a friendlier hint. Any other message is shown as it is, after a
                // leading space.
                if (t.getMessage().equalsIgnoreCase("Unable to resolve host \"portal.example\": No address associated with hostname")) {
                    Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();

                }
            }
        });

    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the pay layout, wires the card form's pay button, sets the SDK key and shows
        // the payable fee twice: once in the fee label and once in the form's amount field.
        View view = inflater.inflate(R.layout.pay_feee, container, false);
        spm = new SharedPreferenceManager(getContext());
        TextView fee = view.findViewById(R.id.fee);

        cardForm = view.findViewById(R.id.card_form);

        manager = new SharedPreferenceManager(requireActivity().getApplicationContext());
        // The view is not yet attached, so getRootView returns the top of the freshly inflated
        // tree. These ids are therefore looked up anywhere in the pay_feee layout.
        amount = cardForm.getRootView().findViewById(R.id.payment_amount);
        // This placeholder is replaced a few lines below, once the fee is formatted.
        amount.setText("0");
        Button btnPay = cardForm.getRootView().findViewById(R.id.btn_pay);
        btnPay.setText("Pay Now ");
        // The form hands over its card. It is copied field by field into a Paystack Card, and the
        // SDK's isValid decides between the email popup and the invalid-card toast.
        cardForm.setPayBtnClickListner(card -> {

            co.paystack.android.model.Card Paycard = new co.paystack.android.model.Card(card.getNumber(),
                    card.getExpMonth(), card.getExpYear(), card.getCVC());




            if (Paycard.isValid()) {
                // Only the first parent entry is used. With no profile loaded, no parent or a null
                // relation, email keeps whatever value it already held.
                if (profileResponse != null && profileResponse.getParents() != null && !profileResponse.getParents().isEmpty()
                        && profileResponse.getParents().get(0).getRelation() != null) {
                    // Only the first parent's relation is checked. "father", "mother" and
                    // "guardian" each take that parent's email. Any other relation sets email to
                    // "", which the validator then rejects.
                    switch (profileResponse.getParents().get(0).getRelation()) {
                        case "father":
                            email = profileResponse.getParents().get(0).getEmail();
                            break;
                        case "mother":
                            email = profileResponse.getParents().get(0).getEmail();
                            break;
                        case "guardian":
                            email = profileResponse.getParents().get(0).getEmail();
                            break;
                        default:
                            email = "";
                            break;
                    }

                }
                // Both branches open the same popup with the candidate address filled in. The
                // address is checked again only when the user presses continue there.
                if (email != null && emailValidator(email)) {
                    showPopup(Paycard, email);
                } else {
                    // Handle invalid email
                    showPopup(Paycard, email);
                }

            } else {


            Toast.makeText(requireContext().getApplicationContext(), "Your Card Details are not valid ", Toast.LENGTH_SHORT).show();
        }



        });
        // This has to run after onCreate has read the publicKey extra, which holds because
        // onCreateView follows onCreate. The key is then in place before any charge.
        getSdkKeys();
        NumberFormat format = NumberFormat.getNumberInstance();

        // The number format groups digits for the default locale. For example, a fee of 25000
        // shows as "<currency> 25,000" in an English locale.
        fee.setText(PayActivity.currency + " "+format.format(PayActivity.payableFee));
        amount.setText(PayActivity.currency+" "+format.format(PayActivity.payableFee));

        return view;
    }


    /**
     * Opens a full-screen, focusable popup with the email prefilled. Cancel only closes it.
     * Continue closes it, validates the edited text, stores it and starts the charge, so an
     * invalid address ends with a toast and no charge.
     */
    private void showPopup(co.paystack.android.model.Card Paycard, String email) {
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.email_popup, null, false);
        final PopupWindow pop = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop.setAnimationStyle(R.style.MyAniam);
        pop.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(requireContext(), android.R.color.transparent)));
        TextView continueButton = dialogView.findViewById(R.id.rcpt_submit);
        TextView cancelButton=dialogView.findViewById(R.id.make_payment);
        EditText edEmail=dialogView.findViewById(R.id.ed_email);
        edEmail.setText(email);
        cancelButton.setOnClickListener(v2 -> {
            pop.dismiss();

        });
        continueButton.setOnClickListener(v -> {
            pop.dismiss();
            if (emailValidator(edEmail.getText().toString())) {
                // performCharge reads the email field rather than taking a parameter, so storing
                // the edited address here is what makes the charge use it.
                PayFee.this.email=edEmail.getText().toString();

                performCharge(Paycard);
            } else {
                Toast.makeText(requireContext().getApplicationContext(), "Use valid Email", Toast.LENGTH_SHORT).show();

            }

        });
        try {
            // If the window token is already gone, for example because the activity is finishing,
            // the exception is caught and printed. The popup then never appears and no charge
            // starts.
            pop.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        } catch (WindowManager.BadTokenException  e) {
            e.printStackTrace();
        }



    }
    public boolean emailValidator(String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Every branch hands the same intent key to Bootstrap.setPaystackKey, so payment_type,
     * including null, does not change which key is used.
     */
    void    getSdkKeys(){
        if(payment_type!=null) {
            if (payment_type.equals("session")|| payment_type.equals("term")) {
                Bootstrap.setPaystackKey(setPublicKey);
            } else {
                Bootstrap.setPaystackKey(setPublicKey);
            }
        }else{
            Bootstrap.setPaystackKey(setPublicKey);

        }

    }
    /**
     * Builds the Paystack charge from the card, the fee and the stored email, shows a progress
     * HUD, and passes the SDK's result to the matching server call.
     */
    void performCharge(co.paystack.android.model.Card Paycard) {
        //create a Charge object
        Charge charge = new Charge();
        //set the card to charge
        charge.setCard(Paycard);

        if(PayActivity.payableFee !=0) {
            // The amount is sent in hundredths of the currency unit, and the int cast drops any
            // further fraction. For example, 1234.567 × 100 = 123456.7, which is sent as 123456.
            charge.setAmount((int) (PayActivity.payableFee *100));

        }else{
            Toast.makeText(requireContext().getApplicationContext(), "fee is required", Toast.LENGTH_SHORT).show();

        }

        if(email!=null) {
            try {
                charge.setEmail(email);
            }catch (Exception e){
                Toast.makeText(requireContext().getApplicationContext(), ""+e.getMessage(), Toast.LENGTH_SHORT).show();

            }

        }else {
            Toast.makeText(requireContext().getApplicationContext(), "Your email is required for payment , please go to  your bio data form and give email", Toast.LENGTH_SHORT).show();
        }
        // This HUD is hidden here only in onError. The success paths hide ShowDialog.progressHUD
        // instead.
        ProgressHUD progressHUD = ProgressHUD.show(getContext(), "", false, null);
        PaystackSdk.chargeCard(getActivity(), charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                // Subscriptions are stored in one call. Every other type, including null, first
                // records the transaction and then the fee.
                if(payment_type!=null) {
                    if (payment_type.equals("session") || payment_type.equals("term")) {
                        storeSubscription(transaction);
                    }else{
                        insertTransaction(transaction);
                    }
                }else insertTransaction(transaction);

            }
            // No action is taken when the SDK reaches its validation step.
            @Override
            public void beforeValidate(Transaction transaction) {

            }

            @Override
            public void onError(Throwable error, Transaction transaction) {
                Toast.makeText(requireActivity().getApplicationContext(), "Erorro"+error, Toast.LENGTH_SHORT).show();

                Log.d("PAY", "onError: "+error);
                progressHUD.hideDialog();


            }
        });
    }
    /**
     * Builds the subscription body from the intent data and the Paystack reference, then posts it
     * together with the stored user name. A "session" payment sends session_id and an empty
     * term_id. Any other type here ("term") sends one TermsItem per TermFee, with the session id
     * taken from the first entry.
     */
    private void storeSubscription(Transaction transaction) {
        ShowDialog.progressHUD.hideDialog();

        StoreSubscription student = new StoreSubscription();
        student.setPublicKey(setPublicKey);
        student.setPaymentType(payment_type);
        student.setReferenceId(transaction.getReference());
        student.setAmount(String.valueOf(PayActivity.payableFee));
        if (payment_type.equals("session")) {
            student.setSessionId(session_id);
            student.term_id="";
        }else{
            List<TermsItem> termsItemList = new ArrayList<>();
            for(int i=0; i<data.size(); i++ ){
                TermsItem termFee = new TermsItem();
                termFee.setTermName(data.get(i).termName);
                termFee.setTermId(data.get(i).term_id);
                termsItemList.add(termFee);
                student.setTerms((ArrayList<TermsItem>) termsItemList);
            }

            student.setSessionId(data.get(0).session_id);
        }

        new ShowDialog(getActivity()).show(true);

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        SharedPreferenceManager spf=new  SharedPreferenceManager(requireContext());

        // Assumes the stored user info holds a LoginResponse. Its user name is sent beside the
        // body.
        LoginResponse userName=        (LoginResponse)spf.getUserInfo().getData();

        Call<BaseResponse> call = apiInterface.storeSubscription(Constants.getHeaders(),userName.getUserName(),
                student);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                            if (response.body().isOk()) {
                                if (!TextUtils.isEmpty(response.body().getMessage())) {

                                    // An ok answer with a message shows a Success alert that
                                    // leaves the screen on OK. An ok answer with an empty message
                                    // shows nothing.
                                    alertView(response.body().getMessage(), "Success", true);
                                }
                            } else if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            } else {
                                if (!TextUtils.isEmpty(response.body().getMessage())) {
                                    alertView(response.body().getMessage(), "Error", false);

                                }
                            }
                        }

                    }else {
                        Toast.makeText(requireActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();

                    }
                }


            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (t.getMessage().equalsIgnoreCase("Unable to resolve host \"portal.example\": No address associated with hostname")) {
                    Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();

                }
            }
        });


    }

    /**
     * Runs only after insertTransaction got an ok answer, so reference_id already holds the
     * Paystack reference. It posts the paid and outstanding amounts, the "online" type, the
     * selected items and the reassign value against FeesInfoFragment.feeID. An ok answer opens the
     * receipt popup and sets onlinepayFlag true. Any other non-logout body sets it false.
     */
    private void addFee() {
        ShowDialog.progressHUD.hideDialog();

        Addfee fee=new Addfee();
        // The fee is converted through its text form to a float. For example, 1500.5 becomes
        // "1500.5" and then 1500.5f.
        fee.paidAmount= Float.parseFloat(String.valueOf(PayActivity.payableFee));
        fee.outstanding_amount=PayActivity.outstandingAmount ;
        fee.type="online";
        fee.reference_id=reference_id;
        fee.public_key=setPublicKey;
        fee.items.clear();
        fee.setItems(Constants.staticArrayList);
        new ShowDialog(getActivity()).show(true);
        fee.reassign=Constants.ReassignVALUE;
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse<GetSchoolFeeResponse.StudentFee>> call = apiInterface.addfee(Constants.getHeaders(),fee,FeesInfoFragment.feeID);
        call.enqueue(new Callback<BaseResponse<GetSchoolFeeResponse.StudentFee>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetSchoolFeeResponse.StudentFee>> call, Response<BaseResponse<GetSchoolFeeResponse.StudentFee>> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                            if (response.body().isOk()) {
                                showPopupSuccess(response.body().getData());
                                PayActivity.onlinepayFlag = true;
                            } else if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            } else {
                                PayActivity.onlinepayFlag = false;
                                if (!TextUtils.isEmpty(response.body().getMessage())) {
                                    alertView(response.body().getMessage(), "Error", false);

                                }
                            }
                        }

                    }else {
                        // The error answer as the portal sends it, or its status for any other body
                        BaseResponse error = BaseResponse.fromError(response);
                        Toast.makeText(requireActivity().getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                }


            @Override
            public void onFailure(Call<BaseResponse<GetSchoolFeeResponse.StudentFee>> call, Throwable t) {
                if (t.getMessage().equalsIgnoreCase("Unable to resolve host \"portal.example\": No address associated with hostname")) {
                    Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    /**
     * Saves the reference into reference_id before the request so that addFee can send it. It then
     * records the Paystack transaction as "tuition" for FeesInfoFragment.student_fee_id. Only an
     * ok answer moves on to addFee.
     */
    private void insertTransaction(Transaction transaction) {
        reference_id=transaction.getReference();
        LoginResponse data = (LoginResponse) manager.getUserInfo().getData();
        String username = data.getUserName();
        String public_key=setPublicKey;


        new ShowDialog(getActivity()).show(true);

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        Call<BaseResponse> call = apiInterface.addTransaction(Constants.getHeaders(),transaction.getReference(), username, public_key,"tuition",FeesInfoFragment.student_fee_id,"","paystack");
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                            if (response.body().isOk()) {
                                addFee();
                            } else if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            } else {
                                if (!TextUtils.isEmpty(response.body().getMessage())) {
                                    alertView(response.body().getMessage(), "Error", false);

                                }
                            }
                        }

                    }else {
                        Toast.makeText(requireActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();

                    }
                }


            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (t.getMessage().equalsIgnoreCase("Unable to resolve host \"portal.example\": No address associated with hostname")) {
                    Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    /**
     * Builds the receipt view and shows it inside a non-cancelable AlertDialog through setView.
     * The download button appears only for "session" and "term" payments. Close goes back for
     * those types; for other types it opens FeeActivity with "movetoReciept" set and finishes this
     * activity.
     */
    public void showPopupSuccess(GetSchoolFeeResponse.StudentFee studentFee) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog alertDialog = builder.create();
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint({"InflateParams", "LocalSuppress"}) View dialogView = inflater.inflate(R.layout.popup_payment_success, null);
        PopupWindow popupWindow = new PopupWindow(dialogView);
        popupWindow.setAnimationStyle(R.style.MyAniam);

        // Back presses and outside touches do not dismiss the dialog, so it closes only through
        // the close or download buttons.
        alertDialog.setCancelable(false);

        popupWindow.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);

        popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(requireContext(), android.R.color.transparent)));
        Button downloadBtn = dialogView.findViewById(R.id.button_download);

        Button close = dialogView.findViewById(R.id.tv_close);
        close.setOnClickListener(view -> {
            if(payment_type!=null) {
                if (payment_type.equals("session") || payment_type.equals("term")) {
                    alertDialog.dismiss();
                    requireActivity().onBackPressed();
                }else{
                    requireActivity().startActivity(new Intent(getActivity(), FeeActivity.class).putExtra("movetoReciept",true));
                    alertDialog.dismiss();
                    requireActivity().finish();
                }
            }else  {
                requireActivity().startActivity(new Intent(getActivity(), FeeActivity.class).putExtra("movetoReciept",true));
                alertDialog.dismiss();
                requireActivity().finish();

            }


        });
        if(payment_type!=null) {
            if (payment_type.equals("session") || payment_type.equals("term")) {
                downloadBtn.setVisibility(View.VISIBLE);
            }else{
                downloadBtn.setVisibility(View.GONE);
            }

        } else {
            downloadBtn.setVisibility(View.GONE);
        }
           downloadBtn.setOnClickListener(view2 -> {
               alertDialog.dismiss();

               // Makes sure a "School Receipts" folder exists on external storage before the
               // download starts.
               File folder = new File(Environment.getExternalStorageDirectory() + "/School Receipts");
               if (!folder.exists()) {
                   folder.mkdirs();
               }
               // The PDF link from addFee's answer is saved under subscription names for
               // "session"/"term" payments and under fee-receipt names otherwise.
               if(payment_type!=null) {
                    if (payment_type.equals("session") || payment_type.equals("term")) {

                        new FileDownloader(getActivity())
                                .downloadFile(studentFee.pdfLink, "SubscriptionReciept", "subscription", "subscription");

                    } else {
                        new FileDownloader(getActivity())
                                .downloadFile(studentFee.pdfLink, "FeeReceipt", "feeReceipt", "fee");
                    }
               }else {
                   new FileDownloader(getActivity())
                           .downloadFile(studentFee.pdfLink, "FeeReceipt", "feeReceipt", "fee");
               }




           });

           alertDialog.setView(dialogView);
           alertDialog.show();

    }

    /**
     * With leaveScreen true, OK also leaves the screen: it finishes the activity when the stored origin is
     * "report", otherwise it goes back.
     */
    private void alertView(String message, String title, boolean leaveScreen) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialogInterface, i) -> {
            if (leaveScreen) {
                SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(requireActivity().getApplicationContext());
                // The stored origin is read when OK is pressed, not when the dialog is built.
                if(sharedPreferenceManager.getFromwhere().equals("report")){
                    dialogInterface.dismiss();
                    requireActivity().finish();
                }else {
                    dialogInterface.dismiss();
                    requireActivity().onBackPressed();

                }

            } else {
                dialogInterface.dismiss();
            }

        });
        dialog.show();
    }

}
