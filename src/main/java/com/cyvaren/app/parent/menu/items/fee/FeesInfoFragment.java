/*
 * Lists a student's school fees and drives payment of a chosen fee, either online through a
 * gateway or offline by uploading an image of a bank receipt. getFeesInfo loads the list on
 * create, on resume and on swipe refresh. A tapped row opens showPopup, where items are toggled or
 * edited in showFeeEditItem, and setTaxesAndDiscount recomputes the total after each change. Steps
 * pass their results on through static state: feeID, PayActivity.payableFee and outstandingAmount,
 * FeeFragment.outstanding, and Constants.staticArrayList and ReassignVALUE. The offline path runs
 * showChannelSelection, showReceiptSourceDialog, onActivityResult and showReceiptDialog in turn,
 * and its upload reads what showPopup stored, so that popup must come first.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.adapter.RecyclerItemClickListener;
import com.cyvaren.app.auth.student.PaymentGateWaySelectionFragment;
import com.cyvaren.app.auth.student.StringCustomAdapter;
import com.cyvaren.app.download_manager.FileDownloader;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.paymentsdk.module.RemitaFeePaymentFragment;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.student.Data;
import com.cyvaren.app.server.model.response.student.GetRegistrationFeeBusiness;
import com.cyvaren.app.server.model.response.student.PaymentData;
import com.google.android.gms.common.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own listener in three roles: fee rows report taps through onItemClicked, the
 * swipe layout calls onRefresh, and the receipt dialog's amount field reports edits to
 * afterTextChanged. Much of its state is static, so every instance shares it and it outlives any
 * one of them.
 */
