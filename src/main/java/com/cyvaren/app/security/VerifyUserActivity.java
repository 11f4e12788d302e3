/*
 * Runs a gate attendance screen that identifies a person by a USB fingerprint scanner or by a QR
 * code on an ID card, then posts the attendance to the server. In fingerprint mode, startCapture
 * asks the BioMini device for a template, verifyFingerprint compares it on a worker thread with
 * templates held in dbStudentList or the local database, and matchFound either records attendance
 * directly or, for parents, fetches the parent record through callUrl. In QR mode the scanned URL
 * is fetched by callUrl, showQrDialog fills a card with the returned user, and qrAttendance,
 * attendanceForSingle, attendanceForMultiple or qrAttendanceFingerprint send the request. Spinner
 * listeners keep userType, fingerprintUserType, status, message, qrStatus and qrMessage in fields
 * that these calls read later. The scanner only becomes usable after the factory built by
 * restartBioMini reports an attached device.
 */
package com.cyvaren.app.security;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blikoon.qrcodescanner.QrCodeActivity;
import com.bumptech.glide.Glide;
import com.cyvaren.app.Constants;
import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.adapter.SiblingAdapter;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.security.attendanceResponse.StudentFingerprint;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.SiblingModel;
import com.cyvaren.app.tools.CircleTransform;
import com.cyvaren.app.parent.tools.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.suprema.BioMiniFactory;
import com.suprema.CaptureResponder;
import com.suprema.IBioMiniDevice;
import com.suprema.IUsbEventHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callbacks arrive on several kinds of thread: the scanner SDK's capture thread, OkHttp's worker
 * thread in callUrl, and plain threads started for verification, device lookup and database
 * writes. View changes from those threads are posted with runOnUiThread, while Retrofit callbacks
 * already run on the main thread.
 */
public class VerifyUserActivity extends AppCompatActivity {

    /**
     * Request code for the QR scanner activity; onActivityResult uses it, together with
     * REQUEST_SELECT_STUDENT, to tell the two results apart.
     */
    private static final int REQUEST_CODE_QR_SCAN = 101;
    private static final String TAG = "VerifyUserActivity";
    private static final int REQUEST_SELECT_STUDENT = 1;
    private BioMiniFactory mBioMiniFactory;
    /**
     * Attendance action for fingerprint mode, set from statusSpinner: empty until a type is
     * chosen, then "clock-in", "clock-out" or "early-clock-out"; startCapture refuses to scan
     * while it is empty.
     */
    private String status = "";
    /**
     * Same kind of value as status but for the QR card, set by qrAttendanceSpinner and sent by
     * attendanceForSingle and attendanceForMultiple.
     */
    String qrStatus = "";
    /**
     * Scanner in use; null until handleDevChange picks device 0 after an attach event, and reset
     * to null when that same device is detached.
     */
    private IBioMiniDevice mCurrentDevice;
    private View matchFoundGroup;
    private Button selectStudentBtn;
    RelativeLayout studentLayout;
    RelativeLayout staffLayout;
    private ImageView studentPic;
    private TextView studentName;
    private AppCompatSpinner messageSpinner;
    private AppCompatSpinner userTypeSpinner;
    private AppCompatSpinner statusSpinner;
    private Button captureButton;
    private Button scanCard;
    Button updateFingerprints;
    /**
     * Template from the most recent successful capture; saveFingerPrint attaches it to a person
     * chosen by hand after a failed match, and nothing is saved while it is null.
     */
    private IBioMiniDevice.TemplateData template;
    private ImageView fingerPrintPreview;
    private TextView statusText;
    private TextView topText;
    /**
     * Exact person type of the chosen spinner entry ("staff", "student", "father", "mother" or
     * "guardian"), compared with stored templates' user_type, while userType folds the last three
     * into "parent" for server calls.
     */
    private String fingerprintUserType;
    private Group noMatchFoundGroup;
    private TextView noMatchText;
    /**
     * Server-side user type; empty means none chosen. showQrDialog also overwrites it with the
     * user_type from a fetched record.
     */
    private String userType = "";
    /**
     * Reason sent with an early clock-out in fingerprint mode; empty when none is chosen.
     */
    private String message = "";
    String qrMessage = "";

    // QR Code Layout

    CardView qrCard;
    /**
     * Single progress dialog slot reused by the download, callUrl and mark-attendance paths; each
     * path replaces it with a new dialog and cancels whichever one is current when its call
     * finishes.
     */
    ProgressDialog pd;
    ImageView hideCard;
    ConstraintLayout userTypeLayout;
    ConstraintLayout genderLayout;
    TextView email, type, gender, name, phoneNumber, studentDepartment, studentClass, studentSection, staffType, staffRole;
    /**
     * Last "data" object returned by callUrl, kept in a field and passed on to showQrDialog.
     */
    JSONObject studentObject;
    String userEmail, userGender, fullName, role, department, className, section, staff_type, qrNumber;
    CircleImageView image;
    /**
     * Matched parent's template in Arrays.toString form, e.g. bytes 12, -3 and 7 become "[12, -3,
     * 7]"; qrAttendanceFingerprint sends it.
     */
    String fingerprint;
    /**
     * Kind of record on the QR card: 0 before any card, 1 for a parent with siblings, 2 for a
     * single student or staff member; qrAttendance uses it to decide whether userId must be
     * present.
     */
    int singlePerson = 0;
    private RecyclerView siblingRv;
    private SiblingAdapter siblingAdapter;
    AppCompatSpinner qrAttendanceSpinner, qrMessageSpinner;
    Button markAttendance;
    /**
     * parentId holds a parent record's id for multi-person calls; userId holds a student or staff
     * id and is set to null for a parent opened by QR, so that qrAttendance demands sibling ids.
     */
    Integer parentId, userId;
    private AppCompatSpinner attendanceTypeSpinner;
    LinearLayout fingerprintOptionsLayout;
    RelativeLayout statusLayout;
    RelativeLayout messageLayout;
    RelativeLayout updateFingerprintsLayout;
    /**
     * In-memory template cache: filled from the server by the download button, from the database
     * by verifyFingerprint when empty, and extended by saveFingerPrint.
     */
    List<Student> dbStudentList;

    /**
     * Reflected setter cached once per process so repeated calls skip the class and method lookup.
     */
    static private Method enableFingerprintMethod;
    private SharedPreferenceManager spm;
    private LoginResponse currentUser;
    AttendanceDao attendanceDao;

