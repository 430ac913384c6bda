/*
 * Runs the monster sub-menu panel, which is shown and hidden by MainFragment. Each button in the
 * panel opens a page in the shared web view. On click, the button's URL key is resolved in
 * ResourceManager, and the URL is passed with this fragment's FragmentManager to
 * WebViewController.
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

/**
 * モンスターサブメニューボタン群を制御するフラグメントです
 */
public final class MonsterButtonFragment extends Fragment {
	private boolean isInitialized = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d("onCreateView");
		return inflater.inflate(R.layout.fragment_monster_button, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LogUtil.d("onViewCreated");
		// The panel is hidden at setup so that MainFragment.toggleMonsterMenu sees GONE on its
		// first call and opens it.
		if (isInitialized != true) {
			// 最初は非表示
			view.setVisibility(View.GONE);
			
			// モンスターサブメニューボタンの設定
			View submenuDeckButton = view.findViewById(R.id.sub_deck);
			// A button is bound only if it is present in the layout. Keys do not always match view
			// ids: the synergy button uses "awake_point" and the sell button uses "monster".
			if (submenuDeckButton != null) {bindListenerToOpenUrl(submenuDeckButton, "deck");}
			
			View submenuSynergyButton = view.findViewById(R.id.sub_synergy);
			if (submenuSynergyButton != null) {bindListenerToOpenUrl(submenuSynergyButton, "awake_point");}
			
			View submenuSellButton = view.findViewById(R.id.sub_sell);
			if (submenuSellButton != null) {bindListenerToOpenUrl(submenuSellButton, "monster");}
			
			View submenuStorageButton = view.findViewById(R.id.sub_storage);
			if (submenuStorageButton != null) {bindListenerToOpenUrl(submenuStorageButton, "storage");}
			
			View submenuSacrificeButton = view.findViewById(R.id.sub_sacrifice);
			if (submenuSacrificeButton != null) {bindListenerToOpenUrl(submenuSacrificeButton, "sacrifice");}
			
			View submenuEvolutionButton = view.findViewById(R.id.sub_evolution);
			if (submenuEvolutionButton != null) {bindListenerToOpenUrl(submenuEvolutionButton, "evolution");}
			
			View submenuExEvolutionButton = view.findViewById(R.id.sub_ex_evolution);
			if (submenuExEvolutionButton != null) {bindListenerToOpenUrl(submenuExEvolutionButton, "ex_evolution");}
			
			View submenuDeifyButton = view.findViewById(R.id.sub_divine_evolution);
			if (submenuDeifyButton != null) {bindListenerToOpenUrl(submenuDeifyButton, "divine_evolution");}
			
			View submenuInheritSkillButton = view.findViewById(R.id.sub_inherit_skill);
			if (submenuInheritSkillButton != null) {bindListenerToOpenUrl(submenuInheritSkillButton, "inherit_skill");}
			
			View submenuSkillChangeButton = view.findViewById(R.id.sub_wrath_skill_change);
			if (submenuSkillChangeButton != null) {bindListenerToOpenUrl(submenuSkillChangeButton, "wrath_skill_change");}
			
			View submenuPawnSlotButton = view.findViewById(R.id.sub_pawn_slot);
			if (submenuPawnSlotButton != null) {bindListenerToOpenUrl(submenuPawnSlotButton, "pawn_slot");}
			
			View submenuLimitBreakButton = view.findViewById(R.id.sub_limit_break);
			if (submenuLimitBreakButton != null) {bindListenerToOpenUrl(submenuLimitBreakButton, "limit_break");}
		}
	}

	/**
	 * 指定したURLを開くクリックリスナーを対象のViewにバインドします
	 * @param view クリックリスナーを設定するView
	 * @param urlKey 開くURLのキー
	 */
	private void bindListenerToOpenUrl(View view, final String urlKey) {
		
		// クリック時に指定URLを開く リスナーを設定
		view.setOnClickListener(new View.OnClickListener() {
			
			// Each listener captures its own final urlKey, so one listener class serves all twelve
			// buttons.
			@Override
			public void onClick(View view) {
				openUrlWebView(urlKey);
			}
		});
	}
	
	/**
	 * 指定したURLをWEBViewで開きます
	 * @param urlKey urlをResourceManagerから取得する為のキー
	 */
	private void openUrlWebView(String urlKey) {
		// The key is resolved at click time, not when the listener is bound.
		final String url = ResourceManager.getInstance().getUrl(urlKey);
		
		WebViewController controller = WebViewController.getInstance();
		// getFragmentManager() is the manager this fragment was added to, the same one
		// MainFragment used for its transaction.
		controller.loadUrl(getFragmentManager(), url);
	}
}
