/*
 * Connects the app to Tapjoy when the activity is created, and pauses or resumes the Tapjoy
 * session along with the activity. The connect request carries the stored UUID as the user ID, so
 * that Tapjoy users match the app's own users. Pause and resume first check for a connect
 * instance, so they do nothing until one exists. The destroy, WebView and purchase hooks are
 * empty.
 */
package jp.co.evbelio.sdk.adware;

import android.app.Activity;
import android.os.Bundle;

import com.pririzo.PreferenceManager;
import com.pririzo.R;
import com.tapjoy.TapjoyConnect;

import java.util.Hashtable;

import jp.co.evbelio.util.LogUtil;

/**
 * Tapjoy SDKとの連携
 *
 */
public final class TapjoyAdware implements Adware {

    public TapjoyAdware() {
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // TapJoyコネクト接続の際に、ユーザIDを使用してTapjoyのユーザーを一致させる
        Hashtable<String, String> flags = new Hashtable<String, String>();
        // The UUID is read from preferences on every onCreate.
        flags.put("user_id", PreferenceManager.getInstance().getUuid(activity));
        try {
            // Errors are logged rather than rethrown, so the activity still starts; the app ID and
            // key come from string resources.
            TapjoyConnect.requestTapjoyConnect(activity, activity.getString(R.string.tapjoy_appid),
                    activity.getString(R.string.tapjoy_secret), flags);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        // Tapjoyセッションの再開
        if (TapjoyConnect.getTapjoyConnectInstance() != null) {
            // The null check above stops a resume call before any connect instance exists.
            TapjoyConnect.getTapjoyConnectInstance().appResume();
        }
    }

    @Override
    public void onPause(Activity activity) {
        // Tapjoyセッションの一時停止
        if (TapjoyConnect.getTapjoyConnectInstance() != null) {
            // The same guard applies to pausing, so an early pause does nothing.
            TapjoyConnect.getTapjoyConnectInstance().appPause();
        }
    }

    @Override
    public void onWebViewCreate(Activity activity) {
    }

    @Override
    public void onPurchaseCompleted(Activity activity, String sku, float price,
                                    String currencyCode) {
    }
}
