/*
 * Signs a user in to a server API over OAuth on Android, keeps the token and member status in a
 * shared preference store, and shows a WebView for the authorization page and other server pages.
 * Callers usually enter through doOAuth, which wraps login in a progress dialog: a stored
 * full-member token is reused, a missing one is replaced by a trial token registered under a saved
 * UUID, and then either the token is checked on the spot (silent) or this activity is started for
 * a result. The activity loads the authorize URL, and every link the page follows is sorted by
 * authorize into an action code that the WebViewClient carries out, ending with one of the RESULT_
 * codes. updateStatus, the last-use timestamp and the expiry read from manifest metadata together
 * decide whether a stored token stays usable after a server error.
 */
package jp.co.evbelio.jakomo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import jp.co.evbelio.jakomo.jakomo4j.Configuration;
import jp.co.evbelio.jakomo.jakomo4j.Jakomo;
import jp.co.evbelio.jakomo.jakomo4j.JakomoException;
import jp.co.evbelio.jakomo.jakomo4j.People;
import jp.co.evbelio.jakomo.jakomo4j.http.AccessToken;
import jp.co.evbelio.jakomo.jakomo4j.http.Callback;
import jp.co.evbelio.jakomo.jakomo4j.http.HttpResponse;
import jp.co.evbelio.jakomo.jakomo4j.util.Log;

/**
 * Serves both as the browser activity and as the static entry point; the static helpers share
 * state only through getPreference() and the cached tokenExpiration.
 */
public class OAuth extends BaseActivity implements Callback {

    protected static final String BASE_URL = "baseUrl";
    protected static final String CONSUMER_KEY = "consumerKey";
    protected static final String CONSUMER_SECRET = "consumerSecret";
    protected static final String REQUIRE = "require";
    protected static final String DEBUG = "debug";
    protected static final String URL = "url";
    public static final String JAKOMO = "jakomo";
    /**
     * Fallback expiry of 28 days, 1000 * 60 * 60 * 24 * 28 = 2,419,200,000 ms; the leading 1000L
     * keeps the product in long arithmetic, which matters because the value is above the int
     * range.
     */
    protected static final long TOKEN_EXPIRATION = 1000L * 60 * 60 * 24 * 28; // millis * sec * min * hour * day
    private static final String TOKEN_EXPIRATION_KEY = "jp.co.evbelio.jakomo.token_expiration";
    protected static final String OAUTH_TOKEN = "oauth_token";
    protected static final String OAUTH_VERIFIER = "oauth_verifier";
    protected static final String MAILTO = "mailto:";
    
    /**
     * Action codes returned by authorize and callback and switched on in shouldOverrideUrlLoading;
     * OVERRIDE makes the WebView skip the link, UN_OVERRIDE lets it load, and DO_NOTHING reaches
     * the switch's default case.
     */
    public static final int OVERRIDE = 0;
    public static final int UN_OVERRIDE = 1;
    public static final int DO_NOTHING = 2;
    public static final int AUTHORIZE = 3;
    public static final int MEMBER_QUIT = 4;
    public static final int MAIL = 5;
    public static final int CLOSE = 6;
    public static final int LOGOUT = 7;


    /**
     * Result codes handed to setResult; they start at 1, above RESULT_CANCELED (0), which onCreate
     * sets as the default result.
     */
    public static final int RESULT_OAUTH_SUCCESS = 1;
    public static final int RESULT_OAUTH_FAILED = 2;
    public static final int RESULT_BILLING_COMPLETE = 3;
    public static final int RESULT_BILLING_UNREGISTER = 4;
    public static final int RESULT_USER_LEAVE = 5;
    public static final int RESULT_BILLING_MEMBER = 6;
    public static final int RESULT_LOGOUT_SUCCESS = 7;
    public static final int RESULT_LOGOUT_FAILED = 8;
    public static final int RESULT_QUIT_SUCCESS = 9;

    /**
     * Compared in onActivityResult; startOAuthActivity and openBrowser pass the literal 0, which
     * equals this value.
     */
    public static final int REQUEST_CODE = 0;
    
    // マニフェストから読み込んだトークン有効期限のキャッシュ
    static protected long tokenExpiration = -1;

