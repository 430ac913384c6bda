/*
 * Callbacks that DarknessPurchaseObserver raises for purchase state changes, purchase request
 * results and the restore needed while db_initialized is unset.
 */
package com.pririzo.purchase;

public interface DarknessPurchaseObserverListener {
	
	void onPurchased(String itemId, String developerPayload);
	void onPurchaseCanceled(String itemId, String developerPayload);
	void onPurchaseRefunded(String itemId, String developerPayload);
	void onPurchaseSentToServer(String productId);
	void onUserPurchaseCanceled(String productId);
	void onUserPurchaseFailed(String productId);
	void onRestoreDatabaseInitialize();

}
