/*
 * Runs DarknessBilling.completeSavedAllPurchase on a background thread, resending every purchase
 * completion still held in local storage and returning whether every one of them succeeded.
 */
package com.pririzo.purchase;

import android.content.Context;
import android.os.AsyncTask;

public class CompleteSavedAllPurchaseTask extends AsyncTask<Void, Void, Boolean> {

	private final Context mContext;

	public CompleteSavedAllPurchaseTask(Context context) {
		// Holding the application context instead of the one passed in keeps an activity from
		// staying reachable while the task runs.
		mContext = context.getApplicationContext();
	}

	/*
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Boolean doInBackground(Void... params) {
		DarknessBilling billing = new DarknessBilling(mContext);
		final boolean succeeded = billing.completeSavedAllPurchase();
		return Boolean.valueOf(succeeded);
	}
}
