/*
 * Starts the Track SDK with an app id and key read from resources when the activity is created,
 * and reports each completed purchase to it; other lifecycle events are ignored.
 */
package jp.co.evbelio.sdk.adware;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import com.pririzo.R;

import it.dorlatro.sdk.Track;

import jp.co.evbelio.util.LogUtil;

public class DorlaTroAdware implements Adware {

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		LogUtil.d(" BEGIN.");

        Resources res = activity.getResources();
        try {
			// A setup failure is only logged, so the other wrappers still receive onCreate.
			Track.start(activity, res.getInteger(R.integer.dorlatro_appid), res.getString(R.string.dorlatro_appkey));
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
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onWebViewCreate(Activity activity) {
	}

	@Override
	public void onPurchaseCompleted(Activity activity, String productId, float price, String priceCurrencyCode) {
		// Forwards product, price and currency unchanged, with a fixed 1 as the last argument.
		Track.payment(productId, price, priceCurrencyCode, 1);
	}
}
