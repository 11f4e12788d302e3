/*
 * Drives the gate screen end to end against the fake portal. openGate logs in through
 * LoginActivity, follows the intent it starts and waits for the fingerprint reader; helpers then
 * pick spinner items, download prints, place a finger or return a scanned ID card as an activity
 * result. Outcomes are read from the portal's "gate_attendance" and "users" tables, from toasts
 * and from view visibility. Constants.QRATTENDANCEID and the local database outlive a single test,
 * so setUp clears both. The scenarios cover print matching, parents with several children, manual
 * student choice, the picker's search and failure paths, ID cards and delivery by the worker.
 */
package com.cyvaren.app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.blikoon.qrcodescanner.QrCodeActivity;
import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.portal.Portal;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.suprema.BioMiniReader;

import io.reactivex.plugins.RxJavaPlugins;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VerifyUserActivityTest {

    /** The template the portal's seed data holds for Ada (student 101). */
    private static final byte[] ADA = {11, 22, 33, 44, 55, 66, 77, 88};

    private Portal portal;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
        // Holds the children chosen on a parent card; it is static, so left alone it would carry
        // one test's switches into the next.
        Constants.QRATTENDANCEID.clear();
        AppTestSupport.offMainThread(() -> {
            // Wipes stored students and pending attendance, so a print saved locally in one test
            // cannot match in another.
            StudentDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
            return null;
        });
    }

    /** Logs in with the login screen, as a guard does, and starts the screen it opens. */
    private VerifyUserActivity openGate(String type, String name) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // When the login screen finishes on its own, as it can on a second call within one test,
        // the form is not filled again and only the intent it started is followed.
        if (!login.isFinishing()) {
            AppTestSupport.typeLogin(login, type, name, "secret");
            AppTestSupport.idleUntil(login::isFinishing);
        }
        Intent next = shadowOf(login).getNextStartedActivity();
        // The gate is built from the very intent the login started, so whatever that intent
        // carries reaches the screen under test.
        assertEquals(VerifyUserActivity.class.getName(), next.getComponent().getClassName());
        VerifyUserActivity gate = Robolectric.buildActivity(VerifyUserActivity.class, next).setup().get();
        // Waits for the reader to be open before returning, so a capture cannot start ahead of it.
        AppTestSupport.idleUntil(BioMiniReader::isOpen);
        return gate;
    }

    private static void select(Spinner spinner, String item) {
        // Selects by label, not by index, because the list changes with the user type; a repeated
        // label would leave the last match selected, and the assertion fails when none matches.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
            }
        }
        // The condition already holds, so this only lets queued main-thread work have a turn
        // before the selection is read back.
        AppTestSupport.idleUntil(() -> true);
        assertEquals(item, spinner.getSelectedItem().toString());
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    /** Picks the person type and attendance type for fingerprints. */
    private static void choose(VerifyUserActivity gate, String person, String attendance) {
        select(gate.findViewById(R.id.userTypeSpinner), person);
        select(gate.findViewById(R.id.statusSpinner), attendance);
    }

    /** Downloads the prints of the chosen person type. */
    private static void updateFingerprints(VerifyUserActivity gate) {
        gate.findViewById(R.id.updateFingerprints).performClick();
        // The download shows the progress dialog pd; the test goes on only once it is dismissed,
        // which also proves that a failed download does not leave it up.
        AppTestSupport.idleUntil(() -> !gate.pd.isShowing());
    }

    /** A finger on the reader while the screen waits for it. */
    private static void capture(VerifyUserActivity gate, byte[] finger) {
        gate.findViewById(R.id.capture).performClick();
        // The click comes first, so the finger is placed only while the screen is waiting for it.
        BioMiniReader.placeFinger(finger);
    }

    /**
     * Collects one user's records in arrival order and skips entries without a user_id, so an
     * empty list means nothing was sent for that id.
     */
    private List<JsonObject> marked(int userId) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement element : portal.table("gate_attendance")) {
            JsonObject record = element.getAsJsonObject();
            if (record.has("user_id") && record.get("user_id").getAsInt() == userId) {
                records.add(record);
            }
        }
        return records;
    }

    /** How many users of this type the portal holds. */
    private int users(String type) {
        int count = 0;
        for (JsonElement user : portal.table("users")) {
            // Counts by exact user_type text, so "Student" and "student" are different types.
            count += user.getAsJsonObject().get("user_type").getAsString().equals(type) ? 1 : 0;
        }
        return count;
    }

    /** How many children Chidi (parent 201) has. */
    private int children() {
        // Returns 0 when parent 201 is missing, which would make the sibling checks wait for an
        // empty list.
        for (JsonElement user : portal.table("users")) {
            if (user.getAsJsonObject().get("id").getAsInt() == 201) {
                return user.getAsJsonObject().getAsJsonArray("children").size();
            }
        }
        return 0;
    }

    private static RecyclerView siblings(VerifyUserActivity gate) {
        return gate.findViewById(R.id.siblingRv);
    }

    /** Scans an ID card with the scanner screen the app starts and hands its result back. */
    private static void scan(VerifyUserActivity gate, String code) {
        select(gate.findViewById(R.id.attendanceTypeSpinner), "ID Card");
        gate.findViewById(R.id.scanCard).performClick();
        // Plays the scanner: it takes the request the gate started for a result, runs
        // QrCodeActivity with the code as EXTRA_CODE and hands that activity's result code and
        // intent back to the gate.
        Intent request = shadowOf(gate).getNextStartedActivityForResult().intent;
        Intent handed = new Intent(request).putExtra(QrCodeActivity.EXTRA_CODE, code);
        Activity scanner = Robolectric.buildActivity(QrCodeActivity.class, handed).create().get();
        shadowOf(gate).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void guardLogsInToTheGateWithItsLabels() {
        VerifyUserActivity gate = openGate("Security", "musa.security");
        // The prompt "Attendance Type" stays first while the labels follow the chosen user type,
        // with clock labels at the start and drop-off and pick-up labels once a parent type is
        // picked.
        assertEquals(List.of("Attendance Type", "Clock-In", "Clock-Out", "Early-Clock-Out"), items(gate.findViewById(R.id.statusSpinner)));
        select(gate.findViewById(R.id.userTypeSpinner), "Mother");
        assertEquals(List.of("Attendance Type", "Drop-Off", "Pick-Up", "Early-Pick-Up"), items(gate.findViewById(R.id.statusSpinner)));
    }

    @Test
    public void driverLogsInToTheGateWithPickUpAndDropOff() {
        VerifyUserActivity bus = openGate("Driver", "femi.driver");
        // A driver account gets its own wording, with spaces where the guard's labels have
        // hyphens.
        assertEquals(List.of("Attendance Type", "Pick Up", "Drop Off", "Early Drop Off"), items(bus.findViewById(R.id.statusSpinner)));
    }

    @Test
    public void downloadedFingerprintMatchesAndMarksAttendance() {
        VerifyUserActivity gate = openGate("Security", "musa.security");
        choose(gate, "Student", "Clock-In");
        updateFingerprints(gate);
        capture(gate, ADA);
        // The record is read right after this, so the toast is expected only once the portal holds
        // it; it shows the lower-case status that is sent.
        AppTestSupport.idleUntil(() -> "Attendance marked: clock-in".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject record = marked(101).get(0);
        assertEquals("clock-in", record.get("status").getAsString());
        assertEquals("student", record.get("user_type").getAsString());
        assertEquals("finger_print", record.get("verification_type").getAsString());
    }

    @Test
    public void parentsFingerprintShowsTheChildrenAndMarksThemAtOnce() {
        VerifyUserActivity gate = openGate("Security", "musa.security");
        choose(gate, "Father", "Pick-Up");
        updateFingerprints(gate);
        capture(gate, new byte[]{7, 7, -7, 70, 17, -70, 27, 37});
        // A parent's print opens a list with one row per child the portal lists for parent 201,
        // not a single student.
        AppTestSupport.idleUntil(() -> siblings(gate).getChildCount() == children());
        // The status spinner is hidden because the attendance type was already chosen before
        // capture.
        assertEquals(View.GONE, gate.statusLayout.getVisibility());
        // One press marks every child shown, and the parent's "Pick-Up" is sent as "clock-out" for
        // each child.
        gate.markAttendance.performClick();
        AppTestSupport.idleUntil(() -> !marked(102).isEmpty());
        // Student 101 must appear exactly once, so marking the children does not repeat a record.
        assertEquals(1, marked(101).size());
        assertEquals("clock-out", marked(102).get(0).get("status").getAsString());
        assertEquals("finger_print", marked(102).get(0).get("verification_type").getAsString());
        assertEquals("201", marked(102).get(0).get("parent_id").getAsString());

        // the next person shows an ID card: the attendance type can be picked again
        AppTestSupport.idleUntil(() -> gate.qrCard.getVisibility() == View.GONE);
        // The scan is made only after the previous marking has closed the card.
        scan(gate, "https://attendance-api.example/api/user/302");
        AppTestSupport.idleUntil(() -> gate.qrCard.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, gate.statusLayout.getVisibility());
    }

    @Test
    public void downloadingAgainKeepsOnePrintPerPerson() {
        VerifyUserActivity gate = openGate("Security", "musa.security");
        choose(gate, "Student", "Clock-In");
        for (int i = 0; i < 2; i++) {
            // A second download must replace the stored prints, not add to them: two students
            // remain, with two distinct ids.
            updateFingerprints(gate);
        }
        assertEquals(2, gate.dbStudentList.size());
        assertEquals(2, gate.dbStudentList.stream().mapToInt(student -> student.id).distinct().count());
    }

    @Test
    public void aDownloadWithNoListOrAGatewayPageLeavesTheScreenFree() {
        VerifyUserActivity gate = openGate("Security", "musa.security");
        choose(gate, "Student", "Clock-In");
        // First a 200 answer whose body has no list, then a 502 HTML page; both must end with the
        // dialog dismissed, and the second leaves a toast naming the error code.
        portal.override("GET prints/{user_type}", exchange -> new MockResponse().setBody("{\"status_code\":200,\"message\":\"Success\"}"));
        updateFingerprints(gate);
        portal.override("GET prints/{user_type}", exchange -> new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>"));
        updateFingerprints(gate);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error 502"));
    }

    @Test
    public void fingerprintOfAnotherKindOfPersonIsRefused() {
        VerifyUserActivity gate = openGate("Security", "musa.security");
        choose(gate, "Student", "Clock-In");
        updateFingerprints(gate);
        // Prints were downloaded for students only, so with "Staff" chosen a student's finger is
        // refused and nothing is marked.
        choose(gate, "Staff", "Clock-In");
        capture(gate, ADA);
        AppTestSupport.idleUntil(() -> "This fingerprint belongs to other user".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(marked(101).isEmpty());
    }

    @Test
    public void captureWaitsForUserTypeAndAttendanceType() {
        VerifyUserActivity gate = openGate("Security", "musa.security");
        // Only the attendance type is chosen, so capture refuses with a toast and the button stays
        // enabled for a retry.
        select(gate.findViewById(R.id.statusSpinner), "Clock-In");
        gate.findViewById(R.id.capture).performClick();
        assertEquals("Please select User Type and Attendance Type", ShadowToast.getTextOfLatestToast());
        assertTrue(gate.findViewById(R.id.capture).isEnabled());
    }

    @Test
    public void noMatchPicksThePersonWhoseFingerThenMatchesLocally() {
        byte[] tobi = {5, 4, 3, 2, 1};
        VerifyUserActivity gate = openGate("Security", "musa.security");
        choose(gate, "Student", "Clock-In");
        // Nothing was downloaded, so this finger cannot match and the screen offers a manual
        // choice.
        capture(gate, tobi);
        AppTestSupport.idleUntil(() -> gate.findViewById(R.id.selectStudent).getVisibility() == View.VISIBLE);
        assertEquals("No Match Found please select a student or retry", ((TextView) gate.findViewById(R.id.noMatchFound)).getText().toString());

        gate.findViewById(R.id.selectStudent).performClick();
        Intent request = shadowOf(gate).getNextStartedActivityForResult().intent;
        // The picker is asked for the chosen user type in lower case.
        assertEquals("student", request.getStringExtra("type"));
        SelectStudentActivity picker = Robolectric.buildActivity(SelectStudentActivity.class, request).setup().get();
        RecyclerView list = picker.findViewById(R.id.studentListView);
        // Waits for laid-out rows as well as the adapter count, since a row must exist before it
        // can be clicked.
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == users("Student") && list.getChildCount() == users("Student"));
        // The confirmation popup must name the student in the clicked second row before yes is
        // pressed.
        list.getChildAt(1).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Tobi Okafor", ((TextView) popup.findViewById(R.id.textView10)).getText().toString());
        popup.findViewById(R.id.yesButton).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is handed to the gate by hand, and the gate then marks student 102
        // with the finger it captured.
        shadowOf(gate).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppTestSupport.idleUntil(() -> !marked(102).isEmpty());
        assertEquals("[5, 4, 3, 2, 1]", marked(102).get(0).get("finger_print").getAsString());
        // The captured template is also kept for student 102 in the local store, which the
        // next-day part needs.
        AppTestSupport.idleUntil(() -> AppTestSupport.offMainThread(() -> StudentDatabase.getDatabase(gate).getStudentDao().getStudent(102).fingerprint) != null);

        // another day: nothing downloaded, the finger is found in the local store
        VerifyUserActivity nextDay = openGate("Security", "musa.security");
        choose(nextDay, "Student", "Clock-Out");
        capture(nextDay, tobi);
        // The second record for 102 must carry the new status.
        AppTestSupport.idleUntil(() -> marked(102).size() == 2);
        assertEquals("clock-out", marked(102).get(1).get("status").getAsString());
    }

    @Test
    public void searchWithNoResultShowsTheListOnce() {
        // The picker is opened directly, with the same "type" extra the gate sends, after a guard
        // has logged in.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), SelectStudentActivity.class).putExtra("type", "student");
        openGate("Security", "musa.security");
        SelectStudentActivity picker = Robolectric.buildActivity(SelectStudentActivity.class, request).setup().get();
        RecyclerView list = picker.findViewById(R.id.studentListView);
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == users("Student"));
        EditText search = picker.findViewById(R.id.searchEditText);
        search.setText("tobi");
        // A search narrows the list to the one matching student.
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        search.setText("nobody");
        // Counted before the search takes effect: a search that finds nobody must cost exactly two
        // more requests and end with the full list shown again, neither repeating nor staying
        // empty.
        int asked = portal.requests().size();
        AppTestSupport.idleUntil(() -> portal.requests().size() == asked + 2 && list.getAdapter().getItemCount() == users("Student"));
    }

    @Test
    public void thePickerEndsItsSpinnerOnAFailedListAndSurvivesBeingLeft() {
        Intent request = new Intent(RuntimeEnvironment.getApplication(), SelectStudentActivity.class).putExtra("type", "student");
        openGate("Security", "musa.security");
        portal.override("GET users/data", exchange -> new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>"));
        SelectStudentActivity picker = Robolectric.buildActivity(SelectStudentActivity.class, request).setup().get();
        // Even when the list request fails, the loading view must be hidden.
        AppTestSupport.idleUntil(() -> picker.findViewById(R.id.loadingView).getVisibility() == View.GONE);

        // the connection is lost while a picker that was left waits for its list
        portal.override("GET users/data", exchange -> new MockResponse().setHeadersDelay(1, TimeUnit.SECONDS));
        // Counted before the slow picker starts, so the wait below sees that picker's own request
        // go out.
        int asked = portal.requests().size();
        ActivityController<SelectStudentActivity> gone = Robolectric.buildActivity(SelectStudentActivity.class, request).setup();
        AppTestSupport.idleUntil(() -> portal.requests().size() > asked);
        // Destroyed while the delayed answer is still pending; the connection then drops for the
        // next picker.
        gone.pause().stop().destroy();
        portal.setOffline(true);
        SelectStudentActivity again = Robolectric.buildActivity(SelectStudentActivity.class, request).setup().get();
        // A picker opened while offline must still hide its loading view.
        AppTestSupport.idleUntil(() -> again.findViewById(R.id.loadingView).getVisibility() == View.GONE);

        // a list refused and a search that finds nobody, both answered after the picker is left
        portal.setOffline(false);
        // The search for "nobody" gets an empty list and every other list request a 502, both held
        // back a second so they arrive after the picker is destroyed.
        portal.override("GET users/data", exchange -> ("nobody".equals(exchange.param("search")) ? Portal.Exchange.json(200, portal.ok(new JsonArray()))
                : new MockResponse().setResponseCode(502)).setHeadersDelay(1, TimeUnit.SECONDS));
        ActivityController<SelectStudentActivity> left = Robolectric.buildActivity(SelectStudentActivity.class, request).setup();
        ((EditText) left.get().findViewById(R.id.searchEditText)).setText("nobody");
        // The picker is left only after its search has actually been sent.
        AppTestSupport.idleUntil(() -> portal.requests().stream().anyMatch(sent -> sent.getPath().contains("search=nobody")));
        List<Throwable> crashes = new ArrayList<>();
        // RxJava sends errors it cannot deliver to the global handler; collecting them here keeps
        // them from crashing the run, and the list must stay empty.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            left.pause().stop().destroy();
            // Two seconds outlast the one-second delay, so both late answers have arrived before
            // the handler is reset.
            long answered = System.currentTimeMillis() + 2000;
            AppTestSupport.idleUntil(() -> System.currentTimeMillis() > answered);
        } finally {
            // Reset in finally, so a failed step here does not leave the collecting handler in
            // place for other tests.
            RxJavaPlugins.reset();
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void studentIdCardMarksAttendance() {
        VerifyUserActivity gate = openGate("Security", "musa.security");
        scan(gate, "https://attendance-api.example/api/user/101");
        AppTestSupport.idleUntil(() -> gate.qrCard.getVisibility() == View.VISIBLE);
        // The card shows the name and class the portal holds for the scanned student.
        assertEquals("Ada Ngozi Okafor", gate.name.getText().toString());
        assertEquals("JSS 2", gate.studentClass.getText().toString());
        select(gate.qrAttendanceSpinner, "Clock-Out");

        // while the guard's session has ended on the server the attendance is not shown as added
        JsonObject guard = Portal.find(portal.table("users"), "user_name", "musa.security");
        // Removing the token ends the guard's session on the portal; the token is kept so it can
        // be put back.
        JsonElement token = guard.remove("api_token");
        gate.markAttendance.performClick();
        AppTestSupport.idleUntil(() -> "Unauthenticated".equals(ShadowToast.getTextOfLatestToast()));
        // A refused mark leaves the card open, so the same attendance can be sent again.
        assertEquals(View.VISIBLE, gate.qrCard.getVisibility());
        guard.add("api_token", token);

        gate.markAttendance.performClick();
        AppTestSupport.idleUntil(() -> !marked(101).isEmpty());
        // A card mark is sent with "qr_code" as its verification type, and the card closes once it
        // is done.
        assertEquals("qr_code", marked(101).get(0).get("verification_type").getAsString());
        assertEquals("clock-out", marked(101).get(0).get("status").getAsString());
        AppTestSupport.idleUntil(() -> gate.qrCard.getVisibility() == View.GONE);
    }

    @Test
    public void parentIdCardMarksTheChildrenSwitchedOn() {
        VerifyUserActivity gate = openGate("Security", "musa.security");
        scan(gate, "https://school-app.example/api/user/201");
        AppTestSupport.idleUntil(() -> siblings(gate).getChildCount() == children());
        // Every child starts switched on, so the chosen set holds all of them.
        assertEquals(children(), Constants.QRATTENDANCEID.size());
        siblings(gate).getChildAt(1).findViewById(R.id.siblingSwitch).performClick();
        // Switching one row off removes that child from Constants.QRATTENDANCEID.
        assertEquals(children() - 1, Constants.QRATTENDANCEID.size());
        // scrolling binds the second row again, and the first row's holder to the second row
        RecyclerView list = siblings(gate);
        // Rebinding must not change the chosen set: binding the second row again, or binding the
        // first row's holder to the second position, may neither switch that child back on nor
        // count it twice.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(1), 1);
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        assertEquals(children() - 1, Constants.QRATTENDANCEID.size());
        select(gate.qrAttendanceSpinner, "Drop-Off");
        gate.markAttendance.performClick();
        AppTestSupport.idleUntil(() -> !marked(101).isEmpty());
        // Children are marked with "parent" as the user type and the parent's id, and the
        // switched-off child, expected to be 102, gets no record.
        assertEquals("parent", marked(101).get(0).get("user_type").getAsString());
        assertEquals("201", marked(101).get(0).get("parent_id").getAsString());
        assertTrue(marked(102).isEmpty());
    }

    @Test
    public void parentIdCardWithNoChildSwitchedOnMarksNobody() {
        VerifyUserActivity gate = openGate("Security", "musa.security");
        scan(gate, "https://attendance-api.example/api/user/101");
        AppTestSupport.idleUntil(() -> gate.qrCard.getVisibility() == View.VISIBLE);
        // The student card is closed before the parent card is scanned.
        gate.hideCard.performClick();
        scan(gate, "https://attendance-api.example/api/user/201");
        AppTestSupport.idleUntil(() -> siblings(gate).getChildCount() == children());
        // Every child is switched off, so marking must refuse with a toast and send nothing.
        for (int i = 0; i < children(); i++) {
            siblings(gate).getChildAt(i).findViewById(R.id.siblingSwitch).performClick();
        }
        select(gate.qrAttendanceSpinner, "Drop-Off");
        gate.markAttendance.performClick();
        assertEquals("Please Select student for attendance", ShadowToast.getTextOfLatestToast());
        assertTrue(marked(101).isEmpty());
    }

    @Test
    public void unknownOrUnreadableCardIsNotShown() {
        VerifyUserActivity gate = openGate("Security", "musa.security");
        // An id the portal does not know gives a toast and keeps the card hidden.
        scan(gate, "https://attendance-api.example/api/user/999");
        AppTestSupport.idleUntil(() -> "User not verified.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, gate.qrCard.getVisibility());

        // An empty code gives a "Scan Error" dialog instead of a lookup.
        scan(gate, "");
        assertEquals("Scan Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // a link to another site that only names the card address in its query
        int toasts = ShadowToast.shownToastCount();
        scan(gate, "https://portal.example/api/user/101?from=https://attendance-api.example");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("User not verified.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMatchThePortalDoesNotAnswerIsKeptAndTheWorkerSendsIt() {
        VerifyUserActivity gate = openGate("Security", "musa.security");
        choose(gate, "Student", "Clock-In");
        updateFingerprints(gate);
        AttendanceDao store = StudentDatabase.getDatabase(gate).getAttendanceDao();
        // The portal is offline at capture time, so the match is kept in the store.
        portal.setOffline(true);
        capture(gate, ADA);
        AppTestSupport.idleUntil(() -> AppTestSupport.offMainThread(store::getAttendances).size() == 1);

        // WorkManager's part: it runs the periodic worker CyvaRenApp schedules
        AttendanceWorker worker = new AttendanceWorker(gate, new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null));
        // The worker is built by hand with a direct executor and doWork is called directly; while
        // offline it asks for a retry and keeps the record, and once the portal answers it
        // succeeds and the store empties.
        assertEquals(ListenableWorker.Result.retry(), AppTestSupport.offMainThread(worker::doWork));
        assertEquals(1, AppTestSupport.offMainThread(store::getAttendances).size());

        portal.setOffline(false);
        assertEquals(ListenableWorker.Result.success(), AppTestSupport.offMainThread(worker::doWork));
        assertTrue(AppTestSupport.offMainThread(store::getAttendances).isEmpty());
        assertEquals(1, portal.table("gate_attendance").size());
        JsonObject sent = portal.table("gate_attendance").get(0).getAsJsonObject();
        assertEquals("101", sent.get("student_id").getAsString());
        assertEquals("clock-in", sent.get("status").getAsString());
    }
}
