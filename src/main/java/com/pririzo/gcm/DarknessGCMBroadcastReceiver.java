/*
 * Routes incoming Google Cloud Messaging broadcasts to the intent service whose fully qualified
 * class name it returns as a string.
 */
package com.pririzo.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * 米Google社が提供するGoogle Cloud Messaging向けのレシーバー。
 */
public class DarknessGCMBroadcastReceiver extends GCMBroadcastReceiver {

	/**
	 * @see GCMBroadcastReceiver#getGCMIntentServiceClassName(Context)
	 */
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.pririzo.gcm.GCMIntentService";
	}

}
