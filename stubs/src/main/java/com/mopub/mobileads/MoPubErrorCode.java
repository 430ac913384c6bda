/*
 * Stand-in for MoPub's MoPubErrorCode: the reason given to the rewarded video listener. No ad is
 * ever available here.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL
}