    /**
     * Toggles a device-level feature through a hidden SystemProperties method found by reflection.
     * Every failure, such as a missing class or method on this device, is caught and only logged,
     * so callers never see an error.
     */
    public static void setEnable(String feature, boolean enabled) {
        try {
            if (enableFingerprintMethod == null) {
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                enableFingerprintMethod = systemPropertiesClass.getMethod("EnableFingerpint", String.class, boolean.class);
            }
            enableFingerprintMethod.invoke(null, feature, enabled);
        } catch (Exception e) {
            Log.d("tsh", "PSAM----mSetfingerpint--error" + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which is why it comes
        // straight after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_verify_user);
        // Paired with the false call in onDestroy, so the feature is on only while this screen
        // exists.
        setEnable("finger", true);
        spm = new SharedPreferenceManager(getApplicationContext());
        // Logged-in account; its user type decides whether attendance choices are worded for a
        // driver.
        currentUser = spm.getUserInfo().getData();
        updateFingerprintsLayout = findViewById(R.id.relativeLayout9);
        captureButton = findViewById(R.id.capture);
        statusText = findViewById(R.id.status);
        topText = findViewById(R.id.textView40);
        scanCard = findViewById(R.id.scanCard);
        qrCard = findViewById(R.id.qrCard);
        updateFingerprints = findViewById(R.id.updateFingerprints);
        messageLayout = findViewById(R.id.messageLayout);
        statusLayout = findViewById(R.id.statusLayout);
        qrMessageSpinner = findViewById(R.id.qrMessageSpinner);
        qrAttendanceSpinner = findViewById(R.id.qrAttendance);
        markAttendance = findViewById(R.id.verify_attendance);
        name = findViewById(R.id.qr_name);
        genderLayout = findViewById(R.id.relativeLayout7);
        hideCard = findViewById(R.id.hideCard);
        email = findViewById(R.id.qr_email);
        type = findViewById(R.id.qr_type);
        userTypeLayout = findViewById(R.id.relativeLayout6);
        gender = findViewById(R.id.qr_gender);
        phoneNumber = findViewById(R.id.qr_phone);
        studentDepartment = findViewById(R.id.qr_department);
        studentClass = findViewById(R.id.qr_class);
        studentSection = findViewById(R.id.qr_section);
        staffType = findViewById(R.id.qr_staff_type);
        staffRole = findViewById(R.id.qr_staff_role);
        image = findViewById(R.id.qr_img);
        studentLayout = findViewById(R.id.studentLayout);
        staffLayout = findViewById(R.id.staffLayout);
        siblingRv = findViewById(R.id.siblingRv);
        attendanceTypeSpinner = findViewById(R.id.attendanceTypeSpinner);
        fingerprintOptionsLayout = findViewById(R.id.linearLayout);

        // Downloads templates for the chosen userType and merges them into dbStudentList. The list
        // is only held in memory here; nothing in this handler writes the templates to the
        // database.
        updateFingerprints.setOnClickListener((v) -> {
            if (userType.isEmpty()) {
                Toast.makeText(this, "Please select user type first", Toast.LENGTH_SHORT).show();
            } else {
                pd = new ProgressDialog(this);
                pd.setMessage("Downloading Fingerprints");
                pd.setCancelable(false);
                pd.show();
                APIClient.getClient().create(ApiInterface.class)
                        .getFingerprints(Constants.getHeaders(), userType)
                        .enqueue(new Callback<BaseResponse<List<StudentFingerprint>>>() {
                            @Override
                            public void onResponse(@NonNull Call<BaseResponse<List<StudentFingerprint>>> call, @NonNull Response<BaseResponse<List<StudentFingerprint>>> response) {
                                if (response.isSuccessful()) {
                                    if (Objects.requireNonNull(response.body()).getData() != null) {
                                        for (int i = 0; i < Objects.requireNonNull(response.body()).getData().size(); i++) {
                                            // Entries whose getFinger() is null are skipped; the
                                            // rest have their template text parsed.
                                            if (Objects.requireNonNull(response.body()).getData().get(i).getFinger() != null) {
                                                // After the first kept entry creates the list in the
                                                // else branch, later entries come through this
                                                // branch, so ids already present, from the database,
                                                // an earlier download or this response, are not
                                                // added twice.
                                                if (dbStudentList != null) {
                                                    int id = response.body().getData().get(i).getId();
                                                    if (dbStudentList.stream().noneMatch(student -> student.id == id)) {
                                                        // Template text is a bracketed, comma-separated list
                                                        // of signed byte values; brackets are removed and
                                                        // each token is trimmed and parsed, e.g. "[12, -3,
                                                        // 7]" gives {12, -3, 7}. Each token must be a
                                                        // decimal number in -128..127 for Byte.parseByte.
                                                        String[] values = Objects.requireNonNull(response.body()).getData().get(i).getFingerPrint().replace("[", "").replace("]", "").split(",");
                                                        Student student = new Student();
                                                        byte[] fingerprintBytes = new byte[values.length];

                                                        for (int j = 0; j < values.length; j++) {
                                                            fingerprintBytes[j] = Byte.parseByte(values[j].trim());
                                                        }
                                                        student.id = response.body().getData().get(i).getId();
                                                        student.fingerprint = fingerprintBytes;
                                                        student.user_type = response.body().getData().get(i).getUserType();
                                                        dbStudentList.add(student);
                                                    }
                                                } else {
                                                    // Creates the list on the first kept entry only when
                                                    // no templates were loaded yet; no duplicate check
                                                    // is needed because the list is new.
                                                    dbStudentList = new ArrayList<>();
                                                    String[] values = Objects.requireNonNull(response.body()).getData().get(i).getFingerPrint().replace("[", "").replace("]", "").split(",");
                                                    Student student = new Student();
                                                    byte[] fingerprintBytes = new byte[values.length];

                                                    for (int j = 0; j < values.length; j++) {
                                                        fingerprintBytes[j] = Byte.parseByte(values[j].trim());
                                                    }
                                                    student.id = response.body().getData().get(i).getId();
                                                    student.fingerprint = fingerprintBytes;
                                                    student.user_type = response.body().getData().get(i).getUserType();
                                                    dbStudentList.add(student);
                                                }

                                            }
                                        }
                                    }
                                    // The dialog is cancelled even when the body's data is null,
                                    // leaving the cache unchanged.
                                    pd.cancel();
                                } else {
                                    pd.cancel();
                                    Toast.makeText(VerifyUserActivity.this, Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<BaseResponse<List<StudentFingerprint>>> call, @NonNull Throwable t) {
                                pd.cancel();
                                // Compares the error text with one exact resolver message to show
                                // a connectivity hint; any other text, including a null message,
                                // falls to the generic toast.
                                if ("Unable to resolve host \"attendance-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                                    Toast.makeText(VerifyUserActivity.this, "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(VerifyUserActivity.this, " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            }
        });
        // Closes the QR card without marking attendance: selected sibling ids are cleared so they
        // do not carry over to the next card, and the controls disabled by showQrDialog are
        // enabled again.
        hideCard.setOnClickListener((v) -> {
            qrCard.setVisibility(View.GONE);
            if (Constants.QRATTENDANCEID != null) {
                Constants.QRATTENDANCEID.clear();
            }

            scanCard.setEnabled(true);
            attendanceTypeSpinner.setEnabled(true);
        });
        // Position 1 switches to QR mode; every other position, including the placeholder at 0,
        // shows the fingerprint controls. The handler touches fingerPrintPreview and other views
        // assigned further down in onCreate, which works because spinner selection callbacks run
        // after layout, once onCreate has finished.
        attendanceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                switch (i) {
                    case 1:
                        fingerPrintPreview.setImageResource(R.drawable.id_card);
                        captureButton.setVisibility(View.GONE);
                        scanCard.setVisibility(View.VISIBLE);
                        fingerprintOptionsLayout.setVisibility(View.GONE);
                        statusSpinner.setVisibility(View.GONE);
                        userTypeSpinner.setVisibility(View.GONE);
                        messageSpinner.setVisibility(View.GONE);
                        updateFingerprintsLayout.setVisibility(View.GONE);
                        matchFoundGroup.setVisibility(View.GONE);
                        noMatchText.setVisibility(View.GONE);
                        selectStudentBtn.setVisibility(View.GONE);

                        // The scan button's listener is only installed here, so the button does
                        // nothing until QR mode has been chosen at least once.
                        scanCard.setOnClickListener((v) -> {
                            Intent scanIntent = new Intent(VerifyUserActivity.this, QrCodeActivity.class);
                            startActivityForResult(scanIntent, REQUEST_CODE_QR_SCAN);
                        });
                        topText.setText("Scan the QR Code on the ID card for user verification.");
                        break;
                    default:
                        fingerprintOptionsLayout.setVisibility(View.VISIBLE);
                        fingerPrintPreview.setImageResource(R.drawable.fingerprint_scanning);
                        fingerprintOptionsLayout.setVisibility(View.VISIBLE);
                        statusSpinner.setVisibility(View.VISIBLE);
                        userTypeSpinner.setVisibility(View.VISIBLE);
                        captureButton.setVisibility(View.VISIBLE);
                        updateFingerprintsLayout.setVisibility(View.VISIBLE);
                        scanCard.setVisibility(View.GONE);
                        topText.setText("Place your finger on the scanner to capture your identity");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        selectStudentBtn = findViewById(R.id.selectStudent);
        // noMatchFound sets this listener again with the same behaviour; the chosen person comes
        // back in onActivityResult under REQUEST_SELECT_STUDENT.
        selectStudentBtn.setOnClickListener((v) -> {
            Intent studentIntent = new Intent(VerifyUserActivity.this, SelectStudentActivity.class);
            studentIntent.putExtra("type", userType);
            startActivityForResult(studentIntent, REQUEST_SELECT_STUDENT);
        });
        captureButton.setOnClickListener((v) -> startCapture());
        fingerPrintPreview = findViewById(R.id.imagePreview);
        // mCaptureOptionDefault is a field initialised at construction, so it already exists here
        // even though its declaration appears later in the class.
        mCaptureOptionDefault.frameRate = IBioMiniDevice.FrameRate.SHIGH;
        if (mBioMiniFactory != null) {
            mBioMiniFactory.close();
        }
        studentPic = findViewById(R.id.studentPic);
        studentName = findViewById(R.id.studentName);
        noMatchFoundGroup = findViewById(R.id.noMatchFoundGroup);
        matchFoundGroup = findViewById(R.id.matchFoundContainer);
        noMatchText = findViewById(R.id.noMatchFound);
        selectStudentBtn = findViewById(R.id.selectStudent);
        /*
         * Message Layout.
         *
         * */
        messageSpinner = findViewById(R.id.messageSpinner);
        userTypeSpinner = findViewById(R.id.userTypeSpinner);
        List<String> userTypes = Arrays.asList("User Type", "Staff", "Student", "Father", "Mother", "Guardian");
        userTypeSpinner.setAdapter(new ArrayAdapter<String>(VerifyUserActivity.this, R.layout.spinner_custom_item, R.id.t1, userTypes));
        // Maps the spinner position to both user-type fields, e.g. position 4 ("Mother") gives
        // fingerprintUserType "mother" and userType "parent". Position 0 clears userType only,
        // leaving fingerprintUserType at its previous value.
        userTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                if (i == 0) {
                    userType = "";
                } else if (i == 1) {
                    fingerprintUserType = "staff";
                    userType = "staff";
                } else if (i == 2) {
                    fingerprintUserType = "student";
                    userType = "student";
                } else if (i == 3) {
                    fingerprintUserType = "father";
                    userType = "parent";
                } else if (i == 4) {
                    fingerprintUserType = "mother";
                    userType = "parent";
                } else if (i == 5) {
                    fingerprintUserType = "guardian";
                    userType = "parent";
                }

                // Rebuilds the attendance choices whenever the type changes: a driver account
                // always gets the pick-up wording, otherwise parents get drop-off wording and
                // everyone else clock-in wording. All three lists have four entries, so
                // statusSpinner's positions 1..3 keep the same meaning.
                List<String> list;
                if (currentUser.getUserType().equals("Driver")) {
                    list = Arrays.asList("Attendance Type", "Pick Up", "Drop Off", "Early Drop Off");
                } else if (userType.equals("parent")) {
                    list = Arrays.asList("Attendance Type", "Drop-Off", "Pick-Up", "Early-Pick-Up");
                } else {
                    list = Arrays.asList("Attendance Type", "Clock-In", "Clock-Out", "Early-Clock-Out");
                }
                statusSpinner.setAdapter(new ArrayAdapter<String>(
                        getApplicationContext(),
                        R.layout.spinner_custom_item, R.id.t1, list));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        /*
         * Status Layout
         *
         * */
        statusSpinner = findViewById(R.id.statusSpinner);
        // Only the position is used, not the label: for a driver, "Pick Up" at position 1 still
        // sets status to "clock-in", and position 3 in any wording means "early-clock-out", the
        // one case that shows the reason spinner.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                switch (i) {
                    case 0:
                        status = "";
                        statusText.setVisibility(View.GONE);
                        messageSpinner.setVisibility(View.GONE);
                        break;
                    case 1:
                        status = "clock-in";
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(status.toUpperCase());
                        messageSpinner.setVisibility(View.GONE);
                        break;
                    case 2:
                        status = "clock-out";
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(status.toUpperCase());
                        messageSpinner.setVisibility(View.GONE);
                        break;
                    case 3:
                        status = "early-clock-out";
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(status.toUpperCase());
                        messageSpinner.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        /*
         * Message Layout
         *
         * */
        List<String> messages = Arrays.asList("Select Message", "Sick", "Official Meeting", "Errand", "Emergency", "Other");
        messageSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_custom_item, R.id.t1, messages));
        // Turns the reason position into the text sent with the attendance; position 0 clears it
        // so a previous reason is not resent.
        messageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                if (i == 0) {
                    message = "";
                } else if (i == 1) {
                    message = "Sick";
                } else if (i == 2) {
                    message = "Official Meeting";
                } else if (i == 3) {
                    message = "Errand";
                } else if (i == 4) {
                    message = "Emergency";
                } else if (i == 5) {
                    message = "Others";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        attendanceDao = StudentDatabase.getDatabase(this).getAttendanceDao();

        // Initial choices before any user type is picked; userType is still empty at this point on
        // a fresh start, so non-drivers see the clock-in wording until the userTypeSpinner
        // listener replaces the adapter.
        List<String> statusList;
        if (currentUser.getUserType().equals("Driver")) {
            statusList = Arrays.asList("Attendance Type", "Pick Up", "Drop Off", "Early Drop Off");
        } else if (userType.equals("parent")) {
            statusList = Arrays.asList("Attendance Type", "Drop-Off", "Pick-Up", "Early-Pick-Up");
        } else {
            statusList = Arrays.asList("Attendance Type", "Clock-In", "Clock-Out", "Early-Clock-Out");
        }
        statusSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_custom_item, R.id.t1, statusList));
        // Creates the scanner factory last; no device is available until its attach event reaches
        // handleDevChange.
        restartBioMini();

    }

    /**
     * Handles both the person chosen after a failed match and the QR scanner's result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen person is given the last captured template and marked present through
        // saveFingerPrint. The QR block below also runs for this result, but its request-code
        // check makes it do nothing.
        if (requestCode == REQUEST_SELECT_STUDENT && resultCode == RESULT_OK) {
            Student student = data.getParcelableExtra("student");
            saveFingerPrint(student);
            Log.i(TAG, "Student Detail" + student.name + student.id);
        }

        //QR Code Scanning Result
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_QR_SCAN) {
                // A RESULT_OK with no data ends handling without any message.
                if (data == null) {
                    return;
                }
                //Getting the passed result
                String result = data.getStringExtra("com.blikoon.qrcodescanner.got_qr_scan_relult");
                // Only an https URL on one of two fixed hosts is fetched; anything else, including
                // text that is not a URL at all (parse returns null), is rejected as unverified.
                // The empty Student passed on has no fingerprint, which steers showQrDialog into
                // the QR flow for parents.
                HttpUrl url = HttpUrl.parse(result);
                if (url != null && url.isHttps() && (url.host().equals("school-app.example") || url.host().equals("attendance-api.example"))) {
                    Student student = new Student();
                    callUrl(result,student);
                } else {
                    Toast.makeText(this, "User not verified.", Toast.LENGTH_SHORT).show();
                }
                Log.d("NIO", "Have scan result in your app activity :" + result);
            }
        } else {
            // Any non-OK result, from either request, lands here; only the scanner's
            // decoding-error extra produces the alert, and a result with no data just returns.
            Log.d("NIO", "COULD NOT GET A GOOD RESULT.");
            if (data == null)
                return;
            //Getting the passed result
            String result = data.getStringExtra("com.blikoon.qrcodescanner.error_decoding_image");
            if (result != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Scan Error");
                alertDialog.setMessage("QR Code could not be scanned");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        (dialog, which) -> dialog.dismiss());
                alertDialog.show();
            }
        }
    }

    /**
     * Needs an attached scanner plus non-empty status and userType. A missing device triggers
     * restartBioMini first; if both choices are set but still no device is attached, the method
     * returns without a message. The button stays disabled until captureResponder reports success
     * or an error.
     */
    private void startCapture() {
        noMatchFoundGroup.setVisibility(View.GONE);
        if (mCurrentDevice == null) {
            restartBioMini();
        }

        if (mCurrentDevice != null && !TextUtils.isEmpty(status) && !TextUtils.isEmpty(userType)) {

            captureButton.setEnabled(false);

            // The capture itself is started with a fresh option object asking the SDK to extract a
            // template, which onCaptureEx then receives as capturedTemplate.
            mCaptureOptionDefault.captureTimeout = 0;
            IBioMiniDevice.CaptureOption mCaptureOption = new IBioMiniDevice.CaptureOption();
            mCaptureOption.extractParam.captureTemplate = true;
            mCaptureOption.captureTemplate = true;
            mCurrentDevice.captureSingle(mCaptureOption, captureResponder, true);
        } else if (TextUtils.isEmpty(status) || TextUtils.isEmpty(userType)) {
            Toast.makeText(VerifyUserActivity.this, "Please select User Type and Attendance Type", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Closes any previous factory and creates a new one whose device-change events are logged and
     * forwarded to handleDevChange, the only place mCurrentDevice is assigned.
     */
    void restartBioMini() {
        if (mBioMiniFactory != null) {
            mBioMiniFactory.close();
        }
        mBioMiniFactory = new BioMiniFactory(this) {
            @Override
            public void onDeviceChange(IUsbEventHandler.DeviceChangeEvent event, Object dev) {
                VerifyUserActivity.this.log("----------------------------------------");
                VerifyUserActivity.this.log("onDeviceChange : " + event);
                VerifyUserActivity.this.log("----------------------------------------");
                VerifyUserActivity.this.handleDevChange(event, dev);
            }
        };
    }

    /**
     * Shared default options: onCreate sets its frame rate and startCapture its timeout.
     */
    private final IBioMiniDevice.CaptureOption mCaptureOptionDefault = new IBioMiniDevice.CaptureOption();

    /**
     * Receives scanner results on the SDK's thread, so UI work inside it is posted to the main
     * thread.
     */
    private final CaptureResponder captureResponder = new CaptureResponder() {
        @Override
        public void onCapture(Object context, IBioMiniDevice.FingerState fingerState) {
            super.onCapture(context, fingerState);
        }

        // Only a capture that yields both an image and a template is shown and verified. The
        // template is stored in the template field before verification starts so that
        // saveFingerPrint can use it if no stored template matches. Verification runs on its own
        // thread because it compares the capture with every stored template.
        @Override
        public boolean onCaptureEx(Object context, final IBioMiniDevice.CaptureOption captureOption,
                                   final Bitmap capturedImage, final IBioMiniDevice.TemplateData capturedTemplate,
                                   IBioMiniDevice.FingerState fingerState) {
            VerifyUserActivity.this.log("onCapture : Capture successful!");
            VerifyUserActivity.this.log(((IBioMiniDevice) context).popPerformanceLog());
            runOnUiThread(() -> {
                if (capturedImage != null && capturedTemplate != null) {
                    fingerPrintPreview.setImageBitmap(capturedImage);
                    captureButton.setEnabled(true);
                    template = capturedTemplate;
                    executeAsync(() -> verifyFingerprint(capturedTemplate));

                }
            });

            return true;
        }

        // Re-enables the capture button for every error code; an OK code counts as no error and
        // skips the second log line.
        @Override
        public void onCaptureError(Object context, int errorCode, String error) {
            VerifyUserActivity.this.log("onCaptureError : " + error + " ErrorCode :" + errorCode);
            runOnUiThread(() -> {
                captureButton.setEnabled(true);
            });
            if (errorCode == IBioMiniDevice.ErrorCode.OK.value()) {
                return;
            }
            VerifyUserActivity.this.log(error);
        }
    };

    /**
     * On attach, and only while no device is held, a new thread waits up to 20 seconds (20 sleeps
     * of 1000 ms) for mBioMiniFactory to be set, then takes device index 0. On detach, the held
     * device is dropped only when it is the one that left, so unplugging a different scanner has
     * no effect.
     */
    void handleDevChange(final IUsbEventHandler.DeviceChangeEvent event, final Object dev) {
        if (event == IUsbEventHandler.DeviceChangeEvent.DEVICE_ATTACHED && mCurrentDevice == null) {
            new Thread(() -> {
                // waiting for the factory to be ready
                for (int i = 0; mBioMiniFactory == null && i < 20; i++) {
                    SystemClock.sleep(1000);
                }
                if (mBioMiniFactory != null) {
                    mCurrentDevice = mBioMiniFactory.getDevice(0);
                    Log.d(TAG, "mCurrentDevice attached : " + mCurrentDevice);
                    // getDevice may still return null, in which case nothing is logged and
                    // mCurrentDevice stays null until the next attach event.
                    if (mCurrentDevice != null) {

                        log(" DeviceName : " + mCurrentDevice.getDeviceInfo().deviceName);

                        log("         SN : " + mCurrentDevice.getDeviceInfo().deviceSN);
                        log("SDK version : " + mCurrentDevice.getDeviceInfo().versionSDK);
                    }
                }
            }).start();

        } else {
            if (mCurrentDevice != null && event == IUsbEventHandler.DeviceChangeEvent.DEVICE_DETACHED) {
                if (mCurrentDevice.isEqual(dev)) {
                    Log.d(TAG, "mCurrentDevice removed : " + mCurrentDevice);
                    mCurrentDevice = null;
                }
            }
        }
    }

    /**
     * Nulling the factory after closing it means an attach thread that checks later finds no
     * factory and skips device lookup.
     */
    @Override
    protected void onDestroy() {
        if (mBioMiniFactory != null) {
            mBioMiniFactory.close();
            mBioMiniFactory = null;
        }
        setEnable("finger", false);
        super.onDestroy();
    }

    /**
     * Synchronized so that log lines from the SDK, worker and main threads go through one at a
     * time.
     */
    public synchronized void log(final String msg) {
        android.util.Log.d(TAG, msg);
    }


    /**
     * Runs on a worker thread. Falls back to the database when the cache is null or empty, then
     * checks each stored template with the scanner's own verify call; the first match ends the
     * search. A match is accepted only when its stored user_type equals fingerprintUserType
     * ignoring case, e.g. a "father" template found while "Mother" is selected produces the
     * other-user toast. No match, or no stored templates at all, shows the manual selection
     * screen.
     */
    private void verifyFingerprint(final IBioMiniDevice.TemplateData capturedTemplate) {
        if (dbStudentList == null || dbStudentList.isEmpty()) {
            dbStudentList = StudentDatabase.getDatabase(getApplicationContext()).getStudentDao().getAllStudents();
        }
        if (dbStudentList != null && !dbStudentList.isEmpty()) {
            boolean matched = false;
            for (Student student : dbStudentList) {
                Log.i("TAG", "STUDENTS");
                // Entries without a template are skipped rather than passed to verify.
                if (student.fingerprint != null) {
                    if (mCurrentDevice.verify(student.fingerprint, capturedTemplate.data)) {
                        matched = true;
                        Log.i("FINGERPRINT", "HAS MATCH");
                        runOnUiThread(() -> {
                            if (student.user_type.equalsIgnoreCase(fingerprintUserType)) {
                                matchFound(student);
                            } else {
                                Toast.makeText(this, "This fingerprint belongs to other user", Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;
                    }
                }
            }

            if (!matched) {
                runOnUiThread(this::noMatchFound);
            }
        } else {
            runOnUiThread(this::noMatchFound);
        }
    }

    /**
     * Parent-type matches ("father", "mother" or "guardian", compared exactly) fetch the parent
     * record so showQrDialog can offer the siblings, and attendance is sent later by
     * qrAttendanceFingerprint. Every other type is marked at once for the right hand, with the
     * template sent as text, e.g. "[12, -3, 7]", plus the current status and message.
     */
    private void matchFound(Student student) {
        if (student.user_type.equals("father")||student.user_type.equals("mother")||student.user_type.equals("guardian")){
            noMatchFoundGroup.setVisibility(View.GONE);
            Log.e("Finger print Result",student.toString());
            // Puts the matched id into the fixed parent-lookup address; passing the Student on
            // carries its template into showQrDialog.
            callUrl("https://attendance-api.example/api/user/"+student.id+"/parent" ,student);
        }else {
            noMatchFoundGroup.setVisibility(View.GONE);
            int id = student.id;
            String user_type = student.user_type;
            String finger = Arrays.toString(student.fingerprint);
            APIClient.getClient().create(ApiInterface.class)
                    .markUserAttendance(Constants.getHeaders(), "right", finger, status, message, user_type, id, "finger_print")
                    .enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    // A successful response shows the result, then
                                    // onAttendanceSaved restores the scanning view and starts the
                                    // next capture, so the match view is hidden again right away.
                                    fingerPrintPreview.setImageResource(R.drawable.fingerprint_success);
                                    matchFoundGroup.setVisibility(View.VISIBLE);
                                    statusSpinner.setVisibility(View.GONE);
                                    userTypeSpinner.setVisibility(View.GONE);
                                    messageSpinner.setVisibility(View.GONE);
                                    selectStudentBtn.setVisibility(View.GONE);
                                    // Students and staff show their own name and picture; any
                                    // other type shows the record's parent fields.
                                    if (student.user_type.equalsIgnoreCase("student") || student.user_type.equalsIgnoreCase("staff")) {
                                        if (!TextUtils.isEmpty(student.avatar)) {
                                            Picasso.get().load(student.avatar).transform(new CircleTransform()).placeholder(R.drawable.man).into(studentPic);
                                        }
                                        studentName.setText(student.name);
                                    } else {
                                        if (!TextUtils.isEmpty(student.parent_avatar)) {
                                            Picasso.get().load(student.parent_avatar).transform(new CircleTransform()).placeholder(R.drawable.man).into(studentPic);
                                        }
                                        studentName.setText(student.parent_name);
                                    }

                                    onAttendanceSaved();
                                    Toast.makeText(VerifyUserActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(VerifyUserActivity.this, Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
                            // A network failure stores the attendance locally through ServerApi
                            // with the false flag and the current time in milliseconds; an HTTP
                            // error response skips this and only shows the server's message.
                            ServerApi.saveGateAttendance(VerifyUserActivity.this, student, status, false, System.currentTimeMillis());
                            if ("Unable to resolve host \"attendance-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                                Toast.makeText(VerifyUserActivity.this, "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(VerifyUserActivity.this, " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Shows the fallback for a failed match: the person can be chosen from a list, with the button
     * and prompt worded for the current userType, and anything other than "staff" or "parent"
     * treated as a student.
     */
    private void noMatchFound() {
        matchFoundGroup.setVisibility(View.GONE);
        noMatchFoundGroup.setVisibility(View.VISIBLE);
        selectStudentBtn.setVisibility(View.VISIBLE);
        statusSpinner.setVisibility(View.GONE);
        messageSpinner.setVisibility(View.GONE);
        userTypeSpinner.setVisibility(View.GONE);
        if (Objects.equals(userType, "staff")) {
            selectStudentBtn.setText("Select Staff");
            noMatchText.setText("No Match Found please select a staff or retry");
        } else if (Objects.equals(userType, "parent")) {
            selectStudentBtn.setText("Select Parent");
            noMatchText.setText("No Match Found please select a parent or retry");
        } else {
            selectStudentBtn.setText("Select Student");
            noMatchText.setText("No Match Found please select a student or retry");
        }

        selectStudentBtn.setOnClickListener(v -> {
            Intent studentIntent = new Intent(VerifyUserActivity.this, SelectStudentActivity.class);
            studentIntent.putExtra("type", userType);
            startActivityForResult(studentIntent, REQUEST_SELECT_STUDENT);
        });
        fingerPrintPreview.setImageResource(R.drawable.fingerprint_failure);
    }

    /**
     * Attaches the last captured template to the chosen person, adds it to the cache, saves it to
     * the database on a separate thread and marks attendance through matchFound. The stored
     * user_type is fingerprintUserType, so a chosen father keeps "father" and later matches
     * compare correctly. Without a captured template the method does nothing.
     */
    private void saveFingerPrint(Student student) {
        if (template != null) {
            student.fingerprint = template.data;
            // An empty list is replaced by a new one; an existing non-empty cache keeps its
            // entries.
            if (dbStudentList == null || dbStudentList.isEmpty()) {
                dbStudentList = new ArrayList<>();
            }
            student.user_type = fingerprintUserType;
            dbStudentList.add(student);

            new Thread(() -> {
                StudentDatabase.getDatabase(this).getStudentDao().saveStudent(student);
            }).start();

            matchFound(student);
        }
    }

    /**
     * Restores the scanning view after a recorded attendance and starts the next capture;
     * startCapture still needs an attached device and the same status and userType, which are
     * kept.
     */
    public void onAttendanceSaved() {

        fingerPrintPreview.setImageResource(R.drawable.fingerprint_scanning);
        statusSpinner.setVisibility(View.VISIBLE);
        userTypeSpinner.setVisibility(View.VISIBLE);
        startCapture();
        matchFoundGroup.setVisibility(View.GONE);
    }

    /**
     * Each call starts a new, unpooled thread.
     */
    private void executeAsync(final Runnable runnable) {
        new Thread(runnable).start();
    }

    //Network CAll
    private void callUrl(String url,Student fingerPrintStudent) {
        // Fetches one user record over OkHttp with the saved access token as a bearer header. The
        // callbacks run on OkHttp's worker thread, which is why toasts and showQrDialog hop to the
        // UI thread. A body that is not JSON or has no "data" object ends in the unverified toast.
        pd = new ProgressDialog(VerifyUserActivity.this);
        pd.setMessage("Please wait");
        pd.setCancelable(false);
        pd.show();

        OkHttpClient client = new OkHttpClient();
        // The token is read from shared preferences for each request, so a newly saved token is
        // used at once.
        String accessToken = new SharedPreferenceManager(CyvaRenApp.get()).getAccessToken();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .get()
                .addHeader("Cache-Control", "no-cache")
                .addHeader("device", "android")
                .addHeader("appid", getApplicationContext().getPackageName())
                .addHeader("Authorization", "Bearer " + accessToken)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                pd.cancel();
                runOnUiThread(() -> Toast.makeText(VerifyUserActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) throws IOException {
                // The body is read as text whatever the HTTP status; only the presence of a "data"
                // object decides success.
                String jsonData = Objects.requireNonNull(response.body()).string();
                try {
                    JSONObject object = new JSONObject(jsonData);
                    studentObject = object.getJSONObject("data");
                } catch (Exception e) {
                    Log.e("save", e.getMessage());
                    pd.cancel();
                    runOnUiThread(() -> Toast.makeText(VerifyUserActivity.this, "User not verified.", Toast.LENGTH_SHORT).show());
                    return;
                }
                // fingerPrintStudent is passed through untouched so showQrDialog can tell a
                // fingerprint-matched parent (template present) from a QR scan (empty Student).
                showQrDialog(studentObject,fingerPrintStudent);
            }
        });
    }

    /**
     * Fills and shows the QR card on the UI thread and binds the mark button to the call that fits
     * the record. The user_type from the server overwrites userType, so the status wording and
     * later fingerprint calls use it until the user-type spinner changes. A missing JSON field
     * stops filling at that point and is only logged; the card stays visible and the dialog is
     * still cancelled.
     */
    private void showQrDialog(JSONObject studentObject,Student fingerPrintStudent) {
        runOnUiThread(() -> {
            qrCard.setVisibility(View.VISIBLE);
            qrAttendanceSpinner.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            scanCard.setEnabled(false);
            attendanceTypeSpinner.setEnabled(false);
            try {
                fullName = studentObject.getString("full_name");
                userEmail = studentObject.getString("email");
                userType = studentObject.getString("user_type");
                qrNumber = studentObject.getString("phone_no");
                // Parents get the sibling list. With a matched template, the mark button calls
                // qrAttendanceFingerprint without asking for a QR attendance type, since that call
                // sends the fingerprint screen's status and message; the status and message rows
                // are hidden accordingly.
                if (Objects.equals(userType, "parent")){
                    studentLayout.setVisibility(View.GONE);
                    staffLayout.setVisibility(View.GONE);
                    if (fingerPrintStudent.fingerprint!=null){
                        fingerprint = Arrays.toString(fingerPrintStudent.fingerprint);
                        statusLayout.setVisibility(View.GONE);
                        messageLayout.setVisibility(View.GONE);


                        singlePerson = 1;
                        siblingRv.setVisibility(View.VISIBLE);
                        genderLayout.setVisibility(View.GONE);
                        userTypeLayout.setVisibility(View.GONE);
                        parentId = studentObject.getInt("id");
                        JSONArray siblingsArray = studentObject.getJSONArray("siblings");
                        // Gson needs a TypeToken subclass to keep the generic List<SiblingModel>
                        // type; the cast to ArrayList relies on Gson building an ArrayList for
                        // List targets.
                        Type siblingListType = new TypeToken<List<SiblingModel>>() {
                        }.getType();
                        List<SiblingModel> list = new Gson().fromJson(String.valueOf(siblingsArray), siblingListType);
                        siblingAdapter = new SiblingAdapter((ArrayList<SiblingModel>) list);
                        siblingRv.setHasFixedSize(true);
                        siblingRv.setLayoutManager(new LinearLayoutManager(this));
                        siblingRv.setAdapter(siblingAdapter);

                        markAttendance.setOnClickListener((view -> {
                            pd = new ProgressDialog(this);
                            pd.setMessage("Please wait");
                            pd.setCancelable(false);
                            pd.show();
                            qrAttendanceFingerprint();
                        }));
                    }else {
                        // A parent opened by QR has no single user id, so qrAttendance only
                        // proceeds when sibling ids have been selected.
                        singlePerson = 1;
                        userId = null;
                        siblingRv.setVisibility(View.VISIBLE);
                        genderLayout.setVisibility(View.GONE);
                        userTypeLayout.setVisibility(View.GONE);
                        parentId = studentObject.getInt("id");
                        JSONArray siblingsArray = studentObject.getJSONArray("siblings");
                        Type siblingListType = new TypeToken<List<SiblingModel>>() {
                        }.getType();
                        List<SiblingModel> list = new Gson().fromJson(String.valueOf(siblingsArray), siblingListType);
                        siblingAdapter = new SiblingAdapter((ArrayList<SiblingModel>) list);
                        siblingRv.setHasFixedSize(true);
                        siblingRv.setLayoutManager(new LinearLayoutManager(this));
                        siblingRv.setAdapter(siblingAdapter);

                        markAttendance.setOnClickListener((view -> {
                            if (qrAttendanceSpinner.getSelectedItem().toString().equals("Attendance Type")) {
                                Toast.makeText(this, "Please select attendance type.", Toast.LENGTH_SHORT).show();
                            } else {
                                pd = new ProgressDialog(this);
                                pd.setMessage("Please wait");
                                pd.setCancelable(false);
                                pd.show();
                                qrAttendance();
                            }
                        }));
                    }

                }else if (Objects.equals(userType, "student")){
                    // Students and staff are single-person records: singlePerson 2 lets
                    // qrAttendance call attendanceForSingle with userId even when no sibling ids
                    // are selected.
                    singlePerson = 2;
                    userGender = studentObject.getString("gender");
                    userId = studentObject.getInt("id");
                    studentLayout.setVisibility(View.VISIBLE);
                    staffLayout.setVisibility(View.GONE);
                    siblingRv.setVisibility(View.GONE);
                    staffLayout.setVisibility(View.GONE);
                    department = studentObject.getString("department");
                    className = studentObject.getString("class");
                    section = studentObject.getString("section");
                    studentDepartment.setText(department);
                    studentClass.setText(className);
                    studentSection.setText(section);
                    gender.setText(userGender);
                    phoneNumber.setText(qrNumber);
                    markAttendance.setOnClickListener((view -> {
                        if (qrAttendanceSpinner.getSelectedItem().toString().equals("Attendance Type")) {
                            Toast.makeText(this, "Please select attendance type.", Toast.LENGTH_SHORT).show();
                        } else {
                            pd = new ProgressDialog(this);
                            pd.setMessage("Please wait");
                            pd.setCancelable(false);
                            pd.show();
                            qrAttendance();
                        }
                    }));
                }else{
                    // Any user_type other than "parent" or "student" is shown as staff and needs
                    // staff_type and role in the record.
                    singlePerson = 2;
                    userGender = studentObject.getString("gender");
                    userId = studentObject.getInt("id");
                    userTypeLayout.setVisibility(View.GONE);
                    staffLayout.setVisibility(View.VISIBLE);
                    studentLayout.setVisibility(View.GONE);
                    staff_type = studentObject.getString("staff_type");
                    role = studentObject.getString("role");
                    staffType.setText(staff_type);
                    staffRole.setText(role);
                    gender.setText(userGender);
                    phoneNumber.setText(qrNumber);
                    markAttendance.setOnClickListener((view -> {
                        if (qrAttendanceSpinner.getSelectedItem().toString().equals("Attendance Type")) {
                            Toast.makeText(this, "Please select attendance type.", Toast.LENGTH_SHORT).show();
                        } else {
                            pd = new ProgressDialog(this);
                            pd.setMessage("Please wait");
                            pd.setCancelable(false);
                            pd.show();
                            qrAttendance();
                        }
                    }));
                }
                // Same wording rules as the fingerprint status list, now driven by the server's
                // user_type; all lists have four entries.
                List<String> statusList;
                if (currentUser.getUserType().equals("Driver")) {
                    statusList = Arrays.asList("Attendance Type", "Pick Up", "Drop Off", "Early Drop Off");
                } else if (userType.equals("parent")) {
                    statusList = Arrays.asList("Attendance Type", "Drop-Off", "Pick-Up", "Early-Pick-Up");
                } else {
                    statusList = Arrays.asList("Attendance Type", "Clock-In", "Clock-Out", "Early-Clock-Out");
                }
                qrAttendanceSpinner.setAdapter(new ArrayAdapter<String>(
                        getApplicationContext(),
                        R.layout.spinner_custom_item, R.id.t1, statusList));


                name.setText(fullName);
                email.setText(userEmail);
                type.setText(userType);
                phoneNumber.setText(qrNumber);
            // The avatar text from the record is given straight to Glide; the ID card image is
            // shown while it loads.
            Glide.with(this).load(studentObject.getString("avatar")).centerCrop().placeholder(R.drawable.id_card).into(image);
            // As with statusSpinner, only the position counts: a parent's "Pick-Up" at position 2
            // becomes qrStatus "clock-out", and position 3 reveals the reason row.
            qrAttendanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                    if (i == 3) {
                        qrStatus = "early-clock-out";
                        messageLayout.setVisibility(View.VISIBLE);
                    } else if (i == 1) {
                        qrStatus = "clock-in";
                        messageLayout.setVisibility(View.GONE);
                    } else if (i == 2) {
                        qrStatus = "clock-out";
                        messageLayout.setVisibility(View.GONE);
                    } else if (i == 0) {
                        qrStatus = "";
                        messageLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
//              To provide pre written message
            List<String> list = Arrays.asList("Select Message", "Sick", "Official Meeting", "Errand", "Emergency", "Others");
            qrMessageSpinner.setAdapter(new ArrayAdapter<String>(this.getApplicationContext(), R.layout.spinner_custom_item, R.id.t1, list));
            // Same position-to-text mapping as messageSpinner, stored in qrMessage for the QR
            // calls.
            qrMessageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                    if (i == 0) {
                        qrMessage = "";
                    } else if (i == 1) {
                        qrMessage = "Sick";
                    } else if (i == 2) {
                        qrMessage = "Official Meeting";
                    } else if (i == 3) {
                        qrMessage = "Errand";
                    } else if (i == 4) {
                        qrMessage = "Emergency";
                    } else if (i == 5) {
                        qrMessage = "Others";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            } catch (Exception e) {
                log(e.getMessage());
            }
            // Placed after the try block so the dialog closes whether or not every field was read.
            pd.cancel();
        });
    }

    /**
     * Marks the selected siblings for a parent matched by fingerprint. Ids are joined without
     * spaces, e.g. ids 4 and 9 give "4,9"; the right hand, the parent's template text, the
     * fingerprint screen's status and message, and parentId go with them. Success needs both an
     * HTTP success and isOk in the body; success or network failure closes the card and clears the
     * ids, while an error response leaves both for another try.
     */
    private void qrAttendanceFingerprint() {
        String commaSeparatedIds = Constants.QRATTENDANCEID.stream()
                .map(x -> x.toString())
                .collect(Collectors.joining(","));
        APIClient.getClient().create(ApiInterface.class)
                .markMultipleUserAttendance(Constants.getHeaders(), "right", fingerprint, status, message, parentId, userType, commaSeparatedIds, "finger_print")
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {
                        if (response.isSuccessful() && Objects.requireNonNull(response.body()).isOk()) {
                            qrCard.setVisibility(View.GONE);
                            scanCard.setEnabled(true);
                            attendanceTypeSpinner.setEnabled(true);
                            qrAttendanceSpinner.setSelection(0);
                            pd.cancel();
                            Constants.QRATTENDANCEID.clear();
                            // Only this fingerprint path restarts capture afterwards; the QR-only
                            // calls leave the scanner idle.
                            onAttendanceSaved();
                            Toast.makeText(VerifyUserActivity.this, "Attendance Added Successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            pd.cancel();
                            Toast.makeText(VerifyUserActivity.this, Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
                        qrCard.setVisibility(View.GONE);
                        scanCard.setEnabled(true);
                        attendanceTypeSpinner.setEnabled(true);
                        pd.cancel();
                        qrAttendanceSpinner.setSelection(0);
                        Constants.QRATTENDANCEID.clear();
                        if ("Unable to resolve host \"attendance-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                            Toast.makeText(VerifyUserActivity.this, "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(VerifyUserActivity.this, " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Chooses the request for a QR card. A student card with no sibling ids and singlePerson 2
     * goes to attendanceForSingle; a parent card with ids 4 and 9 selected goes to
     * attendanceForMultiple; a parent card with none selected has userId null and shows the
     * selection toast. When Constants.QRATTENDANCEID is null the single call is made directly.
     */
    private void qrAttendance() {
        if (Constants.QRATTENDANCEID != null) {
            if (Constants.QRATTENDANCEID.size() != 0) {
                attendanceForMultiple(parentId);
            } else {
                if (singlePerson == 1) {
                    if (userId == null) {
                        pd.cancel();
                        Toast.makeText(this, "Please Select student for attendance", Toast.LENGTH_SHORT).show();
                    } else {
                        attendanceForSingle();
                    }
                } else if (singlePerson == 2) {
                    attendanceForSingle();
                } else {
                    pd.cancel();
                    Toast.makeText(this, "Please Select student for attendance", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            attendanceForSingle();
        }

    }

    /**
     * Sends the selected ids as a comma list with empty hand and template fields and "qr_code" as
     * the method, using qrStatus and qrMessage. On success or network failure the card is closed
     * and the ids are cleared, while an error response keeps the card and ids for another try.
     */
    private void attendanceForMultiple(Integer id) {
        String commaSeparatedIds = Constants.QRATTENDANCEID.stream()
                .map(x -> x.toString())
                .collect(Collectors.joining(","));
        APIClient.getClient().create(ApiInterface.class)
                .markMultipleUserAttendance(Constants.getHeaders(), "", "", qrStatus, qrMessage, id, userType, commaSeparatedIds, "qr_code")
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {
                        if (response.isSuccessful() && Objects.requireNonNull(response.body()).isOk()) {
                            qrCard.setVisibility(View.GONE);
                            scanCard.setEnabled(true);
                            attendanceTypeSpinner.setEnabled(true);
                            qrAttendanceSpinner.setSelection(0);
                            pd.cancel();
                            Constants.QRATTENDANCEID.clear();
                            Toast.makeText(VerifyUserActivity.this, "Attendance Added Successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            pd.cancel();
                            Toast.makeText(VerifyUserActivity.this, Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
                        qrCard.setVisibility(View.GONE);
                        scanCard.setEnabled(true);
                        attendanceTypeSpinner.setEnabled(true);
                        pd.cancel();
                        qrAttendanceSpinner.setSelection(0);
                        Constants.QRATTENDANCEID.clear();
                        if ("Unable to resolve host \"attendance-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                            Toast.makeText(VerifyUserActivity.this, "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(VerifyUserActivity.this, " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Sends one id for a QR-identified student or staff member. It is reached only when the id
     * list is null or empty, so there are no ids to clear; the card is reset on success and on
     * network failure, but an error response leaves it open.
     */
    private void attendanceForSingle() {
        APIClient.getClient().create(ApiInterface.class)
                .markUserAttendance(Constants.getHeaders(), "", "", qrStatus, qrMessage, userType, userId, "qr_code")
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {
                        if (response.isSuccessful() && Objects.requireNonNull(response.body()).isOk()) {
                            qrCard.setVisibility(View.GONE);
                            scanCard.setEnabled(true);
                            attendanceTypeSpinner.setEnabled(true);
                            qrAttendanceSpinner.setSelection(0);
                            pd.cancel();
                            Toast.makeText(VerifyUserActivity.this, "Attendance Added Successfully", Toast.LENGTH_SHORT).show();

                        } else {
                            pd.cancel();
                            Toast.makeText(VerifyUserActivity.this, Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
                        qrCard.setVisibility(View.GONE);
                        scanCard.setEnabled(true);
                        attendanceTypeSpinner.setEnabled(true);
                        pd.cancel();
                        qrAttendanceSpinner.setSelection(0);
                        if ("Unable to resolve host \"attendance-api.example\": No address associated with hostname".equalsIgnoreCase(t.getMessage())) {
                            Toast.makeText(VerifyUserActivity.this, "Check Your Internet Connection or Complain to Your ISP", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(VerifyUserActivity.this, " " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
