/*
 * Picks the server domain and directory once per process from the app's package name, caches them
 * in static fields, and builds the initial HTTPS URL from them. In debuggable builds, string
 * resources named local_domain and local_directory override the package-based choice and turn on
 * the local-setting flag. A package name matching none of the known variants raises
 * IllegalStateException. The remaining constants are fixed IDs, links and switches that callers
 * read directly.
 */
package com.pririzo;

import android.content.Context;

import jp.co.evbelio.util.ApplicationUtil;
import jp.co.evbelio.util.LogUtil;

/**
 * 各種設定を行うクラス.
 * 各ストアや環境に依存する設定はできるだけここに集めてください.
 */
public class Config {
	
	/** GCMのSender ID */
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/** PhoneGapのバージョン */
	public static final String PHONEGAP_VERSION = "0.9.4";
	
	/** Androidマーケット(日本語版) */
	private static final String DEFAULT_JP_DOMAIN = "server1.example";
	
	/** Androidマーケット(日本語版)のファイル群が存在するディレクトリ */
	private static final String DEFAULT_JP_DIRECTORY = "/jp/android/";
	
	/** Androidマーケット(英語版) */
	private static final String DEFAULT_COM_DOMAIN = "server2.example";
	
	/** Androidマーケット(英語版)のファイル群が存在するディレクトリ */
	private static final String DEFAULT_COM_DIRECTORY = "/en/android/";
	
	/** Androidマーケット(韓国語版) */
	private static final String DEFAULT_KR_DOMAIN = "server3.example";
	
	/** Androidマーケット(韓国語版)のファイル群が存在するディレクトリ */
	private static final String DEFAULT_KR_DIRECTORY = "/kr/android/";
	
	/** ユーザ毎に異なる情報をHTTPのHeaderにいれる場合のCustom Header名 */
	public static final String CUSTOM_HEADER_NAME = "X-Custom-Identifier";
	
	/** SKT チャーぎ用のリンク  */
	public static final String MARKET_LINK_KR_TSTORE = "http://tsto.re/YOUR_PRODUCT_ID";
	
	/** モバイルスマートパス 用のリンク  */
	public static final String MARKET_LINK_JP_SMARTPASS = "http://pass.auone.jp/app/detail?app_id=YOUR_APP_ID";
	/** Appstore チャーぎ用のリンク  */
	public static final String MARKET_LINK_KR_APPSTORE = "http://itunes.apple.com/app/idYOUR_APP_ID?mt=8";
	
	/** ドメイン */
	private static String DOMAIN = null;
	
	/** ディレクトリ */
	private static String DIRECTORY = null;
	
	/** 各ファイルの配信元を直接指定できるかどうかを示すフラグ */
	private static boolean IS_LOCAL_SETTING = false;
	
	
	/* 
	 * AteamIDを新規に発行するかをここでコントロール
	 */
	public static boolean USE_NEW_ATEAMID = 
			true;
	
