package com.pririzo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pririzo.activity.MainActivity;
import com.pririzo.fragment.OptionsFragment;
import com.pririzo.fragment.WebViewFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import stubs.server.GameServer;

/**
 * Runs the program from MainActivity under Robolectric against the stand-in game server
 * (stubs.server.GameServer on localhost:8443, the debuggable local_domain setting).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	protected static GameServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = GameServer.start();
		}
		server.setMode(GameServer.Mode.NORMAL);
		server.setAteamIdAnswer("auto");
		server.reset();
	}

	/** Launches the program and waits until the init check has answered. */
	protected MainActivity launch() {
		return launchController(null).get();
	}

	/** Launches the program with this intent (or none) and waits until the init check has answered. */
	protected ActivityController<MainActivity> launchController(Intent intent) {
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		final MainActivity activity = controller.get();
		waitUntil(() -> activity.findViewById(R.id.startButton).getVisibility() == View.VISIBLE
				|| org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
				|| activity.findViewById(R.id.announceView).getVisibility() == View.VISIBLE);
		return controller;
	}

	/** Taps Start and waits for the main screen with the game web view. */
	protected WebViewFragment startGame(MainActivity activity) {
		activity.findViewById(R.id.startButton).performClick();
		waitUntil(() -> {
			WebViewFragment f = (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG);
			return f != null && f.isResumed();
		});
		return (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG);
	}

	/** Taps the sub-menu's option button and returns the options screen it opened. */
	protected static OptionsFragment openOptions(MainActivity activity) {
		activity.findViewById(R.id.sub_option).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (OptionsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_screen);
	}

	/** Whether a message starting with start was logged under tag. */
	protected static boolean logged(String tag, String start) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(start));
	}

	/** The page navigates to gap://command; returns the last URL the web view was given (the answer). */
	protected static String page(WebView web, String command) {
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "gap://" + command));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web).getLastLoadedUrl();
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	protected static void waitUntil(Callable<Boolean> condition) {
		final long end = System.currentTimeMillis() + 30000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
