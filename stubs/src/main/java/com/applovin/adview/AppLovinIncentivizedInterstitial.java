/*
 * Stand-in for AppLovin's AppLovinIncentivizedInterstitial (rewarded interstitial): there is no ad
 * network here, so no ad is ever ready; preload finds none and show displays nothing. Only the
 * members the app calls.
 */
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinIncentivizedInterstitial {

	private static final String TAG = "AppLovinIncentivized";

	public static AppLovinIncentivizedInterstitial create(Context context) {
		return new AppLovinIncentivizedInterstitial();
	}

	private AppLovinIncentivizedInterstitial() {
	}

	public void preload(AppLovinAdLoadListener listener) {
		Log.d(TAG, "preload: no fill");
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
