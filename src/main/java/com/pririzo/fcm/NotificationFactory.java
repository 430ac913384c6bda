package com.pririzo.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pririzo.R;
import com.pririzo.activity.MainActivity;

/**
 * 通知ファクトリークラス
 */
public final class NotificationFactory {

    /**
     * Uses the current time as the notification time.
     */
    static Notification create(Context context, String message) {
        return create(context, message, System.currentTimeMillis());
    }

    public static Notification create(Context context, String message, long when) {
        // A when of zero or below falls back to the current time.
        Notification notification = new Notification(R.drawable.ic_launcher, message,
                (when <= 0 ? System.currentTimeMillis() : when));
        String title = context.getString(R.string.app_name);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // Auto-cancel dismisses the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

}
