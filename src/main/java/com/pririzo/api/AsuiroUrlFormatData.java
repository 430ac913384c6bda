/*
 * Resolves the API base URLs, the ad frame ID and the project ID for the running build. A single
 * cached instance picks two keys. The environment key is staging when the app is debuggable and
 * production otherwise. The locale key is JP when the package name matches the jp_package_name
 * string and EN otherwise. The lookups then index fixed static maps with those keys, and
 * getApiUrlMapFormat passes the chosen base URL and the caller's query pairs to Utils.formatURL.
 */
package com.pririzo.api;

import android.app.Activity;

import com.pririzo.R;
import com.pririzo.lib.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.evbelio.util.ApplicationUtil;

import org.apache.http.NameValuePair;

public class AsuiroUrlFormatData {
    private static AsuiroUrlFormatData _instance;
    /**
     * Endpoint keys for callers; they serve only as map keys here, so their text only needs to be
     * distinct.
     */
    public static final String MAP_KEY_TITLE_BANNER = "__TITLE_BANNER__";
    public static final String MAP_KEY_SEND_STARTUP = "__TITLE_STARTUP__";
    public static final String MAP_KEY_TITLE_LOG = "__TITLE_VIEW__";
    private static final String _MAP_KEY_STAGING = "__STAGING__";
    private static final String _MAP_KEY_PROD = "__PROD__";
    private static final String _MAP_KEY_EN = "__EN__";
    private static final String _MAP_KEY_JP = "__JP__";
    /**
     * Three levels: environment, then locale, then endpoint key. For example, a release build of
     * the JP package asking for MAP_KEY_TITLE_BANNER reads the production map, then the JP map,
     * then the banner entry. Staging holds the same URLs for both locales.
     */
    private static final HashMap<String, HashMap<String, HashMap<String, String>>> _API_URL_MAP = new HashMap<String, HashMap<String, HashMap<String, String>>>() {{
            put(_MAP_KEY_STAGING, new HashMap<String, HashMap<String, String>>() {{
                    put(_MAP_KEY_JP, new HashMap<String, String>() {{
                            put(MAP_KEY_TITLE_BANNER, "http://staging.api.promo.example/api/ad/");
                            put(MAP_KEY_TITLE_LOG, "http://staging.api.promo.example/api/log/ad");
                            put(MAP_KEY_SEND_STARTUP, "http://staging.api.promo.example/api/log/user/info");
                        }});
                    put(_MAP_KEY_EN, new HashMap<String, String>() {{
                            put(MAP_KEY_TITLE_BANNER, "http://staging.api.promo.example/api/ad/");
                            put(MAP_KEY_TITLE_LOG, "http://staging.api.promo.example/api/log/ad");
                            put(MAP_KEY_SEND_STARTUP, "http://staging.api.promo.example/api/log/user/info");
                        }});
                }});
            put(_MAP_KEY_PROD, new HashMap<String, HashMap<String, String>>() {{
                    put(_MAP_KEY_JP, new HashMap<String, String>() {{
                            put(MAP_KEY_TITLE_BANNER, "http://api.promo.example/api/ad/");
                            put(MAP_KEY_TITLE_LOG, "http://api.promo.example/api/log/ad");
                            put(MAP_KEY_SEND_STARTUP, "http://api.promo.example/api/log/user/info");
                        }});
                    put(_MAP_KEY_EN, new HashMap<String, String>() {{
                            put(MAP_KEY_TITLE_BANNER, "http://en.api.promo.example/api/ad/");
                            put(MAP_KEY_TITLE_LOG, "http://en.api.promo.example/api/log/ad");
                            put(MAP_KEY_SEND_STARTUP, "http://en.api.promo.example/api/log/user/info");
                        }});
                }});
        }};

    /**
     * Refers to constants declared below. This works because they are compile-time constant
     * strings, which Java inlines. If they became non-constant expressions, this map would store
     * null for them.
     */
    private static final HashMap<String, HashMap<String, String>> _AD_FRAME_ID_TITLE_BANNER_MAP = new HashMap<String, HashMap<String, String>>() {{
            put(_MAP_KEY_STAGING, new HashMap<String, String>() {{
                    put(_MAP_KEY_JP, AsuiroUrlFormatData.AD_FRAME_ID_TITLE_BANNER_JP);
                    put(_MAP_KEY_EN, AsuiroUrlFormatData.AD_FRAME_ID_TITLE_BANNER_EN);
                }});
            put(_MAP_KEY_PROD, new HashMap<String, String>() {{
                    put(_MAP_KEY_JP, AsuiroUrlFormatData.AD_FRAME_ID_TITLE_BANNER_JP);
                    put(_MAP_KEY_EN, AsuiroUrlFormatData.AD_FRAME_ID_TITLE_BANNER_EN);
                }});
        }};

    private static final String AD_FRAME_ID_TITLE_BANNER_JP = "11";
    private static final String AD_FRAME_ID_TITLE_BANNER_EN = "12";

    /**
     * Keyed by locale only, so the project ID is the same in staging and production. Like the map
     * above, it relies on the constants below being compile-time constants.
     */
    private static final HashMap<String, String> _PROJECT_ID_MAP = new HashMap<String, String>() {{
            put(_MAP_KEY_JP, AsuiroUrlFormatData.PROJECT_ID_JP);
            put(_MAP_KEY_EN, AsuiroUrlFormatData.PROJECT_ID_EN);
        }};

    private static final String PROJECT_ID_JP = "19";
    private static final String PROJECT_ID_EN = "20";

    private String _localeKey;
    private String _envKey;

    /**
     * Only the first call builds the instance, so the activity passed then fixes both keys for the
     * life of the process and later activities are ignored.
     */
    public static AsuiroUrlFormatData getInstance(Activity activity) {
        if (_instance == null) {
            _instance = new AsuiroUrlFormatData(activity);
        }
        return _instance;
    }

    /**
     * Exceptions while reading the package name, resources or debuggable flag are printed and
     * swallowed, leaving the keys unset.
     */
    private AsuiroUrlFormatData(Activity activity) {
        try {
            _setHashMapKeys(activity);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void _setHashMapKeys(Activity activity) {
        _localeKey = (activity.getPackageName().equals(activity.getString(R.string.jp_package_name)) ? _MAP_KEY_JP : _MAP_KEY_EN);
        _envKey = (ApplicationUtil.isDebuggable(activity.getApplicationContext()) ? _MAP_KEY_STAGING : _MAP_KEY_PROD);
    }

    public String getAdFrameId() {
        // Indexed by environment then locale, but both environments hold the same IDs, so in
        // effect only the locale decides the result.
        return _AD_FRAME_ID_TITLE_BANNER_MAP.get(_envKey).get(_localeKey);
    }

    public String getProjectId() {
        return _PROJECT_ID_MAP.get(_localeKey);
    }

    public String getApiUrlMapFormat(String mapKey, ArrayList<NameValuePair> pairs) {
        return Utils.formatURL(_API_URL_MAP.get(_envKey).get(_localeKey).get(mapKey), pairs);
    }
}
