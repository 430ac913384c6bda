/*
 * Binds the A-team ID account to the game player. init creates the single instance and getInstance
 * returns it. doRegisterPlayer sends the stored access token through
 * DarknessVolleyApiClient.loginAteamId and routes the reply's payload to one of the outcome
 * handlers. Where binding failed, a handler clears the auth info and may show a one-button dialog;
 * the handlers also reload the WebView session and update the options screen's social button so
 * both match the new login state. getOldAccessToken and clearOldAccessToken let the base class
 * pick up, then erase, a token kept in the older Preference store, and Configs supplies the
 * callback and page URLs.
 */
package com.pririzo.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pririzo.PreferenceManager;
import com.pririzo.R;
import com.pririzo.activity.MainActivity;
import com.pririzo.fragment.OptionsFragment;
import com.pririzo.fragment.WebViewFragment;

import jp.co.evbelio.jakomo.Notification;
import jp.co.evbelio.jakomo.Preference;
import jp.co.evbelio.sdk.ateamid.AccessToken;
import jp.co.evbelio.sdk.ateamid.AccountInfo;
import jp.co.evbelio.sdk.ateamid.AteamIdConfigs;
import jp.co.evbelio.sdk.ateamid.BaseAteamIdProvider;
import jp.co.evbelio.sdk.ateamid.Preferences;

import org.json.JSONObject;

public final class NewAteamIdProvider extends BaseAteamIdProvider
{
    /**
     * Set only by init; getInstance throws until init has run.
     */
    private static NewAteamIdProvider sInstance;

    /**
     * Each call replaces the held instance, so a caller that kept an earlier instance still holds
     * the earlier Activity.
     */
    public static void init(Activity activity)
    {
        sInstance = new NewAteamIdProvider(activity);
    }

    /**
     * シングルトンインスタンスを取得します。
     *
     * @return シングルトンインスタンス。
     * @throws IllegalStateException {@link #init(android.app.Activity)} を呼ぶ前にこのメソッドを呼んだ場合。
     */
    public static NewAteamIdProvider getInstance()
    {
        if (sInstance == null)
        {
            throw new IllegalStateException("Instance not yet initialized. Call init() first.");
        }

        return sInstance;
    }

    // ------------------------------------------------------------------------
    // Ctor

    public NewAteamIdProvider(Activity activity)
    {
        // Auth state is kept in a Preferences store named "AteamId", separate from the older
        // Preference store read in getOldAccessToken.
        super(activity, new Preferences(activity, "AteamId"));
    }

    // ------------------------------------------------------------------------
    // Methods

    public void login()
    {
        registerPlayer();
    }

    public void checkAccessTokenExpired()
    {
        AccessToken accessToken = getAccessToken();
        if (accessToken != null && accessToken.isExpired())
        {
            return;
        }
    }

    @Override
    public boolean onLoginSuccess(Intent data)
    {
        // When the base class rejects the result, nothing is stored and false is passed on.
        if (!super.onLoginSuccess(data))
        {
            return false;
        }
        final AccountInfo accountInfo = getAccountInfo();
        // The id is cast to int, so it is saved only when it is at most Integer.MAX_VALUE; a
        // larger id leaves the previously stored number unchanged.
        if (accountInfo.ateamId <= Integer.MAX_VALUE)
        {
            PreferenceManager.getInstance().setAteamIdNumber(mActivity, (int)accountInfo.ateamId);
        }
        return true;
    }

    // ------------------------------------------------------------------------
    // BaseAteamIdProvider's methods

