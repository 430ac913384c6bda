/*
 * Talks to the game server through one shared Apache HttpClient whose cookie store is kept in step
 * with the WebView's CookieManager. The constructor loads WebView cookies into the store, and
 * release() writes them back before shutting the connection pool down. Most calls go through
 * doRequest, which turns any non-200 status or I/O failure into a DarknessApiException. getJson
 * then parses the body as UTF-8 text, while getDecryptedJson first runs the raw bytes through
 * RC4.decrypt with the shared key from PreferenceManager. getInitInfo starts from an empty cookie
 * store, postAuth sends an RC4-encrypted, Base64 device report, and the player, ping and binding
 * calls look up their URLs in ResourceManager by key.
 */
package com.pririzo.api;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.pririzo.AsuiroUserManager;
import com.pririzo.Config;
import com.pririzo.PreferenceManager;
import com.pririzo.R;
import com.pririzo.resource.Ping;
import com.pririzo.resource.Player;
import com.pririzo.resource.PlayerRef;
import com.pririzo.resource.ResourceManager;
import com.pririzo.util.crypto.DarknessCryptoException;
import com.pririzo.util.crypto.RC4;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.evbelio.sdk.social.FacebookController;
import jp.co.evbelio.sdk.social.TwitterController;
import jp.co.evbelio.util.ApplicationUtil;
import jp.co.evbelio.util.DeviceUtil;
import jp.co.evbelio.util.LogUtil;
import jp.co.evbelio.util.TextUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DarknessApiClient {
	/**
	 * Keys passed to ResourceManager.getUrl to look up endpoint URLs; they are not URLs
	 * themselves.
	 */
	private static final String AJAX_API_PLAYER = "api.player";
	private static final String AJAX_API_PING = "api.ping";
	private static final String AJAX_API_ATEAMID = "api.ateamid";

	/**
	 * Extra fields for postAuth's JSON body. setAuthParam creates the map lazily, so it stays null
	 * until the first call, and postAuth then starts from an empty object.
	 */
	protected Map<String, Object> mAuthParams = null;

	private final Context mContext;
	/**
	 * Per-client request context. The constructor binds mCookieStore into it, so every call made
	 * through doRequest sends cookies from that store and stores the cookies the server sets.
	 */
	private final HttpContext mHttpContext;
	/**
	 * Cookies for all requests that use mHttpContext. It is filled from the WebView at
	 * construction and copied back by setCookieToWebView.
	 */
	private final CookieStore mCookieStore;
	/**
	 * Backed by a thread-safe connection manager, so one client can serve concurrent calls. After
	 * release() shuts its pool down it can no longer run requests.
	 */
	protected HttpClient mHttpClient;

	public DarknessApiClient(Context context) {
		mContext = context;

		mHttpClient = new ThreadSafeHttpClient();

		mHttpContext = new BasicHttpContext();

		mCookieStore = new BasicCookieStore();

		// setCookieToWebView calls CookieSyncManager.getInstance().sync(), which needs an instance
		// to exist, so the instance is created here before any later sync.
		CookieSyncManager.createInstance(mContext);
		setCookieToHttpClient();
		// Without this attribute the client would fall back to its own store, and the cookies
		// loaded above would not be sent.
		mHttpContext.setAttribute(ClientContext.COOKIE_STORE, mCookieStore);
	}

	protected ResourceManager getResourceManager(){
		return ResourceManager.getInstance();
	}

	/**
	 * Joins three device identifiers into one string and hashes it with TextUtil.sha1. Java string
	 * concatenation turns a null part into the text "null", so a hash is still produced. If the
	 * algorithm is missing, the error is logged and null is returned.
	 */
	public static String getDarknessDeviceId(Context context) {
		String imei = DeviceUtil.getImei(context);
		LogUtil.d("IMEI : " + imei);

		String macAddress = DeviceUtil.getMacAddress(context);
		LogUtil.d("MAC Address : " + macAddress);

		String androidId = DeviceUtil.getAndroidId(context);
		LogUtil.d("AndroidID : " + androidId);

		String darknessDeviceId = null;
		try {
			darknessDeviceId = TextUtil.sha1(imei + macAddress + androidId);
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e("sha1 error : ", e);
		}

		LogUtil.d("darkness device id : " + darknessDeviceId);

		return darknessDeviceId;
	}

	/**
	 * Copies cookies back to the WebView first, because after shutdown mHttpClient can't run
	 * requests; this must be the last call made on the instance.
	 */
	public void release() {
		setCookieToWebView();
		mHttpClient.getConnectionManager().shutdown();
	}

	/**
	 * Parses the WebView cookie header for the configured domain. For example, "a=1; b=x=y" gives
	 * the cookie a with value 1 and the cookie b with value x=y, because split is limited to 2
	 * parts; a part with no "=" becomes a cookie with an empty value.
	 */
	public void setCookieToHttpClient() {
		String cookie = CookieManager.getInstance().getCookie(Config.getDomain(mContext));
		if (cookie == null) {
			return;
		}
		String[] cookies = cookie.split(";");
		for (String line : cookies) {
			line = line.trim();
			String[] namevalue = line.split("=", 2);
			int length = namevalue.length;
			if (length < 1) {
				continue;
			}
			String name = namevalue[0];
			String value = "";
			if (1 < length) {
				value = namevalue[1];
			}
			BasicClientCookie cookieObj = new BasicClientCookie(name, value);
			// A cookie domain has no port (the local_domain setting may carry one).
			cookieObj.setDomain(Config.getDomain(mContext).split(":")[0]);
			// BasicCookieStore replaces an existing cookie with the same name, domain and path, so
			// calling this again does not add duplicates.
			mCookieStore.addCookie(cookieObj);
		}
	}

	/**
	 * Writes each stored cookie to the WebView as name=value for the configured domain. Attributes
	 * such as path and expiry are not copied, and the sync after each cookie persists it.
	 */
	public void setCookieToWebView() {
		List<Cookie> list = mCookieStore.getCookies();

		if (list.isEmpty() == false) {
			CookieManager cookieManager = CookieManager.getInstance();
			for (Cookie cookie : list) {
				String cookieString = cookie.getName() + "=" + cookie.getValue();
				cookieManager.setCookie(Config.getDomain(mContext), cookieString);
				CookieSyncManager.getInstance().sync();
			}
		}
	}

	/**
	 * Runs the request with the shared context so cookies apply. On 200 the caller owns the
	 * response and must read its entity. On any other status the body is discarded and the code
	 * goes into the exception. Transport errors are wrapped with getStatusCode() left at 0.
	 */
	public HttpResponse doRequest(HttpUriRequest request) throws DarknessApiException {
		try {
			HttpResponse response = mHttpClient.execute(request, mHttpContext);
			final int code = response.getStatusLine().getStatusCode();
			if (code != HttpStatus.SC_OK) {
				// Frees the connection; the manager lends only two per host.
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
				throw new DarknessApiException(code);
			}
			return response;
		} catch (ClientProtocolException e) {
			throw new DarknessApiException(e);
		} catch (IOException e) {
			throw new DarknessApiException(e);
		}
	}

	/**
	 * Form-encodes the parameters, adds the identifier header and sends the request through
	 * doRequest. Null parameters send a POST with no body, and the caller must consume the entity
	 * of the returned response.
	 */
	public HttpResponse post(String url, List<NameValuePair> postParams) throws DarknessApiException {
        LogUtil.d("url = " + url);
		PreferenceManager prefManager = PreferenceManager.getInstance();
		HttpPost httpPost = new HttpPost(url);

		try {
			if (postParams != null) {
				httpPost.setEntity(new UrlEncodedFormEntity(postParams));
			}
			httpPost.addHeader("X-Custom-Identifier", prefManager.getEncodedUuid(mContext));

			return doRequest(httpPost);
		} catch (UnsupportedEncodingException e) {
			throw new DarknessApiException(e);
		}
	}

	/**
	 * Reads the whole body as UTF-8 text and parses it as one JSON object. A body that is not an
	 * object, such as an array, raises JSONException, which is rethrown as DarknessApiException.
	 */
	public JSONObject getJson(HttpUriRequest request) throws DarknessApiException {
		HttpResponse res = doRequest(request);
		try {
			final String contents = EntityUtils.toString(res.getEntity(), "UTF-8");
			return new JSONObject(contents);
		} catch (IOException e) {
			throw new DarknessApiException(e);
		} catch (JSONException e) {
			throw new DarknessApiException(e);
		}
	}

	/**
	 * The body is taken as raw bytes, with no Base64 step, and decrypted with the shared key
	 * before parsing. I/O and parse errors become DarknessApiException, while
	 * DarknessCryptoException passes through to the caller.
	 */
	public JSONObject getDecryptedJson(HttpUriRequest request) throws DarknessApiException, DarknessCryptoException {
		HttpResponse res = doRequest(request);
		try {
			final byte[] contents = EntityUtils.toByteArray(res.getEntity());
			byte[] decrypt = RC4.decrypt(contents, PreferenceManager.getInstance().getSharedKey());
			return new JSONObject(new String(decrypt, "UTF-8"));
		} catch (IOException e) {
			throw new DarknessApiException(e);
		} catch (JSONException e) {
			throw new DarknessApiException(e);
		}
	}

	/**
	 * Clears the store first, so no WebView cookies or cookies from earlier calls are sent, and
	 * only cookies this reply sets remain. The query holds the app version and the default locale,
	 * plus the package name when it equals the jp_kddi_package_name resource.
	 */
	public JSONObject getInitInfo() throws DarknessApiException{
		// 入ってたcookieを一度破棄
		mCookieStore.clear();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ver", ApplicationUtil.getAppVersionName(mContext)));
		params.add(new BasicNameValuePair("locale", Locale.getDefault().toString()));

		if (mContext.getString(R.string.jp_kddi_package_name).equals(mContext.getPackageName())) {
			params.add(new BasicNameValuePair("package", mContext.getPackageName()));
		}

		// Parameters are UTF-8 percent-encoded into the query string, for example
		// ?ver=1.2&locale=ja_JP; the GET itself has no body.
		String url = Config.getInitialUrl(mContext) + "?" + URLEncodedUtils.format(params, HTTP.UTF_8);

		HttpGet get = new HttpGet(url);
		PreferenceManager pref = PreferenceManager.getInstance();
		get.addHeader("X-Custom-Identifier", pref.getEncodedUuid(mContext));
		return getJson(get);
	}

	/**
	 * Posts the encoded RSA public key from PreferenceManager with the app version and parses the
	 * plain JSON reply. Unlike getInitInfo and postAuth, it adds no identifier header.
	 */
	public JSONObject postRsaPublicKey(String url) throws DarknessApiException {
		PreferenceManager prefManager = PreferenceManager.getInstance();

		HttpPost post = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pk", prefManager.getEncodedRsaPublicKey(mContext)));
		params.add(new BasicNameValuePair("ver", ApplicationUtil.getAppVersionName(mContext)));

		try {
			post.setEntity(new UrlEncodedFormEntity(params));
		} catch (UnsupportedEncodingException e) {
			throw new DarknessApiException(e);
		}

		return getJson(post);
	}

	/**
	 * A later value for the same key overwrites an earlier one. Keys that postAuth sets itself,
	 * such as app_version, are overwritten by postAuth.
	 */
	public void setAuthParam(String key, Object value) {
		if(null == mAuthParams){
			mAuthParams = new HashMap<String, Object>();
		}
		mAuthParams.put(key, value);
	}

	/**
	 * Empties the map but keeps it, so afterwards postAuth sends only the fields it sets itself.
	 */
	public void clearAuthParams() {
		if (mAuthParams != null) {
			mAuthParams.clear();
		}
	}

	/**
	 * Builds a JSON report from mAuthParams plus app, OS, device and account fields. It
	 * RC4-encrypts the report with the shared key, Base64-encodes it into the single form field
	 * ec, and expects an encrypted reply that getDecryptedJson decrypts with the same key.
	 */
	public JSONObject postAuth(String url) throws DarknessApiException, DarknessCryptoException {
		PreferenceManager prefManager = PreferenceManager.getInstance();

		HttpPost post = new HttpPost(url);

		try {
			JSONObject json;
			if(mAuthParams != null) {
				json = new JSONObject(mAuthParams);
			} else {
				json = new JSONObject();
			}

			// A single space stands for "no token" when notifications are off.
			String deviceToken = " ";
			if(PreferenceManager.getInstance().isNotificationEnabled(mContext)) {
                deviceToken = FirebaseInstanceId.getInstance().getToken();
			}
			json.put("app_version", ApplicationUtil.getAppVersionName(mContext));
			json.put("sys_version", Build.VERSION.RELEASE);
			json.put("device_name", Build.DEVICE);
			json.put("device_hardware", Build.HARDWARE);
			json.put("device_manufacturer", Build.MANUFACTURER);
			json.put("device_model", Build.MODEL);
			json.put("device_token", deviceToken);
			// The platform flags are sent as 1 or 0, while hardware_accelerated below is put as a
			// JSON boolean.
			json.put("pf_twitter", TwitterController.getInstance().isAuthed() ? 1 : 0);
			json.put("pf_facebook", FacebookController.getInstance().isAuthed() ? 1 : 0);
			json.put("device_id", getDarknessDeviceId(mContext));
			json.put("account_id", prefManager.getUuid(mContext));
			String installer = ApplicationUtil.getInstallerPackageName(mContext);
			// A missing installer is sent as the text "null" rather than left out.
			json.put("installer", installer == null ? "null" : installer);
			json.put("package", mContext.getPackageName());
			json.put("hardware_accelerated", PreferenceManager.getInstance().isHardwareAccelerated(mContext));

			// Any failure in this block, including a timeout from get(), is recorded as
			// asuiro_client_exception text and the report is still sent. asuiro_is_enabled stays
			// "true" either way, because it is put before anything can fail.
			try {
				json.put("asuiro_is_enabled", "true");

				ExecutorService executor = Executors.newCachedThreadPool();
				// Runs AsuiroUserManager as a task on a pool thread, and get() blocks this thread
				// for at most AsuiroUserManager.TIMEOUT_SEC seconds. The task's result supplies
				// the getters used below.
				AsuiroUserManager asuiroUserManager = executor.submit(new AsuiroUserManager(mContext)).get(AsuiroUserManager.TIMEOUT_SEC, TimeUnit.SECONDS);

				json.put("asuiro_idfa", asuiroUserManager.getParamId());
				json.put("asuiro_is_limit_tracking", asuiroUserManager.getParamIsLimit());
				json.put("asuiro_device", asuiroUserManager.getParamDevice());
				json.put("asuiro_os", asuiroUserManager.getParamOs());
				json.put("asuiro_os_version", asuiroUserManager.getParamOsVersion());
				json.put("asuiro_app_version", asuiroUserManager.getParamAppVersion());
				json.put("asuiro_country", asuiroUserManager.getParamCountry());
				json.put("asuiro_language", asuiroUserManager.getParamLanguage());
				json.put("asuiro_carrier", asuiroUserManager.getParamCarrier());

				executor.shutdown();
			} catch (Exception e) {
				json.put("asuiro_client_exception", e.toString());
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// getBytes() uses the platform default charset, which is UTF-8 on Android.
			// Base64.DEFAULT output contains line breaks, which the form encoding then escapes.
			String enc_json = Base64.encodeToString(RC4.encrypt(json.toString().getBytes(), prefManager.getSharedKey()), Base64.DEFAULT);
			params.add(new BasicNameValuePair("ec", enc_json));

			post.setEntity(new UrlEncodedFormEntity(params));
			post.addHeader("X-Custom-Identifier", prefManager.getEncodedUuid(mContext));

			// The reply goes through doRequest, so cookies the server sets during auth are stored
			// in mCookieStore.
			return getDecryptedJson(post);
		} catch (JSONException e) {
			throw new DarknessApiException(e);
		} catch (UnsupportedEncodingException e) {
			throw new DarknessApiException(e);
		}
	}

	/**
	 * A plain GET with no identifier header whose encrypted reply is decoded as in
	 * getDecryptedJson.
	 */
	public JSONObject getResourceInfo(String url) throws DarknessApiException, DarknessCryptoException {
		HttpGet get = new HttpGet(url);
		return getDecryptedJson(get);
	}

	/**
	 * Streams the body into a new file in the cache directory, named after the current time in
	 * milliseconds with a .zip suffix, and returns that file to the caller. listener must be
	 * non-null, because it is called after each chunk is written.
	 */
	public File downloadResource(String url, DownloadProgressListener listener) throws DarknessApiException {
		final String TEMP_FILE_DIR = mContext.getCacheDir().getAbsolutePath();
		final String TEMP_FILE_NAME = new Date().getTime() + ".zip";

		LogUtil.d(TEMP_FILE_NAME);
		try {

			HttpGet httpGet = new HttpGet(url);

			// Executed without mHttpContext, so the cookies in mCookieStore are not sent with the
			// download.
			HttpResponse response = mHttpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				File tempFile = new File(TEMP_FILE_DIR, TEMP_FILE_NAME);
				InputStream inputStream = response.getEntity().getContent();
				BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 8192);
				// false means a file of the same name is overwritten rather than appended to.
				FileOutputStream fileOutputStream= new FileOutputStream(tempFile, false);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 8192);

				int len; byte[] buf = new byte[8192];
				try {
					while(-1 != (len = bufferedInputStream.read(buf)))
					{
						bufferedOutputStream.write(buf, 0, len);
						listener.onDownloadProgressUpdate(len);
					}

					bufferedOutputStream.flush();
				} finally {
					// Closing the entity's input stream also returns the pooled connection to the
					// manager.
					bufferedOutputStream.close();
					bufferedInputStream.close();
				}

				return tempFile;
			} else {
				// Frees the connection, as doRequest does.
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
				throw new DarknessApiException(statusCode);
			}
		} catch (ClientProtocolException e) {
			throw new DarknessApiException(e);
		} catch (IOException e) {
			throw new DarknessApiException(e);
		}
	}

	/**
	 * GETs the player endpoint with the identifier header and builds a Player from the plain JSON
	 * reply. If Player.create can't parse the reply, the exception carries the full JSON text.
	 */
	public Player getPlayerInfo() throws DarknessApiException{
		JSONObject playerJson = customGetJson(getResourceManager().getUrl(AJAX_API_PLAYER));
		try {
			return Player.create(playerJson);
		} catch (JSONException e) {
			throw new DarknessApiException("can't parse json : "+ playerJson.toString(), e);
		}
	}

	/**
	 * Posts the id and signature to the player endpoint. Null means postAjaxApi rejected the reply
	 * because the body was unreadable, the status was nonzero or there was no payload; HTTP and
	 * transport errors still throw. The whole reply, not just its payload, goes to
	 * PlayerRef.create.
	 */
	public PlayerRef getPlayerInfoWithAteamId(long ateamId, String signature) throws DarknessApiException{
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("atmid", Long.toString(ateamId)));
		params.add(new BasicNameValuePair("signature", signature));
		JSONObject ajaxJson = postAjaxApi(AJAX_API_PLAYER, params);
		if(null == ajaxJson){
			return null;
		}
		try {
			return PlayerRef.create(ajaxJson);
		} catch (JSONException e) {
			throw new DarknessApiException("can't parse json : "+ ajaxJson.toString(), e);
		}
	}

	/**
	 * Same path as getPlayerInfo, but with the ping endpoint and Ping.create.
	 */
	public Ping getPingInfo() throws DarknessApiException {
		JSONObject pingJson = customGetJson(getResourceManager().getUrl(AJAX_API_PING));
		try {
			return Ping.create(pingJson);
		} catch (JSONException e) {
			throw new DarknessApiException("can't parse json : "+ pingJson.toString(), e);
		}
	}

	/**
	 * atmid情報をpostする
	 */
	public boolean bindAteamIdInfo(long ateamId, String signature) throws DarknessApiException {
		// Returns true only when the server answered with status 0 and a payload object; what the
		// payload holds is not checked.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("atmid", Long.toString(ateamId)));
		params.add(new BasicNameValuePair("method", "login"));
		params.add(new BasicNameValuePair("signature", signature));
		JSONObject json = postAjaxApi(AJAX_API_ATEAMID, params);
		if(json == null) {
			return false;
		}
		return true;
	}

	/**
	 * Accepts the reply only when it is a JSON object with integer status 0 and an object payload.
	 * For example, {"status":0,"payload":{}} is returned whole, while {"status":1} gives null.
	 * Read and parse errors are logged and become null, but exceptions from post() still
	 * propagate.
	 */
	private JSONObject postAjaxApi(String api, ArrayList<NameValuePair> parameter) throws DarknessApiException {
		ResourceManager resourceManager = ResourceManager.getInstance();

		HttpResponse response = post(resourceManager.getUrl(api), parameter);
		if(null == response) {
			return null;
		}

		String jsonString = null;
		try {
			// With no charset given, EntityUtils uses the charset the response declares and falls
			// back to ISO-8859-1.
			jsonString = EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
			LogUtil.e(e);
			return null;
		} catch (ParseException e) {
			LogUtil.e(e);
			return null;
		}

		if(null == jsonString) {
			return null;
		}

		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			// getInt throws JSONException when status is missing or not numeric; the catch below
			// then returns null.
			int status = json.getInt("status");
			if(0 != status) {
				return null;
			}

			JSONObject payloadJson = json.getJSONObject("payload");
			if(null == payloadJson) {
				return null;
			}
		} catch (JSONException e) {
			LogUtil.e(e);
			return null;
		}
		return json;
	}

	/**
	 * Plain GET with the identifier header, used by both the player and ping lookups.
	 */
	private JSONObject customGetJson(String url) throws DarknessApiException {
		LogUtil.d("target url : " + url);
		HttpUriRequest get = new HttpGet(url);
		PreferenceManager pref = PreferenceManager.getInstance();
		get.addHeader("X-Custom-Identifier", pref.getEncodedUuid(mContext));
		return getJson(get);
	}

	/**
	 * Threadを共有してもOKなHttpClient
	 */
	@SuppressWarnings("deprecation")
	static final class ThreadSafeHttpClient extends DefaultHttpClient {
		/**
		 * DefaultHttpClient calls this when it first needs a connection manager. Returning
		 * ThreadSafeClientConnManager lets several threads share one client under the default
		 * per-route limits.
		 */
		@Override
		protected ClientConnectionManager createClientConnectionManager() {
	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https",SSLSocketFactory.getSocketFactory(), 443));

	        return new ThreadSafeClientConnManager(getParams(), registry);
		}
	}

	/**
	 * Receives the byte count of a single chunk (at most 8192), not a running total, so a progress
	 * display must add the counts up itself.
	 */
	public interface DownloadProgressListener {
		void onDownloadProgressUpdate(int downloaded);
	}
}
