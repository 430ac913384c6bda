package jp.co.evbelio.jakomo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptInterface {

    private Activity mActivity;
    
    public JavascriptInterface(Activity activity) {
        mActivity = activity;
    }
    
    /**
     * @param json JSON文字列
     * @throws JSONException
     */
    public void startActivity(String json) throws JSONException {
        JSONObject param = new JSONObject(json);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("jakomo://" + mActivity.getPackageName() + "." + param.getString("uri")));

        // extra parameter: Android
        if (param.has("params")) {
            JSONObject extras = param.getJSONObject("params");
            Iterator<String> it = extras.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Every extra is stored as a String, whatever its JSON type.
                i.putExtra(key, extras.getString(key));
            }
        }
        mActivity.startActivityForResult(i, OAuth.REQUEST_CODE);
    }
}
