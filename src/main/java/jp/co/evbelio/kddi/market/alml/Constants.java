/*
 * Holds the fixed addresses that Client opens and exposes them through static getters, extending
 * the library's ALMLConstants class.
 */
package jp.co.evbelio.kddi.market.alml;

import com.kddi.market.alml.util.ALMLConstants;

public class Constants extends ALMLConstants {
	// アパス管理画面表示URL
	private static final String URL_SMARTPASS_APP = "http://pass.auone.jp/app/";
	// アパス詳細画面表示URL
	private static final String URL_SMARTPASS_APP_DETAIL = "http://pass.auone.jp/app/detail?app_id=";
	// マーケットスマートパス入会画面表示URL
	private static final String URL_SMARTPASS_REGIST_MEMBER = "auonemkt://regist_aPass_member";

	// au market アプリダウンロード URL
	private static final String URL_MARKET_APP_DL					= "http://img.au-market.com/update_info/";

	

	public static String getUrlSmartPassApp() {
		return URL_SMARTPASS_APP;
	}
	
	/**
	 * The app id is appended as-is to the detail address; a null appId becomes the text "null"
	 * through string concatenation.
	 */
	public static String getUrlSmartPassAppDetail(String appId) {
		return URL_SMARTPASS_APP_DETAIL + appId;
	}
	
	public static String getUrlSmartPassRegistMember() {
		return URL_SMARTPASS_REGIST_MEMBER;
	}
	
	public static String getUrlMarketAppDL() {
		return URL_MARKET_APP_DL;
	}
	

}
