/*
 * Wraps one ALMLClient behind a process-wide singleton tied to a current Activity. Each library
 * request sends the Activity's package name with an anonymous listener; when the reply arrives the
 * listener refills a shared result map, adds a signature check outcome where a receipt is
 * involved, and passes a copy to the caller's Callback. The stored map stays until onResume reads
 * it, shows a dialog for a few error codes and clears it. Other methods open pages, optionally
 * behind a confirmation dialog, and show fixed error dialogs. Call getInstance with an Activity
 * before any request, and unInitialize to release everything.
 */
package jp.co.evbelio.kddi.market.alml;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.HashMap;
import java.util.Map;

import jp.co.evbelio.dialog.Button;
import jp.co.evbelio.dialog.Dialog;

public class Client {
	// ===============================================================
	// Property
	// ===============================================================
	// static
	private static Client mInstance	= null;
	// private
	private ALMLClient		mAlmlClient		= null;
	/**
	 * Activity used for the package name, dialogs and callbacks; replaced by each getInstance call
	 * that passes a non-null Activity.
	 */
	private Activity			mActivity		= null;
	private Boolean			mIsRelease		= null;
	/**
	 * Shared result map reused across requests: each reply clears and refills it, and callers get
	 * a clone, so later replies never change a map they already hold.
	 */
	private HashMap<String, Object>	mResult			= null;
	/**
	 * Last number delivered by the asynchronous getEZNumber request; null until that reply arrives
	 * and again after unInitialize.
	 */
	private String			mEzNumber		= null;
	
	// ===============================================================
	// Constructor/Destructor
	// ===============================================================
	protected Client(Activity activity, boolean isRelease) {
		this._initialize(activity, isRelease);
	}
	
	// ===============================================================
	// Method
	// ===============================================================
	// Protected
	protected boolean _checkSignature(int resultCode, String receipt, String signature) {
		// Signature verification is left to subclasses
		return false;
	}
	
	/**
	 * Only fills what is missing: a null activity keeps the current one, isRelease is taken only
	 * while mIsRelease is null, and an existing ALMLClient is kept. Example: after unInitialize,
	 * getInstance() sets mIsRelease to false and creates a new ALMLClient but leaves mActivity
	 * null.
	 */
	protected void _initialize(Activity activity, boolean isRelease) {
		if (activity != null) {
			this.mActivity = activity;
		}
		
		if (this.mIsRelease == null) {
			this.mIsRelease = isRelease;
		}
		
		if (this.mAlmlClient == null) {
			this.mAlmlClient = new ALMLClient();
		}
	}
	
	/**
	 * Creates the map on first use; with clear true an existing map is emptied, so every reply
	 * starts from no keys.
	 */
	protected HashMap<String, Object> _getResult(boolean clear) {
		if (this.mResult == null) {
			this.mResult = new HashMap<String, Object>();
		}
		else if (clear) {
			this.mResult.clear();
		}
		return this.mResult;
	}
	
	// Public
	public static Client getInstance(Activity activity, boolean isRelease) {
		// The first call constructs the instance; later calls go through _initialize, so a new
		// non-null Activity replaces the stored one while isRelease is ignored unless it was
		// reset.
		if (Client.mInstance == null) {
			Client.mInstance = new Client(activity, isRelease);
		}
		else {
			Client.mInstance._initialize(activity, isRelease);
		}
		return Client.mInstance;
	}
	
	/**
	 * Passing null and false changes nothing on an initialized instance, so this only fetches the
	 * singleton.
	 */
	public static Client getInstance() {
		return Client.getInstance(null, false);
	}
	
