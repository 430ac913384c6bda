/*
 * Drives the program for a person to watch, not to check. It sets the server's answer mode,
 * launches through GameTestBase, and dumps the screen via print. Print walks the visible views and
 * then reports any showing dialog, toast, loaded game page or finishing activity.
 */
package com.pririzo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pririzo.activity.MainActivity;
import com.pririzo.fragment.WebViewFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.GameServer;

/**
 * The start command (./start): not a test. Starts the stand-in game server, launches MainActivity
 * against it and prints what the screen shows; with -Dstart.tap=true it taps Start and prints the
 * main screen. The server answers as -Dstub.server.mode says (normal by default).
 * Run through surefire: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
public class Start extends GameTestBase {

	@Test
	public void start() {
		// This overrides the NORMAL mode that GameTestBase sets before each test, so it must run
		// before launch triggers the init check.
		server.setMode(GameServer.Mode.parse(System.getProperty("stub.server.mode", "normal")));
		System.out.println("stand-in game server: " + server.getBaseUrl() + GameServer.DIRECTORY + "/init, mode "
				+ server.getMode().name().toLowerCase() + "; promo API on http://127.0.0.1:" + server.getHttpPort());
		final MainActivity activity = launch();
		print("Title screen", activity);

		// Boolean.getBoolean is true only when the system property equals "true", ignoring case;
		// any other value, or no value, skips the tap.
		if (Boolean.getBoolean("start.tap")) {
			final View start = activity.findViewById(R.id.startButton);
			// A hidden button or a pending dialog means the init check did not end on the title
			// screen, so there is nothing to tap.
			if (start.getVisibility() != View.VISIBLE || ShadowAlertDialog.getLatestAlertDialog() != null) {
				System.out.println("(Start is not there to tap)");
				return;
			}
			System.out.println("-- tap Start");
			start.performClick();
			// Either outcome ends the wait; otherwise waitUntil fails after 30 seconds.
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || gameView(activity) != null);
			if (gameView(activity) != null) {
				// Robolectric's WebView loads nothing: tell the program the page came, as a browser would
				final WebView web = gameView(activity).getWebView();
				// The callbacks get the URL the program itself asked the web view to load, so its
				// client sees the page it requested.
				final String url = shadowOf(web).getLastLoadedUrl();
				shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
				shadowOf(web).getWebViewClient().onPageFinished(web, url);
			}
			print(gameView(activity) != null ? "Main screen" : "After Start", activity);
		}
	}

	/**
	 * Returns the game fragment only once it is resumed, so a fragment still being added counts as
	 * absent.
	 */
	private static WebViewFragment gameView(MainActivity activity) {
		final WebViewFragment f = (WebViewFragment)activity.getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG);
		return f != null && f.isResumed() ? f : null;
	}

	private static void print(String title, MainActivity activity) {
		System.out.println("== " + title + " (visible views: class #id \"text\")");
		walk(activity.findViewById(android.R.id.content), "");
		// getLatestAlertDialog can return a dialog that was already dismissed, hence the isShowing
		// check.
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			final StringBuilder buttons = new StringBuilder();
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
				// Only visible buttons are listed, so a one-button dialog prints a single
				// bracketed label.
				if (dialog.getButton(which).getVisibility() == View.VISIBLE) {
					buttons.append(" [").append(dialog.getButton(which).getText()).append(']');
				}
			}
			System.out.println("Dialog \"" + shadowOf(dialog).getTitle() + "\": \"" + shadowOf(dialog).getMessage() + "\"" + buttons);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: \"" + ShadowToast.getTextOfLatestToast().replace('\n', ' ') + "\"");
			// Resetting here means the next print shows only toasts raised after this one.
			ShadowToast.reset();
		}
		final WebViewFragment game = gameView(activity);
		if (game != null) {
			System.out.println("Game view loaded: " + shadowOf(game.getWebView()).getLastLoadedUrl());
		}
		if (activity.isFinishing()) {
			System.out.println("(the activity is finishing)");
		}
	}

	/** Prints v and its children, skipping whatever is not VISIBLE. */
	private static void walk(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		final StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (RuntimeException e) {
				// getResourceEntryName throws for ids that have no resource entry, such as ids
				// generated at run time, so those ids print in hex.
				line.append(" #").append(Integer.toHexString(v.getId()));
			}
		}
		if (v instanceof TextView) {
			line.append(" \"").append(((TextView)v).getText().toString().replace("\n", "\\n")).append('"');
		}
		if (v instanceof WebView && shadowOf((WebView)v).getLastLoadedUrl() != null) {
			line.append(" url=").append(shadowOf((WebView)v).getLastLoadedUrl());
		}
		System.out.println(line);
		// Children print two spaces deeper. A view that is not a ViewGroup ends the recursion,
		// because the loop condition fails at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			walk(((ViewGroup)v).getChildAt(i), indent + "  ");
		}
	}
}
