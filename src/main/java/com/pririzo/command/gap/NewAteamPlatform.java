/*
 * Supplies the account-platform hooks that BaseAteamPlatform calls. Login state, login, the home
 * screen and logout are delegated to the NewAteamIdProvider singleton. checkAccount is the one
 * hook here that sends data to the page: it encrypts the current access token with RC4 under the
 * stored shared key and passes the Base64 text to a JavaScript callback. The tracking and reward
 * hooks throw UnsupportedOperationException, and prepare does nothing.
 */
package com.pririzo.command.gap;

import android.net.Uri;
import android.util.Base64;

import com.pririzo.PreferenceManager;
import com.pririzo.api.NewAteamIdProvider;
import com.pririzo.util.crypto.DarknessCryptoException;
import com.pririzo.util.crypto.RC4;

import jp.co.evbelio.sdk.ateamid.AccessToken;
import jp.co.evbelio.util.LogUtil;

public final class NewAteamPlatform extends BaseAteamPlatform {
    /** シングルトン. */
    private static NewAteamPlatform instance = null;

    /** バージョン. */
    private static final String VERSION = "3.0.0";

    public static NewAteamPlatform getInstance() {
        if (instance == null) {
            instance = new NewAteamPlatform();
        }
        return instance;
    }

    /** atもびへのログイン状態チェック. */
    @Override
    protected boolean isLoggedIn() {
        return NewAteamIdProvider.getInstance().isLoggedIn();
    }

    /**
     * atもびへのログイン
     * @param arguments Javascriptからの引数
     */
    @Override
    protected void login(String arguments[]) {
        NewAteamIdProvider.getInstance().login();
    }

    /**
     * atもびのホーム画面表示.
     * @param arguments Javascriptからの引数
     */
    @Override
    protected void openHome(String arguments[]) {
        // A logged-out user is sent to login instead of the home screen.
        if (NewAteamIdProvider.getInstance().isLoggedIn()) {
            NewAteamIdProvider.getInstance().openHome();
        } else {
            NewAteamIdProvider.getInstance().login();
        }
    }

    /**
     * atもびからのログアウト.
     * @param arguments Javascriptからの引数
     */
    @Override
    protected void logout(String arguments[]) {
        // Logging out clears the stored authentication info.
        NewAteamIdProvider.getInstance().clearAuthInfo();
    }

    /**
     * 準備.
     * @param arguments Javascriptからの引数
     */
    @Override
    protected void prepare(String[] arguments) {
        // do nothing.
    }

    /**
     * 登録開始を計測.
     * @param arguments Javascriptからの引数
     */
    @Override
    protected void startTracking(String[] arguments) {
        throw new UnsupportedOperationException();
    }

    /**
     * 登録完了を計測.
     * @param arguments Javascriptからの引数
     */
    @Override
    protected void finishTracking(String[] arguments) {
        throw new UnsupportedOperationException();
    }

    /**
     * リワードの受け取り.
     * @param arguments Javascriptからの引数
     */
    @Override
    protected void fetchReward(String[] arguments) {
        throw new UnsupportedOperationException();
    }

    /**
     * リワードの受け取り完了.
     * @param arguments Javascriptからの引数
     */
    @Override
    protected void finishReward(String[] arguments) {
        throw new UnsupportedOperationException();
    }

    /**
     * atm_id確認.
     * @param arguments Javascriptからの引数
     */
    @Override
    protected void checkAccount(String[] arguments) {
        AccessToken accessToken = NewAteamIdProvider.getInstance().getAccessToken();
        // Without an access token the method returns early, and the page's callback is never
        // called.
        if (accessToken == null) {
            return;
        }

        byte[] encryptedAccessToken;
        try {
            // The token's bytes, in the platform default charset, are encrypted with the shared
            // key from PreferenceManager. A crypto failure is logged, and again no callback runs.
            encryptedAccessToken = RC4.encrypt(accessToken.token.getBytes(), 
                    PreferenceManager.getInstance().getSharedKey());
        } catch (DarknessCryptoException e) {
            LogUtil.e(e);
            return;
        }
        // NO_WRAP keeps the Base64 text on one line, because it is placed inside a single-quoted
        // JavaScript string. Base64 output contains no quote characters.
        String base64EncodedData = Base64.encodeToString(encryptedAccessToken, Base64.NO_WRAP);

        // The timestamp suffix gives each call its own variable name, such as
        // _cb_check_account_12345. The script then becomes javascript:{var _cb_check_account_12345
        // = <decoded arguments[1]>;_cb_check_account_12345({},'<base64>');}. The callback receives
        // an empty object followed by the encrypted token.
        String function = "_cb_check_account_" + System.currentTimeMillis();
        String script = "javascript:{" +
                String.format("var %s = %s;", function, Uri.decode(arguments[1])) +
                String.format("%s({},'%s');", function, base64EncodedData) +
                "}";
        mWebView.loadUrl(script);
    }

    @Override
    protected String getVersion() {
        return VERSION;
    }
}
