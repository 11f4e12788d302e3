package com.cyvaren.app.teacher.menu.item.communication.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTeacherFragmentTest {

    private Portal portal;
    private TeacherGroupChatActivity activity;
    private RecyclerView messages;

    /** bola.teacher opens Group chat on the home and picks their one group, "JSS 2 A Parents" (id 11). */
    @Before
    public void setUp() {
        portal = AppTestSupport.portal();
        TeacherNotificationActivityNormal home = Robolectric.buildActivity(TeacherNotificationActivityNormal.class,
                TeacherTestSupport.logIn("Teacher", "bola.teacher")).setup().get();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        home.findViewById(R.id.group_chat_btn).performClick();
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        activity = Robolectric.buildActivity(TeacherGroupChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        messages = activity.findViewById(R.id.recycler);
        AppTestSupport.idleUntil(() -> messages.getAdapter().getItemCount() == 2);
    }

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
        assertEquals(301, stored.get("sender_id").getAsInt());
        assertEquals(11, stored.get("receiver_id").getAsInt());
        assertEquals("", ((EditText) activity.findViewById(R.id.enter_text)).getText().toString());
    }

    @Test
    public void anotherMembersMessageArrivesLive() {
        Map<String, Object> node = new HashMap<>();
        node.put("message_id", 90);
        node.put("type", "group");
        node.put("sender_id", 201);
        node.put("receiver_id", 11);
        node.put("message", "Will the class go on the excursion?");
        node.put("sent_at", "05, Dec 2026 10:00 AM");
        FirebaseDatabase.getInstance().getReference("messages").push().setValue(node);
        AppTestSupport.idleUntil(() -> messages.findViewHolderForAdapterPosition(2) != null);

        // the newest message is at position 0, shown as a partner's message
        TextView newest = messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_message);
        assertEquals("Will the class go on the excursion?", newest.getText().toString());

        // a message whose group id is stored as text
        node.put("message_id", 91);
        node.put("group_id", "11");
        node.put("message", "Which day is it?");
        FirebaseDatabase.getInstance().getReference("messages").push().setValue(node);
        AppTestSupport.idleUntil(() -> messages.getAdapter().getItemCount() == 4);
    }

    @Test
    public void theTeacherDeletesTheirOwnMessage() {
        AppTestSupport.idleUntil(() -> messages.getChildCount() == 2);
        // the teacher's own row (the welcome) is the one with the own-message text view
        View own = messages.getChildAt(0).findViewById(R.id.textView34) != null ? messages.getChildAt(0) : messages.getChildAt(1);
        own.findViewById(R.id.textView34).performLongClick();
        PopupWindow clip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clip.getContentView().findViewById(R.id.delete_message).performClick();
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.delete_message).performClick();
        AppTestSupport.idleUntil(() -> messages.getAdapter().getItemCount() == 1);

        assertEquals(null, storedMessage("Welcome to the JSS 2 A parents' group."));
        assertFalse(activity.isFinishing());
    }
}
