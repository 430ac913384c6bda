/*
 * Collects identifiers of the device the app runs on: the IMEI through TelephonyManager, the Wi-Fi
 * hardware address through WifiManager, and ANDROID_ID through secure settings. The first two
 * guard against both a missing system service and a SecurityException. All three turn a null value
 * into an empty string, so callers can concatenate or compare results without null checks.
 */
package jp.co.evbelio.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 端末の識別情報を取得するユーティリティ
 * どのメソッドも例外を投げず、取得できない値は空文字で返す。
 */
public class DeviceUtil {

    /**
     * IMEI（端末ID）を取得する。
     * READ_PHONE_STATE が無い場合や、一般アプリに許されない API 29 以降は SecurityException になるため空文字を返す。
     * @param context
     * @return IMEI。取得できない場合は空文字
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            LogUtil.w("can't get IMEI", e);
            return "";
        }
    }

    /**
     * Wi-Fi の MAC アドレスを取得する。
     * API 23 以降は常に 02:00:00:00:00:00 が返る。
     * @param context
     * @return MAC アドレス。取得できない場合は空文字
     */
    @SuppressWarnings("deprecation")
    public static String getMacAddress(Context context) {
        try {
            // WifiManager is fetched from the application context so that it is not tied to a
            // shorter-lived context such as an activity.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm == null) {
                return "";
            }
            WifiInfo info = wm.getConnectionInfo();
            if (info == null || info.getMacAddress() == null) {
                return "";
            }
            return info.getMacAddress();
        } catch (SecurityException e) {
            LogUtil.w("can't get MAC address", e);
            return "";
        }
    }

    /**
     * ANDROID_ID を取得する。
     * @param context
     * @return ANDROID_ID。取得できない場合は空文字
     */
    public static String getAndroidId(Context context) {
        // Unlike the other two getters, this read has no SecurityException guard; only a null
        // result is mapped to an empty string.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
