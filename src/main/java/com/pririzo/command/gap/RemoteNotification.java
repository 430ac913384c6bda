/*
 * Lets the web page read and toggle a notification-enabled flag that PreferenceManager keeps for
 * the stored activity. Registering and unregistering only write that flag.
 * testEnableRemoteNotification reports the flag to navigator.remoteNotification. setActivity must
 * be called first, since every call passes mActivity. prepare does nothing, and no method reads
 * its arguments.
 */
package com.pririzo.command.gap;

import android.app.Activity;

import com.pririzo.PreferenceManager;
import com.pririzo.command.Command;

import jp.co.evbelio.util.LogUtil;

public class RemoteNotification extends Command {
    /** シングルトン. */
    private static RemoteNotification instance = null;

    /** アクティビティ. */
    private Activity mActivity;

    /**
     * コンストラクタ(シングルトンの為、外部からnewできない).
     */
    RemoteNotification() {
        // do nothing.
    }

    public static RemoteNotification getInstance() {
        if (instance == null) {
            instance = new RemoteNotification();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public void execute(String methodName, String[] arguments) {
        // Dispatches by method name; unknown names throw IllegalArgumentException.
        if ("prepare".equals(methodName)) {
            prepare(arguments);
        } else if ("testEnableRemoteNotification".equals(methodName)) {
            testEnableRemoteNotification(arguments);
        } else if ("registRemoteNotification".equals(methodName)) {
            registRemoteNotification(arguments);
        } else if ("unregistRemoteNotification".equals(methodName)) {
            unregistRemoteNotification(arguments);
        } else {
            throw new IllegalArgumentException("unknown method name : " + methodName);
        }
    }

    //=============================================================
    // javascriptから呼び出すメソッド
    //=============================================================
    /**
     * Prepare() メソッド
     */
    void prepare(String[] arguments) {
        // do nothing.
    }

    /**
     * リモート通知の有効状態を返す.
     * @param arguments プラグインの引数
     */
    void testEnableRemoteNotification(String[] arguments) {
        boolean notificationEnabled = PreferenceManager.getInstance()
                .isNotificationEnabled(mActivity);
        // Enabled is reported as the number 7 and disabled as 0. The page receives
        // successCallback_testEnableRemoteNotification(7) or (0).
        String flag = notificationEnabled ? "7" : "0";
        getWebView().loadUrl("javascript:navigator.remoteNotification"
                + ".successCallback_testEnableRemoteNotification(" + flag + ");");
    }

    /**
     * 登録.
     * @param arguments プラグインの引数
     */
    void registRemoteNotification(String[] arguments) {
        // Any exception while storing the flag is logged and swallowed. No callback is sent in
        // either case. Unregistering has no such guard.
        try {
            PreferenceManager.getInstance().setNotificationEnabled(mActivity, true);
        } catch(Exception e) {
        	LogUtil.e(e);
        }
    }

    /**
     * 登録解除.
     * @param arguments プラグインの引数
     */
    void unregistRemoteNotification(String[] arguments) {
        PreferenceManager.getInstance().setNotificationEnabled(mActivity, false);
    }
}
