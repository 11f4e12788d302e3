/*
 * Loads the students of one subject for a chosen session, term and division, and lets a teacher
 * type one score per student, either for a CA or for the term exam. The teacher can check those
 * scores and send them as one batch. onCreate reads the selection from the host activity's intent
 * and starts the student request, and its answer fills both the adapter and the students field.
 * onCreateView builds the header, list, upload button and search box. Upload runs verifyEntries,
 * which validates each row and writes the typed values into caScores or termScore. uploadResult
 * then turns the adapter's rows into an AddReportRequestSubject that addReport posts. Searching
 * filters the students field into the adapter and leaves the field itself unchanged.
 */
package com.cyvaren.app.teacher.menu.item.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.Constants;
import com.cyvaren.app.ProgressHUD;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.request.AddReportRequestSubject;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSessionList;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.tools.CircleTransform;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterBySubjectResultFragment extends Fragment {
    private Activity activity;
    private EnterSubjectStudentAdapter adapter;
    private AlertDialog.Builder builder;
    /**
     * Limit for a CA score, parsed from the "caMax" string extra; it stays null when that extra is
     * absent.
     */
    Integer caMax;

    /**
     * Read with default 0, so a missing "caPos" extra selects the first CA in reportData.caList
     * rather than exam mode.
     */
    private Integer caPos;
    private TextView caTitle;
    private TextView classField;
    private TextView divisionField;
    /**
     * Used only as a query value for the student request.
     */
    private int divisionId;
    /**
     * Exam limit, default 0 when the extra is absent; with 0, every positive exam score counts as
     * exceeding the limit in verifyEntries.
     */
    private Integer maxScore;
    private int noOfStudents;
    private int n = 1;
    private ProgressHUD progressHUD;
    private RecyclerView recyclerView;
    /**
     * Supplies caList, whose entry at caPos gives the CA's title and the id matched against each
     * student's caScores.
     */
    GetReportDataResponseLatest reportData;
    private EditText searchEt;
    private TextView sessionField;
    private GetSessionList.SessionData session;
    private SharedPreferenceManager sharedPreferenceManager;
    /**
     * Full list from the last successful load, null until that answer arrives; searchStudent
     * filters from it, and clearing the search box puts it back into the adapter.
     */
    private List<GetReportDataResponseLatest.Student> students;
    private String subjectId;
    /**
     * Its termData entry at termPos gives the term name shown in the header and the termId sent in
     * both requests.
     */
    private GetReportDataResponseLatest.SubjectReportDataItem subjectReportData;
    /**
     * Defaults to 0, the first term in termData, when the extra is missing.
     */
    private Integer termPos;
    private TextView termField;
    private TextView uploadBtn;
    private ImageView userIcon;
    private TextView userName;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for dialogs: showResponseDialog and showErrorDialog build their AlertDialogs on
        // this activity.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every input comes from the host activity's intent, so the fragment needs an activity
        // started with these extras, and "session" and "subjectReportData" must be present for the
        // request below.
        this.reportData = (GetReportDataResponseLatest) getActivity().getIntent().getSerializableExtra("result");
        this.subjectId = getActivity().getIntent().getStringExtra("subject");
        this.termPos = getActivity().getIntent().getIntExtra("termPos", 0);
        this.caPos = getActivity().getIntent().getIntExtra("caPos", 0);
        // Unlike the other limits, caMax arrives as a string and must hold a decimal integer, or
        // parseInt throws.
        String caMaxExtra = getActivity().getIntent().getStringExtra("caMax");
        if (caMaxExtra != null) {
            this.caMax = Integer.parseInt(caMaxExtra);
        }
        this.session = (GetSessionList.SessionData) getActivity().getIntent().getSerializableExtra("session");
        this.maxScore = getActivity().getIntent().getIntExtra("max_score", 0);
        this.divisionId = getActivity().getIntent().getIntExtra("division_id", 0);
        this.subjectReportData = (GetReportDataResponseLatest.SubjectReportDataItem) getActivity().getIntent().getSerializableExtra("subjectReportData");
        // The loading dialog shown here is hidden in both callbacks, so every outcome of the
        // request clears it.
        new ShowDialog(getActivity()).show(true);
        // All four query values go out as strings. The term is resolved through termData at
        // termPos, so the same index must be valid in both places.
        APIClient.getClient().create(ApiInterface.class).getStudentsBySubject(Constants.getHeaders(), this.subjectId, "" + this.session.id, "" + this.subjectReportData.termData.get(this.termPos).termId, "" + this.divisionId).enqueue(new Callback<BaseResponse<List<GetReportDataResponseLatest.Student>>>() {
            public void onResponse(Call<BaseResponse<List<GetReportDataResponseLatest.Student>>> call, Response<BaseResponse<List<GetReportDataResponseLatest.Student>>> response) {
                new ShowDialog(EnterBySubjectResultFragment.this.getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Branch order matters: no-connection, then success, then a plain error
                        // message, and only a logout answer reaches the last two branches, split
                        // by whether it carries a school name.
                        if (response.body().isNoConnection()) {
                            Toast.makeText(EnterBySubjectResultFragment.this.getActivity().getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        } else if (response.body().isOk()) {
                            // The adapter is refreshed before the field is set, and both get the
                            // list from this one response, so later searches filter the same rows
                            // the user sees.
                            EnterBySubjectResultFragment.this.adapter.setData(response.body().getData());
                            EnterBySubjectResultFragment.this.students = response.body().getData();
                        } else if (!response.body().isLogout()) {
                            Toast.makeText(EnterBySubjectResultFragment.this.getActivity().getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (response.body().getSchool_name() == null) {
                            Tools.logout(EnterBySubjectResultFragment.this.getActivity());
                        } else {
                            Tools.showPopupSuccess(response.body(), EnterBySubjectResultFragment.this.getActivity());
                        }
                    }
                } else {
                    // A failed HTTP status shows the message of its BaseResponse JSON body, or the
                    // status when the body is not one.
                    Toast.makeText(EnterBySubjectResultFragment.this.getActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            // Covers network errors and responses that cannot be parsed. A throwable with no
            // message shows the text "null", because string concatenation prints a null reference
            // that way.
            public void onFailure(Call<BaseResponse<List<GetReportDataResponseLatest.Student>>> call, Throwable t) {
                new ShowDialog(EnterBySubjectResultFragment.this.getActivity()).hide(true);
                Toast.makeText(EnterBySubjectResultFragment.this.getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enter_student_result_fragment, container, false);
        // Back delegates to the activity, so leaving this screen follows the activity's own back
        // handling.
        view.findViewById(R.id.back_btn).setOnClickListener(view1 -> EnterBySubjectResultFragment.this.getActivity().onBackPressed());
        this.userIcon = view.findViewById(R.id.user_image);
        this.userName = view.findViewById(R.id.user_name_field);
        this.searchEt = view.findViewById(R.id.search);
        ImageView searchBtn = view.findViewById(R.id.searchBtn);
        this.classField = view.findViewById(R.id.class_field);
        this.divisionField = view.findViewById(R.id.department);
        this.termField = view.findViewById(R.id.term_sesion);
        this.sessionField = view.findViewById(R.id.textView645);
        this.caTitle = view.findViewById(R.id.textView643);
        this.uploadBtn = view.findViewById(R.id.upload_btn);
        // Invisible: the view stays in the layout and keeps its space.
        view.findViewById(R.id.view_cint).setVisibility(View.INVISIBLE);
        // Header shows the term name from the same termData entry used for the request.
        this.termField.setText(this.subjectReportData.termData.get(this.termPos).term);
        // caPos == -1 means term exam entry. Any other value indexes reportData.caList and means CA
        // entry. The same test picks the adapter, the request type and how scores are stored.
        if (this.caPos != -1) {
            this.caTitle.setText(this.reportData.caList.get(this.caPos).ca.toUpperCase() + " Score");
        } else {
            this.caTitle.setText(this.subjectReportData.termData.get(this.termPos).term.toUpperCase() + " Exam Score");
        }
        this.sessionField.setText(this.session.data);
        this.sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
        // The signed-in user's data comes from shared preferences, stored there before this screen
        // opens.
        LoginResponse loginResponse = this.sharedPreferenceManager.getUserInfo().getData();
        // Names are shown as last, first, then middle, and the middle name is left out when it is
        // null.
        if (loginResponse.getMiddleName() != null) {
            this.userName.setText(String.format("%s", loginResponse.getLastName() + " " + loginResponse.getFirstName() + " " + loginResponse.getMiddleName()));
        } else {
            this.userName.setText(String.format("%s", loginResponse.getLastName() + " " + loginResponse.getFirstName()));
        }
        // An empty avatar string becomes null, because Picasso's load(String) rejects an empty
        // path but accepts null.
        Picasso.get().load(TextUtils.isEmpty(loginResponse.getAvatar()) ? null : loginResponse.getAvatar()).transform(new CircleTransform()).into(this.userIcon);
        this.classField.setText(loginResponse.getStaffType());
        this.divisionField.setText(loginResponse.getUserType());
        this.recyclerView = view.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        // Both branches build the same adapter and differ only in the CA id passed: the selected
        // CA's id in CA mode, or 0 in exam mode. students may still be null here, and setData
        // fills the adapter when the load answers.
        if (this.caPos != -1) {
            this.adapter = new EnterSubjectStudentAdapter(getActivity(), this.students, this.session.id, this.reportData.caList.get(this.caPos).id, this.subjectReportData.termData.get(this.termPos).termId, this.subjectId, this.maxScore, this.caMax);
            // Stable ids require the adapter to return a fixed id per row, so text typed into a
            // row stays with its student when the list is refreshed.
            this.adapter.setHasStableIds(true);
            this.recyclerView.setAdapter(this.adapter);
        } else {
            this.adapter = new EnterSubjectStudentAdapter(getActivity(), this.students, this.session.id, 0, this.subjectReportData.termData.get(this.termPos).termId, this.subjectId, this.maxScore, this.caMax);
            this.adapter.setHasStableIds(true);
            this.recyclerView.setAdapter(this.adapter);
        }
        // Nothing is sent directly; verifyEntries decides whether uploadResult runs.
        this.uploadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EnterBySubjectResultFragment.this.verifyEntries();
            }
        });
        // An empty query shows a warning, and its OK clears the box, which through the text
        // watcher restores the full list.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EnterBySubjectResultFragment.this.hideKeyboard();
                String query = EnterBySubjectResultFragment.this.searchEt.getText().toString();
                if (!TextUtils.isEmpty(query)) {
                    EnterBySubjectResultFragment.this.searchStudent(query, true);
                } else {
                    EnterBySubjectResultFragment.this.showErrorDialog("Please input something to search.");
                }
            }
        });
        this.searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action. Returning false lets the editor also run its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    EnterBySubjectResultFragment.this.hideKeyboard();
                    String query = EnterBySubjectResultFragment.this.searchEt.getText().toString();
                    if (!TextUtils.isEmpty(query)) {
                        EnterBySubjectResultFragment.this.searchStudent(query, true);
                    } else {
                        EnterBySubjectResultFragment.this.showErrorDialog("Please input something to search.");
                    }
                }
                return false;
            }
        });
        // Filters on every keystroke without dialogs (isKeyboard false), so only the button or the
        // keyboard action reports that nothing matched.
        this.searchEt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    EnterBySubjectResultFragment.this.searchStudent(s.toString(), false);
                } else {
                    // An emptied box shows the full loaded list again, or null before the load
                    // answers.
                    EnterBySubjectResultFragment.this.adapter.setData(EnterBySubjectResultFragment.this.students);
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        return view;
    }

    /**
     * One builder is kept in a field and reused, with title, message and button replaced on each
     * call. OK finishes the activity, so the success message also closes the screen.
     */
    private void showResponseDialog(String title, String message) {
        if (this.builder == null) {
            this.builder = new AlertDialog.Builder(this.activity);
            this.builder.create();
        }
        this.builder.setTitle(title);
        this.builder.setMessage(message);
        this.builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                EnterBySubjectResultFragment.this.activity.finish();
            }
        });
        // show() creates and shows a fresh dialog from the builder each time it is called.
        this.builder.show();
    }

    /**
     * Runs in two passes over the adapter's current rows. The first pass only checks and sets
     * three flags, and the second pass runs only if no flag stopped it. Precedence is a missing
     * entry, then a score over the limit, then an invalid entry. Example: one enabled row left
     * empty and another holding "30" against a limit of 20 shows only the missing-entry dialog and
     * marks rows through setHasError.
     */
    private void verifyEntries() {
        boolean evaluationCompleted = true;
        boolean exceededLimit = false;
        boolean invalidEntry = false;
        for (int i = 0; i < this.adapter.getData().size(); i++) {
            GetReportDataResponseLatest.Student student = this.adapter.getData().get(i);
            // An enabled row with an empty score counts as missing. A non-empty score is checked
            // in every row, including rows with score entry switched off.
            if (this.adapter.isReportEnabled(i) && TextUtils.isEmpty(student.score)) {
                evaluationCompleted = false;
            } else if (student.score != null && !TextUtils.isEmpty(student.score)) {
                // isDigitsOnly rejects "12.5", "-3" and spaces. Such entries raise a toast here
                // and stop the upload.
                if (TextUtils.isDigitsOnly(student.score)) {
                    try {
                        // Example: with a limit of 20, a score "25" sets exceededLimit and shows
                        // the max-value dialog. A score of "20" is accepted. The limit is caMax in
                        // CA mode and the exam's max_score in exam mode.
                        if (Integer.parseInt(student.score) > maxAllowed()) {
                            exceededLimit = true;
                        }
                    } catch (Exception e) {
                        Toast.makeText(requireContext(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(requireContext(), "Please enter valid number", Toast.LENGTH_SHORT).show();
                    // Invalid entries get one toast per row but no dialog, and the upload does not
                    // start.
                    invalidEntry = true;
                }
            }
        }
        if (!evaluationCompleted) {
            showEntryErrorDialog();
            this.adapter.setHasError(true);
        } else if (exceededLimit) {
            showMaxEntryErrorDialog();
        } else if (!invalidEntry) {
            // Second pass: moves each row's typed value into the field uploadResult reads for the
            // current mode.
            for (int i = 0; i < this.adapter.getData().size(); i++) {
                GetReportDataResponseLatest.Student student = this.adapter.getData().get(i);
                if (this.adapter.isReportEnabled(i)) {
                    if (this.caPos != -1) {
                        if (TextUtils.isDigitsOnly(student.score)) {
                            // The value is copied only when the student has caScores and it does
                            // not exceed caMax. Students without caScores keep it in score, which
                            // uploadResult sends directly.
                            if (student.caScores != null && !student.caScores.isEmpty() && Integer.parseInt(student.score) <= this.caMax) {
                                // Only the selected CA's score takes the typed value.
                                for (GetReportDataResponseLatest.CaScore caScore : student.caScores) {
                                    if (caScore.caId.equals(this.reportData.caList.get(this.caPos).id)) {
                                        caScore.score = student.score;
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(requireContext(), "Please enter valid number", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Exam mode stores the typed text as a double, so "15" becomes 15.0.
                        // Enabled rows reach here only with a non-empty score, since the first
                        // pass blocks empty ones.
                        student.termScore = Double.parseDouble(student.score);
                    }
                } else {
                    // Students with score entry switched off get a zero score where none is
                    // stored, whatever their field holds. uploadResult sends the field of a
                    // student without caScores.
                    if (this.caPos != -1 && (student.caScores == null || student.caScores.isEmpty())) {
                        student.score = "0";
                    } else if (this.caPos != -1) {
                        for (GetReportDataResponseLatest.CaScore caScore : student.caScores) {
                            if (caScore.caId.equals(this.reportData.caList.get(this.caPos).id) && TextUtils.isEmpty(caScore.score)) {
                                caScore.score = "0";
                            }
                        }
                    } else if (student.termScore == null) {
                        student.termScore = 0.0d;
                    }
                }
            }
            // Runs only after every row has been written, because uploadResult reads the updated
            // model.
            uploadResult();
        }
    }

    private void showEntryErrorDialog() {
        SpannableString message = new SpannableString("Complete score entry of the students highlighted in RED or switch off their score entry as not taking subject");
        // Offsets 52 to 55 cover the word "RED" in the text above, so they must move if that text
        // changes.
        message.setSpan(new ForegroundColorSpan(Color.RED), 52, 55, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        new AlertDialog.Builder(getActivity()).setTitle("Error!").setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /** The highest score allowed: the CA's in CA mode, the exam's in exam mode. */
    private int maxAllowed() {
        // Example: caPos 2 with caMax 10 gives 10, and caPos -1 with maxScore 60 gives 60.
        return this.caPos != -1 ? this.caMax : this.maxScore;
    }

    private void showMaxEntryErrorDialog() {
        // The limit is appended after the colon with no space, so a limit of 20 shows "...max
        // value :20".
        SpannableString message = new SpannableString("value not be greater than max value :" + maxAllowed());
        new AlertDialog.Builder(getActivity()).setTitle("Error!").setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Builds one request that holds every row currently in the adapter. If a search filter is
     * active, only the matching students are sent, since verifyEntries and this loop both read
     * getData().
     */
    private void uploadResult() {
        this.progressHUD = ProgressHUD.show(getActivity(), "", false, null);
        // Nothing is sent for an empty or null list, and the progress shown just above is hidden
        // before returning.
        if (this.adapter.getData() == null || this.adapter.getData().isEmpty()) {
            this.progressHUD.hideDialog();
            Toast.makeText(getActivity().getApplicationContext(), "No Students found for update", Toast.LENGTH_SHORT).show();
            return;
        }
        this.noOfStudents = this.adapter.getData().size();
        AddReportRequestSubject requestSubject = new AddReportRequestSubject();
        // The request type follows the same caPos test as the title and adapter: "ca" for a CA,
        // "term" for the exam.
        if (this.caPos != -1) {
            requestSubject.type = "ca";
        } else {
            requestSubject.type = "term";
        }
        requestSubject.termId = this.subjectReportData.termData.get(this.termPos).termId;
        requestSubject.sessionId = this.session.id;
        List<AddReportRequestSubject.StudentData> studentData = new ArrayList<>();
        // Each student becomes one StudentData holding exactly one Subject for this subject.
        for (int i = 0; i < this.adapter.getData().size(); i++) {
            AddReportRequestSubject.Subject subject = new AddReportRequestSubject.Subject();
            AddReportRequestSubject.StudentData studentEntry = new AddReportRequestSubject.StudentData();
            // subjectId must be a decimal string, or Integer.valueOf throws during the loop.
            subject.subjectId = Integer.valueOf(this.subjectId);
            GetReportDataResponseLatest.Student student = this.adapter.getData().get(i);
            if (this.caPos != -1) {
                if (student.caScores == null || student.caScores.isEmpty()) {
                    // Every row sets the request's caId to the same selected CA id, so one batch
                    // always targets a single CA.
                    requestSubject.caId = this.reportData.caList.get(this.caPos).id;
                    if (TextUtils.isDigitsOnly(student.score)) {
                        subject.score = Double.parseDouble(student.score);
                    } else {
                        Toast.makeText(requireContext(), "Please enter valid number", Toast.LENGTH_SHORT).show();
                    }
                    studentEntry.studentId = String.valueOf(student.studentId);
                } else {
                    // Only the CaScore matching the selected CA supplies the score. The other CAs
                    // in caScores are ignored.
                    Integer caId = this.reportData.caList.get(this.caPos).id;
                    for (GetReportDataResponseLatest.CaScore ca : student.caScores) {
                        if (ca.caId.equals(caId)) {
                            requestSubject.caId = caId;
                            // A lone "." gets its own message. Any other non-digit value gets the
                            // generic one, and in both cases subject.score is not assigned.
                            if (ca.score.equals(".")) {
                                Toast.makeText(getActivity().getApplicationContext(), "Invalid number", Toast.LENGTH_SHORT).show();
                            } else if (TextUtils.isDigitsOnly(ca.score)) {
                                subject.score = Double.parseDouble(ca.score);
                            } else {
                                Toast.makeText(requireContext(), "Please enter valid number", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    studentEntry.studentId = String.valueOf(student.studentId);
                }
            } else {
                // In exam mode, termScore must be non-null for every row. verifyEntries sets it
                // for enabled rows, and for disabled rows that have none.
                subject.score = student.termScore.doubleValue();
                studentEntry.studentId = String.valueOf(student.studentId);
            }
            List<AddReportRequestSubject.Subject> subjectList = new ArrayList<>();
            // The enabled switch is sent as is_disabled, so rows switched off still go to the
            // server with the score that verifyEntries set for them.
            subject.is_disabled = !this.adapter.isReportEnabled(i);
            subjectList.add(subject);
            studentEntry.subjects = subjectList;
            studentData.add(studentEntry);
        }
        requestSubject.students = studentData;
        new Gson().toJson(requestSubject);
        // addReport shows its own progress, which its answer hides; this one would stay up
        this.progressHUD.hideDialog();
        addReport(requestSubject);
    }

    /**
     * Posts the built request. Success opens the dialog whose OK closes the activity. A null body
     * or a no-connection flag shows nothing here, unlike the load in onCreate.
     */
    private void addReport(AddReportRequestSubject requestSubject) {
        new ShowDialog(getActivity()).show(true);
        // The loading dialog shown just above is hidden first in both callbacks.
        APIClient.getClient().create(ApiInterface.class).reportEntrySubject(Constants.getHeaders(), requestSubject).enqueue(new Callback<BaseResponse>() {
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                new ShowDialog(EnterBySubjectResultFragment.this.getActivity()).hide(true);
                if (response.isSuccessful()) {
                    if (response.body() != null && !response.body().isNoConnection()) {
                        if (response.body().isOk()) {
                            EnterBySubjectResultFragment.this.showResponseDialog("Success", "Report Added");
                        } else if (!response.body().isLogout()) {
                            Toast.makeText(EnterBySubjectResultFragment.this.getActivity().getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (response.body().getSchool_name() == null) {
                            Tools.logout(EnterBySubjectResultFragment.this.getActivity());
                        } else {
                            Tools.showPopupSuccess(response.body(), EnterBySubjectResultFragment.this.getActivity());
                        }
                    }
                } else {
                    Toast.makeText(EnterBySubjectResultFragment.this.getActivity().getApplicationContext(), Tools.errorMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            // A network or parse failure shows the throwable's message and leaves the screen open
            // with the typed scores in place.
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                new ShowDialog(EnterBySubjectResultFragment.this.getActivity()).hide(true);
                Toast.makeText(EnterBySubjectResultFragment.this.getActivity().getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Another sending path that works without Retrofit. fromCallable defers the work until
     * subscription, and the callable then serialises the request with Gson, adds a bearer token
     * from shared preferences and posts through ServerApi on the subscribing thread.
     */
    private Observable<BaseResponse<AddReportRequestSubject>> addReportAsync(final AddReportRequestSubject requestSubject) {
        return Observable.fromCallable(() -> {
            BaseResponse<AddReportRequestSubject> baseResponse;
            String json = new Gson().toJson(requestSubject);
            RequestBody requestBody = RequestBody.create(Constants.JSON, json);
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getActivity().getApplicationContext());
            Headers headers = new Headers.Builder().add("authorization", "Bearer " + sharedPreferenceManager.getAccessToken()).add("content-type", "application/json").build();
            String resString = new ServerApi().sendPostRequest(EnterBySubjectResultFragment.this.getActivity(), "https://school-portal.example/api/report/entry", headers, requestBody);
            // ServerApi reports failure with the literal string "error". It is mapped to status
            // code 1 with the request as data, and any other text is parsed as a raw BaseResponse.
            if (resString.equals("error")) {
                baseResponse = new BaseResponse<>();
                baseResponse.setStatusCode(1);
                baseResponse.setData(requestSubject);
            } else {
                baseResponse = new Gson().fromJson(resString, new TypeToken<BaseResponse>() {
                }.getType());
            }
            return baseResponse;
        });
    }

    /**
     * Matches case-insensitive substrings of each student's name, so "ann" matches "Joanna".
     * isKeyboard is true for the button and keyboard action, which are the only callers that show
     * the no-match dialog.
     */
    private void searchStudent(String query, boolean isKeyboard) {
        List<GetReportDataResponseLatest.Student> studentList = new ArrayList<>();
        // With nothing loaded yet, the adapter is left as it is and only keyboard searches report
        // no matches.
        if (this.students == null || this.students.isEmpty()) {
            if (isKeyboard) {
                showErrorDialog("Sorry, no matches found for your query.");
            }
        } else {
            for (int i = 0; i < this.students.size(); i++) {
                GetReportDataResponseLatest.Student student = this.students.get(i);
                if (student.name.toLowerCase().contains(query.toLowerCase())) {
                    studentList.add(student);
                }
            }
            if (!studentList.isEmpty()) {
                this.adapter.setData(studentList);
            } else if (isKeyboard) {
                showErrorDialog("Sorry, no matches found for your query.");
                // No match empties the list. After the dialog's OK clears the box, the text
                // watcher restores the full list.
                this.adapter.setData(new ArrayList<>());
            } else {
                this.adapter.setData(new ArrayList<>());
            }
        }
    }

    /**
     * A new builder is made on every call, unlike showResponseDialog. OK also clears the search
     * box, which through the text watcher shows all loaded students again.
     */
    private void showErrorDialog(String msg) {
        AlertDialog.Builder warningBuilder = new AlertDialog.Builder(this.activity);
        warningBuilder.setTitle("Warning!");
        warningBuilder.setMessage(msg);
        warningBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EnterBySubjectResultFragment.this.searchEt.setText("");
            }
        });
        warningBuilder.create();
        warningBuilder.show();
    }

    /**
     * Uses the root view's window token, so the fragment's view must exist when this runs, as it
     * does for the search button and keyboard action.
     */
    public void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getRootView().getWindowToken(), 0);
    }
}
