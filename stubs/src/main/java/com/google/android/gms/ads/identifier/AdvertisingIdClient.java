/*
 * Stand-in for Google Play services' AdvertisingIdClient: instead of Google Play services, the
 * advertising id is a random UUID made on this device on first use and kept in the app's own
 * preferences; limit-ad-tracking is off. Only the members the app calls.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

	private static final String PREFERENCES_NAME = "advertising_id";
	private static final String KEY_ID = "id";

	public static synchronized Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String id = pref.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			pref.edit().putString(KEY_ID, id).apply();
		}
		return new Info(id, false);
	}

	public static final class Info {

		private final String mId;
		private final boolean mLimitAdTrackingEnabled;

		Info(String id, boolean limitAdTrackingEnabled) {
			mId = id;
			mLimitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return mId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return mLimitAdTrackingEnabled;
		}
	}
}
