/*
 * Builds the startup-report URL. The factory stores the advertising ID and the limit-tracking flag
 * and fetches the shared AsuiroUrlFormatData. getSendStartupUrl then combines these with the
 * locale's project ID into query pairs, which it hands to that shared formatter under the
 * send-startup key.
 */
package com.pririzo.api;

import android.app.Activity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AsuiroSendStartupData {
    private String _advertisingId;
    private String _limitAdTracking;
    private AsuiroUrlFormatData _urlFormatInstance;

    public static AsuiroSendStartupData getInstance(Activity activity, String advertisingId, String limitAdTracking) {
        return new AsuiroSendStartupData(activity, advertisingId, limitAdTracking);
    }

    /**
     * Any exception while storing the values or fetching the formatter is printed and swallowed,
     * so the factory still returns an object.
     */
    private AsuiroSendStartupData(Activity activity, String advertisingId, String limitAdTracking) {
        try {
            _setAdvertisingId(advertisingId);
            _setLimitAdTracking(limitAdTracking);
            _urlFormatInstance = AsuiroUrlFormatData.getInstance(activity);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void _setAdvertisingId(String advertisingId) {
        _advertisingId = advertisingId;
    }

    private void _setLimitAdTracking(String limitAdTracking) {
        _limitAdTracking = limitAdTracking;
    }

    public String getSendStartupUrl() {
        ArrayList<NameValuePair> pairs =  new ArrayList<NameValuePair>() {{
                add(new BasicNameValuePair("project_id", _urlFormatInstance.getProjectId()));
                add(new BasicNameValuePair("idfa", _advertisingId));
                // The login value is always sent as the fixed string "0".
                add(new BasicNameValuePair("login", "0"));
                add(new BasicNameValuePair("is_limit_tracking", _limitAdTracking));
            }};
        return _urlFormatInstance.getApiUrlMapFormat(AsuiroUrlFormatData.MAP_KEY_SEND_STARTUP, pairs);
    }
}