    @Override
    protected void doRegisterPlayer()
    {
        final AccessToken accessToken = getAccessToken();
        // With no token there is nothing to send to the server, so registration is started again
        // through the base class's registerPlayer.
        if (accessToken == null)
        {
            registerPlayer();
            return;
        }

        // アクセストークンでログインを試みる
        DarknessVolleyApiClient client = new DarknessVolleyApiClient(mActivity, mRequestQueue);

        Response.Listener<JSONObject> onSuccess = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // The reply is read in three tiers: no payload object, a payload with a "success"
                // key, or a payload carrying an "error" string.
                JSONObject payload = response.optJSONObject("payload");
                if (payload == null)
                {
                    // 予期しない形式
                    onPlayerNotFound();
                }
                else if (payload.has("success"))
                {
                    onBindSuccess();
                }
                else
                {
                    String error = payload.optString("error");
                    // Both binding conflicts get the same handling: the A-team ID is already tied
                    // to another player, or the player is already tied to another ID.
                    if ("already_binded_ateamid".equals(error) || "already_binded_player".equals(error))
                    {
                        onAlreadyBindedAnotherPlayer();
                    }
                    else if ("player_not_found".equals(error))
                    {
                        onPlayerNotFound();
                    }
                    else
                    {
                        // 予期しないエラーはいったんクリアしてみる
                        clearAuthInfo();
                        // Any other error string, including the case where the payload has no
                        // "error" key at all, clears the stored auth and starts registration over.
                        registerPlayer();
                    }
                }
            }
        };

        Response.ErrorListener onError = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Every Volley failure, such as a timeout or an HTTP error status, is handled as a
                // network error that discards the auth info.
                onNetworkError(error);
            }
        };

        // The request runs asynchronously, and one of the two listeners above is called later with
        // the outcome.
        client.loginAteamId(accessToken.token, onSuccess, onError);
    }

    @Override
    protected jp.co.evbelio.sdk.ateamid.AccessToken getOldAccessToken()
    {
        Preference preference = Preference.getInstance();
        jp.co.evbelio.jakomo.jakomo4j.http.AccessToken oldToken = preference.getAccessToken(mActivity);
        // Only a non-empty token from the older store is considered; otherwise null tells the base
        // class there is nothing to carry over.
        if (oldToken != null && oldToken.getToken() != null && oldToken.getToken().length() != 0)
        {
            // The stored timestamp is in milliseconds and becomes seconds here; a missing
            // timestamp gives 0.
            final long createdAt = preference.getTimestamp(mActivity, 0L) / 1000;
            // Expiry is seven days of seconds after creation (3600 * 24 * 7 = 604800). A timestamp
            // of 1,000,000 ms gives createdAt 1000 and expiredAt 605800.
            final long expiredAt = createdAt + 3600 * 24 * 7;   // 7日のオーバーラップ

            // 旧のクライアントでもログイン済みかどうかを確認
            int ateamIdNumber = PreferenceManager.getInstance().getAteamIdNumber(mActivity);
            // A stored number of 0 means the older client never finished a login, so its token is
            // not carried over.
            if (ateamIdNumber == 0)
            {
                return null;
            }

            return new AccessToken(oldToken.getToken(), createdAt, expiredAt);
        }
        return null;
    }

    @Override
    protected void clearOldAccessToken()
    {
        Preference preference = Preference.getInstance();
        // Wipes the auth preferences of the older store once its token is no longer needed.
        preference.clearAuthPreference(mActivity);
    }

    // ------------------------------------------------------------------------
    // Private methods

    private void onBindSuccess()
    {
        Notification.createAndShow(mActivity, R.string.gp_login_success, Toast.LENGTH_LONG);
        reloadWebView();
        updateOptionButtons();
    }

    private void onPlayerNotFound()
    {
        // Auth is cleared before the dialog so that the button update and the reload below both
        // see the logged-out state.
        clearAuthInfo();

        // ダイアログを表示して再ログインの案内
        showDialog(
                R.string.option_platform_ateamid_not_found_title,
                R.string.option_platform_ateamid_not_found_message,
                R.string.option_platform_ateamid_not_found_ok);

        updateOptionButtons();
        reloadWebView();
    }

    private void onAlreadyBindedAnotherPlayer()
    {
        clearAuthInfo();

        // ダイアログを表示してログアウトを促す
        showDialog(
                R.string.option_platform_ateamid_another_player_title,
                R.string.option_platform_ateamid_another_player_message,
                R.string.option_platform_ateamid_another_player_ok);

        reloadWebView();
        updateOptionButtons();
    }

    private void onNetworkError(VolleyError error)
    {
        clearAuthInfo();

        // 通信エラーのダイアログを表示する
        showDialog(
                R.string.initialize_error_title,
                R.string.initialize_error_connection,
                R.string.option_platform_ateamid_another_player_ok);

        reloadWebView();
        updateOptionButtons();
    }

    /**
     * Web 側のセッション状態を更新するためにリロードする。
     */
    private void reloadWebView()
    {
        // mActivity must be a MainActivity or this cast throws; when the WebView fragment is not
        // attached, nothing happens. The session is refreshed before the reload so that the
        // reloaded page carries it.
        WebViewFragment fragment = (WebViewFragment) ((MainActivity)mActivity).getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG);
        if (fragment != null)
        {
            fragment.refreshSession();
            fragment.getWebView().reload();
        }
    }

    /**
     * 設定画面のソーシャルボタン表示を更新する。
     */
    private void updateOptionButtons()
    {
        OptionsFragment fragment = (OptionsFragment) ((MainActivity)mActivity).getSupportFragmentManager().findFragmentByTag(OptionsFragment.TAG);
        // The button is updated only when the options fragment is attached and visible; otherwise
        // nothing is changed.
        if (fragment != null && fragment.isVisible())
        {
            fragment.updateSocialButton();
        }
    }

    private void showDialog(int titleResId, int messageResId, int okResId)
    {
        // The OK button has no listener, so pressing it only dismisses the dialog. show does not
        // block, so the caller's next steps run at once.
        new AlertDialog.Builder(mActivity)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(okResId, null)
                .show();
    }

    // ------------------------------------------------------------------------
    // Configs class

    /**
     * A-team ID の構成設定クラスです。
     */
    public static final class Configs implements AteamIdConfigs
    {
        /**
         * All four values are set once in the constructor, and the getters return them exactly as
         * given.
         */
        private final String mScheme;
        private final String mLoginUrl;
        private final String mHomeUrl;
        private final String mDauUrl;

        public Configs(String scheme, String loginUrl, String homeUrl, String dauUrl)
        {
            mScheme = scheme;
            mLoginUrl = loginUrl;
            mHomeUrl = homeUrl;
            mDauUrl = dauUrl;
        }

        @Override
        public String callbackUrlScheme()
        {
            return mScheme;
        }

        @Override
        public String callbackBaseUrl()
        {
            return callbackUrlScheme() + "ateamid";
        }

        @Override
        public String registerCallbackUrl()
        {
            return callbackBaseUrl() + "/login";
        }

        @Override
        public String loginUrl()
        {
            return mLoginUrl;
        }

        @Override
        public String homeUrl()
        {
            return mHomeUrl;
        }

        @Override
        public String dauUrl()
        {
            return mDauUrl;
        }
    }
}