    /**
     * Registers the device as a trial member and stores the returned token with trial status, so
     * isTrial turns true afterwards; on JakomoException it returns null, and login passes that
     * null on as the token.
     */
    protected static AccessToken executeTrialMember(Activity activity,
            final String baseUrl, final String consumerKey, final String consumerSecret,
            boolean require, boolean debug) {
        try {
            // The UUID is saved before the request, so a failed registration reuses the same id on
            // the next attempt rather than making a new one.
            String uuid = getPreference().getUuid(activity);
            if (uuid == null) {
                uuid = makeUuid();
                getPreference().saveUuid(activity, uuid);
            }
            HttpResponse response = Jakomo.getUnOAuthAuthorizedInstance(
                    baseUrl, consumerKey, consumerSecret, require, debug).executeTrialMember(uuid);
            AccessToken token = new AccessToken(response);
            saveTrialToken( activity, token );
            return token;
        } catch (JakomoException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Fills in require = false, debug from the manifest, silent = false and no token, so unless a
     * full-member token is stored this opens the authorization screen and returns null.
     */
    public static Jakomo doOAuth(Activity activity, final String baseUrl,
            final String consumerKey, final String consumerSecret) {
        return doOAuth(activity, baseUrl, consumerKey, consumerSecret, false);
    }

    public static Jakomo doOAuth(Activity activity, final String baseUrl,
            final String consumerKey, final String consumerSecret, boolean require) {
        return doOAuth(activity, baseUrl, consumerKey, consumerSecret, require, isDebuggable(activity), false);
    }

    /**
     * File name used by saveSharedLoginData and searched for in every installed package by
     * hasSharedLoginData.
     */
    protected static final String PREFS_NAME = "ateamid";
    /**
     * Boolean meta-data key on this activity, read in onUserLeaveHint.
     */
    private static final String USER_LEAVE_NOTIFICATION = "user_leave_notification";

    public static Jakomo doOAuth(Activity activity, final String baseUrl,
            final String consumerKey, final String consumerSecret, boolean require, boolean debug, boolean silent) {
        return doOAuth(activity, baseUrl, consumerKey, consumerSecret, require, debug, silent, null);
    }

    /**
     * login runs on the calling thread between show and dismiss, network calls included, so the
     * dialog covers the whole check; a null result means either that the token was rejected or
     * that the authorization screen was started and will report through onActivityResult.
     */
    public static Jakomo doOAuth(Activity activity, final String baseUrl,
            final String consumerKey, final String consumerSecret, boolean require, boolean debug, boolean silent,
            AccessToken token) {
        // プログレスバー表示
        ProgressDialog progress = ProgressDialog.show(activity, null, activity.getString(R.string.jk_entry_checking) );
        
        Jakomo ret = login( activity, baseUrl, consumerKey, consumerSecret, require, debug, silent, token );
        
        // プログレスバー終了
        progress.dismiss();
        
        return ret;

    }
    
    /**
     * Returns the stored token as it is; login and the other helpers call isProper on it to tell
     * whether it is usable.
     */
    public static AccessToken getCurrentAccessToken(Context context) {
        return getPreference().getAccessToken(context);
    }
    
    // トークンからJakomoインスタンスを作成し、ステータスを更新する
    private static Jakomo authorized(Activity activity, final String baseUrl,
            final String consumerKey, final String consumerSecret, AccessToken token, boolean debug) {
        // Passes storeLocalContacts = true, so a full member sees the login toast.
        return authorized(activity, baseUrl, consumerKey, consumerSecret, token, debug, true);
    }
    
    // storeLocalContacts が true で本会員のときのみログイン通知を表示する
    private static Jakomo authorized(Activity activity, final String baseUrl,
            final String consumerKey, 
            final String consumerSecret, AccessToken token,
            boolean debug, boolean storeLocalContacts) {
        // The instance is built before the server is contacted; if the status check then fails
        // with a non-401 error while the timestamp is still valid, this same instance is returned,
        // so offline use continues until expiry.
        Jakomo jakomo = Jakomo.getOAuthAuthorizedInstance(baseUrl, consumerKey,
                consumerSecret, token, debug);
        
        try {
            updateStatus(activity, jakomo);
            getPreference().updateTimestamp(activity);
            // isTrial is read after updateStatus stored the server's status, so the toast follows
            // the fresh status, not the one saved before.
            if (storeLocalContacts && !isTrial(activity)) {
                Notification.createAndShow(activity, R.string.gp_login_success, Toast.LENGTH_SHORT);
            }
        } catch (JakomoException e) {
            // Example with the 28-day default: last successful check 10 days ago and a 500 error
            // returns the instance; a 401, or any error 30 days after the last check, clears the
            // stored auth data and returns null.
            if (401 == e.getStatusCode() || !isTimestampValid(activity)) {
                removeAuthInfo(activity);
                return null;
            }
        }

        return jakomo;
    }

    /**
     * The extras carry only the connection settings and no URL, which makes onCreate take its
     * authorization branch and rebuild an unauthorized instance from them.
     */
    private static void startOAuthActivity(Activity activity, final String baseUrl,
            final String consumerKey, final String consumerSecret, boolean require, boolean debug) {
        Intent intent = new Intent(activity.getApplicationContext(), OAuth.class );
        intent.putExtra(CONSUMER_KEY, consumerKey );
        intent.putExtra(CONSUMER_SECRET, consumerSecret );
        intent.putExtra(BASE_URL, baseUrl );
        intent.putExtra(REQUIRE, require);
        intent.putExtra(DEBUG, debug);
        activity.startActivityForResult(intent, 0);
    }

    // 保存済みのトークンが本会員のものならそのまま認証済みインスタンスを返す<br>
    // トークンが無ければトライアル会員として登録する<br>
    // silent のときは画面を出さずに認証し、そうでなければ認証画面を開いてnullを返す<br>
    private static Jakomo login(Activity activity, final String baseUrl, final String consumerKey,
            final String consumerSecret, boolean require, boolean debug, boolean silent, AccessToken token) {
        // Decides among three outcomes: reuse of a stored token, a token supplied by the caller,
        // or a fresh trial registration.
        AccessToken accessToken = getPreference().getAccessToken(activity);
        // A proper token whose status is not active (for example trial) skips the early return and
        // goes on to the silent or screen step below with that stored token.
        if (accessToken.isProper()) {
            if (isActive(activity)) { return authorized( activity, baseUrl, consumerKey, consumerSecret, accessToken, debug ); }
        }
        else {
            // The caller's token is used only when nothing proper is stored; a proper stored token
            // always wins over it.
            if (token != null) { return authorized( activity, baseUrl, consumerKey, consumerSecret, token, debug ); }
            accessToken = executeTrialMember(activity, baseUrl, consumerKey,
                    consumerSecret, require, debug);
        }
        // Silent mode checks the token, trial or not, without showing any screen and with
        // storeLocalContacts = false, so no toast appears.
        if (silent) {
            return authorized( activity, baseUrl, consumerKey, consumerSecret, accessToken, debug, false); //ログイン通知は表示しない
        }
        // From here the outcome reaches the caller only as a RESULT_ code in its onActivityResult.
        startOAuthActivity( activity, baseUrl, consumerKey, consumerSecret, require, debug );
        
        return null;
    }
    
    // 最終利用時刻から有効期限が過ぎていないかをチェック
    public static boolean isTimestampValid(Context context) {
        // A timestamp that was never written reads as 0, so the elapsed time is the whole epoch
        // offset and the check fails; with a 28-day expiry, a last use 27 days ago passes and 29
        // days ago fails.
        return ((System.currentTimeMillis() - getPreference().getTimestamp(context, 0)) < getTokenExpiration(context));
    }
    
    /**
     * Reads the expiry from application meta-data as a number followed by one unit letter; a
     * positive result is cached in tokenExpiration for the life of the process, while a result of
     * 0 or less is not reused and the meta-data is read again on the next call.
     */
    private static long getTokenExpiration(Context context) {
        if (tokenExpiration > 0) { return tokenExpiration; }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data bundle, or no such key, a NullPointerException is thrown on this
            // or the next line and caught below, so the 28-day default applies.
            String tokenExpirationStr = ai.metaData.getString(TOKEN_EXPIRATION_KEY);
            // valueの最後の文字はformat（minute, hour, day)を示す
            int value = Integer.parseInt( tokenExpirationStr.substring(0, tokenExpirationStr.length() - 1) );
            String unit = tokenExpirationStr.substring(tokenExpirationStr.length() - 1, tokenExpirationStr.length());
            // Examples: "30m" gives 30 * 60 * 1000 = 1,800,000 ms and "7d" gives 7 * 24 * 60 * 60
            // * 1000 = 604,800,000 ms; the L suffixes keep "30d" (2,592,000,000) from overflowing
            // int, and any other letter falls back to the default.
            if ( "m".equals(unit) ) { tokenExpiration = value * 60L * 1000L; }
            else if ( "h".equals(unit) ) { tokenExpiration = value * 60L * 60L * 1000L; }
            else if ( "d".equals(unit) ) { tokenExpiration = value * 24L * 60L * 60L * 1000L; }
            else {
                Log.println("invalid format " + tokenExpirationStr);
                tokenExpiration = TOKEN_EXPIRATION;
            }
        } catch (NameNotFoundException e) {
            Log.println(e.toString() );
            tokenExpiration = TOKEN_EXPIRATION;
        } catch (NullPointerException e) {
            Log.println(e.toString() );
            tokenExpiration = TOKEN_EXPIRATION;
        }
        return tokenExpiration;
    }
    
    /**
     * 保存済みのアクセストークンで認証済みのJakomoインスタンスを作成する<br>
     * トークンが無い場合や認証情報が無効になった場合はnullを返す
     * @param context ログインステータスを判定するためのインスタンス
     * @param baseUrl
     * @param consumerKey
     * @param consumerSecret
     * @return tokenを保持しているAPIとの連携用のaccessオブジェクト
     * @deprecated Use doOAuth(Activity, String, String, String ,boolean, boolean, boolean) instead.
     */
    @Deprecated
    public static Jakomo doOAuth(Context context, final String baseUrl,
            final String consumerKey, final String consumerSecret) {
        // Debug output follows the manifest's debuggable flag.
        return doOAuth(context, baseUrl, consumerKey, consumerSecret, isDebuggable(context));
    }

    /**
     * 保存済みのアクセストークンで認証済みのJakomoインスタンスを作成する<br>
     * トークンが無い場合や認証情報が無効になった場合はnullを返す
     * @param context ログインステータスを判定するためのインスタンス
     * @param baseUrl
     * @param consumerKey
     * @param consumerSecret
     * @param debug デバッグ用flag
     * @return tokenを保持しているAPIとの連携用のaccessオブジェクト
     * @deprecated Use doOAuth(Activity, String, String, String ,boolean, boolean, boolean) instead.
     */
    @Deprecated
    public static Jakomo doOAuth(Context context, final String baseUrl,
            final String consumerKey, final String consumerSecret, boolean debug) {
        // Unlike login, this never registers a trial member or opens a screen; without a proper
        // stored token it returns null with no network call.
        AccessToken accessToken = getPreference().getAccessToken(context);
        if (!accessToken.isProper()) {
            return null;
        }
        else {
            Jakomo jakomo = Jakomo.getOAuthAuthorizedInstance(baseUrl,
                    consumerKey, consumerSecret, accessToken, debug);

            try {
                updateStatus(context, jakomo);
                getPreference().updateTimestamp(context);
            } catch (JakomoException e) {
                // Same rule as in authorized: a 401, or an error after the expiry has passed,
                // clears the stored auth data.
                if (401 == e.getStatusCode() || !isTimestampValid(context)) {
                    removeAuthInfo(context);
                    return null;
                }
            }
            return jakomo;
        }
    }

    /**
     * @deprecated Use openBrowser(Activity, String, Jakomo) instead.
     */
    @Deprecated
    public static void openBrowser(Activity activity , final String url) {
        // With a null Jakomo, a logout link in the page does not log out; the LOGOUT case breaks
        // and the link is handled as an ordinary one.
        openBrowser(activity, url, null);
    }

    /**
     * 指定したurlをこのアクティビティのブラウザで開く
     * 
     * @param jakomoObj ブラウザ画面に渡すJakomoインスタンス（null可）
     */
    public static void openBrowser(Activity activity , final String url, Jakomo jakomoObj) {

        // The URL extra makes onCreate load the page directly; the Jakomo instance travels as an
        // extra and is read back with getSerializable.
        Intent intent = new Intent();
        intent.setClass(activity.getApplicationContext(), OAuth.class );
        intent.putExtra( URL , url );
        intent.putExtra( JAKOMO, jakomoObj );
        activity.startActivityForResult(intent, 0);
    }
    
    
    /**
     * マニフェストのdebuggableの値を読み取る
     * 読み込みに失敗したり、デバッグ出力設定が無い場合、falseを返す
     */
    public static boolean isDebuggable(Context context) {
        // Any failure to look up the package counts as not debuggable.
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            return false;
        }
        // Tests only the FLAG_DEBUGGABLE bit among the application flags.
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /**
     * token情報がローカルに保存されているかをチェックし、サーバーからステータスを更新する<br>
     * 更新に失敗してもタイムスタンプが有効であればtrueを返す
     */
    public static boolean hasOAuthed(Context context, final String baseUrl,
            final String consumerKey, final String consumerSecret) {
        // Unlike authorized, a 401 by itself does not clear the data here; only an error after the
        // expiry has passed does, and the server call always runs with debug off.
        AccessToken accessToken = getPreference().getAccessToken(context);
        if (!accessToken.isProper()) {
            return false;
        } else {
            Jakomo jakomo = Jakomo.getOAuthAuthorizedInstance(baseUrl,
                    consumerKey, consumerSecret, accessToken, false);

            try {
                updateStatus(context, jakomo);
                getPreference().updateTimestamp(context);
            } catch (JakomoException e) {
                if (!isTimestampValid(context)) {
                    removeAuthInfo(context);
                    return false;
                }
            }
            return true;
        }
    }
    /**
     * OAuth認証を既にパスしているかチェック。
     */
    public static boolean hasOAuthed(Context context) {
        // Purely local: no server call and no status check; isLogined adds the active-status test.
        return getPreference().getAccessToken(context).isProper();
    }

    /**
     * Starts as the full-page progress bar and is swapped for ProgressBar2 after the first page
     * finishes.
     */
    protected ProgressBar mLoading;
    /**
     * Set only by browse, so it stays null when onCreate finishes at once for a stored full
     * member.
     */
    protected WebView mBrowser;
    // 認証を行うJakomoインスタンス
    protected Jakomo mJakomo;
    // 認証を行うユーザID
    protected String mMemberId;
    // ページ読み込み中かどうか
    protected boolean isLoading = false;

    /*
     * urlが指定されていればそれを表示し、そうでなければ認証処理を行う
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // onCreate reads its extras without a null check, so it expects to be started through
        // startOAuthActivity or openBrowser, which always add them.
        super.onCreate(savedInstanceState);
        // 戻り値をデフォルトで code 0にする
        setResult( RESULT_CANCELED );
        
        setContentView(R.layout.auth_browser);
        mLoading = ((ProgressBar) findViewById(R.id.ProgressBar));
        
        Bundle extras = this.getIntent().getExtras();
        String url = extras.getString( URL );
        mJakomo = (Jakomo)extras.getSerializable(JAKOMO);

        // すでにurlがしていされている場合そのままロード
        if(url != null && url.length() != 0 ) {
            // The URL branch keeps the Jakomo passed in by openBrowser, which may be null; the
            // other branch replaces mJakomo.
            browse(url);
        }
        // urlが指定されていない
        else {
            // OAuthインスタンスを作成
            mJakomo = Jakomo.getUnOAuthAuthorizedInstance(extras.getString(BASE_URL),
                    extras.getString(CONSUMER_KEY), extras.getString(CONSUMER_SECRET), 
                    extras.getBoolean(REQUIRE, false),
                    extras.getBoolean(DEBUG, false));

            // Only a stored full-member token ends the activity at once; a trial token still leads
            // to the authorization page, and its token string is sent along in the authorize URL.
            AccessToken accessToken = getPreference().getAccessToken(
                    getApplicationContext());
            // 本会員の有効なアクセストークンが保存されている場合は認証済みとして終了する
            if (accessToken.isProper() && !isTrial(this) ) {
                // The stored token is attached to the new instance so the caller receives an
                // authorized Jakomo in the result intent.
                mJakomo.getOAuthAuthorization().setAccessToken(accessToken);
                setResult(RESULT_OAUTH_SUCCESS, new Intent().putExtra(JAKOMO, mJakomo));
                Notification.createAndShow(this, R.string.gp_login_success, Toast.LENGTH_SHORT);
                finish();
            }
            else { // 認証画面を表示する
                requestAndAuthorize();
            }
        }
    }

    /**
     * Called for the first page and again for later ones (after a member quits, or when
     * re-authorizing), so settings and clients are applied anew and the cache is cleared each
     * time; page script can reach the JavascriptInterface object under the name "jakomo".
     */
    protected void browse(final String url) {
        mBrowser = (WebView) findViewById(R.id.browser);
        WebSettings webSettings = mBrowser.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setPluginState(PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        mBrowser.clearCache(true);
        mBrowser.addJavascriptInterface(new jp.co.evbelio.jakomo.JavascriptInterface(this), "jakomo");

        mBrowser.setWebViewClient(new WebViewClient() {

            // The isLoading flag makes a chain of redirects show the spinner once; onPageFinished
            // resets it.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if(!isLoading) {
                    isLoading = true;
                    mLoading.setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent;
                // authorize may already have called setResult and finish (cancel and billing
                // links), returning UN_OVERRIDE so this just lets the load go ahead.
                switch (authorize(url)) {
                    case OVERRIDE: return true;
                    case UN_OVERRIDE: return false;
                    // Fetches a new request token and loads its authorize page in the same
                    // WebView.
                    case AUTHORIZE: requestAndAuthorize(); return false;
                    case MEMBER_QUIT: // 退会の場合
                        // Auth data is removed before the result is set, so the caller sees
                        // RESULT_QUIT_SUCCESS with nothing stored; the quit-complete page is then
                        // shown and the activity stays open.
                        OAuth.removeAuthInfo(OAuth.this);
                        setResult( RESULT_QUIT_SUCCESS );
                        browse( Configuration.getInstance().getQuitCompleteUrl() ); return true;
                    case MAIL: // メール送信
                        // The mailto: URL is passed unchanged to a mail app with ACTION_SENDTO.
                        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                        OAuth.this.startActivity(intent);
                        return true;
                    case CLOSE: // アプリに戻る
                        finish(); return false;
                    case LOGOUT: // ログアウト
                        // Without a Jakomo, the logout link is not acted on and falls through to
                        // the scheme checks and normal loading below.
                        if (null == mJakomo) {
                            break;
                        }
                        boolean success = logout(OAuth.this, mJakomo);
                        setResult(success ? RESULT_LOGOUT_SUCCESS : RESULT_LOGOUT_FAILED);
                        finish(); return false;
                    default:
                }
                // Lowercasing with Locale.ENGLISH keeps scheme matching independent of the device
                // locale; these schemes go to other apps through ACTION_VIEW rather than loading
                // in the WebView.
                String lowercaseUrl = url.toLowerCase(Locale.ENGLISH);
                if ( lowercaseUrl.startsWith("control-auoneidsetting://") // au-one id
                     || lowercaseUrl.startsWith("ast-servicestart://")
                     || lowercaseUrl.startsWith("auonemkt://"))
                {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // After the first page the full-page bar is hidden for good and ProgressBar2 takes
            // over for later loads, and the background turns white.
            public void onPageFinished(WebView view, String url) {
                // ローディング消去
                mLoading.setVisibility(View.GONE);
                // 次の読み込み用のプログレスバー
                mLoading = ((ProgressBar) findViewById(R.id.ProgressBar2));

                mBrowser.setVisibility(View.VISIBLE);
               
                isLoading = false;
                LinearLayout background = (LinearLayout) findViewById(R.id.background);
                background.setBackgroundColor(Color.WHITE);
                Log.println("finished: " + url);
            }
        });
        mBrowser.setVisibility(View.VISIBLE);
        // The overrides only call super, and having a WebChromeClient set is what lets the page's
        // JavaScript alert and confirm dialogs appear.
        mBrowser.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }
        });
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        // A load failure is only logged; the activity stays open on whatever is shown.
        try {
            Log.println(url);
            mBrowser.loadUrl(url);
        } catch (Exception e) {
            Log.println(e.toString());
        }
    }

