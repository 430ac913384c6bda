package com.pririzo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pririzo.GameTestBase;
import com.pririzo.PreferenceManager;
import com.pririzo.R;
import com.pririzo.activity.MainActivity;
import com.pririzo.fragment.WebViewFragment;
import com.pririzo.util.crypto.RC4;

import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.evbelio.jakomo.Preference;
import jp.co.evbelio.jakomo.jakomo4j.People;
import jp.co.evbelio.sdk.ateamid.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A-team ID account, new flow, against the stand-in's login page and api.ateamid. */
public class AteamIdTest extends GameTestBase {

	private static final String CALLBACK = "darkness://ateamid/login";

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;

	/** Launches and starts the game. */
	private void play() {
		play(null);
	}

	private void play(Intent intent) {
		controller = launchController(intent);
		activity = controller.get();
		webView = startGame(activity).getWebView();
	}

	/** The login page signs in an A-team account of this player's own. */
	@Before
	public void ownAccount() {
		System.setProperty("stub.server.ateamidAccount", String.valueOf(account()));
	}

	@After
	public void defaultAccount() {
		System.clearProperty("stub.server.ateamidAccount");
	}

	private static long account() {
		return PreferenceManager.getInstance().getUuid(RuntimeEnvironment.getApplication()).hashCode() & 0x7fffffff;
	}

	/** A configuration change recreates MainActivity with its game view. */
	private void recreate() {
		controller.recreate();
		activity = controller.get();
		webView = ((WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG)).getWebView();
	}

	/** The page calls gap://AteamPlatform/method/args. */
	private String command(String methodAndArgs) {
		return page(webView, "AteamPlatform/" + methodAndArgs);
	}

