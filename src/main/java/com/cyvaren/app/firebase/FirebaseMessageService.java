/*
 * Receives Firebase Cloud Messaging messages and shows them. For data payloads, onMessageReceived
 * picks a type and a body, then passes the four chat types to ChatMessageService. Every other type
 * goes through sendOtherNotification, which bumps unread counters, builds a tap intent and posts
 * under one fixed id. After either path the body is broadcast to this app's push receiver. A new
 * token is only logged.
 */
package com.cyvaren.app.firebase;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cyvaren.app.Constants;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.timeline.MainActivity;
import com.cyvaren.app.teacher.TeacherNotificationActivityNormal;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessageService extends FirebaseMessagingService {

    /**
     * All non-chat notifications share this id, so each one replaces the last.
     */
    private static final int DEFAULT_NOTIFICATIONID = 1001;
    private static final String TAG = "devNotification";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.i(TAG, "From: " + remoteMessage.getFrom());
        Log.i(TAG, "Current Thread" + Thread.currentThread().getName());

        if (remoteMessage.getData() != null) {
            Log.i(TAG,"getData: " + remoteMessage.getData());
            // Defaults used when the payload has no type or body key.
            String type = "Message:";
            String messageBody = "";

            Map<String, String> data = remoteMessage.getData();
            if (data.containsKey("type")) type = data.get("type");
            if (data.containsKey("body")) messageBody = data.get("body");

            // Same body fallback as ChatMessageService: an empty body becomes the message value,
            // possibly null.
            if (messageBody.isEmpty()) messageBody = data.get("message");
            // Matching here ignores case, as in ChatMessageService.
            if (type.equalsIgnoreCase("daily") || type.equalsIgnoreCase("medical")
                    || type.equalsIgnoreCase("direct") || type.equalsIgnoreCase("group")) {
                new ChatMessageService(this).handelChatNotifcation(data);
            }else {
                // For message_notifications the title value takes the place of the type, and body
                // is read again.
                if (type.equalsIgnoreCase("message_notifications")) {
                    type = data.get("title");
                    messageBody = data.get("body");
                }
                // transfer_letter takes its body from the message key instead of body.
                if(type.equalsIgnoreCase("transfer_letter")) {
                    type = data.get("type");
                    messageBody = data.get("message");
                }
                sendOtherNotification(type, messageBody, data);
            }
            // Sent for every data message, chat or not, and carries the final messageBody, which
            // may be null; only this app's receivers get it.
            final Intent intent = new Intent(Constants.push_receiver);
            intent.setPackage(getPackageName());
            intent.putExtra("message", messageBody);
            sendBroadcast(intent);
        }
    }


    /**
     * Reads type and title straight from data, so the counters and the tap intent use the
     * payload's own type rather than the pushType passed in.
     */
    private void sendOtherNotification(String pushType, String messageBody, Map<String, String> data) {
        String type = data.get("type");
        String title = data.get("notification_title");

        String added_By = data.get("added_by");

        // The unread counters are updated before the notification is built.
        sendNotificationBroadcast(type, title);

        // Built before the title default below, so the push_type extra holds the raw
        // notification_title, which may be null.
        final Intent intent = getIntent(data, type, title);
        intent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent contentIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // A missing or empty title falls back to "TransferRoom", while the body and the sender
        // default to empty strings.
        if (title == null || title.length() <= 0)
            title = "TransferRoom";

        if (messageBody == null || messageBody.length() <= 0)
            messageBody = "";

        if (added_By == null || added_By.length() <= 0)
            added_By = "";


        final NotificationCompat.Builder notificationBuilder =
                NotificationHelper.createNotificationBuilder(this, title, added_By, messageBody);
        notificationBuilder.setContentIntent(contentIntent);
        NotificationHelper.sendNotiifcation(this, notificationBuilder.build(), DEFAULT_NOTIFICATIONID);

    }


    /**
     * Teacher and parent type names feed the same persisted counter. Each case adds one and sends
     * a broadcast so open screens can refresh their badges. Other types, or none, change nothing.
     */
    private void sendNotificationBroadcast(String type, String title) {
        final SharedPreferenceManager preferenceManager = new SharedPreferenceManager(this);
        // A null type becomes "" because a switch on a null String throws NullPointerException.
        switch (type == null ? "" : type) {
            case "School Event": // Teacher
            case "event"://Parent
                // Each counter is read, incremented and written back through
                // SharedPreferenceManager; for example, an event count of 3 becomes 4.
                preferenceManager.setEventCount(preferenceManager.getEventCount() + 1);
                final Intent event = new Intent();
                event.setAction("unread_event_action");
                sendBroadcast(event);

                break;
            case "Report Status": // Teacher
            case "report": // Parent
                preferenceManager.setReportCount(preferenceManager.getReportCount() + 1);
                final Intent reports = new Intent();
                reports.setAction("unread_report_action");
                sendBroadcast(reports);

                break;
            case "suggestion_reply":
                preferenceManager.setSuggestionCount(preferenceManager.getSuggestionCount() + 1);
                final Intent suggestion = new Intent();
                suggestion.setAction("unread_reply_action");
                sendBroadcast(suggestion);
                break;
            case "document":
                preferenceManager.setDocumentCount(preferenceManager.getDocumentCount() + 1);
                final Intent document = new Intent();
                document.setAction("unread_document_action");
                sendBroadcast(document);
                break;
        }
    }

    private Intent getIntent(Map<String, String> data, String type, String title) {
        final Intent intent;
        boolean isStudent = new SharedPreferenceManager(this).isStudent();

        if (isStudent) intent = new Intent(this, MainActivity.class);
        else intent = new Intent(this, TeacherNotificationActivityNormal.class);

        intent.putExtra("push_type", title);
        // Copied into a HashMap so the whole payload can travel as a Serializable extra.
        intent.putExtra("pushData", new HashMap<>(data));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

}
