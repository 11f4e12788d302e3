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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    private Portal portal;

    @Before
    public void setUp() {
        portal = ParentChats.logInAsParent();
    }

    private GroupChatActivity openGroup() {
        GroupChatActivity activity = Robolectric.buildActivity(GroupChatActivity.class,
                ParentChats.roomIntent(GroupChatActivity.class, 11, "JSS 2 A Parents", null)).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        AppTestSupport.idleUntil(() -> rows(recycler) == 2);
        return activity;
    }

    private int groupMessages() {
        int count = 0;
        for (JsonElement message : portal.table("chat_messages")) {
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
        AppTestSupport.idleUntil(() -> rows(recycler) == 2);

        View first = row(recycler, 0);
        assertEquals("JSS 2 A Parents", ((TextView) first.findViewById(R.id.route_name)).getText().toString());
        assertEquals("1", ((TextView) first.findViewById(R.id.unread_count)).getText().toString());
        first.performClick();

        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Integer.valueOf(11), ((GetMessagesRoomResponse) started.getSerializableExtra("room")).id);
    }

    @Test
    public void sentMessageIsStoredAndShownOnce() {
        GroupChatActivity activity = openGroup();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        EditText enterText = activity.findViewById(R.id.enter_text);

        enterText.setText("See you at the PTA meeting");
        activity.findViewById(R.id.send_text).performClick();

        AppTestSupport.idleUntil(() -> groupMessages() == 3 && rows(recycler) == 3 && enterText.getText().length() == 0);
        assertEquals(201, portal.table("chat_messages").get(4).getAsJsonObject().get("sender_id").getAsInt());
    }

    @Test
    public void sendingInARoomOfManyPagesReloadsItsNewestPage() {
        for (int i = 0; i < 10; i++) {
            portal.table("chat_messages").add(JsonParser.parseString("{\"id\": " + (100 + i) + ", \"type\": \"group\", \"sender_id\": 301, "
                    + "\"receiver_id\": 11, \"message\": \"Note " + i + "\", \"sent_at\": \"\", \"read_by\": [301]}"));
        }
        GroupChatActivity activity = Robolectric.buildActivity(GroupChatActivity.class,
                ParentChats.roomIntent(GroupChatActivity.class, 11, "JSS 2 A Parents", null)).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        AppTestSupport.idleUntil(() -> rows(recycler) == 10);

        ((EditText) activity.findViewById(R.id.enter_text)).setText("Latest news");
        activity.findViewById(R.id.send_text).performClick();

        // the newest ten, the sent one first; no older page appended with a message twice
        AppTestSupport.idleUntil(() -> {
            TextView newest = rows(recycler) == 10 ? row(recycler, 0).findViewById(R.id.textView34) : null;
            return groupMessages() == 13 && newest != null && "Latest news".equals(newest.getText().toString());
        });
    }

    @Test
    public void anotherMembersMessageArrivesLive() throws Exception {
        GroupChatActivity activity = openGroup();
        RecyclerView recycler = activity.findViewById(R.id.recycler);

        assertTrue(ParentChats.api().sendGroupMessage(ParentChats.headersOf(portal, 301), "11", "Homework is on page 12", "").execute().body().isOk());

        AppTestSupport.idleUntil(() -> rows(recycler) == 3);
        View newest = row(recycler, 0);
        assertEquals("Homework is on page 12", ((TextView) newest.findViewById(R.id.text_message)).getText().toString());
    }

    @Test
    public void ownMessageIsDeletedAfterConfirmation() {
        GroupChatActivity activity = openGroup();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // the newest seed message (id 2) is the parent's own
        row(recycler, 0).findViewById(R.id.textView34).performLongClick();
        ParentChats.popup().findViewById(R.id.delete_message).performClick();
        ParentChats.popup().findViewById(R.id.delete_message).performClick();

        AppTestSupport.idleUntil(() -> rows(recycler) == 1);
        assertEquals(1, groupMessages());
        assertEquals("Message deleted successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void othersMessagesOfferOnlyCopy() {
        GroupChatActivity activity = openGroup();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        row(recycler, 1).findViewById(R.id.text_message).performLongClick();

        assertEquals(View.GONE, ParentChats.popup().findViewById(R.id.delete_message).getVisibility());
    }
}
