/*
 * Sends the ateamid login through a Volley RequestQueue instead of the blocking client.
 * loginAteamId encrypts the token with RC4 and the shared key, Base64-encodes it and posts it as a
 * form field on a DarknessRequest. DarknessRequest shares cookies with the WebView's
 * CookieManager: it sends that manager's cookies for the configured domain, stores any Set-Cookie
 * header from the reply there, and adds the identifier header. Results arrive on the given
 * listeners, not as return values.
 */
package com.pririzo.api;

import android.content.Context;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.pririzo.Config;
import com.pririzo.PreferenceManager;
import com.pririzo.resource.ResourceManager;
import com.pririzo.util.crypto.DarknessCryptoException;
import com.pririzo.util.crypto.RC4;

import java.util.HashMap;
import java.util.Map;

import jp.co.evbelio.sdk.ateamid.JsonObjectWithParamRequest;

import org.json.JSONObject;

public final class DarknessVolleyApiClient {
	private static final String AJAX_API_ATEAMID = "api.ateamid";

	/**
	 * Result strings for the binding call; this class does not compare replies against them.
	 */
	public static final String ATEAMID_SUCCESS_NEW_BINDED = "new_binded";
	public static final String ATEAMID_SUCCESS_MIGRATION = "migration";
	public static final String ATEAMID_SUCCESS_ALREADY_BINDED = "already_binded";
	public static final String ATEAMID_ERROR_PLAYER_NOT_FOUND = "player_not_found";
	public static final String ATEAMID_ERROR_ALREADY_BINDED_ATEAMID = "already_binded_ateamid";
	public static final String ATEAMID_ERROR_ALREADY_BINDED_PLAYER = "already_binded_player";
	public static final String ATEAMID_ERROR_UNAUTHORIZED = "unauthorized";

	private final Context mContext;
	private final RequestQueue mRequestQueue;


	public DarknessVolleyApiClient(Context context, RequestQueue requestQueue) {
		// Keeps the application context, so a request waiting in the queue does not hold a
		// shorter-lived context.
		this.mContext = context.getApplicationContext();
		this.mRequestQueue = requestQueue;
	}

	public void loginAteamId(String token, final Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
		String url = ResourceManager.getInstance().getUrl(AJAX_API_ATEAMID);

		byte[] encrypted;
		try {
			// getBytes() uses the platform charset. If encryption fails, errorListener is called
			// at once and nothing is queued.
			encrypted = RC4.encrypt(token.getBytes(), PreferenceManager.getInstance().getSharedKey());
		} catch (DarknessCryptoException e) {
			errorListener.onErrorResponse(new VolleyError(e));
			return;
		}

		final String encryptedToken = Base64.encodeToString(encrypted, Base64.DEFAULT);

		DarknessRequest darknessRequest = new DarknessRequest(mContext, Request.Method.POST, url, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				// A reply without status or payload goes to errorListener as an empty VolleyError.
				// The value of status is not checked, so a reply with a nonzero status still
				// reaches listener.
				if(json.has("status") && json.has("payload")) {
					listener.onResponse(json);
				} else {
					errorListener.onErrorResponse(new VolleyError());
				}
			}
		}, errorListener) {
			// Volley form-encodes this map into the POST body. Here the method is newlogin,
			// whereas bindAteamIdInfo in the blocking client sends login.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "newlogin");
				params.put("atmid_token", encryptedToken);
				return params;
			}
		};
		mRequestQueue.add(darknessRequest);
	}

	static class DarknessRequest extends JsonObjectWithParamRequest {
		private final String mUuid;
		private final String mDomain;

		public DarknessRequest(final Context context, final int method, final String url, final Listener<JSONObject> listener, final ErrorListener errorListener) {
			super(method, url, listener, errorListener);
			mDomain = Config.getDomain(context);
			mUuid = PreferenceManager.getInstance().getEncodedUuid(context);
			// 10-second timeout with zero retries, so a login that times out is reported once and
			// never sent again; the backoff multiplier of 1 has no effect without retries.
			this.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
			// parseNetworkResponse calls CookieSyncManager.getInstance().sync(), so an instance
			// must exist before the reply arrives.
			CookieSyncManager.createInstance(context);
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			// Volley's headers map holds one value per name, so when the server sends several
			// Set-Cookie headers, only one of them is seen here.
			String cookieString = response.headers.get("Set-Cookie");
			if (cookieString != null && cookieString.length() > 0) {
				CookieManager.getInstance().setCookie(mDomain, cookieString);
				CookieSyncManager.getInstance().sync();
			}
			return super.parseNetworkResponse(response);
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			Map<String, String> headers = new HashMap<String, String>();
			Map<String, String> parentHeaders = super.getHeaders();
			if (parentHeaders != null) {
				headers.putAll(parentHeaders);
			}

			// Cookies are read fresh each time the request is sent, so cookies written by
			// setCookieToWebView or by earlier replies are included.
			String cookieString = CookieManager.getInstance().getCookie(mDomain);
			if (cookieString != null && cookieString.length() > 0) {
				headers.put("cookie", cookieString);
			}
			headers.put("X-Custom-Identifier", mUuid);

			return headers;
		}
	}
}
