/*
 * Checks the main game screen once the title's Start has run: the @Before method launches
 * MainActivity and starts the game, and each test then drives it with taps that idle the main
 * looper so posted fragment transactions and page loads finish. Button ids are resolved by
 * resource name at runtime, which lets one string list pair each bar button with the
 * ResourceManager key of the page it must load. Page starts, link clicks and resource requests are
 * simulated by calling the web view's installed WebViewClient directly. Assertions read the last
 * loaded URL, which fragment sits in fragment_main_screen, and the visibility or enabled state of
 * bar views.
 */
package com.pririzo.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pririzo.GameTestBase;
import com.pririzo.R;
import com.pririzo.activity.MainActivity;
import com.pririzo.resource.ResourceManager;
import com.pririzo.view.MainWebView;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import jp.co.evbelio.android.listener.AteamIdRewardListener;

/** The main screen around the game web view: menu bar, native screens by module, cached files. */
public class MainScreenTest extends GameTestBase {

	/**
	 * Both are set afresh for each test by startMainScreen; game is the WebViewFragment that
	 * startGame returns, and the helpers below read its web view on every call.
	 */
	private MainActivity activity;
	private WebViewFragment game;

	@Before
	public void startMainScreen() {
		activity = launch();
		game = startGame(activity);
	}

	/**
	 * Looks an id up by its resource name, so the button table in the first test can name ids as
	 * plain strings.
	 */
	private View view(String id) {
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	/**
	 * Idles the main looper after the click so that any work the click posted, such as a fragment
	 * switch or a page load, has run before the next assertion reads state.
	 */
	private void tap(String id) {
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private WebView web() {
		return game.getWebView();
	}

	/**
	 * Whatever client the web view currently has installed, called directly to simulate page
	 * events without a real page.
	 */
	private WebViewClient client() {
		return shadowOf(web()).getWebViewClient();
	}

	private static String url(String key) {
		return ResourceManager.getInstance().getUrl(key);
	}

	/**
	 * The fragment now in fragment_main_screen, used to tell the native screens (OptionsFragment,
	 * PurchaseFragment) apart from the WebViewFragment.
	 */
	private Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_screen);
	}

	/**
	 * The first child of a panel container, the view whose visibility the menu and monster buttons
	 * toggle.
	 */
	private View panel(int container) {
		return ((ViewGroup) activity.findViewById(container)).getChildAt(0);
	}

	@Test
	public void menuButtonsOpenTheirPagesAndFollowThePageMenuFlag() {
		// Alternating button id and page key in one space-separated string; the loop steps by two,
		// so for i = 0 the id is "main_home" and the key passed to url() is "home".
		final String[] buttons = ("main_home home main_mission mission main_battle battle main_summon summon sub_guild guild"
				+ " sub_raid expedition sub_present_box presentbox sub_collection achievement sub_help help sub_friend friends"
				+ " sub_relica relica sub_profile profile sub_item item sub_shop shop sub_market market sub_badge badge sub_bbs bbs"
				+ " sub_deck deck sub_synergy awake_point sub_sell monster sub_storage storage sub_sacrifice sacrifice"
				+ " sub_evolution evolution sub_ex_evolution ex_evolution sub_divine_evolution divine_evolution"
				+ " sub_inherit_skill inherit_skill sub_wrath_skill_change wrath_skill_change sub_pawn_slot pawn_slot"
				+ " sub_limit_break limit_break").split(" ");
		for (int i = 0; i < buttons.length; i += 2) {
			tap(buttons[i]);
			// The button id is the assertion message, so a wrong pair reports which button loaded
			// the wrong page.
			assertEquals(buttons[i], url(buttons[i + 1]), shadowOf(web()).getLastLoadedUrl());
		}

		// Menu and monster buttons toggle their panels, one open at a time; a page start closes them.
		final View subMenu = panel(R.id.fragment_sub_menu_button);
		// Fetched once and checked after each tap, so the panels are expected to be shown and
		// hidden in place rather than inflated again.
		final View monsters = panel(R.id.fragment_monster_button);
		assertEquals(View.GONE, subMenu.getVisibility());
		tap("main_menu");
		assertTrue(view("main_menu").isSelected());
		assertEquals(View.VISIBLE, subMenu.getVisibility());
		// Opening the monster panel also hides the sub-menu, so at most one panel shows at a time.
		tap("main_monster");
		assertEquals(View.GONE, subMenu.getVisibility());
		assertEquals(View.VISIBLE, monsters.getVisibility());

		// The bar is off on pages whose menu flag is false (summon, staff) and on elsewhere.
		client().onPageStarted(web(), url("summon"), null);
		// The summon page start hid the open monster panel and cleared the monster button's
		// selected state.
		assertEquals(View.GONE, monsters.getVisibility());
		assertFalse(view("main_monster").isSelected());
		// Every bar button, main_menu and main_monster included, is disabled on a page whose menu
		// flag is false.
		for (String id : new String[] {"main_home", "main_mission", "main_battle", "main_monster", "main_summon", "main_menu"}) {
			assertFalse(id, view(id).isEnabled());
		}
		// A home page start enables the bar again, and staff, the other page with the flag off,
		// disables it once more.
		client().onPageStarted(web(), url("home"), null);
		assertTrue(view("main_menu").isEnabled());
		client().onPageStarted(web(), url("staff"), null);
		assertFalse(view("main_home").isEnabled());
	}

