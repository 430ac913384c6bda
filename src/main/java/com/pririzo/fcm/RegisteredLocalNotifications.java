/*
 * Keeps the items that currently have alarms set, in a preferences file separate from the stored
 * list. This lets LocalNotificationService cancel exactly those alarms on its next run.
 */
package com.pririzo.fcm;

import android.content.Context;

import java.util.ArrayList;

/**
 * 登録済みの通知リスト
 */
final class RegisteredLocalNotifications {

    private static final String PREF_NAME = "LocalNotificationsRegistered";

    public static ArrayList<LocalNotificationItem> load(Context context) {
        return LocalNotificationsSerializer.deserialize(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
    }

    public static void addAll(Context context, ArrayList<LocalNotificationItem> events) {
        // A null or empty list leaves the registered store untouched.
        if (events == null || events.size() == 0) {
            return;
        }
        // serialize clears the store first, so this replaces the whole registered list rather than
        // appending to it.
        LocalNotificationsSerializer.serialize(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE), events);
    }

    public static void removeAll(Context context, ArrayList<LocalNotificationItem> events) {
        if (events == null || events.size() == 0) {
            return;
        }
        LocalNotificationsSerializer.removeAll(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE), events);
    }

    private RegisteredLocalNotifications() {}

}
