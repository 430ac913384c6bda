/*
 * Turns bridge commands into sound-effect calls on the SoundEffectController singleton, which must
 * be initialized first. execute routes only prepare and play, and each URL-decodes args[0] as
 * UTF-8 and passes the resulting path on. cbSuccess, cbError and cbFinished decode args[1], wrap
 * it as a self-calling javascript: URL and store it in a field. stop and fnTypes have empty
 * bodies.
 */
package com.pririzo.command.gap;

import com.pririzo.command.Command;
import com.pririzo.controller.SoundEffectController;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.co.evbelio.util.LogUtil;

public class Sound extends Command {

    private static Sound instance;

    // callback
    protected String mSuccessCallback;
    /**
     * Each callback field holds a complete javascript: URL and stays null until its cb method is
     * called.
     */
    protected String mErrorCallback;
    protected String mFinishedCallback;

    private final String URL_ENCODING = "UTF-8";

    Sound() {
    }

    public static Sound getInstance() {
        if (instance == null) {
            instance = new Sound();
        }
        return instance;
    }

    /**
     * 初期化
     * @param args
     */
    public void prepare(String[] args) {
        try {
            // URLデコード
            String decoded = URLDecoder.decode(args[0], URL_ENCODING);
            LogUtil.d("with : " + decoded);
            // getInstance throws RuntimeException when SoundEffectController.init has not run.
            SoundEffectController.getInstance().prepare(decoded);
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
        }
    }

    /**
     * 再生
     * @param args
     */
    public void play(String[] args) {
        try {
            // URLデコード
            String decoded = URLDecoder.decode(args[0], URL_ENCODING);
            LogUtil.d("with : " + decoded);
            // A path that was never prepared is neither loaded nor played by the controller.
            SoundEffectController.getInstance().play(decoded);
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
        }
    }

    /**
     * 停止
     * @param args
     */
    public void stop(String[] args) {
    }

    /**
     * サポート形式について
     * @param args
     */
    public void fnTypes(String[] args) {
    }

    /**
     * 再生成功時のコールバック
     * @param args
     */
    public void cbSuccess(String[] args) {
        try {
            // Reads the second argument, not the first; a decoded value of function(){done()} is
            // stored as javascript:(function(){done()})();.
            String callback =  URLDecoder.decode(args[1], URL_ENCODING);
            mSuccessCallback = "javascript:(" + callback + ")();";
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
        }
    }

    /**
     * 再生失敗時のコールバック
     * @param args
     */
    public void cbError(String[] args) {
        try {
            String callback =  URLDecoder.decode(args[1], URL_ENCODING);
            mErrorCallback = "javascript:(" + callback + ")();";
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
        }
    }

    /**
     * 再生完了時のコールバック
     * @param args
     */
    public void cbFinished(String[] args) {
        try {
            String callback =  URLDecoder.decode(args[1], URL_ENCODING);
            mFinishedCallback = "javascript:(" + callback + ")();";
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void execute(String methodName, String[] args) {
        // Only prepare and play are reachable through execute, and other names throw
        // IllegalArgumentException.
        if ("prepare".equals(methodName)) {
            prepare(args);
        } else if ("play".equals(methodName)) {
            play(args);
        } else {
            throw new IllegalArgumentException("unknown method name : " + methodName);
        }
    }
}
