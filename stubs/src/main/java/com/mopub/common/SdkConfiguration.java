/*
 * Stand-in for MoPub's SdkConfiguration: the ad unit and log level given to MoPub.initializeSdk.
 * Only the members the app calls.
 */
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public class SdkConfiguration {

	final String mAdUnitId;
	final MoPubLog.LogLevel mLogLevel;

	private SdkConfiguration(String adUnitId, MoPubLog.LogLevel logLevel) {
		mAdUnitId = adUnitId;
		mLogLevel = logLevel;
	}

	public static class Builder {

		private final String mAdUnitId;
		private MoPubLog.LogLevel mLogLevel;

		public Builder(String adUnitId) {
			mAdUnitId = adUnitId;
		}

		public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
			mLogLevel = logLevel;
			return this;
		}

		public SdkConfiguration build() {
			return new SdkConfiguration(mAdUnitId, mLogLevel);
		}
	}
}