public class FeesInfoFragment extends Fragment implements FeesInfoAdapter.OnReciptItemlistener, SwipeRefreshLayout.OnRefreshListener,
        TextWatcher {
    /**
     * Both ids are rewritten each time showPopup opens a fee, so they always hold the ids of the
     * fee opened last, whichever instance opened it.
     */
    public static int feeID, student_fee_id;
    /**
     * This is the amount field of the most recent receipt dialog; showReceiptDialog replaces it
     * each time it runs, and afterTextChanged reformats whatever this field points to.
     */
    EditText receiptAmount;
    String current = "";
    /**
     * This flag decides whether the upload sends PayActivity.outstandingAmount or 0. Only
     * setTaxesAndDiscount sets it to true, and showPopup resets it to false, so it is true only
     * after an item was toggled or edited in the current popup.
     */
    Boolean outstandingBoolean = false;
    Intent intent;
    /**
     * Before any channel is chosen, both are null, and the payment channel that showReceiptDialog
     * captures is then null as well.
     */
    String channel, onlineBanking;
    private RecyclerView recyclerView;
    private TextView btRecipt;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FeesInfoAdapter adapter;
    private TextView noInfoText;
    private SharedPreferenceManager spm;
    /**
     * This holds the latest server list after sorting; the adapter is given this same object, so
     * the index passed to onItemClicked picks the matching fee.
     */
    private List<GetSchoolFeeResponse> list;
    private RelativeLayout mainContainer;
    Context context;
    String enter_amount;
    /**
     * This holds the data URI of the last receipt image, assigned in onActivityResult on each
     * successful pick or capture.
     */
    private String base64;
    private List<PaymentData> list1;
    /**
     * The three request codes are distinct values, so onRequestPermissionsResult and
     * onActivityResult can tell the camera permission, the gallery pick and the camera capture
     * apart.
     */
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    private static final int PICK_RECEIPT_IMAGE = 22;
    private static final int CAMERA_REQUEST = 1888;
    /**
     * This is a field rather than a local because setTaxesAndDiscount and the make-payment
     * handlers read it; it refers to the total of the popup opened last.
     */
    TextView totalPrice;
    /**
     * The listener is static, so one registration serves every instance. It must be set before a
     * load returns a non-empty list, because setToolTip calls it directly.
     */
    public static ValueChanged valueChanged;
    /**
     * The field is filled only by the EditText constructor; the reference is weak, so this
     * fragment does not keep that view in memory.
     */
    private WeakReference<EditText> editTextWeakReference;

    /**
     * An empty public constructor lets the framework recreate the fragment, and newInstance relies
     * on it.
     */
    public FeesInfoFragment() {
    }

    public FeesInfoFragment(EditText editText) {
        editTextWeakReference = new WeakReference<>(editText);
    }

    /**
     * The list is stored in the arguments under "list". The cast requires an ArrayList, and any
     * other List type throws ClassCastException here.
     */
    public static Fragment newInstance(List<GetSchoolFeeResponse> list) {
        Fragment feesInfoFragment = new FeesInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", (ArrayList<GetSchoolFeeResponse>) list);
        feesInfoFragment.setArguments(args);
        return feesInfoFragment;
    }

    /**
     * PNG is lossless, so Bitmap.compress ignores the quality value of 90; the returned bytes are
     * the full encoded image held in memory.
     */
    public static byte[] toPngBytes(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 90, baos);
        return baos.toByteArray();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFeesInfo();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * This replaces the single shared listener that setToolTip calls after each non-empty load.
     */
    public static void setOnValueChangedListener(ValueChanged listener) {
        valueChanged = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        swipeRefreshLayout.setRefreshing(true);
        getFeesInfo();
    }

    /**
     * Each call builds a fresh service from APIClient and enqueues the request, so the method
     * returns at once and the callbacks run later on the main thread.
     */
    public void getFeesInfo() {
        ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
        apiInterface.getSchoolFee(Constants.getHeaders()).enqueue(new Callback<BaseResponse<List<GetSchoolFeeResponse>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<GetSchoolFeeResponse>>> call,
                                   Response<BaseResponse<List<GetSchoolFeeResponse>>> response) {
                // The null check covers a response to the fetch started in onCreate, which can
                // arrive before onCreateView has set swipeRefreshLayout.
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The body flags are tested in order: no connection, ok, then logout. A
                        // body that matches none of them, or a null body, changes nothing on
                        // screen.
                        if (response.body().isNoConnection())
                            Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
                        else if (response.body().isOk()) {
                            list = response.body().getData();
                            if (list != null && !list.isEmpty()) {
                                // Boolean.compare orders false before true, so fees whose
                                // getOutstanding() is false come first. List.sort is stable, so
                                // fees keep their server order within each group; for example,
                                // flags true, false, true become false, true, true. A list of one
                                // fee needs no sorting.
                                if (list.size() >= 2) {
                                    list.sort(new Comparator<GetSchoolFeeResponse>() {
                                        @Override
                                        public int compare(GetSchoolFeeResponse first, GetSchoolFeeResponse second) {
                                            return Boolean.compare(first.getOutstanding(), second.getOutstanding());
                                        }
                                    });
                                }
                                recyclerView.setVisibility(View.VISIBLE);
                                // The adapter receives the same list object, so list positions and
                                // row positions stay aligned for onItemClicked.
                                adapter.setData(list);
                                setToolTip();
                                noInfoText.setVisibility(View.GONE);
                            } else {
                                noInfoText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else if (response.body().isLogout())
                            Tools.logout(context);
                    }
                } else {
                    // A non-2xx response shows whatever text Tools.errorMessage derives from it.
                    Toast.makeText(context, Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<GetSchoolFeeResponse>>> call, Throwable t) {
                // The failure message is compared, ignoring case, with one fixed host-resolution
                // message, and only that text gets the connection hint; every other failure shows
                // its raw message after a leading space.
                if (t.getMessage().equalsIgnoreCase("Unable to resolve host \"fees.example\": No address associated with hostname")) {
                    Toast.makeText(context, "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The only action is to notify the static ValueChanged listener that the fee list has been
     * refreshed.
     */
    private void setToolTip() {
        valueChanged.onValueChange();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fees_info_fragment, container, false);
        spm = new SharedPreferenceManager(context);
        recyclerView = view.findViewById(R.id.recycler);
        btRecipt = view.findViewById(R.id.rcpt_submit);
        noInfoText = view.findViewById(R.id.nofeestext);
        mainContainer = view.findViewById(R.id.main_container);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animation);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new FeesInfoAdapter(getActivity(), new ArrayList<>());
        // setHasStableIds must come before setAdapter, because RecyclerView throws
        // IllegalStateException once the adapter has observers.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    /**
     * The options are matched by their label text, so a label in items must be changed together
     * with its equals check below.
     */
    private void showReceiptSourceDialog() {
        final CharSequence[] items = {"Take a Photo", "Choose From Gallery", "Cancel"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take a Photo")) {
                    // check Camera Permission
                    int checkPermissionCamera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
                    // If the camera permission is missing, the capture waits:
                    // onRequestPermissionsResult starts it once the user grants the permission.
                    if (checkPermissionCamera != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
                    } else {
                        // With no output Uri, ACTION_IMAGE_CAPTURE returns a small thumbnail
                        // Bitmap in the result's "data" extra, which onActivityResult reads.
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, CAMERA_REQUEST);
                    }
                } else if (items[item].equals("Choose From Gallery")) {
                    intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, PICK_RECEIPT_IMAGE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "camera permission granted", Toast.LENGTH_LONG).show();
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            } else {
                Toast.makeText(context, "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_RECEIPT_IMAGE && resultCode == Activity.RESULT_OK) {
            Uri selectedImage;
            if (data == null) {
                return;
            } else {
                try {
                    selectedImage = data.getData();
                    InputStream iStream = context.getContentResolver().openInputStream(selectedImage);
                    // The raw bytes read from the stream become the upload, and the Bitmap decoded
                    // from the same Uri is only the preview.
                    byte[] inputData = IOUtils.toByteArray(iStream);
                    Bitmap selectedbitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), selectedImage);
                    // Base64.NO_PADDING leaves off the trailing '=' characters; the
                    // "data:image/png;base64," prefix is then added in front of the encoded text.
                    String b64 = Base64.encodeToString(inputData, Base64.NO_PADDING);
                    // The assignment inside the call also stores the URI in the base64 field, and
                    // the dialog's parameter of the same name receives that same value.
                    showReceiptDialog(selectedbitmap, base64 = "data:image/png;base64," + b64);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // The thumbnail comes from the "data" extra described in showReceiptSourceDialog.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            showReceiptDialog(photo, base64 = "data:image/png;base64," + Base64.encodeToString(toPngBytes(photo), Base64.NO_PADDING));
        }

    }

    /**
     * A full-screen dialog shows the receipt image and the payable fee. Its submit button posts an
     * offline Addfee for feeID and shows the success popup when the server accepts it.
     */
    private void showReceiptDialog(Bitmap bitmap, String base64) {
        Dialog dialog = new Dialog(context);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(R.layout.custom_dialog);
        TextView cancel = dialog.findViewById(R.id.tv_cancel);
        ImageView receiptImage = dialog.findViewById(R.id.my_rcpt_image);
        TextView submit = dialog.findViewById(R.id.tv_submit);
        TextView fees = dialog.findViewById(R.id.fee);
        receiptAmount = dialog.findViewById(R.id.et_amount);

        // The channel is captured once, when the dialog opens: channel wins when it is set,
        // otherwise onlineBanking is used, and the value may be null if no channel was ever
        // chosen.
        final String paymentChannel = channel == null ? onlineBanking : channel;
        receiptImage.setImageBitmap(bitmap);


        final NumberFormat format = NumberFormat.getNumberInstance();
        // PayActivity.payableFee is the rounded total set by showPopup or by the last
        // setTaxesAndDiscount call; it is shown with locale grouping, so 12345 displays as
        // "12,345".
        fees.setText(PayActivity.currency + " " + format.format(PayActivity.payableFee));
        // This fragment's afterTextChanged regroups the typed amount. The upload takes
        // PayActivity.payableFee, not this field's text.
        receiptAmount.addTextChangedListener(this);

        submit.setOnClickListener(v -> {
            dialog.dismiss();
            final Addfee addfee = new Addfee();
            addfee.paidAmount = PayActivity.payableFee;
            // The remaining balance is sent only when setTaxesAndDiscount ran in the current
            // popup; otherwise 0 is sent.
            if (outstandingBoolean) {
                addfee.outstanding_amount = (double) PayActivity.outstandingAmount;
            } else {
                addfee.outstanding_amount = 0d;
            }
            addfee.attachment = base64;
            addfee.type = "offline";
            addfee.payment_channel = paymentChannel;
            // The items come from Constants.staticArrayList, which the receipt buttons in
            // showPopup fill just before showChannelSelection.
            addfee.items.clear();
            addfee.setItems(Constants.staticArrayList);
            // ReassignVALUE is written only by the yes and no buttons of the reassign question, so
            // when no item was ignored it keeps whatever value it last had.
            addfee.reassign = Constants.ReassignVALUE;
            // The loading dialog opens here and both callbacks hide it.
            new ShowDialog(context).show(true);
            ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
            apiInterface.addfee(Constants.getHeaders(), addfee, feeID).enqueue(new Callback<BaseResponse<GetSchoolFeeResponse.StudentFee>>() {
                @Override
                public void onResponse(Call<BaseResponse<GetSchoolFeeResponse.StudentFee>> call, Response<BaseResponse<GetSchoolFeeResponse.StudentFee>> response) {
                    new ShowDialog(context).hide(true);
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().isOk()) {
                                // The server's new outstanding amount is rounded to the nearest
                                // whole unit for FeeFragment.outstanding, so 1500.5 becomes 1501.
                                FeeFragment.outstanding = Math.round(response.body().getData().outstandingAmount.floatValue());
                                dialog.dismiss();
                                showPopupSuccess(response.body().getData());
                            } else if (response.body().isLogout()) {
                                Tools.logout(getActivity());
                            } else {
                                if (!TextUtils.isEmpty(response.body().getMessage()))
                                    alertView(response.body().getMessage(), "Error");
                            }
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(context, Tools.errorMessage(response), Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<GetSchoolFeeResponse.StudentFee>> call, Throwable t) {
                    new ShowDialog(context).hide(true);
                    if (t.getMessage().equalsIgnoreCase("Unable to resolve host \"fees.example\": No address associated with hostname")) {
                        Toast.makeText(context, "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A full-screen popup confirms that a receipt was received. Close relaunches FeeActivity with
     * the "movetoReciept" flag and finishes the current activity; download fetches the receipt PDF
     * from studentFee.pdfLink.
     */
    public void showPopupSuccess(GetSchoolFeeResponse.StudentFee studentFee) {

        View view = getLayoutInflater().inflate(R.layout.popup_payment_success, null, false);
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setAnimationStyle(R.style.MyAniam);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside can dismiss the popup, and it is
        // transparent so only the inflated layout shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        Button buttonDownload = view.findViewById(R.id.button_download);
        Button buttonClose = view.findViewById(R.id.tv_close);
        TextView paymentSuccess = view.findViewById(R.id.textView152);

        paymentSuccess.setText("Your payment evidence has been received and currently been processed, you will be notified on the school app once approved. Thank you for your patronage.");

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                context.startActivity(new Intent(context, FeeActivity.class).putExtra("movetoReciept", true));
                getActivity().finish();
            }
        });

        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The folder is created on external storage when missing; mkdirs makes any parent
                // folders too and returns false without throwing if it cannot.
                final File dir_image = new File(Environment.getExternalStorageDirectory() +
                        "/Sample School");
                if (!dir_image.exists()) {
                    dir_image.mkdirs();
                }

                new FileDownloader(getActivity()).downloadFile(studentFee.pdfLink, "FeeReceipt", "feeReceipt", "fee");
            }
        });
        try {
            // mainContainer serves only as the anchor that supplies the window token.
            // BadTokenException, thrown when that window is no longer valid, is logged instead of
            // crashing.
            popupWindow.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER_VERTICAL | Gravity.CENTER);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * A one-button dialog shows a server error message under the given title; OK only dismisses
     * it.
     */
    final void alertView(String message, String title) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    @SuppressLint("InflateParams")
    private void showPopup(GetSchoolFeeResponse data) {
        // context is set in onAttach, so until then nothing is shown.
        if (context != null) {
            final PopupWindow popupWindow = new PopupWindow(context);
            popupWindow.setAnimationStyle(R.style.MyAniam);
            View view = LayoutInflater.from(context).inflate(R.layout.fee_popup_new, null, false);
            popupWindow.setContentView(view);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            ArrayList<GetSchoolFeeResponse.Item> integerArrayList = new ArrayList<>();
            View closeIcon = view.findViewById(R.id.close_icon);
            TextView schoolName = view.findViewById(R.id.school_name);
            totalPrice = view.findViewById(R.id.total_price);
            TextView description = view.findViewById(R.id.textView46);
            TextView accountNo = view.findViewById(R.id.textView50);
            RelativeLayout main_container = view.findViewById(R.id.container_click);
            TextView rcpt_submit = view.findViewById(R.id.rcpt_submit);
            TextView makePayment = view.findViewById(R.id.make_payment);
            TextView txt_outstanding = view.findViewById(R.id.txt_outstanding);
            TextView rcpt_submit_partly = view.findViewById(R.id.rcpt_submit_partly);
            TextView subtotal = view.findViewById(R.id.subtotal);
            TextView dueDate = view.findViewById(R.id.textView55);
            TextView total_school_feeTax = view.findViewById(R.id.total_school_feeTax);
            TextView student_fee_tax = view.findViewById(R.id.student_fee_tax);
            TextView school_fee_discount = view.findViewById(R.id.school_fee_discount);
            TextView student_fee_discount = view.findViewById(R.id.student_fee_discount);
            // The session id is stored in a static field of PayActivity for the later payment
            // steps.
            PayActivity.session = data.sessionId;
            // For an offline fee, the offline status key picks the single label to show. Keys
            // outside the four handled here leave the layout's default visibility, and the
            // "not_paid" pass below decides those buttons.
            if (data.studentFee.get(0).payment_type.equalsIgnoreCase("offline")) {
                // A full payment still awaiting approval shows only its status text on a blue,
                // centred button, with no way to pay again.
                if (data.studentFee.get(0).offline_paystatus_key.equalsIgnoreCase("full_payment_awaiting")) {
                    rcpt_submit.setBackgroundResource(R.drawable.bg_blue);
                    txt_outstanding.setVisibility(View.GONE);
                    rcpt_submit_partly.setVisibility(View.GONE);
                    rcpt_submit.setText(data.studentFee.get(0).offline_status_text);
                    makePayment.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) rcpt_submit.getLayoutParams();
                    lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    rcpt_submit.setLayoutParams(lp1);
                } else if (data.studentFee.get(0).offline_paystatus_key.equalsIgnoreCase("partly_paid")) {
                    rcpt_submit.setVisibility(View.VISIBLE);
                    txt_outstanding.setVisibility(View.VISIBLE);
                    rcpt_submit_partly.setVisibility(View.VISIBLE);
                    rcpt_submit.setBackgroundResource(R.drawable.bg_yellow);
                    rcpt_submit.setText("Partly Paid");
                    rcpt_submit.setEnabled(false);
                    txt_outstanding.setText("Outstanding - " + data.studentFee.get(0).formatted_outstanding_amount);
                    FeeFragment.outstanding = Math.round(data.studentFee.get(0).outstandingAmount.floatValue());
                    rcpt_submit.setTextColor(getResources().getColor(R.color.black));
                    //partly paid
                    makePayment.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rcpt_submit.getLayoutParams();
                    lp2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    rcpt_submit.setLayoutParams(lp2);
                } else if (data.studentFee.get(0).offline_paystatus_key.equalsIgnoreCase("half_payment_awaiting")) {
                    rcpt_submit.setBackgroundResource(R.drawable.bg_yellow);
                    txt_outstanding.setVisibility(View.GONE);
                    rcpt_submit_partly.setVisibility(View.GONE);
                    rcpt_submit.setText(data.studentFee.get(0).offline_status_text);
                    rcpt_submit.setTextColor(getResources().getColor(R.color.black));
                    makePayment.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) rcpt_submit.getLayoutParams();
                    lp3.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    rcpt_submit.setLayoutParams(lp3);
                } else if (data.studentFee.get(0).offline_paystatus_key.equalsIgnoreCase("fully_paid")) {
                    rcpt_submit.setVisibility(View.VISIBLE);
                    txt_outstanding.setVisibility(View.GONE);
                    rcpt_submit_partly.setVisibility(View.GONE);
                    makePayment.setVisibility(View.GONE);
                    rcpt_submit.setText(data.studentFee.get(0).offline_status_text);
                    rcpt_submit.setBackgroundResource(R.drawable.bg_green);
                    RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) rcpt_submit.getLayoutParams();
                    lp4.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    rcpt_submit.setLayoutParams(lp4);
                }
            } else {
                // For a fee that is not offline, a "paid" online status shows the success text on
                // the pay button. Otherwise the fee's own payment_type decides: online shows only
                // pay, offline shows only the receipt button, and anything else shows both, with
                // pay aligned right.
                if (data.studentFee.get(0).online_status.equalsIgnoreCase("paid")) {
                    rcpt_submit.setVisibility(View.GONE);
                    txt_outstanding.setVisibility(View.GONE);
                    rcpt_submit_partly.setVisibility(View.GONE);
                    makePayment.setVisibility(View.VISIBLE);
                    makePayment.setText(R.string.payment_success);
                    makePayment.setBackgroundResource(R.drawable.bg_green);
                    RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) makePayment.getLayoutParams();
                    lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    makePayment.setLayoutParams(lp1);
                } else if (data.payment_type.equalsIgnoreCase("online")) {
                    makePayment.setVisibility(View.VISIBLE);
                    rcpt_submit.setVisibility(View.GONE);
                    txt_outstanding.setVisibility(View.GONE);
                    rcpt_submit_partly.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) makePayment.getLayoutParams();
                    lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    makePayment.setLayoutParams(lp1);
                } else if (data.payment_type.equalsIgnoreCase("offline")) {
                    makePayment.setVisibility(View.GONE);
                    rcpt_submit.setVisibility(View.VISIBLE);
                    txt_outstanding.setVisibility(View.GONE);
                    rcpt_submit_partly.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) rcpt_submit.getLayoutParams();
                    lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    rcpt_submit.setLayoutParams(lp1);
                } else {
                    makePayment.setVisibility(View.VISIBLE);
                    rcpt_submit.setVisibility(View.VISIBLE);
                    txt_outstanding.setVisibility(View.GONE);
                    rcpt_submit_partly.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) makePayment.getLayoutParams();
                    lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    makePayment.setLayoutParams(lp1);
                }
            }
            // The offline branch above has no case for "not_paid", so when neither side has been
            // paid this pass is what sets the buttons, again from payment_type. It also repeats
            // the online branch's choice for unpaid online fees.
            if (data.studentFee.get(0).offline_paystatus_key.equals("not_paid") && data.studentFee.get(0).online_status.equals("not_paid")) {

                if (data.payment_type.equalsIgnoreCase("online")) {
                    makePayment.setVisibility(View.VISIBLE);
                    rcpt_submit.setVisibility(View.GONE);
                    txt_outstanding.setVisibility(View.GONE);
                    rcpt_submit_partly.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) makePayment.getLayoutParams();
                    lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    makePayment.setLayoutParams(lp1);
                } else if (data.payment_type.equalsIgnoreCase("offline")) {
                    makePayment.setVisibility(View.GONE);
                    rcpt_submit.setVisibility(View.VISIBLE);
                    txt_outstanding.setVisibility(View.GONE);
                    rcpt_submit_partly.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) rcpt_submit.getLayoutParams();
                    lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    rcpt_submit.setLayoutParams(lp1);
                } else {
                    makePayment.setVisibility(View.VISIBLE);
                    rcpt_submit.setVisibility(View.VISIBLE);
                    txt_outstanding.setVisibility(View.GONE);
                    rcpt_submit_partly.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) makePayment.getLayoutParams();
                    lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    makePayment.setLayoutParams(lp1);
                }
            }


            // Static, so the receipt upload in showReceiptDialog sends the id of the fee whose
            // popup was opened last.
            feeID = data.getId();
            // student_fee_id is static too, and it is set from the same first studentFee entry
            // that the status branches read.
            student_fee_id = data.studentFee.get(0).student_fee_id;
            // This value is overwritten further down for fees whose offline status is "not_paid".
            FeeFragment.outstanding = Math.round(data.studentFee.get(0).outstandingAmount.floatValue());
            // Every item starts out as a full payment of its own outstanding amount, unless the
            // server marked it "ignore", which pays nothing. integerArrayList holds these same
            // Item objects, not copies, so later edits through data.getItems() also show up in
            // integerArrayList.
            int fullamount = 0;
            for (GetSchoolFeeResponse.Item item : data.getItems()) {
                item.paid_amount = item.outstanding;
                item.outstanding_amount = 0.0;
                if (item.item_status.equalsIgnoreCase("ignore")) {
                    item.status = item.item_status;
                    item.paid_amount = 0.0;
                } else
                    item.status = "fully_paid";
                item.name = item.itemName;
                integerArrayList.add(item);
                // Items whose item_status is "paid" get a paid_amount but are left out of this
                // subtotal.
                if (!item.item_status.equals("paid"))
                    fullamount += item.paid_amount;
            }

            NumberFormat format = NumberFormat.getNumberInstance();

            // The subtotal first shows the pre-discount sum from the loop; setTaxesAndDiscount
            // replaces it after the first change.
            subtotal.setText(PayActivity.currency + " " + format.format(fullamount));

            // The discount and tax lines start as texts supplied by the server;
            // setTaxesAndDiscount overwrites the percentage discounts and the tax with computed
            // values.
            school_fee_discount.setText(data.studentFee.get(0).school_discount_text);
            student_fee_discount.setText(data.studentFee.get(0).student_discount_text);
            total_school_feeTax.setText(data.studentFee.get(0).school_tax_text);

            // Math.round on a float returns an int, so an outstanding of 1500.5 gives 1501; this
            // is the amount the receipt dialog shows and uploads until an item changes.
            PayActivity.payableFee = Math.round(data.studentFee.get(0).outstandingAmount.floatValue());
            // Nothing is edited in this popup yet, so no outstanding amount from an earlier popup
            // may go with its payment.
            outstandingBoolean = false;
            PayActivity.outstandingAmount = 0;
            // For an unpaid offline status, the balance kept for the fee screen becomes the item
            // subtotal before discounts and tax.
            if (data.studentFee.get(0).offline_paystatus_key.equals("not_paid"))
                FeeFragment.outstanding = fullamount;

            // The make-payment handlers later read the total back from this text by keeping its
            // digits only, so it must hold a whole number.
            totalPrice.setText(PayActivity.currency + " " + format.format(Math.round(data.studentFee.get(0).outstandingAmount.floatValue())));
            schoolName.setText("School Fee for " + data.classField);
            description.setText(data.getDescription());
            dueDate.setText(data.due_date);
            accountNo.setText(data.getAccountNo());
            RecyclerView recyclerView = view.findViewById(R.id.recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            // The adapter receives one empty Item ahead of the real ones, so its list is one
            // longer than data.getItems(). Indexes reported through the listener are used directly
            // on data.getItems() and integerArrayList, which have no such entry.
            List<GetSchoolFeeResponse.Item> popupItems = new ArrayList<>();
            popupItems.add(new GetSchoolFeeResponse.Item());
            popupItems.addAll(data.getItems());

            FeesInfoPopupAdapter adapter = new FeesInfoPopupAdapter(context, popupItems);
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);

            adapter.setOnFeeItemChangeListener(new FeesInfoPopupAdapter.OnFeeItemChangeListner() {
                @Override
                public void onCheckedChanged(int index, boolean isChecked) {
                    // Checking an item pays its whole outstanding and unchecking marks it "ignore"
                    // with nothing paid; outstanding_amount is left as it was, and the totals are
                    // then recomputed.
                    double outstandingAmount = data.getItems().get(index).outstanding;
                    if (isChecked) {
                        data.getItems().get(index).paid_amount = outstandingAmount;
                        data.getItems().get(index).status = "fully_paid";
                    } else {
                        data.getItems().get(index).status = "ignore";
                        data.getItems().get(index).paid_amount = 0.0;
                    }
                    setTaxesAndDiscount(data, integerArrayList, school_fee_discount, total_school_feeTax, subtotal, student_fee_discount);
                }

                @Override
                public void onEditFeeClicked(int position, GetSchoolFeeResponse.Item item) {
                    // Editing opens a separate popup for one item, which writes the result back
                    // into that item and recomputes the totals when saved.
                    showFeeEditItem(item, position, main_container, integerArrayList, adapter, data, school_fee_discount, total_school_feeTax, subtotal, student_fee_discount);
                }
            });

            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    // Closing reloads the list, since the fee's status may have changed while the
                    // popup was open.
                    getFeesInfo();
                }
            });
            // Any item marked "ignore" first raises the reassign question. A fee whose full or
            // half payment is awaiting, or that is fully paid, goes no further. Otherwise the item
            // list is copied into the shared static list and the channel choice begins.
            rcpt_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isIgnored = false;
                    for (int i = 0; i < data.getItems().size(); i++) {
                        if (Objects.equals(data.getItems().get(i).status, "ignore")) {
                            isIgnored = true;
                        }
                    }

                    if (isIgnored) {
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View reassignView = inflater.inflate(R.layout.reassign_fee_popup, null);
                        int width = LinearLayout.LayoutParams.MATCH_PARENT;
                        int height = LinearLayout.LayoutParams.MATCH_PARENT;
                        boolean focusable = true;
                        // The question fills the screen and is focusable. Only its yes and no
                        // buttons record an answer in Constants.ReassignVALUE, and the cancel icon
                        // closes it while the fee popup stays open.
                        PopupWindow reassignWindow = new PopupWindow(reassignView, width, height);
                        TextView yesButton = reassignView.findViewById(R.id.yesButton);
                        TextView noButton = reassignView.findViewById(R.id.noButton);
                        ImageView cancelButton = reassignView.findViewById(R.id.cancel);
                        reassignWindow.setFocusable(focusable);
                        reassignWindow.update();
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reassignWindow.dismiss();
                            }
                        });
                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Constants.ReassignVALUE = "yes";
                                reassignWindow.dismiss();
                                // For these three statuses, yes only closes the question and
                                // leaves the fee popup open, while no at the same point also
                                // closes the fee popup.
                                if ((data.studentFee.get(0).offline_paystatus_key.equals("full_payment_awaiting")) || (data.studentFee.get(0).offline_paystatus_key.equals("half_payment_awaiting")) || (data.studentFee.get(0).offline_paystatus_key.equals("fully_paid"))) {

                                } else {
                                    popupWindow.dismiss();
                                    // The shared static list must be filled before
                                    // showChannelSelection, because the upload in
                                    // showReceiptDialog reads its items from there.
                                    Constants.staticArrayList.clear();
                                    Constants.staticArrayList.addAll(integerArrayList);
                                    showChannelSelection();
                                }
                            }
                        });
                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Constants.ReassignVALUE = "no";
                                reassignWindow.dismiss();
                                popupWindow.dismiss();
                                if ((data.studentFee.get(0).offline_paystatus_key.equals("full_payment_awaiting")) || (data.studentFee.get(0).offline_paystatus_key.equals("half_payment_awaiting")) || (data.studentFee.get(0).offline_paystatus_key.equals("fully_paid"))) {

                                } else {
                                    popupWindow.dismiss();
                                    Constants.staticArrayList.clear();
                                    Constants.staticArrayList.addAll(integerArrayList);
                                    showChannelSelection();
                                }
                            }
                        });
                        reassignWindow.showAsDropDown(reassignView, 0, 0);
                    } else {
                        if ((data.studentFee.get(0).offline_paystatus_key.equals("full_payment_awaiting")) || (data.studentFee.get(0).offline_paystatus_key.equals("half_payment_awaiting")) || (data.studentFee.get(0).offline_paystatus_key.equals("fully_paid"))) {

                        } else {
                            popupWindow.dismiss();
                            Constants.staticArrayList.clear();
                            Constants.staticArrayList.addAll(integerArrayList);
                            showChannelSelection();
                        }
                    }
                }
            });
            // The partial-receipt button becomes visible only for "partly_paid" fees, so unlike
            // the full-receipt button it checks no status before continuing to the channel choice.
            rcpt_submit_partly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isIgnored = false;
                    for (int i = 0; i < data.getItems().size(); i++) {
                        if (Objects.equals(data.getItems().get(i).status, "ignore")) {
                            isIgnored = true;
                        }
                    }
                    if (isIgnored) {
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View reassignView = inflater.inflate(R.layout.reassign_fee_popup, null);
                        int width = LinearLayout.LayoutParams.MATCH_PARENT;
                        int height = LinearLayout.LayoutParams.MATCH_PARENT;
                        boolean focusable = true;
                        PopupWindow reassignWindow = new PopupWindow(reassignView, width, height);
                        TextView yesButton = reassignView.findViewById(R.id.yesButton);
                        TextView noButton = reassignView.findViewById(R.id.noButton);
                        ImageView cancelButton = reassignView.findViewById(R.id.cancel);
                        reassignWindow.setFocusable(focusable);
                        reassignWindow.update();
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reassignWindow.dismiss();
                            }
                        });
                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Constants.ReassignVALUE = "yes";
                                reassignWindow.dismiss();
                                popupWindow.dismiss();
                                Constants.staticArrayList.clear();
                                Constants.staticArrayList.addAll(integerArrayList);
                                showChannelSelection();
                            }
                        });
                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Constants.ReassignVALUE = "no";
                                reassignWindow.dismiss();
                                popupWindow.dismiss();
                                Constants.staticArrayList.clear();
                                Constants.staticArrayList.addAll(integerArrayList);
                                showChannelSelection();
                            }
                        });
                        reassignWindow.showAsDropDown(reassignView, 0, 0);
                    } else {
                        popupWindow.dismiss();
                        Constants.staticArrayList.clear();
                        Constants.staticArrayList.addAll(integerArrayList);
                        showChannelSelection();
                    }

                }
            });
            // The online path first asks the reassign question when any item was ignored. It then
            // rejects a fee already paid, a total of zero and an empty item list, and otherwise
            // hands over to feeBusinessDetail and closes the popup.
            makePayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isIgnored = false;
                    for (int i = 0; i < data.getItems().size(); i++) {
                        if (Objects.equals(data.getItems().get(i).status, "ignore")) {
                            isIgnored = true;
                        }
                    }
                    if (isIgnored) {
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View reassignView = inflater.inflate(R.layout.reassign_fee_popup, null);
                        int width = LinearLayout.LayoutParams.MATCH_PARENT;
                        int height = LinearLayout.LayoutParams.MATCH_PARENT;
                        boolean focusable = true;
                        PopupWindow reassignWindow = new PopupWindow(reassignView, width, height);
                        TextView yesButton = reassignView.findViewById(R.id.yesButton);
                        TextView noButton = reassignView.findViewById(R.id.noButton);
                        ImageView cancelButton = reassignView.findViewById(R.id.cancel);
                        reassignWindow.setFocusable(focusable);
                        reassignWindow.update();
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reassignWindow.dismiss();
                            }
                        });
                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Constants.ReassignVALUE = "yes";
                                reassignWindow.dismiss();
                                if (!makePayment.getText().toString().equals("Payment made") && !data.studentFee.get(0).online_status.equals("paid")) {
                                    // Every non-digit character is removed before parsing, so a
                                    // total shown as "12,345" after the currency gives 12345. A
                                    // total of more than ten digits exceeds the int range and
                                    // throws NumberFormatException.
                                    int payableamount = Integer.valueOf(Integer.parseInt(totalPrice.getText().toString().replaceAll("[^\\d]", "")));
                                    if (payableamount == 0) {
                                        Toast.makeText(getActivity().getApplicationContext(), "Not Valid Amount", Toast.LENGTH_SHORT).show();
                                    } else if (integerArrayList.size() == 0) {
                                        Toast.makeText(getActivity().getApplicationContext(), "No Item Selected", Toast.LENGTH_SHORT).show();
                                    } else {
                                        feeBusinessDetail(data, integerArrayList);
                                        popupWindow.dismiss();
                                    }
                                } else {
                                    Log.e("this", "this");
                                }
                            }
                        });
                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Constants.ReassignVALUE = "no";
                                reassignWindow.dismiss();
                                if (!makePayment.getText().toString().equals("Payment made") && !data.studentFee.get(0).online_status.equals("paid")) {
                                    int payableamount = Integer.valueOf(Integer.parseInt(totalPrice.getText().toString().replaceAll("[^\\d]", "")));
                                    if (payableamount == 0) {
                                        Toast.makeText(getActivity().getApplicationContext(), "Not Valid Amount", Toast.LENGTH_SHORT).show();
                                    } else if (integerArrayList.size() == 0) {
                                        Toast.makeText(getActivity().getApplicationContext(), "No Item Selected", Toast.LENGTH_SHORT).show();
                                    } else {
                                        feeBusinessDetail(data, integerArrayList);
                                        popupWindow.dismiss();
                                    }
                                } else {
                                    Log.e("this", "this");
                                }
                            }
                        });
                        reassignWindow.showAsDropDown(reassignView, 0, 0);
                    } else {
                        if (!makePayment.getText().toString().equals("Payment made") && !data.studentFee.get(0).online_status.equals("paid")) {
                            int payableamount = Integer.valueOf(Integer.parseInt(totalPrice.getText().toString().replaceAll("[^\\d]", "")));
                            if (payableamount == 0) {
                                Toast.makeText(getActivity().getApplicationContext(), "Not Valid Amount", Toast.LENGTH_SHORT).show();
                            } else if (integerArrayList.size() == 0) {
                                Toast.makeText(getActivity().getApplicationContext(), "No Item Selected", Toast.LENGTH_SHORT).show();
                            } else {
                                feeBusinessDetail(data, integerArrayList);
                                popupWindow.dismiss();
                            }
                        } else {
                            Log.e("this", "this");
                        }
                    }
                }
            });

            try {
                // The fee popup is anchored to mainContainer for its window token, and a stale
                // token is logged rather than crashing.
                popupWindow.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER_VERTICAL | Gravity.CENTER);
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Subtotal, discounts, tax, payable fee and remaining balance are recomputed from the items'
     * paid and outstanding amounts. The school discount applies first, the student discount then
     * applies to the reduced total, and tax applies last. Example: paid 1000 and 500, outstanding
     * 0 and 200, a school discount of 10%, a student discount of 50 fixed and tax of 5%: total
     * 1500 to 1350 to 1300, plus tax 65 gives 1365; outstanding 200 to 180 to 130, plus tax 6.5
     * gives 137.
     */
    private void setTaxesAndDiscount(GetSchoolFeeResponse data, ArrayList<GetSchoolFeeResponse.Item> integerArrayList, TextView school_fee_discount, TextView total_school_feeTax, TextView subtotal, TextView student_fee_discount) {
        NumberFormat format = NumberFormat.getNumberInstance();
        double schoolFeeDiscountPercentage = 0.0;
        double studentFeeDiscountPercentage = 0.0;
        double outstandingTotal = 0.0;
        double totalAmount = 0.0;
        for (GetSchoolFeeResponse.Item item : integerArrayList) {
            totalAmount += item.paid_amount;
            outstandingTotal += item.outstanding_amount;
        }
        subtotal.setText(PayActivity.currency + " " + format.format(totalAmount));

        double schoolFeeDiscount = data.studentFee.get(0).school_fee_discount;
        double total_school_fee_out_standing = 0;
        // Any discount type other than "percentage" is subtracted as a flat amount from both
        // totals. Only percentage discounts update their text line, and a flat discount larger
        // than the total makes that total negative.
        if (data.studentFee.get(0).school_fee_discount_type.equals("percentage")) {
            schoolFeeDiscountPercentage = (totalAmount * schoolFeeDiscount) / 100;
            school_fee_discount.setText(PayActivity.currency + " -" + format.format(schoolFeeDiscountPercentage) + " ( " + schoolFeeDiscount + "%)");
            totalAmount = totalAmount - schoolFeeDiscountPercentage;

            total_school_fee_out_standing = ((outstandingTotal - (outstandingTotal * schoolFeeDiscount) / 100));

        } else {
            totalAmount = totalAmount - schoolFeeDiscount;
            total_school_fee_out_standing = outstandingTotal - schoolFeeDiscount;
        }

        double studentFeeDiscount = data.studentFee.get(0).student_fee_discount;

        double student_fee_out_standing = 0;

        if (data.studentFee.get(0).student_fee_discount_type.equals("percentage")) {
            studentFeeDiscountPercentage = (totalAmount * studentFeeDiscount) / 100;
            student_fee_discount.setText(PayActivity.currency + " -" + format.format(studentFeeDiscountPercentage) + " ( " + studentFeeDiscount + "%)");
            totalAmount = totalAmount - studentFeeDiscountPercentage;
            student_fee_out_standing = total_school_fee_out_standing - ((total_school_fee_out_standing * studentFeeDiscount) / 100);
        } else {
            totalAmount = totalAmount - studentFeeDiscount;

            student_fee_out_standing = total_school_fee_out_standing - studentFeeDiscount;
        }

        double school_tax = data.studentFee.get(0).school_fee_tax;
        // Tax is a percentage of the total after both discounts, and the balance is taxed at the
        // same rate.
        double totalTax = school_tax * totalAmount / 100;

        double totalTaxOutstanding = school_tax * student_fee_out_standing / 100;

        totalAmount = totalAmount + totalTax;
        total_school_feeTax.setText("+ " + PayActivity.currency + " " + format.format(totalTax) + "(" + data.studentFee.get(0).school_fee_tax + "%)");
        // Math.round on a double returns a long, which is cast to int here; halves round up, so
        // 136.5 becomes 137.
        PayActivity.payableFee = (int) Math.round(totalAmount);
        // From this point the receipt upload sends PayActivity.outstandingAmount instead of 0.
        outstandingBoolean = true;
        PayActivity.outstandingAmount = (int) Math.round(student_fee_out_standing + totalTaxOutstanding);
        totalPrice.setText(PayActivity.currency + " " + format.format(Math.round((totalAmount))));

    }

    /**
     * Each pass overwrites flag, so the result reflects only the last item: true when that item
     * has not been filled. An empty list gives false.
     */
    private Boolean checkEditAmount(ArrayList<GetSchoolFeeResponse.Item> integerArrayList) {
        boolean flag = false;
        for (GetSchoolFeeResponse.Item item : integerArrayList) {
            flag = !item.isFilled;
        }
        return flag;
    }

    /**
     * A full-screen popup edits one item's status and amount. Saving writes status, paid amount
     * and remaining balance back into the item, which is the same object held in data.getItems(),
     * and then recomputes the popup's totals. Closing discards the edits.
     */
    private void showFeeEditItem(GetSchoolFeeResponse.Item item, int position, RelativeLayout main_container, ArrayList<GetSchoolFeeResponse.Item> integerArrayList, FeesInfoPopupAdapter adapter, GetSchoolFeeResponse data, TextView school_fee_discount, TextView total_school_feeTax, TextView subtotal, TextView student_fee_discount) {
        if (context != null) {
            final PopupWindow popupWindow = new PopupWindow(context);
            View view = LayoutInflater.from(context).inflate(R.layout.fee_edit_popup, null, false);
            popupWindow.setContentView(view);
            popupWindow.setFocusable(true);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            View closeIcon = view.findViewById(R.id.close_icon);
            TextView schoolName = view.findViewById(R.id.school_name);
            EditText edt_amount = view.findViewById(R.id.edt_amount);
            TextView bg_text = view.findViewById(R.id.bg_text);
            TextView submit = view.findViewById(R.id.btn_save);
            RelativeLayout status_container = view.findViewById(R.id.status_container);
            TextView txt_outstanding = view.findViewById(R.id.tv_outStanding);
            // The pattern always prints two decimals and groups by threes: 1234.5 gives "1,234.50"
            // and 0.5 gives ".50", because the integer digits are optional.
            NumberFormat format = new DecimalFormat("#,###,###.00");
            // An item saved earlier reopens with its saved status; a fresh item starts with an
            // empty amount and its whole outstanding as the remaining balance.
            if (item.isFilled) {
                edt_amount.setText(format.format(Double.valueOf(item.paid_amount.toString())));
                // The remaining balance is the item's outstanding minus the amount just placed in
                // the field, so 1500 with 400 paid shows "1,100.00".
                txt_outstanding.setText("" + format.format(item.outstanding - parseStringToDouble(edt_amount.getText().toString())));

                if (item.status.equalsIgnoreCase("fully_paid")) {
                    bg_text.setText("Full Payment");
                    bg_text.setTag("fully_paid");
                    // A full payment shows the rounded outstanding in a locked field, so 1500.4
                    // displays as "1,500.00".
                    edt_amount.setText(format.format((int) Math.round(item.outstanding)));
                    edt_amount.setEnabled(false);
                    txt_outstanding.setText("0.00");
                } else if (item.status.equalsIgnoreCase("partly_paid")) {
                    bg_text.setText("Make Part Payment");
                    bg_text.setTag("partly_paid");
                    edt_amount.setEnabled(true);
                } else {
                    // Any other saved status, "ignore" included, clears both the amount and the
                    // remaining balance and locks the field.
                    bg_text.setText("Not Interested");
                    bg_text.setTag("ignore");
                    edt_amount.setText("");
                    txt_outstanding.setText("");
                    edt_amount.setEnabled(false);
                }
                bg_text.setTextColor(getResources().getColor(R.color.black));
                bg_text.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                txt_outstanding.setText("" + format.format(item.outstanding - parseStringToDouble(edt_amount.getText().toString())));
            }


            // setMaxEms limits the field's width in ems, not the number of characters.
            // String.valueOf(1500.0) is "1500.0", six characters, so the limit is 5 ems.
            edt_amount.setMaxEms(String.valueOf(item.outstanding).length() - 1);

            // The watcher keeps the amount within the item's rounded outstanding and updates the
            // remaining balance as the user types.
            edt_amount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    NumberFormat format = new DecimalFormat("#,###,###.00");

                    String str = editable.toString();
                    // An empty field means nothing paid yet, so the remaining balance returns to
                    // the whole outstanding.
                    if(str.isEmpty()){
                        txt_outstanding.setText("" + format.format(item.outstanding - parseStringToDouble(edt_amount.getText().toString())));
                        return;
                    }
                    // The cast truncates rather than rounds, so "1,234.99" becomes 1234. Commas
                    // are stripped before parsing, and a lone "." reads as 0.
                    int enteredAmount = (int) parseStringToDouble(str);
                    int outstandingRounded = (int) Math.round(item.outstanding);
                    // With an outstanding of 1500.4 the rounded limit is 1500, so typing 1500 or
                    // more switches to full payment and locks the field.
                    if (enteredAmount >= outstandingRounded) {
                      // The watcher is removed before each setText and added back afterwards,
                      // because setText would otherwise call afterTextChanged again from inside
                      // itself.
                      edt_amount.removeTextChangedListener(this);
                            bg_text.setTag("fully_paid");
                            bg_text.setText("Full Payment");
                            // The whole outstanding, rounded (1500.25 gives 1500).
                            edt_amount.setText(format.format((int) Math.round(item.outstanding)));
                            edt_amount.setEnabled(false);
                            txt_outstanding.setText("0.00");
                            double entered_amount= Math.round(Double.parseDouble(edt_amount.getText().toString().replace(",", "")));
                            edt_amount.setText(format.format(outstandingRounded));

                            // The cursor is placed just before the last character of the formatted
                            // amount.
                            edt_amount.setSelection(edt_amount.getText().toString().length() - 1);
                            edt_amount.addTextChangedListener(this);
                        } else {
                              edt_amount.removeTextChangedListener(this);
                            if((int) parseStringToDouble(str)>outstandingRounded){
                                edt_amount.setText(outstandingRounded);
                            } else {
                                // The typed text is written back unchanged, the cursor moves to
                                // its end, and the remaining balance uses the rounded outstanding
                                // less the truncated entry: 1500.4 with "250.9" typed shows
                                // "1,250.00".
                                edt_amount.setText(str);
                                edt_amount.setSelection(editable.length());
                                 String str1 = edt_amount.getText().toString().replace(",", "");
                                int val = (int) parseStringToDouble(str1.substring(0, str1.length()));
                                txt_outstanding.setText("" + format.format((int) Math.round(item.outstanding) - val));
                            }
                            edt_amount.addTextChangedListener(this);
                        }

                    }

                });


            // The checks run in order: an empty amount is refused unless the status is "Not
            // Interested", a label still reading "select status" is refused, and an amount whose
            // rounded value exceeds the rounded outstanding gets a field error.
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (edt_amount.getText().toString().trim().isEmpty() && !bg_text.getText().toString().equalsIgnoreCase("Not Interested")) {

                        Toast.makeText(getActivity().getApplicationContext(), "please enter amount", Toast.LENGTH_SHORT).show();
                    } else if (bg_text.getText().toString().trim().equalsIgnoreCase("select status")) {
                        Toast.makeText(getActivity().getApplicationContext(), "please select status", Toast.LENGTH_SHORT).show();
                    } else {
                        String amountWithCommas = edt_amount.getText().toString().replace(",", "");
                        // The saved amount is rounded to a whole number, so "1,234.50" is stored
                        // as 1235.
                        String amount = String.valueOf((int) Math.round(parseStringToDouble(amountWithCommas)));
                        if ((int) Math.round(item.outstanding) >= (int) Math.round(parseStringToDouble(amountWithCommas))) {
                            // The status is taken from the label's tag, which the status picker
                            // and the watcher keep in step with the label's text.
                            item.status = bg_text.getTag().toString();
                            String out_standing = txt_outstanding.getText().toString().replace(",", "");
                            // An empty remaining-balance text, as left by the "ignore" branch on
                            // reopening, parses as 0.
                            item.outstanding_amount = parseStringToDouble(out_standing);
                            item.paid_amount = Double.valueOf(amount);
                            item.isFilled = true;
                            // item is already the object at this position, so the list itself does
                            // not change. position must lie within integerArrayList, or set throws
                            // IndexOutOfBoundsException.
                            integerArrayList.set(position, item);
                            setTaxesAndDiscount(data, integerArrayList, school_fee_discount, total_school_feeTax, subtotal, student_fee_discount);
                            adapter.setResetCheckboxes(false);
                            popupWindow.dismiss();
                        } else {
                            edt_amount.setError("enter valid amount");
                        }
                    }
                }
            });


            status_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    List<String> strings;
                    // A compulsory item cannot be skipped, so only the other item types offer "Not
                    // Interested" as a third choice.
                    if (item.getType().equals("compulsory")) {
                        strings = Arrays.asList("Full Payment", "Make Part Payment");
                    } else {
                        strings = Arrays.asList("Full Payment", "Make Part Payment", "Not Interested");
                    }

                    showStatus(status_container, strings, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            // Position 0 pays the whole rounded outstanding in a locked field.
                            // Position 1 clears and unlocks the field for a part payment, and the
                            // remaining balance refreshes once typing starts. Any other position
                            // ignores the item with 0.00 paid.
                            if (position == 0) {
                                bg_text.setTag("fully_paid");
                                // The whole outstanding, rounded (1500.25 gives 1500).
                                edt_amount.setText(format.format((int) Math.round(item.outstanding)));
                                edt_amount.setEnabled(false);
                                txt_outstanding.setText("0.00");

                            } else if (position == 1) {
                                bg_text.setTag("partly_paid");
                                edt_amount.setHint("0");
                                edt_amount.getText().clear();
                                edt_amount.setEnabled(true);
                            } else {
                                bg_text.setTag("ignore");
                                edt_amount.setText("0.00");
                                txt_outstanding.setText("0.00");
                                edt_amount.setEnabled(false);
                            }
                            // The label takes the text of the chosen entry, so its text and its
                            // tag always describe the same choice.
                            bg_text.setText(strings.get(position));
                            bg_text.setTextColor(getResources().getColor(R.color.black));
                            bg_text.setTypeface(Typeface.DEFAULT_BOLD);
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    });
                }
            });
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

            try {
                popupWindow.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER_VERTICAL | Gravity.CENTER);
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 for null or empty input or a lone decimal point, and strips grouping commas, so
     * "1,234.50" becomes 1234.5. Any other non-numeric text throws NumberFormatException.
     */
    private double parseStringToDouble(String sr) {
        if (sr == null || sr.isEmpty() || sr.equals(".")) {
            return 0;
        }
        return Double.parseDouble(sr.replace(",", ""));
    }

    /**
     * A small list of status choices opens under the status row, and the chosen position goes to
     * the caller's listener. The soft keyboard of whichever view has focus is hidden before the
     * list appears.
     */
    private void showStatus(RelativeLayout status_container, List<String> strings, RecyclerItemClickListener.OnItemClickListener onItemClickListener) {

        View curView = getActivity().getCurrentFocus();
        if (curView != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(curView.getWindowToken(), 0);
        }
        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.custom_popup, null);

        // The popup is focusable, so it receives key input and the back key closes it.
        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pw.setFocusable(true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        StringCustomAdapter customAdapter = new StringCustomAdapter(getActivity(), strings);
        recyclerView.setAdapter(customAdapter);

        //recycler item click events
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The picker closes before the caller's listener runs, so that listener acts with
                // the list already gone.
                pw.dismiss();
                onItemClickListener.onItemClick(view, position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
                onItemClickListener.onLongItemClick(view, position);
            }
        }));

        try {
            // On API level 24 and below the popup is placed by hand at the row's window position,
            // one row-height lower, which puts it just under the row; later versions use
            // showAsDropDown for that placement.
            if (Build.VERSION.SDK_INT <= 24) {
                int[] location = new int[2];
                status_container.getLocationInWindow(location);

                pw.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1] + status_container.getHeight());
            } else {
                pw.showAsDropDown(status_container);
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("THissss", e.getMessage());
        }
    }

    /**
     * Fetches the payment gateways for this fee. More than one gateway opens the selection screen.
     * Otherwise the only entry decides where payment continues; with none there is nowhere to pay.
     */
    private void feeBusinessDetail(GetSchoolFeeResponse data, ArrayList<GetSchoolFeeResponse.Item> integerArrayList) {
        SharedPreferenceManager spm = new SharedPreferenceManager(requireContext());
        // The cast requires the saved user info to hold a LoginResponse; its user name and the fee
        // id select the gateways.
        LoginResponse userInfo = (LoginResponse) spm.getUserInfo().getData();
        ServerApi.getStudentFeeDetail(getActivity(), userInfo.getUserName(), String.valueOf(data.id), new ServerApi.OnFinishedListener<GetRegistrationFeeBusiness>() {
            @Override
            public void onFinishedListener(GetRegistrationFeeBusiness response) {
                // The status code checked is the one in the response body. Any other code shows
                // the body's message.
                if (response.getStatusCode() == 200) {
                    if (response.getData().size() > 1) {
                        List<Data> gateways = response.getData();
                        ArrayList<Data> gatewayList = new ArrayList<Data>(gateways.size());
                        gatewayList.addAll(gateways);
                        Bundle args = new Bundle();
                        args.putSerializable("valuesArray", gatewayList);
                        ((FeeActivity) getActivity()).getFragment(new PaymentGateWaySelectionFragment("fee", args));
                        // Each branch that leads to payment copies the popup's items into
                        // Constants.staticArrayList, which the payment screens share.
                        Constants.staticArrayList.clear();
                        Constants.staticArrayList.addAll(integerArrayList);
                    } else if (response.getData().isEmpty()) {
                        Toast.makeText(getContext().getApplicationContext(), R.string.fee_no_gateway, Toast.LENGTH_SHORT).show();
                    } else {
                        // The gateway type is compared with a fixed name, ignoring case. A match
                        // opens PayActivity with the public key; any other type opens the other
                        // payment fragment with the key and gateway status, and also stores the
                        // key in Constants.PUBLIC_KEY.
                        if (response.getData().get(0).getType().equalsIgnoreCase("paystack")) {
                            Constants.staticArrayList.clear();
                            Constants.staticArrayList.addAll(integerArrayList);
                            Intent intent = new Intent(getActivity(), PayActivity.class);
                            intent.putExtra("publicKey", response.getData().get(0).getPublic_key());
                            startActivity(intent);
                        } else {
                            Constants.staticArrayList.clear();
                            Constants.staticArrayList.addAll(integerArrayList);
                            Constants.PUBLIC_KEY = response.getData().get(0).getPublic_key();
                            Bundle remitaBundle = new Bundle();
                            remitaBundle.putString("publicKey", response.getData().get(0).getPublic_key());
                            remitaBundle.putString("gatewayStatus", response.getData().get(0).getGateway_status());
                            ((FeeActivity) getActivity()).getFragment(new RemitaFeePaymentFragment(), remitaBundle);
                        }
                    }
                } else {
                    Toast.makeText(getContext().getApplicationContext(), "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sets exactly one of onlineBanking and channel and clears the other, so that
     * showReceiptDialog can pick whichever is non-null. Cancel leaves both as they were.
     */
    private void showChannelSelection() {
        // The choices are matched by their label text, and each of the first two continues
        // straight to showReceiptSourceDialog.
        final CharSequence[] items = {"Online Banking - Bank App", "Over the Counter - Bank Cashier", "Cancel"};
        new AlertDialog.Builder(context).setTitle("Select Channels").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Online Banking - Bank App")) {
                    onlineBanking = "online_banking";
                    channel = null;
                    showReceiptSourceDialog();
                } else if (items[item].equals("Over the Counter - Bank Cashier")) {
                    channel = "channel";
                    onlineBanking = null;
                    showReceiptSourceDialog();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        }).show();
    }

    @Override
    public void onItemClicked(int index) {
        if (list != null && !list.isEmpty()) {
            showPopup(list.get(index));
        }
    }

    @Override
    public void onRefresh() {
        getFeesInfo();
    }

    /**
     * TextWatcher requires this method, and the receipt amount needs no work before a change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * TextWatcher requires this method too; all the formatting happens in afterTextChanged.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Regroups the receipt dialog's amount with the locale's number format, for example "12345" to
     * "12,345". Commas are stripped, then the text is read back with the same format, so its own
     * separators and a decimal point parse; text with no number yet stays as typed. The listener
     * is removed during setText so the change does not re-enter this method.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        NumberFormat format = NumberFormat.getNumberInstance();
        String str = editable.toString();
        // An empty field returns before the listener is touched, so it stays registered.
        if (str.isEmpty()) return;
        receiptAmount.removeTextChangedListener(this);
        String cleanString = str.replaceAll(",", "");
        try {
            // A NumberFormat from getNumberInstance keeps at most three decimals, so "1.23456"
            // becomes "1.235"; parsing stops at the first character it cannot read, so "12a"
            // becomes "12".
            receiptAmount.setText(format.format(format.parse(cleanString)));
        } catch (ParseException e) {
            // no digits to regroup yet
        }
        // The cursor goes to the end of the new text, which may be shorter than what was typed.
        receiptAmount.setSelection(receiptAmount.getText().length());
        receiptAmount.addTextChangedListener(this);
    }


    /**
     * The callback signals that the fee list was reloaded with at least one fee; it carries no
     * data.
     */
    public interface ValueChanged {
        void onValueChange();
    }
}
