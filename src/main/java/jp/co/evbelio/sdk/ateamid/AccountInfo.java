/*
 * Turns the login callback URL into an account id plus an AccessToken. parse moves the fragment
 * into the query, reads access_token and id_token, decodes id_token as URL-safe Base64 JSON, and
 * takes sub, iat and exp from it. Any missing parameter or bad input yields null rather than an
 * exception, and errors are logged only in debuggable builds.
 */
package jp.co.evbelio.sdk.ateamid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AccountInfo
 *
 */
public final class AccountInfo {
    /** TAG */
    private final static String TAG = "AteamId";

    /** ATEAMアカウントのID */
    public final long ateamId;

    /** アクセストークン */
    public final AccessToken accessToken;

    public AccountInfo(final long ateamId, final AccessToken accessToken) {
        this.ateamId = ateamId;
        this.accessToken = accessToken;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((accessToken == null) ? 0 : accessToken.hashCode());
        result = prime * result + (int) (ateamId ^ (ateamId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        AccountInfo other = (AccountInfo) obj;
        if (accessToken == null) {
            if (other.accessToken != null) return false;
        } else if (!accessToken.equals(other.accessToken)) return false;
        if (ateamId != other.ateamId) return false;
        return true;
    }

    /**
     * 認証時のコールバックURLをもとに、AccountInfoのインスタンスを生成する
     *
     * @param context このアプリのContext
     * @param authorizedUrl 認証成功時のコールバックURL
     * @return AccountInfoのインスタンス
     */
    static AccountInfo parse(Context context, String authorizedUrl) {
        if (authorizedUrl == null) {
            return null;   // 異常
        }

        // information in the fragment after '#'
        Uri uri = Uri.parse(authorizedUrl.replaceFirst("#", "?"));
        String accessToken = uri.getQueryParameter("access_token");
        if (accessToken == null) {
            return null;
        }
        String idToken = uri.getQueryParameter("id_token");
        if (idToken == null) {
            return null;
        }

        long ateamId, iat, exp;
        String idTokenJson;
        try {
            // The whole id_token value is decoded, so it must be URL-safe Base64 of a JSON object;
            // malformed Base64 throws IllegalArgumentException and ends in null.
            idTokenJson = new String(Base64.decode(idToken, Base64.URL_SAFE));
        } catch (IllegalArgumentException e) {
            loge(context, "AccountInfo#parse()", e);
            return null;
        }
        try {
            JSONObject json = new JSONObject(idTokenJson);
            // getLong throws JSONException when a key is absent or not numeric, so sub, iat and
            // exp are all required.
            ateamId = json.getLong("sub");
            iat = json.getLong("iat");
            exp = json.getLong("exp");
        } catch (JSONException e) {
            loge(context, "AccountInfo#parse()", e);
            return null;
        }

        return new AccountInfo(ateamId, new AccessToken(accessToken, iat, exp));
    }

    private static void loge(Context context, String message, Throwable e) {
        if (isDebuggable(context)) {
            Log.e(TAG, message, e);
        }
    }

    private static boolean isDebuggable(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo == null) {
            return false;
        }
        // Tests the FLAG_DEBUGGABLE bit of the manifest flags; a null ApplicationInfo counts as
        // not debuggable.
        return 0 < (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

}