	/** The URL of the browser the program opened last; asserts there was one. */
	private String browser() {
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/** The browser GETs url; answers its status, and for a redirect its Location. */
	private static String follow(String url) throws Exception {
		final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		final String answer = c.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP ? c.getHeaderField("Location") : String.valueOf(c.getResponseCode());
		c.disconnect();
		return answer;
	}

	/** The browser comes back to the singleTask activity with the login page's redirect. */
	private void comeBack(String loginUrl) throws Exception {
		final String location = follow(loginUrl);
		assertTrue(location, location.startsWith(CALLBACK + "#access_token="));
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(location)));
	}

	/** Waits for the binding's toast or dialog; asserts the toast of a bound account. */
	private void bound() {
		waitUntil(() -> toast() != null || dialogMessage() != null);
		assertEquals(activity.getString(R.string.gp_login_success), toast());
	}

	private void loginAndBind() throws Exception {
		command("login");
		comeBack(browser());
		bound();
	}

	private static String toast() {
		final Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
	}

	private String dialogMessage() {
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private int ateamIdImage() {
		return shadowOf(((ImageView) activity.findViewById(R.id.button_platform_ateamid)).getDrawable()).getCreatedFromResId();
	}

	/** Options button → login page → redirect → token stored → bound → toast, reload, options refreshed. */
	@Test
	public void loginFromOptionsBindsThePlayer() throws Exception {
		play();
		openOptions(activity);
		assertEquals(R.drawable.pf_ateamid_invalid, ateamIdImage());
		final int reloads = shadowOf(webView).getReloadInvocations();
		activity.findViewById(R.id.button_platform_ateamid).performClick();
		final String login = browser();
		assertTrue(login, login.startsWith(server.getBaseUrl() + "/ateamid/login?redirect_uri=" + Uri.encode(CALLBACK) + "&dummy="));
		comeBack(login);
		// the stand-in binds only a token it issued, so "success" means the RC4-wrapped token arrived intact
		bound();
		assertTrue(AteamIdProviderWrapper.isLoggedIn());
		assertEquals(account(), PreferenceManager.getInstance().getAteamIdNumber(activity));
		assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
		assertEquals(R.drawable.pf_ateamid_valid, ateamIdImage());
	}

	/** The other binding answers end in their dialog, or in a cleared token and the login page again. */
	@Test
	public void bindingAnswersEndAsTheCodeSays() throws Exception {
		play();
		final String[][] answers = {
				{"already_binded_player", activity.getString(R.string.option_platform_ateamid_another_player_message)},
				{"player_not_found", activity.getString(R.string.option_platform_ateamid_not_found_message)}};
		for (String[] answer : answers) {
			server.setAteamIdAnswer(answer[0]);
			command("login");
			comeBack(browser());
			waitUntil(() -> answer[1].equals(dialogMessage()));
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			assertFalse(AteamIdProviderWrapper.isLoggedIn());
		}
		server.setAteamIdAnswer("other");
		command("login");
		comeBack(browser());
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertTrue(browser().startsWith(server.getBaseUrl() + "/ateamid/login?"));
		assertFalse(AteamIdProviderWrapper.isLoggedIn());
		assertNull(dialogMessage());
	}

	/** Commands testIsLoggedIn, getVersion, getMe answer the page (getMe carries the token RC4-wrapped); open, logged out, asks for a login. */
	@Test
	public void pageCommandsAnswer() throws Exception {
		play();
		assertEquals("javascript:navigator.ateamPlatform.successCallback_testIsLoggedIn(false);", command("testIsLoggedIn"));
		command("open");
		assertTrue(browser().startsWith(server.getBaseUrl() + "/ateamid/login?redirect_uri="));
		loginAndBind();
		assertEquals("javascript:navigator.ateamPlatform.successCallback_testIsLoggedIn(true);", command("testIsLoggedIn"));
		assertTrue(command("getVersion/" + Uri.encode("function(v){}")).matches(
				"javascript:\\{var (_cb_check_ver_\\d+) = function\\(v\\)\\{\\};\\1\\(\"3\\.0\\.0\"\\);\\}"));
		final String me = command("getMe/x/" + Uri.encode("function(o,t){}"));
		final String wrapped = me.replaceFirst("^javascript:\\{var (_cb_check_account_\\d+) = function\\(o,t\\)\\{\\};\\1\\(\\{\\},'(.+)'\\);\\}$", "$2");
		final byte[] token = RC4.decrypt(Base64.decode(wrapped, Base64.NO_WRAP), PreferenceManager.getInstance().getSharedKey());
		assertEquals(NewAteamIdProvider.getInstance().getAccessToken().token, new String(token));
	}

	/** The page's logout clears the token; getMe then gives no callback. A recreated MainActivity
	 *  that the browser once started does not replay that old redirect. */
	@Test
	public void logoutCommandClearsTheToken() throws Exception {
		final String redirect = follow(server.getBaseUrl() + "/ateamid/login?redirect_uri=" + Uri.encode(CALLBACK));
		play(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
		loginAndBind();
		command("logout");
		assertEquals("javascript:navigator.ateamPlatform.successCallback_testIsLoggedIn(false);", command("testIsLoggedIn"));
		assertEquals("javascript:navigator.ateamPlatform.successCallback_testIsLoggedIn(false);", command("getMe/x/cb"));
		recreate();
		assertEquals("javascript:navigator.ateamPlatform.successCallback_testIsLoggedIn(false);", command("testIsLoggedIn"));
	}

	/** Logged in, the options button and the page's open show the account home in the browser. */
	@Test
	public void openHomeShowsTheAccountPage() throws Exception {
		play();
		// logged out, it signs in first and comes back to the login callback
		NewAteamIdProvider.getInstance().openHome();
		assertTrue(follow(browser()).startsWith(CALLBACK + "#access_token="));
		loginAndBind();
		command("open");
		final String home = browser();
		assertTrue(home, home.startsWith(server.getBaseUrl() + "/ateamid/home?dummy="));
		assertEquals("200", follow(home));
		openOptions(activity);
		activity.findViewById(R.id.button_platform_ateamid).performClick();
		assertTrue(browser().startsWith(server.getBaseUrl() + "/ateamid/home?dummy="));
	}

	/** The access ping goes on resume once configs exist, at most once a calendar day. */
	@Test
	public void dailyAccessPingOncePerDay() throws Exception {
		play();
		final Preferences store = new Preferences(activity, "AteamId");
		controller.pause().resume();
		waitUntil(() -> store.getLastAccessed() != 0);
		assertEquals("{app=darkness, platform=android}", server.getDauHits().get(0).params.toString());
		controller.pause().resume();
		final long yesterday = System.currentTimeMillis() - 24L * 3600 * 1000;
		store.setLastAccessed(yesterday);
		controller.pause().resume();
		waitUntil(() -> store.getLastAccessed() > yesterday + 1000);
		assertEquals(2, server.getDauHits().size());
	}

	/** A token of the old client (with its A-team number) counts for 7 days; a new login replaces it. */
	@Test
	public void oldTokenIsMigrated() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final Preference old = Preference.getInstance();
		old.saveUuid(context, "old-uuid");
		old.saveAccessToken(context, new jp.co.evbelio.jakomo.jakomo4j.http.AccessToken("old-token", "secret"), People.Status.active);
		old.updateTimestamp(context);
		PreferenceManager.getInstance().setAteamIdNumber(context, 42);
		play();
		assertEquals("javascript:navigator.ateamPlatform.successCallback_testIsLoggedIn(true);", command("testIsLoggedIn"));
		old.getPreferences(context).edit().putLong("timestamp", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
		assertFalse(AteamIdProviderWrapper.isLoggedIn());
		old.updateTimestamp(context);
		// the stand-in does not know the old token: "other" clears it and asks for a new login
		command("login");
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("", old.getAccessToken(context).getToken());
		comeBack(browser());
		bound();
	}

	/** The access-token check at the swap to the main screen leaves an expired token alone; a recreated MainActivity keeps the configs, and login asks anew. */
	@Test
	public void swapCheckAndRecreation() throws Exception {
		final long now = System.currentTimeMillis() / 1000;
		final String expired = CALLBACK + "#access_token=t&id_token=" + Base64.encodeToString(
				("{\"sub\":9,\"iat\":" + (now - 7200) + ",\"exp\":" + (now - 3600) + "}").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
		final Preferences store = new Preferences(RuntimeEnvironment.getApplication(), "AteamId");
		store.saveAuthorizedUrl(expired);
		play();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(expired, store.getAuthorizedUrl());
		assertFalse(AteamIdProviderWrapper.isLoggedIn());
		recreate();
		command("login");
		assertTrue(browser().startsWith(server.getBaseUrl() + "/ateamid/login?"));
	}
}