    /**
     * Both query parameters must be present and non-empty; otherwise AUTHORIZE is returned and a
     * new request token and page are fetched.
     */
    protected int callback(final Uri uri) {
        String oauthToken = uri.getQueryParameter(OAUTH_TOKEN);
        String oauthVerifier = uri.getQueryParameter(OAUTH_VERIFIER);
        Log.println("oauth callback received");
        // callback urlが渡された場合のみ,accesstokenの取得を行う.
        if (oauthToken != null
                && oauthVerifier != null
                && oauthToken.length() != 0
                && oauthVerifier.length() != 0) {
            // accessTokenを取得し,fileにtokenを保存
            try {
                // The exchange result is saved with active status first; updateStatus then
                // overwrites the status with the one the server reports, and only after that is
                // the success result set.
                saveAccessToken(mJakomo.getOAuthAccessToken(oauthToken, oauthVerifier,
                        getAndroidDeviceId(OAuth.this)));
                getPreference().updateTimestamp(getApplicationContext());
                updateStatus(getApplicationContext(), mJakomo);
                setResult(RESULT_OAUTH_SUCCESS, new Intent().putExtra(JAKOMO, mJakomo));
                saveSharedLoginData(getApplicationContext());
                Notification.createAndShow(this, R.string.gp_login_success, Toast.LENGTH_SHORT);
            } catch (JakomoException e) {
                setResult(RESULT_OAUTH_FAILED);
                Notification.createAndShow(this, R.string.gp_auth_failed, Toast.LENGTH_SHORT);
            }
            // The activity finishes on success and failure alike, with RESULT_OAUTH_SUCCESS or
            // RESULT_OAUTH_FAILED as its result.
            finish();
            return UN_OVERRIDE;
        } else {
            // 認証をやり直す
            return AUTHORIZE;
        }
    }
    
