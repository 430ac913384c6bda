/*
 * Builds a semicolon-separated device payload in two stages. A static block loads an HTML page
 * from the classpath once; generateJscPayload renders it in a throwaway WebView with a JavaScript
 * bridge object, waits up to five seconds on that object, and returns its payload or throws on its
 * error or on timeout. injectNativeParameters then fills the payload's empty fields with values
 * read from Build, TimeZone, Locale, TelephonyManager, WifiManager and Settings, adding the
 * identifier fields only when withPhi is true and hashing the Wi-Fi MAC and SIM serial with SHA-1.
 * Most getters return null when a service, permission or value is missing, and setFieldIfEmpty
 * turns that null into an empty field.
 */
package com.telranix.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TelraNixUtil {
    /**
     * Holds the page decoded as UTF-8; it stays null if reading the resource throws, because the
     * static block swallows every exception.
     */
    private static String jscPage;

    // Handed to the page as "TelraNix" and waited on as a monitor for its error or payload.
    static class JavascriptInterface { String error; String payload; }
    
    static {
        try {
            InputStream is = TelraNixUtil.class.getClassLoader().getResourceAsStream("com/telranix/android/android.html");
            ByteArrayOutputStream pageBytes = new ByteArrayOutputStream();
            int bytesRead;
            // The resource is copied in 4096-byte chunks until read returns -1.
            byte[] buf = new byte[4096];
            while((bytesRead = is.read(buf, 0, buf.length)) != -1) {
                pageBytes.write(buf, 0, bytesRead);
            }
            is.close();
            // Decoded once as a whole, so a character split across two reads stays intact.
            TelraNixUtil.jscPage = pageBytes.toString("UTF-8");
        }
        catch(Exception ex) {
        }
    }

    static Boolean deviceHasVOIP(PackageManager pm) {
        return hasSystemFeature(pm, "android.software.sip.voip");
    }

    static String generateJscPayload(Context context) throws TelraNixException {
        TelraNixUtil.JavascriptInterface jsi = new JavascriptInterface();
        // Each call creates its own WebView and bridge object, so concurrent calls do not share
        // result fields.
        final WebView view = new WebView(context);
        view.setWebViewClient(new WebViewClient());
        final WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        view.addJavascriptInterface(jsi, "TelraNix");
        view.getSettings().setDefaultTextEncodingName("UTF-8");
        // A null base URL and the in-memory page string are loaded as UTF-8 HTML.
        view.loadDataWithBaseURL(null, jscPage, "text/html", "UTF-8", null);

        // Wait up to 5 seconds for the JSC payload to arrive
        synchronized(jsi) {
            try {
                // Returns after about 5000 ms, or earlier if the object is notified; an interrupt
                // also ends the wait early and falls through to the same checks.
                jsi.wait(5000);
            }
            catch(InterruptedException e) {
                // ignore
            }
        }

        // The error is checked first, so a reported error wins even when a payload is also set; if
        // neither is set, the wait timed out.
        if(jsi.error != null) {
            throw new TelraNixException(jsi.error);
        }
        if(jsi.payload == null) {
            throw new TelraNixException("Timeout while collecting JSC payload");
        }
        return jsi.payload;
    }

    static String getAndroidId(Context context) {
        try {
            // The Android ID is returned only when READ_PHONE_STATE is granted, and any exception
            // yields null.
            if(context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            else return null;
        }
        catch(Exception ex) {
            return null;
        }
    }

    static String getCarrierISO(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(manager != null) {
            return javascriptEscape(manager.getNetworkCountryIso());
        }
        else return null;
    }

    static String getCarrierMCC(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(manager != null) {
            // The operator is MCC (3 digits) followed by MNC, e.g. "44010"; empty when not registered.
            String operator = manager.getNetworkOperator();
            // For example, "310260" gives MCC "310", and a two-character operator is returned
            // whole.
            return javascriptEscape(operator.length() < 3 ? operator : operator.substring(0, 3));
        }
        else return null;
    }

    static String getCarrierMNC(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(manager != null) {
            String operator = manager.getNetworkOperator();
            // For "310260" this gives "260"; an operator shorter than 3 characters gives an empty
            // MNC.
            return javascriptEscape(operator.length() < 3 ? "" : operator.substring(3));
        }
        else return null;
    }

    static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(manager != null) {
            return javascriptEscape(manager.getNetworkOperatorName());
        }
        else return null;
    }

    static String getDeviceDstActive() {
        // "true" when the default zone is in daylight saving time at this moment.
        return String.valueOf(TimeZone.getDefault().inDaylightTime(new Date()));
    }

    static String getDeviceDstSupported() {
        // "true" when the default zone observes daylight saving time at all, whether or not it is
        // active now.
        return String.valueOf(TimeZone.getDefault().useDaylightTime());
    }

    static String getDeviceId(Context context) {
        // The device ID is read only with READ_PHONE_STATE granted; otherwise, or with no
        // telephony service, the result is null.
        if(context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(manager != null) {
                return manager.getDeviceId();
            }
            else return null;
        }
        else return null;
    }

    static String getDeviceModel() {
        String model = Build.MODEL;
        // A null model becomes "", and spaces are escaped, e.g. "Model X1" becomes "Model%20X1".
        if(model == null) return "";
        else return javascriptEscape(model);
    }

    static String getDeviceOSVersion() {
        String buildDisplay = Build.DISPLAY;
        if(buildDisplay == null) return "";
        else return javascriptEscape(buildDisplay);
    }

    // Take daylight savings into consideration (getRawOffset is based on standard time)
    static String getDeviceSummerTZOffset() {
        Calendar summerTime = Calendar.getInstance();
        // July 1. In UTC-5 with one hour of DST: |-4 h| = 240 minutes.
        summerTime.set(2001, Calendar.JULY, 1);
        // The month is fixed but the current time of day is kept; the sign is dropped, so UTC+9
        // and UTC-9 both give 540. In zones whose daylight saving falls in January, the winter
        // value is the one that includes DST.
        return javascriptEscape(String.format("%d", (Math.abs(summerTime.get(Calendar.ZONE_OFFSET)+summerTime.get(Calendar.DST_OFFSET))/60000)));
    }

    static String getDeviceUserLang() {
        String language = Locale.getDefault().getLanguage();
        if(language == null) return "";
        else return javascriptEscape(language);
    }

    static String getDeviceUserTz() {
        // Integer division truncates toward zero and ignores DST: UTC+5:30 (19,800,000 ms) gives
        // 5, and UTC-3:30 gives -3.
        Integer offset = TimeZone.getDefault().getRawOffset()/3600000;
        if(offset == null) return "";
        else return javascriptEscape(offset.toString());
    }

    // Take daylight savings into consideration (getRawOffset is based on standard time)
    static String getDeviceWinterTzOffset() {
        Calendar winterTime = Calendar.getInstance();
        winterTime.set(2001, Calendar.JANUARY, 1);
        // The same computation for January 1; a UTC+1 zone with no DST in January gives 60.
        return javascriptEscape(String.format("%d", (Math.abs(winterTime.get(Calendar.ZONE_OFFSET)+winterTime.get(Calendar.DST_OFFSET))/60000)));
    }

    static String getSimSerialNumber(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // No permission is checked here, so any exception from the lookup, such as a
            // SecurityException, is turned into null.
            return manager.getSimSerialNumber();
        }
        catch(Exception ex) {
            return null;
        }
    }

    static String getWifiMac(Context context) {
        try {
            // Requires ACCESS_WIFI_STATE; a missing Wi-Fi service or connection info also gives
            // null.
            if(context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
                WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                if(manager != null) {
                    WifiInfo info = manager.getConnectionInfo();
                    if(info != null) {
                        return info.getMacAddress();
                    }
                }
                return null;
            }
            else return null;
        }
        catch(Exception ex) {
            return null;
        }
    }

    // Looks up the one-argument hasSystemFeature by reflection; null when there is none
    private static Boolean hasSystemFeature(PackageManager pm, String feature) {
        Boolean result = null;
        try {
            Method[] methods = PackageManager.class.getDeclaredMethods();
            // The loop does not stop at the first match, so with several matches the last Boolean
            // result wins; a non-Boolean result leaves the value unchanged, and an exception
            // returns whatever was found before it.
            for(int i = 0; i < methods.length; i++) {
                if(methods[i].getName().equals("hasSystemFeature") && methods[i].getParameterTypes().length == 1) {
                    Object invokeResult = methods[i].invoke(pm, feature);
                    if(invokeResult instanceof Boolean) result = (Boolean)invokeResult;
                }
            }
            return result;
        }
        catch(Exception ex) {
            return result;
        }
    }

    static String injectNativeParameters(Context context, String payload, boolean withPhi) {
        // Twelve extra separators ensure index 1 exists even for an empty payload: "" plus the
        // padding splits into 13 empty fields. The padding stays in the joined output. Indexes
        // beyond the field count are skipped by setFieldIfEmpty.
        payload += ";;;;;;;;;;;;";
        // The -1 limit keeps trailing empty strings; without it the padding and any empty trailing
        // fields would be dropped.
        String[] fields = payload.split(";", -1);

        // Override the version field with the native SDK's own value
        fields[1] = "018";

        // Fill in device values the JSC payload left empty
        setFieldIfEmpty(29, fields, getDeviceModel());
        setFieldIfEmpty(31, fields, getDeviceOSVersion());
        setFieldIfEmpty(32, fields, getDeviceUserLang());
        setFieldIfEmpty(44, fields, getDeviceUserTz());
        setFieldIfEmpty(55, fields, getDeviceWinterTzOffset());
        setFieldIfEmpty(56, fields, getDeviceSummerTZOffset());
        setFieldIfEmpty(42, fields, getDeviceDstActive());
        setFieldIfEmpty(41, fields, getDeviceDstSupported());
        // One timestamp feeds both the milliseconds field and the formatted date, so the two
        // always agree.
        long milliSeconds = System.currentTimeMillis();
        setFieldIfEmpty(43, fields, String.valueOf(milliSeconds));
        // FULL date and time in the default locale and zone; it is escaped because it contains
        // spaces and punctuation.
        DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
        setFieldIfEmpty(57, fields, javascriptEscape(formatter.format(new Date(milliSeconds))));

        Boolean hasVoip = deviceHasVOIP(context.getPackageManager());
        // When no Boolean is found by reflection, the field is left empty.
        setFieldIfEmpty(83, fields, hasVoip == null ? null : hasVoip.toString());
        setFieldIfEmpty(84, fields, getCarrierName(context));
        setFieldIfEmpty(85, fields, getCarrierISO(context));
        setFieldIfEmpty(86, fields, getCarrierMCC(context));
        setFieldIfEmpty(87, fields, getCarrierMNC(context));

        if(withPhi) {
            String macString = getWifiMac(context);
            // The MAC is hashed before insertion; if hashing fails, sha1 returns null and the
            // field stays empty.
            setFieldIfEmpty(88, fields, macString == null ? null : sha1(macString));
            setFieldIfEmpty(89, fields, getAndroidId(context));
            setFieldIfEmpty(90, fields, getDeviceId(context));

            String simNumber = getSimSerialNumber(context);
            setFieldIfEmpty(91, fields, simNumber == null ? null : sha1(simNumber));
        }

        // Escaped values cannot contain ';' (it becomes %3B), so they cannot shift field positions
        // when rejoined.
        return TextUtils.join(";", fields);
    }

    /**
     * Escape all characters in the input but those that consist of the characters contained in
     * "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz@*_+-./".
     */
    static String javascriptEscape(String payload) {
        // Kept characters pass through unchanged, others below 256 become %XX, and the rest become
        // %uXXXX; e.g. "a b" becomes "a%20b", 'é' (0xE9) becomes "%E9", and U+65E5 becomes
        // "%u65E5". Characters outside the Basic Multilingual Plane come out as two %u units, one
        // per surrogate.
        StringBuilder result = new StringBuilder();
        for(int i = 0; i < payload.length(); i++) {
            char c = payload.charAt(i);
            if(c >= '0' && c <= '9' ||
                c >= 'A' && c <= 'Z' ||
                c >= 'a' && c <= 'z' ||
                c == '@' ||
                c == '*' ||
                c == '_' ||
                c == '+' ||
                c == '-' ||
                c == '.' ||
                c == '/') {
                result.append(c);
            }
            else if (c < 256) {
                result.append(String.format("%%%02X", (int)c));
            }
            else {
                result.append(String.format("%%u%04X", (int)c));
            }
        }
        return result.toString();
    }


    static void setFieldIfEmpty(int index, String[] fields, String value) {
        // Only an existing, empty field is filled; non-empty fields are never overwritten, so
        // values the page supplied take precedence over native ones.
        if(index < 0 || index >= fields.length) return;
        if(fields[index] == null) return;
        if(fields[index].length() == 0) {
            // A null value is stored as "", keeping the field present but empty.
            if(value == null) value = "";
            fields[index] = value;
        }
    }

    private static String sha1(String input) {
        try {
            // Hashes the UTF-8 bytes; an unsupported encoding yields null.
            return sha1(input.getBytes("UTF-8"));
        }
        catch(UnsupportedEncodingException e) {
            return null;
        }
    }

    private static String sha1(byte[] input) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] result = sha1.digest(input);
            StringBuilder sb = new StringBuilder(40);
            // The 20-byte digest becomes 40 lowercase hex characters; masking with 0xff maps
            // negative bytes into 0..255, and a single digit is zero-padded, so byte 0x0a gives
            // "0a".
            for(byte b : result) {
                String hex = Integer.toHexString(b & 0xff);
                if(hex.length() == 1) sb.append("0");
                sb.append(hex);
            }
            return sb.toString();
        }
        catch(Exception ex) {
            // Any failure while hashing yields null, which callers turn into an empty field.
            return null;
        }
    }
}
