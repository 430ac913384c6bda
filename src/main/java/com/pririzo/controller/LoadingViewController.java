/*
 * Shows and hides the loading view found under R.id.loadingView in the activity. It starts and
 * stops the AnimationDrawable set as the background of that view's loadingImage child. init must
 * run before getInstance, and it can run again to bind the view of a new activity.
 */
package com.pririzo.controller;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pririzo.R;

/**
 * ローディング画面操作用Controller.
 *
 */
public class LoadingViewController {

	private View mLoadingView;

	private static LoadingViewController instance;

	private static final String TAG = "LoadingViewController";

	/**
	 * コンストラクタ.
	 * @param loadingView
	 */
	private LoadingViewController(View loadingView) {
		mLoadingView = loadingView;
	}

	/**
	 * ロード状態画像要素を設定します.
	 * @param loadingView
	 */
	private void setLoadingView(View loadingView) {
		mLoadingView = loadingView;
	}

	/**
	 * Later calls keep the same instance and only swap the view it uses.
	 */
	public static void init(Activity activity) {
		View loadingView = activity.findViewById(R.id.loadingView);
		if(instance == null) {
			instance = new LoadingViewController(loadingView);
		} else {
			instance.setLoadingView(loadingView);
		}
	}

	public static LoadingViewController getInstance() {
		if(instance == null) {
			throw new RuntimeException("Resource is not instantiate yet.");
		}
		return instance;
	}

	/**
	 * 可視化します
	 */
	public void visible() {
		Log.d(TAG, "visible");

		mLoadingView.setVisibility(View.VISIBLE);
		// getAnimation casts the image background, so a background that is not an
		// AnimationDrawable throws ClassCastException here.
		getAnimation().start();
	}

	/**
	 * 不可視にします.
	 */
	public void invisible() {
		Log.d(TAG, "invisible");
		mLoadingView.setVisibility(View.INVISIBLE);
		getAnimation().stop();
	}

	/**
	 * ローディング画像要素を取得します.
	 *
	 * @return
	 */
	protected View getLoadingView() {
		// Searches under mLoadingView for its own id, so it returns mLoadingView itself when that
		// view carries R.id.loadingView.
		return mLoadingView.findViewById(R.id.loadingView);
	}

	/**
	 * アニメーションオブジェクトを取得します.
	 *
	 * @return
	 */
	protected AnimationDrawable getAnimation() {
		ImageView loadingImage = (ImageView) mLoadingView.findViewById(R.id.loadingImage);
		return (AnimationDrawable) loadingImage.getBackground();
	}

}
