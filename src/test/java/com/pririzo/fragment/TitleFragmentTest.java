/*
 * Tests the title screen from launch through Start and the alerts that can end it. Each test
 * launches MainActivity through the base, or through launch(Mode), which first clears the latest
 * alert and sets the server mode, and then reads view visibility, the last URL of the title's web
 * views, the latest AlertDialog and the intents the activity started. startAndFail taps Start and
 * waits for the alert that ends the start. Two tests change shared state by reflection, the
 * server's zip map and Config.DOMAIN, and put the saved value back in a finally block so later
 * tests see the original.
 */
package com.pririzo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pririzo.Config;
import com.pririzo.GameTestBase;
import com.pririzo.R;
import com.pririzo.activity.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.server.GameServer;
import stubs.server.GameServer.Mode;

/** The title screen, start and title, run from MainActivity against the stand-in server. */
public class TitleFragmentTest extends GameTestBase {

	/**
	 * Base of every server page URL the title loads; expected URLs are built by appending a path
	 * to it.
	 */
	private static final String DIR = "https://localhost:8443" + GameServer.DIRECTORY;

	private static int visibility(MainActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static String lastUrl(MainActivity a, int id) {
		return shadowOf((WebView)a.findViewById(id)).getLastLoadedUrl();
	}

	/** Whether a TextView under v holds this text. */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView)v).getText().toString().contains(text)) {
			return true;
		}
		// The loop condition tests instanceof on each pass, so for a view that is not a ViewGroup
		// the loop never runs.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			if (shows(((ViewGroup)v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches again with the server in this mode (the base waits for the first alert). */
	private MainActivity launch(Mode mode) {
		// Cleared first so dialog() can only return an alert raised by this launch.
		ShadowAlertDialog.reset();
		server.setMode(mode);
		return launch();
	}

	/** Taps Start and waits for the finish alert, which must not be cancelable. */
	private AlertDialog startAndFail(MainActivity a) {
		a.findViewById(R.id.startButton).performClick();
		waitUntil(() -> dialog() != null);
		// The alert that ends a failed start must not be cancelable, so the user has to answer it.
		assertFalse(shadowOf(dialog()).isCancelable());
		return dialog();
	}

	@Test
	public void launchShowsTitleWithStartAndDocuments() {
		final MainActivity a = launch();
		assertNotNull(a.getSupportFragmentManager().findFragmentById(R.id.fragment));
		assertEquals(View.VISIBLE, visibility(a, R.id.startButton));
		// A normal launch raises no alert and keeps the announcement view hidden.
		assertEquals(null, dialog());
		assertEquals(View.GONE, visibility(a, R.id.announceView));
		// debuggable build: the debug text names the local server
		assertTrue(shows(a.getWindow().getDecorView(), "URL : " + DIR + "/init"));

		// EULA and privacy pages are preloaded and shown by their buttons; Close hides them again
		assertEquals(DIR + "/doc/eula", lastUrl(a, R.id.eulaWebView));
		assertEquals(DIR + "/doc/privacy", lastUrl(a, R.id.privacyPolicyWebView));
		// Each pair is a show button and the web view it reveals, so both documents are checked
		// the same way.
		for (int[] ids : new int[][] {{R.id.showEulaButton, R.id.eulaWebView}, {R.id.showPrivacyPolicyButton, R.id.privacyPolicyWebView}}) {
			assertEquals(View.VISIBLE, visibility(a, ids[0]));
			a.findViewById(ids[0]).performClick();
			assertEquals(View.VISIBLE, visibility(a, R.id.announceView));
			assertEquals(View.VISIBLE, visibility(a, ids[1]));
			// The readme part of the announcement view stays invisible while a document shows.
			assertEquals(View.INVISIBLE, visibility(a, R.id.announceReadme));
			a.findViewById(R.id.announceCloseButton).performClick();
			assertEquals(View.GONE, visibility(a, R.id.announceView));
			assertEquals(View.GONE, visibility(a, ids[1]));
		}
		assertFalse(a.isFinishing());
	}

	@Test
	public void updateAlerts() {
		// required: not cancelable, Start stays hidden, its only button opens the market
		MainActivity a = launch(Mode.REQUIRE_UPDATE);
		AlertDialog d = dialog();
		assertNotNull(d);
		assertEquals(a.getString(R.string.verup_require_title), shadowOf(d).getTitle());
		assertFalse(shadowOf(d).isCancelable());
		// A hidden negative button leaves a single choice.
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(d, DialogInterface.BUTTON_POSITIVE);
		// The positive button starts an ACTION_VIEW intent for the store page, and Start stays
		// hidden, so a required update blocks the game.
		final Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.pririzo", market.getDataString());
		assertEquals(View.GONE, visibility(a, R.id.startButton));

		// recommended: cancelable, Start shows, no announcement
		a = launch(Mode.RECOMMEND_UPDATE);
		d = dialog();
		assertEquals(a.getString(R.string.verup_recommend_title), shadowOf(d).getTitle());
		assertTrue(shadowOf(d).getMessage().toString().contains(".1"));
		assertTrue(shadowOf(d).isCancelable());
		// The negative button starts nothing and leaves Start visible.
		click(d, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		assertEquals(View.VISIBLE, visibility(a, R.id.startButton));
		assertEquals(View.GONE, visibility(a, R.id.announceView));
	}

	@Test
	public void maintenanceShowsAnnouncementAndCloseFinishes() {
		final MainActivity a = launch(Mode.MAINTENANCE);
		// Maintenance shows the announcement page instead of Start, and closing it finishes the
		// activity.
		assertEquals(View.VISIBLE, visibility(a, R.id.announceView));
		assertEquals(View.VISIBLE, visibility(a, R.id.announceWebView));
		assertEquals(DIR + "/doc/announce", lastUrl(a, R.id.announceWebView));
		assertEquals(View.GONE, visibility(a, R.id.startButton));
		a.findViewById(R.id.announceCloseButton).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void startDownloadsAndShowsMainScreen() {
		final MainActivity a = launch();
		final ProgressBar current = (ProgressBar)a.findViewById(R.id.currentProgressBar);
		final ProgressBar whole = (ProgressBar)a.findViewById(R.id.wholeProgressBar);
		final TextView currentText = (TextView)a.findViewById(R.id.currentProgressText);
		final TextView wholeText = (TextView)a.findViewById(R.id.wholeProgressText);

		final WebViewFragment web = startGame(a);
		assertNotNull(server.getLastAuth().get("account_id"));
		// both zips (html, sound) came down and were unpacked into the cache dir
		assertEquals(2, whole.getMax());
		assertEquals(2, whole.getProgress());
		assertEquals("100.0", wholeText.getText().toString());
		assertEquals(current.getMax(), current.getProgress());
		assertEquals("100.0", currentText.getText().toString());
		assertTrue(new File(a.getCacheDir(), "html/index.html").isFile());
		assertTrue(new File(a.getCacheDir(), "sound/se_ok.wav").isFile());

		// The title fragment is replaced by MainFragment, and fragment_main_screen holds the same
		// WebViewFragment that startGame returned.
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MainFragment);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_main_screen) == web);
		assertEquals(DIR + "/page/home", shadowOf(web.getWebView()).getLastLoadedUrl());
		// the session cookie of the key exchange went to the web view for the game pages
		assertTrue(CookieManager.getInstance().getCookie("localhost:8443").contains("sid="));
	}

	/** A resource that fails to download or to unpack ends the start with the connection error, not in the
	 *  game; a rotation then checks the server again and offers Start. */
	@Test
	public void failedResourceShowsConnectionError() {
		// Reaches the server's private content object and its zip map, which is saved here and
		// restored in the finally block.
		final Object content = ReflectionHelpers.getField(server, "content");
		final Map<String, byte[]> zips = ReflectionHelpers.getField(content, "zips");
		final byte[] sound = zips.get("sound");
		try {
			// Two rounds: null for the sound zip makes its download answer 404, and the first half
			// of its bytes gives a zip that fails to unpack.
			for (final byte[] served : new byte[][] {null, Arrays.copyOf(sound, sound.length / 2)}) {
				// still listed, but its download answers 404 or gives half the zip
				ReflectionHelpers.setField(content, "zips", new LinkedHashMap<String, byte[]>(zips) {
					@Override
					public byte[] get(Object key) {
						return "sound".equals(key) ? served : super.get(key);
					}
				});
				ShadowAlertDialog.reset();
				// A controller is used so the same activity can be recreated below.
				final ActivityController<MainActivity> c = launchController(null);
				final AlertDialog d = startAndFail(c.get());
				assertEquals(c.get().getString(R.string.initialize_error_connection), shadowOf(d).getMessage().toString());
				// The start failed before leaving the title, so TitleFragment is still shown.
				assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof TitleFragment);
				// The recreated activity checks the server again; the wait for a visible Start
				// shows it recovered.
				c.recreate();
				waitUntil(() -> visibility(c.get(), R.id.startButton) == View.VISIBLE);
			}
		} finally {
			ReflectionHelpers.setField(content, "zips", zips);
		}
	}

	@Test
	public void serverErrorAlerts() {
		MainActivity a = launch(Mode.SERVER_ERROR);
		AlertDialog d = startAndFail(a);
		// The message text comes from the server, and the single button finishes the activity.
		assertEquals("A server error occurred. Please try again later.", shadowOf(d).getMessage().toString());
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());

		// with a link: its button opens the mailto link with subject and body, then finishes
		a = launch(Mode.SERVER_ERROR_LINK);
		d = startAndFail(a);
		// With a link the positive button is labelled "Contact support" and starts a mailto intent
		// with the error subject and an account line in the body.
		assertEquals("Contact support", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(d, DialogInterface.BUTTON_POSITIVE);
		final Intent mail = shadowOf(a).getNextStartedActivity();
		assertTrue(mail.getDataString().startsWith("mailto:support@example.com"));
		assertEquals("Server error", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Account: "));
		assertTrue(a.isFinishing());
	}

	@Test
	public void clockAheadOfServerShowsTimeAlert() {
		// A device clock ahead of the server ends the start with the time error, and its button
		// finishes.
		final MainActivity a = launch(Mode.BAD_CLOCK);
		final AlertDialog d = startAndFail(a);
		assertEquals(a.getString(R.string.initialize_error_time), shadowOf(d).getMessage().toString());
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void unreachableServerShowsConnectionError() throws Exception {
		// the init check goes to a port nobody listens on
		final Field domain = Config.class.getDeclaredField("DOMAIN");
		domain.setAccessible(true);
		final Object saved = domain.get(null);
		domain.set(null, "localhost:1");
		try {
			final MainActivity a = launch();
			// The connection alert already shows after launch, before Start is tapped.
			final AlertDialog d = dialog();
			assertEquals(a.getString(R.string.initialize_error_connection), shadowOf(d).getMessage().toString());
			assertFalse(shadowOf(d).isCancelable());
			click(d, DialogInterface.BUTTON_POSITIVE);
			assertTrue(a.isFinishing());
		} finally {
			// Restored even when an assertion fails, so later tests reach the server.
			domain.set(null, saved);
		}
	}

	@Test
	public void promoBannerAndStartupLogReachServer() {
		final MainActivity a = launch();
		final ImageView banner = (ImageView)a.findViewById(R.id.asuiroBanner);
		// Waits for the banner image and at least three promo hits: user info, the ad request and
		// the ad log.
		waitUntil(() -> banner.getDrawable() != null && server.getPromoLogs().size() >= 3);
		// All hits joined into one string, also used as the assertion message so a failure prints
		// what arrived.
		final StringBuilder hits = new StringBuilder();
		for (GameServer.Hit hit : server.getPromoLogs()) {
			hits.append(hit).append('\n');
		}
		assertTrue(hits.toString(), hits.toString().contains("/api/log/user/info {project_id=19"));
		assertTrue(hits.toString(), hits.toString().contains("/api/ad/ {idfa="));
		// (?s) lets .* cross line breaks, so an /api/log/ad hit carrying log_type=0 matches
		// anywhere in the text.
		assertTrue(hits.toString(), hits.toString().matches("(?s).*/api/log/ad \\{.*log_type=0.*"));

		// a tap on the banner sends the click log and opens link_url
		banner.performClick();
		// The tap opens the landing link with ad_id=1101 on the server's root, then sends the
		// click log with log_type=1.
		assertEquals(DIR.replace(GameServer.DIRECTORY, "") + "/promo/landing?ad_id=1101", shadowOf(a).getNextStartedActivity().getDataString());
		waitUntil(() -> server.getPromoLogs().toString().contains("log_type=1"));
	}
}
