/*
 * Stores notification items in a SharedPreferences file as one string entry per item. Each key
 * joins the category ID and the time with '#', and each value holds the message. It also rebuilds
 * items from such entries.
 */
package com.pririzo.gcm;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

import jp.co.evbelio.util.LogUtil;

final class LocalNotificationsSerializer {

	private static final String TOKENIZER_ITEM_KEY = "#";

	static String generateKey(LocalNotificationItem item) {
		// For category 1 and time 1700000000000, the key is "1#1700000000000".
		return item.categoryId + TOKENIZER_ITEM_KEY + item.when;
	}

	static boolean serialize(SharedPreferences prefs, ArrayList<LocalNotificationItem> items) {
		// The editor clears the whole file first, so serialize replaces every earlier entry, and a
		// null list commits an empty file.
		SharedPreferences.Editor editor = prefs.edit().clear();

		if (items == null) {
			return editor.commit();
		}

		for (LocalNotificationItem item : items) {
			// 同一キー（種別と日時）の項目は上書きされる
			editor.putString(generateKey(item), item.message);
		}

		return editor.commit();
	}

	static ArrayList<LocalNotificationItem> deserialize(SharedPreferences prefs) {
		ArrayList<LocalNotificationItem> items = new ArrayList<LocalNotificationItem>();

		Map<String, ?> all = prefs.getAll();
		for (Map.Entry<String, ?> entry : all.entrySet()) {
			String key = entry.getKey();
			if ((key == null) || (key.length() == 0)) {
				continue;
			}

			String[] tokens = key.split(TOKENIZER_ITEM_KEY);
			// Entries are skipped if the key does not split into exactly two parts, if either part
			// is not a number, or if the value is not a string.
			if ((tokens == null) || (tokens.length != 2)) {
				continue;
			}

			try {
				int categoryId = Integer.parseInt(tokens[0]);
				long dateTime = Long.parseLong(tokens[1]);

				Object messageObj = entry.getValue();
				if (messageObj instanceof String) {
					String message = (String) messageObj;
					items.add(new LocalNotificationItem(categoryId, dateTime, message));
				}
			} catch (NumberFormatException e) {
				LogUtil.e(e);
			}
		}

		return items;
	}

	static boolean removeAll(SharedPreferences prefs, ArrayList<LocalNotificationItem> items) {
		SharedPreferences.Editor editor = prefs.edit();

		for (LocalNotificationItem item : items) {
			editor.remove(generateKey(item));
		}

		return editor.commit();
	}
}
