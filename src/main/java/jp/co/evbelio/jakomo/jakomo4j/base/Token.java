/*
 * Base for tokens read from a form-encoded response body. The body is split into name=value pairs
 * when the token is built, subclasses pick out their token and secret with getParameter, and
 * isProper reports whether both were found non-empty.
 */
package jp.co.evbelio.jakomo.jakomo4j.base;

import java.io.Serializable;

import jp.co.evbelio.jakomo.jakomo4j.http.HttpResponse;

/**
 * トークン情報基底
 */
public abstract class Token implements Serializable {
    /** serialVersionUID */
	private static final long serialVersionUID = -6423492337628661419L;
	/** 取得パラメータ配列 */
    private String[] mHttpResult = null;
    /** トークン */
    protected String mToken = null;
    /** トークンシークレット */
    protected String mTokenSecret = null;

    public Token() {}

    /**
     * Constructor
     * @param httpResponse HttpResponse
     */
    public Token(HttpResponse httpResponse) {
        mHttpResult = httpResponse.resultAsString().split("&");
    }

    /**
     * 取得パラメータ取得
     * @param key 取得キー
     * @return 値
     */
    protected String getParameter(String key) {
        for (String param : mHttpResult) {
            // Takes the text between the first and second '=' and trims it, so oauth_token=abc
            // gives abc. The first matching pair wins, and no match gives null.
            if (param.startsWith(key +"=")) return param.split("=", -1)[1].trim();
        }
        return null;
    }

    /**
     * 正常性チェック
     * @return true/false 
     */
    public boolean isProper() {
        return mToken != null
                && mToken.length() != 0
                && mTokenSecret != null
                && mTokenSecret.length() != 0;
    }

}
