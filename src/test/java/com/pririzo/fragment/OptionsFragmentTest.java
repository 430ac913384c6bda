/*
 * Tests the options screen opened over the running game: each test launches MainActivity, starts
 * the game, opens options through the base's openOptions, then taps buttons with a looper idle
 * after each. Results are read back from PreferenceManager, the checked radio buttons, the
 * resource ids the platform buttons' drawables came from, the shadowed media players, and the URL
 * the web view loads after a close. setUp makes every MediaPlayer preparable and records each one
 * created, so the newest player can be inspected, and it logs out both social controllers so every
 * test starts with neither connected.
 */
package com.pririzo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.pririzo.GameTestBase;
import com.pririzo.PreferenceManager;
import com.pririzo.R;
import com.pririzo.activity.MainActivity;
import com.pririzo.resource.ResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import jp.co.evbelio.sdk.social.FacebookController;
import jp.co.evbelio.sdk.social.TwitterController;

/** The options screen, opened from the sub-menu of the running game. */
public class OptionsFragmentTest extends GameTestBase {

	/**
	 * Filled by the create listener in the order players are made, so the last index is always the
	 * newest player.
	 */
	private final List<MediaPlayer> mPlayers = new ArrayList<MediaPlayer>();
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final PreferenceManager mPrefs = PreferenceManager.getInstance();

	@Before
	public void setUp() {
		// Gives every data source a 1000 ms duration and no preparation delay, so the shadow can
		// prepare and start any player the game creates.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
		// The controllers are singletons whose auth state would otherwise carry over from an
		// earlier test.
		TwitterController.getInstance().logout();
		FacebookController.getInstance().logout();
	}

	private static void tap(OptionsFragment f, int id) {
		f.getView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a button, such as DialogInterface.BUTTON_POSITIVE, on the most recently shown alert
	 * and idles so its handler has run.
	 */
	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean checked(OptionsFragment f, int id) {
		return ((RadioButton) f.getView().findViewById(id)).isChecked();
	}

	/**
	 * Reports which drawable resource an ImageView was set from, so a platform button's state is
	 * checked as its valid or invalid image.
	 */
	private static int image(OptionsFragment f, int id) {
		return shadowOf(((ImageView) f.getView().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String shownUrl(MainActivity activity) {
		final WebViewFragment w = (WebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_screen);
		return shadowOf(w.getWebView()).getLastLoadedUrl();
	}

	/**
	 * Throws IndexOutOfBoundsException if no player has been created yet, so it is only called
	 * after startGame has started the music.
	 */
	private ShadowMediaPlayer lastPlayer() {
		return Shadow.extract(mPlayers.get(mPlayers.size() - 1));
	}

	@Test
	public void radioPairsStartFromAndPersistToPreferences() {
		// Set before launch so the screen must read them when it opens; bgm and summon are not set
		// here and are expected to show on.
		mPrefs.setSeEnabled(mContext, false);
		mPrefs.setSacrificeMovieEnabled(mContext, false);
		final MainActivity activity = launch();
		startGame(activity);
		OptionsFragment f = openOptions(activity);
		assertTrue(checked(f, R.id.option_bgm_on) && checked(f, R.id.option_se_off)
				&& checked(f, R.id.option_summon_on) && checked(f, R.id.option_sacrifice_off));

		tap(f, R.id.option_se_on);
		tap(f, R.id.option_summon_off);
		tap(f, R.id.option_sacrifice_on);
		assertTrue(mPrefs.isSeEnabled(mContext) && mPrefs.isSacrificeMovieEnabled(mContext));
		assertFalse(mPrefs.isSummonMovieEnabled(mContext));

		tap(f, R.id.button_option_close);
		// The reopened screen is a new fragment, so its checked buttons can only come from the
		// values the taps saved.
		f = openOptions(activity);
		assertTrue(checked(f, R.id.option_se_on) && checked(f, R.id.option_summon_off) && checked(f, R.id.option_sacrifice_on));
	}

	@Test
	public void bgmSwitchStopsAndPlaysTheMusicAtOnce() {
		final MainActivity activity = launch();
		startGame(activity);
		final OptionsFragment f = openOptions(activity);
		// At this point the newest player is the game music that startGame started.
		final ShadowMediaPlayer game = lastPlayer();
		assertEquals(R.raw.bgm_game, game.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, game.getState());

		// Turning music off stops the running player immediately, not at the next screen change.
		tap(f, R.id.option_bgm_off);
		assertFalse(mPrefs.isBgmEnabled(mContext));
		assertEquals(ShadowMediaPlayer.State.STOPPED, game.getState());

		tap(f, R.id.option_bgm_on);
		assertTrue(mPrefs.isBgmEnabled(mContext));
		// Turning it on makes a new player rather than restarting the stopped one, so game is no
		// longer the newest.
		assertNotSame(game, lastPlayer());
		assertEquals(R.raw.bgm_game, lastPlayer().getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
	}

	@Test
	public void closeCreditAndHelpOpenTheirPages() {
		final MainActivity activity = launch();
		startGame(activity);
		final ResourceManager rm = ResourceManager.getInstance();
		// Loading mission first gives a last page distinct from home for the close check.
		activity.findViewById(R.id.main_mission).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Opened again from the sub-menu while it shows, it still closes to the last page.
		openOptions(activity);
		tap(openOptions(activity), R.id.button_option_close);
		assertEquals(rm.getUrl("mission"), shownUrl(activity));
		// Nothing left on the back stack for Back to replay (it re-added the shown page and crashed).
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		// Credit and help each close the screen and load the staff and help pages.
		tap(openOptions(activity), R.id.button_option_credit);
		assertEquals(rm.getUrl("staff"), shownUrl(activity));
		tap(openOptions(activity), R.id.button_option_help);
		assertEquals(rm.getUrl("help"), shownUrl(activity));
	}

	@Test
	public void socialButtonsConnectAndDisconnectOnlyOnOk() {
		final MainActivity activity = launch();
		final WebViewFragment w = startGame(activity);
		// A page connects Facebook while the screen is closed, then links to the screen, which shows it.
		shadowOf(w.getWebView()).getWebViewClient().shouldOverrideUrlLoading(w.getWebView(), "gap://SocialPlatform/connect/2");
		// A module URL passed to the client opens the options screen; the idle runs the posted
		// fragment switch.
		shadowOf(w.getWebView()).getWebViewClient().shouldOverrideUrlLoading(w.getWebView(), ResourceManager.getInstance().getUrl("option"));
		shadowOf(Looper.getMainLooper()).idle();
		final OptionsFragment f = (OptionsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_screen);
		assertEquals(R.drawable.pf_facebook_valid, image(f, R.id.button_platform_facebook));
		assertEquals(R.drawable.pf_twitter_invalid, image(f, R.id.button_platform_twitter));

		// A tap on an unconnected button connects at once, switching its image to the valid
		// drawable without a dialog.
		tap(f, R.id.button_platform_twitter);
		assertEquals(R.drawable.pf_twitter_valid, image(f, R.id.button_platform_twitter));

		// Once connected, a tap asks first; after the positive answer the controller is still
		// authed, and after the negative answer it is not and the image goes back to invalid.
		tap(f, R.id.button_platform_twitter);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(TwitterController.getInstance().isAuthed());
		tap(f, R.id.button_platform_twitter);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(TwitterController.getInstance().isAuthed());
		assertEquals(R.drawable.pf_twitter_invalid, image(f, R.id.button_platform_twitter));
	}
}
