/*
 * Shows native alert dialogs and vibrates the device for web-page JavaScript. alert parses an
 * encoded message and JSON options, then builds a dialog with one or two buttons. Each button
 * reports its 1-based index and label back through navigator.notification._alertCallback.
 * setActivity must be called first, because both the dialog and the vibration use the stored
 * activity.
 */
package com.pririzo.command.gap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;

import com.pririzo.command.Command;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.co.evbelio.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification extends Command {
    /** alertで使うPositiveボタンのインデックス. */
    private static final int POSITIVE_BUTTON_INDEX = 0;

    /** alertで使うNegativeボタンのインデックス. */
    private static final int NEGATIVE_BUTTON_INDEX = 1;

    /** シングルトン. */
    private static Notification instance = null;

    /** アクティビティ. */
    private Activity mActivity;

    /**
     * コンストラクタ(シングルトンの為、外部からnewできない).
     */
    Notification() {
        // do nothing.
    }

    public static Notification getInstance() {
        if(instance == null) {
            instance = new Notification();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public void execute(String methodName, String[] arguments) {
        // vibrate takes no arguments, and unknown method names throw IllegalArgumentException.
        if ("alert".equals(methodName)) {
            alert(arguments);
        } else if ("vibrate".equals(methodName)) {
            vibrate();
        } else {
            throw new IllegalArgumentException("unknown method name : " + methodName);
        }
    }

    //=============================================================
    // javascriptから呼び出すメソッド
    //=============================================================
    /**
     * アラートダイアログ.
     * @param arguments プラグインの引数
     */
    public void alert(String[] arguments) {
        // arguments[0] has the form <encoded message>?<encoded JSON options>, and a part after the
        // first "?" must exist. Any further "?" segments are dropped. A literal "?" in the message
        // must therefore arrive encoded as %3F.
        String[] messageAndOptions = arguments[0].split("\\?");
        try {
            String message = URLDecoder.decode(messageAndOptions[0], "UTF-8");
            JSONObject option = new JSONObject(URLDecoder.decode(messageAndOptions[1], "UTF-8"));

            // Missing keys default to the title "Alert" and a single "OK" button.
            String title = option.has("title") ? 
                    option.getString("title") : "Alert";
            String buttonLabel = option.has("buttonLabel") ? 
                    option.getString("buttonLabel") : "OK";
            // Labels are separated by commas. "Yes,No" gives a positive "Yes" that reports 1 and a
            // negative "No" that reports 2. A third label is ignored, and a label cannot itself
            // contain a comma.
            String[] buttonLabelList = buttonLabel.split(",");

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(buttonLabelList[POSITIVE_BUTTON_INDEX], 
                    getOnClickListener((POSITIVE_BUTTON_INDEX + 1), 
                            buttonLabelList[POSITIVE_BUTTON_INDEX]));

            if (buttonLabelList.length > 1) {
                builder.setNegativeButton(buttonLabelList[NEGATIVE_BUTTON_INDEX], 
                        getOnClickListener((NEGATIVE_BUTTON_INDEX + 1), 
                                buttonLabelList[NEGATIVE_BUTTON_INDEX]));
            }
            // Because no cancel listener is set, dismissing the dialog with back sends no callback
            // to the page.
            builder.setCancelable(true);
            builder.create().show();
        } catch (UnsupportedEncodingException e) {
            // A decoding or JSON error is logged and no dialog appears.
            LogUtil.e(e);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    private DialogInterface.OnClickListener getOnClickListener(final int buttonIndex, final String buttonLabel) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                executeAlertCallback(buttonIndex, buttonLabel);
            }
        };
    }

    /**
     * For example, index 2 with label "No" loads
     * javascript:navigator.notification._alertCallback(2,"No");.
     */
    private void executeAlertCallback(int buttonIndex, String buttonLabel) {
        String script = "navigator.notification._alertCallback(" 
                + buttonIndex + ",\"" 
                + buttonLabel + "\");";
        getWebView().loadUrl("javascript:" + script);
    }

    /**
     * バイブレーション.
     */
    public void vibrate() {
        // A fixed 500 ms vibration, needing only the stored activity for the system service.
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }
}
