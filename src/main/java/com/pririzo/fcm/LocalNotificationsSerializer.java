/*
 * Stores lists of LocalNotificationItem in SharedPreferences, one string entry per item. Each
 * entry is keyed by "categoryId#when" and holds the message as its value, and items are rebuilt by
 * parsing those keys. LocalNotificationService also uses generateKey as the alarm intent's type,
 * which ties each alarm to its stored entry.
 */
package com.pririzo.fcm;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import jp.co.evbelio.util.LogUtil;

final class LocalNotificationsSerializer {

    private static final String TOKENIZER_ITEM_KEY = "#";

    /**
     * 通知リストのキーを生成する
     * @param item アイテム
     * @return 通知リストのキー
     */
    static String generateKey(LocalNotificationItem item) {
        // For example, category 1 at 60000 ms gives "1#60000". Two items with the same category
        // and time share a key, so the later one overwrites the earlier.
        return item.categoryId + TOKENIZER_ITEM_KEY + item.when;
    }

    /**
     * 通知リストを保存する
     * @param preferences 通知リストの保存場所
     * @param eventList 通知リスト
     * @return true: 成功、false: 失敗
     */
    static boolean serialize(SharedPreferences preferences, ArrayList<LocalNotificationItem> eventList) {
        // clear() makes this a full replacement: entries not in eventList are removed, and a null
        // list empties the store.
        SharedPreferences.Editor editor = preferences.edit().clear();
        if (eventList != null) {
            for (LocalNotificationItem item : eventList) {
                String key = generateKey(item);
                editor.putString(key, item.message);
            }
        }
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * 通知リストを取得する
     * @param preferences 通知リストの保存場所
     * @return 通知リスト
     */
    static ArrayList<LocalNotificationItem> deserialize(SharedPreferences preferences) {
        ArrayList<LocalNotificationItem> eventList = new ArrayList<>();
        Iterator<? extends Map.Entry<String, ?>> iterator = preferences.getAll().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ?> entry = iterator.next();
            String key = entry.getKey();
            if (key == null || key.length() == 0) {
                continue;
            }
            // Keys that do not split into exactly two parts are skipped; for example, "1#2#3",
            // "abc" and "1#" all fail this check.
            String[] tokens = key.split(TOKENIZER_ITEM_KEY);
            if (tokens == null || tokens.length != 2) {
                continue;
            }
            try {
                int categoryId = Integer.parseInt(tokens[0]);
                long when = Long.parseLong(tokens[1]);
                Object value = entry.getValue();
                // Values that are not strings are dropped silently, while unparseable numbers are
                // logged.
                if (!(value instanceof String)) {
                    continue;
                }
                String message = (String)value;
                eventList.add(new LocalNotificationItem(categoryId, when, message));
            } catch (NumberFormatException e) {
                LogUtil.e(e);
                continue;
            }
        }
        return eventList;
    }

    /**
     * 通知リストから削除する
     * @param preferences 通知リストの保存場所
     * @param eventList 通知リスト
     * @return true: 成功、false: 失敗
     */
    static boolean removeAll(SharedPreferences preferences, ArrayList<LocalNotificationItem> eventList) {
        SharedPreferences.Editor editor = preferences.edit();
        // Unlike serialize, this removes only the given keys and leaves other entries in place;
        // eventList must not be null.
        for (LocalNotificationItem item : eventList) {
            String key = generateKey(item);
            editor.remove(key);
        }
        return editor.commit();
    }

}
