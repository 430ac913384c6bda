/*
 * Holds the single process-wide member-ID session. init() creates it with the activity, the
 * required flag and the staging choice, and getInstance() throws until init has run. Login goes
 * through OAuth.doOAuth, either from activate/refresh or from memberLogin. On success, the
 * member's numeric id and display name are read from getMe, and the id is mirrored into
 * PreferenceManager so it can still be read when no session object is held. onLoginSuccess checks
 * that id against the game server's player record and either grants permission or logs out with a
 * dialog. Tracking, conversion and reward calls use the cached id, and the browser helpers open
 * member pages with the session attached.
 */
package jp.co.evbelio.android.provider;

import android.app.Activity;
import android.app.AlertDialog;

import com.pririzo.PreferenceManager;
import com.pririzo.R;
import com.pririzo.api.DarknessApiClient;
import com.pririzo.api.DarknessApiException;
import com.pririzo.resource.PlayerRef;

import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.evbelio.jakomo.OAuth;
import jp.co.evbelio.jakomo.jakomo4j.Configuration;
import jp.co.evbelio.jakomo.jakomo4j.Jakomo;
import jp.co.evbelio.jakomo.jakomo4j.JakomoException;
import jp.co.evbelio.jakomo.jakomo4j.People;
import jp.co.evbelio.jakomo.jakomo4j.http.HttpClient;
import jp.co.evbelio.jakomo.jakomo4j.http.HttpParameter;
import jp.co.evbelio.jakomo.jakomo4j.http.HttpResponse;
import jp.co.evbelio.jakomo.jakomo4j.http.RequestMethod;
import jp.co.evbelio.jakomo.reward.AteamRewardClient;
import jp.co.evbelio.jakomo.reward.AteamRewardInterface;
import jp.co.evbelio.util.LogUtil;
import jp.co.gartazo.android.provider.AteamIdProviderNativeInterface;

public class AteamIdProvider {
    private static String JAKOMO_LIB_VER = "2.2.0";
    private static final boolean TRIAL_ENABLED_TRUE = true;
    /**
     * true XOR true is false, so this is false; the flags below use it and TRIAL_ENABLED_TRUE as
     * plain boolean values.
     */
    private static final boolean TRIAL_ENABLED_FALSE = TRIAL_ENABLED_TRUE ^ true;
    public static final boolean ATEAM_ID_REQUIRE_FALSE = TRIAL_ENABLED_FALSE;

    private static final boolean ATEAM_ID_API_DEBUGGABLE = TRIAL_ENABLED_FALSE;
    private static final String ATEAM_ID_URL_BASE_STAGING = "https://staging.memberid.example";
    private static final String ATEAM_ID_URL_BASE_PROD = "https://memberid.example";
    private static final String ATEAM_ID_REQUEST_API_START = "tracker/start";
    /**
     * Zero marks "no known member id" in the cached field, in the preference store and in the
     * reward listener.
     */
    public static final int ATEAMID_IDENTIFIER_UNKNOWN = 0;

    private static final int BILLING_STATE_WAITING = 0;
    private static final int BILLING_STATE_RUNNING = 1;
    private static final int BILLING_STATE_OK = 2;
    private static final int BILLING_STATE_CANCEL = 3;

    private static AteamIdProvider instance;

    private boolean isAteamIdRequire = TRIAL_ENABLED_FALSE;
    private boolean isStaging = TRIAL_ENABLED_TRUE;

    private Jakomo mAteamID = null;
    private Activity mActivity;
    private int mAteamIdIdentifier = ATEAMID_IDENTIFIER_UNKNOWN;
    private String mNickname = null;
    private boolean isBillingSupported = TRIAL_ENABLED_TRUE;
    /**
     * openBillingPage moves WAITING to RUNNING, and getBillingState turns OK or CANCEL back to
     * WAITING.
     */
    private int mBillingState = BILLING_STATE_WAITING;

