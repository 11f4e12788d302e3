/*
 * Builds and posts notifications on a single channel whose id comes from a string resource.
 * Callers get a builder from createNotificationBuilder, add their own settings, and pass the built
 * notification to sendNotiifcation. That method makes sure the channel exists and then posts under
 * the given id.
 */
package com.cyvaren.app.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cyvaren.app.R;

public class NotificationHelper {

    public static void createNotificationChannel(NotificationManager nManager, Context context) {

        final String channelID = context.getString(R.string.default_notification_channel_id);

        // Since android Oreo notification channel id is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps it as it is; a repeat call can change
            // its name but not its importance.
            final NotificationChannel channel = new NotificationChannel(channelID, "Chanel name", NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            channel.setShowBadge(true);
            nManager.createNotificationChannel(channel);
        }
    }

    public static NotificationCompat.Builder createNotificationBuilder(Context context, String title, String subText, String body) {
        final String channelID = context.getString(R.string.default_notification_channel_id);
        BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        return new NotificationCompat.Builder(context, channelID)
                .setContentTitle(title)
                .setSubText(subText)
                .setContentText(body)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setSound(soundUri);
    }

    public static void sendNotiifcation(Context context, Notification notification, int notificationID) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is ensured before every notify, because on API 26 and later a notification
        // posted to a missing channel is not shown.
        createNotificationChannel(notificationManager, context);
        notificationManager.notify(notificationID, notification);
    }
}