	@Test
	public void optionAndPurchaseModulesOpenNativeScreensAndCloseReturnsToTheLastUrl() {
		// Loading mission first gives a last URL other than the start page, so a close that
		// returned to home would fail the checks below.
		tap("main_mission");
		tap("sub_option");
		assertTrue(screen() instanceof OptionsFragment);
		tap("button_option_close");
		assertTrue(screen() instanceof WebViewFragment);
		assertEquals(url("mission"), shadowOf(web()).getLastLoadedUrl());

		tap("sub_jewel");
		assertTrue(screen() instanceof PurchaseFragment);
		tap("button_purchase_close");
		assertEquals(url("mission"), shadowOf(web()).getLastLoadedUrl());

		// A page link into a module opens its screen too; other links stay with the web view.
		assertFalse(client().shouldOverrideUrlLoading(web(), url("battle")));
		// True means the module URL was taken from the web view; the screen switch is posted,
		// hence the looper idle before screen() is read.
		assertTrue(client().shouldOverrideUrlLoading(web(), url("option")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen() instanceof OptionsFragment);
		// From one native screen to the other, then close: back at the last game page.
		tap("sub_jewel");
		assertTrue(screen() instanceof PurchaseFragment);
		tap("button_purchase_close");
		assertTrue(screen() instanceof WebViewFragment);
		assertEquals(url("mission"), shadowOf(web()).getLastLoadedUrl());
		// Back from a native screen returns to the game page; back from the game page leaves.
		tap("sub_option");
		// The first Back is handled through the fragment screens and needs the idle; the second,
		// with the game page shown, finishes the activity.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen() instanceof WebViewFragment);
		assertEquals(url("mission"), shadowOf(web()).getLastLoadedUrl());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void webViewServesCachedFilesHidesTheLoadingViewAndCarriesTheRewardListener() throws Exception {
		// The reward listener MainWebView exposes is the very object registered as the JavaScript
		// interface under INTERFACE_NAME.
		final Object listener = ((MainWebView) web()).getAteamRewardListener();
		assertNotNull(listener);
		assertSame(listener, shadowOf(web()).getJavascriptInterface(AteamIdRewardListener.INTERFACE_NAME));
		// The loading view stays visible until the first onPageFinished, which makes it INVISIBLE
		// rather than GONE.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
		client().onPageFinished(web(), url("home"));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.loadingView).getVisibility());

		// Requests under this prefix are answered from files under activity.getCacheDir(); the
		// body of base.css must match the file byte for byte.
		final String cache = ResourceManager.getInstance().getCacheUrl();
		final WebResourceResponse css = client().shouldInterceptRequest(web(), cache + "css/base.css");
		final byte[] body = new byte[css.getData().available()];
		css.getData().read(body);
		assertArrayEquals(Files.readAllBytes(new File(activity.getCacheDir(), "css/base.css").toPath()), body);
		// Not downloaded, outside the cache directory, not a cache URL: left to the network.
		assertNull(client().shouldInterceptRequest(web(), cache + "css/none.css"));
		// The ../ segment would reach shared_prefs outside the cache directory, so the client must
		// return null instead of serving it.
		assertNull(client().shouldInterceptRequest(web(), cache + "../shared_prefs/DarknessResourceVersion.xml"));
		assertNull(client().shouldInterceptRequest(web(), url("home")));
	}
}
