/*
 * IntentService that rebuilds all local notification alarms each time it is started. It first
 * cancels every alarm recorded in RegisteredLocalNotifications. It then sets an RTC_WAKEUP alarm
 * for each item in LocalNotifications whose time is still ahead, and records those items as
 * registered. Each alarm's PendingIntent is identified by action, package category and a type
 * built from the item's key. So the same item always maps to the same alarm, whether it is being
 * set or cancelled.
 */
package com.pririzo.fcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * ローカル通知サービス
 */
public final class LocalNotificationService extends IntentService {

    /**
     * Action that LocalNotificationReceiver checks for; the EXTRA_ keys name the extras it reads
     * back.
     */
    public static final String ACTION_NOTIFY = "com.pririzo.action.NOTIFY";
    public static final String EXTRA_NOTIFY_ID = "id";
    public static final String EXTRA_NOTIFY_MESSAGE = "message";
    public static final String EXTRA_NOTIFY_WHEN = "when";

    public LocalNotificationService() {
        super("DarknessNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 一旦キャンセルして再通知処理
        clearNotifications();
        // Clearing first removes alarms for items no longer in the stored list; items still
        // present get their alarm set again here.
        scheduleNotifications();
    }

    private void clearNotifications() {
        Context context = getApplicationContext();
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        ArrayList<LocalNotificationItem> eventList = RegisteredLocalNotifications.load(context);
        for (int i = 0; i < eventList.size(); ++i) {
            // Extras play no part in PendingIntent matching, so an intent without extras but with
            // the same action, category and type matches the alarm set in scheduleNotification.
            PendingIntent pendingIntent = createNotificationPendingIntent(eventList.get(i), null);
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
        // Removes only the keys just loaded from the registered list.
        RegisteredLocalNotifications.removeAll(context, eventList);
    }

    private void scheduleNotifications() {
        Context context = getApplicationContext();
        ArrayList<LocalNotificationItem> eventList = LocalNotifications.load(context);
        if (eventList.size() == 0) {
            return;
        }
        ArrayList<LocalNotificationItem> registeredList = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (LocalNotificationItem event : eventList) {
            if (event.when < now) {
                // 通知日時が過去は登録しない
                continue;
            }
            scheduleNotification(event, event.when);
            registeredList.add(event);
        }
        // The registered store was just emptied, and addAll overwrites it, so it ends up holding
        // exactly the alarms set in this pass.
        RegisteredLocalNotifications.addAll(context, registeredList);
    }

    private void scheduleNotification(LocalNotificationItem event, long triggerAt) {
        Context context = getApplicationContext();
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_NOTIFY_ID, event.categoryId);
        extras.putString(EXTRA_NOTIFY_MESSAGE, event.message);
        extras.putLong(EXTRA_NOTIFY_WHEN, triggerAt);
        PendingIntent pendingIntent = createNotificationPendingIntent(event, extras);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
    }

    private PendingIntent createNotificationPendingIntent(LocalNotificationItem event, Bundle extras) {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.setAction(ACTION_NOTIFY);
        intent.addCategory(context.getPackageName());
        // All alarms share request code 0, so this key-based type is what keeps each item's intent
        // distinct; for example, category 1 at time 60000 becomes type "1#60000".
        intent.setType(LocalNotificationsSerializer.generateKey(event));
        if (extras != null) {
            intent.putExtras(extras);
        }
        // FLAG_UPDATE_CURRENT puts the newest extras into an existing matching PendingIntent
        // instead of keeping the old ones.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so no client can bind; work arrives only through start intents.
        return null;
    }

}
