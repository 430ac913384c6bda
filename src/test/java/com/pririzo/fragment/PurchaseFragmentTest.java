/*
 * Tests the purchase screen and the purchase flow end to end against the test server. open
 * launches and starts the game, and reopen loads the purchase module URL and waits for a newly
 * resumed PurchaseFragment that has received its balance. Billing results are unpaid unless
 * payWhenLaunched steps the main looper to the store launch and delivers a paid result to
 * onActivityResult first. What reached the server is read through steps(), step() and soulPoint(),
 * pending transactions through the PurchaseTransaction shared preferences, and settle drains the
 * serial AsyncTask queue before the final checks.
 */
package com.pririzo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.Purchase;
import com.pririzo.GameTestBase;
import com.pririzo.PreferenceManager;
import com.pririzo.R;
import com.pririzo.activity.MainActivity;
import com.pririzo.controller.WebViewController;
import com.pririzo.resource.ResourceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubs.server.GameServer;

/**
 * Purchases. The billing stand-in answers unpaid; a paid result comes only from
 * payWhenLaunched here, the way a store hands it to the activity.
 */
public class PurchaseFragmentTest extends GameTestBase {

	/**
	 * Set by open or by a test itself, and replaced when a test launches again, so the helpers
	 * always read the current activity.
	 */
	private MainActivity activity;

	private PurchaseFragment open() throws Exception {
		activity = launch();
		startGame(activity);
		return reopen();
	}

	/** Opens the purchase screen as a URL of the purchase module does. */
	private PurchaseFragment reopen() throws Exception {
		// The first entry of urls._base in the loaded resources; appending "purchase" gives a URL
		// that WebViewController hands to the purchase module.
		final String base = ResourceManager.getInstance().getResources().getJSONObject("urls").getJSONArray("_base").getString(0);
		// The screen shown before the load is remembered so the wait below requires a different
		// fragment instance, not the old one still resumed.
		final PurchaseFragment shown = screen();
		WebViewController.getInstance().loadUrl(activity.getSupportFragmentManager(), base + "purchase");
		// The wait treats "-" as the balance text before the server's answer has been shown.
		waitUntil(() -> screen() != null && screen() != shown && !"-".equals(balance()));
		return screen();
	}

	/**
	 * Null unless the fragment is resumed, so one that is still attached but not showing counts as
	 * absent.
	 */
	private PurchaseFragment screen() {
		final PurchaseFragment f = (PurchaseFragment) activity.getSupportFragmentManager().findFragmentByTag(PurchaseFragment.TAG);
		return f != null && f.isResumed() ? f : null;
	}

	private WebView web() {
		final WebViewFragment f = (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG);
		return f != null && f.isResumed() ? f.getWebView() : null;
	}

	private String balance() {
		return ((TextView) screen().getView().findViewById(R.id.current_soul_point)).getText().toString();
	}

	/**
	 * The balance held by the server for this device's UUID, independent of what the screen
	 * displays.
	 */
	private long soulPoint() {
		return server.getSoulPoint(PreferenceManager.getInstance().getUuid(activity));
	}

	/**
	 * Builds a fresh row view from the adapter and clicks its button, so the click relies only on
	 * the listener getView sets on that row.
	 */
	private void buy(int position) {
		final ListView list = screen().getView().findViewById(R.id.purchase_items);
		list.getAdapter().getView(position, null, list).findViewById(R.id.button_purchase).performClick();
	}

	private Map<String, ?> records() {
		return activity.getSharedPreferences("PurchaseTransaction", Context.MODE_PRIVATE).getAll();
	}

	/** The purchase steps the server got, in order: request, log, process, complete. */
	private static List<String> steps() {
		final List<String> steps = new ArrayList<String>();
		for (GameServer.Hit hit : server.getPurchaseLogs()) {
			// Keeps the last path segment, so a hit whose path ends in /log adds "log".
			steps.add(hit.path.substring(hit.path.lastIndexOf('/') + 1));
		}
		return steps;
	}

	private static Map<String, String> step(String name) {
		// lastIndexOf picks the latest hit of that step; if the step never arrived it is -1 and
		// get throws.
		return server.getPurchaseLogs().get(steps().lastIndexOf(name)).params;
	}

