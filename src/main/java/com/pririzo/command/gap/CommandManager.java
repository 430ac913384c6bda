/*
 * Routes a page call, named by a scope and a method, to one of the Command singletons registered
 * under a fixed scope name. The map is filled once, when the single manager is created. setWebView
 * and setActivity then pass the WebView and the Activity to the commands that need them. execute
 * looks up the scope and hands the method name and arguments to that command, which checks the
 * name itself.
 */
package com.pririzo.command.gap;

import android.app.Activity;
import android.webkit.WebView;

import com.pririzo.Config;
import com.pririzo.command.Command;

import java.util.HashMap;

public class CommandManager
{
    private static CommandManager instance;

    /**
     * Scope names are exact, case-sensitive keys. Each maps to the same object its getInstance
     * returns, so the setters below reach the registered commands.
     */
    HashMap<String, Command> mCommandMap = new HashMap<String, Command>();

    /**
     * コンストラクタです。
     */
    CommandManager()
    {
        init();
    }

    /**
     * CommandManagerインスタンスを取得します。
     */
    public static CommandManager getInstance()
    {
        // Instance を作成
        if (instance == null)
        {
            instance = new CommandManager();
        }
        return instance;
    }

    private void init()
    {
        mCommandMap.put("Bgm", Bgm.getInstance());
        mCommandMap.put("File", File.getInstance());
        mCommandMap.put("Movie", Movie.getInstance());
        mCommandMap.put("Sound", Sound.getInstance());
        mCommandMap.put("RemoteNotification", RemoteNotification.getInstance());
        mCommandMap.put("Scrolling", Scrolling.getInstance());
        mCommandMap.put("SocialPlatform", SocialPlatform.getInstance());
        mCommandMap.put("DebugConsole", DebugConsole.getInstance());
        mCommandMap.put("Clipboard", Clipboard.getInstance());
        mCommandMap.put("Notification", Notification.getInstance());
        // This entry holds whichever platform Config.USE_NEW_ATEAMID selects when the manager is
        // created.
        mCommandMap.put("AteamPlatform", getAteamPlatform());
        mCommandMap.put("Applovin", Applovin.getInstance());
        mCommandMap.put("DirectPurchase", DirectPurchase.getInstance());
        mCommandMap.put("VideoReward", VideoReward.getInstance());
    }

    /**
     * WebViewを登録します。
     */
    public void setWebView(WebView webView)
    {
        File.getInstance().setWebView(webView);
        Movie.getInstance().setWebView(webView);
        RemoteNotification.getInstance().setWebView(webView);
        Applovin.getInstance().setWebView(webView);
        VideoReward.getInstance().setWebView(webView);
        DirectPurchase.getInstance().setWebView(webView);
        Notification.getInstance().setWebView(webView);
        SocialPlatform.getInstance().setWebView(webView);
        getAteamPlatform().setWebView(webView);
    }

    /**
     * Activityを登録します。
     */
    public void setActivity(Activity activity)
    {
        // Instance のアクティビティを登録
        RemoteNotification.getInstance().setActivity(activity);
        SocialPlatform.getInstance().setActivity(activity);
        // Clipboard receives the application context rather than the Activity itself.
        Clipboard.getInstance().setContext(activity.getApplicationContext());
        Notification.getInstance().setActivity(activity);
        getAteamPlatform().setActivity(activity);
        Applovin.getInstance().setActivity(activity);
        DirectPurchase.getInstance().setActivity(activity);
        VideoReward.getInstance().setActivity(activity);
    }

    /**
     * 関数を実行します。
     */
    public void execute(String scope, String method, String[] args)
    {
        Command command = mCommandMap.get(scope);
        if (command == null)
        {
            // An unknown scope throws here, while an unknown method in a known scope is rejected
            // by that command.
            throw new IllegalArgumentException("not registry class.");
        }
        command.execute(method, args);
    }

    private static BaseAteamPlatform getAteamPlatform()
    {
        // The map and both setters call this, so they reach the same platform only while the flag
        // keeps the same value.
        return Config.USE_NEW_ATEAMID ? NewAteamPlatform.getInstance() : AteamPlatform.getInstance();
    }
}
