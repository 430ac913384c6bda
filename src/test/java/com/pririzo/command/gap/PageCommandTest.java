package com.pririzo.command.gap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.pririzo.GameTestBase;
import com.pririzo.PreferenceManager;
import com.pririzo.R;
import com.pririzo.activity.MainActivity;
import com.pririzo.controller.SoundEffectController;
import com.pririzo.fragment.WebViewFragment;
import com.pririzo.resource.ResourceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Each command scope called from the running main screen as a page calls it: gap://Scope/method/args. */
public class PageCommandTest extends GameTestBase {

	private MainActivity activity;
	private WebViewFragment game;
	/**
	 * Holds the most recently created MediaPlayer, set by the create listener during launch and
	 * start.
	 */
	private MediaPlayer bgm;

	@Before
	public void startMainScreen() {
		// Every data source gets a 60,000 ms duration and no preparation delay, so the game music
		// can start. This must be set before launch creates the player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Each new player overwrites the field, so bgm ends up as the player created last.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> bgm = player);
		activity = launch();
		game = startGame(activity);
	}

	/** Navigates the page to gap://command and returns the last URL the web view was given. */
	private String page(String command) {
		return page(game.getWebView(), command);
	}

	private String last() {
		return shadowOf(game.getWebView()).getLastLoadedUrl();
	}

	private static String enc(String s) {
		return Uri.encode(s);
	}

	@Test
	public void bgmStopStopsTheGameMusic() {
		// startGame has already started the game music before any command runs.
		assertTrue(bgm.isPlaying());
		page("Bgm/bgmStop");
		assertFalse(bgm.isPlaying());
	}

	@Test
	public void fileAnswersBasePathsAndFreeSpace() {
		// The answer is a JSON array of the cache directory, then the files directory, with each
		// "/" escaped as "\/"; for example, "/data/x/cache" is expected as "\/data\/x\/cache".
		assertEquals("javascript:navigator.file.successCallback_getFileBasePaths([\""
				+ activity.getCacheDir().getAbsolutePath().replace("/", "\\/") + "\",\""
				+ activity.getFilesDir().getAbsolutePath().replace("/", "\\/") + "\"]);", page("File/getFileBasePaths"));
		// Only the shape is checked, because the free-space figure is any run of digits.
		assertTrue(page("File/getFreeDiskSpace").matches("javascript:navigator\\.file\\.successCallback_getFreeDiskSpace\\(\\d+\\);"));
	}

	@Test
	public void soundPlaysCachedAndDownloadedFilesWhileTheOptionIsOn() {
		// The cache URL prefix plus a relative name resolves to the same name under the activity's
		// cache directory; for example, cache + "sound/se_ok.wav" plays cacheDir/sound/se_ok.wav.
		final String cache = ResourceManager.getInstance().getCacheUrl();
		// The pool is a private field of the singleton controller, so it is read by reflection to
		// get its shadow.
		final ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(SoundEffectController.getInstance(), "mSoundPool"));
		for (String name : new String[] {"sound/se_ok.wav", "sound/se_ng.wav"}) {
			final File file = new File(activity.getCacheDir(), name);
			page("Sound/prepare/" + enc(cache + name));
			page("Sound/play/" + enc(cache + name));
			// ShadowSoundPool throws IllegalArgumentException until the path has been loaded.
			// Returning false makes waitUntil retry until prepare's load has reached the pool,
			// then marks the load as successful.
			waitUntil(() -> {
				try {
					pool.notifyPathLoaded(file.getAbsolutePath(), true);
					return true;
				} catch (IllegalArgumentException e) {
					return false;
				}
			});
			// The play request made before the load finished still ends in a play of the file's
			// absolute path.
			assertTrue(name, pool.wasPathPlayed(file.getAbsolutePath()));
		}

