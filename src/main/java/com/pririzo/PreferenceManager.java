/*
 * Central store for the app's persisted settings and identity, kept in the private
 * SharedPreferences file PREFERENCE and reached through a lazily created singleton. Each setter
 * commits its key synchronously, and boolean options and flags go through storeOption. The class
 * also issues a random UUID, creates and persists an RSA key pair on first use, and decrypts a
 * server-sent shared key with the private key. The UUID, key pair and shared key are cached in
 * instance fields, so storage is read once per process. PreferencesBackupAgentHelper backs up the
 * same file, and restoreUuid requests a restore when no UUID is stored.
 */
package com.pririzo;

import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.pririzo.util.crypto.DarknessCryptoException;
import com.pririzo.util.crypto.Rsa;

import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.UUID;

import jp.co.evbelio.util.LogUtil;
import jp.co.evbelio.util.TextUtil;

/**
 * Preference を操作する。
 */
public class PreferenceManager {
	/**
	 * Also the file name that PreferencesBackupAgentHelper registers, so renaming it orphans
	 * stored values and existing backups.
	 */
	public static final String PREFERENCE = "Darkness";
	private static final String KEY_PLAYER_ID = "player_id";
	private static final String KEY_UUID = "uuid";
	private static final String KEY_EZNUMBER = "kddi_ezno";

	// カテゴリ別にkeyをprefixで区切る
	private static final String OPTION_KEY_BGM = "option.bgm";
	private static final String OPTION_KEY_SE = "option.se";
	private static final String OPTION_KEY_SUMMON = "option.summon";
	private static final String OPTION_KEY_SACRIFICE = "option.sacrifice";
	/**
	 * Whether this key exists at all matters: needNotificationSetting checks its presence, not its
	 * value.
	 */
	private static final String OPTION_KEY_NOTIFICATION = "option.notification";
	
	/**
	 * When unset, the default comes from isNeedHardwareAcceleration, based on device model and API
	 * level.
	 */
	private static final String KEY_HARDWARE_ACCELERATED_FLAG = "general.hwaccel";

	// 購入処理中フラグ
	private static final String KEY_PURCHASE_PROCESSING_FLAG_PREFIX = "purchase.processing.";

	private static final String KEY_ATEAMID_PERMISSION = "ateamid.permission";
	private static final String KEY_ATEAMID_IDNUM = "ateamid.id";
	/**
	 * The stored key text differs from the method names; changing it would orphan values already
	 * saved.
	 */
	private static final String KEY_ATEAMID_LOGIN_SKIPPED_AT = "ateamid.last_confirmed_at";
	
	private static final String KEY_JUMPTAP_CONVERSION_FLAG = "reward.jumptap";
	
	/** インスタンス */
	private static PreferenceManager mManager = null;
		
	/**
	 * Filled by getUuid; null means not yet read in this process.
	 */
	private String mUuid = null;
	
	/**
	 * Filled by getRsaKeyPair from storage or by generating a new pair.
	 */
	private KeyPair mRsaKeyPair = null;
	
	/**
	 * Held only in memory, so it is null after a process restart until setSharedKey runs again.
	 */
	private byte[] mSharedKey = null;
	
	// ハードウェアアクセラレーションについて、初めて設定した時のデフォルトを
	// ON にする機種
	private static final String[] MODELS_HWACCEL_DEF_ON = new String[] { "F-06E", "F-07E", "KYY21" };

	/**
	 * コンストラクタ<br>
	 */
	private PreferenceManager() {
	}

	/**
	 * インスタンスの取得<br>
	 * @return 本メソッドで取得したインスタンス
	 */
	public static PreferenceManager getInstance() {
		// Created on the first call; all cached state lives on this one instance.
		if (mManager == null) {
			mManager = new PreferenceManager();
		}

		return mManager;
	}

	/**
	 * SharedPreferences を取得するユーティリティメソッド
	 * @param context
	 * @return SharedPreferences
	 */
	public SharedPreferences getPreference(Context context){
		/*
			MODE_PRIVATE : アプリ個別にアクセス可能
			MODE_WORLD_READABLE: 全てのアプリからの読み込みが可
			MODE_WORLD_WRITEABLE: 全てのアプリからの書き込みが可
		*/

		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}

