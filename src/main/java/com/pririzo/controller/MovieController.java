/*
 * Plays a video in the VideoView inside the movie container and registers itself as that view's
 * prepared, completion and error listener. play does nothing while a video is already playing.
 * Once a video is prepared, lifting a finger from it stops playback. Completion, error or stop
 * hide both views and notify a one-shot MovieListener. init binds the views of each activity, and
 * getInstance throws before the first init.
 */
package com.pririzo.controller;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.pririzo.PreferenceManager;
import com.pririzo.R;
import com.pririzo.listener.MovieListener;

import jp.co.evbelio.util.LogUtil;

/**
 * Movie
 *
 */
public class MovieController implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private View mMovieView;
	private Context mContext;

	/**
	 * One-shot: it is cleared after onCompletion or onError but not after onPrepared, so it must
	 * be set again for each play.
	 */
	private MovieListener mMovieListener = null;

	private static MovieController instance;

	private MovieController(View movieView, Context context) {
		setMovieView(movieView);
		setContext(context);
	}

	private void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Runs on every init, so the new activity's VideoView gets these listeners again.
	 */
	private void setMovieView(View movieView) {
		mMovieView = movieView;
		getVideoView().setOnPreparedListener(this);
		getVideoView().setOnCompletionListener(this);
		getVideoView().setOnErrorListener(this);
	}

	public static void init(Activity activity) {
		View movieView = activity.findViewById(R.id.movieView);
		if(instance == null) {
			instance = new MovieController(movieView, activity.getApplicationContext());
		} else {
			instance.setMovieView(movieView);
			instance.setContext(activity.getApplicationContext());
		}
	}

	public static MovieController getInstance() {
		if(instance == null) {
			throw new RuntimeException("Resource is not instantiate yet.");
		}
		return instance;
	}

	/**
	 * 動画が再生中か確認します
	 *
	 * @return
	 */
	public boolean isPlaying() {
		return getVideoView() != null && getVideoView().isPlaying();
	}

	/**
	 * 再生完了時のコールバックをセットします
	 * @param movieListener
	 */
	public void setMovieListener(MovieListener movieListener) {
		mMovieListener = movieListener;
	}

	/**
	 * 指定した種別の動画を再生可能か判断します.
	 * @param type
	 * @return
	 */
	public boolean isMovieEnabled(final String type) {
		// Any type other than summon or fusion is always treated as enabled.
		boolean isEnabled = true;

		if("summon".equals(type)) {
			isEnabled = PreferenceManager.getInstance().isSummonMovieEnabled(mContext);
		} else if("fusion".equals(type)){
			isEnabled = PreferenceManager.getInstance().isSacrificeMovieEnabled(mContext);
		}

		return isEnabled;
	}

	/**
	 * 動画の再生前に必要な前処理を行います.
	 */
	public void prepare() {
		LogUtil.d();
		// Removes the touch listener left by an earlier play, so a tap before onPrepared cannot
		// stop the new video.
		getVideoView().setOnTouchListener(null);
	}

	/**
	 * 再生できるか判断し、再生処理を実行します.
	 * @param movie
	 *            読み込むURI
	 */
	public void play(Uri movie) {
		LogUtil.d("play with : " + movie);

		// 動画再生中ならば処理を行わない
		if(isPlaying()) {
			return;
		}

		// 事前処理の実行
		prepare();

		// The container is made visible before the video view inside it, which would stay hidden
		// otherwise.
		mMovieView.setVisibility(View.VISIBLE);
		getVideoView().setVideoURI(movie);
		getVideoView().setVisibility(View.VISIBLE);
		getVideoView().start();
	}

	/**
	 * 動画の再生を停止します.
	 */
	public void stop() {
		LogUtil.d("stop");
		if(getVideoView() != null) {
			// Calling onCompletion with null hides the views and fires the listener's
			// onCompletion, so a stopped video reports the same as a finished one; mp is never
			// read there.
			onCompletion(null);
			getVideoView().stopPlayback();
		}
	}

	/**
	 * 動画の再生を一時停止します.
	 */
	public void pause() {
		LogUtil.d();
		if(isPlaying()) {
			getVideoView().pause();
		}
	}

	/**
	 * 一時停止状態の動画を再開します.
	 */
	public void resume() {
		LogUtil.d();
		// The visibility check limits restarts to the time between play and completion, error or
		// stop.
		if(getVideoView() != null && getVideoView().getVisibility() == View.VISIBLE) {
			getVideoView().start();
		}
	}

	/**
	 * 動画用Viewオブジェクトを取得します.
	 *
	 * @return
	 */
	public VideoView getVideoView() {
		return (VideoView)mMovieView.findViewById(R.id.videoView);
	} 

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtil.d("onCompletion");


		mMovieView.setVisibility(View.GONE);
		getVideoView().setVisibility(View.GONE);

		if (mMovieListener != null) {
			mMovieListener.onCompletion();
			mMovieListener = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtil.d("onPrepared");

		if(mMovieListener != null) {
			mMovieListener.onPrepared();
		}

		PreferenceManager pm = PreferenceManager.getInstance();
		if(!pm.isBgmEnabled(mContext)) {
			// Mutes both channels by following the BGM setting, since there is no separate
			// movie-sound setting.
			mp.setVolume(0.0f, 0.0f);
		}

		// ワンタッチに反応できるようにする
		getVideoView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();

				// Only ACTION_UP stops the video, and returning true consumes every touch event on
				// the video view.
				if(action == MotionEvent.ACTION_UP) {
					stop();
				}
				return true;
			}
		});
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtil.d("onError");

		mMovieView.setVisibility(View.GONE);
		getVideoView().setVisibility(View.GONE);

		if (mMovieListener != null) {
			mMovieListener.onError(what, extra);
			mMovieListener = null;
		}
		// Returning true marks the error as handled, so the MediaPlayer does not also call
		// onCompletion.
		return true;
	}
}
