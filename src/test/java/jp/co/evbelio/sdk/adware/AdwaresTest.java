package jp.co.evbelio.sdk.adware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.pririzo.GameTestBase;
import com.pririzo.PreferenceManager;
import com.pririzo.activity.MainActivity;
import com.pririzo.fragment.WebViewFragment;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.GameServer;

/** The ad, reward and tracking adapters as the running program drives them. */
public class AdwaresTest extends GameTestBase {

	/** The start brings up AppLovin, MoPub, DorlaTro tracking and, in the jp package, Metaps with its install report. */
	@Test
	public void startInitialisesEveryAdapter() {
		launch();
		assertTrue(logged("AppLovinSdk", "initializeSdk"));
		assertTrue(logged("MoPub", "initializeSdk: adUnitId=local-mopub-unit"));
		assertTrue(logged("Track", "start: appId=1"));
		assertTrue(logged("Metaps", "initialize: local-metaps-appid mode=1"));
		assertTrue(logged("Metaps", "runInstallReport"));
	}

	/** A recreated activity (rotation) gets adapters of its own, not the set made for the destroyed one. */
	@Test
	public void recreatedActivityGetsItsOwnAdapters() {
		final MainActivity activity = launch();
		final Adwares first = Adwares.getInstance(activity);
		activity.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(first, Adwares.getInstance(activity));
	}

	/** The page learns no ad or video is ready, and the missing video is asked for again. */
	@Test
	public void pageLearnsAdReadinessAndAVideoReloadIsAsked() {
		final WebViewFragment game = startGame(launch());
		assertEquals("javascript:navigator.applovin.successCallback_applovinCheck(0);", page(game.getWebView(), "Applovin/applovinCheck"));
		ShadowLog.clear();
		assertEquals("javascript:navigator.videoReward.successCallback_reloadVideoReward(0);", page(game.getWebView(), "VideoReward/reloadVideoReward"));
		assertTrue(logged("MoPubRewardedVideos", "loadRewardedVideo: no fill for local-mopub-unit"));
	}

	/** A completed video, told to the listener the program registered, posts the reward to the server. */
	@Test
	public void completedVideoPostsTheReward() {
		final MainActivity activity = launch();
		startGame(activity);
		final MoPubRewardedVideoListener listener = ReflectionHelpers.getStaticField(MoPubRewardedVideos.class, "sListener");
		listener.onRewardedVideoCompleted(Collections.singleton("local-mopub-unit"), new MoPubReward());
		waitUntil(() -> server.getRewardPosts().size() == 1);
		final GameServer.Hit hit = server.getRewardPosts().get(0);
		assertEquals(GameServer.DIRECTORY + "/reward/complete", hit.path);
		final Map<String, String> params = hit.params;
		assertEquals("videoReward", params.get("reward_type"));
		assertEquals(PreferenceManager.getInstance().getUuid(activity), params.get("app_user_id"));
		assertTrue(params.get("transaction_id").matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertEquals("1", params.get("reward_point"));
	}

	/** A completed purchase reaches DorlaTro as a payment event of one item. */
	@Test
	public void purchaseReachesTracking() {
		final MainActivity activity = launch();
		startGame(activity);
		activity.notifyMediaPurchasePoint("darkness.sp.10");
		assertTrue(logged("Track", "payment: darkness.sp.10 0.0 null x1"));
	}

	/** The auth carries the promo identifiers, the advertising id among them, gathered within the 1 s limit. */
	@Test
	public void authCarriesThePromoIdentifiers() throws Exception {
		final MainActivity activity = launch();
		startGame(activity);
		final Map<?, ?> auth = server.getLastAuth();
		assertNull(auth.get("asuiro_client_exception"));
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), auth.get("asuiro_idfa"));
		assertEquals("false", auth.get("asuiro_is_limit_tracking"));
		assertEquals("android", auth.get("asuiro_os"));
	}
}
