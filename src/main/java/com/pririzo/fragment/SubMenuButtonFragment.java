/*
 * Builds a sub-menu panel whose buttons each open a web page. Each known child view found in the
 * layout gets a click listener; on click it looks up a URL in ResourceManager by a fixed key and
 * hands it to WebViewController. The panel is hidden on creation, and the bindings happen only
 * while isInitialized is false. Child views missing from the layout are skipped.
 */
package com.pririzo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririzo.R;
import com.pririzo.controller.WebViewController;
import com.pririzo.resource.ResourceManager;

import jp.co.evbelio.util.LogUtil;

public class SubMenuButtonFragment extends Fragment {

    private boolean isInitialized = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.d("onCreateView");
        return inflater.inflate(R.layout.fragment_sub_menu_button, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.d("onViewCreated");
        // When isInitialized is true, the method returns before hiding the view or binding any
        // listener.
        if (isInitialized) {
            return;
        } else {
            // The panel starts as GONE; nothing in this class makes it visible again.
            view.setVisibility(View.GONE);
        }
        
        // Each block below pairs one view id with one URL key, and the null check lets the layout
        // omit any of these buttons.
        View subItemView = null;
        
        final String KEY_GUILD = "guild";
        subItemView = view.findViewById(R.id.sub_guild);
        if (subItemView != null) {
            bindListenerToOpenUrl(subItemView, KEY_GUILD);
        }
        
        final String KEY_EXPEDITION = "expedition";
        subItemView = view.findViewById(R.id.sub_raid);
        if (subItemView != null) {
            bindListenerToOpenUrl(subItemView, KEY_EXPEDITION);
        }
        
        final String KEY_PRESENTBOX = "presentbox";
        subItemView = view.findViewById(R.id.sub_present_box);
        if (subItemView != null) {
            bindListenerToOpenUrl(subItemView, KEY_PRESENTBOX);
        }
        
        final String KEY_COLLECTION = "achievement";
        subItemView = view.findViewById(R.id.sub_collection);
        if (subItemView != null) {
            bindListenerToOpenUrl(subItemView, KEY_COLLECTION);
        }
        
        final String KEY_OPTION_SETTING = "option";
        subItemView = view.findViewById(R.id.sub_option);
        if (subItemView != null) {
            bindListenerToOpenUrl(subItemView, KEY_OPTION_SETTING);
        }
        
        final String KEY_HELP = "help";
        subItemView = view.findViewById(R.id.sub_help);
        if (subItemView != null) {
            bindListenerToOpenUrl(subItemView, KEY_HELP);
        }
        
        final String KEY_FRIENDS = "friends";
        subItemView = view.findViewById(R.id.sub_friend);
        if (subItemView != null) {
            bindListenerToOpenUrl(subItemView, KEY_FRIENDS);
        }
        
        final String KEY_RELICA = "relica";
        subItemView = view.findViewById(R.id.sub_relica);
        if (subItemView != null) {
            bindListenerToOpenUrl(subItemView, KEY_RELICA);
        }
        
        final String KEY_PROFILE = "profile";
        subItemView = view.findViewById(R.id.sub_profile);
        if (subItemView != null) {
            bindListenerToOpenUrl(subItemView, KEY_PROFILE);
        }
        
        //ジュエルはpointshopで開く
        final String KEY_JEWEL = "pointshop";
        subItemView = view.findViewById(R.id.sub_jewel);
        if (subItemView != null) {
            bindListenerToOpenUrl(subItemView, KEY_JEWEL);
        }
        
        final String KEY_ITEM = "item";
        subItemView = view.findViewById(R.id.sub_item);
        if (subItemView != null) {
            bindListenerToOpenUrl(subItemView, KEY_ITEM);
        }
        
        final String KEY_SHOP = "shop";
        subItemView = view.findViewById(R.id.sub_shop);
        if (subItemView != null) {
            bindListenerToOpenUrl(subItemView, KEY_SHOP);
        }
        
        final String KEY_MARKET = "market";
        subItemView = view.findViewById(R.id.sub_market);
        if (subItemView != null) {
            bindListenerToOpenUrl(subItemView, KEY_MARKET);
        }
        
        final String KEY_BADGE = "badge";
        subItemView = view.findViewById(R.id.sub_badge);
        if (subItemView != null) {
            bindListenerToOpenUrl(subItemView, KEY_BADGE);
        }
        
        final String KEY_BBS = "bbs";
        subItemView = view.findViewById(R.id.sub_bbs);
        if (subItemView != null) {
            bindListenerToOpenUrl(subItemView, KEY_BBS);
        }
    }
    
    /**
     * viewにクリックリスナーを登録する
     * @param view クリックされるview
     * @param urlKey クリック時に開くURLのキー
     */
    private void bindListenerToOpenUrl(View view, final String urlKey) {
        // The key is captured rather than the URL, so the URL is resolved at click time and
        // reflects whatever ResourceManager holds then.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrlWebView(urlKey);
            }
        });
    }

    /**
     * サブボタン押下でwebviewにURLを送ります。
     * 
     * @param urlKey
     */
    private void openUrlWebView(String urlKey) {
        // Resolves the key to a URL and loads it through this fragment's manager, in the same way
        // PurchaseFragment opens its info page.
        String url = ResourceManager.getInstance().getUrl(urlKey);
        WebViewController.getInstance().loadUrl(getFragmentManager(), url);
    }
}
