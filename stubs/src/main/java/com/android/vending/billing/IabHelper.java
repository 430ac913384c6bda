/*
 * Stand-in for Google Play billing's IabHelper: no store can be reached here, so a purchase flow
 * always ends unpaid. launchPurchaseFlow answers asynchronously on the main thread as if the user
 * had canceled. handleActivityResult reads a store's answer the way the real flow would; only test
 * code hands it purchase data. Only the members the app calls.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

	private static final String TAG = "IabHelper";

	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_USER_CANCELLED = -1005;

	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** Request code and listener of the pending purchase flow; the listener is null when none is pending. */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/** Purchases delivered by a finished flow and not consumed yet. */
	private final Set<Purchase> mOwned = new HashSet<Purchase>();

	public IabHelper(Context context) {
	}

	public boolean isBillingSupported() {
		return true;
	}

	public void launchPurchaseFlow(Activity act, String sku, final int requestCode, OnIabPurchaseFinishedListener listener) {
		Log.d(TAG, "launchPurchaseFlow: " + sku + " (no store, the flow ends canceled)");
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		if (resultCode == Activity.RESULT_OK && data != null
				&& data.getIntExtra(RESPONSE_CODE, -1) == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			if (purchaseData != null && signature != null) {
				try {
					Purchase purchase = new Purchase(purchaseData, signature);
					mOwned.add(purchase);
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
					return true;
				} catch (JSONException e) {
					Log.e(TAG, "Failed to parse purchase data.", e);
				}
			}
		}
		listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad response from the store."), null);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IabResult result;
		if (mOwned.remove(purchase)) {
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
		} else {
			result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned.");
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	public void dispose() {
		mHandler.removeCallbacksAndMessages(null);
		mPurchaseListener = null;
		mOwned.clear();
	}
}