	/**
	 * プレイヤーIDを取得する。
	 * @param context
	 * @return プレイヤーID
	 */
	public long getPlayerId(Context context) {
		SharedPreferences sp = getPreference(context);
		// 0 when no player ID has been saved.
		return sp.getLong(KEY_PLAYER_ID, 0);
	}

	/**
	 * プレイヤーIDを設定する。
	 * @param playerId プレイヤーID
	 */
	public void setPlayerId(Context context, long playerId) {
		SharedPreferences sp = getPreference(context);
		// commit blocks until the value is written to disk.
		sp.edit().putLong(KEY_PLAYER_ID, playerId).commit();
	}
	
	
	/**
	 * SHA-1でハッシュ化したUUIDを取得する。
	 * @param context
	 * @return ハッシュ化したUUID
	 */
	public String getEncodedUuid(Context context) {
		
		String result;
		
		try {
			// Creates and stores a UUID first if none exists yet.
			result = TextUtil.sha1(getUuid(context));
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e("sha1 error : ", e);
			// The fallback returns the raw UUID unhashed, so callers can receive either form.
			result = getUuid(context);
		}
		
		return result;
	}
	

	/**
	 * UUID を取得する。UUID が未発行の場合は発行する。
	 * ※キャッシュがアプリ内に存在する場合は読み込みのみ実施。
	 * @param context
	 * @return UUID
	 */
	public String getUuid(Context context) {
		// Once cached, later calls skip preferences, so a UUID restored into the file afterwards
		// is not picked up in this process.
		if (mUuid == null){
			SharedPreferences sp = this.getPreference(context);
			mUuid = sp.getString(KEY_UUID, "");
			
			// Empty is both the default for a missing key and the trigger to issue a new ID.
			if (mUuid.equals("")) {
				// A random version-4 UUID in its 36-character text form.
				mUuid = UUID.randomUUID().toString();
				SharedPreferences.Editor edit = sp.edit();
				edit.putString(KEY_UUID, mUuid);
				edit.commit();
				
				// uuidの保存が完了したら、バックアップマネージャーに通知
				BackupManager backupmanager = new BackupManager(context);
				// Tells the backup service the file changed, so the new UUID is scheduled for
				// backup.
				backupmanager.dataChanged();
			}					
		}

		return mUuid;
	}

	/**
	 * バックアップを強制的に復旧させます
	 * @param context
	 */
	public void restoreUuid(Context context) {
		try{
			SharedPreferences sp = getPreference(context);
			String uuid = sp.getString(KEY_UUID, "");
			// A restore is requested only when no UUID is stored, so an existing one is never
			// replaced. Call this before getUuid, since getUuid issues a fresh UUID whenever the
			// stored value is empty.
			if("".equals(uuid)){
				android.app.backup.BackupManager bm = new android.app.backup.BackupManager(context);
				// The restore arrives asynchronously; the returned code is only logged.
				int result = bm.requestRestore(new RestoreObserver(){
					public void restoreFinished(int error) {
						LogUtil.d("Restore finished: " + error);
						super.restoreFinished(error);				
					}
				});
				LogUtil.d("Restore result: " + result);
				
			}
		}catch(Exception e){
			// Any failure here is logged and swallowed, so callers never see it.
			LogUtil.e(e);
		}
	}

