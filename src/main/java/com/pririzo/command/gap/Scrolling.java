/*
 * Lets web-page JavaScript turn the web view's horizontal and vertical scrolling, and their
 * scroll-bar indicators, on or off through the ScrollingController singleton, and query each
 * setting. Setters read a flag from arguments[0], where "1" means on. Queries answer by passing a
 * navigator.scrolling successCallback_ script with 1 or 0 to ScrollingController.script. prepare
 * sets vertical scrolling on and horizontal scrolling off, and leaves the indicators unchanged.
 */
package com.pririzo.command.gap;

import com.pririzo.command.Command;
import com.pririzo.controller.ScrollingController;

public class Scrolling extends Command {
    /** シングルトン. */
    private static Scrolling instance = null;

    /**
     * コンストラクタ(シングルトンの為、外部からnewできない).
     */
    Scrolling() {
        // do nothing.
    }

    public static Scrolling getInstance() {
        if (instance == null) {
            instance = new Scrolling();
        }
        return instance;
    }

    /** {@inheritDoc} */
    @Override
    public void execute(String methodName, String[] arguments) {
        // Dispatches by method name. The query methods take no arguments, and unknown names throw
        // IllegalArgumentException.
        if ("prepare".equals(methodName)) {
            prepare(arguments);
        } else if ("testEnableHorizontalScroll".equals(methodName)) {
            testEnableHorizontalScroll();
        } else if ("testEnableVerticalScroll".equals(methodName)) {
            testEnableVerticalScroll();
        } else if ("setHorizontalScroll".equals(methodName)) {
            setHorizontalScroll(arguments);
        } else if ("setVerticalScroll".equals(methodName)) {
            setVerticalScroll(arguments);
        } else if ("testEnableHorizontalIndicator".equals(methodName)) {
            testEnableHorizontalIndicator();
        } else if ("testEnableVerticalIndicator".equals(methodName)) {
            testEnableVerticalIndicator();
    	} else if ("setHorizontalIndicator".equals(methodName)) {
    		setHorizontalIndicator(arguments);
        } else if ("setVerticalIndicator".equals(methodName)) {
            setVerticalIndicator(arguments);
        } else {
            throw new IllegalArgumentException("unknown method name : " + methodName);
        }
    }

    /**
     * 設定メソッド
     * @param arguments 引数
     */
    void prepare(String[] arguments) {
        // Page defaults: vertical scrolling on, horizontal scrolling off.
        ScrollingController.getInstance().setVerticalScrollEnabled(true);
        ScrollingController.getInstance().setHorizontalScrollEnabled(false);
    }

    //=============================================================
    // javascriptから呼び出すメソッド
    //=============================================================
    /**
     * 横インディケータ表示設定.
     * @param arguments プラグインの引数
     */
    private void setHorizontalIndicator(String[] arguments) {
        // Null or empty arguments throw IllegalArgumentException before the controller is touched.
        if(arguments == null || arguments.length == 0) {
            throw new IllegalArgumentException("args is null.");
        }

        // Only the exact string "1" enables the indicator; "true", "0" or "" all disable it.
        boolean enabled = "1".equals(arguments[0]);
        ScrollingController.getInstance().setHorizontalScrollBarEnabled(enabled);
    }

    /**
     * 縦インディケータ表示設定.
     * @param arguments プラグインの引数
     */
    private void setVerticalIndicator(String[] arguments) {
        if(arguments == null || arguments.length == 0) {
            throw new IllegalArgumentException("args is null.");
        }

        // Same "1" rule as the horizontal indicator.
        boolean enabled = "1".equals(arguments[0]);
        ScrollingController.getInstance().setVerticalScrollBarEnabled(enabled);
    }

    /**
     * 縦インディケータ有効?
     */
    void testEnableVerticalIndicator() {
        // For example, an enabled indicator sends
        // navigator.scrolling.successCallback_testEnableVerticalIndicator(1);.
        boolean enabled = ScrollingController.getInstance().isVerticalScrollBarEnabled();
        ScrollingController.getInstance().script("navigator.scrolling.successCallback_testEnableVerticalIndicator("
                + (enabled ? 1 : 0) + ");");
    }

    /**
     * 横インディケータ有効?
     */
    void testEnableHorizontalIndicator() {
        // Reports 1 or 0 in the same way, for the horizontal scroll bar.
        boolean enabled = ScrollingController.getInstance().isHorizontalScrollBarEnabled();
        ScrollingController.getInstance().script("navigator.scrolling.successCallback_testEnableHorizontalIndicator("
                + (enabled ? 1 : 0) + ");");
    }

    /**
     * 横スクロール有効?
     */
    void testEnableHorizontalScroll() {
        // Reports whether horizontal scrolling itself is enabled, separately from its indicator.
        boolean enabled = ScrollingController.getInstance().isHorizontalScrollEnabled();
        ScrollingController.getInstance().script("navigator.scrolling.successCallback_testEnableHorizontalScroll("
                + (enabled ? 1 : 0) + ");");
    }

    /**
     * 縦スクロール有効?
     */
    void testEnableVerticalScroll() {
        boolean enabled = ScrollingController.getInstance().isVerticalScrollEnabled();
        ScrollingController.getInstance().script("navigator.scrolling.successCallback_testEnableVerticalScroll("
                + (enabled ? 1 : 0) + ");");
    }

    /**
     * 横スクロール設定.
     */
    void setHorizontalScroll(String[] arguments) {
        if(arguments == null || arguments.length == 0) {
            throw new IllegalArgumentException("args is null.");
        }

        // Only "1" enables horizontal scrolling; any other string disables it.
        ScrollingController.getInstance().setHorizontalScrollEnabled("1".equals(arguments[0]));
    }

    /**
     * 縦スクロール設定.
     */
    void setVerticalScroll(String[] arguments) {
        // Same null and empty check as the other setters.
        if(arguments == null || arguments.length == 0) {
            throw new IllegalArgumentException("args is null.");
        }

        // Only "1" enables vertical scrolling; any other string disables it.
        ScrollingController.getInstance().setVerticalScrollEnabled("1".equals(arguments[0]));
    }
}
