package jp.co.evbelio.jakomo.jakomo4j;

import java.io.Serializable;
import java.net.HttpURLConnection;

import jp.co.evbelio.jakomo.jakomo4j.http.AccessToken;
import jp.co.evbelio.jakomo.jakomo4j.http.HttpClient;
import jp.co.evbelio.jakomo.jakomo4j.http.HttpParameter;
import jp.co.evbelio.jakomo.jakomo4j.http.HttpResponse;
import jp.co.evbelio.jakomo.jakomo4j.http.OAuthAuthorization;
import jp.co.evbelio.jakomo.jakomo4j.http.RequestMethod;
import jp.co.evbelio.jakomo.jakomo4j.http.RequestToken;

/**
 * 会員サービスのAPIクライアント（OAuth 1.0）<br>
 * ファクトリがConfigurationにベースURL、デバッグ、requireを設定する。
 */
public class Jakomo implements Serializable {
    /** serialVersionUID */
    private static final long serialVersionUID = 4625087211395338150L;
    /** 自分の会員情報（Configuration.getPeopleApiUrl に続けるパス） */
    private static final String PEOPLE_ME = "@me/@self";

    /** OAuth認証 */
    private final OAuthAuthorization mOAuthAuthorization;
    /** 最後に取得したリクエストトークン（アクセストークン取得の署名に使う） */
    private RequestToken mRequestToken = null;
    /** 取得済みの会員情報 */
    private transient People mMe = null;

    /**
     * Constructor
     * @param oAuthAuthorization OAuth認証
     */
    private Jakomo(OAuthAuthorization oAuthAuthorization) {
        mOAuthAuthorization = oAuthAuthorization;
    }

    /**
     * アクセストークンを持たないインスタンスを作成する
     * @param baseUrl ベースURL
     * @param consumerKey コンシューマー・キー
     * @param consumerSecret コンシューマー・シークレット
     * @param require 会員登録必須
     * @param debug デバッグ（dev.phpのURLを使う）
     * @return インスタンス
     */
    public static Jakomo getUnOAuthAuthorizedInstance(String baseUrl, String consumerKey,
            String consumerSecret, boolean require, boolean debug) {
        configure(baseUrl, debug);
        Configuration.getInstance().setRequire(require);
        return new Jakomo(new OAuthAuthorization(consumerKey, consumerSecret));
    }

    /**
     * アクセストークンで認証済みのインスタンスを作成する
     * @param baseUrl ベースURL
     * @param consumerKey コンシューマー・キー
     * @param consumerSecret コンシューマー・シークレット
     * @param accessToken アクセストークン
     * @param debug デバッグ（dev.phpのURLを使う）
     * @return インスタンス
     */
    public static Jakomo getOAuthAuthorizedInstance(String baseUrl, String consumerKey,
            String consumerSecret, AccessToken accessToken, boolean debug) {
        configure(baseUrl, debug);
        return new Jakomo(new OAuthAuthorization(consumerKey, consumerSecret, accessToken));
    }

    private static void configure(String baseUrl, boolean debug) {
        Configuration configuration = Configuration.getInstance();
        configuration.setBaseUrl(baseUrl);
        configuration.setDebuggable(debug);
    }

    /**
     * OAuth認証取得
     * @return OAuth認証
     */
    public OAuthAuthorization getOAuthAuthorization() {
        return mOAuthAuthorization;
    }

    /**
     * トライアル会員登録
     * @param uuid 端末のUUID
     * @return HTTPレスポンス（"oauth_token=…&oauth_token_secret=…"）
     */
    public HttpResponse executeTrialMember(String uuid) throws JakomoException {
        return request(RequestMethod.POST, Configuration.getInstance().getTrialMemberUrl(),
                new HttpParameter[] { new HttpParameter("device_id", uuid) });
    }

    /**
     * リクエストトークン取得
     * @return リクエストトークン
     */
    public RequestToken getOAuthRequestToken() throws JakomoException {
        // Signed with the consumer alone, even when this instance already holds an access token.
        mRequestToken = new RequestToken(request(new OAuthAuthorization(
                mOAuthAuthorization.getConsumerKey(), mOAuthAuthorization.getConsumerSecret()),
                RequestMethod.POST, Configuration.getInstance().getRequestTokenUrl(), null));
        return mRequestToken;
    }

