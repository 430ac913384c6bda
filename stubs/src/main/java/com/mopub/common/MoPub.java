/*
 * Stand-in for the MoPub SDK entry point: there is no ad network here. initializeSdk finishes at
 * once and tells its listener on the main thread; the lifecycle calls do nothing. Only the members
 * the app calls.
 */
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPub {

	public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
			final SdkInitializationListener sdkInitializationListener) {
		Log.d("MoPub", "initializeSdk: adUnitId=" + sdkConfiguration.mAdUnitId + ", logLevel=" + sdkConfiguration.mLogLevel);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sdkInitializationListener.onInitializationFinished();
			}
		});
	}

	public static void onPause(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}
}
