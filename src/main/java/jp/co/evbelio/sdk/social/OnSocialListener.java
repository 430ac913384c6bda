/*
 * Receives a social platform's login success, or its failure as text or as an exception.
 */
package jp.co.evbelio.sdk.social;

/**
 * SNSプラットフォームの認証結果を受け取るリスナー
 */
public interface OnSocialListener {

	public void onAuthComplete();

	public void onFailed(String reason);

	public void onFailed(Throwable tr);
}
