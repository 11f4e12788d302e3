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
import com.cyvaren.portal.Portal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MedicalChatTest {

    private Portal portal;

    @Before
    public void setUp() {
        portal = ParentChats.logInAsParent();
    }

    private MedicalChatActivity openChat(int staffId, String staffOrAdmin) {
        return Robolectric.buildActivity(MedicalChatActivity.class,
                ParentChats.roomIntent(MedicalChatActivity.class, staffId, "Grace Eze", staffOrAdmin)).setup().get();
    }

    @Test
    public void parentSendsAndTheNurseRepliesLive() throws Exception {
        MedicalChatActivity activity = openChat(303, "staff");
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        AppTestSupport.idleUntil(() -> rows(recycler) == 1
                && activity.findViewById(R.id.container_3).getVisibility() == View.VISIBLE);

        ((EditText) activity.findViewById(R.id.enter_text)).setText("Is she feeling better?");
        activity.findViewById(R.id.send_text).performClick();
        AppTestSupport.idleUntil(() -> rows(recycler) == 2);

        assertTrue(ParentChats.api().sendMedicalMessagesById(ParentChats.headersOf(portal, 303), "201", "Yes, she is back in class", "").execute().body().isOk());
        AppTestSupport.idleUntil(() -> rows(recycler) == 3);
        assertEquals(6, portal.table("chat_messages").size());
    }

    @Test
    public void withTwoWayMessagingOffOnlyAnAdminsRoomTakesMessages() {
        portal.data().getAsJsonObject("chat_settings").addProperty("two_way_communication", "inactive");
        // a room from a push may come without staff_or_admin: not an admin's
        MedicalChatActivity staffRoom = openChat(303, null);
        AppTestSupport.idleUntil(() -> staffRoom.findViewById(R.id.disabled_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, staffRoom.findViewById(R.id.container_3).getVisibility());

        MedicalChatActivity adminRoom = openChat(304, "admin");
        AppTestSupport.idleUntil(() -> adminRoom.findViewById(R.id.container_3).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, adminRoom.findViewById(R.id.disabled_text).getVisibility());
    }

    /** A finger's tap on the list at (x, y). */
    private static void tap(RecyclerView recycler, float x, float y) {
        long now = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tappingAContactOpensTheirChat() {
        MedicalActivity contacts = Robolectric.buildActivity(MedicalActivity.class).setup().get();
        RecyclerView recycler = contacts.findViewById(R.id.recycler);
        AppTestSupport.idleUntil(() -> rows(recycler) == 2);
        View second = row(recycler, 1);
        tap(recycler, 20, second.getTop() + 10);

        Intent started = shadowOf(contacts).getNextStartedActivity();
        assertEquals(MedicalChatActivity.class.getName(), started.getComponent().getClassName());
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
        View delete = row(recycler, 0).findViewById(R.id.delete_chat);
        int[] list = new int[2];
        int[] icon = new int[2];
        recycler.getLocationInWindow(list);
        delete.getLocationInWindow(icon);
        tap(recycler, icon[0] - list[0] + delete.getWidth() / 2f, icon[1] - list[1] + delete.getHeight() / 2f);
        AppTestSupport.idleUntil(() -> true);
        assertNull(shadowOf(contacts).getNextStartedActivity());
        assertEquals("Are you sure you want to delete this Chat?", ((TextView) ParentChats.popup().findViewById(R.id.textView129)).getText().toString());
        ParentChats.popup().findViewById(R.id.delete_message).performClick();

        AppTestSupport.idleUntil(() -> rows(recycler) == 1);
        assertEquals(3, portal.table("chat_messages").size());
    }
}
