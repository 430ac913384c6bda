/*
 * Bridges a reward claim between Java and a script in a WebView, turning the script's asynchronous
 * answer into a blocking boolean. onReceiveReward collects the conversion ids from the JSON and
 * builds a javascript: URL. That URL defines the stored script under a unique name and calls it
 * with the member id, the ids and the escaped raw JSON. The script's return value comes back
 * through setValue, which the page reaches by calling this object as INTERFACE_NAME. The calling
 * thread waits on a one-count latch that setValue releases, then returns the flag setValue stored.
 * setScriptContent must be called first, or the script defines the variable as null.
 */
package jp.co.evbelio.android.listener;

import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.evbelio.android.provider.AteamIdProvider;
import jp.co.evbelio.jakomo.reward.AteamRewardInterface;
import jp.co.evbelio.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AteamIdRewardListener implements AteamRewardInterface {
    public static final String INTERFACE_NAME = "AteamID";
    /**
     * Written by setValue on the bridge thread and read after the latch wait; it is reset to false
     * before each call, so a timeout yields false.
     */
    private boolean hasReceivedReward = false;
    private WebView mWebView;
    private String mScriptString;
    /**
     * Replaced on every onReceiveReward; a setValue arriving before the first call finds it null,
     * and the catch there logs the exception.
     */
    private CountDownLatch latch;

    public AteamIdRewardListener(WebView webView) {
        this.mWebView = webView;
    }

    public void setScriptContent(String script) {
        this.mScriptString = script;
    }

    @Override
    @JavascriptInterface
    public boolean onReceiveReward(String jsonString) {
        int ateamId = AteamIdProvider.getInstance().getAteamIdIdentifier();
        JSONArray conversionIds = new JSONArray();
        try {
            JSONObject root = new JSONObject(jsonString);
            JSONArray children = root.getJSONArray("data");
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.getJSONObject(i);
                conversionIds = conversionIds.put(child.getInt("conversionId"));
            }
        } catch (JSONException e) {
            LogUtil.e(e);
            // On malformed JSON the id falls back to 0, and any ids collected before the failure
            // are still passed to the script.
            ateamId = AteamIdProvider.ATEAMID_IDENTIFIER_UNKNOWN;
        }
        // The time suffix gives each call its own variable name, so repeated calls do not
        // overwrite one global in the page.
        String functionName = "_cb_rwd_get_" + Calendar.getInstance().getTimeInMillis();
        hasReceivedReward = false;
        latch = new CountDownLatch(1);
        LogUtil.d("cvIds: " + conversionIds.toString());
        // escape the raw response so it stays inside the JavaScript string literal
        String escapedJson = jsonString.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:{");
        // With id 42 and ids [7,9], the script reads: var f = <script>; var success =
        // f(42,[7,9],"<json>"); AteamID.setValue( success );
        sb.append(String.format("var %s = %s;\n", functionName, mScriptString));
        sb.append(String.format("var success = %s(%d,%s,\"%s\");\n", functionName, ateamId, conversionIds.toString(),
                escapedJson));
        sb.append(String.format("%s.setValue( success );", INTERFACE_NAME));
        sb.append("}");
        final String script = sb.toString();
        LogUtil.d(script);
        final Runnable load = new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(script);
            }
        };
        // The web view takes calls on the UI thread only, so a call from another thread hands the
        // script over to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            load.run();
        } else {
            this.mWebView.post(load);
        }
        try {
            // wait for the script to report its result through setValue()
            latch.await(5, TimeUnit.SECONDS);
            LogUtil.d("hasReceivedReward? " + hasReceivedReward);
        } catch (InterruptedException e) {
            LogUtil.e(e);
        }
        return hasReceivedReward;
    }

    @JavascriptInterface
    public void setValue(String data) {
        LogUtil.d(data);
        // Only a case-insensitive "true" counts as true; any other text gives false.
        hasReceivedReward = Boolean.parseBoolean(data);
        try {
            latch.countDown();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
