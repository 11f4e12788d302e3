/*
 * Robolectric tests of the home screen that teacher and staff accounts reach after logging in.
 * Each test goes in through TeacherTestSupport.logIn, builds TeacherNotificationActivityNormal
 * from the intent that login produced, and waits with AppTestSupport.idleUntil while the class and
 * notification lists load from the Portal test server. The tests then click rows, attachments and
 * buttons, and check text, nested fragments, started intents and toasts. Portal.override and
 * setOffline replace single routes or cut the network, so refresh failures can be checked against
 * the same running screen.
 */
package com.cyvaren.app.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.portal.Portal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class TeacherHomeTest {

    /**
     * Fetched again before every test so that each test can override routes or go offline on the
     * portal the app talks to.
     */
    private Portal portal;

    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
    }

    /**
     * First asserts that the login screen really routed this account to
     * TeacherNotificationActivityNormal. It then builds the activity from that same intent, so any
     * extras the login put on it reach the home. setup() runs create, start and resume before
     * returning.
     */
    private static TeacherNotificationActivityNormal home(String type, String userName) {
        Intent intent = TeacherTestSupport.logIn(type, userName);
        assertEquals(TeacherNotificationActivityNormal.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TeacherNotificationActivityNormal.class, intent).setup().get();
    }

    /**
     * getChildAt counts only rows that are attached, not adapter positions, so callers wait until
     * enough rows are laid out before reading one.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void teacherLandsOnTheirClassesAndNotifications() {
        TeacherNotificationActivityNormal activity = home("Teacher", "bola.teacher");
        RecyclerView classes = activity.findViewById(R.id.recyclerView);
        RecyclerView notifications = activity.findViewById(R.id.recycler);
        // Classes and notifications load independently, so the test waits for both; this account
        // has exactly two classes.
        AppTestSupport.idleUntil(() -> classes.getChildCount() == 2 && notifications.getChildCount() > 0);
        assertEquals("JSS 2 Junior A", text(classes, 0, R.id.title));
        assertEquals("SSS 1 Science B", text(classes, 1, R.id.title));

        classes.getChildAt(1).performClick();
        // The selection shows up only after the click has been handled, so the test waits for it
        // before reading the preference.
        AppTestSupport.idleUntil(() -> classes.getChildAt(1).findViewById(R.id.title).isSelected());
        // Picking the second class stores the class-teacher flag as false. Picking the first class
        // stores it as true, so the flag follows the class chosen rather than the account.
        assertFalse(new SharedPreferenceManager(activity).isClassTeacher());
        classes.getChildAt(0).performClick();
        // Checked without idling, so the flag must already be written when the click returns.
        assertTrue(new SharedPreferenceManager(activity).isClassTeacher());
    }

    /** The home's notification list, once it holds its rows and the first two are laid out. */
    private static RecyclerView notifications(TeacherNotificationActivityNormal activity, int rows) {
        RecyclerView notifications = activity.findViewById(R.id.recycler);
        // Waits for the adapter to hold exactly the expected number of items and for at least two
        // rows to be attached, so rows 0 and 1 can be read with text().
        AppTestSupport.idleUntil(() -> notifications.getAdapter().getItemCount() == rows && notifications.getChildCount() > 1);
        return notifications;
    }

    @Test
    public void aPictureAttachmentOpensInTheApp() {
        TeacherNotificationActivityNormal activity = home("Staff", "kemi.staff");
        RecyclerView notifications = notifications(activity, 2);
        assertEquals("Staff meeting", text(notifications, 0, R.id.notification_title));
        notifications.getChildAt(0).findViewById(R.id.notification_attachment).performClick();

        // The attachment viewer lives three fragment levels down: the home fragment in
        // fragment_container, the list fragment in its notification_container, and the "ViewImage"
        // fragment in the list's child manager.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Fragment list = home.getChildFragmentManager().findFragmentById(R.id.notification_container);
        AppTestSupport.idleUntil(() -> list.getChildFragmentManager().findFragmentByTag("ViewImage") != null);
    }

    @Test
    public void aDocumentAttachmentIsDownloadedAndHandedToAViewer() {
        TeacherNotificationActivityNormal activity = home("Teacher", "bola.teacher");
        RecyclerView notifications = notifications(activity, 3);
        assertEquals("Result entry", text(notifications, 1, R.id.notification_title));
        notifications.getChildAt(1).findViewById(R.id.notification_attachment).performClick();
        // The document is downloaded before the viewer is started, so the test waits. peek leaves
        // the intent queued, and getNextStartedActivity on the next line takes it off.
        AppTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // the file is kept as <storage>/Sample School/Attachments/<last URL segment>.<type>
        assertTrue(view.getData().toString().startsWith("content://com.cyvaren.fctggssdutse.provider/external_files/Sample%20School/Attachments/admission-letter"));
        // The file name keeps the type as its extension, so this PDF attachment ends in ".pdf".
        assertTrue(view.getData().toString().endsWith(".pdf"));
    }

    @Test
    public void aPushOpensTheHomeOnTheNotifications() {
        // Called only so that a session is stored; the intent it returns is not used, because the
        // home is built from the push intent below.
        TeacherTestSupport.logIn("Staff", "kemi.staff");
        // as FirebaseMessageService builds it for a user who is not a student or parent
        Intent push = new Intent(RuntimeEnvironment.getApplication(), TeacherNotificationActivityNormal.class);
        push.putExtra("push_type", "School Event");
        push.putExtra("pushData", new HashMap<>(Collections.singletonMap("type", "School Event")));
        push.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Built from the push intent alone, with no login intent, so the test shows that the home
        // still loads this staff account's notifications.
        TeacherNotificationActivityNormal activity = Robolectric.buildActivity(TeacherNotificationActivityNormal.class, push).setup().get();

        assertEquals("Staff meeting", text(notifications(activity, 2), 0, R.id.notification_title));
    }

    @Test
    public void resultsWaitForAClass() {
        TeacherNotificationActivityNormal activity = home("Staff", "kemi.staff");
        activity.findViewById(R.id.results_btn).performClick();
        // Without a class selected, Results shows a toast straight away and opens nothing; the
        // toast is read without idling.
        assertEquals(activity.getString(R.string.teacher_select_class_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedRefreshStopsTheSpinnerAndKeepsTheTeacherIn() {
        TeacherNotificationActivityNormal activity = home("Teacher", "bola.teacher");
        // Waits for the first load to finish, so that the refreshes below cannot overlap it.
        notifications(activity, 3);
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        NotifTeacherFragment list = (NotifTeacherFragment) home.getChildFragmentManager().findFragmentById(R.id.notification_container);
        SwipeRefreshLayout refresh = list.requireView().findViewById(R.id.refreshLayout);

        // A 502 with an HTML body must still give a toast starting "Error 502" and stop the
        // spinner.
        portal.override("GET messages/notifications", ex -> new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>"));
        // The spinner is switched on by hand because calling onRefresh directly does not show it
        // the way a swipe does; the wait then proves that the error path turns it off.
        refresh.setRefreshing(true);
        list.onRefresh();
        AppTestSupport.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error 502") && !refresh.isRefreshing());

        portal.setOffline(true);
        // The count is taken first so that any new toast after going offline counts; the toast's
        // text is not checked here.
        int toasts = ShadowToast.shownToastCount();
        refresh.setRefreshing(true);
        list.onRefresh();
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() > toasts && !refresh.isRefreshing());

        portal.setOffline(false);
        // A 500 with an error message must not log the user out: user info stays stored, and no
        // other screen is started.
        portal.override("GET messages/notifications", ex -> ex.fail(500, "Try again later"));
        refresh.setRefreshing(true);
        list.onRefresh();
        AppTestSupport.idleUntil(() -> !refresh.isRefreshing());
        assertNotNull(new SharedPreferenceManager(activity).getUserInfo().getData());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
