package com.cyvaren.app.parent.timeline;

import static com.cyvaren.app.parent.timeline.HomeTestSupport.nextStarted;
import static com.cyvaren.app.parent.timeline.HomeTestSupport.openHome;
import static com.cyvaren.app.parent.timeline.HomeTestSupport.showing;
import static com.cyvaren.app.parent.timeline.HomeTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.auth.LoginActivity;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.CommunicationChatActivity;
import com.cyvaren.app.parent.menu.items.event.EventActivity;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.portal.Portal;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
        assertFalse(texts(screen).contains("Staff meeting"));

        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(2);
        showing(screen, "Fractions");
        showing(screen, "Due: 2026-12-18");
        assertFalse(texts(screen).contains("Motion"));
        // the device clock is right (no network time says otherwise): no clock dialog
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog);
        }
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void gateTabShowsWhoMarkedTheStudentAndHow() {
        // the gate marked Ada by fingerprint (as the security screen posts it)
        JsonObject marked = new JsonObject();
        marked.addProperty("student_id", "101");
        marked.addProperty("status", "clock-out");
        marked.addProperty("unix_date_time", "1797148800");
        marked.addProperty("marked_by", 401);
        portal.table("gate_attendance").add(marked);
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
    }

    @Test
    public void anAttachmentIsDownloadedAndOpenedThroughTheFileProvider() throws Exception {
        View screen = openHome("Student", "ada.student").getWindow().getDecorView();
        showing(screen, "Open attachment").performClick();

        Intent[] opened = new Intent[1];
        AppTestSupport.idleUntil(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                opened[0] = started;
            }
            return opened[0] != null;
        });
        assertEquals("com.cyvaren.fctggssdutse.provider", opened[0].getData().getAuthority());
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "Greenfield Academy/Attachments/sports-day.pdf");
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(Path.of("stubs/portal/files/sports-day.pdf")), Files.readAllBytes(file.toPath())));
    }

    @Test
    public void assignmentsPageOnScrollAndReloadFromTheFirstPageOnReturn() {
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
        AppTestSupport.idleUntil(() -> assignmentRequests() == 2 && list.getAdapter().getItemCount() == 10);

        list.scrollToPosition(9);
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 12);
        assertTrue(lastAssignmentRequest().contains("page=2"));

        // back on the screen, the list is reloaded from its first page
        home.pause().resume();
        AppTestSupport.idleUntil(() -> assignmentRequests() == 4);
        assertTrue(lastAssignmentRequest().contains("page=1"));
    }

    @Test
    public void aLoggedOutSessionGoesBackToTheLoginScreen() {
        AppTestSupport.logIn("Student", "ada.student", "secret");
        Intent home = nextStarted(MainActivity.class);
        // the session ends on the server
        portal.table("users").get(0).getAsJsonObject().remove("api_token");
        Robolectric.buildActivity(MainActivity.class, home).setup();

        SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        AppTestSupport.idleUntil(() -> preferences.getUserInfo().getData() == null);
        nextStarted(LoginActivity.class);
    }

    @Test
    public void anEventPushResetsItsCounterAndOpensTheEvents() {
        AppTestSupport.logIn("Student", "ada.student", "secret");
        SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        preferences.setEventCount(3);
        Intent push = new Intent(nextStarted(MainActivity.class)).putExtra("push_type", "School Event");
        Robolectric.buildActivity(MainActivity.class, push).setup();

        assertEquals(0, preferences.getEventCount());
        nextStarted(EventActivity.class);
    }

    @Test
    public void aChatPushOpensItsRoom() {
        AppTestSupport.logIn("Parent", "chidi.parent", "secret");
        GetMessagesRoomResponse room = new GetMessagesRoomResponse();
        room.id = 302;
        room.name = "Kemi Bello";
        Intent push = new Intent(nextStarted(MainActivity.class)).putExtra("push_type", "daily").putExtra("room", room);
        Robolectric.buildActivity(MainActivity.class, push).setup();

        Intent chat = nextStarted(CommunicationChatActivity.class);
        assertEquals(Integer.valueOf(302), ((GetMessagesRoomResponse) chat.getSerializableExtra("room")).id);
    }

    private ActivityController<MainActivity> homeController() {
        AppTestSupport.logIn("Student", "ada.student", "secret");
        return Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
    }

    private long assignmentRequests() {
        return portal.requests().stream().filter(r -> r.getPath().contains("student/assignments")).count();
    }

    private String lastAssignmentRequest() {
        return portal.requests().stream().map(r -> r.getPath()).filter(p -> p.contains("student/assignments"))
                .reduce((first, second) -> second).get();
    }
}
