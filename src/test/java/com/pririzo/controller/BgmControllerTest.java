/*
 * Checks which BGM resource plays on the title and in the game, and that it plays only while the
 * activity is resumed and the BGM option is on. A create listener records every MediaPlayer, so
 * last() gives the shadow of the newest one. The test relies on starting and resuming to make new
 * players and on pause to stop the current one.
 */
package com.pririzo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Instrumentation;
import android.media.MediaPlayer;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pririzo.GameTestBase;
import com.pririzo.PreferenceManager;
import com.pririzo.R;
import com.pririzo.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** BGM on the title and in the game, only while the activity is in front and the option is on. */
public class BgmControllerTest extends GameTestBase {

	private final List<MediaPlayer> mPlayers = new ArrayList<MediaPlayer>();

	private ShadowMediaPlayer last() {
		// With no players recorded yet this throws, so it is called only after launch has created
		// one.
		return Shadow.extract(mPlayers.get(mPlayers.size() - 1));
	}

	@Test
	public void bgmPlaysOpOnTheTitleAndGameAfterStartWhileInFrontAndOn() {
		// Each data source gets a 1000 ms duration and no preparation delay, set before launch so
		// the opening music can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
		final Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		final MainActivity activity = launch();
		final ShadowMediaPlayer op = last();
		assertEquals(R.raw.bgm_op, op.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, op.getState());

		startGame(activity);
		final ShadowMediaPlayer game = last();
		assertEquals(R.raw.bgm_game, game.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, game.getState());
		// The game music plays at volume 0.75 in the left channel.
		assertEquals(0.75f, game.getLeftVolume(), 0f);
		// Starting the game leaves the opening player no longer started.
		assertNotEquals(ShadowMediaPlayer.State.STARTED, op.getState());

		instrumentation.callActivityOnPause(activity);
		assertEquals(ShadowMediaPlayer.State.STOPPED, game.getState());
		instrumentation.callActivityOnResume(activity);
		// On resume the newest player is again the game track and is started.
		assertEquals(R.raw.bgm_game, last().getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, last().getState());

		// With the option off, coming back to the front plays nothing.
		PreferenceManager.getInstance().setBgmEnabled(activity, false);
		instrumentation.callActivityOnPause(activity);
		// The player count is taken while paused; no new player on resume shows nothing was
		// created with the option off.
		final int players = mPlayers.size();
		instrumentation.callActivityOnResume(activity);
		assertEquals(players, mPlayers.size());
		assertEquals(ShadowMediaPlayer.State.STOPPED, last().getState());
	}
}
