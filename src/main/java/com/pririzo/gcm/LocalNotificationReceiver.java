/*
 * Posts a system notification when an alarm set by LocalNotificationService fires, but only if the
 * action matches and notifications are enabled in the preferences.
 */
package com.pririzo.gcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririzo.PreferenceManager;

/**
 * ローカル通知を受け取るレシーバー。
 */
public final class LocalNotificationReceiver extends BroadcastReceiver {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (LocalNotificationService.ACTION_NOTIFY.equals(intent.getAction())
				&& PreferenceManager.getInstance().isNotificationEnabled(context)) {
			// If an extra is missing, the ID falls back to 1 and the time to 0. The category ID
			// becomes the notification ID, so a later notification of the same category replaces
			// the earlier one on screen.
			showNotification(context,
					intent.getIntExtra(LocalNotificationService.EXTRA_NOTIFY_ID, 1),
					intent.getStringExtra(LocalNotificationService.EXTRA_NOTIFY_MESSAGE),
					intent.getLongExtra(LocalNotificationService.EXTRA_NOTIFY_WHEN, 0));
		}
	}

	/**
	 * ローカル通知を表示する。
	 *
	 * @param context コンテキスト
	 * @param notifyId 通知ID
	 * @param message 通知メッセージ
	 * @param when 通知日時 (Java Date)
	 */
	private static void showNotification(Context context, int notifyId, String message, long when) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notifyId, com.pririzo.fcm.NotificationFactory.create(context, message, when));
	}
}
