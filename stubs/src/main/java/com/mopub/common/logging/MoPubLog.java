/*
 * Stand-in for MoPub's MoPubLog: only the log level the app sets in SdkConfiguration.
 */
package com.mopub.common.logging;

public class MoPubLog {

	public enum LogLevel {
		INFO
	}
}
