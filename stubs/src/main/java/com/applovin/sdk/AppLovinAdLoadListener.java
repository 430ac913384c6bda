/*
 * Stand-in for AppLovin's AppLovinAdLoadListener: told when an ad could not be loaded. No ad is
 * ever loaded here.
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

	void failedToReceiveAd(int errorCode);
}
