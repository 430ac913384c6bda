/*
 * Loads, caches and plays sound effects through one SoundPool, keyed by resource path in
 * mSoundIdMap. prepare adds a SoundStatus entry and starts a SoundLoadTask, which writes the file
 * to cache through ResourceManager, loads it into the pool and stores the returned sound id.
 * onLoadComplete marks the matching entry as loaded and plays it if play was called earlier. play
 * plays a loaded sound at once or otherwise sets that flag, and both play and prepare do nothing
 * while the sound-effect preference is off. prepare, onLoadComplete and the task's load block
 * synchronize on the controller.
 */
package com.pririzo.controller;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;

import com.pririzo.PreferenceManager;
import com.pririzo.resource.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import jp.co.evbelio.util.LogUtil;

/**
 * 効果音を制御します.
 *
 */
public class SoundEffectController implements SoundPool.OnLoadCompleteListener {

    private SoundPool mSoundPool = null;
    /**
     * Entries are added only by prepare and never removed, so play on an unprepared path finds no
     * entry and does nothing.
     */
    private final HashMap<String, SoundStatus> mSoundIdMap = new HashMap<String, SoundStatus>();
    private final Context mContext;

    private static final int DEFAULT_SOUND_PRIORITY = 1;
    private static final int SRC_QUALITY = 0;
    private static final int MAX_STREAM_POOL_SIZE = 10;

    private static SoundEffectController instance;

    private SoundEffectController(Context context) {
        mContext = context;
        // Up to 10 sounds can play at the same time on the music stream.
        mSoundPool = new SoundPool(MAX_STREAM_POOL_SIZE, AudioManager.STREAM_MUSIC, SRC_QUALITY);
        mSoundPool.setOnLoadCompleteListener(this);
    }

    /**
     * Replaces any earlier instance without releasing its SoundPool.
     */
    public static void init(Application application) {
        instance = new SoundEffectController(application);
    }

    public static SoundEffectController getInstance() {
        if(instance == null) {
            throw new RuntimeException("call init() before getInstance.");
        }
        return instance;
    }

    /**
     * 再生させるための準備を行う
     * このsoundがダウンロードもしくは読み込みされていなかったら現在のオーダー（player）をリソースファイルとして保持しておく。
     * @param resourcePath
     */
    public synchronized void prepare(String resourcePath) {
        LogUtil.d("with : " + resourcePath);


        // 音効果再生の設定が「再生しない」的になっている場合は再生しない
        if(!PreferenceManager.getInstance().isSeEnabled(mContext)) {
            return;
        }

        SoundStatus status = mSoundIdMap.get(resourcePath);
        // A repeated prepare for the same path does nothing, so each path is loaded once; a
        // prepare made while sound effects are off adds no entry, so a later play of that path is
        // silent.
        if(status == null) {
            // 新規登録
            mSoundIdMap.put(resourcePath, new SoundStatus());
            // キャッシュ処理、読み込み、登録を行う
            SoundLoadTask task = new SoundLoadTask(resourcePath);
            task.execute(resourcePath);
        }
    }

    /**
     * リソースを再生します
     * @param resourcePath
     */
    public void play(final String resourcePath) {

        if(resourcePath == null || "".equals(resourcePath)) {
            throw new IllegalArgumentException("resourcePath cannot be empty.");
        }

        // 音効果再生の設定が「再生しない」的になっている場合は再生しない
        if(!PreferenceManager.getInstance().isSeEnabled(mContext)) {
            return;
        }
        LogUtil.d("with : " + resourcePath);
        if (readyToPlay(resourcePath)) {
            SoundStatus status = mSoundIdMap.get(resourcePath);
            LogUtil.d("ready to play.");
            // Left and right volume are 1.0, priority is 0, loop is 0 so it plays once, and the
            // rate is 1.0.
            mSoundPool.play(status.getSoundId(), 1.0f, 1.0f, 0, 0, 1.0f);
        } else {
            // リソースファイルがまだ準備できていない場合は、読み込み完了時に再生するようフラグを立てる
            SoundStatus status = mSoundIdMap.get(resourcePath);
            if(status != null) {
                // A sound whose load completes later plays once from onLoadComplete; if play is
                // called again before then, it only sets the same flag again.
                if(!status.isLoaded) {
                    status.needPlayOnLoadComplete = true;
                }
            }
        }
    }

