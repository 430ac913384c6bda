/*
 * Exposes two static methods implemented in the native library "ateamid", loaded when the class
 * initialises.
 */
package jp.co.gartazo.android.provider;

public class AteamIdProviderNativeInterface {

	public native static String getConsumerKey(boolean encrypt);
	public native static String getConsumerSecret(boolean encrypt);

    static {
        System.loadLibrary("ateamid");
    }
}
