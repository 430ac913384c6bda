/*
 * Plays one looping background-music resource through a single MediaPlayer and remembers the last
 * requested id, so that play() with no argument can resume it. init must run before getInstance.
 * Playback starts only after setCanPlay(true) and while the BGM preference is on. Asking for a
 * different id stops the current player, and the next play releases a stopped player and creates a
 * new one.
 */
package com.pririzo.controller;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import com.pririzo.PreferenceManager;
import com.pririzo.R;

import jp.co.evbelio.util.LogUtil;

public class BgmController {

    private MediaPlayer mMediaPlayer = null;
    /**
     * The last requested resource id, or -1 before the first play and after refresh.
     */
    private int mCurrentBgmResourceId = BGM_ID_NONE;

    /**
     * While this is false, play records the id but starts nothing.
     */
    private boolean mCanPlay = false;
    private final Context mContext;
    private static final int BGM_ID_NONE = -1;

    private static BgmController instance;

    private BgmController(Context context) {
        mContext = context;
    }

    /**
     * Replaces any earlier instance without releasing its player.
     */
    public static void init(Application application) {
        instance = new BgmController(application);
    }

    public static BgmController getInstance() {
        if(instance == null) {
            throw new RuntimeException("call init() before getInstance.");
        }
        return instance;
    }

    /**
     * 再生します
     * @param bgmResourceId
     */
    public void play(int bgmResourceId) {
        LogUtil.d();
        // 再生可能かチェック
        if(bgmResourceId < 0) {
            throw new IllegalArgumentException("bad bgm resource id : " + bgmResourceId);
        }

        // 前回の音楽と現在再生しようとしている音楽が異なる場合は音楽を停止
        if(mCurrentBgmResourceId != bgmResourceId) {
            // The id is recorded before the canPlay and preference checks, so a blocked request is
            // still remembered for play().
            mCurrentBgmResourceId = bgmResourceId;
            stop();
        }

        if(!mCanPlay) {
            return;
        }

        // 音楽再生の設定が「再生しない」になっている場合は再生しない
        if(!PreferenceManager.getInstance().isBgmEnabled(mContext)) {
            return;
        }

        if (mMediaPlayer != null) {
            // The same id that is already sounding is left alone; a stopped player, for example
            // after stop(), is released and recreated, because a stopped MediaPlayer cannot start
            // again without preparing.
            if (mMediaPlayer.isPlaying()) {
                // 既に鳴っているので処理無しで飛ばす
                return;
            } else {
                // 何らかの理由で止まっている時リリースする
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        if (mMediaPlayer == null) {
            try {
                // Both a null result and an exception leave mMediaPlayer null, so nothing plays
                // and no error reaches the caller.
                mMediaPlayer = MediaPlayer.create(mContext, bgmResourceId);
            } catch(Exception e) {
                // 音声の再生に失敗しても動作は継続する
                LogUtil.e(e);
            }

            if (mMediaPlayer != null) {
                mMediaPlayer.setLooping(true);
                // BGMを再生する
                if(bgmResourceId == R.raw.bgm_game) {
                    mMediaPlayer.setVolume(0.75f, 0.75f);   // 少し音量を下げる
                }
                mMediaPlayer.start();
            }
        }
    }

    public void play() {
        // Does nothing after refresh or before any play(int).
        if(mCurrentBgmResourceId != BGM_ID_NONE) {
            play(mCurrentBgmResourceId);
        }
    }

    public void stop() {
        LogUtil.d("stop");
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.stop();
    }

    /**
     * 前回の音楽と今回のリクエストで再生する音楽が同じ場合に再生命令が発行されても停止から再開するように操作する
     */
    public void refresh() {
        // After this, play(id) with the same id takes the different-id branch: it stops the
        // player, then releases and recreates it, so the track starts again from the beginning.
        mCurrentBgmResourceId = BGM_ID_NONE;
    }

    /**
     * 再生可能かどうかを設定する
     * @param canPlay
     */
    public void setCanPlay(boolean canPlay) {
        mCanPlay = canPlay;
    }
}
