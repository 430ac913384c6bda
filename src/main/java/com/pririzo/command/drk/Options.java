/*
 * Holds three JavaScript callbacks that the page registers through cbSuccess, cbError and
 * cbFinished. It runs them in the WebView when the MediaPlayer it listens to reports that playback
 * is prepared, has failed or has completed. Each callback is stored as a javascript: URL that
 * wraps the decoded code in parentheses and calls it at once, and a later registration replaces
 * the earlier one.
 */
package com.pririzo.command.drk;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.pririzo.command.Command;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.co.evbelio.util.LogUtil;

/**
 * 動画再生のコールバックを WebView に通知するコマンドです。
 */
public class Options extends Command implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    //オプションOP
    protected String mSuccessCallback;
    protected String mErrorCallback;
    protected String mFinishedCallback;

    //エンコード
    private final String URL_ENCODING = "UTF-8";
    
    /**
     * 一度だけのメソッド-OP読み込み成功
     * @param args URLエンコードされたJSコード
     */
    public void cbSuccess(String[] args)
    {
        try
        {
            // args[1] carries the URL-encoded function and args[0] is not read. For example,
            // "function()%7Bf()%7D" becomes "javascript:(function(){f()})();". If decoding fails,
            // the field keeps its earlier value.
            mSuccessCallback = "javascript:("+URLDecoder.decode(args[1], URL_ENCODING)+")();";
        }
        catch (UnsupportedEncodingException e)
        {
            LogUtil.e(e);
        }
    }

    /**
     * 一度だけのメソッド-読み込み失敗
     * @param args URLエンコードされたJSコード
     */
    public void cbError(String[] args)
    {
        try
        {
            mErrorCallback = "javascript:("+URLDecoder.decode(args[1], URL_ENCODING)+")();";
        }
        catch (UnsupportedEncodingException e)
        {
            LogUtil.e(e);
        }
    }

    /**
     * 一度だけのメソッド-OP終了
     * @param args URLエンコードされたJSコード
     */
    public void cbFinished(String[] args)
    {
        try
        {
            mFinishedCallback = "javascript:("+URLDecoder.decode(args[1], URL_ENCODING)+")();";
        }
        catch (UnsupportedEncodingException e)
        {
            LogUtil.e(e);
        }
    }

    /*
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
     * @param mediaPlayer 動画再生Player
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        getWebView().loadUrl(mFinishedCallback);
        // After running the finish callback, completion also makes the WebView visible again.
        getWebView().setVisibility(View.VISIBLE);
    }

    /*
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
     * @param mediaPlayer 動画再生Player
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        getWebView().loadUrl(mSuccessCallback);
    }

    /*
     * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
     * @param mediaPlayer 動画再生Player
     * @param what エラータイプ
     * @param extra 詳細
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
    {
        getWebView().loadUrl(mErrorCallback);
        // Returning false makes MediaPlayer go on to call onCompletion, so after an error the
        // finish callback also runs and the WebView is shown.
        return false;
    }

    @Override
    public void execute(String funcName, String[] args)
    {
    }

    public void fnTypes(String[] args)
    {
    }

    public void play(String[] args)
    {
    }

    public void prepare(String[] args)
    {
    }

    public void stop(String[] args)
    {
    }

    public void setVideoView(VideoView videoView)
    {
    }
}
