/*
 * Static client for a reward server whose base URL comes from Configuration. It fetches the
 * pending reward for a user and media id, hands it to a callback, and can post a close or a
 * completion back. getReward ties these together: it opens the inbox and passes a non-empty body
 * to the callback. Only when the callback returns true does it post the close request with the
 * same ids. The debug flag is shared by every call and only switches logging.
 */
package jp.co.evbelio.jakomo.reward;

import android.app.Activity;
import android.util.Log;

import jp.co.evbelio.jakomo.jakomo4j.Configuration;
import jp.co.evbelio.jakomo.jakomo4j.JakomoException;
import jp.co.evbelio.jakomo.jakomo4j.http.HttpClient;
import jp.co.evbelio.jakomo.jakomo4j.http.HttpParameter;
import jp.co.evbelio.jakomo.jakomo4j.http.HttpResponse;

public class AteamRewardClient {
    /**
     * When true, log writes through Log.d under the class name as tag; otherwise messages are
     * dropped.
     */
    public static boolean debug = false;
    protected static final String REQUEST_API_OPEN = "inbox/open";
    protected static final String REQUEST_API_CLOSE = "inbox/close";
    protected static final String REQUEST_API_COMPLETE = "tracker/complete";

    private static void log(String msg){
        if(debug){
            Log.d("AteamRewardClient", msg);
        }
    }

    /**
     * Posts user_id, ad_id and cv_id to the tracker/complete path and returns the raw response
     * without inspecting it.
     */
    public static HttpResponse actionComplete(Activity activity, String userId, int adId, int cvId) throws JakomoException{
        return HttpClient.post(Configuration.getInstance().getRewardApiUrl() + "/" + REQUEST_API_COMPLETE,
                new HttpParameter[]{
                        new HttpParameter("user_id", userId),
                        new HttpParameter("ad_id", adId),
                        new HttpParameter("cv_id", cvId)
                });
    }

    public static void getReward(AteamRewardInterface rewardInterface, String userId, int mediaId) throws JakomoException{
        String json = requestAteamReward(userId, mediaId);
        log("json:" + json);
        // An empty body means there is nothing to deliver, so neither the callback nor the close
        // request runs.
        if(!json.equals("")){
            // The callback's return value decides whether the reward is acknowledged; returning
            // false skips the close request.
            if(rewardInterface.onReceiveReward(json)){
                //報酬付与完了後
                rewardComplete(userId, mediaId);
            }
        }
    }

    protected static String requestAteamReward(String userId, int mediaId) throws JakomoException{
        // The URL is the base, a slash and the path, e.g. base X gives X/inbox/open, with user_id
        // and media_id as parameters.
        HttpResponse response = HttpClient.get(Configuration.getInstance().getRewardApiUrl() + "/" + REQUEST_API_OPEN,
                new HttpParameter[]{
                        new HttpParameter("user_id", userId),
                        new HttpParameter("media_id", mediaId)
                });

        // The body is returned as a string for the callback to parse.
        return response.resultAsString();
    }

    /**
     * Posts the same user and media ids to the inbox/close path; getReward calls this after a
     * successful callback.
     */
    public static HttpResponse rewardComplete(String userId, int mediaId) throws JakomoException{
        return HttpClient.post(Configuration.getInstance().getRewardApiUrl() + "/" + REQUEST_API_CLOSE,
                new HttpParameter[]{
                        new HttpParameter("user_id", userId),
                        new HttpParameter("media_id", mediaId)
                });
    }


}
