/*
 * Keeps the app's login state in one private SharedPreferences file: the OAuth token and secret, a
 * login status, a timestamp and a uuid. A single lazily created instance serves every caller. Each
 * method takes a Context and opens the file through getPreferences, so no Context is held.
 * getAccessToken reads the uuid first and wipes the auth keys when it is absent. Statuses are
 * stored as enum names and parsed back with valueOf. Every write uses commit, which writes
 * synchronously.
 */
package jp.co.evbelio.jakomo;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.evbelio.jakomo.jakomo4j.People.Status;
import jp.co.evbelio.jakomo.jakomo4j.http.AccessToken;

public class Preference {
	/**
	 * Created on the first getInstance call and returned unchanged afterwards.
	 */
	private static Preference mPreference = null;
	private static final String NAME = "Jakomo";
	private static final String OAUTH_TOKEN = "oauth_token";
	private static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";
	private static final String STATUS = "status";
	private static final String TIMESTAMP = "timestamp";
	private static final String UUID = "uuid";

	private Preference() {
		// do nothing.
	}

	public static Preference getInstance() {
		if (mPreference == null) {
			mPreference = new Preference();
		}
		return mPreference;
	}

	/**
	 * Every reader and writer in this class goes through here, so all keys live in the same
	 * app-private file.
	 */
	public SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public AccessToken getAccessToken(Context context) {
		/**
		 * uuid が無い場合だけ、クリアする。
		 *
		 */
		String uuid = getUuid(context);
		// With no saved uuid, the token, secret, status and timestamp keys are removed and an
		// AccessToken of two empty strings is returned. The uuid key is left as it is.
		if (uuid == null) {
			clearAuthPreference(context);
			return new AccessToken("", "");
		}

		SharedPreferences sp = getPreferences(context);
		// Missing keys fall back to "", so a uuid with no saved token still yields an empty pair.
		return new AccessToken(sp.getString(OAUTH_TOKEN, ""), sp.getString(OAUTH_TOKEN_SECRET, ""));
	}

	public void updateTimestamp(Context context) {
		SharedPreferences sp = getPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		// Stores wall-clock milliseconds; commit blocks the caller until the write finishes.
		e.putLong(TIMESTAMP, System.currentTimeMillis());
		e.commit();
	}

	public long getTimestamp(Context context, long value) {
		SharedPreferences sp = getPreferences(context);
		// The caller's value comes back when no timestamp is stored, for example right after
		// clearAuthPreference.
		return sp.getLong(TIMESTAMP, value);
	}

	private void updateStatus(Context context, String status) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString(STATUS, status).commit();
	}

	public void updateStatus(Context context, Status status) {
		// Stores the constant's name so that getStatus can turn it back into a Status with
		// valueOf.
		updateStatus(context, status.name());
	}

	@Deprecated
	public void removeToken(Context context) {
		SharedPreferences sp = getPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		if (sp.contains(OAUTH_TOKEN)) {
			e.remove(OAUTH_TOKEN);
		}
		if (sp.contains(OAUTH_TOKEN_SECRET)) {
			e.remove(OAUTH_TOKEN_SECRET);
		}
		e.commit();
	}

	/**
	 * Removes the four auth keys but keeps UUID, so a later getAccessToken reads the now-missing
	 * token keys as empty strings instead of clearing again.
	 */
	public void clearAuthPreference(Context context) {
		SharedPreferences sp = getPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		e.remove(OAUTH_TOKEN);
		e.remove(OAUTH_TOKEN_SECRET);
		e.remove(STATUS);
		e.remove(TIMESTAMP);
		e.commit();
	}

	public void saveAccessToken(Context context, AccessToken accessToken, Status status) {
		saveAccessToken(context, accessToken, status.name());
	}

	private void saveAccessToken(Context context, AccessToken accessToken, String status) {
		SharedPreferences sp = getPreferences(context);
		SharedPreferences.Editor e = sp.edit();

		// Token, secret and status go into one editor and one commit, so they are written
		// together.
		e.putString(OAUTH_TOKEN, accessToken.getToken());
		e.putString(OAUTH_TOKEN_SECRET, accessToken.getTokenSecret());
		e.putString(STATUS, status);
		e.commit();
	}

	public Status getStatus(Context context) {
		return getStatus(getPreferences(context));
	}

	private Status getStatus(SharedPreferences sp) {
		// A null store gives unknown. A missing key defaults to notlogin. A stored string that
		// matches no Status constant makes valueOf throw, and that gives unknown.
		if (sp == null) {
			return Status.unknown;
		} else {
			try {
				return Status.valueOf(sp.getString(STATUS, Status.notlogin.name()));
			} catch (IllegalArgumentException e) {
				return Status.unknown;
			}
		}
	}

	public String getUuid(Context context) {
		SharedPreferences sp = getPreferences(context);
		// Returns null until saveUuid has run; getAccessToken treats that null as the signal to
		// clear auth data.
		return sp.getString(UUID, null);
	}

	public void saveUuid(Context context, String uuid) {
		SharedPreferences sp = getPreferences(context);
		sp.edit().putString(UUID, uuid).commit();
	}
}
