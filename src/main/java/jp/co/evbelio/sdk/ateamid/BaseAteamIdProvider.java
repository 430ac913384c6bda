/*
 * Drives login for an Activity. Public calls open the login or home page through an ACTION_VIEW
 * Intent, the host forwards the callback Intent to onLoginSuccess, and the callback URL is kept in
 * Preferences and re-parsed into an AccessToken on every query. Tokens held by an older library,
 * reached through subclass hooks, take precedence over the stored URL. setConfigs must run first,
 * and until then most actions return without effect.
 */
package jp.co.evbelio.sdk.ateamid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * BaseAteamIdProvider
 *
 */
public abstract class BaseAteamIdProvider {

    /** 親Activity */
    protected final Activity mActivity;

    /** HTTPリクエストキュー */
    protected final RequestQueue mRequestQueue;

    /** 環境毎の設定 */
    protected AteamIdConfigs mConfigs;

    /** 設定保存先 */
    protected final Preferences mStore;

    /** 認証エラーか判定 */
    protected static boolean isAuthError(VolleyError error) {
        // With no networkResponse the request failed before any HTTP status arrived, so it is not
        // an authentication error; only 401 and 403 are.
        if (error.networkResponse == null) {
            return false;
        }
        int statusCode = error.networkResponse.statusCode;
        return statusCode == 401
                || statusCode == 403;
    }

    /**
     * 古いライブラリが保持した認証情報を返す
     */
    protected abstract AccessToken getOldAccessToken();

    /**
     * 古いライブラリが保持した認証情報を破棄する
     */
    protected abstract void clearOldAccessToken();

    /**
     * コンストラクタ
     *
     * @param activity 呼び出し元のActivity
     * @param preferences 保存先のPreferences
     */
    public BaseAteamIdProvider(Activity activity, Preferences preferences) {
        mActivity = activity;
        mStore = preferences;
        mRequestQueue = Volley.newRequestQueue(mActivity.getApplicationContext());
    }

    /**
     * 環境毎の設定を設定する
     */
    public final void setConfigs(AteamIdConfigs configs) {
        this.mConfigs = configs;
    }

    /**
     * プレーヤー登録を行わせる
     * ログイン処理を行うため、必ずUIスレッドから呼び出すこと
     */
    public final void registerPlayer() {
        if (mConfigs == null) {
            return;
        }
        AccessToken accessToken = getAccessToken();
        // With a usable token, registration runs at once. Otherwise the login page is opened with
        // registerCallbackUrl, and registration happens when that callback later reaches
        // onLoginSuccess.
        if (accessToken != null && accessToken.isAvailable()) {
            // AccessTokenあれば、ログイン不要
            doRegisterPlayer();
        } else {
            openLoginPage(mConfigs.registerCallbackUrl());
        }
    }

