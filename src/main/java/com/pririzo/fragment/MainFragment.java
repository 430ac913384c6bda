/*
 * Hosts the main button bar and two sub-menu panels, creating all three child fragments and
 * placing them in their containers in one transaction. The toggle methods keep the panels mutually
 * exclusive. Opening a panel first collapses both, then marks its main button selected and shows
 * it. Closing hides the panel and clears its button's selection.
 */
package com.pririzo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririzo.R;

public final class MainFragment extends Fragment {
	protected final static String TAG = MainFragment.class.getSimpleName();
	/**
	 * Replaced with new instances on every onCreateView, so these fields always point at the
	 * fragments placed by the latest transaction.
	 */
	private MainButtonFragment mMainButtonFragment;
	private SubMenuButtonFragment mSubMenuFragment;
	private MonsterButtonFragment mMonsterFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		mMainButtonFragment = new MainButtonFragment();
		mSubMenuFragment = new SubMenuButtonFragment();
		mMonsterFragment = new MonsterButtonFragment();
		
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_main_button, mMainButtonFragment);
		ft.replace(R.id.fragment_sub_menu_button, mSubMenuFragment);
		ft.replace(R.id.fragment_monster_button, mMonsterFragment);
		// commit is asynchronous, so the child fragments' views do not exist yet when this method
		// returns, and their getView() returns null until the transaction runs.
		ft.commit();
		
		return view;
	}
	
	/**
	 * モンスターメニューサブメニューの開閉を切り替えます。メインボタンのクリックリスナーから呼び出されます。
	 */
	/* package */void toggleMonsterMenu() {
		View monsterButtonsView = mMonsterFragment.getView();
		View monsterButton = mMainButtonFragment.getMonsterButton();

		// The panel's current visibility picks the branch. MonsterButtonFragment creates its view
		// as GONE, so the first click takes the open branch.
		if (monsterButtonsView.getVisibility() == View.VISIBLE) {
			monsterButton.setSelected(false);
			monsterButtonsView.setVisibility(View.GONE);
		} else {
			// 他のサブメニューは閉じる
			collapseSubMenus();
			
			monsterButton.setSelected(true);
			monsterButtonsView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * サブメニューの開閉を切り替えます。メインボタンのクリックリスナーから呼び出されます。
	 */
	/* package */void toggleSubMenu() {
		View subMenuButtonsView = mSubMenuFragment.getView();
		View menuButton = mMainButtonFragment.getMenuButton();

		if (subMenuButtonsView.getVisibility() == View.VISIBLE) {
			subMenuButtonsView.setVisibility(View.GONE);
			menuButton.setSelected(false);
		} else {
			// 他のサブメニューは閉じる
			collapseSubMenus();
			
			menuButton.setSelected(true);
			subMenuButtonsView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 全てのサブメニューを閉じます。
	 */
	/* package*/ void collapseSubMenus() {
		// ガード節
		if (mMainButtonFragment == null) return;
		// Each guard returns from the whole method, so the steps run in order. If the monster
		// panel's view is absent, the menu button and the sub-menu panel are left as they are as
		// well.
		if (mMainButtonFragment.getMonsterButton() == null) return;
		
		// 全てのサブメニューを閉じる
		mMainButtonFragment.getMonsterButton().setSelected(false);
		if (mMonsterFragment == null || mMonsterFragment.getView() == null) return;
		mMonsterFragment.getView().setVisibility(View.GONE);
		
		if (mMainButtonFragment.getMenuButton() == null) return;
		mMainButtonFragment.getMenuButton().setSelected(false);
		if (mSubMenuFragment == null || mSubMenuFragment.getView() == null) return;
		mSubMenuFragment.getView().setVisibility(View.GONE);
	}
	
	/**
	 * メインボタンのenabledを更新します
	 */
	/* package */void setMainButtonEnabled(boolean enabled) {
		// The button fragment is only created in onCreateView, so this call must come after that.
		mMainButtonFragment.setMainButtonEnabled(enabled);
	}
}
