/*
 * Base for social-platform integrations: subclasses implement login, posting and logout, and
 * report success through onAuthComplete, which forwards it to the registered listener.
 */
package jp.co.evbelio.sdk.social;

import android.app.Activity;

/**
 * SNSプラットフォーム連携の基底クラス
 * 認証結果は登録されたリスナーへ通知します。
 */
public abstract class SocialPlatformController {

	private OnSocialListener mSocialListener;

	public void setSocialListener(OnSocialListener listener) {
		mSocialListener = listener;
	}

	/** 認証完了をリスナーへ通知します。 */
	protected void onAuthComplete() {
		// With no listener set, the completion is dropped.
		if (mSocialListener != null) {
			mSocialListener.onAuthComplete();
		}
	}

	public abstract boolean isAuthed();

	public abstract void prepare();

	public abstract void login(Activity activity) throws SocialPlatformException;

	public abstract void post(String message) throws SocialPlatformException;

	public abstract void logout();
}
