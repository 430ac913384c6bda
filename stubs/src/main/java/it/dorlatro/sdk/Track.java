/*
 * Stand-in for the DorlaTro tracking SDK's Track: there is no tracking server here, so the start
 * and payment events are only logged. Only the members the app calls.
 */
package it.dorlatro.sdk;

import android.app.Activity;
import android.util.Log;

public class Track {

	private static final String TAG = "Track";

	public static void start(Activity activity, int appId, String appKey) {
		Log.d(TAG, "start: appId=" + appId);
	}

	public static void payment(String item, float price, String currency, int count) {
		Log.d(TAG, "payment: " + item + " " + price + " " + currency + " x" + count);
	}
}
