/*
 * Writes every entry of the app's default or of a named shared-preferences file to the debug log,
 * one line per key with its value. Output goes through LogUtil.d, so nothing appears unless
 * LogUtil has been switched to debuggable.
 */
package jp.co.evbelio.util;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Map;

public class DebugUtil {
    public static void outputDefaultPreferenceLog(Context context) {

        Map<String, ? > map = PreferenceManager.getDefaultSharedPreferences(context).getAll();

        for (Map.Entry<String, ?> entry : map.entrySet()) {
            LogUtil.d("key = " + entry.getKey() + " value = " + entry.getValue());
        }
    }

    public static void outputPreferenceLog(Context context, String name, int mode) {

        // The mode is handed straight to getSharedPreferences; an empty file logs nothing.
        Map<String, ? > map = context.getSharedPreferences(name, mode).getAll();

        for (Map.Entry<String, ?> entry : map.entrySet()) {
            LogUtil.d(name + " : key = " + entry.getKey() + " value = " + entry.getValue());
        }
    }
}