	/**
	 * RSA の非対称暗号鍵を取得する。
	 * @param context コンテキスト
	 * @return RSA の非対称暗号鍵
	 */
	public KeyPair getRsaKeyPair(Context context) {
		if (mRsaKeyPair == null) {
			SharedPreferences sp = getPreference(context);
			
			// The empty default decodes to zero bytes, which fails the length check below.
			byte[] publicKey = Base64.decode(sp.getString("rsa_public_key", ""), Base64.DEFAULT);
			byte[] privateKey = Base64.decode(sp.getString("rsa_private_key", ""), Base64.DEFAULT);
			
			// Both halves must be present; if either is missing, a fresh pair replaces both.
			if (publicKey.length > 0 && privateKey.length > 0) {
				try {
					mRsaKeyPair = Rsa.getKeyPair(publicKey, privateKey);
				} catch (InvalidKeySpecException e) {
					LogUtil.e(e);
					
					// Stored keys that cannot be parsed fall through to regeneration, which
					// overwrites them.
					mRsaKeyPair = null;
				}
			}
			
			if (mRsaKeyPair == null) {
				mRsaKeyPair = Rsa.generateKeyPair();
				
				SharedPreferences.Editor edit = sp.edit();
				// Saved as Base64 of each key's standard encoding, the same bytes Rsa.getKeyPair
				// receives on the next load.
				edit.putString("rsa_public_key", Base64.encodeToString(mRsaKeyPair.getPublic().getEncoded(), Base64.DEFAULT));
				edit.putString("rsa_private_key", Base64.encodeToString(mRsaKeyPair.getPrivate().getEncoded(), Base64.DEFAULT));
				edit.commit();
			}
		}

		return mRsaKeyPair;
	}
	
	/**
	 * RSA の公開鍵を取得する。
	 * @param context コンテキスト
	 * @return RSA の公開鍵
	 */
	public PublicKey getRsaPublicKey(Context context) {
		return getRsaKeyPair(context).getPublic();
	}
	
	/**
	 * Base64 にエンコードされた RSA の公開鍵を取得する。
	 * @param context コンテキスト
	 * @return Base64 にエンコードされた RSA の公開鍵
	 */
	public String getEncodedRsaPublicKey(Context context) {
		// Base64.DEFAULT wraps lines and adds a trailing newline, so the string contains line
		// breaks.
		return Base64.encodeToString(getRsaPublicKey(context).getEncoded(), Base64.DEFAULT);
	}
	
	/**
	 * RSA の秘密鍵を取得する。
	 * @param context コンテキスト
	 * @return RSA の秘密鍵
	 */
	public PrivateKey getRsaPrivateKey(Context context) {
		return getRsaKeyPair(context).getPrivate();
	}
	
	/**
	 * サーバーから貰った共有鍵を設定する。
	 * @param encodedSharedKey Base64 にエンコードされた共有鍵
	 * @param context コンテキスト
	 * @throws DarknessCryptoException DarknessCryptoException
	 */
	public void setSharedKey(String encodedSharedKey, Context context) throws DarknessCryptoException {
		// Base64-decodes, then decrypts with this device's private key, so the server must have
		// encrypted with the matching public key. If decryption throws, mSharedKey keeps its
		// previous value.
		mSharedKey = Rsa.decrypt(Base64.decode(encodedSharedKey, Base64.DEFAULT), getRsaPrivateKey(context));
	}
	
	/**
	 * 共有鍵を取得する。
	 * @return 共有鍵
	 */
	public byte[] getSharedKey() {
		// Null until setSharedKey succeeds in this process.
		return mSharedKey;
	}