	/**
	 * Returns null when there is no telephony service or no SIM operator string, true when the
	 * operator code starts with 440 and its remaining digits fall in one of the listed ranges, and
	 * false otherwise.
	 */
	public static Boolean isSupport(Activity activity) {
		Boolean ret = null;
		TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			String simOperator = tm.getSimOperator();
			if (simOperator != null) {
				if (simOperator.startsWith("440")) {
					// Everything after the first three characters is parsed as a decimal number.
					// Example: "44051" gives 51, which lies in 50 to 56 and returns true; "44010"
					// gives 10 and returns false.
					int mnc = Integer.parseInt(simOperator.substring(3));
					if (
							(mnc >= 7 && mnc <= 8)
							|| (mnc >= 50 && mnc <= 56)
							|| (mnc >= 70 && mnc <= 77)
							|| mnc == 79
							|| (mnc >= 88 && mnc <= 89)
					) {
						ret = true;
					}
					else {
						ret = false;
					}
				}
				else {
					ret = false;
				}
			}
		}
		return ret;
	}
	
	// ---------------------------------------------------------------
	// アップデート系ALML関数 Start --->
	// ---------------------------------------------------------------
	public void unInitialize(boolean clearCache) {
		// The cache is cleared before unbinding because clearCache needs the ALMLClient and
		// mActivity that are nulled below.
		if (clearCache) {
			this.clearCache();
		}
		this.unbind();
		if (this.mResult != null) {
			this.mResult.clear();
			this.mResult = null;
		}
		// After this, bind and the request methods use mAlmlClient and mActivity directly, so a
		// new getInstance call with an Activity must come first; it also takes a fresh isRelease.
		this.mIsRelease = null;
		this.mAlmlClient = null;
		this.mActivity = null;
		this.mEzNumber = null;
	}
	
	public void onResume() {
		// Works on a clone and clears the stored map first, so each stored error shows its dialog
		// at most once even if onResume runs again.
		if (this.mResult != null){
			@SuppressWarnings("unchecked")
			Map<String, Object> result = (Map<String, Object>)this.mResult.clone();
			this.mResult.clear();
			if (result.containsKey("resultCode") && result.get("resultCode") != null) {
				int resultCode = (Integer)result.get("resultCode");
				int message_resourceId;
				// Only these four codes produce a dialog here, a different set from
				// Callback.onResultAction, so a code like -3 is reported when the Activity
				// resumes. Any other code returns with the map already cleared.
				switch (resultCode) {
				case -9:
					message_resourceId = R.string.alml_captcha_error;
					break;
				case -4:
					message_resourceId = R.string.alml_auth_error;
					break;
				case -3:
					message_resourceId = R.string.alml_server_maintenance;
					break;
				case -6:
					message_resourceId = R.string.alml_need_version_up;
					break;
				default:
					return;
				}
				
				// Uses mActivity; the dialog cannot be cancelled from outside and only OK closes
				// it.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.mActivity);
				alertDialogBuilder.setMessage(message_resourceId);
				alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.create().show();
			}
		}
	}
	// ---------------------------------------------------------------
	// アップデート系ALML関数 End   <---
	// ---------------------------------------------------------------
	
	// ---------------------------------------------------------------
	// IALMLClient Start --->
	// ---------------------------------------------------------------
	public Activity getActivity() {
		return this.mActivity;
	}
	
	public int bind() {
		// Returns the library's status code unchanged and binds against the current mActivity.
		int ret = this.mAlmlClient.bind(this.mActivity);
		return ret;
	}
	
	/**
	 * The null check lets unbind run after unInitialize has dropped the client, or twice in a row.
	 */
	public void unbind() {
		if (this.mAlmlClient != null) {
			this.mAlmlClient.unbind();
		}
	}
	
	public void authorizeLicense(final Callback callback, long cache, String seed) {
		this.mAlmlClient.authorizeLicense(this.mActivity.getPackageName(), new ALMLClient.IALMLClientCallback() {
			public void onAuthorizeLicenseResult(int resultCode, String license, String createTime, Map<String, Object> resultInfo) {
				// The shared map is cleared and refilled, then a clone is handed over, so the
				// Callback may keep or change its copy while mResult keeps the original for
				// onResume.
				HashMap<String, Object> result = Client.this._getResult(true);
				result.put("resultCode", resultCode);
				result.put("license", license);
				result.put("createTime", createTime);
				result.put("resultInfo", resultInfo);
				callback.onResult(Client.this.mActivity, (Map<String, Object>)result.clone());
			}
		}, cache, seed);
	}
	
	public void joinMontylyAccount(final Callback callback) {
		this.mAlmlClient.joinMonthlyAccount(this.mActivity.getPackageName(), new ALMLClient.IMonthlyAccountCallback() {
			public void onJoinMonthlyAccountResult(int resultCode, Map<String, Object> resultInfo) {
				HashMap<String, Object> result = Client.this._getResult(true);
				result.put("resultCode", resultCode);
				result.put("resultInfo", resultInfo);
				callback.onResult(Client.this.mActivity, (Map<String, Object>)result.clone());
			}
			public void onResignMonthlyAccountResult(int resultCode, Map<String, Object> resultInfo) {
			}
		});
	}
	
	public void resignMonthlyAccount(final Callback callback) {
		this.mAlmlClient.resignMonthlyAccount(this.mActivity.getPackageName(), new ALMLClient.IMonthlyAccountCallback() {
			public void onJoinMonthlyAccountResult(int resultCode, Map<String, Object> resultInfo) {
			}
			public void onResignMonthlyAccountResult(int resultCode, Map<String, Object> resultInfo) {
				HashMap<String, Object> result = Client.this._getResult(true);
				result.put("resultCode", resultCode);
				result.put("resultInfo", resultInfo);
				callback.onResult(Client.this.mActivity, (Map<String, Object>)result.clone());
			}
		});
	}
	
	public void issueReceipt(final Callback callback, String itemID, String commodityID, String summary) {
		this.mAlmlClient.issueReceipt(this.mActivity.getPackageName(), new ALMLClient.IItemReceiptCallback() {
			public void onIssueReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo) {
				// The signature check runs before the map is reset and its outcome goes under
				// auth; unlike update and confirm, the receipt and signature strings are not put
				// in the map.
				boolean _auth = Client.this._checkSignature(resultCode, receipt, signature);
				HashMap<String, Object> result = Client.this._getResult(true);
				result.put("auth", _auth);
				result.put("resultCode", resultCode);
				result.put("resultInfo", resultInfo);
				callback.onResult(Client.this.mActivity, (Map<String, Object>)result.clone());
			}
			public void onConfirmReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo) {
			}
			public void onInvalidateItemResult(int resultCode, Map<String, Object> resultInfo) {
			}
			public void onUpdateReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo) {
			}
		}, itemID, commodityID, summary);
	}

	/**
	 * アイテムレシートを更新
	 */
	public void updateReceipt(final Callback callback, String itemID, String payInfoID, String commodityID, String summary, String count) {
		this.mAlmlClient.updateReceipt(this.mActivity.getPackageName(), new ALMLClient.IItemReceiptCallback() {
			public void onIssueReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo) {
			}
			public void onConfirmReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo) {
			}
			public void onInvalidateItemResult(int resultCode, Map<String, Object> resultInfo) {
			}
			public void onUpdateReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo) {
				// Same keys as the issueReceipt reply plus the receipt and signature strings, so
				// the Callback can inspect them next to auth.
				boolean _auth = Client.this._checkSignature(resultCode, receipt, signature);
				HashMap<String, Object> result = Client.this._getResult(true);
				result.put("auth", _auth);
				result.put("resultCode", resultCode);
				result.put("receipt", receipt);
				result.put("signature", signature);
				result.put("resultInfo", resultInfo);
				callback.onResult(Client.this.mActivity, (Map<String, Object>)result.clone());
			}
		}, itemID, payInfoID, commodityID, summary, count);
	}

	/**
	 * アイテムレシートを確定
	 */
	public void confirmReceipt(final Callback callback, String itemID, String payInfoID, String commodityID, int validity) {
		this.mAlmlClient.confirmReceipt(this.mActivity.getPackageName(), new ALMLClient.IItemReceiptCallback() {
			public void onIssueReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo) {
			}
			public void onConfirmReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo) {
				boolean _auth = Client.this._checkSignature(resultCode, receipt, signature);
				HashMap<String, Object> result = Client.this._getResult(true);
				result.put("auth", _auth);
				result.put("resultCode", resultCode);
				result.put("receipt", receipt);
				result.put("signature", signature);
				result.put("resultInfo", resultInfo);
				callback.onResult(Client.this.mActivity, (Map<String, Object>)result.clone());
			}
			public void onInvalidateItemResult(int resultCode, Map<String, Object> resultInfo) {
			}
			public void onUpdateReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo) {
			}
		}, itemID, payInfoID, commodityID, validity);
	}

	/**
	 * アイテムを無効化
	 */
	public void invalidateItem(final Callback callback, String itemID, String payInfoID, String commodityID) {
		this.mAlmlClient.invalidateItem(this.mActivity.getPackageName(), new ALMLClient.IItemReceiptCallback() {
			public void onIssueReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo) {
			}
			public void onConfirmReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo) {
			}
			// Invalidation carries no receipt, so no signature check runs and no auth key is
			// added.
			public void onInvalidateItemResult(int resultCode, Map<String, Object> resultInfo) {
				HashMap<String, Object> result = Client.this._getResult(true);
				result.put("resultCode", resultCode);
				result.put("resultInfo", resultInfo);
				callback.onResult(Client.this.mActivity, (Map<String, Object>)result.clone());
			}
			public void onUpdateReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfo) {
			}
		}, itemID, payInfoID, commodityID);
	}
	
	public void getEZNumber(final Callback callback) {
		this.mAlmlClient.getEZNumber(this.mActivity.getPackageName(), new ALMLClient.IEZNumberCallback() {
			public void onGetEZNumberResult(int resultCode, String ezNumber, Map<String, Object> resultInfo) {
				// The number is stored before the callback runs, so getEZNumber() already returns
				// it inside onResult.
				Client.this.mEzNumber = ezNumber;
				HashMap<String, Object> result = Client.this._getResult(true);
				result.put("resultCode", resultCode);
				result.put("ezNumber", ezNumber);
				result.put("resultInfo", resultInfo);
				callback.onResult(Client.this.mActivity, (Map<String, Object>)result.clone());
			}
		});
	}
	
	public String getEZNumber() {
		return this.mEzNumber;
	}
	
	public void clearCache() {
		// Uses mActivity, so it must run while an Activity is set, as unInitialize does before
		// clearing it.
		this.mAlmlClient.clearCache(this.mActivity);
	}
	// ---------------------------------------------------------------
	// IALMLClient End   <---
	// ---------------------------------------------------------------
	
	// ---------------------------------------------------------------
	// オリジナルALML関数 Start --->
	// ---------------------------------------------------------------
	public void openBrowser(Activity activity, String url, boolean isFinishApp) {
		// The address is parsed into a VIEW intent; finish on the given Activity runs only after
		// startActivity has been called.
		Intent _intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(_intent);
		if (isFinishApp) {
			activity.finish();
		}
	}
	
	@SuppressLint("UseValueOf")
	public void openSmartPassRegistPage(Integer titleResourceId, Integer messageResourceId, final boolean isFinishApp) {
		// A null message id skips the dialog and opens the page at once; zero or a negative id
		// falls back to the default message string.
		if (messageResourceId != null) {
			if (messageResourceId <= 0) {
				messageResourceId = R.string.msg_open_smart_page_regist_page;
			}
			// The Context the Button receives is the mActivity passed to Dialog.show, so the cast
			// to Activity inside onClick holds.
			new Dialog().show(this.mActivity, titleResourceId, messageResourceId, false, new Button("OK") {
				public void onClick(DialogInterface dialog, int which, Context context) {
					dialog.dismiss();
					Client.this.openBrowser((Activity)context, Constants.getUrlSmartPassRegistMember(), isFinishApp);
				}
			}, null, null);
		}
		else {
			this.openBrowser(this.mActivity, Constants.getUrlSmartPassRegistMember(), isFinishApp);
		}
	}
	
	public void openSmartPassAppPage(Integer titleResourceId, Integer messageResourceId, final boolean isFinishApp) {
		if (messageResourceId != null) {
			if (messageResourceId <= 0) {
				messageResourceId = R.string.msg_open_smart_pass_app_detail_page;
			}
			new Dialog().show(this.mActivity, titleResourceId, messageResourceId, false, new Button("OK") {
				public void onClick(DialogInterface dialog, int which, Context context) {
					dialog.dismiss();
					Client.this.openBrowser((Activity)context, Constants.getUrlSmartPassApp(), isFinishApp);
				}
			}, null, null);
		}
		else {
			this.openBrowser(this.mActivity, Constants.getUrlSmartPassApp(), isFinishApp);
		}
	}

	/**
	 * Same flow as openSmartPassAppPage, with appId appended to the detail address and the same
	 * default message.
	 */
	public void openSmartPassAppDetailPage(Integer titleResourceId, Integer messageResourceId, final boolean isFinishApp, final String appId) {
		if (messageResourceId != null) {
			if (messageResourceId <= 0) {
				messageResourceId = R.string.msg_open_smart_pass_app_detail_page;
			}
			new Dialog().show(this.mActivity, titleResourceId, messageResourceId, false, new Button("OK") {
				public void onClick(DialogInterface dialog, int which, Context context) {
					dialog.dismiss();
					Client.this.openBrowser((Activity)context, Constants.getUrlSmartPassAppDetail(appId), isFinishApp);
				}
			}, null, null);
		}
		else {
			this.openBrowser(this.mActivity, Constants.getUrlSmartPassAppDetail(appId), isFinishApp);
		}
	}
	
	
	public void showEzNumberNeededDialog() {
		// The button label is read from resources through mActivity, and closing the dialog also
		// finishes that Activity.
		new Dialog().show(this.mActivity, null, R.string.alml_error_notice_ez_number, false, new Button(this.mActivity.getString(R.string.generic_close)) {
			public void onClick(DialogInterface dialog, int which, Context context) {
				dialog.dismiss();
				Client.this.mActivity.finish();
			}
		}, null, null);
	}
	
	public void showNoAuMarketAppDialog() {
		new Dialog().show(this.mActivity, null, R.string.alml_market_app_nothing, false, new Button(this.mActivity.getString(R.string.generic_close)) {
			public void onClick(DialogInterface dialog, int which, Context context) {
				dialog.dismiss();
				// This close button opens the address from getUrlMarketAppDL and keeps the
				// Activity running.
				Client.this.openBrowser(Client.this.mActivity, Constants.getUrlMarketAppDL(), false);
			}
		}, null, null);
	}
	public void showPermissionErrorDialog(){
		new Dialog().show(this.mActivity, null, R.string.alml_permission_error, false, new Button(this.mActivity.getString(R.string.generic_close)) {
			public void onClick(DialogInterface dialog, int which, Context context) {
				dialog.dismiss();
				Client.this.mActivity.finish();
			}
		}, null, null);
		
	}
	public void showApplicationErrorDialog(){
		new Dialog().show(this.mActivity, null, R.string.alml_application_error, false, new Button(this.mActivity.getString(R.string.generic_close)) {
			public void onClick(DialogInterface dialog, int which, Context context) {
				dialog.dismiss();
				Client.this.mActivity.finish();
			}
		}, null, null);
	}
	public void showStatusErrorDialog(){
		// Unlike the other error dialogs here, closing this one only dismisses it and leaves the
		// Activity open.
		new Dialog().show(this.mActivity, null, R.string.alml_apass_status_error, false, new Button(this.mActivity.getString(R.string.generic_close)) {
			public void onClick(DialogInterface dialog, int which, Context context) {
				dialog.dismiss();
			}
		}, null, null);
		
	}
	// ---------------------------------------------------------------
	// オリジナルALML関数 End   <---
	// ---------------------------------------------------------------
}
