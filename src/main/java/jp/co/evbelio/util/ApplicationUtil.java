/*
 * Reads this app's own package metadata. The version name and code come from one shared
 * PackageManager lookup, which turns a missing package into null. The debuggable flag comes from
 * ApplicationInfo, and the installer comes from the package manager. Failed lookups give an empty
 * string, 0 or false instead of throwing.
 */
package jp.co.evbelio.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * アプリケーション自身の情報を取得するユーティリティ
 */
public class ApplicationUtil {

    /**
     * アプリのバージョン名（versionName）を取得する。
     * @param context
     * @return バージョン名。取得できない場合は空文字
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return "";
        }
        return info.versionName;
    }

    /**
     * アプリのバージョンコード（versionCode）を取得する。
     * @param context
     * @return バージョンコード。取得できない場合は 0
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return 0;
        }
        return info.versionCode;
    }

    /**
     * デバッグ可能なビルド（android:debuggable）かどうかを判定する。
     * @param context
     * @return FLAG_DEBUGGABLE が立っていれば true
     */
    public static boolean isDebuggable(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo == null) {
            return false;
        }
        // A nonzero bitwise AND means the flag bit is set; for example, flags 0x2 AND
        // FLAG_DEBUGGABLE (2) gives 2, which is above 0.
        return 0 < (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * アプリをインストールしたストアのパッケージ名を取得する。
     * @param context
     * @return インストーラのパッケージ名。adb などで入れた場合は null
     */
    @SuppressWarnings("deprecation")
    public static String getInstallerPackageName(Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for basic package info only. NameNotFoundException is logged and mapped
            // to null, which both version getters check before reading a field.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            LogUtil.e(e);
            return null;
        }
    }
}
