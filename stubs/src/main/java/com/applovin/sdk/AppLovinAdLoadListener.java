/*
 * Stand-in for AppLovin's AppLovinAdLoadListener, the type preload takes. The app
 * hands in none, and no ad is ever loaded here.
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
}
