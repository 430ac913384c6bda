/*
 * Holds process-wide settings for the client library in one eagerly created instance: a base URL,
 * a debug flag, a require flag, connect and read timeouts, and a nonce/timestamp pair. Each
 * endpoint getter joins mBaseUrl with one of two fixed paths. The path containing "dev.php" is
 * used when isDebuggable is true, and the plain path otherwise. setBaseUrl, and setDebuggable
 * where needed, must therefore run before any URL is built. Setters change the single shared
 * instance, so every caller sees each change.
 */
package jp.co.evbelio.jakomo.jakomo4j;

import java.io.Serializable;

public class Configuration implements Serializable {

    /**
     * An explicit serialVersionUID means Java serialization uses this fixed value rather than
     * computing one from the class's shape.
     */
    private static final long serialVersionUID = -2568773495960676430L;
    /**
     * Built when the class loads, so getInstance never returns null and all callers share these
     * fields.
     */
    private static Configuration mInstance = new Configuration();

    public static final String NAME = "Jakomo4J";
    public static final String VERSION = "2.2.2";

    /**
     * Each pair differs only by a "dev.php" segment after the leading /sp or /api. For example,
     * with base "B" and debug off, getAuthLoginUrl returns "B/sp/auth/login".
     */
    private static final String AUTH_LOGIN_DEV_URL = "/sp/dev.php/auth/login";
    private static final String AUTH_LOGIN_URL = "/sp/auth/login";
    /**
     * These paths equal the MEMBER_API pair below, so getUpdateProfileUrl and getMemberApiUrl
     * return the same string.
     */
    private static final String UPDATE_PROFILE_DEV_URL = "/api/dev.php/rest/member";
    private static final String UPDATE_PROFILE_URL = "/api/rest/member";
    private static final String PROFILE_DEV_URL = "/sp/dev.php/member/profile";
    private static final String PROFILE_URL = "/sp/member/profile";
    private static final String QUIT_DEV_URL = "/sp/dev.php/member/quit";
    private static final String QUIT_URL = "/sp/member/quit";
    private static final String QUIT_COMPLETE_DEV_URL = "/sp/dev.php/member/quitComplete";
    private static final String QUIT_COMPLETE_URL = "/sp/member/quitComplete";

    private static final String TRIAL_MEMBER_API_DEV_URL = "/api/dev.php/rest/trialMember";
    private static final String TRIAL_MEMBER_API_URL = "/api/rest/trialMember";
    private static final String BILLING_DEV_URL = "/sp/dev.php/payment/confirm";
    private static final String BILLING_URL = "/sp/payment/confirm";
    private static final String BILLING_LIST_MONTHLY_DEV_URL = "/sp/dev.php/billing/list/monthly";
    private static final String BILLING_LIST_MONTHLY_URL = "/sp/billing/list/monthly";
    private static final String BILLING_UNREGISTER_AKK_DEV_URL = "/sp/dev.php/billing/unregister/akk";
    private static final String BILLING_UNREGISTER_AKK_URL = "/sp/billing/unregister/akk";
    private static final String BILLING_MEMBER_DEV_URL = "/sp/dev.php/billing/member";
    private static final String BILLING_MEMBER_URL = "/sp/billing/member";
    private static final String BILLING_MEMBER_AUTH_DEV_URL = "/sp/dev.php/billing/auth/member";
    private static final String BILLING_MEMBER_AUTH_URL = "/sp/billing/auth/member";
    private static final String BILLING_MEMBER_ACTIVATE_DEV_URL = "/sp/dev.php/billing/member/activate";
    private static final String BILLING_MEMBER_ACTIVATE_URL = "/sp/billing/member/activate";
    private static final String HOME_DEV_URL = "/sp/dev.php/home";
    private static final String HOME_URL = "/sp/home";

    private static final String REQUEST_TOKEN_DEV_URL = "/sp/dev.php/oauth/request_token";
    private static final String REQUEST_TOKEN_URL = "/sp/oauth/request_token";
    private static final String AUTHORIZE_DEV_URL = "/sp/dev.php/oauth/loginAuthorize";
    private static final String AUTHORIZE_URL = "/sp/oauth/loginAuthorize";
    /**
     * The entrycheck and people paths end with "/", so their getters return URLs with a trailing
     * slash.
     */
    private static final String GET_MEMBER_ID_DEV_URL = "/api/dev.php/rest/entrycheck/";
    private static final String GET_MEMBER_ID_URL = "/api/rest/entrycheck/";
    private static final String REGISTER_DEV_URL = "/sp/dev.php/member/registerIntroduction";
    private static final String REGISTER_URL = "/sp/member/registerIntroduction";

