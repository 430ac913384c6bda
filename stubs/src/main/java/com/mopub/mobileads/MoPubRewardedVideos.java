/*
 * Stand-in for MoPub's MoPubRewardedVideos: there is no ad network here, so no video is ever
 * loaded. A load reports NO_FILL and a show reports a playback error, both through the registered
 * listener on the main thread. Only the members the app calls.
 */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubRewardedVideos {

	private static final String TAG = "MoPubRewardedVideos";

	private static MoPubRewardedVideoListener sListener;

	public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
		sListener = listener;
	}

	public static boolean hasRewardedVideo(String adUnitId) {
		return false;
	}

	public static void loadRewardedVideo(final String adUnitId) {
		Log.d(TAG, "loadRewardedVideo: no fill for " + adUnitId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
				}
			}
		});
	}

	public static void showRewardedVideo(final String adUnitId) {
		Log.d(TAG, "showRewardedVideo: no video loaded for " + adUnitId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.NO_FILL);
				}
			}
		});
	}
}
