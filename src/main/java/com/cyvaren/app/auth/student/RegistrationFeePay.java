/*
 * Collects a card and a payer email for a student registration payment, charges the card through
 * the Paystack SDK, records the payment on the server and then submits the registration. On view
 * creation it reads the shared RegistrationStudentActivity.registrationStudentModel. Depending on
 * whether Constants.CHECKREGISTERFEE is "subscription", it loads either subscription data, which
 * also supplies the Paystack public key, or the registration fee plus business account keys
 * through two separate calls. A valid card opens an email popup, and confirming it runs
 * performCharge. A successful charge goes through checkInformation to storeSubs or
 * insertTransaction, and each of those calls registration on success. A successful registration
 * saves the model locally and offers a receipt download through downloadInvoice and
 * showPopupSuccess.
 */
package com.cyvaren.app.auth.student;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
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
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.download_manager.FileDownloader;
import com.cyvaren.app.parent.menu.items.fee.StoreSubscription;
import com.cyvaren.app.parent.menu.items.fee.TermsItem;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.student.Data;
import com.cyvaren.app.server.model.response.student.GetRegistrationFee;
import com.cyvaren.app.server.model.response.student.SubscriptionData;
import com.cyvaren.app.tools.Bootstrap;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Pattern;

import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationFeePay extends Fragment {

    /**
     * Holds the fee that is shown and charged. It starts as an empty GetRegistrationFee in
     * onCreateView. In fee mode it is replaced by the server response, and in subscription mode it
     * is filled with a Data built locally. setData and performCharge both read getData() from it,
     * so by the time they run it must hold data.
     */
    GetRegistrationFee registrationFee;
    CardForm cardForm;
    TextView amount;
    /**
     * email is the father's email, read once when the view is created. publicKey, bussinesName and
     * the other key are filled asynchronously by getSubscriptionFeeDetail or getSdkKeys. publicKey
     * is sent later with the transaction or subscription record.
     */
    String email,publicKey,secretKey,bussinesName;
    private TextView title,description,tv_fee;

    /**
     * Whole-currency total used in subscription mode. It is copied from
     * Constants.TotalRegistrationFee only when that value is non-zero, otherwise it keeps the int
     * default of 0. It appears in the subscription labels, is multiplied by 100 for the charge and
     * is sent as the stored subscription amount.
     */
    int totalAmount;


    public RegistrationFeePay() {
        // Required empty public constructor
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.registration_fee_payment, container, false);

        registrationFee = new GetRegistrationFee();

        // A null father email is normalised to "" so the field is never null for the popup prefill
        // or for the null check in performCharge.
        if(RegistrationStudentActivity.registrationStudentModel.fatherEmail == null){
            email="";
        }else{
            email = RegistrationStudentActivity.registrationStudentModel.fatherEmail;
        }

        // When the constant is zero, totalAmount is left alone instead of being overwritten.
        if(Constants.TotalRegistrationFee != 0){
            totalAmount=Constants.TotalRegistrationFee;
        }


        title = view.findViewById(R.id.title);
        description = view.findViewById(R.id.des);
        tv_fee = view.findViewById(R.id.fee);

        cardForm = view.findViewById(R.id.card_form);
        // The amount label and the pay button are looked up from the card form's root view, so
        // they can sit anywhere in the same view hierarchy, not only inside the CardForm widget.
        amount = cardForm.getRootView().findViewById(R.id.payment_amount);
        Button btnPay = cardForm.getRootView().findViewById(R.id.btn_pay);
        btnPay.setText("Pay Now ");

        // The CardForm card is copied into a Paystack Card. Only cards that pass Paystack's
        // isValid reach the email popup. Any other card gets a toast and is not charged.
        cardForm.setPayBtnClickListner(card -> {

            co.paystack.android.model.Card card1 = new co.paystack.android.model.Card(card.getNumber(), card.getExpMonth(), card.getExpYear(), card.getCVC());

            if (card1.isValid()) {
                showPopup(card1, email);
            } else {
                Toast.makeText(requireContext().getApplicationContext(), "Your Card Details are not valid ", Toast.LENGTH_SHORT).show();
            }

        });

        // Chooses the mode. In subscription mode one call supplies both the keys and the display
        // data. Otherwise getFeeDetails and getSdkKeys run at the same time and can finish in
        // either order, because they fill separate fields.
        if(Constants.CHECKREGISTERFEE.equals("subscription")){
            getSubscriptionFeeDetail();
        }else{
            getFeeDetails();
            getSdkKeys();
        }

        return  view;

    }

    /**
     * Loads the subscription payment settings through ServerApi and wraps them in a
     * GetRegistrationFee, so that setData and performCharge can handle both modes the same way.
     */
    private  void getSubscriptionFeeDetail(){

        new ShowDialog(getActivity()).show(true);

        ServerApi.getSubscriptionFeeDat(getActivity(),"subscription", response -> {

            new ShowDialog(getActivity()).hide(true);

            // Here status 200 means success. getFeeDetails and getSdkKeys instead treat statusCode
            // 1 as failure. Null data or any other status only shows the server message.
            if (response.getStatusCode() == 200) {

                if(response.getData() == null){
                    Toast.makeText(requireContext().getApplicationContext(), "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                }else{

                    // Each key is copied only when present, so a missing value leaves any earlier
                    // value in place. The public key also goes to Bootstrap.setPaystackKey, which
                    // must happen before any charge is attempted.
                    if(response.getData().getPublicKey() != null){
                        publicKey = response.getData().getPublicKey();
                        Bootstrap.setPaystackKey(publicKey);
                    }
                    if(response.getData().getSecretKey() != null){
                        secretKey = response.getData().getSecretKey();
                    }
                    if(response.getData().getBusinessName() != null){
                        bussinesName = response.getData().getBusinessName();
                    }
                    SubscriptionData subscriptionData = response.getData();

                    // Builds a registration-fee Data from the subscription response so setData can
                    // display it. Several positions get 0, "" or the business name repeated.
                    registrationFee.setData(new Data(subscriptionData.getSchoolId(),response.getData().getId(),0,0,response.getData().getBusinessName(),response.getData().getPublicKey(),response.getData().getSecretKey(),"","",response.getData().getBusinessName(),response.getData().getBusinessName(),""));


                    setData(registrationFee);
                }

            } else {
                Toast.makeText(requireContext().getApplicationContext(), "" + response.getMessage(), Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * Shows a full-screen, focusable popup with the email already filled in. The card is captured
     * by the click lambda, so it is charged only after the user confirms here.
     */
    @SuppressLint("InflateParams")
    private void showPopup(co.paystack.android.model.Card card, String email) {

        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.email_popup, null, false);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        boolean focusable = true;
        // Focusable is true so the EditText inside the popup can receive keyboard input.
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.setAnimationStyle(R.style.MyAniam);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));


        TextView rcptSubmit = popupView.findViewById(R.id.rcpt_submit);
        TextView makePayment = popupView.findViewById(R.id.make_payment);

        EditText emaildfromUser = popupView.findViewById(R.id.ed_email);

        emaildfromUser.setText(email);

        // The make_payment view only closes the popup. Nothing is charged from it.
        makePayment.setOnClickListener(v -> popupWindow.dismiss());
        rcptSubmit.setOnClickListener(v -> {

            // The popup is dismissed before validation, so an invalid email closes it anyway, and
            // the user has to press Pay again.
            popupWindow.dismiss();

            if (emailValidator(emaildfromUser.getText().toString())) {

                // Writing back to the shared model matters for two reasons. performCharge takes
                // the charge email from fatherEmail rather than from the local email field, and
                // registration later sends this same model.
                RegistrationStudentActivity.registrationStudentModel.fatherEmail = emaildfromUser.getText().toString();

                performCharge(card);
            } else {
                Toast.makeText(requireContext().getApplicationContext(), "Use valid Email", Toast.LENGTH_SHORT).show();
            }

        });

        // showAtLocation can throw BadTokenException when the window token is no longer valid. In
        // that case the popup is simply not shown and the exception is only printed.
        try {
            popupWindow.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 17);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }


// get registration details

    public void getFeeDetails(){

        // Fetches the registration fee for the model's userName and sessionId with type "fee". A
        // non-2xx reply shows the parsed error body. A body with statusCode 1 counts as a
        // server-side failure. Only a body with non-null data replaces registrationFee and updates
        // the labels.
        new ShowDialog(getActivity()).show(true);

        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);

        retrofit2.Call<GetRegistrationFee> call = apiService.getRegistrationFeeDetails(Constants.getHeaders(),RegistrationStudentActivity.registrationStudentModel.userName,"fee", String.valueOf(RegistrationStudentActivity.registrationStudentModel.sessionId));

        call.enqueue(new Callback<GetRegistrationFee>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(@NonNull retrofit2.Call<GetRegistrationFee> call, @NonNull Response<GetRegistrationFee> response) {

                new ShowDialog(getActivity()).hide(true);

                if (!response.isSuccessful()) {
                    Toast.makeText(requireContext().getApplicationContext(), "" + BaseResponse.fromError(response).getMessage(), Toast.LENGTH_SHORT).show();
                } else if (Objects.requireNonNull(response.body()).getStatusCode() == 1) {
                    Toast.makeText(requireContext().getApplicationContext(), "" + response.body().getMessage(), Toast.LENGTH_SHORT).show();
                } else {

                    if(response.body().getData() == null){
                        Toast.makeText(requireContext().getApplicationContext(), "" + response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }else{

                        registrationFee = response.body();
                        setData(registrationFee);
                    }

                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onFailure(@NonNull retrofit2.Call<GetRegistrationFee> call, @NonNull Throwable t) {

                new ShowDialog(getActivity()).hide(true);

                // Only a case-insensitive exact match of this host-resolution message gets the
                // connectivity hint. Every other failure shows the raw throwable message. The same
                // check is repeated in each network callback below.
                if ("Unable to resolve host \"school-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });



    }
    /**
     * Fills the title, the description and both amount labels. Callers must set or check getData()
     * first. A non-null description is rendered as HTML first, but in subscription mode it is then
     * overwritten with plain text and the amounts show "₦ " plus totalAmount. In fee mode the
     * labels show the model's currencyString followed by the fee string. For example, currency "₦"
     * and fee "5000" give "₦ 5000".
     */
    @SuppressLint("SetTextI18n")
    void setData(GetRegistrationFee registrationFee){

        if(registrationFee.getData().getDescription() != null){
            description.setText(Html.fromHtml(""+registrationFee.getData().getDescription()));
        }

        String currencyString = RegistrationStudentActivity.registrationStudentModel.currencyString;
        if(Constants.CHECKREGISTERFEE.equals("subscription")){
            description.setText(registrationFee.getData().getDescription());
            amount.setText("₦ " + totalAmount);
            tv_fee.setText("₦ " + totalAmount);
            title.setText("Subscription Fee");
        }else{
            title.setText("" + registrationFee.getData().getTitle());
            amount.setText(currencyString+" " + registrationFee.getData().getFee());
            tv_fee.setText(currencyString+" " + this.registrationFee.getData().getFee());
        }


    }



    ///email Validator

    public boolean emailValidator(String emaildfromUser){

        String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*" +
                "(\\.[A-Za-z]{2,})$";

        Pattern pat = Pattern.compile(emailPattern);
        return pat.matcher(emaildfromUser).matches();
    }

    /// get SDK keys

    void getSdkKeys(){

        // Fetches the "business_account" record for the same user and session and reads the keys
        // from the first element only. When data is non-null, the list is assumed to have at least
        // one entry. statusCode 1 shows the message, and null data only logs it.
        ServerApi.getRegistrationFeeDetails(getActivity(),RegistrationStudentActivity.registrationStudentModel.userName,RegistrationStudentActivity.registrationStudentModel.sessionId,"business_account", result -> {

            if (result.getStatusCode() == 1) {
                Toast.makeText(requireContext().getApplicationContext(), "" + result.getMessage(), Toast.LENGTH_SHORT).show();
            } else {

                if(result.getData() != null){
                    if(result.getData().get(0).getPublic_key() != null){
                        publicKey = result.getData().get(0).getPublic_key();
                        Bootstrap.setPaystackKey(publicKey);
                    }
                    if(result.getData().get(0).getSecret_key() != null){
                        secretKey = result.getData().get(0).getSecret_key();
                    }
                    if(result.getData().get(0).getBusiness_name() != null){
                        bussinesName = result.getData().get(0).getBusiness_name();
                    }
                }else{
                    Log.e("result.getMessage()",result.getMessage());
                }

            }

        });
    }

  /// Perform charge

    void performCharge(co.paystack.android.model.Card card){

        // Builds a Paystack Charge and starts the card charge behind a progress HUD that cannot be
        // cancelled. Amounts are sent in the smallest currency unit, so whole amounts are
        // multiplied by 100. A fee string "5000" becomes 500000, and a subscription totalAmount of
        // 2500 becomes 250000.
        Charge charge = new Charge();
        charge.setCard(card);

        // Both modes set the amount only when getFee() is non-null. In fee mode the fee must parse
        // as a plain integer, because Integer.parseInt throws NumberFormatException on a value
        // such as "5000.00".
        if(registrationFee.getData().getFee() != null){
            if(Constants.CHECKREGISTERFEE.equals("subscription")){
                // Paystack takes the amount in kobo, as the registration fee below
                charge.setAmount(totalAmount * 100);
            }else{
                charge.setAmount(Integer.parseInt(registrationFee.getData().getFee()) * 100);
            }
        }else {
            Toast.makeText(requireContext().getApplicationContext(), "fee is required", Toast.LENGTH_SHORT).show();
        }

        // The charge email is the shared model's fatherEmail, which showPopup has just set from
        // the validated input.
        if (email != null) {
            charge.setEmail(RegistrationStudentActivity.registrationStudentModel.fatherEmail);
        }else {
            Toast.makeText(requireContext().getApplicationContext(), "Your email is required for payment , please go to  your biodata form and give email", Toast.LENGTH_SHORT).show();
        }

        ProgressHUD progressHUD = ProgressHUD.show(getContext(), "", false, null);

        // On success Paystack returns the transaction, whose reference is recorded next. onError
        // only shows and logs the error and hides the HUD.
        PaystackSdk.chargeCard(getActivity(), charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                // The HUD is hidden before the follow-up server calls, because those calls show
                // their own ShowDialog.
                progressHUD.hideDialog();
                checkInformation(transaction);
            }

            @Override
            public void beforeValidate(Transaction transaction) {
            }

            @Override
            public void onError(Throwable error, Transaction transaction) {
                Toast.makeText(requireActivity().getApplicationContext(),"Erorr"+error,Toast.LENGTH_SHORT).show();

                Log.d("PAY", "onError: "+error);
                progressHUD.hideDialog();
            }


        });
    }



    /// download fee receipt

    public void downloadInvoice() {


        // Requests the fee receipt for the model's userName. It is reached only from the
        // registration success dialog. An ok body opens showPopupSuccess with that body. A body
        // that is not ok shows an error dialog, but only if it carries a message. HTTP errors show
        // the parsed error message.
        new ShowDialog(getActivity()).show(true);

        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);

        retrofit2.Call<BaseResponse> call = apiInterface.downloadInvoice(Constants.getHeaders(), RegistrationStudentActivity.registrationStudentModel.userName);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {

                new ShowDialog(getActivity()).hide(true);

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            showPopupSuccess(response.body());

                        } else {

                            if (!TextUtils.isEmpty(response.body().getMessage())) {
                                alertView(response.body().getMessage(), "Error");
                            }
                        }
                    }
                } else {
                    BaseResponse result = BaseResponse.fromError(response);
                    Toast.makeText(requireActivity().getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<BaseResponse> call, @NonNull Throwable t) {

                new ShowDialog(getActivity()).hide(true);

                if ("Unable to resolve host \"school-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /// add transaction

    private void insertTransaction(Transaction transaction){

        // Fee mode's step after a successful charge. It records the Paystack reference, the user
        // name and publicKey as a "registration" payment with provider "paystack". It moves on to
        // registration() only when the server answers ok. Any other outcome stops the flow at this
        // point with a dialog or toast.
        String referenceId = transaction.getReference();
        String userName = RegistrationStudentActivity.registrationStudentModel.userName;
        String publickey = publicKey;

        new ShowDialog(getActivity()).show(true);

        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);

        retrofit2.Call<BaseResponse> call = apiService.addRegisterationTransaction(Constants.getHeaders(),referenceId,userName,publickey,"registration","","paystack");

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {

                new ShowDialog(getActivity()).hide(true);

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk()) {
                            registration();
                        } else {

                            if (!TextUtils.isEmpty(response.body().getMessage())) {
                                alertView(response.body().getMessage(), "Error");
                            }
                        }
                    }
                } else {
                    BaseResponse result;
                    result = BaseResponse.fromError(response);
                    Toast.makeText(requireActivity().getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<BaseResponse> call, @NonNull Throwable t) {

                new ShowDialog(getActivity()).hide(true);

                if ("Unable to resolve host \"school-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });



    }

    /**
     * Shows a single-button dialog. Note the argument order: message first, then title.
     */
    private void alertView(String message, String title) {


        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (shownDialog, which) -> shownDialog.dismiss());
        dialog.show();


    }

    /**
     * The success layout is displayed through the AlertDialog's setView. The dialog cannot be
     * cancelled and the close button is hidden, so the dialog closes only through the download
     * button's handler.
     */
    @SuppressLint("SetTextI18n")
    public void showPopupSuccess(BaseResponse response) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = getLayoutInflater();
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.popup_payment_success, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, true);
        popupWindow.setAnimationStyle(R.style.MyAniam);
        dialog.setCancelable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        Button docFile = popupView.findViewById(R.id.button_download);
        Button close = popupView.findViewById(R.id.tv_close);

        docFile.setVisibility(View.VISIBLE);
        close.setVisibility(View.GONE);


        // Download dismisses the dialog, creates a fixed folder on external storage if it is
        // missing, and then passes the server's download link to FileDownloader with fixed name
        // and type arguments.
        docFile.setOnClickListener(v -> {

            dialog.dismiss();

            String downloadLink = response.getDownload_link();
            File storageDir = new File(Environment.getExternalStorageDirectory() + "/Demo Academy");
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }

            FileDownloader downloader = new FileDownloader(getActivity());
            downloader.downloadFile(downloadLink,"FeeReceipt","feeReceipt","registration");


        });



        dialog.setView(popupView);
        dialog.show();
    }


    /// Registration api

    public void registration() {

           // Submits the whole shared model without an auth token, after the charge has been
           // recorded. If terms is missing or empty, it first falls back to the default list in
           // Constants.registrationStudentModel.
           if (RegistrationStudentActivity.registrationStudentModel.terms == null || RegistrationStudentActivity.registrationStudentModel.terms.isEmpty()){
               RegistrationStudentActivity.registrationStudentModel.terms = Constants.registrationStudentModel;
           }





        new ShowDialog(getActivity()).show(true);

        ApiInterface apiService = APIClient.getClient().create(ApiInterface.class);
        retrofit2.Call<BaseResponse> call = apiService.registration(Constants.getHeadersWithoutToken(),RegistrationStudentActivity.registrationStudentModel);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {


                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // On ok, the model is saved to shared preferences before the dialog
                        // appears, so the local data is kept even if the user never taps ok.
                        // Tapping ok starts the receipt download.
                        if (response.body().isOk()) {

                            saveStudentData(RegistrationStudentActivity.registrationStudentModel);

                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Payment Successful")
                                    .setMessage("Your registration is being processed and the information provided is subject to approval")
                                    .setCancelable(false)
                                    .setPositiveButton("ok", (dialog, which) -> {
                                        dialog.dismiss();

                                        downloadInvoice();
                                    }).show();

                        } else {

                            // A body that is not ok shows the server message. Tapping ok then
                            // restarts at LoginActivity with a cleared task, which ends this
                            // registration flow.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Registration Error")
                                    .setMessage(response.body().getMessage())
                                    .setCancelable(false)
                                    .setPositiveButton("ok", (dialog, which) -> {

                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);

                                        dialog.dismiss();
                                    }).show();


                        }


                    }
                } else {
                    BaseResponse result;
                    result = BaseResponse.fromError(response);
                    Toast.makeText(requireActivity().getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<BaseResponse> call, @NonNull Throwable t) {

                new ShowDialog(getActivity()).hide(true);

                if ("Unable to resolve host \"school-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });



    }

    /**
     * Routes a successful charge by the same CHECKREGISTERFEE flag that chose the data source.
     * Subscription charges are stored as subscriptions, other charges as registration
     * transactions, and both paths lead to registration().
     */
    private void checkInformation(Transaction data){
        if(Constants.CHECKREGISTERFEE.equals("subscription")){
            storeSubs(data);
        }else{
            insertTransaction(data);
        }
    }


    /**
     * Builds the subscription record from publicKey, the user name, the Paystack reference and
     * totalAmount. The amount is sent in whole units, so a total of 2500, charged as 250000, is
     * stored as "2500".
     */
    private void storeSubs(Transaction data){


        StoreSubscription storeSubscription = new StoreSubscription();
        storeSubscription.setPublicKey(publicKey);

        storeSubscription.setUser_name(RegistrationStudentActivity.registrationStudentModel.userName);
        storeSubscription.setReferenceId(data.getReference());
        // the subscription total that was charged
        storeSubscription.setAmount(String.valueOf(totalAmount));




        // isSessionActive decides the scope. If true, the payment covers the whole session and
        // term_id is empty. If false, it covers the individual terms taken from the model. Both
        // branches send the session id.
        if(Constants.SUBSCRIPTIONData.isSessionActive()){

            storeSubscription.setSessionId(String.valueOf(RegistrationStudentActivity.registrationStudentModel.sessionId));
            storeSubscription.term_id = "";
            storeSubscription.setPaymentType("session");
        }else{
            storeSubscription.setPaymentType("term");

            ArrayList<TermsItem> termsItems = new ArrayList<>();

            // Each model term becomes a TermsItem, with its value as the name and its id as a
            // string. setTerms receives the same growing list on every pass, so after the loop it
            // holds all terms. With an empty terms list, setTerms is never called.
            for(int i = 0; i < RegistrationStudentActivity.registrationStudentModel.terms.size(); i++){

                TermsItem termsItem = new TermsItem();
                termsItem.setTermName(RegistrationStudentActivity.registrationStudentModel.terms.get(i).getValue());
                termsItem.setTermId(String.valueOf(RegistrationStudentActivity.registrationStudentModel.terms.get(i).getId()));
                termsItems.add(termsItem);

                storeSubscription.setTerms(termsItems);
            }

            storeSubscription.setSessionId(String.valueOf(RegistrationStudentActivity.registrationStudentModel.sessionId));

        }

        new ShowDialog(getActivity()).show(true);

        ApiInterface service = APIClient.getClient().create(ApiInterface.class);

        retrofit2.Call<BaseResponse> call = service.storeSubscription(Constants.getHeaders(),"",storeSubscription);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {

                new ShowDialog(getActivity()).hide(true);

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // On ok this continues to registration(), the same as the fee-mode path.
                        if (response.body().isOk()) {
                            registration();
                        } else {

                            if (!TextUtils.isEmpty(response.body().getMessage())) {
                                alertView(response.body().getMessage(), "Error");
                            }
                        }
                    }
                } else {
                    BaseResponse result;
                    result = BaseResponse.fromError(response);
                    Toast.makeText(requireActivity().getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<BaseResponse> call, @NonNull Throwable t) {

                new ShowDialog(getActivity()).hide(true);

                if ("Unable to resolve host \"school-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(requireActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    ///shared Preferences
    private void saveStudentData(RegistrationStudentModel studentData) {

        // requireActivity throws IllegalStateException if the fragment is detached by the time the
        // registration response arrives. The write itself goes through the application context.
        Context ctx = requireActivity().getApplicationContext();

        new SharedPreferenceManager(ctx).saveStudentRegistrationData(studentData);
    }
}