    /**
     * Maps the "status" field of getMe by its exact enum name (for example "active" to
     * People.Status.active); an unknown value becomes a JakomoException, so callers treat it like
     * a failed server call.
     */
    protected static void updateStatus(Context context, Jakomo jakomo) throws JakomoException {
        People people = jakomo.getMe();
        People.Status status;
        try {
            status = People.Status.valueOf(people.get("status"));
        } catch (IllegalArgumentException e) {
            throw new JakomoException("Unknown status: " + people.get("status"), JakomoException.ErrorType.ILLEGAL_ARGUMENT);
        }
        
        getPreference().updateStatus(context, status);
    }

    // 認証URLを現在のブラウザで読み込む
    protected void registerCallback() {
        // Loads into the existing mBrowser without applying any settings, so browse must have run
        // first.
        try {
            mBrowser.loadUrl(mJakomo.getOAuthRequestToken().getAuthorizeUrl(
                    mMemberId, getAndroidDeviceId(this),
                    getPreference().getAccessToken(this).getToken(),
                    "jakomo://" + getPackageName() + ".Jakomo"));
        } catch (JakomoException e) {
            setResult(RESULT_OAUTH_FAILED);
            Notification.createAndShow(this, R.string.gp_auth_failed, Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * Sorts a link by its string prefix; cancel, billing complete and billing member set the
     * result and finish, then reach the final UN_OVERRIDE, and any unknown link gives DO_NOTHING.
     */
    public int authorize(final String url) {
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return DO_NOTHING;
        }
        final String uriString = uri.toString();
        // oauth_token, oauth_verifierが渡された場合,callback
        if (uriString.startsWith("jakomo://oauth/callback")) {
            return callback(uri);
        } else if (uriString.startsWith("jakomo://oauth/authorize")) {
            return AUTHORIZE;
        } else if (uriString.startsWith("jakomo://oauth/cancel")) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (uriString.startsWith("jakomo://oauth/logout")) {
            return LOGOUT; 
        } else if (uriString.startsWith("jakomo://link/external")) {
            // The target comes from the "url" query parameter with "&amp;" turned back into "&";
            // OVERRIDE keeps the WebView from loading the jakomo: link.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(
                    uri.getQueryParameter("url").replaceAll("&amp;" , "&"))));
            return OVERRIDE;
        } else if (uriString.startsWith("jakomo://billing/complete")) {
            // Only mode "register" counts as completed billing; any other mode reports
            // RESULT_BILLING_UNREGISTER.
            if (uri.getQueryParameter("mode").equals("register")) {
                setResult(RESULT_BILLING_COMPLETE);
            }
            else {
                setResult(RESULT_BILLING_UNREGISTER);
            }
            finish();
        } else if (uriString.startsWith(MAILTO)) {
            return MAIL;
        } else if (uriString.startsWith("jakomo://member/quit")) {
            return MEMBER_QUIT;
        } else if (uriString.startsWith("jakomo://app/return")) {
            return CLOSE;
        } else if (uriString.startsWith("jakomo://billing/member")) {
            setResult(RESULT_BILLING_MEMBER);
            finish();
        } else {
            return DO_NOTHING;
        }
        return UN_OVERRIDE;
    }

    // リクエストトークンを取得して認証画面を表示する
    protected void requestAndAuthorize() {
        try {
            browse(mJakomo.getOAuthRequestToken().getAuthorizeUrl(mMemberId,
                    getAndroidDeviceId(this),
                    getPreference().getAccessToken(this).getToken(),
                    "jakomo://" + getPackageName() + ".Jakomo"));
        } catch (JakomoException e) {
            setResult(RESULT_OAUTH_FAILED);
            Notification.createAndShow(this, R.string.gp_auth_failed, Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * @deprecated Use logout in the Activity context.
     */
    @Deprecated
    public static void remove(Context context) {
        // Clears local data only; unlike logout, it never asks the server to revoke the token.
        removeAuthInfo(context);
    }

    /**
     * 保存済みの認証情報を削除する.
     */
    private static void removeAuthInfo(Context context) {
        getPreference().clearAuthPreference(context);
    }

    /**
     * @deprecated Use logout instead.
     */
    @Deprecated
    public static boolean revokeToken(Activity activity, Jakomo jakomo) {
        return logout(activity, jakomo);
    }

    /**
     * A trial member gets false with nothing cleared and no toast.
     */
    public static boolean logout(Activity activity, Jakomo jakomo) {
        if (isTrial(activity)) { return false; } //トライアル会員はログアウトできない
        // Local data is cleared before revokeToken runs, so the device is signed out even when the
        // revoke fails and false is returned.
        removeAuthInfo(activity);
        boolean success = jakomo.revokeToken();
        Notification.createAndShow(activity, success ? R.string.gp_logout_success : R.string.gp_logout_failed, Toast.LENGTH_SHORT);
        return success;
    }

    /*
     * accessTokenをファイルに保存する
     */
    protected void saveAccessToken(final AccessToken accessToken) {
        saveAccessToken(getApplicationContext(), accessToken);
    }

    @Deprecated
    protected static void saveAccessToken(final Context context , final AccessToken accessToken) {
        // Active status means isTrial is false for this token until updateStatus changes it.
        getPreference().saveAccessToken(context, accessToken, People.Status.active);
    }

    @Deprecated
    protected static void saveTrialToken(final Context context, final AccessToken accessToken) {
        getPreference().saveAccessToken(context, accessToken, People.Status.trial);
    }

    // 端末のキー制御を行うための拡張
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // On key down, Back walks the WebView history and finishes only at its first page, with
        // whatever result has been set (RESULT_CANCELED unless changed); key up goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mBrowser.canGoBack())
                    mBrowser.goBack();
                else {
                    finish();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onDestroy() {
        // The null check covers the path where onCreate finished without calling browse.
        if (mBrowser != null) {
            mBrowser.clearFormData();
            mBrowser.clearHistory();
        }
        super.onDestroy();
    }


    public static boolean isLogined(Context context) {
        // Both checks read local preferences only; a stored trial token counts as not logged in.
        return hasOAuthed(context) && isActive(context); //ログインがアクティブかどうかも加味する
    }
    
    public static boolean isTrial(Context context) {
        return getPreference().getStatus(context).equals(People.Status.trial);
    }
    
    public static boolean isActive(Context context) {
        People.Status status = getPreference().getStatus(context);
        return status.equals(People.Status.active);
    }
    
    /**
     * Made once per install by executeTrialMember and then kept in preferences.
     */
    protected static String makeUuid() {
        return UUID.randomUUID().toString();
    }

    @Deprecated
    public static String getUuid(Context context) {
        return getPreference().getUuid(context);
    }

    public static String getSDKVersion() {
        // Fixed version string returned as is.
        return "2.2.2";
    }

    /**
     * 常に空文字列を返す
     */
    @Deprecated
    protected static String getAndroidDeviceId(Activity activity) {
        return "";
    }
    
    /*
     * マニフェストで有効にされている場合、他のアプリへ遷移したら結果を返して終了する
     */
    @Override
    protected void onUserLeaveHint() {
        // When this activity's meta-data sets the flag to true, the user moving to another app
        // ends the activity with RESULT_USER_LEAVE; without the flag nothing changes.
        super.onUserLeaveHint();

        try {
            ActivityInfo actInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            Bundle bundle = actInfo.metaData;
            if (bundle != null
                    && bundle.getBoolean(USER_LEAVE_NOTIFICATION, false))
            {
                // ユーザが他のアプリに遷移した
                setResult(RESULT_USER_LEAVE);
                finish();
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*
     * 起動した画面がキャンセルまたは課金完了で戻った場合、その結果を返して終了する
     */
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only screens started with REQUEST_CODE that end in cancel or billing complete pass their
        // code and data on and close this activity; other results keep it open.
        if (requestCode == REQUEST_CODE && (resultCode == RESULT_CANCELED || RESULT_BILLING_COMPLETE == resultCode)) {
            setResult(resultCode, data);
            finish();
        }
    }
    
    /*
     * Saves that the user is logged in. Android 7 and later refuse world-readable preferences with a
     * SecurityException, so the flag is kept private.
     */
    protected static void saveSharedLoginData(Context context) {
        // commit writes at once, storing the flag together with the time it was set.
        SharedPreferences settings = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean("logined", true);
        edit.putLong("timestamp", System.currentTimeMillis());
        edit.commit();
    }

    /**
     * Walks every installed package, checks whether that package has a preference file named
     * PREFS_NAME, and returns true at the first one whose "logined" flag is set.
     */
    public static Boolean hasSharedLoginData(Context context) {
        Boolean logined = false;
        List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        for(ApplicationInfo info : appList) {
            // Builds the path of the package's own preference file under the data directory, such
            // as /data/data/<package>/shared_prefs/ateamid.xml.
            String filename=Environment.getDataDirectory() + "/data/" + info.packageName + "/shared_prefs/" + PREFS_NAME + ".xml";
            
            try {
                if (new File( filename ).exists()) {
                    Context anotherContext;
                    // A package that cannot be opened throws NameNotFoundException, which is
                    // caught so the loop goes on to the next package.
                    anotherContext = context.createPackageContext(info.packageName, 0);
                    SharedPreferences sharedPrefs = anotherContext.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    if (sharedPrefs.getBoolean("logined", false)) {
                        logined = true;
                        break;
                    }
                }
            } catch (NameNotFoundException e) {
            }
        }
        return logined;
    }
}
