/*
 * Rebuilds the local notification alarm schedule each time it handles an intent. It first cancels
 * every alarm recorded in the registered store and drops those records. It then reads the pending
 * items saved by LocalNotifications and sets an RTC wake-up alarm for each one not yet due.
 * Finally it records those items as registered. Each alarm sends a broadcast to
 * LocalNotificationReceiver, with the ID, message and time in its extras.
 */
package com.pririzo.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public final class LocalNotificationService extends IntentService {

	public static final String ACTION_NOTIFY = "com.pririzo.action.NOTIFY";
	public static final String EXTRA_NOTIFY_ID = "id";
	public static final String EXTRA_NOTIFY_MESSAGE = "message";
	public static final String EXTRA_NOTIFY_WHEN = "when";

	public LocalNotificationService() {
		super("DarknessNotificationService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Clearing must come first, so that alarms from an earlier schedule that are no longer in
		// the pending list do not still fire.
		clearNotifications();
		scheduleNotifications();
	}

	private void clearNotifications() {
		Context context = getApplicationContext();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// 前回登録したローカル通知のアラームを解除
		ArrayList<LocalNotificationItem> items = RegisteredLocalNotifications.load(context);
		for (int i = 0; i < items.size(); i++) {
			LocalNotificationItem item = items.get(i);
			PendingIntent pi = createNotificationPendingIntent(item, null);
			if (pi != null) {
				am.cancel(pi);
			}
		}

		// 前回登録したローカル通知のキャッシュを削除
		RegisteredLocalNotifications.removeAll(context, items);
	}

	private void scheduleNotifications() {
		Context context = getApplicationContext();

		// 登録対象のローカル通知を取得
		ArrayList<LocalNotificationItem> items = LocalNotifications.load(context);
		if (items.size() == 0) {
			return;
		}

		// 対象のローカル通知をアラームに登録
		ArrayList<LocalNotificationItem> registeredItems = new ArrayList<LocalNotificationItem>();
		long curTime = System.currentTimeMillis();
		for (LocalNotificationItem item : items) {
			// Items whose time has already passed are neither scheduled nor recorded, so they are
			// not cancelled later either.
			if (item.when >= curTime) {
				scheduleNotification(item, item.when);
				registeredItems.add(item);
			}
		}

		// 登録したローカル通知のキャッシュ
		RegisteredLocalNotifications.addAll(context, registeredItems);
	}

	private void scheduleNotification(LocalNotificationItem item, long when) {
		Context context = getApplicationContext();

		Bundle extras = new Bundle();
		extras.putInt(EXTRA_NOTIFY_ID, item.categoryId);
		extras.putString(EXTRA_NOTIFY_MESSAGE, item.message);
		extras.putLong(EXTRA_NOTIFY_WHEN, when);

		PendingIntent pendingIntent = createNotificationPendingIntent(item, extras);

		// アラームに登録
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
	}

	private PendingIntent createNotificationPendingIntent(LocalNotificationItem item, Bundle extras) {
		Context context = getApplicationContext();

		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.setAction(ACTION_NOTIFY);
		intent.addCategory(context.getPackageName());
		// Intent matching ignores extras, so using the item key as the MIME type makes each item's
		// PendingIntent distinct. This lets cancel find it again from the item alone, with null
		// extras, while FLAG_UPDATE_CURRENT refreshes the extras when an equal one already exists.
		intent.setType(LocalNotificationsSerializer.generateKey(item)); // アラーム登録時に区別できるようにTypeを設定
		if (extras != null) {
			intent.putExtras(extras);
		}

		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
