/*
 * Robolectric tests of the teacher group chat. setUp logs in, taps Group chat on the home, picks
 * the first group in the chooser dialog, builds TeacherGroupChatActivity from the intent that
 * follows, and waits for the group's two stored messages. The tests cover sending, live messages
 * pushed under the Firebase "messages" node, deleting through two popups, failed sends, refresh
 * after a failed first load, paging in older history, and whether closing the screen stops live
 * listening. The fields keep the launch intent and the controller, so a test can open the same
 * group again or take the screen through its lifecycle.
 */
package com.cyvaren.app.teacher.menu.item.communication.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.teacher.TeacherNotificationActivityNormal;
import com.cyvaren.app.teacher.TeacherTestSupport;
import com.cyvaren.app.teacher.menu.item.communication.TeacherGroupChatActivity;
import com.cyvaren.portal.Portal;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTeacherFragmentTest {

    private Portal portal;
    /**
     * The intent that opened the chat, kept so that tests can build further chat screens for the
     * same group.
     */
    private Intent intent;
    /**
     * Kept so that tests can pause, stop and destroy the first chat screen.
     */
    private ActivityController<TeacherGroupChatActivity> controller;
    private TeacherGroupChatActivity activity;
    private RecyclerView messages;

    /** bola.teacher opens Group chat on the home and picks their one group, "JSS 2 A Parents" (id 11). */
    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
        TeacherNotificationActivityNormal home = Robolectric.buildActivity(TeacherNotificationActivityNormal.class,
                TeacherTestSupport.logIn("Teacher", "bola.teacher")).setup().get();
        // Remembered so that the wait below notices a new dialog and not one that an earlier step
        // left behind.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        home.findViewById(R.id.group_chat_btn).performClick();
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        intent = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(TeacherGroupChatActivity.class, intent).setup();
        activity = controller.get();
        messages = activity.findViewById(R.id.recycler);
        // The group starts with two stored messages, so setUp ends only when both are in the
        // adapter.
        AppTestSupport.idleUntil(() -> messages.getAdapter().getItemCount() == 2);
    }

    /**
     * Finds a message in the portal's "chat_messages" table by its text and returns the first
     * match, or null when there is none. It is used to check what was stored or deleted on the
     * server.
     */
    private JsonObject storedMessage(String text) {
        for (JsonElement message : portal.table("chat_messages")) {
            if (message.getAsJsonObject().get("message").getAsString().equals(text)) {
                return message.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void teacherReadsAndWritesInTheirGroup() {
        assertEquals("JSS 2 A Parents", ((TextView) activity.findViewById(R.id.textView9)).getText().toString());
        ((EditText) activity.findViewById(R.id.enter_text)).setText("Homework: page 12, exercises 1 to 5.");
        activity.findViewById(R.id.send_text).performClick();
        AppTestSupport.idleUntil(() -> messages.getAdapter().getItemCount() == 3);

        JsonObject stored = storedMessage("Homework: page 12, exercises 1 to 5.");
        // The stored row carries the teacher's user id, 301, as sender and the group id, 11, as
        // receiver.
        assertEquals(301, stored.get("sender_id").getAsInt());
        assertEquals(11, stored.get("receiver_id").getAsInt());
        // After a successful send, the input box is cleared.
        assertEquals("", ((EditText) activity.findViewById(R.id.enter_text)).getText().toString());
    }

    /** A parent's message to the group, as the portal puts it under "messages". */
    private static Map<String, Object> membersMessage(int id, String text) {
        // Shaped like a message node the app reads from Firebase: sender 201, receiver 11 (the
        // open group) and a fixed sent_at. Callers pass a distinct message_id for each message.
        Map<String, Object> node = new HashMap<>();
        node.put("message_id", id);
        node.put("type", "group");
        node.put("sender_id", 201);
        node.put("receiver_id", 11);
        node.put("message", text);
        node.put("sent_at", "05, Dec 2026 10:00 AM");
        return node;
    }

    @Test
    public void anotherMembersMessageArrivesLive() {
        // Pushes under "messages" as another member would. The wait ends when adapter position 2
        // has a view holder, meaning a third item is laid out.
        FirebaseDatabase.getInstance().getReference("messages").push().setValue(membersMessage(90, "Will the class go on the excursion?"));
        AppTestSupport.idleUntil(() -> messages.findViewHolderForAdapterPosition(2) != null);

        // the newest message is at position 0, shown as a partner's message
        TextView newest = messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_message);
        assertEquals("Will the class go on the excursion?", newest.getText().toString());

        // a message whose group id is stored as text
        Map<String, Object> node = membersMessage(91, "Which day is it?");
        // The same message with group_id given as the text "11" must still be matched to group 11,
        // which raises the count to 4.
        node.put("group_id", "11");
        FirebaseDatabase.getInstance().getReference("messages").push().setValue(node);
        AppTestSupport.idleUntil(() -> messages.getAdapter().getItemCount() == 4);
    }

    @Test
    public void theTeacherDeletesTheirOwnMessage() {
        // Both rows must be attached, because the own-message row is found among the children.
        AppTestSupport.idleUntil(() -> messages.getChildCount() == 2);
        // the teacher's own row (the welcome) is the one with the own-message text view
        View own = messages.getChildAt(0).findViewById(R.id.textView34) != null ? messages.getChildAt(0) : messages.getChildAt(1);
        delete(own);
        AppTestSupport.idleUntil(() -> messages.getAdapter().getItemCount() == 1);

        // The deleted message is gone from the portal's table as well as from the list, and the
        // screen stays open.
        assertEquals(null, storedMessage("Welcome to the JSS 2 A parents' group."));
        assertFalse(activity.isFinishing());
    }

    /** Lets the answers already on their way arrive and be handled. */
    private static void settle() {
        // Ten rounds of advancing the main looper by 200 ms of fake time and then sleeping 100 ms
        // of real time, about one second in all. This lets server answers on background threads
        // arrive and their main-thread callbacks run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            LockSupport.parkNanos(100_000_000L);
        }
    }

    /** From now on the room's history takes this long to come. */
    private void historyTakes(long millis) {
        // Every history request now sleeps on the server's side before the override returns null.
        // The tests still expect the history to arrive after the delay, for example 1000 ms gives
        // 1,000,000,000 ns.
        portal.override("GET get/messages/group/{id}", ex -> {
            LockSupport.parkNanos(millis * 1_000_000L);
            return null;
        });
    }

    /**
     * Counts the recorded requests whose path asks for page=2.
     */
    private int secondPages() {
        int asked = 0;
        for (RecordedRequest request : portal.requests()) {
            asked += request.getPath().contains("page=2") ? 1 : 0;
        }
        return asked;
    }

    private static GroupChatTeacherFragment chat(TeacherGroupChatActivity screen) {
        // Assumes that the chat fragment is the first fragment in the activity's manager; any
        // other fragment there fails with a ClassCastException.
        return (GroupChatTeacherFragment) screen.getSupportFragmentManager().getFragments().get(0);
    }

    /** Long-presses the row, then Delete and Delete again, as the teacher does. */
    private static void delete(View row) {
        row.findViewById(R.id.textView34).performLongClick();
        // The popups are looked up on the application's shadow, and each lookup takes the latest
        // one. The menu popup and the confirm popup both use the id delete_message for their
        // Delete button.
        PopupWindow clip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clip.getContentView().findViewById(R.id.delete_message).performClick();
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.delete_message).performClick();
    }

    @Test
    public void aFailedSendShowsWhyAndCanBeSentAgain() {
        // A 502 on send must show a toast starting "Error 502" and leave the send button enabled,
        // so the message can be sent again.
        portal.override("POST send/messages/group/{id}", ex -> new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>"));
        ((EditText) activity.findViewById(R.id.enter_text)).setText("See you at the meeting.");
        activity.findViewById(R.id.send_text).performClick();
        AppTestSupport.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error 502"));
        assertTrue(activity.findViewById(R.id.send_text).isEnabled());
    }

    @Test
    public void aRefreshAfterAFailedFirstLoadShowsTheMessages() {
        // The first screen is destroyed before going offline, so that only the new screen loads,
        // fails with the "No Internet Connection" toast, and is then refreshed back online.
        controller.pause().stop().destroy();
        portal.setOffline(true);
        TeacherGroupChatActivity again = Robolectric.buildActivity(TeacherGroupChatActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(() -> "No Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
        portal.setOffline(false);
        // onRefresh is called with null, as no view is passed; the refreshed screen must show both
        // stored messages.
        chat(again).onRefresh(null);
        RecyclerView list = again.findViewById(R.id.recycler);
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void olderPagesAreAddedOnceBelowTheMessagesShown() {
        JsonArray table = portal.table("chat_messages");
        JsonObject welcome = table.get(0).getAsJsonObject();
        // Adds ten copies of the welcome message with ids 101 to 110, giving eleven stored
        // messages. After a refresh, ten are shown; deleting one leaves nine shown.
        for (int i = 1; i <= 10; i++) {
            JsonObject message = welcome.deepCopy();
            message.addProperty("id", 100 + i);
            message.addProperty("message", "Reminder " + i);
            table.add(message);
        }
        chat(activity).onRefresh(null);
        AppTestSupport.idleUntil(() -> messages.getAdapter().getItemCount() == 10 && messages.getChildCount() > 0);
        delete(messages.getChildAt(0));
        AppTestSupport.idleUntil(() -> messages.getAdapter().getItemCount() == 9);

        // the top reached, then nudged twice while the next page, slow to come, is on its way
        historyTakes(1000);
        // The newest message is at position 0, so scrolling to position 8 reaches the oldest
        // message shown, which is where the next page is asked for. The two small scrolls repeat
        // that trigger.
        messages.smoothScrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        messages.smoothScrollBy(0, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        messages.smoothScrollBy(0, -10);
        // each page asked for is added when it comes
        AppTestSupport.idleUntil(() -> secondPages() > 0 && messages.getAdapter().getItemCount() >= 9 + secondPages());
        // the server's second page now holds just the oldest message, after the nine shown
        assertEquals(10, messages.getAdapter().getItemCount());
        // Reads the fragment's currentList directly: the oldest message ends up last, below the
        // nine already shown.
        assertEquals("Welcome to the JSS 2 A parents' group.", chat(activity).currentList.get(9).message);
    }

    @Test
    public void liveMessagesStopWithTheScreen() {
        // Two refreshes in a row must leave the two messages shown once each, not doubled.
        chat(activity).onRefresh(null);
        AppTestSupport.idleUntil(() -> messages.getAdapter().getItemCount() == 2);
        chat(activity).onRefresh(null);
        AppTestSupport.idleUntil(() -> messages.getAdapter().getItemCount() == 2);
        // a second chat left before its first page, slow to come, came
        historyTakes(300);
        int before = portal.requests().size();
        // A second chat screen is destroyed before its delayed first page (300 ms) arrives, and
        // then the first screen is closed too. The wait and settle() let the late answers come in
        // after both screens are gone.
        Robolectric.buildActivity(TeacherGroupChatActivity.class, intent).setup().pause().stop().destroy();
        controller.pause().stop().destroy();
        AppTestSupport.idleUntil(() -> portal.requests().size() > before);
        settle();

        DatabaseReference node = FirebaseDatabase.getInstance().getReference("messages").push();
        node.setValue(membersMessage(91, "Is the meeting still on?"));
        shadowOf(Looper.getMainLooper()).idle();
        // no screen took it off
        boolean[] there = new boolean[1];
        node.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                there[0] = snapshot.exists();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The pushed node must still exist after the looper runs, so neither closed screen picked
        // it up and removed it.
        assertTrue(there[0]);
    }
}
