/*
 * Keeps one set of ad SDK wrappers for the app and passes each host activity event to all of them
 * in a fixed order. The single instance is built on the first getInstance call, using that call's
 * activity. onDestroy discards it, so the next getInstance builds a fresh set. Video playback and
 * verifier calls reach only the wrapper of the matching type, chosen by a mode string.
 */
package jp.co.evbelio.sdk.adware;

import android.app.Activity;
import android.os.Bundle;

import com.pririzo.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.evbelio.util.LogUtil;

public final class Adwares {

	/**
	 * Later getInstance calls ignore their activity argument until onDestroy clears this.
	 */
	private static Adwares instance;

	private final Activity mActivity;

	private final Adware[] mAdwares;

	public static Adwares getInstance(Activity activity) {
		if(instance == null){
			instance = new Adwares(activity);
		}
		return instance;
	}

	private Adwares(Activity activity) {
		mActivity = activity;
		List<Adware> adwares = new ArrayList<Adware>();
		adwares.add(new ApplovinAdware());
        adwares.add(new VideoRewardAdware());

		adwares.add(new DorlaTroAdware());


		// The Metaps wrapper is added only when the package name matches the jp_package_name
		// resource. The com_package_name branch adds nothing, so those builds run three wrappers.
		String packageName = activity.getPackageName();
		if (packageName.equals(activity.getString(R.string.jp_package_name))) {
			adwares.add(new MetapsAdware());
		} else if (packageName.equals(activity.getString(R.string.com_package_name))) {

		}

		// Fixed after construction; this list order is the order in which every event is
		// dispatched.
		mAdwares = adwares.toArray(new Adware[adwares.size()]);
	}

	public void onCreate(Bundle savedInstanceState) {
		LogUtil.d(" BEGIN.");
		for (Adware adware : mAdwares) {
			adware.onCreate(mActivity, savedInstanceState);
		}
		LogUtil.d(" END.");
	}

	public void onDestroy() {
		LogUtil.d(" BEGIN.");
		for (Adware adware : mAdwares) {
			adware.onDestroy(mActivity);
		}
		// Cleared after the wrappers are destroyed, so a recreated activity gets new wrappers
		// bound to itself.
		instance = null;
		LogUtil.d(" END.");
	}

	public void onResume() {
		LogUtil.d(" BEGIN.");
		for (Adware adware : mAdwares) {
			adware.onResume(mActivity);
		}
		LogUtil.d(" END.");
	}

	public void onPause() {
		LogUtil.d(" BEGIN.");
		for (Adware adware : mAdwares) {
			adware.onPause(mActivity);
		}
		LogUtil.d(" END.");
	}

	public void onWebViewCreate() {
		LogUtil.d(" BEGIN.");
		for (Adware adware : mAdwares) {
			adware.onWebViewCreate(mActivity);
		}
		LogUtil.d(" END.");
	}

	public void onPurchaseCompleted(String productId, float price, String priceCurrencyCode) {
		LogUtil.d(" BEGIN.");
		for (Adware adware : mAdwares) {
			adware.onPurchaseCompleted(mActivity, productId, price, priceCurrencyCode);
		}
		LogUtil.d(" END.");
	}

	/**
	 * Only the mode "applovin" has an effect; any other string, including null, does nothing.
	 */
	public void showRewardVideo(String mode) {
		if ("applovin".equals(mode)) {
			for (Adware adware : mAdwares) {
				if (adware instanceof ApplovinAdware) {
					((ApplovinAdware) adware).playRewarded();
				}
			}
		}
	}

    public void showVideo(String mode) {
        if ("videoReward".equals(mode)) {
            for (Adware adware : mAdwares) {
                if (adware instanceof VideoRewardAdware) {
                    ((VideoRewardAdware) adware).playRewarded();
                }
            }
        }
    }

    public void setVideoRewardVerifier(String verifier){
        for (Adware adware : mAdwares) {
            if (adware instanceof VideoRewardAdware) {
                ((VideoRewardAdware) adware).setVideoRewardVerifier(verifier);
            }
        }
    }

	/**
	 * Example: getOf("videoReward") returns the VideoRewardAdware, and an unknown mode returns
	 * null.
	 */
	public Adware getOf(String mode) {
		for (Adware adware : mAdwares) {
			if (("applovin".equals(mode) && adware instanceof ApplovinAdware)
					|| "videoReward".equals(mode) && adware instanceof VideoRewardAdware){
				return adware;
			}
		}
		return null;
	}
}