	private static boolean failureShown() {
		// The failure alert is recognised by its title text "Purchase failed".
		return ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Purchase failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	/** Waits until the background tasks started so far (one serial queue) have finished. */
	private static void settle() {
		// A latch task queued behind everything already on SERIAL_EXECUTOR; since that executor
		// runs tasks one at a time in order, its countdown means all earlier tasks have finished.
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitUntil(() -> done.getCount() == 0);
	}

	private static String order(String sku, String orderId) {
		// For example order("darkness.sp.10", "order-paid") gives orderId "order-paid", productId
		// "darkness.sp.10", purchaseState 0 and purchaseToken "t-order-paid".
		return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"t-" + orderId + "\"}";
	}

	/**
	 * Runs the main looper one task at a time until the store flow is launched, then hands the
	 * activity a paid result before the stand-in's own unpaid answer runs.
	 */
	private void payWhenLaunched(String sku, String orderId) throws Exception {
		final ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Gives the flow 30 seconds to reach the store launch before the test fails.
		final long end = System.currentTimeMillis() + 30000;
		while (!logged("IabHelper", "launchPurchaseFlow")) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// When the looper is empty, background work may still be running, so it sleeps
			// briefly; otherwise one task at a time is run so the loop stops right after the
			// launch is logged, before later tasks such as the unpaid answer.
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				looper.runOneTask();
			}
		}
		// RESPONSE_CODE 0 with purchase data and a signature of "sig-" plus the order id, which
		// the complete step is later checked against.
		shadowOf(activity).callOnActivityResult(PurchaseFragment.PURCHASE_CODE_REQUEST, Activity.RESULT_OK, new Intent()
				.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", order(sku, orderId)).putExtra("INAPP_DATA_SIGNATURE", "sig-" + orderId));
	}

	@Test
	public void listsTypeOneItemsWithBalanceOrTheFiller() throws Exception {
		open();
		final ListView list = screen().getView().findViewById(R.id.purchase_items);
		// Two rows, and row 1 is the 55-point item with its premium "1" and price in the button.
		assertEquals(2, list.getAdapter().getCount());
		final View row = list.getAdapter().getView(1, null, list);
		assertEquals("SP 55", ((TextView) row.findViewById(R.id.soul_point_amount_label)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.soul_point_premium)).getText().toString());
		assertEquals("Buy (600)", ((TextView) row.findViewById(R.id.button_purchase)).getText().toString());
		assertEquals(String.valueOf(soulPoint()), balance());

