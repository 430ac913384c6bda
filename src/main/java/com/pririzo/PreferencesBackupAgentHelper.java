/*
 * Registers the PREFERENCE SharedPreferences file, which holds the UUID and all settings written
 * by PreferenceManager, with Android backup under the key "prefs", so the file is both backed up
 * and restored through this helper.
 */
package com.pririzo;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import jp.co.evbelio.util.LogUtil;

/**
 * Preferenceのバックアップを行う
 */
public class PreferencesBackupAgentHelper extends BackupAgentHelper {

	/** プレファレンスのキー **/
	static final String PREFS_BACKUP_KEY = "prefs";

	/**
	 * Preferenceのバックアップとリストアを実行する
	 */
	public void onCreate() {
		LogUtil.d();
		// バックアップマネージャーで保管するファイルと、キーを指定する
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PreferenceManager.PREFERENCE);
		// プレファレンスをバックアップするためのhelper
		addHelper(PREFS_BACKUP_KEY, helper);
	}

}
