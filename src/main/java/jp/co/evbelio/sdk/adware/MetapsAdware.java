/*
 * Initializes the Metaps SDK and sends its install report when the activity is created, on devices
 * newer than Froyo; every other callback does nothing.
 */
package jp.co.evbelio.sdk.adware;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.pririzo.R;

import jp.co.evbelio.util.ApplicationUtil;
import jp.co.evbelio.util.LogUtil;

import net.metaps.sdk.Factory;

public class MetapsAdware implements Adware {

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// On Froyo or older, setup is skipped entirely, including the log lines.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			return;
		}
		LogUtil.d(" BEGIN.");

		try {
			// The permission-check flag is 1 for debuggable builds and 0 otherwise.
			int optCheckPermission = ApplicationUtil.isDebuggable(activity) ? 1 : 0;
			Factory.initialize(activity, null, activity.getString(R.string.metaps_appid), optCheckPermission);

			// The install report is sent only after initialize returns without throwing.
			Factory.runInstallReport();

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
	}
}
