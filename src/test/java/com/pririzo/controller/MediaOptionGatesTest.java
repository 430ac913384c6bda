package com.pririzo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.pririzo.GameTestBase;
import com.pririzo.PreferenceManager;
import com.pririzo.R;
import com.pririzo.activity.MainActivity;
import com.pririzo.fragment.WebViewFragment;
import com.pririzo.resource.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;

/** The option gates of the sound-effect and movie controllers, reached by the page's commands. */
public class MediaOptionGatesTest extends GameTestBase {

	private static String shown(WebViewFragment w) {
		return shadowOf(w.getWebView()).getLastLoadedUrl();
	}

	@Test
	public void movieOptionsSkipMoviesAndATapStopsOne() {
		final MainActivity activity = launch();
		final WebViewFragment w = startGame(activity);
		PreferenceManager.getInstance().setSummonMovieEnabled(activity, false);
		page(w.getWebView(), "Movie/cbSuccess/_/" + Uri.encode("function(){ready()}"));
		page(w.getWebView(), "Movie/cbFinished/_/" + Uri.encode("function(){done()}"));
		final View movieView = activity.findViewById(R.id.movieView);
		final VideoView video = (VideoView) activity.findViewById(R.id.videoView);

		page(w.getWebView(), "Movie/fnTypes/_/summon");
		page(w.getWebView(), "Movie/prepare/mov_summon_blue.mp4");
		page(w.getWebView(), "Movie/play");
		assertEquals(View.GONE, movieView.getVisibility());
		assertEquals("javascript:(function(){done()})();", shown(w));

		page(w.getWebView(), "Movie/fnTypes/_/fusion");
		page(w.getWebView(), "Movie/prepare/mov_fusion_red.mp4");
		page(w.getWebView(), "Movie/play");
		assertEquals(View.VISIBLE, movieView.getVisibility());
		assertEquals("android.resource://com.pririzo/raw/mov_fusion_red", shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals("javascript:(function(){ready()})();", shown(w));

		final long now = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, movieView.getVisibility());
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.GONE, movieView.getVisibility());
		assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
		assertEquals("javascript:(function(){done()})();", shown(w));
	}

	@Test
	public void soundEffectsPlayOnlyWhileTheOptionIsOn() throws Exception {
		final MainActivity activity = launch();
		final WebViewFragment w = startGame(activity);
		final Field poolField = SoundEffectController.class.getDeclaredField("mSoundPool");
		poolField.setAccessible(true);
		final ShadowSoundPool pool = shadowOf((SoundPool) poolField.get(SoundEffectController.getInstance()));
		final String url = ResourceManager.getInstance().getCacheUrl() + "sound/se_ok.wav";
		final String path = ResourceManager.getInstance().findPathForCacheFile(url);

		page(w.getWebView(), "Sound/prepare/" + Uri.encode(url));
		page(w.getWebView(), "Sound/play/" + Uri.encode(url));
		// The pool reports the load; it is matched once the load task has stored the sound's id.
		waitUntil(() -> {
			try {
				pool.notifyPathLoaded(path, true);
			} catch (IllegalArgumentException notLoadedYet) {
				// the load task has not reached the pool yet
			}
			return pool.wasPathPlayed(path);
		});

		PreferenceManager.getInstance().setSeEnabled(activity, false);
		pool.clearPlayed();
		page(w.getWebView(), "Sound/play/" + Uri.encode(url));
		assertFalse(pool.wasPathPlayed(path));
		PreferenceManager.getInstance().setSeEnabled(activity, true);
		page(w.getWebView(), "Sound/play/" + Uri.encode(url));
		assertTrue(pool.wasPathPlayed(path));
	}
}
