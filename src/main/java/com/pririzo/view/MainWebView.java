/*
 * Configures a WebView entirely in its constructor: JavaScript, DOM storage, database and app
 * cache are enabled, viewport scaling follows static checks on WebViewFragment, and the background
 * and layer type depend on the device model, API level and a stored preference. A chrome client
 * sends page console output to LogUtil and shows JavaScript alerts as native dialogs only in
 * debuggable builds. Callers can pin either scroll axis through two flags, which onScrollChanged
 * enforces by snapping that axis back to 0. The view also stores a reward listener for other code
 * to set and read.
 */
package com.pririzo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pririzo.PreferenceManager;
import com.pririzo.fragment.WebViewFragment;

import jp.co.evbelio.android.listener.AteamIdRewardListener;
import jp.co.evbelio.util.ApplicationUtil;
import jp.co.evbelio.util.LogUtil;

public class MainWebView extends WebView implements View.OnLongClickListener{
    /**
     * Both axes start enabled, so the view scrolls freely until a caller turns one off; the flags
     * are read on every scroll change.
     */
    private boolean mVerticalScrollEnabled = true;
    private boolean mHorizontalScrollEnabled = true;
    private AteamIdRewardListener mAteamRewardListener;

    public MainWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Setup runs in the constructor, so an instance inflated from XML is configured before any
        // URL can be loaded.
        initWebView();
    }



    private void initWebView() {
        setVerticalScrollbarOverlay(true);
        setHorizontalScrollBarEnabled(false);
        setVisibility(View.VISIBLE);
        setWebChromeClient(createWebChromeClient());
        initWebSettings();
        // Registering itself lets onLongClick decide by API level whether a long press is
        // consumed.
        setOnLongClickListener(this);
        setBackgroundTransparent();
    }

    @SuppressWarnings("deprecation")
    private void setBackgroundTransparent() {
        LogUtil.d("MODEL = " + Build.MODEL);
        // On this one model the background is black at alpha 16 of 255 rather than fully
        // transparent.
        if ("P-01D".equals(Build.MODEL)) {
            setBackgroundColor(Color.argb(16, 0, 0, 0));
        }
        else {
            setBackgroundColor(Color.TRANSPARENT);
        }
        // setLayerType exists only from Honeycomb, so older versions skip layer selection; a
        // hardware layer needs both Jelly Bean or later and the stored preference, and every other
        // case, including Honeycomb through Ice Cream Sandwich, gets a software layer.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && PreferenceManager.getInstance().isHardwareAccelerated(getContext())) {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            else {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    private WebChromeClient createWebChromeClient() {
        // Read once when the client is built and captured by the anonymous class, so each alert
        // does not query it again.
        final boolean DEBUG = ApplicationUtil.isDebuggable(getContext());
        return new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(final ConsoleMessage cm) {
                LogUtil.d(cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                // Returning true marks the message handled, so it is reported only through
                // LogUtil.
                return true;
            }

            //javascript: でコンソールにメッセージは乏しいのでデバッグ時はグラフィカルに表示(alert)
            @Override
            public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
                if (DEBUG) {
                    new AlertDialog.Builder(view.getContext())
                            .setMessage(message)
                            .setPositiveButton("OK", null)
                            .show();
                    // Confirming right away releases the page's blocking alert call without
                    // waiting for the OK button, and returning true stops the WebView from showing
                    // its own dialog; the false branch leaves the default handling.
                    result.confirm();
                    return true;
                }
                else {
                    return false;
                }
            }
        };
    }

    @SuppressWarnings("deprecation")
    private void initWebSettings() {
        final WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSupportZoom(true);
        // データベース設定
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath("/data/data/" + getContext().getPackageName() + "/databases");
        // HTML5のlocalStorage対応
        webSettings.setDomStorageEnabled(true);
        //cache
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setAppCachePath("/data/data/"
                + getContext().getPackageName() + "/cache");
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NORMAL);

        // With manual resizing, wide viewport needs Ice Cream Sandwich and a page that is not
        // viewport dependent, and overview mode needs Jelly Bean; otherwise both are enabled
        // unconditionally and the initial scale is set to 1 percent.
        if (WebViewFragment.needResizeViewportManually()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !WebViewFragment.isViewportDependent()) {
                webSettings.setUseWideViewPort(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setLoadWithOverviewMode(true);
            }
        }
        else {
            setInitialScale(1);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
    }

    @Override
    protected void onScrollChanged(final int left, final int top, final int oldLeft, final int oldTop) {
        // 片方が無効化されている場合、無効化方向の座標は常に０
        if (!mHorizontalScrollEnabled || !mVerticalScrollEnabled) {
            // For example, with horizontal scrolling off, a move to (120, 300) is snapped to (0,
            // 300).
            final int modifiedLeft = mHorizontalScrollEnabled? left: 0;
            final int modifiedTop = mVerticalScrollEnabled? top: 0;
            try {
                // scrollTo can lead back into onScrollChanged, so a StackOverflowError from that
                // nesting is logged instead of propagating.
                scrollTo(modifiedLeft, modifiedTop);
            } catch (final StackOverflowError ex) {
                // StackOverflowError はログに出して握りつぶす
                LogUtil.e(ex.getMessage());
            }
        }

        // The superclass receives the original coordinates, not the snapped ones.
        super.onScrollChanged(left, top, oldLeft, oldTop);
    }

    public boolean isHorizontalScrollEnabled() {
        return mHorizontalScrollEnabled;
    }

    public boolean isVerticalScrollEnabled() {
        return mVerticalScrollEnabled;
    }

    public void setHorizontalScrollEnabled(final boolean horizontalScrollEnabled) {
        mHorizontalScrollEnabled = horizontalScrollEnabled;
    }

    public void setVerticalScrollEnabled(final boolean verticalScrollEnabled) {
        mVerticalScrollEnabled = verticalScrollEnabled;
    }

    @Override
    public boolean onLongClick(final View view) {
        LogUtil.d();
        // JELLY_BEAN 未満では長押しを消費する
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    //Ateam Idからの報酬受け取りリスナーを管理
    public void setAteamRewardListener(AteamIdRewardListener listener) {
        mAteamRewardListener = listener;
    }

    public AteamIdRewardListener getAteamRewardListener() {
        return mAteamRewardListener;
    }

}
