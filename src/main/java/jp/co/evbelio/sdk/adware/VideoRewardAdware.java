/*
 * Wraps MoPub rewarded video and reports completed views to the app's own server. onCreate derives
 * the reward endpoint from the initial URL and starts a background lookup of the advertising id.
 * It then initializes MoPub with the unit id and registers a listener; when initialization
 * finishes, a video is loaded if none is available. On completion, a background task posts one
 * reward point with the stored user id, a new random transaction id and the current verifier.
 * onCreate must run first, since the unit id, activity and endpoint are only set there.
 */
package jp.co.evbelio.sdk.adware;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pririzo.Config;
import com.pririzo.PreferenceManager;
import com.pririzo.R;
import com.pririzo.api.DarknessApiClient;
import com.pririzo.api.DarknessApiException;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

import jp.co.evbelio.util.LogUtil;

public final class VideoRewardAdware implements Adware {

    private Activity mainActivity;
    private Context context;
    private MoPubRewardedVideoListener rewardedVideoListener;
    /**
     * The initial URL with every "/init" replaced by "/reward/complete", e.g. host/api/init
     * becomes host/api/reward/complete.
     */
    private String endPointUrl = null;
    /**
     * Filled in by the background lookup; null until that finishes, or if it fails.
     */
    private String adId;
    private String mopubUnitId;
    /**
     * Sent as the verifier query value with each reward; until it is set, string concatenation
     * writes it as the text null.
     */
    private String videoRewardVerifier;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mainActivity = activity;
        context = mainActivity.getApplicationContext();
        endPointUrl = Config.getInitialUrl(context).replace("/init", "/reward/complete");
        mopubUnitId = mainActivity.getString(R.string.mopub_unit_id);
        try {
            // The advertising id lookup blocks, so it runs off the main thread; the rest of
            // onCreate does not wait for it.
            new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... params) {
                    String result = null;
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mainActivity.getApplicationContext());
                        adId = adInfo.getId();
                        result = adId;
                    } catch (IllegalStateException
                            | GooglePlayServicesRepairableException
                            | IOException
                            | GooglePlayServicesNotAvailableException e) {
                        // On any of these failures adId keeps its previous value.
                        return null;
                    }
                    return result;
                }
            }.execute();
            // MoPub is configured with the same unit id used for loading and showing videos, with
            // INFO logging.
            SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(mopubUnitId);
            configBuilder.withLogLevel(MoPubLog.LogLevel.INFO);
            // The listener from initSdkListener requests the first video load once initialization
            // ends.
            MoPub.initializeSdk(mainActivity, configBuilder.build(), initSdkListener());
            rewardedVideoListener = new MoPubRewardedVideoListener() {
                @Override
                public void onRewardedVideoLoadSuccess(String adUnitId) {
                }
                @Override
                public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                }
                @Override
                public void onRewardedVideoStarted(String adUnitId) {
                }
                @Override
                public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                }
                @Override
                public void onRewardedVideoClicked(String adUnitId) {
                }
                @Override
                public void onRewardedVideoClosed(String adUnitId) {
                }
                @Override
                public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                    sendVideoRewardPoint();
                }
            };
            MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);

        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Uses the activity stored in onCreate, not the argument; onPause does the same.
        MoPub.onDestroy(mainActivity);
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
        MoPub.onPause(mainActivity);
    }

    @Override
    public void onWebViewCreate(Activity activity) {
    }

    @Override
    public void onPurchaseCompleted(Activity activity, String productId,
                                    float price, String priceCurrencyCode) {
    }

    public boolean isReadyVideo() {
        return MoPubRewardedVideos.hasRewardedVideo(mopubUnitId);
    }

    public void reloadVideo(){
        // Requests a load only while no video is available for the unit.
        if(!MoPubRewardedVideos.hasRewardedVideo(mopubUnitId)){
            MoPubRewardedVideos.loadRewardedVideo(mopubUnitId);
        }
    }

    public void playRewarded() {
        // Does nothing when no video is ready, and unlike the AppLovin wrapper it starts no load
        // here.
        if(MoPubRewardedVideos.hasRewardedVideo(mopubUnitId)){
            MoPubRewardedVideos.showRewardedVideo(mopubUnitId);
        }
    }

    public String getAdId() {
        return adId;
    }

    private void sendVideoRewardPoint() {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    DarknessApiClient apiClient = new DarknessApiClient(mainActivity);
                    String appUserId = PreferenceManager.getInstance().getUuid(mainActivity);
                    // Each completion gets a new random transaction id.
                    String transactionId = UUID.randomUUID().toString();
                    // Example: with endpoint E, user u1 and verifier v, the URL is
                    // E?reward_type=videoReward&app_user_id=u1&transaction_id=<uuid>&reward_point=1&verifier=v.
                    String endPoint = endPointUrl + "?reward_type=videoReward&app_user_id=" + appUserId + "&transaction_id=" + transactionId + "&reward_point=1&verifier=" + getVideoRewardVerifier();
                    // All parameters travel in the query string; the post body is null.
                    apiClient.post(endPoint, null);
                    return adId;
                } catch (DarknessApiException e) {
                    // An API failure is only logged, and the reward is not retried.
                    LogUtil.e(e);
                }
                return null;
            }
        }.execute();
    }

    private SdkInitializationListener initSdkListener() {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // Skips the load when a video for the unit is already available.
                if(!MoPubRewardedVideos.hasRewardedVideo(mopubUnitId)){
                    MoPubRewardedVideos.loadRewardedVideo(mopubUnitId);
                }
            }
        };
    }

    public void setVideoRewardVerifier(String verifier){
        videoRewardVerifier = verifier;
    }

    public String getVideoRewardVerifier(){
        return videoRewardVerifier;
    }
}
