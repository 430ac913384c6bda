/*
 * Persists two values in a private SharedPreferences file named by the caller: the login callback
 * URL and the time in milliseconds of the last access notice. Every write calls commit, so it is
 * written before the method returns.
 */
package jp.co.evbelio.sdk.ateamid;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 設定値を保存できる
 *
 */
public class Preferences {
    /** 認証成功時のコールバックURL */
    private final static String KEY_AUTHORIZED_URL = "authorized_url";

    /** アクセスした日時 */
    private final static String KEY_LAST_ACCESSED = "last_accessed";

    // メンバ
    private final Context mContext;
    private final SharedPreferences mPrefs;

    /**
     * @param context このアプリのContext
     * @param preferencesName 設定値を保存しているPreferencesの名前
     */
    public Preferences(Context context, String preferencesName) {
        // Holding the application context rather than the given one ties this object to the app,
        // not to a single Activity.
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    /**
     * 認証成功時のコールバックURLを保存する
     */
    public void saveAuthorizedUrl(String authorizedUrl) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(KEY_AUTHORIZED_URL, authorizedUrl);
        editor.commit();
    }

    /**
     * 認証成功時のコールバックURLを取得する
     *
     * @return 認証成功時のコールバックURL
     */
    public String getAuthorizedUrl() {
        // A missing key reads as "" rather than null, so callers test the length.
        return mPrefs.getString(KEY_AUTHORIZED_URL, "");
    }

    /**
     * 認証成功時のコールバックURLを削除する（初期化する）
     */
    public void clearAuthorizedUrl() {
        mPrefs.edit().remove(KEY_AUTHORIZED_URL).commit();
    }

    /**
     * @return last_accessed
     */
    public long getLastAccessed() {
        // A default of 0 means no access notice has been recorded yet.
        return mPrefs.getLong(KEY_LAST_ACCESSED, 0);
    }

    /**
     * @param lastAccessed last_accessed
     */
    public void setLastAccessed(long lastAccessed) {
        mPrefs.edit().putLong(KEY_LAST_ACCESSED, lastAccessed).commit();
    }

}
