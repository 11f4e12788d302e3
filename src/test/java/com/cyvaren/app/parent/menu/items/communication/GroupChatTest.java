/*
 * Tests the parent's group chat against the portal's chat_groups and chat_messages tables and the
 * Firebase "messages" node. It covers the group list, sending, paging, live arrival, deleting,
 * refreshing a refused room, keeping other groups' live messages out, refused answers, and leaving
 * the chat. Each test logs in fresh through ParentChats and opens group 11 or another room by
 * intent. It then waits with idleUntil on row counts, table contents or request counts rather than
 * fixed delays. Group 11's seed holds two messages, and the newer one is the parent's own.
 */
package com.cyvaren.app.parent.menu.items.communication;

import static com.cyvaren.app.parent.menu.items.ParentChats.row;
import static com.cyvaren.app.parent.menu.items.ParentChats.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.ParentChats;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.portal.Portal;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    private Portal portal;

    @Before
    public void setUp() {
        portal = ParentChats.logInAsParent();
    }

    /** The parents' group, once its newest page (of the given number of rows) is shown. */
    private GroupChatActivity openGroup(int rowCount) {
        // Groups carry no staff_or_admin, so null is passed.
        GroupChatActivity activity = Robolectric.buildActivity(GroupChatActivity.class,
                ParentChats.roomIntent(GroupChatActivity.class, 11, "JSS 2 A Parents", null)).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Waits for the exact row count, so a screen that shows more or fewer rows never satisfies
        // the wait.
        AppTestSupport.idleUntil(() -> rows(recycler) == rowCount);
        return activity;
    }

    private int groupMessages() {
        int count = 0;
        for (JsonElement message : portal.table("chat_messages")) {
            // Counts group messages across all groups, not just group 11.
            if (message.getAsJsonObject().get("type").getAsString().equals("group")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void groupListOpensTheGroupsChat() {
        CommunicationActivity list = Robolectric.buildActivity(CommunicationActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // Two groups are listed for this parent.
        AppTestSupport.idleUntil(() -> rows(recycler) == 2);

        View first = row(recycler, 0);
        assertEquals("JSS 2 A Parents", ((TextView) first.findViewById(R.id.route_name)).getText().toString());
        // The first group shows one unread message.
        assertEquals("1", ((TextView) first.findViewById(R.id.unread_count)).getText().toString());
        first.performClick();

        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), started.getComponent().getClassName());
        // The started chat receives the room with id 11 under "room".
        assertEquals(Integer.valueOf(11), ((GetMessagesRoomResponse) started.getSerializableExtra("room")).id);
    }

    @Test
    public void sentMessageIsStoredAndShownOnce() {
        GroupChatActivity activity = openGroup(2);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        EditText enterText = activity.findViewById(R.id.enter_text);

        enterText.setText("See you at the PTA meeting");
        activity.findViewById(R.id.send_text).performClick();

        // All three must hold together: the portal stored the message, the list shows it once, and
        // the input was cleared.
        AppTestSupport.idleUntil(() -> groupMessages() == 3 && rows(recycler) == 3 && enterText.getText().length() == 0);
        // Index 4 is the fifth row of chat_messages, the one just sent, and 201 is the logged-in
        // parent.
        assertEquals(201, portal.table("chat_messages").get(4).getAsJsonObject().get("sender_id").getAsInt());
    }

    /** Ten more messages in a group, from one sender: the room then holds two pages. */
    private void addNotes(int groupId, int senderId) {
        for (int i = 0; i < 10; i++) {
            // The ids run 100 to 109, and read_by names user 301. With the two seed messages,
            // group 11 then holds 12, so a page of ten leaves two for page 2.
            portal.table("chat_messages").add(JsonParser.parseString("{\"id\": " + (100 + i) + ", \"type\": \"group\", \"sender_id\": " + senderId + ", "
                    + "\"receiver_id\": " + groupId + ", \"message\": \"Note " + i + "\", \"sent_at\": \"\", \"read_by\": [301]}"));
        }
    }

    @Test
    public void sendingInARoomOfManyPagesReloadsItsNewestPage() {
        addNotes(11, 301);
        GroupChatActivity activity = openGroup(10);
        RecyclerView recycler = activity.findViewById(R.id.recycler);

        ((EditText) activity.findViewById(R.id.enter_text)).setText("Latest news");
        activity.findViewById(R.id.send_text).performClick();

        // the newest ten, the sent one first; no older page appended with a message twice
        AppTestSupport.idleUntil(() -> {
            // Row 0 is read only once exactly ten rows exist; otherwise newest stays null and the
            // condition fails.
            TextView newest = rows(recycler) == 10 ? row(recycler, 0).findViewById(R.id.textView34) : null;
            // 13 is the 2 seed messages, plus the 10 notes, plus the one just sent.
            return groupMessages() == 13 && newest != null && "Latest news".equals(newest.getText().toString());
        });
    }

    @Test
    public void anotherMembersMessageArrivesLive() throws Exception {
        GroupChatActivity activity = openGroup(2);
        RecyclerView recycler = activity.findViewById(R.id.recycler);

        // User 301 sends through the API synchronously on the test thread; the parent's screen
        // does nothing to request it.
        assertTrue(ParentChats.api().sendGroupMessage(ParentChats.headersOf(portal, 301), "11", "Homework is on page 12", "").execute().body().isOk());

        // The list grows to three by idling alone.
        AppTestSupport.idleUntil(() -> rows(recycler) == 3);
        View newest = row(recycler, 0);
        // The newest message sits at position 0, at the top of the reversed order.
        assertEquals("Homework is on page 12", ((TextView) newest.findViewById(R.id.text_message)).getText().toString());
    }

    @Test
    public void ownMessageIsDeletedAfterConfirmation() {
        GroupChatActivity activity = openGroup(2);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // the newest seed message (id 2) is the parent's own
        ParentChats.deleteNewest(recycler);

        // The message is gone both from the list and from the portal's table.
        AppTestSupport.idleUntil(() -> rows(recycler) == 1);
        assertEquals(1, groupMessages());
        assertEquals("Message deleted successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void othersMessagesOfferOnlyCopy() {
        GroupChatActivity activity = openGroup(2);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Row 1 is the older seed message, which is another member's.
        row(recycler, 1).findViewById(R.id.text_message).performLongClick();

        assertEquals(View.GONE, ParentChats.popup().findViewById(R.id.delete_message).getVisibility());
    }

    @Test
    public void flingingToTheTopLoadsTheOlderPageOnce() {
        // The notes are sent by 201, the parent, so the newest one can be deleted.
        addNotes(11, 201);
        GroupChatActivity activity = openGroup(10);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // the parent's newest note goes first, so the list holds fewer than a page
        ParentChats.deleteNewest(recycler);
        // After the delete the group holds 11 messages (2 seed and 9 notes), and the list shows 9,
        // fewer than a page.
        AppTestSupport.idleUntil(() -> rows(recycler) == 9);

        ParentChats.fling(recycler);
        // Page 2 at ten per page brings the one remaining message, so exactly one page=2 request
        // is made and the list reaches 10.
        AppTestSupport.idleUntil(() -> rows(recycler) != 9);
        assertEquals(1, ParentChats.requests(portal, "page=2"));
        assertEquals(10, rows(recycler));
    }

    @Test
    public void pullingARoomThatDidNotLoadFetchesItAgain() {
        // not a group of this parent: the portal refuses it and no list is made
        GroupChatActivity activity = Robolectric.buildActivity(GroupChatActivity.class,
                ParentChats.roomIntent(GroupChatActivity.class, 99, "Old group", null)).setup().get();
        // One load of the refused room is awaited before refreshing.
        AppTestSupport.idleUntil(() -> ParentChats.requests(portal, "group/99") == 1);
        GroupChatFragment fragment = (GroupChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // The refresh is called directly with a null argument.
        fragment.onRefresh(null);
        // The refresh must issue a second request for the same room, even though the first one
        // built no list.
        AppTestSupport.idleUntil(() -> ParentChats.requests(portal, "group/99") == 2);
        assertEquals(0, rows(activity.findViewById(R.id.recycler)));
    }

    @Test
    public void onlyThisGroupsMessagesArriveInIt() throws Exception {
        // a group whose id is also a member's user id
        portal.table("chat_groups").add(JsonParser.parseString("{\"id\": 301, \"name\": \"Class Reps\", \"avatar\": \"\", \"members\": [201, 301]}"));
        GroupChatActivity activity = Robolectric.buildActivity(GroupChatActivity.class,
                ParentChats.roomIntent(GroupChatActivity.class, 301, "Class Reps", null)).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // The first load is awaited so later arrivals are told apart from it.
        AppTestSupport.idleUntil(() -> ParentChats.requests(portal, "group/301") == 1);

        Map<String, String> teacher = ParentChats.headersOf(portal, 301);
        assertTrue(ParentChats.api().sendGroupMessage(teacher, "11", "Homework is on page 12", "").execute().body().isOk());
        // One message goes to group 11 and one to group 301; only the second belongs on this
        // screen.
        assertTrue(ParentChats.api().sendGroupMessage(teacher, "301", "Reps meet on Monday", "").execute().body().isOk());

        // Waits until a row shows and the screen has consumed one of the two Firebase messages.
        AppTestSupport.idleUntil(() -> rows(recycler) > 0 && ParentChats.liveMessages() < 2);
        assertEquals(1, rows(recycler));
        // the other group's message stays for the screens that show it
        assertEquals(1, ParentChats.liveMessages());
    }

    @Test
    public void refusedAnswersLeaveTheChatAsItWas() {
        GroupChatActivity activity = openGroup(2);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        EditText enterText = activity.findViewById(R.id.enter_text);
        // Sending answers 502 with HTML, and deleting fails with a status and a message.
        portal.override("POST send/messages/group/{id}", ex -> new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>"));
        portal.override("GET delete/chat/{id}", ex -> ex.fail(500, "Could not delete the message"));

        // Earlier toasts may exist, so counts are taken relative to this baseline.
        int toasts = ShadowToast.shownToastCount();
        enterText.setText("See you at the PTA meeting");
        activity.findViewById(R.id.send_text).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
        // The typed text is kept after the refused send.
        assertEquals("See you at the PTA meeting", enterText.getText().toString());

        ParentChats.deleteNewest(recycler);
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
        // The failure's message text becomes the toast.
        assertEquals("Could not delete the message", ShadowToast.getTextOfLatestToast());
        // Both rows stay after the failed delete.
        assertEquals(2, rows(recycler));
    }

    @Test
    public void leavingTheChatEndsItsPartInIt() throws Exception {
        ActivityController<GroupChatActivity> chat = Robolectric.buildActivity(GroupChatActivity.class,
                ParentChats.roomIntent(GroupChatActivity.class, 11, "JSS 2 A Parents", null)).setup();
        RecyclerView recycler = chat.get().findViewById(R.id.recycler);
        AppTestSupport.idleUntil(() -> rows(recycler) == 2);
        // the parent leaves while the delete is on its way
        ParentChats.deleteNewest(recycler);
        // Destroyed right after the delete clicks, with no idling in between.
        chat.pause().stop().destroy();
        // The delete still reaches the portal after the screen is gone.
        AppTestSupport.idleUntil(() -> groupMessages() == 1);

        assertTrue(ParentChats.api().sendGroupMessage(ParentChats.headersOf(portal, 301), "11", "Homework is on page 12", "").execute().body().isOk());
        // the message waits for the screens still open, as the closed chat no longer takes it
        assertEquals(1, ParentChats.liveMessages());
    }
}
