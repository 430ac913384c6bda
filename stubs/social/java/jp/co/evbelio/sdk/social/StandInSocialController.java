/*
 * Shared base of the Twitter and Facebook sign-in stand-ins: there is no SNS service here, so
 * login marks the account connected on this device at once (kept in memory), logout clears it and
 * a post succeeds only while connected.
 */
package jp.co.evbelio.sdk.social;

import android.app.Activity;

import jp.co.evbelio.util.LogUtil;

abstract class StandInSocialController extends SocialPlatformController {

	private volatile boolean mAuthed;

	@Override
	public boolean isAuthed() {
		return mAuthed;
	}

	@Override
	public void prepare() {
	}

	@Override
	public void login(Activity activity) {
		mAuthed = true;
		onAuthComplete();
	}

	@Override
	public void post(String message) throws SocialPlatformException {
		if (!mAuthed) {
			throw new SocialPlatformException(getClass().getSimpleName() + " is not connected.");
		}
		LogUtil.d(getClass().getSimpleName() + " post: " + message);
	}

	@Override
	public void logout() {
		mAuthed = false;
	}
}
