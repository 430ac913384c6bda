/*
 * Wraps an AppLovin incentivized interstitial. onCreate initializes the SDK, creates the ad,
 * starts a preload and tags the ad with the app's stored user id. playRewarded shows the ad when
 * one is ready; hiding it preloads the next one, and a call with nothing ready starts a preload
 * instead. playRewarded therefore needs onCreate to have run first. The reward callbacks are
 * received but take no action.
 */
package jp.co.evbelio.sdk.adware;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;
import com.pririzo.PreferenceManager;

import java.util.Map;

import jp.co.evbelio.util.LogUtil;

public final class ApplovinAdware implements Adware, AppLovinAdRewardListener {

	/**
	 * Set in onCreate; it is the activity the ad is shown over.
	 */
	private Activity mainActivity;
	private AppLovinIncentivizedInterstitial myIncent;

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {

		mainActivity = activity;
		// Failures here are logged, not thrown, so the caller's loop goes on to the remaining
		// wrappers.
		try {
			AppLovinSdk.initializeSdk(activity);
			myIncent = AppLovinIncentivizedInterstitial.create(activity);
			myIncent.preload(null);
			myIncent.setUserIdentifier(PreferenceManager.getInstance().getUuid(activity));
		} catch (Exception e) {
			LogUtil.e(e);
		}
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
	public void onPurchaseCompleted(Activity activity, String productId,
			float price, String priceCurrencyCode) {
	}

	@Override
	public void userRewardVerified(AppLovinAd ad, Map response) {
	}

	@Override
	public void userOverQuota(AppLovinAd ad, Map response) {
	}

	@Override
	public void userRewardRejected(AppLovinAd ad, Map response) {
	}

	@Override
	public void validationRequestFailed(AppLovinAd ad, int errorCode) {
	}

	@Override
	public void userDeclinedToViewAd(AppLovinAd ad) {
	}

	public void playRewarded() {
		if (myIncent.isAdReadyToDisplay()) {
			// This object is passed as the reward listener; the display listener reacts only to
			// the ad being hidden.
			myIncent.show(mainActivity, this, null, new AppLovinAdDisplayListener() {
				@Override
				public void adHidden(AppLovinAd ad) {
					// Preloading on hide keeps an ad ready for the next call.
					myIncent.preload(null);
				}

				@Override
				public void adDisplayed(AppLovinAd ad) {
				}
			});
		} else {
			// With no ad ready, nothing is shown now; this requests a load so a later call can
			// succeed.
			myIncent.preload(null);
		}
	}

	public boolean isAdReadyToDisplay() {
		return myIncent.isAdReadyToDisplay();
	}
}
