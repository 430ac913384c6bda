/*
 * Receives the broadcasts fired by the alarms that LocalNotificationService sets. Any other action
 * is ignored, and the alarm is dropped when the user has turned notifications off. Otherwise it
 * posts a notification built from the intent's extras.
 */
package com.pririzo.fcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririzo.PreferenceManager;

/**
 * ローカル通知のレシーバ
 */
public final class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!LocalNotificationService.ACTION_NOTIFY.equals(action)) {
            return;
        }
        // ローカル通知のON設定時のみ通知を表示する
        if (!PreferenceManager.getInstance().isNotificationEnabled(context)) {
            return;
        }
        // If extras are missing, the ID defaults to 1 and the time to 0; NotificationFactory
        // replaces a time of 0 or less with the current time.
        showNotification(context,
                intent.getIntExtra(LocalNotificationService.EXTRA_NOTIFY_ID, 1),
                intent.getStringExtra(LocalNotificationService.EXTRA_NOTIFY_MESSAGE),
                intent.getLongExtra(LocalNotificationService.EXTRA_NOTIFY_WHEN, 0));
    }

    private static void showNotification(Context context, int id, String message, long when) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification ID is the item's category ID, so a later alarm of the same category
        // replaces a notification still showing.
        manager.notify(id, NotificationFactory.create(context, message, when));
    }

}
