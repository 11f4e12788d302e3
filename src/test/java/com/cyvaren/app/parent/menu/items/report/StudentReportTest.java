/*
 * Robolectric tests of a student's report flow against a fake portal: the sessions list, the term
 * picker, and the per-term screen that checks payment and fetches report links. setUp logs in as
 * the student. Each test then shapes the portal's report_payments, report_files and
 * report_settings data before starting any screen, since the screens read them when they load. The
 * per-term screen is started with the intent termIntent builds, and termScreen waits for its links
 * before a test taps an entry. Results are read from started intents, popups, toasts, the saved
 * PDF and the requests the portal recorded. Several tests also fail routes or destroy screens
 * while a request is pending.
 */
package com.cyvaren.app.parent.menu.items.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.parent.menu.items.fee.FeeActivity;
import com.cyvaren.app.parent.menu.items.fee.FeeActivityTest;
import com.cyvaren.app.parent.menu.items.fee.FeeTermFragment;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;
import com.cyvaren.portal.Portal;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StudentReportTest {

    /**
     * Fake server; its tables and settings are edited before screens start.
     */
    private Portal portal;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
        AppTestSupport.logIn("Student", "ada.student", "secret");
    }

    /** A finger's tap on a row, as RecyclerItemClickListener sees it. */
    private static void tapRow(RecyclerView recycler, int position) {
        // findViewByPosition gives null for a row that is not laid out, so the row must already be
        // on screen. The tap goes to its centre.
        View row = recycler.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The listener sees a complete gesture: down, then up 50 ms later at the same point.
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so two calls give two different
        // starts. peekNextStartedActivity is used where the intent must remain for a later call.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent with which SelectReportActivity opens a term's screen. */
    private static Intent termIntent(int termId, String termName) {
        // Stores "term" through setSubscrtiptiontype in shared preferences before the screen is
        // built.
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).setSubscrtiptiontype("term");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectEarlyReportActivity.class);
        // The term is a TermsItem parsed from JSON holding only id and name. For example, (2,
        // "Second Term") gives {"id":2,"term":"Second Term"}.
        intent.putExtra("term", new Gson().fromJson("{\"id\":" + termId + ",\"term\":\"" + termName + "\"}", GetStudentReportNewResponse.TermsItem.class));
        intent.putExtra("session", "3");
        // termPos is zero-based: term 2 gives 1.
        intent.putExtra("termPos", termId - 1);
        return intent;
    }

    /** The term's screen as SelectReportActivity starts it, with the report links loaded. */
    private Activity termScreen(int termId, String termName) {
        Activity activity = Robolectric.buildActivity(SelectEarlyReportActivity.class, termIntent(termId, termName)).setup().get();
        linksLoaded();
        return activity;
    }

    /** The screen asked for the term's report links and its progress is gone: they are in. */
    private void linksLoaded() {
        // Links count as loaded once any request path contains eys/report and the progress HUD was
        // never created or is no longer showing.
        AppTestSupport.idleUntil(() -> portal.requests().stream().anyMatch(r -> r.getPath().contains("eys/report"))
                && (ShowDialog.progressHUD == null || !ShowDialog.progressHUD.isShowing()));
    }

    private static PopupWindow latestPopup() {
        // The application's shadow tracks the latest popup window shown anywhere in the app.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private JsonObject settings() {
        // The settings object inside the portal's data. Changes made before a screen starts change
        // what that screen receives.
        return portal.data().getAsJsonObject("report_settings");
    }

    @Test
    public void parentOpensTheSessionsPicksATermAndGetsThePaidReport() throws Exception {
        // A paid payment for student 101, session 3, term 1.
        portal.table("report_payments").add(JsonParser.parseString("{\"student_id\":101,\"session_id\":3,\"term_id\":1,\"payment_status\":\"paid\"}"));
        Activity reports = Robolectric.buildActivity(StudentReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentReportActivity.class)).setup().get();
        RecyclerView sessions = reports.findViewById(R.id.recycler);
        // Requires both one adapter item and one laid-out child, so tapRow can find the row.
        AppTestSupport.idleUntil(() -> sessions.getAdapter().getItemCount() == 1 && sessions.getChildCount() == 1);
        assertEquals("Okafor Ada Ngozi", ((TextView) reports.findViewById(R.id.user_name_field)).getText().toString());

        tapRow(sessions, 0);
        Intent select = nextStarted(reports);
        assertEquals(SelectReportActivity.class.getName(), select.getComponent().getClassName());
        // The session tap passes the subscription type to the term picker as an extra.
        assertEquals("term", select.getStringExtra("subscription_type"));
        Activity terms = Robolectric.buildActivity(SelectReportActivity.class, select).setup().get();
        ListView termList = terms.findViewById(R.id.term_list);
        // Three terms are listed; clicking the first builds the intent for that term's screen.
        assertEquals(3, termList.getCount());
        shadowOf(termList).performItemClick(0);

        Intent termIntent = nextStarted(terms);
        assertEquals("3", termIntent.getStringExtra("session"));
        Activity term = Robolectric.buildActivity(SelectEarlyReportActivity.class, termIntent).setup().get();
        linksLoaded();
        // The links request carries the term payment type and term 1's id.
        assertTrue(portal.requests().stream().anyMatch(r -> r.getPath().contains("payment_type=term") && r.getPath().contains("term_id=1")));
        TextView termReport = term.findViewById(R.id.term_field);
        assertEquals("First Term Report", termReport.getText().toString());
        termReport.performClick();

        // The wait is on a peek, so nextStarted below still receives the viewer intent.
        AppTestSupport.idleUntil(() -> shadowOf(term).peekNextStartedActivity() != null);
        Intent view = nextStarted(term);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer's data ends with the saved file's name, built from student, session and term
        // (101-3-1). The file on external storage starts with the PDF signature.
        assertTrue(view.getData().toString().endsWith("report-101-3-1.pdf"));
        File saved = new File(Environment.getExternalStorageDirectory(), "Sample School/Reports/EYEReports/report-101-3-1.pdf");
        assertTrue(new String(Files.readAllBytes(saved.toPath())).startsWith("%PDF"));
    }

    @Test
    public void anUnpaidTermsPayOpensTheFeesOfThatTermAndTheMenusFeesThenListEveryTerm() {
        // Term 2 has no payment entry, so it is unpaid.
        Activity term = termScreen(2, "Second Term");
        term.findViewById(R.id.session_report).performClick();

        // The unpaid notice is a popup with the pay prompt text and a visible Pay button, and no
        // activity is started.
        View popup = latestPopup().getContentView();
        assertEquals(term.getString(R.string.pay_your_ict_sims_to_enable_you_download_your_result),
                ((TextView) popup.findViewById(R.id.txt_data)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_pay).getVisibility());
        assertNull(shadowOf(term).peekNextStartedActivity());
        popup.findViewById(R.id.btn_pay).performClick();

        // Pay stores term id 2 in shared preferences and opens a fee screen listing that one term.
        assertEquals("2", new SharedPreferenceManager(term).getTermid());
        assertEquals(1, subscriptionTerms(nextStarted(term)));

        ListView menu = term.findViewById(R.id.menu_list);
        // The screen's side menu has Fees at position 1. Opening fees from there lists all three
        // terms.
        assertEquals("Fees", menu.getItemAtPosition(1));
        menu.performItemClick(null, 1, 0);
        assertEquals(3, subscriptionTerms(nextStarted(term)));
    }

    /** The terms the fee screen opened by this intent lists for the subscription, once loaded. */
    private static int subscriptionTerms(Intent fees) {
        // Fails unless the intent opens FeeActivity. It then builds that screen and counts
        // FeeTermFragment rows once there are any.
        assertEquals(FeeActivity.class.getName(), fees.getComponent().getClassName());
        FeeActivity activity = Robolectric.buildActivity(FeeActivity.class, fees).setup().get();
        AppTestSupport.idleUntil(() -> FeeActivityTest.rows(activity, FeeTermFragment.class) > 0);
        return FeeActivityTest.rows(activity, FeeTermFragment.class);
    }

    @Test
    public void aPaymentAwaitingConfirmationShowsItsNoticeWithoutPay() {
        // An awaiting payment for term 2 gives the awaiting text and hides Pay.
        JsonObject awaiting = JsonParser.parseString("{\"student_id\":101,\"session_id\":3,\"term_id\":2,\"payment_status\":\"awaiting\"}").getAsJsonObject();
        portal.table("report_payments").add(awaiting);
        Activity term = termScreen(2, "Second Term");
        term.findViewById(R.id.term_field).performClick();

        View popup = latestPopup().getContentView();
        assertEquals(term.getString(R.string.awating_popup_value), ((TextView) popup.findViewById(R.id.txt_data)).getText().toString());
        assertEquals(View.GONE, popup.findViewById(R.id.btn_pay).getVisibility());
    }

    @Test
    public void onlineModeWithoutPaymentShowsItsNoticeWithoutPay() {
        // With sub_type online and no payment, the popup shows the online-mode text and hides Pay.
        settings().addProperty("sub_type", "online");
        Activity term = termScreen(2, "Second Term");
        term.findViewById(R.id.term_field).performClick();

        View popup = latestPopup().getContentView();
        assertEquals(term.getString(R.string.subscription_mode_online), ((TextView) popup.findViewById(R.id.txt_data)).getText().toString());
        assertEquals(View.GONE, popup.findViewById(R.id.btn_pay).getVisibility());
    }

    private void downloads(Activity term, int entry, String file) {
        // Clicks an entry, waits for the viewer start, then checks the file name it opens.
        term.findViewById(entry).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(term).peekNextStartedActivity() != null);
        assertTrue(nextStarted(term).getData().toString().endsWith(file));
    }

    @Test
    public void aPaidSessionCoversItsUnpaidTerms() {
        // The payment names session 3 but no term_id, yet term 2's report downloads.
        portal.table("report_payments").add(JsonParser.parseString("{\"student_id\":101,\"session_id\":3,\"payment_status\":\"paid\"}"));
        downloads(termScreen(2, "Second Term"), R.id.term_field, "report-101-3-2.pdf");
    }

    @Test
    public void withNoSubscriptionInForceReportsDownloadUnpaid() {
        // With is_subscription_active false, the mid-term file downloads for an unpaid term.
        settings().addProperty("is_subscription_active", false);
        downloads(termScreen(2, "Second Term"), R.id.session_report, "report-101-3-2-mid.pdf");
    }

    @Test
    public void aTermWithoutAReportSaysSo() {
        Activity term = termScreen(3, "Third Term");
        term.findViewById(R.id.term_field).performClick();
        // Checked right after the click with no idling: the toast is shown and nothing starts.
        assertEquals("Report not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(term).peekNextStartedActivity());
    }

    @Test
    public void noReportsShowTheEmptyText() {
        // remove(0) twice empties the first two entries, since each removal shifts the rest down.
        portal.table("report_files").remove(0);
        portal.table("report_files").remove(0);
        Activity reports = Robolectric.buildActivity(StudentReportActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> reports.findViewById(R.id.noinfotext).getVisibility() == View.VISIBLE);
        // The empty-state text shows and the list is hidden.
        assertEquals(View.GONE, reports.findViewById(R.id.recycler).getVisibility());
    }

    @Test
    public void termsDoNotOpenWhileTheSchoolsReportsAreClosed() {
        // With isEysActive false, sessions still list, but picking a term shows reports_not_active
        // and starts nothing.
        settings().addProperty("isEysActive", false);
        Activity reports = Robolectric.buildActivity(StudentReportActivity.class).setup().get();
        RecyclerView sessions = reports.findViewById(R.id.recycler);
        AppTestSupport.idleUntil(() -> sessions.getChildCount() == 1);
        tapRow(sessions, 0);
        Activity terms = Robolectric.buildActivity(SelectReportActivity.class, nextStarted(reports)).setup().get();
        shadowOf((ListView) terms.findViewById(R.id.term_list)).performItemClick(0);
        assertEquals(terms.getString(R.string.reports_not_active), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(terms).peekNextStartedActivity());
    }

    @Test
    public void aRefusedOrFailedLoadStopsTheSpinnerAndLeavingBeforeTheAnswerIsNoCrash() {
        Activity reports = Robolectric.buildActivity(StudentReportActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> ((RecyclerView) reports.findViewById(R.id.recycler)).getChildCount() == 1);
        SwipeRefreshLayout refresh = reports.findViewById(R.id.refreshLayout);
        StudentReportFragment fragment = (StudentReportFragment) ((FragmentActivity) reports).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // From here every reports request answers 502 with HTML; the toast shows only the code, as
        // "Error 502".
        portal.override("GET student/reports/new", ex -> new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>"));
        fragment.onRefresh();
        AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error 502", ShadowToast.getTextOfLatestToast());

        // The shared helper's check of a refresh made while offline, on this layout and fragment,
        // must hold.
        assertTrue(AppTestSupport.offlineRefreshStops(portal, refresh, fragment));

        // answerAfter receives a 502 for the reports route and a screen that is started and
        // destroyed at once. The test passes if nothing throws.
        AppTestSupport.answerAfter(portal, "GET student/reports/new", new MockResponse().setResponseCode(502),
                () -> Robolectric.buildActivity(StudentReportActivity.class).setup().pause().stop().destroy());
    }

    @Test
    public void aFailedOrRefusedCheckOrLinksRequestHidesItsProgressAndLeavingBeforeARefusalIsNoCrash() {
        // Offline: both calls the screen makes fail, giving two toasts, and the HUD ends hidden.
        portal.setOffline(true);
        Robolectric.buildActivity(SelectEarlyReportActivity.class, termIntent(2, "Second Term")).setup();
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(ShowDialog.progressHUD.isShowing());

        portal.setOffline(false);
        // A 200 answer with an HTML body in place of the links data still ends with two more
        // toasts and the HUD hidden.
        portal.override("GET eys/report", ex -> new MockResponse().setBody("<html>Bad gateway</html>"));
        Robolectric.buildActivity(SelectEarlyReportActivity.class, termIntent(2, "Second Term")).setup();
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 4);
        assertFalse(ShowDialog.progressHUD.isShowing());

        // The toast count rises by two per screen: 6 after the third screen, 8 after the fourth.
        // The fourth also has the paid-subscriptions route failing.
        portal.override("GET eys/report", ex -> new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>"));
        Robolectric.buildActivity(SelectEarlyReportActivity.class, termIntent(2, "Second Term")).setup();
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 6);
        assertEquals("Error 502", ShadowToast.getTextOfLatestToast());
        portal.override("GET get/paid/subscriptions", ex -> new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>"));
        Robolectric.buildActivity(SelectEarlyReportActivity.class, termIntent(2, "Second Term")).setup();
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 8);
        assertEquals("Error 502", ShadowToast.getTextOfLatestToast());

        // The screen is destroyed before its paid-subscriptions call is answered.
        AppTestSupport.answerAfter(portal, "GET get/paid/subscriptions", new MockResponse().setResponseCode(502),
                () -> Robolectric.buildActivity(SelectEarlyReportActivity.class, termIntent(2, "Second Term")).setup().pause().stop().destroy());
    }
}
