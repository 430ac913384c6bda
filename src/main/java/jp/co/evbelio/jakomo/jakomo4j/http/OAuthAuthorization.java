/*
 * Signs requests with OAuth 1.0 HMAC-SHA1, using a consumer key and secret and, once set, an
 * access token. getOauthParameters is the public signing path. getParameters adds the oauth_*
 * fields to the caller's parameters and sorts them, and generateBaseString joins the method, the
 * URL and that sorted list. getKeyString builds the HMAC key from the two secrets, and the result
 * of generateSignature is added as oauth_signature. Nonce and timestamp come from Configuration
 * when it supplies them; otherwise they are made fresh on each call, so each call usually gives a
 * different signature.
 */
package jp.co.evbelio.jakomo.jakomo4j.http;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.evbelio.jakomo.jakomo4j.Configuration;
import jp.co.evbelio.jakomo.jakomo4j.util.Base64;
import jp.co.evbelio.jakomo.jakomo4j.util.Log;
import jp.co.evbelio.jakomo.jakomo4j.util.OperateArray;

/**
 * OAuth認証
 */
public class OAuthAuthorization implements Serializable {
	/** serialVersionUID */
	private static final long serialVersionUID = -406133168126672833L;
	/** アクセストークン */
	private AccessToken mAccessToken = null;
	/** コンシューマーキー */
	private String mConsumerKey = null;
	/** コンシューマーシークレット */
	private String mConsumerSecret = null;
	/** シグネチャメソッド */
	private static final String SIGNATURE_METHOD ="HMAC-SHA1";
	/** アルゴリズム */
	private static final String ALGORITHM ="HmacSHA1";
	/** OAuthバージョン */
	private static final String OAUTH_VERSION ="1.0";

    /**
     * constructor
     * @param consumerKey コンシューマー・キー
     * @param consumerSecret コンシューマー・シークレット
     */
    public OAuthAuthorization(String consumerKey, String consumerSecret) {
        init(consumerKey, consumerSecret);
    }

    /**
     * Constructor.
     * @param consumerKey コンシューマー・キー
     * @param consumerSecret コンシューマー・シークレット
     * @param accessToken 　アクセストークン
     */
    public OAuthAuthorization(String consumerKey, String consumerSecret, AccessToken accessToken) {
        init(consumerKey, consumerSecret, accessToken);
    }

    /**
     * Both constructors use this. A null accessToken means requests are signed with the consumer
     * secret alone and carry no oauth_token.
     */
    private void init(String consumerKey, String consumerSecret, AccessToken accessToken) {
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
        mAccessToken = accessToken;
    }

    /**
     * 取得アクセストークン設定
     * @param accessToken 取得アクセストークン
     */
    public void setAccessToken(AccessToken accessToken) {
    	// Takes effect on the next getOauthParameters call, which then uses this token's secret in
    	// the key and its token as oauth_token.
    	mAccessToken = accessToken;
    }

    /**
     * 取得アクセストークン取得
     * @return 取得アクセストークン
     */
    public AccessToken getAccessToken() {
    	return mAccessToken;
    }

    /**
     * コンシューマー・キー取得
     * @return コンシューマー・キー
     */
    public String getConsumerKey() {
    	return mConsumerKey;
    }

    /**
     * コンシューマー・シークレット取得
     * @return コンシューマー・シークレット
     */
    public String getConsumerSecret() {
    	return mConsumerSecret;
    }

    /**
     * 初期化
     * @param consumerKey コンシューマー・キー
     * @param consumerSecret コンシューマー・シークレット
     */
    private void init(String consumerKey, String consumerSecret) {
        init(consumerKey, consumerSecret, null);
    }

    /**
     * ベース文字列生成
     * @param method メソッド
     * @param url URL
     * @param parameters パラメータ
     * @return ベース文字列
     */
    private static String generateBaseString(RequestMethod method, String url, HttpParameter[] parameters) {
        // Names and values are joined as given, in the order received, and only the whole string
        // is encoded afterwards. The list must already be sorted, which getParameters ensures.
        StringBuilder baseStringBuilder = new StringBuilder();
        int pos = 0;
        final int PARAM_SIZE = parameters.length;
        for (HttpParameter parameter : parameters) {
            baseStringBuilder.append(parameter.getName()).append("=");
            baseStringBuilder.append(parameter.getValue());
            if (PARAM_SIZE != pos + 1) {
                baseStringBuilder.append("&");
            }
            pos++;
        }
        return method.getName() + "&"
                + tryUrlEncode(url) + "&"
                + tryUrlEncode(baseStringBuilder.toString());
    }

