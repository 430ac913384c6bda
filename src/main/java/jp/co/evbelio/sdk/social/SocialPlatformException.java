/*
 * Checked exception that the controllers' login and post methods declare for failures.
 */
package jp.co.evbelio.sdk.social;

/**
 * SNSプラットフォーム連携の例外
 */
public class SocialPlatformException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocialPlatformException(String message) {
		super(message);
	}
}
