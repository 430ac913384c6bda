/*
 * Robolectric test of the title screen's options menu, opened by its menu button. It checks the
 * item titles against the current graphics-boost and notification preferences, then selects each
 * item. The two toggles flip their preference, and the last two items show the encoded UUID and
 * the version name in a dialog. Preference values are read before any toggle, so every later
 * assertion compares against the flipped value. Last, it starts the game to see that the web
 * view's layer type follows the new boost setting.
 */
package com.pririzo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.pririzo.GameTestBase;
import com.pririzo.PreferenceManager;
import com.pririzo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jp.co.evbelio.util.ApplicationUtil;

/** The title screen's menu button and the options menu it opens. */
public class MainActivityMenuTest extends GameTestBase {

	private static Menu openMenu(MainActivity activity) {
		activity.findViewById(R.id.menuButton).performClick();
		// The click posts the panel opening to the main looper, so idling it here lets the panel
		// state exist before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The menu the window's options panel shows.
		final Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	private static void select(Menu menu, int index) {
		// The index is a position in the menu, turned into the item's id because
		// performIdentifierAction dispatches by id. Idling afterwards lets the handler's toast or
		// dialog appear before the caller asserts.
		menu.performIdentifierAction(menu.getItem(index).getItemId(), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogMessage() {
		// Reads whatever alert dialog was shown last, so each call must follow the select that
		// opened the dialog it checks.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void menuButtonOpensTheTitleMenuAndEachItemDoesWhatItSays() {
		final MainActivity activity = launch();
		final PreferenceManager prefs = PreferenceManager.getInstance();
		// Captured before any selection, because selecting items 0 and 1 inverts these stored
		// values.
		final boolean boost = prefs.isHardwareAccelerated(activity);
		final boolean notify = prefs.isNotificationEnabled(activity);
		Menu menu = openMenu(activity);
		assertEquals(4, menu.size());
		// Item 0's title reflects the current boost value; for example, boost on gives the
		// gfxboost label, " : ", then the "on" string.
		assertEquals(activity.getString(R.string.title_menu_gfxboost_text) + " : " + activity.getString(
				boost ? R.string.title_menu_gfxboost_on : R.string.title_menu_gfxboost_off), menu.getItem(0).getTitle().toString());
		// Item 1's title is checked only after the toggle and a reopen, so its expected value is
		// the flipped one.
		assertEquals(activity.getString(R.string.title_menu_userhash_text), menu.getItem(2).getTitle().toString());
		assertEquals(activity.getString(R.string.title_menu_version_text), menu.getItem(3).getTitle().toString());

		select(menu, 0);
		assertEquals(!boost, prefs.isHardwareAccelerated(activity));
		// Turning the boost setting on or off does not change the running view; it only raises the
		// apply-on-relaunch toast.
		assertEquals(activity.getString(R.string.generic_apply_on_relaunch), ShadowToast.getTextOfLatestToast());
		select(menu, 1);
		assertEquals(!notify, prefs.isNotificationEnabled(activity));
		// The menu is reopened so its titles are rebuilt from the toggled preference; notify true
		// now expects the "off" string.
		menu = openMenu(activity);
		assertEquals(activity.getString(R.string.title_menu_notification_text) + " : " + activity.getString(
				notify ? R.string.title_menu_notification_off : R.string.title_menu_notification_on), menu.getItem(1).getTitle().toString());

		select(menu, 2);
		// The user-hash item shows the preference manager's encoded UUID as the dialog message.
		assertEquals(prefs.getEncodedUuid(activity), dialogMessage());
		select(menu, 3);
		// The version item shows the app's version name.
		assertEquals(ApplicationUtil.getAppVersionName(activity), dialogMessage());

		// The game's web view, built after the change, takes the new graphics setting.
		assertEquals(boost ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_HARDWARE, startGame(activity).getWebView().getLayerType());
	}
}