		// With the sound effect option off, nothing plays.
		final String path = new File(activity.getCacheDir(), "sound/se_ok.wav").getAbsolutePath();
		PreferenceManager.getInstance().setSeEnabled(activity, false);
		// Earlier plays are cleared so this check sees only plays made while the option is off.
		pool.clearPlayed();
		page("Sound/play/" + enc(cache + "sound/se_ok.wav"));
		assertFalse(pool.wasPathPlayed(path));
		PreferenceManager.getInstance().setSeEnabled(activity, true);
		page("Sound/play/" + enc(cache + "sound/se_ok.wav"));
		// Turning the option back on lets the same path play again without another prepare.
		assertTrue(pool.wasPathPlayed(path));
	}

	@Test
	public void moviePlaysOrSkipsByTheMovieOptionAndATapStopsIt() {
		final VideoView video = activity.findViewById(R.id.videoView);
		final View movie = activity.findViewById(R.id.movieView);
		// These three calls register the JavaScript that later runs on prepared, on finished and
		// on error, each wrapped as "(fn)()".
		page("Movie/cbSuccess/_/" + enc("function(){ok()}"));
		page("Movie/cbFinished/_/" + enc("function(){done()}"));
		page("Movie/cbError/_/" + enc("function(){ng()}"));
		// The movie type set here decides whether the summon-movie option applies to the next
		// play.
		page("Movie/fnTypes/_/summon");
		page("Movie/prepare/mov_summon_red.mp4");
		page("Movie/play");
		// The file name from prepare, without ".mp4", becomes a raw resource URI in the app's
		// package.
		assertEquals("android.resource://com.pririzo/raw/mov_summon_red", shadowOf(video).getVideoURIString());
		assertEquals(View.VISIBLE, movie.getVisibility());
		// Firing the prepared listener by hand is what runs the success callback.
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals("javascript:(function(){ok()})();", last());
		// Stop answers at once with the finished callback and hides the movie view.
		assertEquals("javascript:(function(){done()})();", page("Movie/stop"));
		assertEquals(View.GONE, movie.getVisibility());

		// The summon movie option off: success and finished at once, nothing shown.
		PreferenceManager.getInstance().setSummonMovieEnabled(activity, false);
		// The summon option is off and the type is still summon, so play skips the movie: the view
		// stays hidden and the finished callback is the last URL.
		page("Movie/play");
		assertEquals(View.GONE, movie.getVisibility());
		assertEquals("javascript:(function(){done()})();", last());

		// Other movies still play; a tap (down, then up) stops one.
		page("Movie/fnTypes/_/fusion");
		page("Movie/prepare/mov_fusion_red.mp4");
		page("Movie/play");
		assertEquals("android.resource://com.pririzo/raw/mov_fusion_red", shadowOf(video).getVideoURIString());
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals("javascript:(function(){ok()})();", last());
		final long now = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, movie.getVisibility());
		// Only the up event stops playback; the down event alone leaves the movie view visible.
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.GONE, movie.getVisibility());
		assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
		assertEquals("javascript:(function(){done()})();", last());

		page("Movie/play");
		// The error listener's answer is the registered error callback, whatever the what and
		// extra codes are.
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		assertEquals("javascript:(function(){ng()})();", last());
	}

	@Test
	public void remoteNotificationTestsAndSetsThePreference() {
		// With notifications enabled the test answer is 7; after unregistering it becomes 0.
		assertEquals("javascript:navigator.remoteNotification.successCallback_testEnableRemoteNotification(7);",
				page("RemoteNotification/testEnableRemoteNotification"));
		page("RemoteNotification/unregistRemoteNotification");
		assertFalse(PreferenceManager.getInstance().isNotificationEnabled(activity));
		assertEquals("javascript:navigator.remoteNotification.successCallback_testEnableRemoteNotification(0);",
				page("RemoteNotification/testEnableRemoteNotification"));
		page("RemoteNotification/registRemoteNotification");
		assertTrue(PreferenceManager.getInstance().isNotificationEnabled(activity));
	}

	@Test
	public void scrollingSetsAndTestsScrollAndIndicators() {
		// After prepare, horizontal scroll tests as 0 until it is set.
		page("Scrolling/prepare");
		assertEquals("javascript:navigator.scrolling.successCallback_testEnableHorizontalScroll(0);", page("Scrolling/testEnableHorizontalScroll"));
		page("Scrolling/setHorizontalScroll/1");
		page("Scrolling/setVerticalScroll/0");
		assertEquals("javascript:navigator.scrolling.successCallback_testEnableHorizontalScroll(1);", page("Scrolling/testEnableHorizontalScroll"));
		assertEquals("javascript:navigator.scrolling.successCallback_testEnableVerticalScroll(0);", page("Scrolling/testEnableVerticalScroll"));
		// Indicators are set and tested separately from scrolling, with the same 1/0 values.
		page("Scrolling/setHorizontalIndicator/1");
		page("Scrolling/setVerticalIndicator/0");
		assertEquals("javascript:navigator.scrolling.successCallback_testEnableHorizontalIndicator(1);", page("Scrolling/testEnableHorizontalIndicator"));
		assertEquals("javascript:navigator.scrolling.successCallback_testEnableVerticalIndicator(0);", page("Scrolling/testEnableVerticalIndicator"));
	}

	@Test
	public void socialPlatformConnectsAndPosts() {
		page("SocialPlatform/prepare");
		// For platform 4 the answer echoes the platform and a connected flag, 0 before connect.
		assertEquals("javascript:navigator.socialPlatform.successCallback_testConnected_4(4, 0);", page("SocialPlatform/testConnected/4"));
		page("SocialPlatform/post/4/" + enc("hello world"));
		// A post answers asynchronously, so the loop waits for the callback, whose second value
		// follows the connected state.
		waitUntil(() -> "javascript:navigator.socialPlatform.successCallback_post_4(4, 0);".equals(last()));
		page("SocialPlatform/connect/4");
		// After connect the flag reads 1, and the next post's answer carries 1 as well.
		assertEquals("javascript:navigator.socialPlatform.successCallback_testConnected_4(4, 1);", page("SocialPlatform/testConnected/4"));
		page("SocialPlatform/post/4/" + enc("hello world"));
		waitUntil(() -> "javascript:navigator.socialPlatform.successCallback_post_4(4, 1);".equals(last()));
	}

	@Test
	public void debugConsoleLogsWhatThePageSends() {
		// Both arguments are URL-decoded and logged under the "DARK" tag as a list; "100%" travels
		// as "100%25" and decodes back.
		page("DebugConsole/log/" + enc("page says hi") + "/" + enc("100%"));
		assertTrue(ShadowLog.getLogsForTag("DARK").stream().anyMatch(item -> item.msg.contains("log : [page says hi, 100%]")));
	}

	@Test
	public void clipboardCopiesTheDecodedText() {
		// Uri.encode escapes the space, the "&", the "/" and the non-ASCII characters, so the text
		// travels as one path segment and is copied back decoded.
		page("Clipboard/copy/" + enc("招待コード A&B/1"));
		assertEquals("招待コード A&B/1", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void notificationAlertsWithCallbackAndVibrates() {
		// The message and a JSON options object are joined by "?". The buttonLabel value lists
		// button labels separated by commas.
		page("Notification/alert/" + enc("Really?") + "?" + enc("{\"title\":\"Shop\",\"buttonLabel\":\"Yes,No\"}"));
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Shop", shadowOf(dialog).getTitle().toString());
		assertEquals("Really?", shadowOf(dialog).getMessage().toString());
		// With "Yes,No", the negative button is "No", and its callback is expected with index 2
		// and that label.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click handler's page load is posted, so the main looper is idled before reading the
		// last URL.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:navigator.notification._alertCallback(2,\"No\");", last());
		page("Notification/vibrate");
		// Vibrate runs the vibrator for 500 ms.
		assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void badCallsAreLoggedAndThePageGoesOn() {
		// A known, harmless call fixes the baseline URL that every bad call below must leave in
		// place.
		final String last = page("Applovin/applovinCheck");
		// Unknown scope, unknown method, no method, and arguments missing, not numeric, too many
		// platforms, not decodable; an unsupported function.
		for (String call : new String[] {"Nothing/prepare", "Bgm/play", "Bgm", "Notification/alert/" + enc("no options"),
				"Movie/prepare", "SocialPlatform/testConnected/x", "SocialPlatform/testConnected/6", "Clipboard/copy/%zz",
				"AteamPlatform/trackerStart"}) {
			// A bad call loads nothing new, so the page's last URL still equals the baseline.
			assertEquals(call, last, page(call));
		}
		// The alert call without options must not open a dialog.
		assertNull(ShadowAlertDialog.getLatestDialog());
		// Once the bad calls are done, a valid command still answers.
		assertEquals("javascript:navigator.videoReward.successCallback_reloadVideoReward(0);", page("VideoReward/reloadVideoReward"));
	}
}
