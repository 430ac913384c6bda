/*
 * Stand-in for AppLovin's AppLovinAdVideoPlaybackListener: the playback listener type of
 * AppLovinIncentivizedInterstitial.show. The app passes null and no video plays here.
 */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