		final JSONObject resources = ResourceManager.getInstance().getResources();
		// Purchases are taken out of the resources only for the reopen and put back right after,
		// so the shared resources hold them again; with none the list is GONE and the filler
		// message shows.
		final Object purchases = resources.remove("purchases");
		reopen();
		resources.put("purchases", purchases);
		assertEquals(View.GONE, screen().getView().findViewById(R.id.purchase_items).getVisibility());
		assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.purchase_items_filler_message).getVisibility());
	}

	@Test
	public void unpaidBuyShowsFailureAndSendsNothingFurther() throws Exception {
		open();
		final long before = soulPoint();
		buy(0);
		waitUntil(PurchaseFragmentTest::failureShown);
		settle();
		// Only the request step reached the server, the balance is unchanged and no transaction
		// record was left.
		assertEquals(List.of("request"), steps());
		assertEquals("darkness.sp.10", step("request").get("pdid"));
		assertEquals(before, soulPoint());
		assertTrue(records().isEmpty());
	}

	@Test
	public void offerwallAndInfoButtons() throws Exception {
		open();
		// The resource list enables the offerwall (reward_metaps); it opens Metaps.
		final View offerwall = screen().getView().findViewById(R.id.button_free_sp);
		assertEquals(View.VISIBLE, offerwall.getVisibility());
		offerwall.performClick();
		assertTrue(logged("Metaps", "launchOfferWall"));

		screen().getView().findViewById(R.id.purchase_info).performClick();
		// The info button switches to the web view, so the wait is for a resumed WebViewFragment
		// before reading its URL.
		waitUntil(() -> web() != null);
		assertEquals(ResourceManager.getInstance().getUrl("purchase_info"), shadowOf(web()).getLastLoadedUrl());
	}

	@Test
	public void paidResultConsumesLogsCompletesAndReloadsBalance() throws Exception {
		open();
		final long before = soulPoint();
		buy(0);
		payWhenLaunched("darkness.sp.10", "order-paid");
		// The screen reloads its balance after the purchase, so the shown value becomes before +
		// 10.
		waitUntil(() -> String.valueOf(before + 10).equals(balance()));
		assertEquals(before + 10, soulPoint());
		// A successful purchase sends request, log and complete, never process, and the complete
		// step carries the exact order JSON and signature.
		assertEquals(List.of("request", "log", "complete"), steps());
		assertEquals(order("darkness.sp.10", "order-paid"), step("complete").get("inapp_signed_data"));
		assertEquals("sig-order-paid", step("complete").get("inapp_signature"));
		assertTrue(logged("Track", "payment: darkness.sp.10"));
		assertTrue(records().isEmpty());
	}

	@Test
	public void failedConsumeSendsPurchaseProcess() throws Exception {
		final PurchaseFragment f = open();
		final long before = soulPoint();
		// Consumes a purchase whose order the billing helper does not own, handing the failure to
		// the fragment's own listener, which must report it as a process step.
		activity.getInAppBillingHelper().consumeAsync(new Purchase(order("darkness.sp.10", "order-unowned"), "sig"),
				f.mPurchaseConsumeFinishedListener);
		waitUntil(() -> steps().contains("process"));
		settle();
		assertEquals(List.of("process"), steps());
		assertEquals(List.of("-6", "8", "order-unowned"),
				List.of(step("process").get("status"), step("process").get("code"), step("process").get("orderId")));
		assertEquals(before, soulPoint());
	}

	@Test
	public void goneSessionLogsInAgainBeforeComplete() throws Exception {
		open();
		final long before = soulPoint();
		// With the session cookie removed and the server records cleared, a non-null last auth
		// shows the flow logged in again during the purchase.
		CookieManager.getInstance().removeAllCookies(null);
		server.clearRecords();
		buy(1);
		payWhenLaunched("darkness.sp.55", "order-relogin");
		waitUntil(() -> logged("Track", "payment: darkness.sp.55"));
		assertNotNull(server.getLastAuth());
		assertEquals(List.of("complete"), steps());
		assertEquals(before + 55, soulPoint());
	}

	@Test
	public void pendingRecordIsKeptEncryptedAndReplayedAtNextStart() throws Exception {
		open();
		final long before = soulPoint();
		CookieManager.getInstance().removeAllCookies(null);
		// In maintenance mode the completion cannot finish, so the paid order is kept as a record
		// and not tracked.
		server.setMode(GameServer.Mode.MAINTENANCE);
		buy(0);
		payWhenLaunched("darkness.sp.10", "order-pending");
		waitUntil(() -> records().size() == 1);
		settle();
		assertFalse(logged("Track", "payment"));
		assertEquals(before, soulPoint());
		// The stored record does not contain the order id as plain text.
		assertFalse(records().toString().contains("order-pending"));

		server.setMode(GameServer.Mode.NORMAL);
		// A launch with the server back to normal replays the record at start, crediting 10 points
		// and removing it.
		activity = launch();
		startGame(activity);
		waitUntil(() -> records().isEmpty() && soulPoint() == before + 10);
		assertEquals(List.of("complete"), steps());
	}

	@Test
	public void directPurchaseAnswersSetItemsAndRunsTheFlow() throws Exception {
		activity = launch();
		final WebView page = startGame(activity).getWebView();
		final WebViewClient client = shadowOf(page).getWebViewClient();
		// getProductInfo is answered by loading a javascript: URL that calls
		// successCallback_getProductInfo with the set items.
		client.shouldOverrideUrlLoading(page, "gap://DirectPurchase/getProductInfo");
		assertEquals("javascript:navigator.directPurchase.successCallback_getProductInfo([{\"darkness.set.starter\":\"1\"}]);",
				shadowOf(page).getLastLoadedUrl());

		// The first onPurchase is unpaid: a failure alert and a single request step.
		client.shouldOverrideUrlLoading(page, "gap://DirectPurchase/onPurchase/darkness.set.starter");
		waitUntil(PurchaseFragmentTest::failureShown);
		settle();
		assertEquals(List.of("request"), steps());

		final long before = soulPoint();
		final int reloads = shadowOf(page).getReloadInvocations();
		client.shouldOverrideUrlLoading(page, "gap://DirectPurchase/onPurchase/darkness.set.starter");
		// Cleared so that earlier log lines, such as the first attempt's store launch, do not end
		// the wait in payWhenLaunched at once.
		ShadowLog.clear();
		payWhenLaunched("darkness.set.starter", "order-set");
		// A set purchase ends by reloading the page rather than changing soul points, so the wait
		// counts reload calls.
		waitUntil(() -> shadowOf(page).getReloadInvocations() > reloads);
		// Two requests, one per onPurchase, then log and complete for the paid one only.
		assertEquals(List.of("request", "request", "log", "complete"), steps());
		assertTrue(logged("Track", "payment: darkness.set.starter"));
		assertEquals(before, soulPoint());
	}
}
