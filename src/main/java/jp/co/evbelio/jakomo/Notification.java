/*
 * Shows a toast pinned to the top centre, built from the notification layout with the text in its
 * toast_message view; the resource-ID overload resolves the string and calls the text overload.
 * Both helpers create a plain Toast, not an instance of this subclass.
 */
package jp.co.evbelio.jakomo;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 指定された文字列を出力するNotificationクラス.
 */
public class Notification extends Toast {

    /**
     * コンストラクタ
     */
    public Notification(Context context) {
        super(context);
    }
    
    /**
     * @param activity アクティビティ.
     * @param text 表示するテキスト.
     * @param duration 表示時間
     */
    public static void createAndShow(Activity activity, String text, int duration) {
        Toast toast = new Toast(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.notification, null);
        TextView textView = (TextView)view.findViewById(R.id.toast_message);
        textView.setText(text);
        toast.setDuration(duration);
        toast.setView(view);
        // Zero x and y offsets keep the toast at the top edge, centred horizontally.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * @param activity アクティビティ.
     * @param resId Resource ID.
     * @param duration 表示時間
     */
    public static void createAndShow(Activity activity, int resId, int duration) {
        createAndShow(activity, activity.getString(resId), duration);
    }
}
