/*
 * Produces URLs for fetching the title banner and for logging a banner view or click. Each
 * instance keeps the advertising ID given to its factory and the shared AsuiroUrlFormatData. That
 * shared object supplies the ad frame ID and the base URL for the current locale and build. The
 * banner URL sends the ID and the frame; both log URLs also add the ad ID and a log type, and they
 * differ only in that type.
 */
package com.pririzo.api;

import android.app.Activity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AsuiroTitleBannerData {
    /**
     * Log-type codes sent as the log_type parameter: "0" for a view and "1" for a click.
     */
    public static final String LOG_VIEW = "0";
    public static final String LOG_CLICK = "1";

    private String _advertisingId;
    private AsuiroUrlFormatData _urlFormatInstance;

    public static AsuiroTitleBannerData getInstance(Activity activity, String advertisingId) {
        return new AsuiroTitleBannerData(activity, advertisingId);
    }

    private AsuiroTitleBannerData(Activity activity, String advertisingId) {
        try {
            _setAdvertisingId(advertisingId);
            _urlFormatInstance = AsuiroUrlFormatData.getInstance(activity);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void _setAdvertisingId(String advertisingId) {
        _advertisingId = advertisingId;
    }

    public String getAdvertisingId() {
        return _advertisingId;
    }

    public String getTitleBannerUrl() {
        ArrayList<NameValuePair> pairs =  new ArrayList<NameValuePair>() {{
                add(new BasicNameValuePair("idfa", getAdvertisingId()));
                add(new BasicNameValuePair("ad_frame_id", _urlFormatInstance.getAdFrameId()));
            }};
        return _urlFormatInstance.getApiUrlMapFormat(AsuiroUrlFormatData.MAP_KEY_TITLE_BANNER, pairs);
    }

    public String getLogUrlView(String adId) {
        return _getLogUrl(adId, LOG_VIEW);
    }

    public String getLogUrlClick(String adId) {
        return _getLogUrl(adId, LOG_CLICK);
    }

    /**
     * adId and logType must be final because the initializer block of the anonymous list subclass
     * captures them.
     */
    private String _getLogUrl(final String adId, final String logType) {
        ArrayList<NameValuePair> pairs =  new ArrayList<NameValuePair>() {{
                add(new BasicNameValuePair("idfa", getAdvertisingId()));
                add(new BasicNameValuePair("ad_frame_id", _urlFormatInstance.getAdFrameId()));
                add(new BasicNameValuePair("ad_id", adId));
                add(new BasicNameValuePair("log_type", logType));
            }};
        return _urlFormatInstance.getApiUrlMapFormat(AsuiroUrlFormatData.MAP_KEY_TITLE_LOG, pairs);
    }
}
