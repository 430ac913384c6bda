package com.pririzo.command;

import android.webkit.WebView;

/**
 * JavaScript からの関数呼び出しを受け取るクラスに継承してもらうための抽象クラスです。
 */
public abstract class Command
{
    protected WebView mWebView;

    /**
     * コンストラクタです。
     */
    public Command()
    {
    }

    public void setWebView(WebView webView)
    {
        mWebView = webView;
    }

    public WebView getWebView()
    {
        return mWebView;
    }

    /**
     * このクラスを継承したクラスで JavaScript からの関数呼び出しを呼ばれる関数です。
     *
     * @param funcName 関数名
     * @param args 関数の引数
     */
    public abstract void execute(String funcName, String[] args);
}
