/*
 * Carries out the A-team platform commands on top of AteamIdProvider; BaseAteamPlatform.execute
 * routes the page's calls here. Each method calls the provider, and most then build a javascript:
 * block that assigns the page's URL-decoded callback to a uniquely named variable and calls it
 * with the result. prepare must run first, because it fills the static provider that every other
 * method uses.
 */
package com.pririzo.command.gap;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;

import com.pririzo.R;
import com.pririzo.view.MainWebView;

import java.util.Calendar;

import jp.co.evbelio.android.listener.AteamIdRewardListener;
import jp.co.evbelio.android.provider.AteamIdProvider;
import jp.co.evbelio.jakomo.jakomo4j.JakomoException;
import jp.co.evbelio.jakomo.jakomo4j.People;
import jp.co.evbelio.jakomo.reward.AteamRewardClient;
import jp.co.evbelio.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AteamPlatform extends BaseAteamPlatform
{
    private static AteamPlatform instance;
    /**
     * Null until prepare runs, so any command that reaches the provider before then throws
     * NullPointerException.
     */
    private static AteamIdProvider sProvider;

    public static AteamPlatform getInstance()
    {
        if (instance == null)
        {
            instance = new AteamPlatform();
        }
        return instance;
    }

    @Override
    protected void prepare(String[] args)
    {
        sProvider = AteamIdProvider.getInstance();
    }

    protected boolean isLoggedIn()
    {
        return sProvider.isRegisteredUserLoggedIn();
    }

    protected void login(String[] args)
    {
        LogUtil.d();
        // The session cookie is refreshed before the login check so the page sees the current
        // state, and memberLogin is started only when no registered user is logged in.
        refreshSession();
        if (!sProvider.isRegisteredUserLoggedIn())
        {
            sProvider.memberLogin();
        }
    }

    protected void openHome(String[] args)
    {
        LogUtil.d();
        if (sProvider.isRegisteredUserLoggedIn())
        {
            sProvider.openHomePage();
        }
    }

    protected void logout(String[] args)
    {
        LogUtil.d();
        if (sProvider.isRegisteredUserLoggedIn())
        {
            sProvider.logout();
        }
        // Refreshed after logout so the cookie matches the logged-out state.
        refreshSession();
    }

    protected void startTracking(String[] args)
    {
        boolean success = false;
        try
        {
            // args[0] must parse as an int. A parse failure or a provider error leaves success
            // false, and the callback is still called.
            sProvider.startTracking(Integer.parseInt(args[0]));
            success = true;
        }
        catch (JakomoException e)
        {
            LogUtil.e(e);
        }
        catch (Exception e)
        {
            LogUtil.e(e);
        }
        // The millisecond timestamp makes the variable name unique per call. With a timestamp of
        // 12345 the script is "javascript:{var _cb_trk_st_12345 =
        // <callback>;_cb_trk_st_12345(false);}" when tracking failed.
        String callbackName = "_cb_trk_st_" + Calendar.getInstance().getTimeInMillis();
        String evaluateJs = "javascript:{" +
                String.format("var %s = %s;", callbackName, Uri.decode(args[1])) +
                String.format("%s(%b);", callbackName, success) +
                "}";
        mWebView.loadUrl(evaluateJs);
    }

    protected void finishTracking(String[] args)
    {
        boolean success = false;
        try
        {
            // args[0] and args[1] must both be ints, and args[2] is the callback. success is the
            // provider's own result, not merely the absence of an exception.
            success = sProvider.notifyConversion(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        }
        catch (JakomoException e)
        {
            LogUtil.e(e);
        }
        catch (Exception e)
        {
            LogUtil.e(e);
        }
        String callbackName = "_cb_trk_cmp_" + Calendar.getInstance().getTimeInMillis();
        String evaluateJs = "javascript:{" +
                String.format("var %s = %s;", callbackName, Uri.decode(args[2])) +
                String.format("%s(%b);", callbackName, success) +
                "}";
        mWebView.loadUrl(evaluateJs);
    }

    protected void fetchReward(String[] args)
    {
        final String fetchRewardCallback = Uri.decode(args[0]);
        final AteamIdRewardListener rewardListener = ((MainWebView) mWebView).getAteamRewardListener();
        rewardListener.setScriptContent(fetchRewardCallback);
        // The Handler is bound to the calling thread's Looper, so claimReward runs later on that
        // thread, after this command has returned. The listener already holds the callback script
        // it runs with the reward.
        Handler handler = new Handler();
        handler.post(new Runnable()
        {
            public void run()
            {
                try
                {
                    sProvider.claimReward(rewardListener);
                }
                catch (JakomoException e)
                {
                    LogUtil.e(e);
                }
                catch (Exception e)
                {
                    LogUtil.e(e);
                }
            };
        });
    }

    protected void finishReward(String[] args)
    {
        Resources res = mActivity.getResources();
        try
        {
            // The callback runs only when rewardComplete succeeds. A missing media id resource or
            // a provider error is logged, and the page gets no reply.
            AteamRewardClient.rewardComplete(Integer.toString(sProvider.getAteamIdIdentifier()),
                    res.getInteger(R.integer.ateamid_mediaid));
            String callbackName = "_cb_rwd_cmp_" + Calendar.getInstance().getTimeInMillis();
            String evaluateJs = "javascript:{" +
                    String.format("var %s = %s;", callbackName, Uri.decode(args[0])) +
                    String.format("%s();", callbackName) +
                    "}";
            mWebView.loadUrl(evaluateJs);
        }
        catch (Resources.NotFoundException e)
        {
            LogUtil.e(e);
        }
        catch (JakomoException e)
        {
            LogUtil.e(e);
        }
    }

    protected String getVersion()
    {
        return AteamIdProvider.getInstance().getVersion();
    }

    protected void checkAccount(String[] args)
    {
        try
        {
            refreshSession();
            boolean checkCode = Boolean.parseBoolean(args[0]);
            // Account data is fetched only when args[0] parses as true, which Boolean.parseBoolean
            // accepts in any letter case. Otherwise the callback receives an empty object and
            // null.
            People people = checkCode ? AteamIdProvider.getInstance().getMyData(checkCode) : null;
            String original = "null";
            JSONObject myData = new JSONObject();
            if (people != null)
            {
                myData.put("atmid", people.get("id"));
                myData.put("name", people.get("displayName"));
                // originalJson is inserted into the script as raw JavaScript, so the callback
                // receives it as an object literal rather than a string.
                original = people.get("originalJson");
            }
            String callbackName = "_cb_check_account_" + Calendar.getInstance().getTimeInMillis();
            // The JSONObject's string form becomes the first argument, so the callback is called
            // as cb({"atmid":…,"name":…}, <original>).
            String evaluateJs = "javascript:{" +
                    String.format("var %s = %s;", callbackName, Uri.decode(args[1])) +
                    String.format("%s(%s,%s);", callbackName, myData, original) +
                    "}";
            mWebView.loadUrl(evaluateJs);
        }
        catch (Resources.NotFoundException e)
        {
            LogUtil.e(e);
        }
        catch (JSONException e)
        {
            LogUtil.e(e);
        }
        catch (JakomoException e)
        {
            LogUtil.e(e);
        }
    }
}
