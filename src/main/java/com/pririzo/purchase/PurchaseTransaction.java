/*
 * Keeps purchase records that still need server confirmation in a private SharedPreferences file,
 * with both fields encrypted. Each record is one preference entry: its name is the AES-encrypted,
 * Base64-encoded signature and its value is the encrypted, Base64-encoded signed data. remove
 * rebuilds the same name from the signature to delete the entry. DarknessBilling adds a record
 * before notifying the server, removes it once the server answers, and reads the rest back through
 * getAll. All methods share one AES key that is generated lazily and cached for the process.
 */
package com.pririzo.purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import com.pririzo.util.crypto.Aes;
import com.pririzo.util.crypto.DarknessCryptoException;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.evbelio.util.LogUtil;

final class PurchaseTransaction {

	final String signature;
	final String signedData;

	private PurchaseTransaction(String signature, String signedData) {
		this.signature = signature;
		this.signedData = signedData;
	}

	/* package */static final class Store {

		private static final String PREF_NAME = "PurchaseTransaction";
		/**
		 * Cached across calls. While generation returns null it stays null and is retried on each
		 * call.
		 */
		private static Key secretKey;

		/**
		 * 購入履歴を保存
		 * 
		 * @param context
		 * @param signedData
		 * @param signature
		 */
		static void add(Context context, String signedData, String signature) {
			SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			final Key secretKey = getSecretKey(context);
			// Without a key the record is silently not saved, so getAll can never replay this
			// purchase.
			if (secretKey == null) {
				return;
			}

			try {
				final byte[] key = Aes.encrypt(signature.getBytes("UTF-8"), secretKey);
				final byte[] value = Aes.encrypt(signedData.getBytes("UTF-8"), secretKey);
				final String encodedKey = Base64.encodeToString(key, Base64.NO_WRAP);
				final String encodedValue = Base64.encodeToString(value, Base64.NO_WRAP);
				// The entry is named by the encrypted signature, so a second record with the same
				// signature replaces the first whenever equal input encrypts to equal output.
				prefs.edit().putString(encodedKey, encodedValue).commit();

			} catch (DarknessCryptoException e) {
				LogUtil.e(e);
			} catch (UnsupportedEncodingException e) {
				LogUtil.e(e);
			}
		}

		/**
		 * 購入履歴を削除
		 * 
		 * @param context
		 * @param signedData
		 * @param signature
		 */
		static void remove(Context context, String signedData, String signature) {
			final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			final Key secretKey = getSecretKey(context);
			if (secretKey == null) {
				return;
			}

			try {
				// Finds the entry only if encrypting the same signature with the same key
				// reproduces the name that add wrote.
				final byte[] key = Aes.encrypt(signature.getBytes("UTF-8"), secretKey);
				final String encodedKey = Base64.encodeToString(key, Base64.NO_WRAP);
				prefs.edit().remove(encodedKey).commit();
			} catch (DarknessCryptoException e) {
				LogUtil.e(e);
			} catch (UnsupportedEncodingException e) {
				LogUtil.e(e);
			}
		}

		/**
		 * 購入履歴が存在するか否か
		 * 
		 * @param context
		 * @return
		 */
		static boolean hasEntry(Context context) {
			final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			return (prefs.getAll().size() > 0);
		}

		/**
		 * 購入履歴を取得
		 * 
		 * @param context
		 * @return
		 */
		static ArrayList<PurchaseTransaction> getAll(Context context) {
			ArrayList<PurchaseTransaction> result = new ArrayList<PurchaseTransaction>();
			ArrayList<String> failedEncodedKeys = new ArrayList<String>();
			final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			final Map<String, ?> transactions = prefs.getAll();
			final Key secretKey = getSecretKey(context);
			// With no key, nothing is decrypted or deleted and an empty list is returned, even
			// when entries exist.
			if (secretKey == null) {
				return result;
			}

			for (Entry<String, ?> transaction : transactions.entrySet()) {
				final String encodedKey = transaction.getKey();
				try {
					// Decoding with NO_WRAP mirrors the encoding in add. An entry that fails to
					// decrypt or to decode as UTF-8 is collected for deletion below rather than
					// stopping the loop.
					final String encodedValue = (String) transaction.getValue();
					final byte[] encryptedKey = Base64.decode(encodedKey, Base64.NO_WRAP);
					final byte[] encryptedValue = Base64.decode(encodedValue, Base64.NO_WRAP);

					final byte[] key = Aes.decrypt(encryptedKey, secretKey);
					final byte[] value = Aes.decrypt(encryptedValue, secretKey);

					String signature = new String(key, "UTF-8");
					String signeData = new String(value, "UTF-8");
					// The constructor takes the signature first, which matches the value decrypted
					// from the entry name.
					result.add(new PurchaseTransaction(signature, signeData));

				} catch (DarknessCryptoException e) {
					failedEncodedKeys.add(encodedKey);
					LogUtil.e(e);
				} catch (UnsupportedEncodingException e) {
					failedEncodedKeys.add(encodedKey);
					LogUtil.e(e);
				}
			}

			// 復号できなかった物は削除する
			if (failedEncodedKeys.size() > 0) {
				// All removals go through one editor and are committed once, after the loop has
				// finished.
				Editor editor = prefs.edit();
				for (int i = 0; i < failedEncodedKeys.size(); ++i) {
					editor.remove(failedEncodedKeys.get(i));
				}
				editor.commit();
			}
			return result;
		}

		/**
		 * Deletes every stored record at once, including any the server has not yet confirmed.
		 */
		static void clear(Context context) {
			SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			prefs.edit().clear().commit();
		}

		/**
		 * Builds the key from the application context on the first call and returns the cached
		 * instance afterwards.
		 */
		private static Key getSecretKey(Context context) {
			if (secretKey == null) {
				secretKey = Aes.generateSecretKey(context.getApplicationContext());
			}
			return secretKey;
		}
	}
}
