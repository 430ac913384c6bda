/*
 * Stand-in for MoPub's MoPubReward: the reward handed to onRewardedVideoCompleted. No video is ever
 * completed here, so it has no members.
 */
package com.mopub.common;

public class MoPubReward {
}
