/*
 * Dispatches the page's A-team platform calls to abstract hooks, so that AteamPlatform and
 * NewAteamPlatform share one set of JavaScript function names. testIsLoggedIn and checkVersion are
 * built here on top of the isLoggedIn and getVersion hooks, and refreshSession updates the session
 * cookie for subclasses. setActivity must be called before any hook that reads mActivity.
 */
package com.pririzo.command.gap;

import android.app.Activity;
import android.net.Uri;

import com.pririzo.activity.MainActivity;
import com.pririzo.command.Command;
import com.pririzo.fragment.WebViewFragment;

public abstract class BaseAteamPlatform extends Command
{
    protected Activity mActivity;

    protected abstract void prepare(String[] args);

    protected abstract boolean isLoggedIn();

    protected abstract void login(String[] args);

    protected abstract void openHome(String[] args);

    protected abstract void logout(String[] args);

    protected abstract void startTracking(String[] args);

    protected abstract void finishTracking(String[] args);

    protected abstract void fetchReward(String[] args);

    protected abstract void finishReward(String[] args);

    protected abstract String getVersion();

    protected abstract void checkAccount(String[] args);

    public final void setActivity(Activity activity)
    {
        mActivity = activity;
    }

    @Override
    public final void execute(String funcName, String[] args)
    {
        // Several JavaScript names differ from the hooks they reach: "open" goes to openHome,
        // "trackerStart" and "trackerComplete" go to the tracking methods, "closeReward" goes to
        // finishReward, "getVersion" goes to checkVersion and "getMe" goes to checkAccount. Any
        // name not listed throws.
        if (funcName.equals("prepare"))
        {
            prepare(args);
        }
        else if (funcName.equals("testIsLoggedIn"))
        {
            testIsLoggedIn(args);
        }
        else if (funcName.equals("login"))
        {
            login(args);
        }
        else if (funcName.equals("open"))
        {
            openHome(args);
        }
        else if (funcName.equals("logout"))
        {
            logout(args);
        }
        else if (funcName.equals("trackerStart"))
        {
            startTracking(args);
        }
        else if (funcName.equals("trackerComplete"))
        {
            finishTracking(args);
        }
        else if (funcName.equals("fetchReward"))
        {
            fetchReward(args);
        }
        else if (funcName.equals("closeReward"))
        {
            finishReward(args);
        }
        else if (funcName.equals("getVersion"))
        {
            checkVersion(args);
        }
        else if (funcName.equals("getMe"))
        {
            checkAccount(args);
        }
        else
        {
            throw new IllegalArgumentException("unknown method name : " + funcName);
        }
    }

    protected final void testIsLoggedIn(String[] args)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        // The boolean is written into the script as true or false. The script calls a fixed global
        // callback rather than one passed in args.
        sb.append("navigator.ateamPlatform.successCallback_testIsLoggedIn(" + isLoggedIn() + ");");
        mWebView.loadUrl(sb.toString());
    }

    protected void checkVersion(String[] args)
    {
        long timeInMillis = System.currentTimeMillis();
        String callbackName = "_cb_check_ver_" + timeInMillis;
        // The version is wrapped in double quotes so the callback receives a string, for example
        // cb("1.2") for version 1.2.
        String evaluateJs = "javascript:{" +
                String.format("var %s = %s;", callbackName, Uri.decode(args[0])) +
                String.format("%s(\"%s\");", callbackName, getVersion()) +
                "}";
        mWebView.loadUrl(evaluateJs);
    }

    /**
     * セッションの状態が変化したので Cookie を更新する。
     */
    protected void refreshSession()
    {
        // Requires mActivity to be a MainActivity. When the WebView fragment is not attached, the
        // cookie is left as it was.
        WebViewFragment fragment = (WebViewFragment) ((MainActivity)mActivity).getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG);
        if (fragment != null)
        {
            fragment.refreshSession();
        }
    }
}
