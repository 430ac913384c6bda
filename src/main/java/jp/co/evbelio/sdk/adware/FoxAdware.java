/*
 * Reports install conversions, sessions and purchases to the F.O.X measurement SDK from activity
 * lifecycle callbacks. onCreate builds the shared AdManager and sends the install conversion.
 * onWebViewCreate and the LTV purchase path reuse that manager and do nothing while it is null, so
 * onCreate must run before them. onResume starts an analytics session. Each completed purchase is
 * sent twice, once as an LTV conversion and once as an analytics event.
 */
package jp.co.evbelio.sdk.adware;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.pririzo.PreferenceManager;
import com.pririzo.R;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.LtvManager;
import jp.co.evbelio.util.LogUtil;

/**
 * F.O.X SDKによる広告計測
 *
 */
public class FoxAdware implements Adware {

    /**
     * Set only in onCreate, and stays null if the constructor there throws, which turns the LTV
     * calls into no-ops.
     */
    private AdManager mAdManager;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        LogUtil.d(" BEGIN.");
        try {
            // Assigned before the resource lookup and send, so if either of those throws, the
            // manager is still kept for later LTV calls.
            mAdManager = new AdManager(activity);
            String activityScheme = activity.getResources().getString(R.string.activity_scheme);
            mAdManager.sendConversion(activityScheme + "://pririzo");
        } catch (Exception e) {
            LogUtil.e(e);
        }
        LogUtil.d(" END.");
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        // セッション開始を送信
        AnalyticsManager.sendStartSession(activity);
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onWebViewCreate(Activity activity) {
        // Without the manager from onCreate no LTV cookie can be set, so the call is skipped.
        if (mAdManager != null) {
            LtvManager ltvManager = new LtvManager(mAdManager);
            ltvManager.setLtvCookie();
        }
    }

    @Override
    public void onPurchaseCompleted(Activity activity, String sku, float price,
                                    String currencyCode) {
        // LTV is sent first and nothing here catches exceptions, so if it throws, the analytics
        // event is not sent.
        sendPurchaseAsLtv(activity, sku, price, currencyCode);
        sendPurchaseAsAnalytics(activity, sku, price, currencyCode);
    }

    /**
     * 購入をLTV成果として送信する
     * @param activity
     * @param sku
     * @param price
     * @param currencyCode
     */
    private void sendPurchaseAsLtv(Activity activity, String sku, float price, String currencyCode) {
        LogUtil.d(" BEGIN.");
        if (mAdManager == null) {
            LogUtil.d(" NOT READY.");
            return;
        }
        // The LTV conversion type is read from an integer resource.
        int ltvType = activity.getResources().getInteger(R.integer.fox_ad_number);
        long playerId = PreferenceManager.getInstance().getPlayerId(activity);
        LtvManager ltvManager = new LtvManager(mAdManager);
        ltvManager.addParam("_sku", sku);
        ltvManager.addParam("_price", Float.toString(price));
        ltvManager.addParam("_currency", currencyCode);
        // プレイヤーIDがある場合のみ付与する
        if (playerId > 0) {
            // Only a positive ID is attached, so 42 is sent as "42"; zero or a negative ID uses
            // the call without an ID.
            ltvManager.sendLtvConversion(ltvType, Long.toString(playerId));
        } else {
            ltvManager.sendLtvConversion(ltvType);
        }
        LogUtil.d(" END.");
    }

    /**
     * 購入をアナリティクスのイベントとして送信する
     * @param activity
     * @param sku
     * @param price
     * @param currencyCode
     */
    private void sendPurchaseAsAnalytics(Activity activity, String sku, float price,
                                         String currencyCode) {
        LogUtil.d(" BEGIN.");
        Context context = activity.getApplicationContext();
        // Uses the application context and passes the SKU in two fields along with the unrounded
        // float price.
        AnalyticsManager.sendEvent(context, "purchase", null, null, null, sku, sku, price, 1,
                currencyCode);
        LogUtil.d(" END.");
    }
}