	/** 推广模式标志 */
	private static boolean IS_PROMOTION_MODE = true;
	
	
	/**
	 * ドメインを取得する。
	 * @return ドメイン文字列
	 */
	public static String getDomain(Context context) {
		// Null means not yet resolved; after the first success the cached value is returned
		// without consulting the Context again.
		if (Config.DOMAIN == null) {
			// getIdentifier returns 0 for a missing resource, so 0 doubles as "no local override".
			int id = 0;
			
			String currentPackageName = context.getPackageName();
			
			// local_domainのリソースがあるかどうかは、リリース版では調べない。
			// テスト用の設定のみに利用する。
			if (ApplicationUtil.isDebuggable(context)) {
				// ローカルのドメイン設定を調べる
				id = context.getResources().getIdentifier("local_domain", "string", context.getPackageName());
			}
			
			LogUtil.d("id = " + id);
			
			// Example: a release build with the Korean package name keeps id at 0 and gets the
			// Korean domain.
			if (id == 0) {
				// ローカルの設定がない場合はパッケージ名からドメインを決める
				if (context.getString(R.string.jp_package_name).equals(currentPackageName) || context.getString(R.string.jp_kddi_package_name).equals(currentPackageName)) {
					Config.DOMAIN = DEFAULT_JP_DOMAIN;
					
				}
				else if (context.getString(R.string.kr_package_name).equals(currentPackageName) || context.getString(R.string.kr_skm_package_name).equals(currentPackageName)) {
					Config.DOMAIN = DEFAULT_KR_DOMAIN;
				}
				else if (context.getString(R.string.com_package_name).equals(currentPackageName)) {
					Config.DOMAIN = DEFAULT_COM_DOMAIN;
				}
				else {
					// DOMAIN stays null here, so every later call retries and throws again.
					throw new IllegalStateException("invalid package name.");
				}
			}
			else {
				// ローカルの設定がある場合
				LogUtil.i("local_domain used.");
				
				// The resource value is used as written, with no checks on its format.
				Config.DOMAIN = context.getResources().getString(id);
				// Once set, it stays true for the rest of the process; nothing resets it.
				Config.IS_LOCAL_SETTING = true;
			}
		}
		
		LogUtil.d("DOMAIN = " + DOMAIN);
		
		return Config.DOMAIN;
	}
	
	
	/**
	 * 初期URLを取得する。
	 * @return 初期URL文字列
	 */
	public static String getInitialUrl(Context context) {
		// Cached separately from DOMAIN, so a local directory can combine with a package-derived
		// domain and vice versa.
		if (Config.DIRECTORY == null) {
			int id = 0;
			
			String currentPackageName = context.getPackageName();
			
			// local_directoryのリソースがあるかどうかは、リリース版では調べない。
			// テスト用の設定のみに利用する。
			if (ApplicationUtil.isDebuggable(context)) {
				// ローカルのディレクトリ設定を調べる
				id = context.getResources().getIdentifier("local_directory", "string", context.getPackageName());
			}
			
			LogUtil.d("id = " + id);
			if (id == 0) {
				// ローカルの設定がない場合はパッケージ名からディレクトリを決める
				if (context.getString(R.string.jp_package_name).equals(currentPackageName) || context.getString(R.string.jp_kddi_package_name).equals(currentPackageName)) {
					Config.DIRECTORY = DEFAULT_JP_DIRECTORY;
				}
				else if (context.getString(R.string.kr_package_name).equals(currentPackageName) || context.getString(R.string.kr_skm_package_name).equals(currentPackageName)) {
					Config.DIRECTORY = DEFAULT_KR_DIRECTORY;
				}
				else if (context.getString(R.string.com_package_name).equals(currentPackageName)) {
					Config.DIRECTORY = DEFAULT_COM_DIRECTORY;
				}
				else {
					throw new IllegalStateException("invalid package name.");
				}
			}
			else {
				// ローカルの設定がある場合
				LogUtil.i("local_directory used.");
				
				// The resource value becomes the path as is, so it must begin and end with "/" to
				// form a valid URL below.
				Config.DIRECTORY = context.getResources().getString(id);
				Config.IS_LOCAL_SETTING = true;
			}
		}
		
		LogUtil.d("DIRECTORY = " + DIRECTORY);
		
		return "https://" + Config.getDomain(context) + Config.DIRECTORY + "init";
	}
	
	
	/**
	 * 各ファイルの配信元を直接指定できるように、通常のドメインやディレクトから
	 * 設定が変わっているかどうかを取得する。
	 * @return 通常のドメインやディレクトから設定が変わっている場合は true とし、通常である場合は false。
	 */
	public static boolean isLocalSetting() {
		// Reflects only resolutions made so far; before getDomain or getInitialUrl runs it is
		// false even when overrides exist.
		return IS_LOCAL_SETTING;
	}
	
	/**
	 * 运营推广模式判定
	 * @return 推广模式时为true
	 */
	public static boolean isPromotionMode() {
		// Always returns the static value, initialized to true; nothing in this class changes it.
		return IS_PROMOTION_MODE;
	}
}
