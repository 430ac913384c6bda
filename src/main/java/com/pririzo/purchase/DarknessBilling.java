/*
 * Talks to an API server about in-app purchases. Before a purchase it requests a sequence id;
 * afterwards it reports success, consume failure or completion, and it can resend completions left
 * in local storage. Each network method creates the shared DarknessApiClient in mDarknessClient if
 * it is still null, and looks up its endpoint URL by key from the ResourceManager singleton.
 * Completion first saves the signed data and signature through PurchaseTransaction.Store and then
 * posts them; the saved record is removed once the server answers, so completeSavedAllPurchase can
 * resend whatever is left. When no request can be made, completion reruns the init, key exchange
 * and auth steps to rebuild the resources before posting.
 */
package com.pririzo.purchase;

import android.content.Context;
import android.text.TextUtils;

import com.pririzo.PreferenceManager;
import com.pririzo.api.DarknessApiClient;
import com.pririzo.api.DarknessApiException;
import com.pririzo.resource.ResourceManager;
import com.pririzo.util.crypto.DarknessCryptoException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.evbelio.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DarknessBilling {

	/**
	 * Created on first use by whichever network method runs first, then reused by the rest;
	 * canRequest and getNewResources receive it as an argument.
	 */
	private DarknessApiClient mDarknessClient = null;
	/**
	 * Kept exactly as passed in; CompleteSavedAllPurchaseTask passes an application context.
	 */
	private Context mContext = null;
	/**
	 * Sent as the atmid parameter by the two-argument request overloads.
	 */
	private final String ATEAMID_DEFAULT_ID = "-1";
	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public DarknessBilling(Context context) {
		mContext = context;
	}
	
	/**
	 * Billingの事前準備
	 * @param productId
	 * @param ateamId
	 * @return
	 */
	public boolean requestPurchase(String productId, String ateamId) {
		// ロケール取得
		final String locale = Locale.getDefault().toString();

		return notifyRequestPurchase(productId, ATEAMID_DEFAULT_ID, locale);
	}
	
	/**
	 * Billingの事前準備
	 * @param productId
	 * @param ateamId
	 * @return
	 */
	public String requestPurchaseWithReceipt(String productId, String ateamId) {
		// ロケール取得
		final String locale = Locale.getDefault().toString();

		return notifyRequestPurchaseWithReceipt(productId, ATEAMID_DEFAULT_ID, locale);
	}
	/**
	 * Billingの事前準備
	 * @param productId
	 * @param ateamId
	 * @param id 未使用
	 * @return
	 */
	public boolean requestPurchase(String productId, String ateamId, String id) {
		// ロケール取得
		final String locale = Locale.getDefault().toString();
		return notifyRequestPurchase(productId, ateamId, locale);
	}
	
	/**
	 * 購入リクエストを送信し、sequence_idが得られたかを返す
	 * @param productId
	 * @param ateamId
	 * @param locale
	 * @return
	 */
	private boolean notifyRequestPurchase(String productId, String ateamId, String locale) {
		// Every caught failure in the receipt method yields an empty string, so this is true only
		// for a real sequence id. For example, a reply of {"sequence_id":"42"} gives true, while a
		// null response or a reply without that field gives false.
		String receipt = notifyRequestPurchaseWithReceipt(productId,ateamId,locale);
		return (!TextUtils.isEmpty(receipt));
	}
	
	/**
	 * Posts the locale, product id, ateam id and api=json to the purchase.request URL and returns
	 * the sequence_id field of the JSON reply. It returns an empty string when the response is
	 * null, when the body cannot be read or parsed, or when the field is absent, because getString
	 * throws JSONException for a missing key.
	 */
	private String notifyRequestPurchaseWithReceipt(String productId, String ateamId, String locale) {
		String sequence_id = "";
		String url = ResourceManager.getInstance().getUrl("purchase.request");
		
		if (mDarknessClient == null)
			mDarknessClient = new DarknessApiClient(mContext);

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lc", locale));
		params.add(new BasicNameValuePair("pdid", productId));
		params.add(new BasicNameValuePair("atmid", ateamId));
		params.add(new BasicNameValuePair("api", "json"));

		try {
			final HttpResponse response = mDarknessClient.post(url, params);
			if (response == null) {
				return sequence_id;
			}

			// The body is decoded as UTF-8 and must be a single JSON object; a top-level array or
			// plain text throws JSONException, which returns an empty string.
			final String result = EntityUtils.toString(response.getEntity(), "UTF-8");
			LogUtil.d("result = " + result);
			final JSONObject json = new JSONObject(result);

			sequence_id = json.getString("sequence_id");
			LogUtil.d("sequenceId = " + sequence_id);
			if (sequence_id == null) {
				return "";
			}

			return sequence_id;
		}catch (DarknessApiException e) {
			LogUtil.e(e);
			return "";
		}catch (JSONException e) {
			LogUtil.e(e);
			return "";
		}catch (IOException e) {
			LogUtil.e(e);
			return "";
		}
	}

	/**
	 * 購入成功をサーバーに通知
	 * 
	 * @param signedData 
	 */
	public void notifyPurchaseSucceed(String signedData) {
		if (mDarknessClient == null)
			mDarknessClient = new DarknessApiClient(mContext);
		String url = ResourceManager.getInstance().getUrl("purchase.log");
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("inapp_signed_data", signedData));
		try {
			// The response is ignored and an API failure is only logged as a warning, so the
			// caller cannot tell whether the server received the log.
			mDarknessClient.post(url, params);
		} catch (DarknessApiException e) {
			LogUtil.w("notifyPurchaseSucceed() was failed.", e);
		}
	}
	
	/**
	 * Reports a failed consume to the purchase.process URL with a fixed status value, the billing
	 * response code as a decimal string and the order id. Like notifyPurchaseSucceed, it ignores
	 * the response and only logs API failures.
	 */
	public void notifyConsumeFailed(int responseCode, String orderId) {
		if (mDarknessClient == null)
			mDarknessClient = new DarknessApiClient(mContext);
		String url = ResourceManager.getInstance().getUrl("purchase.process");
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("status", "-6"));
		params.add(new BasicNameValuePair("code", Integer.toString(responseCode)));
		params.add(new BasicNameValuePair("orderId", orderId));
		try {
			mDarknessClient.post(url, params);
		} catch (DarknessApiException e) {
			LogUtil.w("notifyConsumeFailed() was failed.", e);
		}
	}

	/**
	 * 購入処理完了を通知
	 * 
	 * @param signedData
	 * @param signature
	 * @return
	 */
	public boolean completePurchase(final String signedData, final String signature) {
		// Saving before posting lets the record outlive a failed or interrupted notification.
		// notifyPurchaseComplete removes it only after a response arrives, which leaves any
		// failure for completeSavedAllPurchase to resend.
		PurchaseTransaction.Store.add(mContext, signedData, signature);
		return notifyPurchaseComplete(signedData, signature);
	}

	/**
	 * 保留中の購入処理が存在するかどうか
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasSavedPurchase(Context context) {
		// Counts any stored entry, including entries that getAll later drops because they fail to
		// decrypt.
		return PurchaseTransaction.Store.hasEntry(context);
	}

	/**
	 * 保留中の購入処理をすべて完了通知する
	 * 
	 * @return
	 */
	public boolean completeSavedAllPurchase() {
		// 保留中の購入処理を取得
		final ArrayList<PurchaseTransaction> transactions = PurchaseTransaction.Store.getAll(mContext);

		// Starts as true, so an empty store reports success. A failure flips it, but the loop
		// still sends every remaining transaction; for example, with three saved entries where the
		// second fails, all three are sent and the result is false.
		boolean result = true;
		for (PurchaseTransaction purchase : transactions) {
			if (!notifyPurchaseComplete(purchase.signedData, purchase.signature)) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 購入が完了した事をApiServerに送信
	 * 
	 * @param signedData
	 * @param signature
	 * @return
	 */
	private boolean notifyPurchaseComplete(final String signedData, final String signature) {
		// If no request can be made and the resources cannot be refetched, this returns false
		// without posting, and the stored record stays. Otherwise the result depends on the
		// response checks below.
		LogUtil.d();
		if (mDarknessClient == null)
			mDarknessClient = new DarknessApiClient(mContext);

		// リクエストできない状態ならリソースを取り直す。失敗したらfalseを返す
		if (!canRequest(mDarknessClient)) {
			final JSONObject initInfo = this.getNewResources(mDarknessClient);
			if (initInfo == null) {
				return false;
			}
			// Initializes ResourceManager from the fetched resources before the purchase.complete
			// URL is looked up below.
			ResourceManager.init(mContext, initInfo);
		}

		String url = ResourceManager.getInstance().getUrl("purchase.complete");
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("inapp_signed_data", signedData));
		params.add(new BasicNameValuePair("inapp_signature", signature));

		LogUtil.d("inapp_signed_data = " + signedData);
		LogUtil.d("inapp_signature = " + signature);

		// Stays true unless an exception is caught; a null response or a null field returns false
		// directly.
		boolean result = true;
		try {
			final HttpResponse response = mDarknessClient.post(url, params);
			if (response == null) {
				return false;
			}

			// 購入記録削除
			PurchaseTransaction.Store.remove(mContext, signedData, signature);

			final String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
			LogUtil.d("result = " + strResult);
			// The reply must be a JSON array of objects, each carrying sequence_id, product_id,
			// transaction_id and purchase_at; otherwise getString throws JSONException and the
			// method returns false. An empty array returns true.
			final JSONArray jsonArray = new JSONArray(strResult);

			int length = jsonArray.length();
			for (int i = 0; i < length; ++i) {
				final JSONObject json = jsonArray.getJSONObject(i);

				final String sequenceId = json.getString("sequence_id");
				final String productId = json.getString("product_id");
				final String transactionId = json.getString("transaction_id");
				final String purchaseId = json.getString("purchase_at");

				LogUtil.d("sequenceId = " + sequenceId);
				LogUtil.d("productId = " + productId);
				LogUtil.d("transactionId = " + transactionId);
				LogUtil.d("purchaseId = " + purchaseId);

				if (sequenceId == null) {
					return false;
				} else if (productId == null) {
					return false;
				} else if (transactionId == null) {
					return false;
				} else if (purchaseId == null) {
					return false;
				}
			}

		} catch (DarknessApiException e) {
			LogUtil.e(e);
			result = false;
		} catch (IOException e) {
			LogUtil.e(e);
			result = false;
		} catch (JSONException e) {
			LogUtil.e(e);
			result = false;
		}

		return result;
	}

	/**
	 * True only when ResourceManager already has an instance and a ping returns a non-null object.
	 * A DarknessApiException from the ping is swallowed and counts as false, which sends the
	 * caller into getNewResources.
	 */
	private boolean canRequest(DarknessApiClient client) {
		if (!ResourceManager.hasInstance()) {
			return false;
		}

		// ping
		try {
			JSONObject response = client.getPingInfo();
			if (response != null) {
				return true;
			}
		} catch (DarknessApiException e) {
		}

		return false;
	}

	/**
	 * DarknessServerから新しいリソース情報を取得する
	 * 
	 * @return
	 */
	private JSONObject getNewResources(DarknessApiClient client) {
		// Runs the bootstrap chain in order, each step feeding the next. The init info gives
		// initial_url, unless is_maintenance is true, which returns null. Posting the RSA public
		// key to initial_url gives an auth url and a hash, and the hash is saved as the shared key
		// before postAuth and getResourceInfo run. The auth reply names the resources location
		// that getResourceInfo fetches. Any API, crypto or JSON error is logged and yields null.
		try {
			JSONObject initInfo = client.getInitInfo();
			if (initInfo.getBoolean("is_maintenance")) {
				return null;
			}

			JSONObject authInfo = client.postRsaPublicKey(initInfo.getString("initial_url"));
			// ResourceManager#getInstance()が使えないのでURLを取り出す
			String url = authInfo.getString("url");
			PreferenceManager.getInstance().setSharedKey(authInfo.getString("hash"), mContext);

			JSONObject resourceInfo = client.postAuth(url);
			JSONObject newResources = client.getResourceInfo(resourceInfo.getString("resources"));

			return newResources;

		} catch (DarknessApiException e) {
			LogUtil.e(e);
		} catch (DarknessCryptoException e) {
			LogUtil.e(e);
		} catch (JSONException e) {
			LogUtil.e(e);
		}

		return null;
	}
}
