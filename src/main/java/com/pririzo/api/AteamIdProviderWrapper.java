/*
 * Routes each identity operation to either NewAteamIdProvider or AteamIdProvider, chosen on each
 * call by Config.USE_NEW_ATEAMID. These operations are setup, login state, home page, login,
 * logout, token check and access notice. initConfigs and notifyAccessIfNeed act only when that
 * flag is set and do nothing otherwise. Callers use the same static methods whichever provider is
 * in use.
 */
package com.pririzo.api;

import android.app.Activity;

import com.pririzo.Config;
import com.pririzo.R;
import com.pririzo.resource.ResourceManager;

import jp.co.evbelio.android.provider.AteamIdProvider;
import jp.co.evbelio.util.ApplicationUtil;
import jp.co.evbelio.util.LogUtil;

public final class AteamIdProviderWrapper {

    public static void init(Activity activity) {
        if (Config.USE_NEW_ATEAMID) {
            NewAteamIdProvider.init(activity);
        } else {
            // The second argument is fixed at false, and the third is true for debuggable builds.
            AteamIdProvider.init(activity, false, ApplicationUtil.isDebuggable(activity));
        }
    }

    public static void initConfigs(Activity activity) {
        if (!Config.USE_NEW_ATEAMID) {
            return;
        }
        final ResourceManager resourceManager = ResourceManager.getInstance();
        // The base URL is the activity_scheme string with "://" appended. The three other URLs
        // come from ResourceManager by their keys, and all four go to the new provider in one
        // Configs object.
        final String baseUrl = activity.getString(R.string.activity_scheme) + "://";
        final String loginUrl = resourceManager.getUrl("ateamid.login");
        final String homeUrl = resourceManager.getUrl("ateamid.home");
        final String dauUrl = resourceManager.getUrl("ateamid.dau");
        final NewAteamIdProvider instance = NewAteamIdProvider.getInstance();
        instance.setConfigs(new NewAteamIdProvider.Configs(
                baseUrl,
                loginUrl,
                homeUrl,
                dauUrl
        ));
    }

    public static boolean isLoggedIn() {
        if (Config.USE_NEW_ATEAMID) {
            return NewAteamIdProvider.getInstance().isLoggedIn();
        } else {
            return AteamIdProvider.getInstance().isRegisteredUserLoggedIn();
        }
    }

    public static void openHome() {
        if (Config.USE_NEW_ATEAMID) {
            NewAteamIdProvider.getInstance().openHome();
        } else {
            AteamIdProvider.getInstance().openHomePage();
        }
    }

    public static void login() {
        if (Config.USE_NEW_ATEAMID) {
            NewAteamIdProvider.getInstance().login();
        } else {
            AteamIdProvider.getInstance().memberLogin();
        }
    }

    public static void logout() {
        if (Config.USE_NEW_ATEAMID) {
            NewAteamIdProvider.getInstance().clearAuthInfo();
        } else {
            final AteamIdProvider instance = AteamIdProvider.getInstance();
            // The older provider is asked to log out only when a registered user is logged in; the
            // new one clears its auth info unconditionally.
            if (instance.isRegisteredUserLoggedIn()) {
                instance.logout();
            }
        }
    }

    public static void checkAccessToken() {
        if (Config.USE_NEW_ATEAMID) {
            NewAteamIdProvider.getInstance().checkAccessTokenExpired();
        } else {
            final AteamIdProvider instance = AteamIdProvider.getInstance();
            if (instance.isRegisteredUserLoggedIn()) {
                // On this path the token check re-runs memberLogin for a logged-in user. A
                // NullPointerException from it is logged and followed by a logout attempt, and any
                // failure of that logout is also logged and swallowed. Other exceptions from
                // memberLogin reach the caller.
                try {
                    instance.memberLogin();
                } catch (NullPointerException e) {
                    LogUtil.e(e);
                    try {
                        instance.logout();
                    } catch (Exception ee) {
                        LogUtil.e(ee);
                    }
                }
            }
        }
    }

    public static void notifyAccessIfNeed() {
        if (Config.USE_NEW_ATEAMID) {
            NewAteamIdProvider.getInstance().notifyAccessIfNeed();
        }
    }
}