    /**
     * Calling init again replaces the singleton, dropping any session the old instance held.
     */
    public static void init(Activity activity, boolean ateamIdRequired, boolean staging) {
        instance = new AteamIdProvider();
        instance.setActivity(activity);
        instance.setIsAteamIdRequire(ateamIdRequired);
        instance.setIsStaging(staging);
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static AteamIdProvider getInstance() {
        if (instance == null) {
            throw new RuntimeException("Instance not yet initialized. Call init() first.");
        }
        return instance;
    }

    public Jakomo activate() {
        // Whatever doOAuth returns, null included, replaces mAteamID.
        mAteamID = OAuth.doOAuth(mActivity, getLoginUrl(), getConsumerKey(), getConsumerSecret(),
                isAteamIdRequire, TRIAL_ENABLED_FALSE, TRIAL_ENABLED_TRUE);
        return mAteamID;
    }

    public Jakomo memberLogin() {
        // Unlike activate, all three flags are false, and a null result keeps the previous session
        // instead of clearing it.
        Jakomo uncheckedAteamId = OAuth.doOAuth(mActivity, getLoginUrl(), getConsumerKey(),
                getConsumerSecret(), TRIAL_ENABLED_FALSE, TRIAL_ENABLED_FALSE, TRIAL_ENABLED_FALSE);
        if (uncheckedAteamId != null) {
            mAteamID = uncheckedAteamId;
            updateAteamIdUserInfo();
        }
        return mAteamID;
    }

    protected void updateAteamIdUserInfo() {
        if (isRegisteredUserLoggedIn()) {
            if (mAteamID != null) {
                try {
                    mAteamIdIdentifier = Integer.parseInt(mAteamID.getMe().get("id"));
                    // A fetched id of 0 falls back to the saved number; any other id overwrites
                    // the saved one.
                    if (mAteamIdIdentifier == ATEAMID_IDENTIFIER_UNKNOWN) {
                        mAteamIdIdentifier = PreferenceManager.getInstance().getAteamIdNumber(mActivity);
                    } else {
                        PreferenceManager.getInstance().setAteamIdNumber(mActivity, mAteamIdIdentifier);
                    }
                    mNickname = mAteamID.getMe().get("displayName");
                } catch (JakomoException e) {
                    // An API failure clears both the cached and the stored id, plus the nickname.
                    resetAteamIdUserInfo();
                    LogUtil.e(e);
                }
            } else {
                // do not trigger to call API due to use saved value.
                mAteamIdIdentifier = PreferenceManager.getInstance().getAteamIdNumber(mActivity);
            }
        } else {
            resetAteamIdUserInfo();
        }
    }

    /**
     * Writes 0 into preferences as well, so getAteamIdIdentifier cannot fall back to an older
     * number afterwards.
     */
    private void resetAteamIdUserInfo() {
        mAteamIdIdentifier = ATEAMID_IDENTIFIER_UNKNOWN;
        PreferenceManager.getInstance().setAteamIdNumber(mActivity, mAteamIdIdentifier);
        mNickname = null;
    }

    /**
     * Returns false with nothing changed when there is no session or OAuth.logout fails; only a
     * successful logout clears the stored id and the session.
     */
    public boolean logout() {
        if (mAteamID == null) {
            return false;
        }
        if (OAuth.logout(mActivity, mAteamID)) {
            resetAteamIdUserInfo();
            mAteamID = null;
            return TRIAL_ENABLED_TRUE;
        }
        return TRIAL_ENABLED_FALSE;
    }

    public void openBrowser(String url, boolean creatingOauth) {
        if (creatingOauth) {
            if (mAteamID == null) {
                throw new IllegalArgumentException("cannot create oauth request without AteamID created.");
            }
            // create oauth request string
            StringBuilder sb = new StringBuilder(url).append("?");
            // The signed parameter string, which includes the access token secret as an extra
            // parameter, is appended after "?", so a url U becomes U?<parameters>.
            sb.append(mAteamID.createOAuthParameterString(RequestMethod.GET, url, new HttpParameter[] {
                new HttpParameter("oauth_token_secret", mAteamID.getOAuthAuthorization()
                        .getAccessToken().getTokenSecret())
            }));
            url = sb.toString();
        }
        // When creatingOauth is false, mAteamID may be null and is passed on as it is.
        OAuth.openBrowser(mActivity, url, mAteamID);
    }

    public void openProfilePage() {
        if (mAteamID != null) {
            OAuth.openBrowser(mActivity, mAteamID.getProfileUrl(), mAteamID);
        }
    }

    public void openQuitPage() {
        // The quit page opens only while an OAuth session is active and a session object exists.
        if (!OAuth.isActive(mActivity)) {
            return;
        }
        if (mAteamID != null) {
            OAuth.openBrowser(mActivity, mAteamID.getQuitUrl(), mAteamID);
        }
    }

    public void openHomePage() {
        if (mAteamID != null) {
            OAuth.openBrowser(mActivity, mAteamID.getHomeUrl(), mAteamID);
        }
    }

    public void openBillingPage(int billingType) {
        LogUtil.d();
        if (mAteamID != null) {
            // Set only when a session exists, so without one the billing state stays WAITING.
            mBillingState = BILLING_STATE_RUNNING;
            OAuth.openBrowser(mActivity, mAteamID.getBillingUrl(billingType), mAteamID);
        }
    }

    public String getVersion() {
        return AteamIdProvider.JAKOMO_LIB_VER;
    }

    /**
     * Returns null instead of throwing when not logged in or without a session; force is passed
     * straight to getMe.
     */
    public People getMyData(boolean force) throws JakomoException {
        if (!isRegisteredUserLoggedIn()) {
            return null;
        }
        if (mAteamID == null) {
            return null;
        }
        return mAteamID.getMe(force);
    }

    public String getLoginUrl() {
        // Staging selects the base URL here, and the consumer key and secret follow the same flag.
        return isStaging ? ATEAM_ID_URL_BASE_STAGING : ATEAM_ID_URL_BASE_PROD;
    }

    protected String getConsumerKey() {
        return AteamIdProviderNativeInterface.getConsumerKey(isStaging);
    }

    protected String getConsumerSecret() {
        return AteamIdProviderNativeInterface.getConsumerSecret(isStaging);
    }

    public AteamIdProvider() {

    }

    public boolean isStaging() {
        return isStaging;
    }

    private void setIsAteamIdRequire(boolean requirement) {
        isAteamIdRequire = requirement;
    }

    private void setIsStaging(boolean staging) {
        isStaging = staging;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void firstActivate() throws JakomoException {
        refresh();
    }

    /**
     * activate always runs first; user info is refreshed only when it yields a session, so a null
     * result leaves the cached id and nickname as they were.
     */
    public void refresh() throws JakomoException {
        activate();
        if (mAteamID != null) {
            updateAteamIdUserInfo();
        }
    }

    /**
     * A cached 0 defers to the saved preference, so an id stored earlier is usable before any
     * login in this process; the saved value may itself be 0.
     */
    public int getAteamIdIdentifier() {
        return mAteamIdIdentifier == ATEAMID_IDENTIFIER_UNKNOWN ? PreferenceManager.getInstance().getAteamIdNumber(
                mActivity) : mAteamIdIdentifier;
    }

    public String getNickname() {
        return mNickname;
    }

    public boolean hasAuthed() {
        return OAuth.hasOAuthed(mActivity);
    }

    /**
     * Get if getting or has got result from billing page.
     *
     * @return BILLING_STATE_OK - there're the result.<br>
     *         BILLING_STATE_CANCEL - the player cancels the billing.<br>
     *         BILLING_STATE_RUNNING - the player is on the billing page.<br>
     *         BILLING_STATE_WAITING - isn't billing yet.
     */
    public int getBillingState() {
        // OK and CANCEL are reported once: the call that returns them resets the state, so two
        // calls give OK, then WAITING; RUNNING and WAITING are returned unchanged.
        int result = mBillingState;
        if (BILLING_STATE_OK == mBillingState || BILLING_STATE_CANCEL == mBillingState) {
            mBillingState = BILLING_STATE_WAITING;
        }
        return result;
    }

    public boolean isRegisteredUserLoggedIn() {
        // Both a past OAuth grant and a currently active session are required.
        return OAuth.hasOAuthed(mActivity) && OAuth.isActive(mActivity);
    }

    /**
     * Get billing is of support.
     *
     * @return true if billing is supported.
     */
    protected boolean isBillingSupported() {
        return isBillingSupported;
    }

    public void startTracking(int adId) throws JakomoException, IllegalStateException {
        // Checks the cached field rather than getAteamIdIdentifier, so a saved preference alone
        // does not pass; the throw happens before any network call.
        if (!isRegisteredUserLoggedIn() || mAteamIdIdentifier == ATEAMID_IDENTIFIER_UNKNOWN) {
            throw new IllegalStateException("User not logged in to MemberID.");
        }
        StringBuilder sb = new StringBuilder(Configuration.getInstance().getRewardApiUrl());
        sb.append("/").append(ATEAM_ID_REQUEST_API_START);
        int mediaId = mActivity.getResources().getInteger(R.integer.ateamid_mediaid);
        // The digest input joins member id, media id and site key with semicolons: member 123,
        // media 5 and key k give "123;5;k", which digestMD5 turns into 32 hex characters.
        String digestKey = mAteamID.getMemberId() + ";" + mediaId + ";"
                + mActivity.getResources().getString(R.string.ateamid_sitekey);
        HttpResponse response = HttpClient.post(sb.toString(), new HttpParameter[] {
                new HttpParameter("user_id", mAteamID.getMemberId()),
                new HttpParameter("media_id", mediaId), new HttpParameter("ad_id", adId),
                new HttpParameter("digest", digestMD5(digestKey)),
                new HttpParameter("ad_type", mActivity.getResources().getInteger(R.integer.ateamid_ad_type))
        });
        // Any status other than 200 becomes a JakomoException carrying the code and the request
        // URL.
        if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new JakomoException("Unexpected status " + response.getResponseCode() + ": " + sb,
                    JakomoException.ErrorType.HTTP_STATUS, response.getResponseCode());
        }
    }

    public void onLoginSuccess() throws JakomoException, DarknessApiException {
        // Read before refresh, so the log line shows the id before and after the new login.
        int identifier = getAteamIdIdentifier();

        refresh();

        DarknessApiClient client = new DarknessApiClient(mActivity);

        // force=true asks getMe for fresh data after the refresh.
        People me = getMyData(true);
        String ateamIdStr = me.get("id");
        int ateamIdInt;
        try {
            ateamIdInt = Integer.parseInt(ateamIdStr);
        } catch (NumberFormatException e) {
            // A non-numeric id becomes 0 and is still sent to the server.
            ateamIdInt = 0;
        }
        LogUtil.d(String.format("MemberID: %d -> %d", identifier, ateamIdInt));
        String originalJson = me.get("originalJson");
        PlayerRef playerRef = client.getPlayerInfoWithAteamId(ateamIdInt, originalJson);

        // With no player record, the session is logged out and the not-found dialog is shown.
        if (playerRef == null) {
            logout();
            showDialog(R.string.option_platform_ateamid_not_found_title,
                    R.string.option_platform_ateamid_not_found_message,
                    R.string.option_platform_ateamid_not_found_ok);
            return;
        }
        long savedAteamId = playerRef.ateamId;
        long playerId = playerRef.playerId;

        // A saved id of 0 means no member id is bound to the player yet; binding is tried only
        // when the player id is non-zero.
        if (savedAteamId == 0) {
            // bind account automatically for first time
            if (playerId == 0) {
                LogUtil.w("MemberId: Undefined MemberId and PlayerId are 0");
                return;
            }
            // A refused bind logs out and shows the another-player dialog, the same as a mismatch
            // below.
            if (client.bindAteamIdInfo(ateamIdInt, originalJson)) {
                PreferenceManager.getInstance().ateamIdPermissionActivate(mActivity, true);
            } else {
                logout();
                showDialog(R.string.option_platform_ateamid_another_player_title,
                        R.string.option_platform_ateamid_another_player_message,
                        R.string.option_platform_ateamid_another_player_ok);
            }
        } else {
            // Compares the long saved id with the parsed int; equal ids grant permission, and any
            // difference logs out.
            if (savedAteamId == ateamIdInt) {
                PreferenceManager.getInstance().ateamIdPermissionActivate(mActivity, true);
            } else {
                logout();
                showDialog(R.string.option_platform_ateamid_another_player_title,
                        R.string.option_platform_ateamid_another_player_message,
                        R.string.option_platform_ateamid_another_player_ok);
            }
        }
    }

    public boolean notifyConversion(int conversionId, int discountAmount) throws JakomoException {
        // Returns false without a request if not logged in or if the effective id (cached or
        // saved) is 0.
        if (!isRegisteredUserLoggedIn() || getAteamIdIdentifier() == ATEAMID_IDENTIFIER_UNKNOWN) {
            return TRIAL_ENABLED_FALSE;
        }
        HttpResponse response = AteamRewardClient.actionComplete(mActivity, Integer
                .toString(getAteamIdIdentifier()), conversionId, discountAmount);
        // A null response or any non-200 code gives false.
        return response != null && response.getResponseCode() == 200;
    }

    public void claimReward(AteamRewardInterface callback) throws JakomoException {
        // There is no login check here: the id is sent as a decimal string and may be "0" when
        // none is known.
        AteamRewardClient.getReward(callback, Integer.toString(getAteamIdIdentifier()),
                mActivity.getResources().getInteger(R.integer.ateamid_mediaid));
    }

    private void showDialog(int titleId, int messageId, int buttonTitleId) {
        // Builds and shows an AlertDialog, so it has to run on the UI thread; the null listener
        // means the button only dismisses the dialog.
        new AlertDialog.Builder(mActivity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(buttonTitleId, null)
                .show();
    }

    private static final String digestMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII keys hash according to that
            // charset.
            md.update(text.getBytes());
            byte[] result = md.digest();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0, n = result.length; i < n; ++i) {
                // Masking with 0xff maps a negative byte into 0 to 255, so byte -1 gives "ff"; the
                // loop pads single digits, so 10 becomes "0a".
                String s = Integer.toHexString(0xff & result[i]);
                while (s.length() < 2) {
                    s = "0" + s;
                }
                buffer.append(s);
            }
            return buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, and then startTracking sends an empty digest.
        return "";
    }

}
