/*
 * Keeps a separate preferences file of the items that currently have alarms set, so they can be
 * found and cancelled before the next schedule is built.
 */
package com.pririzo.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

final class RegisteredLocalNotifications {

	private static final String PREF_NAME = "LocalNotificationsRegistered";

	private RegisteredLocalNotifications() {
		// 静的クラスの為、コンストラクタは使用不可
	}

	public static ArrayList<LocalNotificationItem> load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return LocalNotificationsSerializer.deserialize(prefs);
	}

	public static void addAll(Context context, ArrayList<LocalNotificationItem> items) {
		if ((items == null) || (items.size() == 0)) {
			return;
		}

		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// serialize clears the file first, so this replaces the stored set rather than adding to
		// it. An empty list leaves the file untouched.
		LocalNotificationsSerializer.serialize(prefs, items);
	}

	public static void removeAll(Context context, ArrayList<LocalNotificationItem> items) {
		if ((items == null) || (items.size() == 0)) {
			return;
		}

		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		LocalNotificationsSerializer.removeAll(prefs, items);
	}
}
