/*
 * Immutable value for one local notification: a category ID, the trigger time in epoch
 * milliseconds, and the message text.
 */
package com.pririzo.fcm;

import java.util.Date;

public final class LocalNotificationItem {

    /**
     * カテゴリID
     */
    public final int categoryId;

    /**
     * 通知実行日時
     */
    public final long when;

    /**
     * 通知メッセージ
     */
    public final String message;

    /**
     * The constructor is package-private, so items can only be built inside this package, as
     * LocalNotifications and the serializer do.
     */
    LocalNotificationItem(int categoryId, long when, String message) {
        this.categoryId = categoryId;
        this.when = when;
        this.message = message;
    }

    @Override
    public String toString() {
        // The trigger time is rendered through Date, in the default time zone, for readable logs.
        StringBuilder sb = new StringBuilder();
        sb.append("categoryId=").append(categoryId)
                .append(", when=\'").append(new Date(when)).append('\'')
                .append(", message=").append(message);
        return sb.toString();
    }

}