    private static final String ACCESS_TOKEN_DEV_URL = "/sp/dev.php/oauth/access_token";
    private static final String ACCESS_TOKEN_URL = "/sp/oauth/access_token";
    private static final String PEOPLE_API_DEV_URL = "/api/dev.php/rest/people/";
    private static final String PEOPLE_API_URL = "/api/rest/people/";
    private static final String MEMBER_API_DEV_URL = "/api/dev.php/rest/member";
    private static final String MEMBER_API_URL = "/api/rest/member";
    private static final String REVOKE_TOKEN_DEV_URL = "/api/dev.php/oauth/revokeToken";
    private static final String REVOKE_TOKEN_URL = "/api/oauth/revokeToken";
    private static final String CHECK_NG_WORD_API_DEV_URL = "/api/dev.php/rest/ngword";
    private static final String CHECK_NG_WORD_API_URL = "/api/rest/ngword";

    /**
     * The reward API path has no /rest segment, unlike the other /api paths.
     */
    private static final String REWARD_API_DEV_URL = "/api/dev.php/reward";
    private static final String REWARD_API_URL = "/api/reward";

    private static final String REWARD_DEV_URL = "/sp/dev.php/reward";
    private static final String REWARD_URL = "/sp/reward";

    /**
     * Chooses the dev.php path in every URL getter below.
     */
    private boolean isDebuggable;
    /**
     * Only stored and returned here; no URL getter reads it.
     */
    private boolean isRequire;
    /**
     * Both timeouts start at 0, and their setters ignore negative values, so they never go below
     * zero.
     */
    private int mConnectTimeout;
    private int mReadTimeout;
    /**
     * Null until setBaseUrl runs; string concatenation then starts each URL with the text "null".
     */
    private String mBaseUrl;

    /**
     * The nonce and timestamp are kept as strings on the shared instance, so a value set by one
     * caller is seen by all.
     */
    private String mTimestamp;
    private String mNonce;
    private Class<?> targetClass;

    /**
     * Private so that the static instance is the only one created here; it starts with every flag
     * false, both timeouts 0 and all strings null.
     */
    private Configuration() {
        isDebuggable = false;
        isRequire = false;
        mConnectTimeout = 0;
        mReadTimeout = 0;
        mBaseUrl = null;
        mTimestamp = null;
        mNonce = null;
        this.targetClass = null;
    }

    public static Configuration getInstance() {
        return mInstance;
    }

    public void setBaseUrl(final String baseUri) {
        mBaseUrl = baseUri;
    }

    public void setDebuggable(final boolean isDebuggable) {
        this.isDebuggable = isDebuggable;
    }