    /**
     * ホーム画面に遷移させる
     * ログイン処理を行うため、必ずUIスレッドから呼び出すこと
     */
    public final void openHome() {
        if (mConfigs == null) {
            return;
        }
        AccessToken accessToken = getAccessToken();
        if (accessToken != null && accessToken.isAvailable()) {
            // AccessTokenあれば、ログイン不要
            StringBuilder sb = new StringBuilder(mConfigs.homeUrl());
            // Picks '?' or '&' depending on whether homeUrl already has a query, then adds the
            // current millis so each opened URL differs: "home" becomes "home?dummy=1234", and
            // "home?a=1" becomes "home?a=1&dummy=1234".
            char connector = sb.indexOf("?") < 0 ? '?' : '&';
            sb.append(connector).append("dummy=").append(System.currentTimeMillis());
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString())));
        } else {
            openLoginPage(mConfigs.registerCallbackUrl());
        }
    }

    /**
     * 認証時に取得できるアクセストークンを返す
     */
    public final AccessToken getAccessToken() {
        // 旧方式との互換
        AccessToken result = getOldAccessToken();
        // Any old-library token is returned even if expired, so callers must check isAvailable
        // themselves.
        if (result != null) {
            return result;
        }

        // 新方式
        String authorizedUrl = mStore.getAuthorizedUrl();
        // Preferences returns "" when nothing was saved, so this covers the never-logged-in case
        // and returns null.
        if (authorizedUrl == null || authorizedUrl.length() == 0) {
            return result;
        }

        AccountInfo accountInfo = AccountInfo.parse(mActivity, authorizedUrl);
        return accountInfo == null ? null : accountInfo.accessToken;
    }

    /**
     * 認証時に取得できるアカウント情報を返す
     */
    public final AccountInfo getAccountInfo() {
        // Unlike getAccessToken, this ignores old-library tokens and reads only the stored
        // callback URL.
        return AccountInfo.parse(mActivity, mStore.getAuthorizedUrl());
    }

    /**
     * 認証時に取得できるアクセストークンをクリアする
     */
    public final void clearAuthInfo() {
        // 旧方式との互換
        clearOldAccessToken();

        // 新方式
        mStore.clearAuthorizedUrl();
    }

    /**
     * アカウントでのログインができた場合に実行する
     */
    public boolean onLoginSuccess(final Intent intent) {
        // Returns true only for a callback under callbackBaseUrl that parses into an AccountInfo;
        // any other Intent is left to the caller.
        if (intent == null || intent.getData() == null || mConfigs == null) {
            return false;
        }
        String authorizedUrl = intent.getData().toString();
        if (!authorizedUrl.startsWith(mConfigs.callbackBaseUrl())) {
            return false;   // 不明なコールバックである
        }

        AccountInfo accountInfo = AccountInfo.parse(mActivity, authorizedUrl);
        if (accountInfo == null) {
            return false;   // 認証失敗
        }
        if (accountInfo.accessToken == null) {
            return false;   // 異常
        }

        // 旧方式はクリア
        clearOldAccessToken();

        // 保存
        mStore.saveAuthorizedUrl(authorizedUrl);

        // The old-library token was cleared before saving because getAccessToken prefers it over
        // the saved URL. Callbacks under registerCallbackUrl finish the registration that an
        // earlier call deferred to login.
        if (authorizedUrl.startsWith(mConfigs.registerCallbackUrl())) {
            // プレーヤー登録を行う
            doRegisterPlayer();
        }
        return true;
    }

    /**
     * 有効なアクセストークンでログイン済みかを判定する
     */
    public final boolean isLoggedIn() {
        AccessToken accessToken = getAccessToken();
        return accessToken != null && accessToken.isAvailable();
    }

    /**
     * プレーヤー登録を行う
     */
    protected abstract void doRegisterPlayer();

    /**
     * アカウントログイン画面を呼び出す
     *
     * @param callbackUrl ログイン完了後に表示するCallbackのURL
     */
    private void openLoginPage(String callbackUrl) {
        if (mConfigs == null) {
            return;
        }
        String encodedCallbackUrl;
        try {
            // Form-encodes the callback as UTF-8 so it travels as a single redirect_uri value. The
            // same separator rule as openHome then gives
            // "login?redirect_uri=<encoded>&dummy=<millis>".
            encodedCallbackUrl = URLEncoder.encode(callbackUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;   // サポートされていない
        }
        StringBuilder sb = new StringBuilder(mConfigs.loginUrl());
        char connector = sb.indexOf("?") < 0 ? '?' : '&';
        sb.append(connector).append("redirect_uri=").append(encodedCallbackUrl)
          .append("&dummy=").append(System.currentTimeMillis());
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString())));
    }

    /**
     * 日毎にアクセス通知を行う
     */
    public void notifyAccessIfNeed() {
        if (mConfigs == null || mConfigs.dauUrl() == null) {
            return;
        }
        long nowMsec = System.currentTimeMillis();
        final Date now = new Date(nowMsec);
        final Date lastAccess = new Date(mStore.getLastAccessed());

        // 日単位で比較する
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        // yyyyMMdd strings of equal length sort like the days they name, so this returns when
        // today is the stored day or earlier. With the stored default of 0, which falls on the
        // epoch's day, the first call posts. Day boundaries follow the default time zone.
        if (sdf.format(now).compareTo(sdf.format(lastAccess)) <= 0) {
            return;
        }
        String url = mConfigs.dauUrl();
        final HashMap<String, String> params = new HashMap<String, String>();
        // The query of dauUrl moves into the POST body, so "dau?a=1&b=2" is posted to "dau" with
        // params a=1 and b=2; a repeated name keeps its last value. If the URI fails to parse, url
        // keeps its query and params stays empty.
        int pos = url.indexOf('?');
        if (0 <= pos) {
            try {
                URI uri = new URI(url);
                url = url.substring(0, pos);
                for (NameValuePair pair : URLEncodedUtils.parse(uri, "UTF-8")) {
                    params.put(pair.getName(), pair.getValue());
                }
            } catch (URISyntaxException ignore) {
            }
        }
        mRequestQueue.add(new StringRequest(com.android.volley.Request.Method.POST,
                url,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Records the time taken before sending, and only on a successful response; a
                // failed post leaves the stored day unchanged, so the next call retries.
                mStore.setLastAccessed(now.getTime());
            }
        }, null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        });
    }

}