    /**
     * 再生してもよい状態か判断します.
     * リソースがダウンロード済み、かつメモリ上に保持済みである状態
     * @param targetUrl
     * @return 再生してもよい状態ならtrue、ダメならfalse
     */
    protected boolean readyToPlay(final String targetUrl) {
        // Throws on a null or empty path and returns false for a path that was never prepared.
        if(targetUrl == null || "".equals(targetUrl)) {
            throw new IllegalArgumentException("targetUrl cannot be empty.");
        }
        SoundStatus status = mSoundIdMap.get(targetUrl);
        if(status != null) {
            return status.isLoaded;
        } else {
            LogUtil.d("parepare unfortunatelly : " + targetUrl);
        }
        return false;
    }

    @Override
    public synchronized void onLoadComplete(SoundPool pool, int soundId, int status) {
        // A nonzero status is a failed load, which leaves the entry unloaded, so later play calls
        // only set the pending flag.
        if(status != 0) {
            // error;
            return;
        }

        LogUtil.d("with soundId : " + soundId + " , status : " + status);
        // The map is keyed by path, so the entry for a sound id is found by scanning every value.
        for (SoundStatus soundStatus : mSoundIdMap.values()) {
            if (soundStatus != null) {
                if (soundId == soundStatus.getSoundId()) {

                    // The isLoaded check makes only the first completion for an entry run its
                    // pending play.
                    if (!soundStatus.isLoaded()) {
                        soundStatus.isLoaded = true;
                        if (soundStatus.needPlayOnLoadComplete()) {
                            mSoundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Per-path state: the task writes soundId, onLoadComplete sets isLoaded, and play sets
     * needPlayOnLoadComplete, each through the fields directly.
     */
    class SoundStatus {

        public SoundStatus() {
        }

        private int soundId;
        private boolean isLoaded = false;
        private boolean needPlayOnLoadComplete = false;

        public int getSoundId() {
            return soundId;
        }

        public boolean isLoaded() {
            return isLoaded;
        }

        public boolean needPlayOnLoadComplete() {
            return needPlayOnLoadComplete;
        }
    }

    /**
     * Runs the download and the SoundPool load off the main thread; prepare passes the same path
     * to the constructor and to execute.
     */
    class SoundLoadTask extends AsyncTask<String, Void, Void> {

        private final String mUrl;

        public SoundLoadTask(String resouceUrl) {
            this.mUrl = resouceUrl;
        }

        @Override
        protected Void doInBackground(String ... params) {
            // ファイルのキャッシュチェック
            File file = null;
            String cachePath = ResourceManager.getInstance().findPathForCacheFile(mUrl);
            if(cachePath != null) {
                LogUtil.d("cache file exist : " + cachePath);
            }
            String filePath = null;
            try {
                // ファイルを読み込み、再生可能にしておく
                // 登録は非同期でおこなう
                LogUtil.d("cache file is not exist. download from : " + mUrl);
                file = ResourceManager.getInstance().writeCacheFile(mUrl);
                filePath = file.getAbsolutePath();
            } catch (IOException e) {
                // ダウンロード失敗は諦める
                LogUtil.e("error with sound download : " + params[0], e);
                // When the download fails, the URL itself is handed to SoundPool.load as a file
                // path.
                filePath = mUrl;
            }
            // The lock holds onLoadComplete back until the id returned by load() is stored, so a
            // quick completion still finds its entry.
            synchronized (SoundEffectController.this) {
                // SoundPoolにファイルを登録する
                int soundId = mSoundPool.load(filePath, DEFAULT_SOUND_PRIORITY);

                LogUtil.d("file load complete : " + filePath + " , with soundId : " + soundId);

                SoundStatus status = mSoundIdMap.get(mUrl);
                if(status != null) {
                    // 読み込みが完結したので、メモリ上に展開
                    status.soundId = soundId;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }
}
