/*
 * Shows the main navigation bar and wires up its six buttons. Four of them open a page in the
 * shared web view: a URL key is resolved through ResourceManager and the URL is handed to
 * WebViewController. The monster and menu buttons open no page; they ask the MainFragment in the
 * same FragmentManager to toggle their sub-menu panels. MainFragment in turn reads those two
 * button views back through the package methods to mark them selected, and can enable or disable
 * all six buttons at once.
 */
package com.pririzo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririzo.R;
import com.pririzo.controller.WebViewController;
import com.pririzo.resource.ResourceManager;

public final class MainButtonFragment extends Fragment {
	protected static final String TAG = MainButtonFragment.class.getSimpleName();
	/**
	 * Set to true at the end of the first onViewCreated of this instance, so listener binding runs
	 * only on that first call.
	 */
	private boolean isInitialized = false;
	/**
	 * Found by container id, not passed in. The cast assumes the fragment in R.id.fragment is a
	 * MainFragment, and both toggle listeners dereference this field when clicked.
	 */
	private MainFragment mMainFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		return inflater.inflate(R.layout.fragment_main_button, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");
		if (isInitialized != true) {
			mMainFragment = (MainFragment) getFragmentManager().findFragmentById(R.id.fragment);
			
			// メインボタンの設定
			View homeButton = view.findViewById(R.id.main_home);
			// Each lookup is null-checked, so a layout without a given button just skips binding
			// for it.
			if (homeButton != null) {bindListenerToOpenUrl(homeButton, "home");}
			
			View missionButton = view.findViewById(R.id.main_mission);
			if (missionButton != null) {bindListenerToOpenUrl(missionButton, "mission");}
			
			View battleButton = view.findViewById(R.id.main_battle);
			if (battleButton != null) {bindListenerToOpenUrl(battleButton, "battle");}
			
			View monsterButton = view.findViewById(R.id.main_monster);
			// The selected state and panel visibility this click toggles are handled entirely in
			// MainFragment.
			if (monsterButton != null) {
				// URLを開かずにモンスターメニューを開閉する
				monsterButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mMainFragment.toggleMonsterMenu();
					}
				});
			}
			
			View summonButton = view.findViewById(R.id.main_summon);
			if (summonButton != null) {bindListenerToOpenUrl(summonButton, "summon");}
			
			View menuButton = view.findViewById(R.id.main_menu);
			if (menuButton != null) {
				// URLを開かずにサブメニューを開閉する
				menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mMainFragment.toggleSubMenu();
					}
				});
			}
			isInitialized = true;
		}
	}

	/**
	 * 指定したURLを開くクリックリスナーを対象のViewにバインドします
	 * @param view クリックリスナーを設定するView
	 * @param urlKey 開くURLのキー
	 */
	private void bindListenerToOpenUrl(View view, final String urlKey) {
		
		// クリック時に指定URLを開く
		view.setOnClickListener(new View.OnClickListener() {
			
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
		// The key, for example "battle", is resolved only when the button is clicked. The URL is
		// then loaded through this fragment's FragmentManager.
		final String url = ResourceManager.getInstance().getUrl(urlKey);
		WebViewController controller = WebViewController.getInstance();
		controller.loadUrl(getFragmentManager(), url);
	}

	// ---------------------------------------------------------
	// 以下公開メソッド
	// ---------------------------------------------------------
	
	/**
	 * @return このフラグメント内のメニューボタンを返します。
	 */
	/* package */View getMenuButton() {
		// getView() is null before onCreateView and after the view is destroyed, so callers must
		// be ready for a null button.
		if (getView() == null) return null;
		return getView().findViewById(R.id.main_menu);
	}
		
	/**
	 * @return このフラグメント内のモンスターボタンを返します
	 */
	/* package */View getMonsterButton() {
		if (getView() == null) return null;
		return getView().findViewById(R.id.main_monster);
	}

	/**
	 *	このフラグメント内のすべてのメインメニューボタンのenabledを更新します
	 */
	/* package */void setMainButtonEnabled(boolean enabled) {
		// Without a view this returns silently; nothing is remembered and replayed once the view
		// exists.
		final View mainButtonParentView = getView();
		if (mainButtonParentView == null) return; 
		
		setEnabledOf(mainButtonParentView, R.id.main_home, enabled);
		setEnabledOf(mainButtonParentView, R.id.main_mission, enabled);
		setEnabledOf(mainButtonParentView, R.id.main_battle, enabled);
		setEnabledOf(mainButtonParentView, R.id.main_monster, enabled);
		setEnabledOf(mainButtonParentView, R.id.main_summon, enabled);
		setEnabledOf(mainButtonParentView, R.id.main_menu, enabled);

	}
	
	/**
	 * 指定したidのViewにenabledを設定するメソッド
	 */
	private static void setEnabledOf(View parentView, int id, boolean enabled) {
		// Missing ids are ignored, so one absent button does not stop the others from being
		// updated. The method is static because it needs no fragment state.
		View target = parentView.findViewById(id);
		if (target != null) {
			target.setEnabled(enabled);
		}
		
	}
	
	
}
