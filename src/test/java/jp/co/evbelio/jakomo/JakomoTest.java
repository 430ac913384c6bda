package jp.co.evbelio.jakomo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.FutureTask;

import jp.co.evbelio.android.listener.AteamIdRewardListener;
import jp.co.evbelio.android.provider.AteamIdProvider;
import jp.co.evbelio.jakomo.jakomo4j.http.AccessToken;
import jp.co.evbelio.jakomo.jakomo4j.http.HttpResponse;
import jp.co.evbelio.jakomo.jakomo4j.http.OAuthAuthorization;
import jp.co.evbelio.jakomo.jakomo4j.util.XmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The old A-team ID library: its answers, its OAuth encoding and the page's reward listener. */
@RunWith(RobolectricTestRunner.class)
public class JakomoTest {

	/** A server's 200 answer with this body. */
	private static HttpResponse answer(final String body) throws Exception {
		return new HttpResponse(new HttpURLConnection(new URL("http://localhost/")) {
			@Override
			public int getResponseCode() {
				return HTTP_OK;
			}

			@Override
			public InputStream getInputStream() {
				return new ByteArrayInputStream(body.getBytes());
			}

			@Override
			public void connect() {
			}

			@Override
			public void disconnect() {
			}

			@Override
			public boolean usingProxy() {
				return false;
			}
		});
	}

	/** A pair with an empty value reads as empty; an answer with no entry gives no map. */
	@Test
	public void answersWithEmptyPartsParse() throws Exception {
		assertFalse(new AccessToken(answer("oauth_token=a&oauth_token_secret=")).isProper());
		assertEquals(0, new XmlParser("<feed><title>t</title></feed>").getMaps().length);
	}

	/** OAuth signs RFC 3986 text: a space is %20, '*' is %2A and '~' stays. */
	@Test
	public void oauthEncodingFollowsRfc3986() {
		assertEquals("a%20b%2A~%2B", OAuthAuthorization.tryUrlEncode("a b*~+"));
	}

	/** Each reward call waits for its own answer: one that the script never gives is false, even after a true one. */
	@Test
	public void rewardAnswerIsNotCarriedOver() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AteamIdProvider.init(activity, false, true);
		final WebView view = new WebView(activity);
		activity.setContentView(view);
		final AteamIdRewardListener listener = new AteamIdRewardListener(view);
		listener.setScriptContent("function(id,cv,json){return true;}");

		final FutureTask<Boolean> first = new FutureTask<Boolean>(() -> listener.onReceiveReward("{\"data\":[{\"conversionId\":7}]}"));
		new Thread(first).start();
		for (int i = 0; i < 500 && shadowOf(view).getLastLoadedUrl() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("(0,[7],"));
		listener.setValue("true");
		assertTrue(first.get());

		final FutureTask<Boolean> second = new FutureTask<Boolean>(() -> listener.onReceiveReward("{\"data\":[]}"));
		new Thread(second).start();
		assertFalse(second.get());
	}
}
