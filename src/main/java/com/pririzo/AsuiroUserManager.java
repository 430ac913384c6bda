/*
 * Gathers advertising, device and app details in a single pass when call() runs, then serves them
 * through plain getters. Because it is a Callable returning itself, it can be submitted to an
 * executor and the filled instance read back from the Future. Until call() completes every getter
 * returns null. A failed advertising ID lookup leaves both ad fields as empty strings instead of
 * null, while the other fields still get filled.
 */
package com.pririzo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * AsuiroAgent用のユーザ情報を取得するクラス.<br>
 * AsuiroAgentにデータを送信する際に必要なOS等のユーザ情報を取得する.<br>
 *
 */
public class AsuiroUserManager implements Callable<AsuiroUserManager> {

	/** 値を取得する最大待機時間（秒） */
	public static final Long TIMEOUT_SEC = 1L;

	/** context */
	private Context context;

    /** 広告ID */
    private String adId;

    /** Limit Ad Tracking状態 */
    private String isLimitTracking;

    /** OS名 */
    private String os;

    /** OSバージョン */
    private String osVersion;

    /** デバイス名 */
    private String device;

    /** キャリア名 */
    private String carrier;

    /** アプリのバージョン */
    private String appVersion;

    /** アプリの言語 */
    private String language;

    /** アプリの国 */
    private String country;


	/** OS */
	private static final String constOs = "android";

	/**
	 * コンストラクタ.
	 * @param context
	 */
	public AsuiroUserManager(Context context) {
		// Kept for the advertising ID lookup and the package query that call() makes later.
		this.context = context;
	}

	/**
	 * 非同期でユーザ情報を取得.<br>
	 */
	@Override
	public AsuiroUserManager call() throws Exception {

		// Runs first; getAdvertisingIdInfo blocks and throws when called on the main thread, so
		// call() belongs on a background thread. Its exceptions are caught inside, so the steps
		// below always run.
		setAdvertisingInfo();

        // Always the constant "android", regardless of device.
        this.os = constOs;
        this.osVersion = Build.VERSION.RELEASE;
        this.device = Build.MODEL;
        // Filled from Build.BRAND, the hardware brand string reported by the device.
        this.carrier = Build.BRAND;
        // Empty string when the package lookup fails.
        this.appVersion = getVersionName(this.context);
		this.language = getLanguage();
		this.country  = getCountry();
		return this;
	}


    /**
     * 広告ID情報を取得.
     */
    private void setAdvertisingInfo() {

    	// Any exception, such as missing Google Play services or a main-thread call, lands in the
    	// catch below.
    	try {
	        // Google Play Servicesの情報を取得
	        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);

	        this.adId = adInfo.getId();
	        // Kept as text, so getParamIsLimit returns "true", "false", or "" after a failure.
	        this.isLimitTracking = adInfo.isLimitAdTrackingEnabled() ? "true" : "false";
    	} catch (Exception e) {
    		// Empty strings mark a failed lookup, unlike the null the getters return before call()
    		// has run.
    		this.adId = "";
    		this.isLimitTracking = "";

    		e.printStackTrace();
    	}
    }


    /**
     * アプリのバージョンを取得する<br>
     * @param context
     * @return
     */
    private static String getVersionName(Context context) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.
                    getPackageInfo(context.getPackageName(), 0);
            // versionName is null when the manifest declares none, and that null is returned as
            // is.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private static String getLanguage() {
    	// Read once from the default Locale when call() runs, for example "ja"; later locale
    	// changes are not reflected.
    	return Locale.getDefault().getLanguage();
    }
    
    private static String getCountry() {
    	// Country code such as "JP", or empty when the default locale has no country.
    	return Locale.getDefault().getCountry();
    }
    
    /**
     * 広告IDを取得.<br>
     * @return 広告ID。setAdvertisingInfoが呼ばれていない場合はnull
     */
    public String getParamId() {
        // Empty after a failed lookup, null before call() runs.
        return this.adId;
    }


    /**
     * AdTrackingが制限されているかを取得.<br>
     * @return AdTrackingが制限されている場合は"true"、制限されていない場合は"false"。setAdvertisingInfoが呼ばれていない場合はnull
     */
    public String getParamIsLimit() {
        return this.isLimitTracking;
    }


    /**
     * OSを取得.<br>
     * @return "android"
     */
    public String getParamOs() {
        // Null until call() has run, despite the documented "android".
        return this.os;
    }

    /**
     * OSバージョンを取得.<br>
     * @return OSバージョン
     */
    public String getParamOsVersion() {
        return this.osVersion;
    }

    /**
     * デバイス名を取得.<br>
     * @return デバイス名
     */
    public String getParamDevice() {
        return this.device;
    }

    /**
     * キャリア名を取得.<br>
     * @return キャリア名
     */
    public String getParamCarrier() {
        return this.carrier;
    }

    /**
     * アプリのバージョンを取得.<br>
     * @return アプリのバージョン
     */
    public String getParamAppVersion() {
        return this.appVersion;
    }

    /**
     * @return language
     */
    public String getParamLanguage() {
		// Null until call() has run.
		return language;
	}

    /**
     * @return country
     */
	public String getParamCountry() {
		// Null until call() has run; may be empty for a locale without a country.
		return country;
	}


}