	/**
	 * EZ番号を保存する
	 * @param context
	 * @param ez
	 */
	public void setEZNumber(Context context, String ez){
		SharedPreferences sp = getPreference(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(KEY_EZNUMBER, ez);
		edit.commit();
	}


	/**
	 * EZ番号を取得する
	 * @param context
	 * @return EZ番号
	 */
	public String getEZNumber(Context context){
		SharedPreferences sp = getPreference(context);
		// Empty string when never saved.
		return sp.getString(KEY_EZNUMBER, "");
	}

	// BGMの再生状態を取得する
	public boolean isBgmEnabled(Context ctx) {
		SharedPreferences sp = getPreference(ctx);
		// Absent option keys default to true, so BGM and the toggles below start enabled.
		return sp.getBoolean(OPTION_KEY_BGM, true);
	}

	// BGMの再生状態を保存する
	public void setBgmEnabled(Context ctx, boolean enabled) {
		storeOption(ctx, OPTION_KEY_BGM, enabled);
	}

	// オプションを保存する
	private void storeOption(Context ctx, String key, boolean value) {
		// Shared by every boolean setter; each call commits synchronously.
		SharedPreferences sp = getPreference(ctx);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	// SEの再生状態を取得する
	public boolean isSeEnabled(Context ctx) {
		SharedPreferences sp = getPreference(ctx);
		return sp.getBoolean(OPTION_KEY_SE, true);
	}

	// SEの再生状態を保存する
	public void setSeEnabled(Context ctx, boolean enabled) {
		storeOption(ctx, OPTION_KEY_SE, enabled);
	}

	// 召喚演出動画の再生状態を取得する
	public boolean isSummonMovieEnabled(Context ctx) {
		SharedPreferences sp = getPreference(ctx);
		return sp.getBoolean(OPTION_KEY_SUMMON, true);
	}

	// 召喚演出動画の再生状態を保存する
	public void setSummonMovieEnabled(Context ctx, boolean enabled) {
		storeOption(ctx, OPTION_KEY_SUMMON, enabled);
	}

	// 生贄演出動画の再生状態を取得する
	public boolean isSacrificeMovieEnabled(Context ctx) {
		SharedPreferences sp = getPreference(ctx);
		return sp.getBoolean(OPTION_KEY_SACRIFICE, true);
	}

	// 生贄演出動画の再生状態を保存する
	public void setSacrificeMovieEnabled(Context ctx, boolean enabled) {
		storeOption(ctx, OPTION_KEY_SACRIFICE, enabled);
	}
	
	/**
	 * 連携許可の状態を保持する
	 * @param context
	 * @param allow
	 */
	public void ateamIdPermissionActivate(Context context, boolean allow) {
		storeOption(context, KEY_ATEAMID_PERMISSION, allow);
	}
	
	/**
	 * 連携を許可しているかどうか取得する
	 * @param context
	 * @return true 連携許可している false 連携許可していない
	 */
	public boolean hasAteamIdPermissionActivated(Context context) {
		SharedPreferences sp = getPreference(context);
		// False until a permission choice has been stored.
		return sp.getBoolean(KEY_ATEAMID_PERMISSION, false);
	}
	
	/**
	 * AteamIDの番号を設定する。
	 * @param idnum
	 */
	public void setAteamIdNumber(Context context, int idnum) {
		SharedPreferences sp = getPreference(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(KEY_ATEAMID_IDNUM, idnum);
		edit.commit();
	}
	
	/**
	 * AteamIDの番号を取得する。
	 * @return idnum
	 */
	public int getAteamIdNumber(Context context) {
		SharedPreferences sp = getPreference(context);
		// 0 when no ID number has been saved.
		return sp.getInt(KEY_ATEAMID_IDNUM, 0);
	}
	
	/**
	 * AteamIDログインをスキップした時刻を取得する
	 * @param context
	 * @return スキップした時刻
	 */
	public long getAteamIdLoginSkippedAt(Context context) {
		SharedPreferences sp = getPreference(context);
		// 0 means no skip has been recorded.
		return sp.getLong(KEY_ATEAMID_LOGIN_SKIPPED_AT, 0L);
	}
	
	/**
	 * AteamIDログインをスキップした時刻を設定する
	 * @param context
	 * @param epochsec スキップした時刻
	 */
	public void setAteamIdLoginSkippedAt(Context context, long epochsec) {
		SharedPreferences sp = getPreference(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(KEY_ATEAMID_LOGIN_SKIPPED_AT, epochsec);
		edit.commit();
	}
	
	/**
	 * ジャンプタップCVの送信済みステータスを更新する
	 * @param context
	 */
	public void updateJumpTapConversionSent(Context context) {
		// One-way: no method here clears this flag.
		storeOption(context, KEY_JUMPTAP_CONVERSION_FLAG, true);
	}
	
	/**
	 * ジャンプタップCVを送信しているかどうか
	 * @param context
	 * @return true 送信済み false 未送信
	 */
	public boolean hasSentJumpTapConversion (Context context) {
		SharedPreferences sp = getPreference(context);
		return sp.getBoolean(KEY_JUMPTAP_CONVERSION_FLAG, false);
	}

	/**
	 * 購入処理中フラグを更新する。
	 * 購入処理に入る前にtrue、購入完了または失敗後にfalseに設定する。
	 * @param ctx
	 * @param productId 購入対象のproductId
	 * @param purchaseProcessing 購入処理中の場合はtrue、そうでない場合はfalseを指定。
	 */
	public void updatePurchaseProcessing(Context ctx, String productId, boolean purchaseProcessing) {
		// Rejects null and empty IDs, so the key never collapses to the bare prefix.
		if (productId == null || "".equals(productId)){
			throw new IllegalArgumentException("productId cannot be empty.");
		}
		// One key per product, for example productId "gem_100" becomes
		// "purchase.processing.gem_100".
		storeOption(ctx, KEY_PURCHASE_PROCESSING_FLAG_PREFIX + productId, purchaseProcessing);
	}

	/**
	 * 購入処理中フラグを取得する。
	 * 
	 * @param productId 購入対象のproductId
	 */
	public boolean isPurchaseProcessing(Context ctx, String productId) {
		if (productId == null || "".equals(productId)){
			throw new IllegalArgumentException("productId cannot be empty.");
		}
		SharedPreferences sp = getPreference(ctx);
		// False for a product that was never flagged.
		return sp.getBoolean(KEY_PURCHASE_PROCESSING_FLAG_PREFIX + productId, false);
	}
	
	/**
	 * 通知設定が必要かを取得する
	 * @param context
	 * @return
	 */
	public boolean needNotificationSetting(Context context) {
		SharedPreferences sp = getPreference(context);
		// Asks only while no notification choice is stored; after setNotificationEnabled runs,
		// this always returns false.
		if (!sp.contains(OPTION_KEY_NOTIFICATION)) {
			// KDDI版の場合
			if (context.getPackageName().equals(context.getString(R.string.jp_kddi_package_name))) {
				return true;
			}
			// Android 4.1未満の場合
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				// Below API 16, a missing choice also requires the setting.
				return true;
			}
		}
		return false;
	}

	/**
	 * プッシュ通知の設定状態を取得する
	 * @param context
	 * @return
	 */
	public boolean isNotificationEnabled(Context context) {
		SharedPreferences sp = getPreference(context);
		// Defaults to enabled when no choice is stored.
		return sp.getBoolean(OPTION_KEY_NOTIFICATION, true);
	}
	
	/**
	 * プッシュ通知の設定状態を保存する
	 * @param context
	 * @param enabled
	 */
	public void setNotificationEnabled(Context context, boolean enabled) {
		storeOption(context, OPTION_KEY_NOTIFICATION, enabled);
	}
	
	
	/**
	 * @param context
	 * @return
	 */
	public boolean isHardwareAccelerated(Context context) {
		// A stored choice always wins; the model and API default applies only while the key is
		// unset.
		boolean isNeedAccel = isNeedHardwareAcceleration();
		SharedPreferences sp = getPreference(context);
		return sp.getBoolean(KEY_HARDWARE_ACCELERATED_FLAG, isNeedAccel);
	}
	
	/**
	 *  MODELS_HWACCEL_DEF_ON定義に従い、ハードウェアアクセラレーションのデフォルトONを
	 *  判定する
	 * @return
	 */
	private static boolean isNeedHardwareAcceleration() {
		int len = MODELS_HWACCEL_DEF_ON.length;
		for (int i = 0; i < len; i++) {
			// Exact, case-sensitive match against Build.MODEL.
			if (MODELS_HWACCEL_DEF_ON[i].equals(android.os.Build.MODEL)) {
				return true;
			}
		}
		// どこにも記載のない機種はAPI 21以上ならデフォルトONとする
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Example: an unlisted model on API 21 gets true, while the same model on API 19 gets
			// false.
			return true;
		}
		return false;
	}
	
	/**
	 * @param context
	 * @param enabled
	 */
	public void setHardwareAccelerated(Context context, boolean enabled) {
		storeOption(context, KEY_HARDWARE_ACCELERATED_FLAG, enabled);
	}
}
