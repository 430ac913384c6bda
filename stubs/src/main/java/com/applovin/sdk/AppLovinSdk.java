/*
 * Stand-in for the AppLovin SDK entry point: there is no ad network here, so initialising only
 * logs. Only the members the app calls.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {

	public static void initializeSdk(Context context) {
		Log.d("AppLovinSdk", "initializeSdk: no ad network, nothing to initialise");
	}
}
