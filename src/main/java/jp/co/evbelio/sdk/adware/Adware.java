/*
 * Declares the lifecycle and purchase callbacks that each ad SDK wrapper receives from Adwares,
 * which passes the hosting activity into every call.
 */
package jp.co.evbelio.sdk.adware;

import android.app.Activity;
import android.os.Bundle;

/**
 * 広告連携SDKを規定するインターフェース
 */
public interface Adware {

	public void onCreate(Activity activity, Bundle savedInstanceState);

	public void onDestroy(Activity activity);

	public void onResume(Activity activity);

	public void onPause(Activity activity);

	public void onWebViewCreate(Activity activity);

	public void onPurchaseCompleted(Activity activity, String productId, float price, String priceCurrencyCode);

}
