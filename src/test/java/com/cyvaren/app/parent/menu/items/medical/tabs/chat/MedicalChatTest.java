/*
 * Robolectric tests of the parent's medical chat and contacts list, run against a fake portal
 * server. Each test logs in as a parent in setUp, opens a chat room or the contacts list, and
 * drives it through clicks, synthetic touch events and the app's own API. It then checks the rows
 * shown, toasts, started intents and the portal's chat_messages table. Nurse replies are sent
 * through the API with headers for sender 303, so a new row in an open room can only come from
 * live delivery. Portal routes are overridden to fail, stall or cut answers short, covering
 * toasts, reload on pull, and screens destroyed while a request is pending.
 */
package com.cyvaren.app.parent.menu.items.medical.tabs.chat;

import static com.cyvaren.app.parent.menu.items.ParentChats.row;
import static com.cyvaren.app.parent.menu.items.ParentChats.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.ParentChats;
import com.cyvaren.app.parent.menu.items.medical.MedicalActivity;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.parent.menu.items.medical.tabs.MessagesMedicalFragment;
import com.cyvaren.portal.Portal;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedicalChatTest {

    /**
     * Fake server returned by the parent login; tests read its tables and override its routes
     * before opening screens.
     */
    private Portal portal;

    @Before
    public void setUp() {
        portal = ParentChats.logInAsParent();
    }

    /**
     * Opens a room from the intent ParentChats builds out of staff id, display name and
     * staffOrAdmin. Passing null for staffOrAdmin gives a room without that value.
     */
    private MedicalChatActivity openChat(int staffId, String staffOrAdmin) {
        return Robolectric.buildActivity(MedicalChatActivity.class,
                ParentChats.roomIntent(MedicalChatActivity.class, staffId, "Grace Eze", staffOrAdmin)).setup().get();
    }

    @Test
    public void parentSendsAndTheNurseRepliesLive() throws Exception {
        MedicalChatActivity activity = openChat(303, "staff");
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Waits for both the room's one existing message and the shown input container, so the
        // typing and send below act on a ready screen.
        AppTestSupport.idleUntil(() -> rows(recycler) == 1
                && activity.findViewById(R.id.container_3).getVisibility() == View.VISIBLE);

        ((EditText) activity.findViewById(R.id.enter_text)).setText("Is she feeling better?");
        activity.findViewById(R.id.send_text).performClick();
        // Two rows: the stored message plus the one just sent.
        AppTestSupport.idleUntil(() -> rows(recycler) == 2);

        // The reply goes from sender 303 to receiver 201 through the API, not through this screen.
        // The third row can therefore only arrive by live delivery.
        assertTrue(ParentChats.api().sendMedicalMessagesById(ParentChats.headersOf(portal, 303), "201", "Yes, she is back in class", "").execute().body().isOk());
        AppTestSupport.idleUntil(() -> rows(recycler) == 3);
        // Six stored messages. The table holds four before the test, so both the parent's message
        // and the reply were stored.
        assertEquals(6, portal.table("chat_messages").size());
    }

    @Test
    public void withTwoWayMessagingOffOnlyAnAdminsRoomTakesMessages() {
        // The setting is changed in the portal's data before any room opens, so both rooms load
        // with two-way communication inactive.
        portal.data().getAsJsonObject("chat_settings").addProperty("two_way_communication", "inactive");
        // a room from a push may come without staff_or_admin: not an admin's
        MedicalChatActivity staffRoom = openChat(303, null);
        AppTestSupport.idleUntil(() -> staffRoom.findViewById(R.id.disabled_text).getVisibility() == View.VISIBLE);
        // A room that is not an admin's shows the disabled text and hides the input container.
        assertEquals(View.GONE, staffRoom.findViewById(R.id.container_3).getVisibility());

        MedicalChatActivity adminRoom = openChat(304, "admin");
        // An admin's room keeps its input and shows no disabled text, even with two-way messaging
        // off.
        AppTestSupport.idleUntil(() -> adminRoom.findViewById(R.id.container_3).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, adminRoom.findViewById(R.id.disabled_text).getVisibility());
    }

    /** A finger's tap on the list at (x, y). */
    private static void tap(RecyclerView recycler, float x, float y) {
        // Both events share the same down time, and the up comes 50 ms later at the same point.
        // That is well under the long-press timeout, so the gesture reads as a tap.
        long now = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger on the first contact's delete icon. */
    private static void tapDelete(RecyclerView recycler) {
        // Only the first row is used; the list is sorted so the chat with a message comes first.
        View delete = row(recycler, 0).findViewById(R.id.delete_chat);
        int[] list = new int[2];
        int[] icon = new int[2];
        // Window positions of both list and icon are read because the recycler's
        // dispatchTouchEvent expects coordinates in the list's own frame.
        recycler.getLocationInWindow(list);
        delete.getLocationInWindow(icon);
        // Taps the icon's centre: the icon's window offset minus the list's, plus half its size.
        // For example, an icon at window x 900 in a list at x 0 with width 48 gives x 924.
        tap(recycler, icon[0] - list[0] + delete.getWidth() / 2f, icon[1] - list[1] + delete.getHeight() / 2f);
        // The condition is always true, so the call is made for the idling it does after the tap
        // rather than to wait on a state.
        AppTestSupport.idleUntil(() -> true);
    }

    @Test
    public void tappingAContactOpensTheirChat() {
        // Built with no extras, as the menu starts the contacts list.
        MedicalActivity contacts = Robolectric.buildActivity(MedicalActivity.class).setup().get();
        RecyclerView recycler = contacts.findViewById(R.id.recycler);
        AppTestSupport.idleUntil(() -> rows(recycler) == 2);
        View second = row(recycler, 1);
        // x 20 and 10 px below the row's top put the finger inside the second row.
        tap(recycler, 20, second.getTop() + 10);

        Intent started = shadowOf(contacts).getNextStartedActivity();
        assertEquals(MedicalChatActivity.class.getName(), started.getComponent().getClassName());
        // The contact's room is passed as the Serializable extra "room", carrying its name and
        // staff_or_admin.
        GetMessagesRoomResponse room = (GetMessagesRoomResponse) started.getSerializableExtra("room");
        assertEquals("Obi Nnamdi", room.name);
        assertEquals("admin", room.staff_or_admin);
    }

    @Test
    public void contactsListDeletesAWholeChat() {
        MedicalActivity contacts = Robolectric.buildActivity(MedicalActivity.class).setup().get();
        RecyclerView recycler = contacts.findViewById(R.id.recycler);
        AppTestSupport.idleUntil(() -> rows(recycler) == 2);

        // sorted by name: Grace Eze (the chat with a message) first; a finger on her delete icon
        tapDelete(recycler);
        // The tap on the delete icon must not also open the chat.
        assertNull(shadowOf(contacts).getNextStartedActivity());
        assertEquals("Are you sure you want to delete this Chat?", ((TextView) ParentChats.popup().findViewById(R.id.textView129)).getText().toString());
        ParentChats.popup().findViewById(R.id.delete_message).performClick();

        // One contact left and three messages in the table, down from four: the deleted chat held
        // a single message.
        AppTestSupport.idleUntil(() -> rows(recycler) == 1);
        assertEquals(3, portal.table("chat_messages").size());
    }

    /**
     * Shared opening for the delete and leave tests: waits for the room's one message, sends a
     * parent message, and returns once two rows show.
     */
    private static MedicalChatActivity sendToNurse(MedicalChatActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        AppTestSupport.idleUntil(() -> rows(recycler) == 1);
        ((EditText) activity.findViewById(R.id.enter_text)).setText("Is she feeling better?");
        activity.findViewById(R.id.send_text).performClick();
        AppTestSupport.idleUntil(() -> rows(recycler) == 2);
        return activity;
    }

    @Test
    public void aDeleteTakesOffTheMessageTheServerDeleted() throws Exception {
        MedicalChatActivity activity = sendToNurse(openChat(303, "staff"));
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        AtomicBoolean refuse = new AtomicBoolean(true);
        // getAndSet(false) refuses only the first delete, with 500 and that message. Later calls
        // get null and are not refused.
        portal.override("GET delete/chat/{id}", ex -> refuse.getAndSet(false) ? ex.fail(500, "Could not delete the message") : null);

        int toasts = ShadowToast.shownToastCount();
        ParentChats.deleteNewest(recycler);
        // The server's refusal text becomes a toast, and both rows remain.
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals("Could not delete the message", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(recycler));

        // the nurse's reply arrives while the parent confirms the delete
        row(recycler, 0).findViewById(R.id.textView34).performLongClick();
        // The two confirm clicks bracket the reply's arrival. The checks only require the list to
        // end at two rows with the reply newest, so the parent's message is the one removed, not
        // whatever sits at row 0.
        ParentChats.popup().findViewById(R.id.delete_message).performClick();
        assertTrue(ParentChats.api().sendMedicalMessagesById(ParentChats.headersOf(portal, 303), "201", "Yes, she is back in class", "").execute().body().isOk());
        AppTestSupport.idleUntil(() -> rows(recycler) == 3);
        ParentChats.popup().findViewById(R.id.delete_message).performClick();
        AppTestSupport.idleUntil(() -> rows(recycler) == 2);
        TextView newest = row(recycler, 0).findViewById(R.id.text_message);
        // newest is null when row 0 has no text_message view; the null then fails the comparison
        // instead of throwing.
        assertEquals("Yes, she is back in class", newest == null ? null : newest.getText().toString());
    }

    @Test
    public void flingingToTheTopLoadsTheOlderPageOnce() {
        // Adds ten medical messages from 303 to 201, ids 100 to 109, each already read by 303,
        // before the room opens.
        for (int i = 0; i < 10; i++) {
            portal.table("chat_messages").add(JsonParser.parseString("{\"id\": " + (100 + i) + ", \"type\": \"medical\", \"sender_id\": 303, "
                    + "\"receiver_id\": 201, \"message\": \"Check " + i + "\", \"sent_at\": \"\", \"read_by\": [303]}"));
        }
        RecyclerView recycler = openChat(303, "staff").findViewById(R.id.recycler);
        // The room now holds eleven messages but shows ten rows, so the first page stops at ten.
        AppTestSupport.idleUntil(() -> rows(recycler) == 10);

        ParentChats.fling(recycler);
        AppTestSupport.idleUntil(() -> rows(recycler) != 10);
        // Exactly one page=2 request despite the fling, and the one remaining message added: 10 +
        // 1 = 11 rows.
        assertEquals(1, ParentChats.requests(portal, "page=2"));
        assertEquals(11, rows(recycler));
    }

    @Test
    public void aChatThatDidNotLoadLoadsOnPull() {
        AtomicBoolean down = new AtomicBoolean(true);
        // One route serves both calls. While down is true it answers 502 with an HTML body;
        // clearing the flag lets the calls through.
        Portal.Route badGateway = ex -> down.get() ? new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>") : null;
        portal.override("GET two/way/communication", badGateway);
        portal.override("GET get/messages/medical/{id}", badGateway);
        int toasts = ShadowToast.shownToastCount();
        MedicalChatActivity activity = openChat(303, "staff");
        // Two toasts, one for each failed call.
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 2);

        down.set(false);
        ((MedicalChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh(null);
        AppTestSupport.idleUntil(() -> rows(activity.findViewById(R.id.recycler)) == 1);
    }

    @Test
    public void leavingTheChatEndsItsPartInIt() throws Exception {
        // one chat left while it loads (its first answer is slow), another while a delete is on its way
        AtomicBoolean slow = new AtomicBoolean(true);
        // Only the first messages load has its headers delayed by 3 s. The first screen is
        // destroyed right after setup, before that answer.
        portal.override("GET get/messages/medical/{id}", ex -> slow.getAndSet(false) ? portal.dispatch(ex.request).setHeadersDelay(3, TimeUnit.SECONDS) : null);
        Robolectric.buildActivity(MedicalChatActivity.class, ParentChats.roomIntent(MedicalChatActivity.class, 303, "Grace Eze", "staff"))
                .setup().pause().stop().destroy();
        // Waits 3.5 s of wall-clock time, past the 3 s delay, so the late answer reaches the
        // destroyed screen within the test.
        long answered = System.currentTimeMillis() + 3500;
        AppTestSupport.idleUntil(() -> System.currentTimeMillis() > answered);
        ActivityController<MedicalChatActivity> chat = Robolectric.buildActivity(MedicalChatActivity.class,
                ParentChats.roomIntent(MedicalChatActivity.class, 303, "Grace Eze", "staff")).setup();
        // The second screen sends, starts deleting the newest message and is destroyed while the
        // delete is pending. The table dropping from five to four shows the server still deleted
        // it.
        sendToNurse(chat.get());
        ParentChats.deleteNewest(chat.get().findViewById(R.id.recycler));
        chat.pause().stop().destroy();
        AppTestSupport.idleUntil(() -> portal.table("chat_messages").size() == 4);

        assertTrue(ParentChats.api().sendMedicalMessagesById(ParentChats.headersOf(portal, 303), "201", "Yes, she is back in class", "").execute().body().isOk());
        // the reply waits for the screens still open, as the closed chats no longer take it
        assertEquals(1, ParentChats.liveMessages());
    }

    @Test
    public void contactsSurviveFailedAnswers() {
        AtomicInteger calls = new AtomicInteger();
        // The first contacts call answers 502, the second is cut short by ParentChats.cutShort,
        // and third and later calls get null and are not overridden.
        portal.override("GET messages/medical/contacts/users", ex -> {
            int call = calls.incrementAndGet();
            return call == 1 ? new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>") : call == 2 ? ParentChats.cutShort() : null;
        });
        // Every whole-chat delete is cut short.
        portal.override("GET delete/chat/{sender_id}/{receiver_id}", ex -> ParentChats.cutShort());
        ActivityController<MedicalActivity> controller = Robolectric.buildActivity(MedicalActivity.class).setup();
        MedicalActivity contacts = controller.get();
        RecyclerView recycler = contacts.findViewById(R.id.recycler);
        MessagesMedicalFragment list = (MessagesMedicalFragment) contacts.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The list's own first load meets the 502 and toasts.
        AppTestSupport.idleUntil(() -> calls.get() == 1 && ShadowToast.shownToastCount() > 0);
        int toasts = ShadowToast.shownToastCount();
        // The second load is cut short and toasts once more; the third loads both contacts.
        list.onRefresh();
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
        list.onRefresh();
        AppTestSupport.idleUntil(() -> rows(recycler) == 2);

        tapDelete(recycler);
        ParentChats.popup().findViewById(R.id.delete_message).performClick();
        // The cut-short delete toasts and both rows remain.
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals(2, rows(recycler));

        // the list left while a delete is on its way
        tapDelete(recycler);
        ParentChats.popup().findViewById(R.id.delete_message).performClick();
        // The list is destroyed while the second delete is pending.
        controller.pause().stop().destroy();
        long answered = System.currentTimeMillis() + 500;
        // Passes once the portal has seen both deletes and 500 ms more have passed, so the late
        // answer reaches the destroyed list during the test.
        AppTestSupport.idleUntil(() -> ParentChats.requests(portal, "delete/chat/") == 2 && System.currentTimeMillis() > answered);
    }
}
