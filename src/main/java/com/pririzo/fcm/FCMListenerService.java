/*
 * Turns each incoming FCM data message into a system notification. It reads the "message" data
 * field and makes sure the default channel exists on Android 8 and later. It then posts a
 * notification that opens MainActivity when tapped. Every message is posted under the same
 * notification ID, so a new message replaces one still showing rather than stacking.
 */
package com.pririzo.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.pririzo.R;
import com.pririzo.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Firebase Cloud Messaging サービスクラス
 */
public class FCMListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // メッセージ
        String message = remoteMessage.getData().get("message");

        // Same channel ID resource that NotificationFactory uses, so remote and local
        // notifications share one channel.
        String channelId = getString(R.string.default_notification_channel_id);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8(Oreo)以降はチャンネルの作成が必須なので、チャンネルを作成する
            String channelName = getString(R.string.default_notification_channel_name);

            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Running this on every message is harmless: if a channel with this ID already exists
            // it is kept, and at most its name is updated.
            notificationManager.createNotificationChannel(channel);
        }

        // 通知ビルダー作成
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        // 各種設定
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle("Dark Summoner");
        // A data payload without a "message" key yields null here; it is shown as empty text
        // instead.
        if (message == null) {
            message = "";
        }
        builder.setContentText(message);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        // アクティビティ画面遷移
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // FLAG_UPDATE_CURRENT refreshes any matching existing PendingIntent. FLAG_IMMUTABLE is
        // needed because newer Android targets require mutability to be stated explicitly.
        builder.setContentIntent(contentIntent);

        // 通知の表示
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        final int NOTIFICATION_ID = 346;
        notificationManagerCompat.notify(NOTIFICATION_ID, builder.build());

    }

}
