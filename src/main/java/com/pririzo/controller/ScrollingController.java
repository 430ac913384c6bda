/*
 * Wraps the activity's MainWebView found under R.id.browser to read and set its scrollbar and
 * scroll flags and to run JavaScript in it. init throws RuntimeException when the view is missing
 * or is not a MainWebView, and on later calls it binds the new view to the same instance.
 * getInstance throws until init has succeeded once. Each other method forwards straight to the
 * current web view.
 */
package com.pririzo.controller;

import android.app.Activity;
import android.view.View;

import com.pririzo.R;
import com.pririzo.view.MainWebView;

/**
 * スクロールを管理するコントローラ.
 *
 */
public class ScrollingController {

	/**
	 * Replaced on each init, so all calls act on the view of the most recent activity.
	 */
	private MainWebView mWebView;

	private static ScrollingController instance;

	/**
	 * コンストラクタ.
	 * @param webview
	 */
	private ScrollingController(MainWebView webview) {
		setWebView(webview);
	}

	public static void init(Activity activity) {
		// outerWebViewの取得
		View browserView = activity.findViewById(R.id.browser);
		if (browserView == null) {
			throw new RuntimeException("Browser View is null.");
		}
		// Checked before the cast, so the wrong view type fails with this message instead of a
		// ClassCastException.
		if (!(browserView instanceof MainWebView)) {
			throw new RuntimeException("View entity is not a MainWebView.");
		}
		MainWebView webView = (MainWebView) browserView;

		if(instance == null) {
			instance = new ScrollingController(webView);
		} else {
			instance.setWebView(webView);
		}
	}

	/**
	 * webviewがなければオブジェクトも作成できない
	 * @param webView
	 */
	void setWebView(MainWebView webView) {
		mWebView = webView;
	}

	public static ScrollingController getInstance() {
		if(instance == null) {
			throw new RuntimeException("Resource is not instantiate yet.");
		}
		return instance;
	}

	/**
	 * 垂直スクロールバーが有効かどうかを取得します.
	 * @return
	 */
	public boolean isVerticalScrollBarEnabled() {
		// The scrollbar methods use the standard View flags that control whether scroll bars are
		// drawn.
		return mWebView.isVerticalScrollBarEnabled();
	}

	/**
	 * 水平スクロールバーが有効かどうかを取得します.
	 * @return
	 */
	public boolean isHorizontalScrollBarEnabled() {
		return mWebView.isHorizontalScrollBarEnabled();
	}

	/**
	 * 水平スクロールバーを有効にします.
	 * @param horizontalScrollbarEnabled
	 */
	public void setHorizontalScrollBarEnabled(final boolean horizontalScrollbarEnabled) {
		mWebView.setHorizontalScrollBarEnabled(horizontalScrollbarEnabled);
	}

	/**
	 * 垂直スクロールバーを有効にします.
	 * @param verticalScrollbarEnabled
	 */
	public void setVerticalScrollBarEnabled(final boolean verticalScrollbarEnabled) {
		mWebView.setVerticalScrollBarEnabled(verticalScrollbarEnabled);
	}

	/**
	 * 水平にスクロール有効かどうかを取得します.
	 * @return
	 */
	public boolean isHorizontalScrollEnabled() {
		// The scroll-enabled methods forward to MainWebView's own members, not to the View
		// scrollbar flags above.
		return mWebView.isHorizontalScrollEnabled();
	}

	/**
	 * 垂直にスクロール可能かどうかを取得します.
	 * @return
	 */
	public boolean isVerticalScrollEnabled() {
		return mWebView.isVerticalScrollEnabled();
	}

	/**
	 * 水平にスクロールできるようにします.
	 * @param horizontalScrollEnabled
	 */
	public void setHorizontalScrollEnabled(final boolean horizontalScrollEnabled) {
		mWebView.setHorizontalScrollEnabled(horizontalScrollEnabled);
	}

	/**
	 * 垂直にスクロールできるようにします.
	 * @param verticalScrollEnabled
	 */
	public void setVerticalScrollEnabled(final boolean verticalScrollEnabled) {
		mWebView.setVerticalScrollEnabled(verticalScrollEnabled);
	}

	/**
	 * JavaScriptを実行します.
	 * @param script
	 */
	public void script(final String script) {
		// Prefixes the scheme, so "foo()" becomes "javascript:foo()". Like any WebView call, this
		// must run on the main thread.
		// WebView内で直接スクリプト実行 
		mWebView.loadUrl("javascript:" + script);
	}
}
