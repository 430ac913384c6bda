package jp.co.evbelio.jakomo.jakomo4j.http;

import jp.co.evbelio.jakomo.jakomo4j.base.Token;

/**
 * アクセストークン
 */
public class AccessToken extends Token {
    /** serialVersionUID */
    private static final long serialVersionUID = -8344528374458826291L;

    /**
     * Constructor
     * @param token アクセストークン
     * @param tokenSecret アクセストークンシークレット
     */
    public AccessToken(String token, String tokenSecret) {
        mToken = token;
        mTokenSecret = tokenSecret;
    }

    /**
     * Constructor
     * @param response HTTPレスポンス（"oauth_token=…&oauth_token_secret=…"）
     */
    public AccessToken(HttpResponse response) {
        super(response);
        mToken = getParameter("oauth_token");
        mTokenSecret = getParameter("oauth_token_secret");
    }

    /**
     * アクセストークン取得
     * @return アクセストークン
     */
    public String getToken() {
        return mToken;
    }

    /**
     * アクセストークンシークレット取得
     * @return アクセストークンシークレット
     */
    public String getTokenSecret() {
        return mTokenSecret;
    }
}