    /**
     * アクセストークン取得<br>
     * 取得したトークンはこのインスタンスの認証に設定される。
     * @param token 認可済みのリクエストトークン
     * @param verifier oauth_verifier
     * @param deviceId 端末ID
     * @return アクセストークン
     */
    public AccessToken getOAuthAccessToken(String token, String verifier, String deviceId)
            throws JakomoException {
        // The request is signed with the request token and, when it is the one fetched by this
        // instance, its secret. This instance keeps its old token until the exchange succeeds.
        String secret = mRequestToken != null && token.equals(mRequestToken.getToken())
                ? mRequestToken.getTokenSecret() : null;
        AccessToken accessToken = new AccessToken(request(new OAuthAuthorization(
                mOAuthAuthorization.getConsumerKey(), mOAuthAuthorization.getConsumerSecret(),
                new AccessToken(token, secret)),
                RequestMethod.POST, Configuration.getInstance().getAccessTokenUrl(), new HttpParameter[] {
                        new HttpParameter("oauth_verifier", verifier),
                        new HttpParameter("device_id", deviceId) }));
        mOAuthAuthorization.setAccessToken(accessToken);
        mMe = null;
        return accessToken;
    }

    /**
     * 会員情報取得（取得済みならそれを返す）
     * @return 会員情報
     */
    public People getMe() throws JakomoException {
        return getMe(false);
    }

    /**
     * 会員情報取得
     * @param force true ならサーバーから取得し直す
     * @return 会員情報
     */
    public People getMe(boolean force) throws JakomoException {
        if (force || mMe == null) {
            mMe = People.parse(request(RequestMethod.GET,
                    Configuration.getInstance().getPeopleApiUrl() + PEOPLE_ME, null).resultAsString());
        }
        return mMe;
    }

    /**
     * 会員ID取得
     * @return 会員ID（会員情報の "id"）
     */
    public String getMemberId() throws JakomoException {
        return getMe().get("id");
    }

    /**
     * アクセストークンを無効にする
     * @return 成功した場合 true
     */
    public boolean revokeToken() {
        try {
            request(RequestMethod.POST, Configuration.getInstance().getRevokeTokenUrl(), null);
            return true;
        } catch (JakomoException e) {
            return false;
        }
    }

    /**
     * 署名済みOAuthパラメータのクエリ文字列生成
     * @param method メソッド
     * @param url URL
     * @param parameters 一緒に署名するパラメータ
     * @return クエリ文字列
     */
    public String createOAuthParameterString(RequestMethod method, String url,
            HttpParameter[] parameters) {
        return HttpParameter.toParameterString(
                mOAuthAuthorization.getOauthParameters(method, url, parameters));
    }

    public String getProfileUrl() {
        return Configuration.getInstance().getProfileUrl();
    }

    public String getQuitUrl() {
        return Configuration.getInstance().getQuitUrl();
    }

    public String getHomeUrl() {
        return Configuration.getInstance().getHomeUrl();
    }

    /**
     * 課金画面URL取得
     * @param billingType 課金種別
     * @return 課金画面URL
     */
    public String getBillingUrl(int billingType) {
        return Configuration.getInstance().getBillingUrl() + "?billing_type=" + billingType;
    }

    /**
     * 署名付きリクエスト送信
     * @param method メソッド
     * @param url URL
     * @param parameters パラメータ（null可）
     * @return ステータス200のHTTPレスポンス
     * @throws JakomoException 通信失敗、または200以外のステータス（getStatusCodeで取得）
     */
    private HttpResponse request(RequestMethod method, String url, HttpParameter[] parameters)
            throws JakomoException {
        return request(mOAuthAuthorization, method, url, parameters);
    }

    /**
     * 指定したOAuth認証で署名したリクエスト送信
     * @param authorization 署名に使うOAuth認証
     * @param method メソッド
     * @param url URL
     * @param parameters パラメータ（null可）
     * @return ステータス200のHTTPレスポンス
     * @throws JakomoException 通信失敗、または200以外のステータス（getStatusCodeで取得）
     */
    private static HttpResponse request(OAuthAuthorization authorization, RequestMethod method,
            String url, HttpParameter[] parameters) throws JakomoException {
        HttpResponse response = HttpClient.request(method, url,
                authorization.getOauthParameters(method, url, parameters));
        if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new JakomoException("Unexpected status " + response.getResponseCode() + ": " + url,
                    JakomoException.ErrorType.HTTP_STATUS, response.getResponseCode());
        }
        return response;
    }
}
