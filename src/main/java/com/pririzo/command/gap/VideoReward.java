/*
 * Answers reloadVideoReward by asking the videoReward adware whether a video is ready. When no
 * video is ready it starts a reload, and either way it reports 1 or 0 to the page through a
 * javascript: callback. The activity given to setActivity is the one passed to
 * Adwares.getInstance.
 */
package com.pririzo.command.gap;

import android.app.Activity;

import com.pririzo.command.Command;

import jp.co.evbelio.sdk.adware.Adwares;
import jp.co.evbelio.sdk.adware.VideoRewardAdware;

/**
 * VideoReward関連の機能を提供するコマンド.
 *
 *
 */
public class VideoReward extends Command {

	private static VideoReward instance;
	private Activity mActivity;
	VideoReward() {
	}

	/**
	 * インスタンスを取得する
	 * @return
	 */
	public static VideoReward getInstance() {
		if(instance == null) {
			instance = new VideoReward();
		}
		return instance;
	}

	void reloadVideoReward(String[] args) {
		String isReady = "0";
		// The cast throws ClassCastException if the videoReward entry is not a VideoRewardAdware.
		VideoRewardAdware videoRewardAdware = (VideoRewardAdware)Adwares.getInstance(mActivity).getOf("videoReward");
		if(videoRewardAdware.isReadyVideo()) {
			isReady = "1"; //JavaScriptの値
		} else {
			// The reload is only started here, and this call still reports 0 whatever the reload's
			// outcome.
			videoRewardAdware.reloadVideo();
			isReady = "0";
		}
        // For example, a ready video loads
        // javascript:navigator.videoReward.successCallback_reloadVideoReward(1);.
        String script = String.format("javascript:navigator.videoReward.successCallback_reloadVideoReward(%s);", isReady);
        getWebView().loadUrl(script);

	}

    /**
     * アクティビティを設定する
     * @param activity
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

	@Override
	public void execute(String methodName, String[] args) {
		if ("reloadVideoReward".equals(methodName)) {
			reloadVideoReward(args);
		} else {
			throw new IllegalArgumentException("unknown method name : " + methodName);
		}
	}
}
