/*
 * Drives the push-message service under Robolectric by handing it data-only remote messages and
 * checking what each one leaves behind: unread counters in shared preferences, broadcasts, posted
 * notifications and the intent a notification opens. Each test logs a role in first, because the
 * same kind of push leads a parent and a teacher to different screens. Chat pushes do not show
 * their notification within onMessageReceived, so those tests idle until it appears before reading
 * it. A tap is simulated by starting the activity named in a notification's saved intent and
 * checking which screen it starts next.
 */
package com.cyvaren.app.firebase;

import static com.cyvaren.app.parent.timeline.HomeTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.CommunicationChatActivity;
import com.cyvaren.app.parent.menu.items.event.EventActivity;
import com.cyvaren.app.parent.timeline.MainActivity;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.teacher.TeacherNotificationActivityNormal;
import com.cyvaren.app.teacher.menu.item.communication.TeacherGroupChatActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The Robolectric runner lets the service, the notification manager and their shadows run on the
 * plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessageServiceTest {

    private FirebaseMessageService service;
    /**
     * Built on the service's own context, so it reads the same preferences the service writes its
     * counters into.
     */
    private SharedPreferenceManager preferences;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // The portal is prepared before the service is built; unlike BaseActivityTest, this class
        // keeps no handle on it.
        AppTestSupport.portal();
        // create() runs the service's onCreate and get() returns the instance, so push() can call
        // onMessageReceived directly with no real delivery.
        service = Robolectric.buildService(FirebaseMessageService.class).create().get();
        preferences = new SharedPreferenceManager(service);
        notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void anEventPushIsCountedShownAndOpensTheEventsForAParent() {
        // The parent role is what routes the later tap into MainActivity rather than a teacher
        // screen.
        AppTestSupport.logIn("Parent", "chidi.parent", "secret");
        push("type", "event", "notification_title", "School Event", "body", "Sports day is on Friday", "added_by", "School Admin");

        // One event push raises the event counter from 0 to 1.
        assertEquals(1, preferences.getEventCount());
        List<String> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .map(Intent::getAction).collect(Collectors.toList());
        assertTrue(broadcasts.contains("unread_event_action"));
        assertTrue(broadcasts.contains(Constants.push_receiver));
        // the message goes to this app's receivers alone
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> Constants.push_receiver.equals(intent.getAction()))
                .allMatch(intent -> service.getPackageName().equals(intent.getPackage())));
        // Plain pushes are posted under id 1001, here and in the last test.
        Notification shown = shadowOf(notifications).getNotification(1001);
        assertEquals("School Event", shadowOf(shown).getContentTitle());
        assertEquals("Sports day is on Friday", shadowOf(shown).getContentText());
        assertEquals(service.getString(R.string.default_notification_channel_id), shown.getChannelId());

        // getSavedIntent reads the intent wrapped inside the PendingIntent without sending it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        // Opening the home from the event tap puts the event counter back to 0, then the events
        // screen is started on top of it.
        assertEquals(0, preferences.getEventCount());
        nextStarted(EventActivity.class);
    }

    @Test
    public void aTeachersPushOpensTheTeacherHomeWithItsTitle() {
        AppTestSupport.logIn("Teacher", "bola.teacher", "secret");
        push("type", "Report Status", "notification_title", "Report Status", "body", "First term results are published");

        // A "Report Status" push raises the report counter, not the event counter.
        assertEquals(1, preferences.getReportCount());
        Intent tap = shadowOf(shadowOf(notifications).getNotification(1001).contentIntent).getSavedIntent();
        assertEquals(TeacherNotificationActivityNormal.class.getName(), tap.getComponent().getClassName());
        // The push type travels as the push_type extra, so the teacher screen can tell what was
        // tapped.
        assertEquals("Report Status", tap.getStringExtra("push_type"));
    }

    @Test
    public void aChatPushShowsTheSenderAndOpensTheRoom() {
        AppTestSupport.logIn("Parent", "chidi.parent", "secret");
        push("type", "daily", "sender_id", "302", "added_by", "Kemi Bello", "notification_title", "New message",
                "body", "See you at the PTA meeting", "avatar", "https://portal.example/api/files/avatar.png");

        // The chat notification is not there when onMessageReceived returns, so the test runs the
        // looper until id 501 exists.
        AppTestSupport.idleUntil(() -> shadowOf(notifications).getNotification(501) != null);
        Notification shown = shadowOf(notifications).getNotification(501);
        assertEquals("See you at the PTA meeting", shadowOf(shown).getContentText());
        // The avatar field is the only image given in the push, so a large icon here shows it was
        // loaded and attached.
        assertNotNull(shown.getLargeIcon());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("daily", tap.getStringExtra("push_type"));
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        // The room is rebuilt from the push: id 302 from sender_id and the name from added_by.
        GetMessagesRoomResponse room = (GetMessagesRoomResponse) nextStarted(CommunicationChatActivity.class).getSerializableExtra("room");
        assertEquals(Integer.valueOf(302), room.id);
        assertEquals("Kemi Bello", room.name);
    }

    @Test
    public void aTeachersGroupChatPushOpensTheGroupOverTheHome() {
        AppTestSupport.logIn("Teacher", "bola.teacher", "secret");
        // A group push carries both a sender (201) and a group (11).
        push("type", "group", "sender_id", "201", "group_id", "11", "group_name", "JSS 2 A Parents", "body", "Thank you, ma");

        // Group chats use id 503, apart from the 501 used by direct chats.
        AppTestSupport.idleUntil(() -> shadowOf(notifications).getNotification(503) != null);
        Intent tap = shadowOf(shadowOf(notifications).getNotification(503).contentIntent).getSavedIntent();
        Robolectric.buildActivity(TeacherNotificationActivityNormal.class, tap).setup();
        GetMessagesRoomResponse room = (GetMessagesRoomResponse) nextStarted(TeacherGroupChatActivity.class).getSerializableExtra("room");
        // The room takes its id from group_id 11, not from sender_id 201.
        assertEquals(Integer.valueOf(11), room.id);
        assertEquals("JSS 2 A Parents", room.name);
    }

    @Test
    public void directChatPushesChatTypesInCapitalsAndPushesWithoutATypeAreShown() {
        AppTestSupport.logIn("Parent", "chidi.parent", "secret");
        // A "direct" push still counts as a one-to-one chat and lands on id 501, even with group
        // fields present.
        push("type", "direct", "sender_id", "301", "group_id", "11", "group_name", "JSS 2 A Parents", "body", "Please see me after class");
        AppTestSupport.idleUntil(() -> shadowOf(notifications).getNotification(501) != null);
        assertEquals("Please see me after class", shadowOf(shadowOf(notifications).getNotification(501)).getContentText());

        push("type", "Daily", "sender_id", "302", "added_by", "Kemi Bello", "body", "See you at the PTA meeting");
        // The second chat reuses id 501, so the wait is for its text to replace the first
        // message's text.
        AppTestSupport.idleUntil(() -> "See you at the PTA meeting".equals(shadowOf(shadowOf(notifications).getNotification(501)).getContentText()));
        // The capitalised "Daily" type is passed on in lower case.
        assertEquals("daily", shadowOf(shadowOf(notifications).getNotification(501).contentIntent).getSavedIntent().getStringExtra("push_type"));

        // With no type key at all, the push is still shown at once as a plain notification under
        // 1001, with no idling.
        push("notification_title", "School notice", "body", "The school bus leaves at 2 pm");
        assertEquals("The school bus leaves at 2 pm", shadowOf(shadowOf(notifications).getNotification(1001)).getContentText());
    }

    /** The push host hands the service a data message, as a phone does. */
    private void push(String... keysAndValues) {
        // Arguments are read as key, value pairs: ("type", "event") gives {type=event}; a repeated
        // key keeps its last value and an odd count throws ArrayIndexOutOfBoundsException at
        // keysAndValues[i + 1].
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Only a data payload is set, with no notification part, so whatever is displayed must be
        // built by the service itself.
        service.onMessageReceived(new RemoteMessage.Builder("school@fcm.googleapis.com").setData(data).build());
    }
}
