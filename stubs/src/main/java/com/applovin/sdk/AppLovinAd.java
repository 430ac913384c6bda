/*
 * Stand-in for AppLovin's AppLovinAd: an ad handed to the listeners. No ad is ever shown here,
 * so it has no members.
 */
package com.applovin.sdk;

public interface AppLovinAd {
}
