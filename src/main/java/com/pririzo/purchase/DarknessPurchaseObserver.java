/*
 * Adapts billing callbacks to a DarknessPurchaseObserverListener and keeps, in the activity's
 * private preferences, a flag saying whether past transactions were restored. When billing is
 * supported and the flag is unset, the listener is asked to start a restore. A successful restore
 * response then sets the flag, so later support checks skip it. Purchase state changes and request
 * responses map to specific listener calls.
 */
package com.pririzo.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.Consts;
import com.android.vending.billing.PurchaseObserver;

import jp.co.evbelio.util.LogUtil;

public class DarknessPurchaseObserver extends PurchaseObserver {

	public static final String TAG = DarknessPurchaseObserver.class
			.getSimpleName();

	/**
	 * Preference key for the restore flag; getPreferences keeps it in a file private to the given
	 * activity's class, so another activity class has its own flag.
	 */
	private static final String DB_INITIALIZED = "db_initialized";
	private Activity mActivity;

	private DarknessPurchaseObserverListener mDarknessPurchaseObserverListener;

	public DarknessPurchaseObserver(Activity activity, Handler handler, DarknessPurchaseObserverListener darknessPurchaseObserverListener) {
		super(activity, handler);
		mActivity = activity;
		
		mDarknessPurchaseObserverListener = darknessPurchaseObserverListener;
	}

	@Override
	public void onBillingSupported(boolean supported) {
		LogUtil.i("supported: " + supported);
		if (supported) {
			restoreDatabase();
		} else {
			LogUtil.d("DIALOG_BILLING_NOT_SUPPORTED_ID");
		}
	}

	@Override
	public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
			String itemId, int quantity, long purchaseTime,
			String developerPayload) {
		LogUtil.i("onPurchaseStateChange() itemId: " + itemId + " "
				+ purchaseState);
		LogUtil.i("onPurchaseStateChange() developerPayload: " + developerPayload);

		// Only PURCHASED, CANCELED and REFUNDED reach the listener, and only when it is non-null;
		// any other state is just logged.
		switch (purchaseState) {
		case PURCHASED:
			if (mDarknessPurchaseObserverListener != null) {
				mDarknessPurchaseObserverListener.onPurchased(itemId, developerPayload);
			}
			break;
		case CANCELED:
			if (mDarknessPurchaseObserverListener != null) {
				mDarknessPurchaseObserverListener.onPurchaseCanceled(itemId, developerPayload);
			}
			break;
		case REFUNDED:
			if (mDarknessPurchaseObserverListener != null) {
				mDarknessPurchaseObserverListener.onPurchaseRefunded(itemId, developerPayload);
			}
			break;
		}

	}

	@Override
	public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		LogUtil.d(request.mProductId + ": " + responseCode);
		// RESULT_OK maps to onPurchaseSentToServer, RESULT_USER_CANCELED to
		// onUserPurchaseCanceled, and every other code to onUserPurchaseFailed.
		if (responseCode == Consts.ResponseCode.RESULT_OK) {
			LogUtil.i("purchase was successfully sent to server");
			
			mDarknessPurchaseObserverListener.onPurchaseSentToServer(request.mProductId);
		} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
			LogUtil.i("user canceled purchase");
			
			mDarknessPurchaseObserverListener.onUserPurchaseCanceled(request.mProductId);
		} else {
			LogUtil.i("purchase failed");
			
			mDarknessPurchaseObserverListener.onUserPurchaseFailed(request.mProductId);
		}

	}

	/**
	 * Reads the flag with false as the default, so a first run or cleared preferences triggers the
	 * restore callback.
	 */
	private void restoreDatabase() {
		SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
		boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
		if (!initialized) {
			mDarknessPurchaseObserverListener.onRestoreDatabaseInitialize();
		}
	}

	@Override
	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		if (responseCode == Consts.ResponseCode.RESULT_OK) {
			LogUtil.d("completed RestoreTransactions request");

			// Update the shared preferences so that we don't perform a
			// RestoreTransactions again.
			SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(DB_INITIALIZED, true);
			// commit writes synchronously; if it fails, the flag stays false and the restore is
			// requested again on the next support check.
			edit.commit();
		} else {
			LogUtil.d("RestoreTransactions error: " + responseCode);
		}
	}
	
}