    /**
     * 署名生成
     * @param baseString ベース文字列
     * @param keyString キー文字列
     * @return 署名
     */
    private static String generateSignature(String baseString, String keyString) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            // Both the key and the base string become bytes with the platform default charset.
            SecretKeySpec spec = new SecretKeySpec(keyString.getBytes(), ALGORITHM);
            mac.init(spec);
            byte[] bytes = mac.doFinal(baseString.getBytes());
            // The Base64 result is percent-encoded here, so the oauth_signature value is already
            // encoded when it is added to the parameters.
            return tryUrlEncode(Base64.encodeBytes(bytes));
        } catch (NoSuchAlgorithmException e) {
            // Both checked failures become unchecked, so callers of getOauthParameters need no try
            // block.
            throw new RuntimeException(e.getMessage(), e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * キー文字列生成
     * @return キー文字列
     */
    private String getKeyString() {
        // The key is the encoded consumer secret, '&', then the encoded token secret. For the
        // secrets cs and ts this gives cs&ts; with no token secret it gives cs&, with the
        // ampersand kept.
        if (mAccessToken != null &&  mAccessToken.getTokenSecret() != null) {
            return tryUrlEncode(mConsumerSecret) + "&" + tryUrlEncode(mAccessToken.getTokenSecret());
        } else {
            return tryUrlEncode(mConsumerSecret) + "&";
        }
    }

    /**
     * URLエンコード
     * @param value 元文字列
     * @return URLエンコードされた文字列
     */
    public static String tryUrlEncode(String value) {
        try {
            // RFC 3986 as OAuth needs: URLEncoder's "+" for a space, "*" and "%7E" are put right.
            // A null value throws NullPointerException.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * ノンス生成
     * @param len 生成するノンスの長さ
     * @return ノンス
     */
    private static String generateNonce(int len) {
        // Each of the len characters is drawn evenly from the 62 letters and digits, so a length
        // of 10 allows 62^10 nonces.
        SecureRandom rand = new SecureRandom();
        StringBuilder nonce = new StringBuilder(len);
        char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
        final int CHARS_SIZE = chars.length;
        for (int i = 0; i < len; i++) {
            nonce.append(chars[rand.nextInt(CHARS_SIZE)]);
        }
        return nonce.toString();
    }

    /**
     * OAuthパラメータ取得
     * @param parameters パラメータ
     * @return OAuthパラメータ
     */
    private HttpParameter[] getParameters(HttpParameter[] parameters) {
        List<HttpParameter> parameterList;
        if (null == parameters) {
            parameterList = new ArrayList<HttpParameter>();
        } else {
        	// Copied into a new ArrayList because Arrays.asList is fixed-size and the adds below
        	// would fail; the caller's array is left unchanged.
        	parameterList = new ArrayList<HttpParameter>(Arrays.asList(parameters));
        }
        Configuration configuration = Configuration.getInstance();
        parameterList.add(new HttpParameter("oauth_consumer_key", mConsumerKey));
        // A nonce or timestamp fixed in Configuration is used as it is, which makes the signature
        // repeatable. Otherwise a fresh 10-character nonce and the current Unix time in seconds
        // are used.
        parameterList.add(new HttpParameter("oauth_nonce", configuration.getNonce() == null ? generateNonce(10) : configuration.getNonce()));
        parameterList.add(new HttpParameter("oauth_signature_method", SIGNATURE_METHOD));
        parameterList.add(new HttpParameter("oauth_timestamp", configuration.getTimestamp() == null ? (Object) Long.valueOf(System.currentTimeMillis() / 1000) : (Object) configuration.getTimestamp()));
        parameterList.add(new HttpParameter("oauth_version", OAUTH_VERSION));
        parameterList.add(new HttpParameter("sdk_version", "2.2.2"));
        // oauth_token is added only when an access token is set and has a token.
        if (null != mAccessToken && null != mAccessToken.getToken()) {
            parameterList.add(new HttpParameter("oauth_token", mAccessToken.getToken()));
        }
        // Sorting uses HttpParameter's natural order and must come before generateBaseString,
        // because the base string depends on that order.
        Collections.sort(parameterList);
        return parameterList.toArray(new HttpParameter[0]);
    }

    /**
     * OAuthヘッダ取得
     * @param method メソッド
     * @param url URL
     * @param parameters パラメータ
     * @return OAuthパラメータ
     */
    public HttpParameter[] getOauthParameters(RequestMethod method,
            String url,
            HttpParameter[] parameters) {
        HttpParameter[] params = getParameters(parameters);
        String baseString = generateBaseString(method, url, params);
        String keyString = getKeyString();
        Log.println("BaseString = " + baseString);

        // oauth_signature is added after signing, so it is not part of the base string it signs.
        return OperateArray.merge(params, new HttpParameter[]{ new HttpParameter("oauth_signature", generateSignature(baseString, keyString)) });
    }

    /**
     * OAuthヘッダ取得
     * @param method メソッド
     * @param url URL
     * @return OAuthパラメータ
     */
    public HttpParameter[] getOauthParameters(RequestMethod method, String url) {
        // With no extra parameters, only the oauth_* fields are signed and returned.
        return getOauthParameters(method, url, null);
    }
}
