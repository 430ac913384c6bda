/*
 * Puts the app's server in front of the base billing service. A purchase request reaches the base
 * service only after the server returns a sequence id, and a purchase-state change is handled only
 * after the server accepts its signed data. Purchase-information commands send a start notice
 * whose outcome is ignored. Each helper creates its own DarknessApiClient and releases it on every
 * path. Server URLs come from the shared ResourceManager, which is re-initialised when canRequest
 * fails.
 */
package com.pririzo.purchase;

import android.content.Intent;

import com.android.vending.billing.BillingService;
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
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DarknessBillingService extends BillingService {
	
	/**
	 * Returns false without calling the base service when the server refuses or any step fails;
	 * the default locale string, such as "ja_JP", is sent with the product id.
	 */
	@Override
	public boolean requestPurchase(String productId, String developerPayload) {

		String loc = Locale.getDefault().toString();
		boolean isAllow = notifyRequestPurchase(productId, loc);
		if (!isAllow) {
			return false;
		}
		return super.requestPurchase(productId, developerPayload);

	}
	
	@Override
	public void handleCommand(Intent intent, int startId) {
		LogUtil.d();
		
		String action = intent.getAction();
		// Starts true, so actions other than the two handled below are always passed to the base
		// service.
		boolean isAllowCommand = true;
		
		if ("com.example.dungeons.GET_PURCHASE_INFORMATION".equals(action)) {
			// 購入処理開始通知を送る
			String notifyId = intent.getStringExtra("notification_id");
			LogUtil.d(action + " notifyId = " + notifyId);
			// The outcome is not checked, so this action is forwarded regardless.
			notifyPurchaseProcess();
			
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			// 購入処理完了通知を送る
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");
			// A false result stops the base service from processing the state change at all.
			isAllowCommand = notifyPurchaseComplete(signedData, signature);
		}
		
		LogUtil.d(action + " isAllowCommand = " + isAllowCommand);
		
		if (isAllowCommand) {
			super.handleCommand(intent, startId);
		}

	}
	


	/**
	 * Posts lc and pdid and succeeds only when the body is a JSON object with sequence_id; a null
	 * response, a missing key, bad JSON or any API or I/O error gives false.
	 */
	private boolean notifyRequestPurchase(String productId, String loc) {
		boolean isAllow = false;
		
		String url = ResourceManager.getInstance().getUrl(ResourceManager.URL_PURCHASE_REQUEST);
		
		DarknessApiClient client = new DarknessApiClient(this.getApplicationContext());
		
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		
		// HTTPパラメータを作成
		nvpList.add(new BasicNameValuePair("lc", loc));
		nvpList.add(new BasicNameValuePair("pdid", productId));
		
		try {
			HttpResponse res = client.post(url, nvpList);
			
			// レスポンス周りの処理
			if (res == null) {
				return false;
			}
			
			// レスポンスを取得
			String result = EntityUtils.toString(res.getEntity(), "UTF-8");
			LogUtil.d("result = " + result);
			
			// レスポンスからシーケンスIDを取得
			String sequenceId = null;
			JSONObject jsonObject = new JSONObject(result);
			sequenceId = jsonObject.getString("sequence_id"); 
			LogUtil.d("sequenceId = " + sequenceId);
			
			if (sequenceId == null) {
				return false;
			}
			
			isAllow = true;
			
		} catch (DarknessApiException e) {
			LogUtil.e(e);
		} catch (ParseException e) {
			LogUtil.e(e);
		} catch (JSONException e) {
			LogUtil.e(e);
		} catch (IOException e) {
			LogUtil.e(e);
		} finally {
			// Runs for every exit from the try, including the early returns.
			client.release();
		}
		
		return isAllow;
	}

	/**
	 * Sends a parameterless POST to the process URL only when canRequest passes; the response and
	 * any API error are discarded.
	 */
	private void notifyPurchaseProcess() {

		DarknessApiClient client = new DarknessApiClient(getApplicationContext());

		if (!canRequest(client)) {
			client.release();
		} else {
			// 決済処理開始を通知する
			String url = ResourceManager.getInstance().getUrl(
					ResourceManager.URL_PURCHASE_PROCESS);
			try {
				client.post(url, null);
			} catch (DarknessApiException e) {
				LogUtil.e(e);
			} finally {
				client.release();
			}
		}
	}

	
	
	/**
	 * Returns true only when the reply is a JSON array whose every object has sequence_id,
	 * product_id, transaction_id and purchase_at; an empty array passes, since the loop then never
	 * runs.
	 */
	private boolean notifyPurchaseComplete(String signedData, String signature) {
		LogUtil.d();
		
		DarknessApiClient client = new DarknessApiClient(getApplicationContext());
		// If there is no ResourceManager instance or the ping fails, the whole handshake is rerun
		// for fresh resources, and the same client is then reused for the completion post.
		if (!canRequest(client)) {
			JSONObject json = getNewResources(client);
			if (json == null) {
				client.release();
				return false;
			}
			ResourceManager.init(getApplicationContext(), json);
		}
		
		String url = ResourceManager.getInstance().getUrl(ResourceManager.URL_PURCHASE_COMPLATE);
		
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("inapp_signed_data", signedData));
		nvpList.add(new BasicNameValuePair("inapp_signature", signature));
		
		try {
			HttpResponse res = client.post(url, nvpList);
			
			// レスポンスを取得
			if (res == null) {
				return false;
			}
			
			String result = EntityUtils.toString(res.getEntity(), "UTF-8");
			LogUtil.d("result = " + result);
			
			// レスポンス解析
			JSONArray jsonArray = new JSONArray(result);
			
			String sequenceId = null;
			String productId = null;
			String transactionId = null;
			String purchaseId = null;
			
			int count = jsonArray.length();
			// A missing key makes getString throw JSONException, which the catch below turns into
			// false for the whole batch.
			for (int i = 0; i < count; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				sequenceId = jsonObject.getString("sequence_id"); 
				productId = jsonObject.getString("product_id");
				transactionId = jsonObject.getString("transaction_id");
				purchaseId = jsonObject.getString("purchase_at");
				
				LogUtil.d("sequenceId = " + sequenceId);
				LogUtil.d("productId = " + productId);
				LogUtil.d("transactionId = " + transactionId);
				LogUtil.d("purchaseId = " + purchaseId);
				
				if (sequenceId == null) {
					return false;
				}
				if (productId == null) {
					return false;
				}
				if (transactionId == null) {
					return false;
				}
				if (purchaseId == null) {
					return false;
				}
			}
			
		} catch (DarknessApiException e) {
			LogUtil.e(e);
			return false;
		} catch (ParseException e) {
			LogUtil.e(e);
			return false;
		} catch (IOException e) {
			LogUtil.e(e);
			return false;
		} catch (JSONException e) {
			LogUtil.e(e);
			return false;
		} finally {
			// リソースの解放
			client.release();
		}
		
		return true;
	}
	
	
	
	
	/**
	 * True only when a ResourceManager instance exists and a ping returns non-null; with no
	 * instance no ping is sent, and a ping error counts as unreachable.
	 */
	private boolean canRequest(DarknessApiClient client) {
		boolean canRequest = false;
		
		if (ResourceManager.hasInstance()) {
			try {
				if (client.getPingInfo() != null) {
					canRequest = true;
				} else {
					canRequest = false;
				}
			} catch (DarknessApiException e) {
				// 疎通できない場合はリクエスト不可とする
			}
		}
		
		return canRequest;
	}
	
	/**
	 * Handshake: fetch init info; unless is_maintenance, post the RSA public key to initial_url,
	 * authenticate at the returned url and fetch the resources JSON. Returns null during
	 * maintenance or on any API, crypto or JSON error.
	 */
	private JSONObject getNewResources(DarknessApiClient client) {
		
		JSONObject json = null;
		
		try {
			// initial初期化呼び出し
			JSONObject jsonObj = client.getInitInfo();
			boolean isMaintenance = jsonObj.getBoolean("is_maintenance");
			if (isMaintenance) {
				// メンテナンス中はリソースを取得しない
			} else {
				// RSAの公開鍵を送信
				JSONObject keyJson = client.postRsaPublicKey(jsonObj.getString("initial_url"));
				String authUrl = keyJson.getString("url");
				// This hash is saved as the shared key before authentication, so it stays stored
				// even if a later step fails.
				String sharedKey = keyJson.getString("hash");
				// 暗号鍵を保存
				PreferenceManager.getInstance().setSharedKey(sharedKey, getApplicationContext());
				
				// 認証後のリソース取得処理を行う
				JSONObject authJson = client.postAuth(authUrl);
				String resourceUrl = authJson.getString("resources");
				
				// リソース取得処理
				json = client.getResourceInfo(resourceUrl);
			}
		} catch (DarknessApiException e) {
			LogUtil.e(e);
		} catch (DarknessCryptoException e) {
			LogUtil.e(e);
		} catch (JSONException e) {
			LogUtil.e(e);
		}
		
		return json;
	}
	
	
}
