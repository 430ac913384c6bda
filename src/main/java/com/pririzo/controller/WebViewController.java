/*
 * Lazily created singleton that routes URL loads to the fragment registered under
 * WebViewFragment.TAG. When that fragment is resumed, the URL goes to it directly. Otherwise the
 * URL is handed to it first, and the fragment is then swapped back into the main screen container.
 */
package com.pririzo.controller;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pririzo.R;
import com.pririzo.fragment.WebViewFragment;

/**
 * WebViewの制御を担うコントローラ
 */
public class WebViewController {

    private static WebViewController instance;

    private WebViewController() {}

    public static WebViewController getInstance() {
        if (instance == null) {
            instance = new WebViewController();
        }
        return instance;
    }

    public void loadUrl(FragmentManager fragmentManager, String url) {
        if (fragmentManager == null) {
            throw new IllegalArgumentException("manager cannot be empty.");
        }
        // The lookup is by tag, so this finds the fragment only if it was previously added under
        // WebViewFragment.TAG.
        WebViewFragment fragment = (WebViewFragment)fragmentManager.findFragmentByTag(WebViewFragment.TAG);
        if (!fragment.isResumed()) {
            // 表示前に次のURLを渡し、Fragmentを差し替えて次の画面へ遷移させる
            fragment.setUrl(url);
            // The native screen came in on the back stack; popping it brings this fragment back.
            fragmentManager.popBackStack();
            // popBackStack only enqueues the pop. This replace is committed after it, so the
            // fragment manager applies both in that order.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_main_screen, fragment, WebViewFragment.TAG);
            transaction.commit();
        } else {
            // A resumed fragment is already on screen, so no transaction is needed and the URL is
            // loaded in place.
            fragment.loadUrl(url);
        }
    }

    /**
     * Passes null as the URL, so whichever branch loadUrl takes, the fragment receives null.
     */
    public void loadLastUrl(FragmentManager fragmentManager) {
        loadUrl(fragmentManager, null);
    }

}
