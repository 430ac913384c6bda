/*
 * Builds the notification that local alarms display. It makes sure the shared default channel
 * exists on Android 8 and later, and titles the notification with the app name. The message is
 * shown as text and ticker, and tapping opens MainActivity, reusing an existing instance at the
 * top of its task.
 */
package com.pririzo.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pririzo.R;
import com.pririzo.activity.MainActivity;

/**
 * 通知ファクトリークラス
 */
public final class NotificationFactory {

    /**
     * Shorthand that stamps the notification with the current time.
     */
    static Notification create(Context context, String message) {
        return create(context, message, System.currentTimeMillis());
    }

    public static Notification create(Context context, String message, long when) {
        String channelId = context.getString(R.string.default_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8(Oreo)以降はチャンネルが必須(FCMListenerService と同じチャンネル)
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        // A time of 0 or less, which is the receiver's default for a missing extra, is replaced by
        // the current time.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher).setTicker(message).setContentText(message)
                .setWhen(when <= 0 ? System.currentTimeMillis() : when);
        String title = context.getString(R.string.app_name);
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity forward and delivers
        // the intent to it, instead of starting a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with no update flag means every notification reuses the same
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentTitle(title).setContentIntent(pendingIntent);

        builder.setAutoCancel(true);
        return builder.build();
    }

}
