/*
 * Robolectric tests of result entry for a teacher. openHub logs in, selects the first class, taps
 * Results, picks dialog item 1 and builds TeacherReportActivity. startEntry picks the first
 * subject, the first term and one assessment, then builds EnterResultActivity, and openEntry waits
 * for the single student row. The tests type a score or switch the student off, tap Upload, and
 * check the portal's "results" row for student 101, dialogs and toasts. Uploads that are rejected
 * before sending are detected because portal.requests() stays the same size.
 */
package com.cyvaren.app.teacher.menu.item.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.teacher.TeacherNotificationActivityNormal;
import com.cyvaren.app.teacher.TeacherTestSupport;
import com.cyvaren.portal.Portal;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class ResultEntryTest {

    private Portal portal;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
    }

    /** Home: the first class, Results, the session 2026/2027; the results hub the app opens. */
    private TeacherReportActivity openHub(String userName) {
        TeacherNotificationActivityNormal home = Robolectric.buildActivity(TeacherNotificationActivityNormal.class,
                TeacherTestSupport.logIn("Teacher", userName)).setup().get();
        RecyclerView classes = home.findViewById(R.id.recyclerView);
        // The class rows load asynchronously, so the first row is clicked only once it is
        // attached.
        AppTestSupport.idleUntil(() -> classes.getChildCount() > 0);
        classes.getChildAt(0).performClick();
        // Remembered so that the wait notices the session dialog that Results opens, not an older
        // dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        home.findViewById(R.id.results_btn).performClick();
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppTestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(TeacherReportActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** On the hub's page 0: the first subject, the first term, then the choice-th CA (the exam is last). */
    private EnterResultActivity startEntry(int choice) {
        TeacherReportActivity hub = openHub("bola.teacher");
        // Assumes that the view pager's first child is page 0's subject ListView.
        ListView subjects = (ListView) ((androidx.viewpager.widget.ViewPager) hub.findViewById(R.id.view_pager)).getChildAt(0);
        subjects.performItemClick(subjects.getChildAt(0), 0, 0);
        // The term dialog and then the assessment dialog each replace the latest dialog, so each
        // click goes to the one just shown. With the exam last, choice 0 and 1 are the two CAs and
        // 2 is the exam.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        Intent entry = shadowOf(hub).getNextStartedActivity();
        return Robolectric.buildActivity(EnterResultActivity.class, entry).setup().get();
    }

    /** The entry screen once its student's row is shown. */
    private EnterResultActivity openEntry(int choice) {
        EnterResultActivity activity = startEntry(choice);
        RecyclerView rows = activity.findViewById(R.id.recycler);
        // The seed class has one student, so exactly one row is expected.
        AppTestSupport.idleUntil(() -> rows.getChildCount() == 1);
        return activity;
    }

    private static EditText score(EnterResultActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.student_score);
    }

    /**
     * Returns the first stored result for student 101, or null when none exists yet.
     */
    private JsonObject storedResult() {
        for (JsonElement row : portal.table("results")) {
            if (row.getAsJsonObject().get("student_id").getAsInt() == 101) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown yet; otherwise the dialog's message text.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void teacherEntersACaScoreAndSeesItWhenReopening() {
        EnterResultActivity activity = openEntry(0);
        // Choice 0 is the first CA, so the column reads "CA 1 Score".
        assertEquals("CA 1 Score", ((TextView) activity.findViewById(R.id.textView643)).getText().toString());
        score(activity).setText("15");
        activity.findViewById(R.id.upload_btn).performClick();
        AppTestSupport.idleUntil(() -> "Report Added".equals(latestDialogMessage()));

        // CA scores are stored under 1-based keys. CA 1 receives the typed 15, and CA 2 keeps its
        // stored 18.
        JsonObject stored = storedResult().getAsJsonObject("ca_scores");
        assertEquals("15", stored.get("1").getAsString());
        assertEquals("18", stored.get("2").getAsString());
        // the typed score went into the chosen CA only
        EnterSubjectStudentAdapter adapter = (EnterSubjectStudentAdapter) ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter();
        // The adapter's list is 0-based, so index 1 is CA 2 and still reads "18".
        assertEquals("18", adapter.getData().get(0).caScores.get(1).score);

        // Opening the same entry again loads the stored 15 into the field.
        assertEquals("15", score(openEntry(0)).getText().toString());
    }

    @Test
    public void aCaScoreAboveTheCaMaximumIsNotUploaded() {
        EnterResultActivity activity = openEntry(0);
        int before = portal.requests().size();
        score(activity).setText("25");
        activity.findViewById(R.id.upload_btn).performClick();

        // 25 exceeds the CA maximum of 20. The dialog is shown during the click and no request is
        // sent.
        assertEquals("value not be greater than max value :20", latestDialogMessage());
        assertEquals(before, portal.requests().size());
    }

    @Test
    public void examScoresAreCheckedAgainstTheExamMaximum() {
        // Choice 2 is the exam, with a maximum of 60. A score of 45 is stored as term_score 45.0,
        // while 61 is refused before any upload.
        EnterResultActivity activity = openEntry(2);
        score(activity).setText("45");
        activity.findViewById(R.id.upload_btn).performClick();
        AppTestSupport.idleUntil(() -> "Report Added".equals(latestDialogMessage()));
        assertEquals(45.0, storedResult().get("term_score").getAsDouble(), 0);

        activity = openEntry(2);
        score(activity).setText("61");
        activity.findViewById(R.id.upload_btn).performClick();
        assertEquals("value not be greater than max value :60", latestDialogMessage());
    }

    @Test
    public void aStudentSwitchedOffWithoutAnExamScoreGetsZero() {
        EnterResultActivity activity = openEntry(2);
        ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.taking_subject).performClick();
        activity.findViewById(R.id.upload_btn).performClick();
        AppTestSupport.idleUntil(() -> "Report Added".equals(latestDialogMessage()));

        assertEquals(0.0, storedResult().get("term_score").getAsDouble(), 0);
        assertTrue(storedResult().get("is_disabled").getAsBoolean());
    }

    @Test
    public void aMissingScoreIsMarkedAndNothingIsUploaded() {
        EnterResultActivity activity = openEntry(0);
        int before = portal.requests().size();
        activity.findViewById(R.id.upload_btn).performClick();
        // Validation runs during the click; the idle only lets the dialog and the row marking
        // settle.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(latestDialogMessage().startsWith("Complete score entry"));
        assertEquals(before, portal.requests().size());
        // The row without a score gets a background, which marks it for the teacher.
        assertNotNull(((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(0).getBackground());
    }

    @Test
    public void aClassTeacherWhoTeachesNoSubjectMayNotOpenBySubject() {
        // The account opened here is a class teacher with no subject. The by-subject tab is
        // refused with a toast, while the other tab still moves the pager to page 1 and the hub
        // stays open.
        TeacherReportActivity hub = openHub("ngozi.teacher");
        hub.findViewById(R.id.timeline_tab3).performClick();
        assertEquals("Not Authorized", ShadowToast.getTextOfLatestToast());

        hub.findViewById(R.id.timeline_tab).performClick();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) hub.findViewById(R.id.view_pager)).getCurrentItem());
        assertFalse(hub.isFinishing());
    }

    /** Taps Upload and waits for the success dialog it brings. */
    private static void uploadAndWait(EnterResultActivity activity) {
        // Every successful upload shows "Report Added", so the wait also needs a dialog different
        // from the one before the tap. Otherwise an earlier upload's dialog would end the wait at
        // once.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.upload_btn).performClick();
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before && "Report Added".equals(latestDialogMessage()));
    }

    @Test
    public void aScoreThatIsNotAWholeNumberIsNotUploaded() {
        // a CA, then the exam
        for (int choice : new int[]{0, 2}) {
            EnterResultActivity activity = openEntry(choice);
            int before = portal.requests().size();
            // A decimal point for the CA and a decimal comma for the exam. Both are refused with a
            // toast and no request.
            score(activity).setText(choice == 0 ? "12.5" : "12,5");
            activity.findViewById(R.id.upload_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("Please enter valid number", ShadowToast.getTextOfLatestToast());
            assertEquals(before, portal.requests().size());
        }
    }

    @Test
    public void aStudentSwitchedOffAfterTypingAScoreGetsZero() {
        EnterResultActivity activity = openEntry(0);
        score(activity).setText("15");
        ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.taking_subject).performClick();
        uploadAndWait(activity);
        assertEquals("0", storedResult().getAsJsonObject("ca_scores").get("1").getAsString());

        activity = openEntry(2);
        score(activity).setText("30");
        ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.taking_subject).performClick();
        uploadAndWait(activity);
        assertEquals(0.0, storedResult().get("term_score").getAsDouble(), 0);

        // a student the server sends without CA scores
        portal.override("GET subject/students", ex -> ex.ok(JsonParser.parseString("[{\"student_id\": 101, \"name\": \"Okafor Ada\"}]")));
        activity = openEntry(1);
        ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.taking_subject).performClick();
        uploadAndWait(activity);
        assertEquals("0", storedResult().getAsJsonObject("ca_scores").get("2").getAsString());
        assertTrue(storedResult().get("is_disabled").getAsBoolean());
    }

    @Test
    public void aRefusalThatIsNotALogoutShowsItsMessage() {
        // A 422 while loading the students shows the server's message. After the override is
        // replaced by one that returns null, openEntry loads the student row as usual.
        portal.override("GET subject/students", ex -> ex.fail(422, "The term is closed for entry"));
        EnterResultActivity activity = startEntry(0);
        AppTestSupport.idleUntil(() -> "The term is closed for entry".equals(ShadowToast.getTextOfLatestToast()));
        portal.override("GET subject/students", ex -> null);

        activity = openEntry(0);
        score(activity).setText("15");
        // A 422 on upload shows its message, and a 502 with an HTML body shows a toast starting
        // "Error 502".
        portal.override("POST advance/report/entry", ex -> ex.fail(422, "Scores for this CA are locked"));
        activity.findViewById(R.id.upload_btn).performClick();
        AppTestSupport.idleUntil(() -> "Scores for this CA are locked".equals(ShadowToast.getTextOfLatestToast()));
        portal.override("POST advance/report/entry", ex -> new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>"));
        activity.findViewById(R.id.upload_btn).performClick();
        AppTestSupport.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error 502"));

        // still signed in, on the entry screen
        assertNotNull(new SharedPreferenceManager(activity).getUserInfo().getData());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
