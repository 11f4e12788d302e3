/*
 * Turns chat push data into a system notification. handelChatNotifcation keeps the map in the data
 * field and, by type, calls one of two fill methods that copy keys into the shared roomResponse.
 * Both then hand off to sendNotification on a new thread, which reads data and roomResponse, loads
 * the sender avatar and posts through NotificationHelper. The data field must be set before either
 * fill method runs, and a reused instance keeps old roomResponse values for keys that a later push
 * lacks.
 */
package com.cyvaren.app.firebase;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.CommunicationChatActivity;
import com.cyvaren.app.parent.timeline.MainActivity;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.teacher.TeacherNotificationActivityNormal;
import com.cyvaren.app.tools.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ChatMessageService {
    /**
     * One id per chat kind, so a newer notification of the same kind replaces the older one.
     */
    private static final int DAILY_CHAT_NOTIFICATION_ID = 501;
    private static final int MEDICAL_CHAT_NOTIFICATION_ID = 502;
    private static final int GROUP_CHAT_NOTIFICATION_ID = 503;

    private CommunicationChatActivity communicationActivity;
    private final GetMessagesRoomResponse roomResponse = new GetMessagesRoomResponse();
    private final Context context;
    Map<String, String> data;


    ChatMessageService(Context context) {
        this.context = context;
    }

    public void handelChatNotifcation(Map<String, String> data) {
        ((CyvaRenApp) context.getApplicationContext()).getCurrentActivity();

        this.data = data;

        // Only pushes carrying sender_id are handled. "type" must then be present, or
        // requireNonNull throws. Matching ignores case; a direct message, which the group chats
        // show in their room, is shown as a group one, and other types show nothing.
        if (data.containsKey("sender_id")) {
            switch (Objects.requireNonNull(data.get("type")).toLowerCase(Locale.ROOT)) {
                case "daily":
                case "medical":
                    initiateNotification();
                    break;
                case "group":
                case "direct":
                    initiateGroupNotification();
            }
        }

    }

    /**
     * Group pushes take the room id from group_id and the name from group_name; a group_id that is
     * not a number throws NumberFormatException.
     */
    private void initiateGroupNotification() {
        if (data.containsKey("avatar")) {
            roomResponse.avatar = data.get("avatar");
        }
        if (data.containsKey("group_name")) {
            roomResponse.name = data.get("group_name");
        }
        if (data.containsKey("group_id")) {
            roomResponse.id = Integer.valueOf(Objects.requireNonNull(data.get("group_id")));
        }
        if (data.containsKey("staff_or_admin")) {
            roomResponse.staff_or_admin = data.get("staff_or_admin");
        }

        sendNotifcationAsync();
    }

    /**
     * Daily and medical pushes take the id from sender_id, which handelChatNotifcation has already
     * required, and the name from added_by.
     */
    private void initiateNotification() {
        if (data.containsKey("avatar")) {
            roomResponse.avatar = data.get("avatar");
        }
        if (data.containsKey("sender_id")) {
            roomResponse.id = Integer.valueOf(Objects.requireNonNull(data.get("sender_id")));
        }
        if (data.containsKey("added_by")) {
            roomResponse.name = data.get("added_by");
        }
        if (data.containsKey("staff_or_admin")) {
            roomResponse.staff_or_admin = data.get("staff_or_admin");
        }

        sendNotifcationAsync();
    }

    private Intent getIntent(String pushType) {
        final Intent intent;
        boolean isStudent = new SharedPreferenceManager(context).isStudent();

        if (isStudent) intent = new Intent(context, MainActivity.class);
        else intent = new Intent(context, TeacherNotificationActivityNormal.class);

        intent.putExtra("push_type", pushType);
        // A fresh action on each call keeps every Intent distinct, so a PendingIntent made from it
        // is not matched to one from an earlier push.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        // Opening the notification starts a new task and clears the existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private void sendNotification() {
        // type is present here, because handelChatNotifcation required it before dispatching.
        final String type = data.get("type").toLowerCase(Locale.ROOT);

        String title = data.containsKey("notification_title") ? data.get("notification_title") : "";
        String subText = data.containsKey("added_by") ? data.get("added_by") : "";

        String body = "";
        if (data.containsKey("body")) body = data.get("body");

        // An empty or missing body falls back to the message value, which may be null.
        if (Objects.requireNonNull(body).isEmpty()) body = data.get("message");

        // Create the notification to be displayed
        NotificationCompat.Builder notificationBuilder = NotificationHelper.createNotificationBuilder(context, title, subText, body);
        final boolean isStudent = new SharedPreferenceManager(context).isStudent();
        // Students get the parent-side colour and everyone else the teacher colour.
        final int primaryColor = isStudent ? R.color.colorPrimaryDark : R.color.primaryTeacherDark;

        notificationBuilder.setColor((ContextCompat.getColor(context, primaryColor)));
        notificationBuilder.setLargeIcon(getSenderAvatar(roomResponse.avatar));

        final Intent intent = getIntent(type);
        // The filled roomResponse travels with the intent under the room key.
        intent.putExtra("room", roomResponse);


        PendingIntent contentIntent = null;
        // Below API 23 no content intent is made, so tapping the notification opens nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        notificationBuilder.setContentIntent(contentIntent);
        // Send the notification
        NotificationHelper.sendNotiifcation(context, notificationBuilder.build(), getNotificationId(Objects.requireNonNull(type)));
    }

    private void sendNotifcationAsync() {
        // Runs off the calling thread because getSenderAvatar loads the avatar synchronously over
        // the network.
        new Thread(this::sendNotification).start();
    }

    /**
     * Medical maps to 502 and group to 503, while daily, direct and any other type share 501. A
     * "Direct" push, which goes through the group fill, still gets 501.
     */
    private int getNotificationId(String type) {
        switch (type) {
            case "medical":
                return MEDICAL_CHAT_NOTIFICATION_ID;
            case "group":
                return GROUP_CHAT_NOTIFICATION_ID;
            default:
                return DAILY_CHAT_NOTIFICATION_ID;
        }
    }

    private Bitmap getSenderAvatar(String url) {
        // Starts from the bundled man drawable. That bitmap is kept when the URL is null or empty
        // or when the Picasso load throws IOException; otherwise it is replaced by the
        // circle-cropped avatar.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.man);

        if (!TextUtils.isEmpty(url)) {
            try {
                bitmap = Picasso.get()
                        .load(url)
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.man)
                        .get();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
