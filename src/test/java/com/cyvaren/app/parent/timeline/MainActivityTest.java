/*
 * Exercises the home screen end to end against the stub portal. It covers the student's
 * attendance, notifications and assignments, gate and driver records, attachments opened through
 * the file provider, paging and reloading, failed and late answers, an ended session, and pushes
 * that open events or a chat. Each test seeds portal tables or overrides routes before the home
 * opens, then waits on visible texts or recorded requests rather than on fixed delays. The helpers
 * at the end count and read the recorded assignment requests and pick out the view intents the app
 * started.
 */
package com.cyvaren.app.parent.timeline;

import static com.cyvaren.app.parent.timeline.HomeTestSupport.nextStarted;
import static com.cyvaren.app.parent.timeline.HomeTestSupport.openHome;
import static com.cyvaren.app.parent.timeline.HomeTestSupport.pullToRefresh;
import static com.cyvaren.app.parent.timeline.HomeTestSupport.showing;
import static com.cyvaren.app.parent.timeline.HomeTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.CommunicationChatActivity;
import com.cyvaren.app.parent.menu.items.event.EventActivity;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.portal.Portal;
import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set fresh by setUp for each test; tests add rows and override routes on it before the home
     * opens.
     */
    private Portal portal;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
    }

    @Test
    public void afterLoginTheStudentSeesAttendanceNotificationsAndAssignments() {
        View screen = openHome("Student", "ada.student").getWindow().getDecorView();

        showing(screen, "Check Class Attendance History");
        showing(screen, "2026-12-11 08:00");
        showing(screen, "absent");
        showing(screen, "Inter-house sports");
        // Checked only after the waits above, so the list has loaded before the absence is
        // asserted.
        assertFalse(texts(screen).contains("Staff meeting"));

        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(2);
        showing(screen, "Fractions");
        showing(screen, "Due: 2026-12-18");
        // Like the check above, this means something only after the tab's own rows have been
        // waited for.
        assertFalse(texts(screen).contains("Motion"));
        // the device clock is right (no network time says otherwise): no clock dialog
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog);
        }
    }

    /**
     * The tall screen lets the attendance list lay out enough rows for every text checked below,
     * since a RecyclerView binds only the rows that fit.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void gateTabShowsWhoMarkedTheStudentAndHow() throws Exception {
        // the gate marked Ada by fingerprint (as the security screen posts it)
        JsonObject marked = new JsonObject();
        marked.addProperty("student_id", "101");
        marked.addProperty("status", "clock-out");
        marked.addProperty("unix_date_time", "1797148800");
        marked.addProperty("marked_by", 401);
        portal.table("gate_attendance").add(marked);
        // Copies the fourth attendance row and blanks both pictures for the popup check below; the
        // new date gives the copy a row of its own.
        JsonObject byDriver = portal.table("attendance").get(3).deepCopy().getAsJsonObject();
        byDriver.addProperty("avatar", "");
        byDriver.addProperty("driver_avatar", "");
        byDriver.addProperty("date", "2026-12-13");
        portal.table("attendance").add(byDriver);
        View screen = openHome("Student", "ada.student").getWindow().getDecorView();
        showing(screen, "Drop Off/Pick Up");

        ((ViewPager) screen.findViewById(R.id.tabAttendancePager)).setCurrentItem(1);
        showing(screen, "Check Arrival/Departure");
        showing(screen, "Drop off");
        showing(screen, "Verification Type: Fingerprint");
        showing(screen, "Verification Type: ID Card");
        showing(screen, "Marked by: Security");
        // a driver's drop at home with status "present" is a home pick-up, not an early drop-off
        showing(screen, "Home Pick Up");
        assertFalse(texts(screen).contains("Early Drop off"));

        // a driver and parent with no pictures: their popup shows the placeholders
        showing(screen, "View Log").performClick();
        // The popup opened by View Log is showing even though both pictures are empty.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // a record the gate took without a marker, in a row that showed a marked one
        JsonObject unmarked = new JsonObject();
        unmarked.addProperty("user_id", 101);
        unmarked.addProperty("type", "gate");
        unmarked.addProperty("status", "present");
        unmarked.addProperty("date", "2026-12-14");
        unmarked.addProperty("time", "07:30");
        portal.table("attendance").add(unmarked);
        // The refresh reloads the list, so the new unmarked record gets bound, possibly into a
        // recycled row view.
        pullToRefresh(showing(screen, "View Log"));
        View row = (View) showing(screen, "2026-12-14 07:30").getParent();
        // The message lists the row's texts, so a failure shows which marker text the row kept.
        assertFalse(texts(row).toString(), texts(row).contains("View Log") || texts(row).contains("Verification Type: Fingerprint"));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void anAttachmentIsDownloadedAndOpenedThroughTheFileProvider() throws Exception {
        // another attachment whose address ends in the same file name
        JsonObject second = portal.table("notifications").get(3).deepCopy().getAsJsonObject();
        second.addProperty("title", "Sports day, second term");
        second.addProperty("attachment", "https://portal.example/api/files/term-two/sports-day.pdf");
        portal.table("notifications").add(second);
        JsonObject secondAssignment = portal.table("assignments").get(0).deepCopy().getAsJsonObject();
        secondAssignment.addProperty("title", "Fractions, part two");
        secondAssignment.add("attachment", second.get("attachment"));
        portal.table("assignments").add(secondAssignment);
        // The second file's route answers with a body of its own, so the two downloads can be told
        // apart by content.
        portal.override("GET files/term-two/sports-day.pdf", ex -> new MockResponse().setBody("second term"));
        View screen = openHome("Student", "ada.student").getWindow().getDecorView();
        ((View) showing(screen, "Inter-house sports").getParent()).findViewById(R.id.notification_attachment).performClick();

        Intent opened = opened();
        // The view intent must carry a content address from the app's own file provider.
        assertEquals("com.cyvaren.fctggssdutse.provider", opened.getData().getAuthority());
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(Path.of("stubs/portal/files/sports-day.pdf")), Files.readAllBytes(fileOf(opened).toPath())));

        ((View) showing(screen, "Sports day, second term").getParent()).findViewById(R.id.notification_attachment).performClick();
        // Reading the second download after the first shows that a file with the same name still
        // gets its own content.
        assertEquals("second term", Files.readString(fileOf(opened()).toPath()));

        // the same two on the assignments tab
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(2);
        ((View) showing(screen, "Fractions").getParent()).findViewById(R.id.assignment_attachment).performClick();
        // Assignment attachments take the same path and must give the same two results.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(Path.of("stubs/portal/files/sports-day.pdf")), Files.readAllBytes(fileOf(opened()).toPath())));
        ((View) showing(screen, "Fractions, part two").getParent()).findViewById(R.id.assignment_attachment).performClick();
        assertEquals("second term", Files.readString(fileOf(opened()).toPath()));
    }

    /** The file the app asked another app to view. */
    private static Intent opened() {
        Intent[] opened = new Intent[1];
        // Polls the started activities, dropping any intent that is not a view action, until a
        // view intent turns up; each poll consumes what it reads.
        AppTestSupport.idleUntil(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                opened[0] = started;
            }
            return opened[0] != null;
        });
        return opened[0];
    }

    /** The file behind the file provider's address (its "external_files" path is external storage). */
    private static File fileOf(Intent opened) {
        // Assumes the path starts with /external_files/: only that many characters are cut off
        // before the rest is resolved under external storage.
        return new File(android.os.Environment.getExternalStorageDirectory(), opened.getData().getPath().substring("/external_files/".length()));
    }

    @Test
    public void assignmentsPageOnScrollAndReloadFromTheFirstPageOnReturn() throws Exception {
        // Ten more rows of the student's class give the list enough rows for a second page.
        for (int i = 10; i < 20; i++) {
            JsonObject assignment = new JsonObject();
            assignment.addProperty("id", i);
            assignment.addProperty("class", "JSS 2");
            assignment.addProperty("title", "Homework " + i);
            portal.table("assignments").add(assignment);
        }
        ActivityController<MainActivity> home = homeController();
        View screen = home.get().getWindow().getDecorView();
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(2);
        RecyclerView list = (RecyclerView) ((View) showing(screen, "Fractions").getParent()).getParent();
        // Two assignment requests and ten rows mark the first page as loaded, and the request
        // count here is the baseline for the counts below.
        AppTestSupport.idleUntil(() -> assignmentRequests() == 2 && list.getAdapter().getItemCount() == 10);

        // the second page fails once, with no body: the next scroll asks for it again
        boolean[] failed = {false};
        // Only the first page-2 request fails: the assignment inside the condition sets the flag
        // and yields true once, and every other request gets null from this route.
        portal.override("GET student/assignments", ex -> "2".equals(ex.param("page")) && !failed[0] && (failed[0] = true)
                ? new MockResponse().setResponseCode(502) : null);
        list.scrollToPosition(9);
        // Reaching row nine asks for page two, which fails, and the single toast shows that the
        // error was reported.
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        scrollDown(list);
        // Twelve rows means the retried page two added two rows to the first ten.
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 12);
        assertTrue(lastAssignmentRequest().contains("page=2"));

        // back on the screen, the list is reloaded from its first page, and scrolling pages again
        home.pause().resume();
        // Five requests: the two at start, the failed page two, its retry, and the reload of page
        // one after resume.
        AppTestSupport.idleUntil(() -> assignmentRequests() == 5);
        assertTrue(lastAssignmentRequest().contains("page=1"));
        // The reload replaces the rows with the first page instead of adding to them.
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        scrollDown(list);
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 12);

        // and so after a pull to refresh
        pullToRefresh(list);
        // A pull to refresh resets the list to ten rows just as returning does, and paging then
        // reaches twelve again.
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        scrollDown(list);
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 12);
    }

    /** Scrolls the list to its top, then to its tenth row. */
    private static void scrollDown(RecyclerView list) {
        // Scrolling to the top and idling first makes the move to row nine a real change of
        // position, so the list's scroll handling runs again.
        list.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.scrollToPosition(9);
    }

    @Test
    public void aFailedRefreshStopsTheSpinner() throws Exception {
        View screen = openHome("Student", "ada.student").getWindow().getDecorView();
        View notification = showing(screen, "Inter-house sports");
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(2);
        View assignment = showing(screen, "Fractions");
        portal.override("GET messages/notifications", ex -> new MockResponse().setResponseCode(502));
        portal.override("GET student/assignments", ex -> new MockResponse().setResponseCode(502));

        SwipeRefreshLayout notifications = pullToRefresh(notification);
        SwipeRefreshLayout assignments = pullToRefresh(assignment);
        // The wait is the assertion: it fails if either spinner keeps turning after its failed
        // request.
        AppTestSupport.idleUntil(() -> !notifications.isRefreshing() && !assignments.isRefreshing());
    }

    @Test
    public void answersAfterTheUserLeftAreDropped() {
        Intent intent = HomeTestSupport.homeAfterLogIn("Student", "ada.student");
        CountDownLatch left = new CountDownLatch(1);
        // This route blocks the server's answer until the latch opens, so both answers arrive only
        // after the home is destroyed.
        Portal.Route late = ex -> {
            left.await();
            return new MockResponse().setResponseCode(502);
        };
        portal.override("GET messages/notifications", late);
        portal.override("GET student/assignments", late);
        // Built after the overrides, so the home's first loads already reach the blocking route.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ((ViewPager) home.get().findViewById(R.id.view_pager)).setCurrentItem(2);
        // Idling lets the home and its assignment tab send their requests before the activity is
        // torn down.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        home.pause().stop().destroy();

        left.countDown();
        OkHttpClient client = (OkHttpClient) APIClient.getClient().callFactory();
        // Waits until OkHttp has no running or queued calls, so every late answer has been handled
        // before the toasts are counted.
        AppTestSupport.idleUntil(() -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
        // No toast shows that answers reaching a destroyed home are ignored.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aLoggedOutSessionGoesBackToTheLoginScreen() {
        Intent home = HomeTestSupport.homeAfterLogIn("Student", "ada.student");
        // the session ends on the server
        portal.table("users").get(0).getAsJsonObject().remove("api_token");
        Robolectric.buildActivity(MainActivity.class, home).setup();

        SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        // The login screen is expected only after the stored user data has been cleared, which
        // happens once the home sees the session is gone.
        AppTestSupport.idleUntil(() -> preferences.getUserInfo().getData() == null);
        nextStarted(LoginActivity.class);
    }

    @Test
    public void anEventPushResetsItsCounterAndOpensTheEvents() {
        Intent home = HomeTestSupport.homeAfterLogIn("Student", "ada.student");
        SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        // A nonzero counter makes the reset by the push visible.
        preferences.setEventCount(3);
        // Copying the login intent keeps its extras and adds the push type.
        Intent push = new Intent(home).putExtra("push_type", "School Event");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, push).setup();

        assertEquals(0, preferences.getEventCount());
        nextStarted(EventActivity.class);

        // turned, the home is made again from the same intent: the push was already handled
        preferences.setEventCount(2);
        controller.recreate();
        // The counter set after the first handling survives and no screen starts, so the push is
        // acted on once per intent, not once per creation.
        assertEquals(2, preferences.getEventCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aChatPushOpensItsRoom() {
        Intent home = HomeTestSupport.homeAfterLogIn("Parent", "chidi.parent");
        GetMessagesRoomResponse room = new GetMessagesRoomResponse();
        room.id = 302;
        room.name = "Kemi Bello";
        // The room travels in the intent as a Serializable extra.
        Intent push = new Intent(home).putExtra("push_type", "daily").putExtra("room", room);
        Robolectric.buildActivity(MainActivity.class, push).setup();

        Intent chat = nextStarted(CommunicationChatActivity.class);
        // The chat screen must receive the same room, compared by id.
        assertEquals(Integer.valueOf(302), ((GetMessagesRoomResponse) chat.getSerializableExtra("room")).id);
    }

    private ActivityController<MainActivity> homeController() {
        // Like openHome, but keeps the controller so a test can drive pause and resume.
        return Robolectric.buildActivity(MainActivity.class, HomeTestSupport.homeAfterLogIn("Student", "ada.student")).setup();
    }

    private long assignmentRequests() {
        // Counts every recorded request whose path names the assignments route, whatever its page.
        return portal.requests().stream().filter(r -> r.getPath().contains("student/assignments")).count();
    }

    private String lastAssignmentRequest() {
        // reduce keeps the latest match, and get throws if no assignment request was recorded.
        return portal.requests().stream().map(r -> r.getPath()).filter(p -> p.contains("student/assignments"))
                .reduce((first, second) -> second).get();
    }
}
