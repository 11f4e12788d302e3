/*
 * Drives the parent's events screen under Robolectric against a portal that setUp seeds with one
 * event dated today. The tests cover the month list, the dialog for a day, the calendar toggle,
 * logout, and how failed or late answers are handled. Most tests open the screen with
 * InfoScreens.start. The error and late-answer tests build it through events(), so they control
 * when the answer arrives. Results are read from the portal's recorded requests and from
 * Robolectric shadows for dialogs, popups, toasts and started intents.
 */
package com.cyvaren.app.parent.calendar;

import static com.cyvaren.app.parent.menu.items.info.InfoScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.parent.menu.items.event.EventActivity;
import com.cyvaren.app.parent.menu.items.info.InfoScreens;
import com.cyvaren.app.parent.view.CalendarView;
import com.cyvaren.portal.Portal;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    private Portal portal;
    /**
     * Taken once per test instance, so the seeded event's dates, the requested month and the
     * clicked day cell all refer to the same date.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
        JsonObject event = new JsonObject();
        event.addProperty("id", 99);
        event.addProperty("title", "Open day");
        event.addProperty("start_date", today.toString());
        event.addProperty("end_date", today.toString());
        // The event is added before login and before any screen starts, so the first month load
        // already finds it.
        portal.table("calendar_events").add(event);
        AppTestSupport.logIn("Parent", "chidi.parent", "secret");
    }

    private TextView dayCell(CalendarView calendar, int day) {
        // Rows start at index 2, so the first two children of the calendar are skipped and only
        // the later rows are scanned as weeks.
        for (int row = 2; row < calendar.getChildCount(); row++) {
            android.view.ViewGroup week = (android.view.ViewGroup) calendar.getChildAt(row);
            for (int i = 0; i < week.getChildCount(); i++) {
                // Every child of a week row is cast to TextView, so a row holding any other view
                // type would throw here.
                TextView cell = (TextView) week.getChildAt(i);
                // The first cell whose text equals the day number wins; for day 7 each cell's text
                // is compared with "7", row by row.
                if (cell.getText().toString().equals(String.valueOf(day))) {
                    return cell;
                }
            }
        }
        // No match fails the test with this error instead of returning null.
        throw new AssertionError("no cell for day " + day);
    }

    @Test
    public void theMonthsEventsAreListedAndADayShowsItsEvents() {
        EventActivity activity = InfoScreens.start(EventActivity.class);

        assertTrue(texts(activity.findViewById(R.id.recycler)).contains("Open day"));
        // LocalDate.toString gives ISO yyyy-MM-dd, so withDayOfMonth(1) makes the query name the
        // first day of the current month.
        assertTrue(portal.requests().stream().anyMatch(r -> r.getPath().endsWith("calender-events?month_year=" + today.withDayOfMonth(1))));

        dayCell(activity.findViewById(R.id.calendar_view), today.getDayOfMonth()).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Open day"));
        String header = ((TextView) dialog.findViewById(R.id.eventDate)).getText().toString();
        // The header must hold the day as two digits between spaces; day 5 must appear as " 05 ".
        assertTrue(header, header.contains(String.format(" %02d ", today.getDayOfMonth())));
    }

    @Test
    public void aMonthWithoutEventsSaysSoAndItsDaysOpenNoDialog() {
        // An empty array is registered under calendar_events before the screen starts, so the
        // first month load comes back with no events.
        portal.data().add("calendar_events", new com.google.gson.JsonArray());
        EventActivity activity = InfoScreens.start(EventActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noinfotext).getVisibility());

        dayCell(activity.findViewById(R.id.calendar_view), today.getDayOfMonth()).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Clicking a day with no events either creates no dialog at all, or leaves the latest one
        // (the progress dialog) closed.
        assertTrue("only the progress dialog, closed", latest == null || !latest.isShowing());
    }

    @Test
    public void theArrowHidesAndShowsTheCalendar() {
        EventActivity activity = InfoScreens.start(EventActivity.class);
        View calendar = activity.findViewById(R.id.calendar_view);

        // The first click sets the calendar to GONE and the second sets it back to VISIBLE.
        activity.findViewById(R.id.expand_image).performClick();
        assertEquals(View.GONE, calendar.getVisibility());
        activity.findViewById(R.id.expand_image).performClick();
        assertEquals(View.VISIBLE, calendar.getVisibility());
    }

    @Test
    public void logoutEndsTheSessionAndOpensTheLoginScreen() {
        EventActivity activity = InfoScreens.start(EventActivity.class);
        // Made before logout so the wait below can poll the stored user info.
        SharedPreferenceManager preferences = new SharedPreferenceManager(activity);

        activity.findViewById(R.id.logout).performClick();
        // The confirmation popup; clicking its yes_field confirms the logout.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.yes_field).performClick();
        // Polls until the stored user data is null, so logout has finished locally before the
        // started intent is read.
        AppTestSupport.idleUntil(() -> preferences.getUserInfo().getData() == null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(popup.isShowing());
        // Only the method is checked: some DELETE request reached the portal.
        assertTrue(portal.requests().stream().anyMatch(r -> r.getMethod().equals("DELETE")));
    }

    /** The events screen as the menu starts it, not waiting for its answer. */
    private static ActivityController<EventActivity> events() {
        // setup() takes the activity through create, start and resume with an explicit intent;
        // nothing here idles for the month answer.
        return Robolectric.buildActivity(EventActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventActivity.class)).setup();
    }

    @Test
    public void anErrorWithoutABodyShowsAToastAndKeepsTheSession() {
        // A 502 with an HTML body; the expected toast carries only the status code, not the body.
        portal.override("GET calender-events", ex -> new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>"));
        // Logout fails too, with no body; the session must survive this failure.
        portal.override("DELETE logout", ex -> new MockResponse().setResponseCode(502));
        EventActivity activity = events().get();
        // Waits for exactly the one toast from the failed month load before logging out.
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Error 502", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.logout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.yes_field).performClick();
        // The second toast comes from the failed logout; stored user data must still be present
        // afterwards.
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(new SharedPreferenceManager(activity).getUserInfo().getData() != null);
    }

    @Test
    public void anAnswerAfterTheUserLeftIsDropped() {
        // The latch holds back the events answer until the screen has been destroyed.
        CountDownLatch left = new CountDownLatch(1);
        portal.override("GET calender-events", ex -> {
            // Blocks this override until countDown, so the answer is only produced after the
            // lifecycle below has run.
            left.await();
            return new MockResponse().setResponseCode(502);
        });
        ActivityController<EventActivity> screen = events();
        // The screen goes all the way to destroyed before the answer is released.
        screen.pause().stop().destroy();
        left.countDown();
        // Waits until the shared progress HUD is hidden, then checks that the late 502 produced no
        // toast.
        AppTestSupport.idleUntil(() -> !ShowDialog.progressHUD.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
