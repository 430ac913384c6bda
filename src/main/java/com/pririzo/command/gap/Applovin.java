/*
 * Answers the page's "applovinCheck" call: it asks the shared Adwares registry for the AppLovin
 * adware and reports back to the WebView whether an ad is ready. setActivity and setWebView must
 * both be called before the check runs.
 */
package com.pririzo.command.gap;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.pririzo.command.Command;

import jp.co.evbelio.sdk.adware.Adwares;
import jp.co.evbelio.sdk.adware.ApplovinAdware;

public class Applovin extends Command
{
    private Activity mActivity;

    private static Applovin instance;
    private AppLovinIncentivizedInterstitial myIncent;

    /**
     * コンストラクタです。
     */
    Applovin()
    {
    }

    /**
     * Applovinインスタンスを取得します。
     */
    public static Applovin getInstance()
    {
        if (instance == null)
        {
            instance = new Applovin();
        }
        return instance;
    }

    public void execute(String funcName, String[] args)
    {
        if ("applovinCheck".equals(funcName))
        {
            applovinCheck(args);
        }
        else
        {
            // Any other function name is rejected with IllegalArgumentException.
            throw new IllegalArgumentException("unknown method name : " + funcName);
        }
    }

    public void setActivity(Activity activity)
    {
        mActivity = activity;
    }

    /**
     * 動画の準備ができているかを Web 側に通知する
     */
    void applovinCheck(String[] args)
    {
        ApplovinAdware applovinAdware = (ApplovinAdware) Adwares.getInstance(mActivity).getOf("applovin");

        String isReady = "0";
        // Readiness is passed as the number 1 or 0, so the page receives
        // successCallback_applovinCheck(1) when an ad can be shown.
        if (applovinAdware.isAdReadyToDisplay()) isReady = "1";

        getWebView().loadUrl("javascript:navigator.applovin.successCallback_applovinCheck(" + isReady + ");");
    }
}
