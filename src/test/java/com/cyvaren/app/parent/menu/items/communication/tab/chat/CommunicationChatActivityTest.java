/*
 * Opens a one-to-one chat with staff member 302 (staff_or_admin "staff") and waits until its
 * single seed row shows. One test checks that a sent message is stored as type "daily" to 302,
 * shows in the list and clears the input. The other checks that whitespace-only input is refused
 * with a toast, and nothing is stored.
 */
package com.cyvaren.app.parent.menu.items.communication.tab.chat;

import static com.cyvaren.app.parent.menu.items.ParentChats.rows;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.ParentChats;
import com.cyvaren.portal.Portal;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommunicationChatActivityTest {

    private Portal portal;
    private CommunicationChatActivity activity;
    private RecyclerView recycler;

    @Before
    public void setUp() {
        portal = ParentChats.logInAsParent();
        activity = Robolectric.buildActivity(CommunicationChatActivity.class,
                ParentChats.roomIntent(CommunicationChatActivity.class, 302, "Kemi Bello", "staff")).setup().get();
        recycler = activity.findViewById(R.id.recycler);
        // The room holds one message before each test.
        AppTestSupport.idleUntil(() -> rows(recycler) == 1);
    }

    @Test
    public void sentMessageGoesToTheStaffMemberAndShows() {
        ((EditText) activity.findViewById(R.id.enter_text)).setText("Thank you, I will be there");
        activity.findViewById(R.id.send_text).performClick();

        AppTestSupport.idleUntil(() -> rows(recycler) == 2);
        // Index 4 is the fifth stored message, the one just sent.
        JsonObject sent = portal.table("chat_messages").get(4).getAsJsonObject();
        assertEquals("daily", sent.get("type").getAsString());
        assertEquals(302, sent.get("receiver_id").getAsInt());
        // The input is cleared after a successful send.
        assertEquals("", ((EditText) activity.findViewById(R.id.enter_text)).getText().toString());
    }

    @Test
    public void blankMessageIsNotSent() {
        ((EditText) activity.findViewById(R.id.enter_text)).setText("   ");
        activity.findViewById(R.id.send_text).performClick();

        assertEquals("Please enter something here", ShadowToast.getTextOfLatestToast());
        // Still the four seed messages: nothing new reached the portal.
        assertEquals(4, portal.table("chat_messages").size());
    }
}
