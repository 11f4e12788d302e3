/*
 * Shows the early-years report screen for one term of one session, both taken from the launching
 * activity's intent. On create and on every resume it asks the server whether the term or session
 * subscription is paid. Only a successful answer chains into getEyeReport, which stores the
 * mid-term and termly report paths. The subscription flags and paths live in fields that onClick
 * and showHidedownload read later. A tap on either report row either downloads that file to a
 * fixed folder on external storage and opens it through a FileProvider, or shows a popup saying
 * payment is needed.
 */
package com.cyvaren.app.parent.menu.items.report;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.menu.items.fee.FeeActivity;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetEyeReportresponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.tools.DownloadManager;
import com.cyvaren.app.tools.NetworkConnectionsUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectEarlyReportFragment extends Fragment implements View.OnClickListener {
    private ImageView userIcon;
    private TextView userName;
    private TextView classField;
    private TextView divisionField;
    private TextView sessionReport;
    private TextView termField;
    /**
     * The term passed as the "term" extra; its id keys both requests and the pay flow, and getTerm
     * labels the term row, so it is expected to be non-null.
     */
    private GetStudentReportNewResponse.TermsItem term;
    private String sessionId;
    /**
     * Report paths stay null until getEyeReport succeeds; an empty string is also treated as
     * "Report not found".
     */
    private String mid_term_file_path;
    private String termly_file_path;
    /**
     * Subscription state, filled only by an ok subscription response and read by showHidedownload
     * to choose between download and a popup.
     */
    private boolean subsrption_paid = false;
    private boolean is_subscription_active = false;
    /**
     * Assigned in onCreateView; the subscription callback writes the mode through it, so the view
     * must exist before that response arrives.
     */
    SharedPreferenceManager sharedPreferenceManager;
    private String status_paid;
    private boolean paid_session_terms;
    private String termId;

    private RelativeLayout mainContainer;
    int termPos;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        termPos = getActivity().getIntent().getIntExtra("termPos",0);
        term = (GetStudentReportNewResponse.TermsItem) getActivity().getIntent().getSerializableExtra("term");
        sessionId = getActivity().getIntent().getStringExtra("session");
        // onResume repeats this check, so coming back to the screen, for example from FeeActivity,
        // picks up a new payment state.
        getsubscriptionPaidorNot();
    }

    @Override
    public void onResume() {
        super.onResume();
        getsubscriptionPaidorNot();

    }

    /**
     * Chooses the request mode from the stored subscription type: for "term" it sends the term id
     * with mode "term"; any other type sends an empty term id with mode "session". A null term
     * gives termId "".
     */
    private void getsubscriptionPaidorNot() {
        new ShowDialog(getActivity()).show(true);
        if (term == null)
            termId = "";
        else termId = String.valueOf(term.getId());
        Call<BaseResponse> call;
        if (new SharedPreferenceManager(getActivity().getApplicationContext()).getSubscrtiptiontype().equals("term"))
            call = APIClient.getClient().create(ApiInterface.class).getPaidSubscription(Constants.getHeaders(), sessionId, termId, "term");
        else
            call = APIClient.getClient().create(ApiInterface.class).getPaidSubscription(Constants.getHeaders(), sessionId, "", "session");
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Only an ok body stores the flags and starts the report fetch, so the
                        // paths are loaded only after a successful check.
                        if (response.body().isOk()) {
                            subsrption_paid = response.body().subscription_paid;
                            is_subscription_active = response.body().is_subscription_active;
                            status_paid = response.body().payment_status;
                            // The mode saved here is compared with "online" in showHidedownload.
                            sharedPreferenceManager.setSUBSCRIPTIOMode(response.body().sub_type);
                            paid_session_terms = response.body().paid_session_terms;
                            getEyeReport();
                        }
                        // Checked separately from isOk, so a logout flag is honoured whatever the
                        // ok state.
                        if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                } else if (getActivity() != null) {
                    // A non-2xx error body's message is shown as is.
                    Toast.makeText(getActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                // The fragment may already be detached when the callback runs; nothing further
                // touches the activity then.
                if (getActivity() == null) {
                    return;
                }
                // One exact unresolved-host message gets a connection hint; any other failure
                // shows its raw message after a leading space.
                if ("Unable to resolve host \"school-portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage()))
                    Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                else Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the report paths for sessionId and term.getId(); the loading dialog is shown again
     * for this second request.
     */
    public void getEyeReport() {
        new ShowDialog(getActivity()).show(true);

        APIClient.getClient().create(ApiInterface.class).getEyeReport(
                Constants.getHeaders(), sessionId, term.getId()
        ).enqueue(new Callback<GetEyeReportresponse>() {
            @Override
            public void onResponse(Call<GetEyeReportresponse> call, Response<GetEyeReportresponse> response) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().isOk() && !response.body().getData().isEmpty()) {
                            // Only the first data entry is used, and both paths come from it. A
                            // term with no report has none: its paths stay null ("Report not found").
                            mid_term_file_path = response.body().getData().get(0).mid_term_file_path;
                            termly_file_path = response.body().getData().get(0).termly_file_path;
                        } else if (response.body().isLogout()) {
                            Tools.logout(getActivity());
                        }
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GetEyeReportresponse> call, Throwable t) {
                new ShowDialog(getActivity()).hide(true);
                if (getActivity() == null) {
                    return;
                }
                if ("Unable to resolve host \"school-portal.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage()))
                    Toast.makeText(getActivity().getApplicationContext(), "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();
                else Toast.makeText(getActivity().getApplicationContext(), " " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the header from the login info saved in preferences, then wires both report rows
        // to onClick.
        View view = inflater.inflate(R.layout.fragment_select_early_report, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        userIcon = view.findViewById(R.id.user_image);
        userName = view.findViewById(R.id.user_name_field);
        mainContainer = view.findViewById(R.id.mainContainer);
        classField = view.findViewById(R.id.class_field);
        divisionField = view.findViewById(R.id.division_field);
        sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
        LoginResponse loginResponse = sharedPreferenceManager.getUserInfo().getData();
        // The name reads last, first, then middle; with no middle name it is just "Last First".
        if (loginResponse.getMiddleName() != null)
            userName.setText(String.format("%s",
                    loginResponse.getLastName() + " " + loginResponse.getFirstName() + " " + loginResponse.getMiddleName())
            );
        else
            userName.setText(String.format("%s",
                    loginResponse.getLastName() + " " + loginResponse.getFirstName())
            );
        Picasso.get().load(loginResponse.getAvatar()).placeholder(R.drawable.man).transform(new CircleTransform()).into(userIcon);
        classField.setText(String.format("Class: %s", loginResponse.getClassField()));
        divisionField.setText(String.format("Division/Arm: %s", loginResponse.getDivisionArm()));
        sessionReport = view.findViewById(R.id.session_report);
        termField = view.findViewById(R.id.term_field);
        sessionReport.setOnClickListener(this);
        termField.setOnClickListener(this);
        // The row label is the term name plus " Report", e.g. "First Term" becomes "First Term
        // Report".
        termField.setText(
                term.getTerm() + " Report"
        );
        return view;
    }

    @Override
    public void onClick(View view) {
        // The session row serves the mid-term file and the term row serves the termly file; both
        // paths follow the same steps.
        switch (view.getId()) {
            case R.id.session_report:
                if (mid_term_file_path == null) {
                    Toast.makeText(getActivity().getApplicationContext(), "Report not found", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!mid_term_file_path.isEmpty()) {
                    File mytodownloadFile = getFile(mid_term_file_path);
                    // Any local copy is deleted first, so the report is always fetched again
                    // rather than reused.
                    if (mytodownloadFile.exists()) {
                        mytodownloadFile.delete();
                        showHidedownload(mid_term_file_path);
                    } else showHidedownload(mid_term_file_path);
                } else
                    Toast.makeText(getActivity().getApplicationContext(), "Report not found", Toast.LENGTH_SHORT).show();
                break;
            case R.id.term_field:
                if (termly_file_path == null) {
                    Toast.makeText(getActivity().getApplicationContext(), "Report not found", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!termly_file_path.isEmpty()) {
                    File mytodownloadFile = getFile(termly_file_path);
                    if (mytodownloadFile.exists()) {
                        mytodownloadFile.delete();
                        showHidedownload(termly_file_path);
                    } else showHidedownload(termly_file_path);
                } else
                    Toast.makeText(getActivity().getApplicationContext(), "Report not found", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Decides what a tap does, in this order: paid session terms download; online mode with
     * "not_paid" on an active subscription shows a popup without a pay button; an inactive
     * subscription downloads; a paid subscription with status "paid" or "paid_offline" downloads;
     * "awaiting" shows a popup; anything else shows a popup with a pay button. When offline
     * nothing happens and no message is shown.
     */
    private void showHidedownload(String urllink) {
        Uri uril = Uri.parse(urllink);
        String fileName = uril.getLastPathSegment();
        // Builds the same path as getFile, so any earlier copy of this report is removed again
        // before downloading.
        File mytodownloadFile = new File(Environment.getExternalStorageDirectory() + "/Sample School/Reports/EYEReports/" + fileName);
        if (mytodownloadFile.exists()) {
            mytodownloadFile.delete();
        }
        if (NetworkConnectionsUtil.isConnected(getActivity())) {
            if (paid_session_terms) {
                downloadFile(urllink, fileName);
            } else if (sharedPreferenceManager.getsubscriptioMode().equalsIgnoreCase("online") && status_paid.equals("not_paid") && is_subscription_active) {
                showPopUp(false, getString(R.string.subscription_mode_online));
            } else if (!is_subscription_active) {
                downloadFile(urllink, fileName);
            } else  if (subsrption_paid && ((status_paid.equals("paid") || status_paid.equals("paid_offline")))) {
                downloadFile(urllink, fileName);
            } else if (subsrption_paid && status_paid.equals("awaiting")) {
                showPopUp(false, getResources().getString(R.string.awating_popup_value));
            } else {
                showPopUp(true, getResources().getString(R.string.pay_your_ict_sims_to_enable_you_download_your_result));
            }
        }
    }
    /**
     * Shows a full-screen popup with a transparent background over mainContainer, with the given
     * message; the pay button is visible only when showpayButton is true.
     */
    public void showPopUp(boolean showpayButton, String data) {

        final PopupWindow popupInfo = new PopupWindow(getActivity());
        popupInfo.setAnimationStyle(R.style.MyAniam);
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_dialog_for_pay_subscription,null,false);
        popupInfo.setContentView(popupView);
        popupInfo.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupInfo.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupInfo.setOutsideTouchable(true);
        popupInfo.setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        Button btn_close = popupView.findViewById(R.id.btn_close);
        TextView txt_msg = popupView.findViewById(R.id.txt_data);
        Button btn_pay = popupView.findViewById(R.id.btn_pay);
        txt_msg.setText(data);
        if (showpayButton)
            btn_pay.setVisibility(View.VISIBLE);
        else btn_pay.setVisibility(View.GONE);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupInfo.dismiss();
            }
        });
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before opening FeeActivity, stores the origin "report", the term id and the
                // session id in shared preferences.
                popupInfo.dismiss();
                sharedPreferenceManager.setFromwhere("report");
                sharedPreferenceManager.setTermid(String.valueOf(term.getId()));
                sharedPreferenceManager.setSessionid(sessionId);
                startActivity(new Intent(getContext(), FeeActivity.class));

            }
        });
        // If the window token is no longer valid, for example while the activity is finishing, the
        // popup is simply not shown.
        try {
            popupInfo.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
        }catch (WindowManager.BadTokenException e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the nested report folders one level at a time, then lets DownloadManager write to
     * outputFile. Success opens the file; an error deletes any partial file and shows a toast.
     */
    private void downloadFile(String url, String fileName)   {

        File schoolDir = new File(Environment.getExternalStorageDirectory() + "/Sample School");
        if (!schoolDir.exists()) {
            schoolDir.mkdirs();

        }
        File reportsDir = new File(schoolDir, "Reports");
        if (!reportsDir.exists()) {
            reportsDir.mkdirs();
        }
        File eyeReportsDir = new File(reportsDir, "EYEReports");
        if (!eyeReportsDir.exists()) {
            eyeReportsDir.mkdirs();
        }

        File outputFile = new File(eyeReportsDir, fileName);
        DownloadManager downloadManager = new DownloadManager();
        downloadManager.downloadFile(url, outputFile, "EYEReports", getActivity(), new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadCompleted(File file) {
                openDownloadFile(file);
            }

            @Override
            public void onError(Exception exception) {
                Toast.makeText(getActivity().getApplicationContext(), "Fail to download File", Toast.LENGTH_LONG).show();
                if (outputFile.exists()) {
                    outputFile.delete();
                }
            }
        }, null);
    }

    /**
     * Returns the local file for a report path, creating the folders if needed; the file name is
     * the path's last segment, so ".../term1.pdf" maps to EYEReports/term1.pdf.
     */
    private File getFile(String url) {
        Uri uri = Uri.parse(url);

        File schoolDir = new File(Environment.getExternalStorageDirectory() + "/Sample School");
        if (!schoolDir.exists()) {
            schoolDir.mkdirs();
        }

        File reportsDir = new File(schoolDir, "Reports");
        if (!reportsDir.exists()) {
            reportsDir.mkdirs();
        }
        File eyeReportsDir = new File(reportsDir, "EYEReports");
        if (!eyeReportsDir.exists()) {
            eyeReportsDir.mkdirs();
        }
        return new File(eyeReportsDir, uri.getLastPathSegment());
    }

    /**
     * Opens the file in any app that handles ACTION_VIEW. FileProvider.getUriForFile throws
     * IllegalArgumentException if that authority is not configured to cover the file's folder.
     */
    private void openDownloadFile(File file) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setData(FileProvider.getUriForFile(getActivity(),
                "com.cyvaren.fctggssdutse.provider",
                file));
        // The grant flags let the receiving app read the content URI without storage permission.
        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            getActivity().startActivity(target);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity().getApplicationContext(), "No Application found to open this file.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
