/*
 * Plays bundled raw-resource videos for the web page and relays player events back as JavaScript.
 * The page registers its callbacks with cbSuccess, cbError and cbFinished, and its movie type with
 * fnTypes. It then calls prepare to build the resource URI, then play. MovieController reports
 * events through onPrepared, onCompletion and onError, and each loads the matching stored script.
 * All state sits in the shared instance, so the most recently registered callbacks and type apply
 * to every later play.
 */
package com.pririzo.command.gap;

import android.net.Uri;

import com.pririzo.command.Command;
import com.pririzo.controller.MovieController;
import com.pririzo.listener.MovieListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.co.evbelio.util.LogUtil;

public class Movie extends Command implements MovieListener {
    /** シングルトン. */
    private static Movie instance = null;

    /** 再生する動画の種類. */
    protected String mType;

    /** 再生する動画のuri. */
    protected Uri mUri;

    /** success cb. */
    protected String mSuccessCallback = null;

    /** finished cb. */
    protected String mFinishedCallback = null;

    /** error cb. */
    protected String mErrorCallback = null;

    /**
     * コンストラクタ(シングルトンの為、外部からnewできない).
     */
    Movie() {
        // do nothing.
    }

    public static Movie getInstance() {
        if (instance == null) {
            instance = new Movie();
        }
        return instance;
    }

    /**
     * 動画準備.
     * @param arguments プラグインの引数
     */
    public void prepare(String[] arguments) {
        MovieController.getInstance().prepare();

        String fileName = arguments[0].split("\\.")[0];
        mUri = Uri.parse("android.resource://"  + getApplicationPackageName()
                + "/raw/" + fileName);
    }

    private String getApplicationPackageName() {
        return mWebView.getContext().getPackageName();
    }

    /**
     * 動画再生.
     * @param arguments プラグインの引数
     */
    public void play(String[] arguments) {
        // When movies are disabled for mType, the video is skipped. The success and finished
        // callbacks then run in that order, as if playback had finished.
        if (!MovieController.getInstance().isMovieEnabled(mType)) {
            LogUtil.d("skip movie.");
            this.onPrepared();
            this.onCompletion();
        } else {
            // This instance is registered as the listener before playback starts, so the
            // controller's events reach the stored callbacks.
            MovieController.getInstance().setMovieListener(this);
            MovieController.getInstance().play(mUri);
        }
    }

    /**
     * 動画停止.
     * @param arguments プラグインの引数
     */
    public void stop(String[] arguments) {
        MovieController.getInstance().stop();
    }

    /**
     * success.
     * @param arguments プラグインの引数
     */
    public void cbSuccess(String[] arguments) {
        try {
            // arguments[1] is a URL-encoded JavaScript function. It is decoded and wrapped so it
            // is invoked immediately. For example, "function()%7Bdone()%7D" becomes
            // javascript:(function(){done()})();. A decoding failure is logged and leaves the
            // previous callback in place.
            mSuccessCallback = "javascript:(" + URLDecoder.decode(arguments[1], "UTF-8") + ")();";
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
        }
    }

    /**
     * error.
     * @param arguments プラグインの引数
     */
    public void cbError(String[] arguments) {
        try {
            // Same decoding and wrapping as cbSuccess; the result is run by onError.
            mErrorCallback = "javascript:(" + URLDecoder.decode(arguments[1], "UTF-8") + ")();";
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
        }
    }

    /**
     * finished.
     * @param arguments プラグインの引数
     */
    public void cbFinished(String[] arguments) {
        try {
            // Same decoding and wrapping as cbSuccess; the result is run by onCompletion and by a
            // skipped play.
            mFinishedCallback = "javascript:(" + URLDecoder.decode(arguments[1], "UTF-8") + ")();";
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
        }
    }

    /**
     * 動画タイプの設定.
     * @param arguments プラグインの引数
     */
    public void fnTypes(String[] arguments) {
        // Only arguments[1] is read. play later passes this value to isMovieEnabled.
        mType = arguments[1];
    }

    @Override
    public void onCompletion() {
        getWebView().loadUrl(mFinishedCallback);
    }

    @Override
    public void onPrepared() {
        getWebView().loadUrl(mSuccessCallback);
    }

    @Override
    public void onError(int what, int extra) {
        getWebView().loadUrl(mErrorCallback);
    }

    /** {@inheritDoc} */
    @Override
    public void execute(String methodName, String[] arguments) {
        if ("prepare".equals(methodName)) {
            prepare(arguments);
        } else if ("play".equals(methodName)) {
            play(arguments);
        } else if ("stop".equals(methodName)) {
            stop(arguments);
        } else if ("cbSuccess".equals(methodName)) {
            cbSuccess(arguments);
        } else if ("cbError".equals(methodName)) {
            cbError(arguments);
        } else if ("cbFinished".equals(methodName)) {
            cbFinished(arguments);
        } else if ("fnTypes".equals(methodName)) {
            fnTypes(arguments);
        } else {
            throw new IllegalArgumentException("unknown method name : " + methodName);
        }
    }
}
