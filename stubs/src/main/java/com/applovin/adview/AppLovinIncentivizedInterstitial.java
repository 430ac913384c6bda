/*
 * Stand-in for AppLovin's AppLovinIncentivizedInterstitial (rewarded interstitial): there is no ad
 * network here, so no ad is ever ready; preload reports no fill and show displays nothing. Only the
 * members the app calls.
 */
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinIncentivizedInterstitial {

	private static final String TAG = "AppLovinIncentivized";

	/** Error code given to the load listener when no ad is available. */
	private static final int NO_FILL = 204;

	public static AppLovinIncentivizedInterstitial create(Context context) {
		return new AppLovinIncentivizedInterstitial();
	}

	private AppLovinIncentivizedInterstitial() {
	}

	public void preload(final AppLovinAdLoadListener listener) {
		Log.d(TAG, "preload: no fill");
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.failedToReceiveAd(NO_FILL);
				}
			});
		}
	}

	public void setUserIdentifier(String userIdentifier) {
		// No ad network to pass it to.
	}

	public boolean isAdReadyToDisplay() {
		return false;
	}

	public void show(Activity activity, AppLovinAdRewardListener rewardListener,
			AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener) {
		Log.d(TAG, "show: no ad is ready, nothing is displayed");
	}
}
