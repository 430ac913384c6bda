/*
 * Stand-in for the Facebook sign-in and posting controller: see StandInSocialController.
 */
package jp.co.evbelio.sdk.social;

public class FacebookController extends StandInSocialController {

	private static final FacebookController instance = new FacebookController();

	public static FacebookController getInstance() {
		return instance;
	}

	private FacebookController() {
	}
}
