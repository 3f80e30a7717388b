/*
 * Shows each pushed text as a system notification titled with the app's label; tapping it starts
 * WelcomeActivity and dismisses the notification. On Android 8.0 and later, every call first
 * creates the "push_messages" channel and binds the builder to it. Creating a channel that already
 * exists is a no-op, so repeating it is harmless.
 */
package com.dalvator.dalvator;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalvator.dalvator.ui.WelcomeActivity;

/**
 * Posts push messages as system notifications; a tap opens the app.
 */
public class NotificationBuilder {
    private static final String CHANNEL_ID = "push_messages";

    /**
     * Each message gets its own notification id, so a new one does not replace the last.
     */
    private static int sNextId = 1;

    public static void addNotification(Context context, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist only from API 26, and older builders take no channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, WelcomeActivity.class);
        // Starting an activity from a context that may not be an Activity, such as a push
        // receiver, needs NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with the same intent gives every notification the same PendingIntent, so
        // each one opens the app the same way.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The counter is static and starts at 1 in each new process.
        manager.notify(sNextId++, builder.build());
    }
}
