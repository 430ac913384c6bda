/*
 * Stand-in for the Twitter sign-in and posting controller: see StandInSocialController.
 */
package jp.co.evbelio.sdk.social;

public class TwitterController extends StandInSocialController {

	private static final TwitterController instance = new TwitterController();

	public static TwitterController getInstance() {
		return instance;
	}

	private TwitterController() {
	}
}
