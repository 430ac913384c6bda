/*
 * Stand-in for the Metaps offer-wall SDK's Factory: there is no offer network here, so
 * initialising, the install report and the offer wall only log. Only the members the app calls.
 */
package net.metaps.sdk;

import android.app.Activity;
import android.util.Log;

public class Factory {

	private static final String TAG = "Metaps";

	public static void initialize(Activity activity, Receiver receiver, String applicationId, int mode) {
		Log.d(TAG, "initialize: " + applicationId + " mode=" + mode);
	}

	public static void runInstallReport() {
		Log.d(TAG, "runInstallReport: no offer network, nothing reported");
	}

	public static void launchOfferWall(Activity activity, String userId, String scenario) {
		Log.d(TAG, "launchOfferWall: no offer network, nothing started");
	}
}