    public void setConnectTimeout(final int connectTimeout) {
        // Negative input is dropped silently: setConnectTimeout(-1) after setConnectTimeout(5000)
        // leaves 5000.
        if (connectTimeout >= 0) {
            this.mConnectTimeout = connectTimeout;
        }
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public void setReadTimeout(final int readTimeout) {
        // Same rule as the connect timeout: a negative value leaves the previous value in place.
        if (readTimeout >= 0) {
            this.mReadTimeout = readTimeout;
        }
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public String getRequestTokenUrl() {
        // With base "B" and debug on, this gives "B/sp/dev.php/oauth/request_token".
        return mBaseUrl
                + (isDebuggable ? REQUEST_TOKEN_DEV_URL : REQUEST_TOKEN_URL);
    }

    public String getAuthorizeUrl() {
        return mBaseUrl + (isDebuggable ? AUTHORIZE_DEV_URL : AUTHORIZE_URL);
    }

    public void setNonce(final String nonce) {
        mNonce = nonce;
    }

    public String getNonce() {
        return mNonce;
    }

    public void setTimestamp(final String timestamp) {
        mTimestamp = timestamp;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    /**
     * Sets the nonce first and then the timestamp.
     */
    public void setNonceAndTimestamp(final String nonce, final String timestamp) {
        setNonce(nonce);
        setTimestamp(timestamp);
    }

    public void clearNonceAndTimestamp(final String nonce,
            final String timestamp) {
        // Resets both fields to null, their initial state.
        setNonce(null);
        setTimestamp(null);
    }

    public String getMemberIdUrl() {
        // With debug off this yields "B/api/rest/entrycheck/" for base "B".
        return mBaseUrl
                + (isDebuggable ? GET_MEMBER_ID_DEV_URL : GET_MEMBER_ID_URL);
    }

    public String getRegisterUrl() {
        return mBaseUrl + (isDebuggable ? REGISTER_DEV_URL : REGISTER_URL);
    }

    public String getAccessTokenUrl() {
        // With debug on, base "B" gives "B/sp/dev.php/oauth/access_token".
        return mBaseUrl
                + (isDebuggable ? ACCESS_TOKEN_DEV_URL : ACCESS_TOKEN_URL);
    }

    public String getPeopleApiUrl() {
        return mBaseUrl
                + (isDebuggable ? PEOPLE_API_DEV_URL : PEOPLE_API_URL);
    }

    public String getMemberApiUrl() {
        // Returns the same string as getUpdateProfileUrl for any base and flag.
        return mBaseUrl
                + (isDebuggable ? MEMBER_API_DEV_URL : MEMBER_API_URL);
    }

    public String getRevokeTokenUrl() {
        return mBaseUrl
                + (isDebuggable ? REVOKE_TOKEN_DEV_URL : REVOKE_TOKEN_URL);
    }

    public String getCheckNgWordUrl() {
        return mBaseUrl
                + (isDebuggable ? CHECK_NG_WORD_API_DEV_URL : CHECK_NG_WORD_API_URL);
    }

    public String getAuthLoginUrl() {
        // The login page is under /sp, while the token revocation and NG-word checks above are
        // under /api.
        return mBaseUrl + (isDebuggable ? AUTH_LOGIN_DEV_URL : AUTH_LOGIN_URL);
    }

    public String getProfileUrl() {
        return mBaseUrl + (isDebuggable ? PROFILE_DEV_URL : PROFILE_URL);
    }

    public String getUpdateProfileUrl() {
        return mBaseUrl
                + (isDebuggable ? UPDATE_PROFILE_DEV_URL : UPDATE_PROFILE_URL);
    }

    public String getQuitUrl() {
        return mBaseUrl + (isDebuggable ? QUIT_DEV_URL : QUIT_URL);
    }

    public String getQuitCompleteUrl() {
        return mBaseUrl
                + (isDebuggable ? QUIT_COMPLETE_DEV_URL : QUIT_COMPLETE_URL);
    }

    public boolean isDebuggable() {
        // This flag is read by every URL getter each time it is called, so toggling it changes
        // URLs built afterwards but not strings already returned.
        return isDebuggable;
    }

    public void setRequire(final boolean isRequire) {
        this.isRequire = isRequire;
    }

    public boolean isRequire() {
        return isRequire;
    }

    public String getBillingUrl() {
        return mBaseUrl + (isDebuggable ? BILLING_DEV_URL : BILLING_URL);
    }

    public String getBillingListMonthlyUrl() {
        return mBaseUrl
                + (isDebuggable ? BILLING_LIST_MONTHLY_DEV_URL : BILLING_LIST_MONTHLY_URL);
    }

    public String getBillingUnregisterAkkUrl() {
        // With debug on, the "dev.php" segment comes right after /sp, giving
        // "B/sp/dev.php/billing/unregister/akk".
        return mBaseUrl
                + (isDebuggable ? BILLING_UNREGISTER_AKK_DEV_URL: BILLING_UNREGISTER_AKK_URL);
    }

    public String getTrialMemberUrl() {
        return mBaseUrl
                + (isDebuggable ? TRIAL_MEMBER_API_DEV_URL : TRIAL_MEMBER_API_URL);
    }

    public String getBillingMemberUrl() {
        return mBaseUrl
                + (isDebuggable ? BILLING_MEMBER_DEV_URL : BILLING_MEMBER_URL);
    }

    public String getBillingMemberAuthUrl() {
        return mBaseUrl
                + (isDebuggable ? BILLING_MEMBER_AUTH_DEV_URL : BILLING_MEMBER_AUTH_URL);
    }

    public String getBillingServiceActivateUrl() {
        // The method name says "Service", but it uses the BILLING_MEMBER_ACTIVATE paths.
        return mBaseUrl
                + (isDebuggable ? BILLING_MEMBER_ACTIVATE_DEV_URL : BILLING_MEMBER_ACTIVATE_URL);
    }

    public String getHomeUrl() {
        return mBaseUrl + (isDebuggable ? HOME_DEV_URL : HOME_URL);
    }

    public String getRewardUrl() {
        // The reward page is under /sp; getRewardApiUrl builds the /api counterpart.
        return mBaseUrl + (isDebuggable ? REWARD_DEV_URL : REWARD_URL);
    }

    public String getRewardApiUrl() {
        // With base "B" and debug off, this returns "B/api/reward".
        return mBaseUrl + (isDebuggable ? REWARD_API_DEV_URL : REWARD_API_URL);
    }
}
