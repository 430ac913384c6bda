/*
 * A request token read from the response body of a request-token call, with a helper that builds
 * the authorization page URL for it.
 */
package jp.co.evbelio.jakomo.jakomo4j.http;

import jp.co.evbelio.jakomo.jakomo4j.Configuration;
import jp.co.evbelio.jakomo.jakomo4j.base.Token;
import jp.co.evbelio.jakomo.jakomo4j.util.Log;

/**
 * リクエストトークン
 */
public class RequestToken extends Token implements Callback {
    /** serialVersionUID */
    private static final long serialVersionUID = 2335259903245732242L;

    /**
     * Constructor
     * @param response HTTPレスポンス
     */
    public RequestToken(HttpResponse response) {
        super(response);
        // Both values come from the form-encoded body. A missing name leaves its field null, and
        // isProper then returns false.
        mTokenSecret = getParameter("oauth_token_secret");
        mToken = getParameter("oauth_token");
        Log.println("Request Token = " + mToken);
    }

    /**
     * リクエストトークン取得
     * @return リクエストトークン
     */
    public String getToken() {
        return mToken;
    }

    /**
     * リクエストトークンシークレット取得
     * @return リクエストトークンシークレット
     */
    public String getTokenSecret() {
        return mTokenSecret;
    }

    /**
     * 認可画面表示用URL取得
     * @param memberId メンバーID
     * @param uuid UUID
     * @param trialToken トライアルトークン
     * @param registerCallback 登録コールバック
     * @return 認可画面表示用URL
     */
    public String getAuthorizeUrl(String memberId, String uuid, String trialToken, String registerCallback) {
        Configuration configuration = Configuration.getInstance();
        // memberid is left out when memberId is null. The token and trialToken are added
        // unencoded, while the callback, uuid and registerCallback go through tryUrlEncode, so
        // uuid and registerCallback must be non-null. require is written as true or false.
        return configuration.getAuthorizeUrl()
                + "?oauth_token=" + mToken
                + (memberId == null ? "" : ("&memberid=" + memberId))
                + "&oauth_callback=" + OAuthAuthorization.tryUrlEncode(Callback.OAUTH_CALLBACK)
                + "&device_id=" + OAuthAuthorization.tryUrlEncode(uuid)
                + "&require=" + String.valueOf(configuration.isRequire())
                + "&sdk_version=" + "2.2.2"
                + "&register_callback=" + OAuthAuthorization.tryUrlEncode(registerCallback)
                + "&trial_token=" + trialToken;
    }
}
