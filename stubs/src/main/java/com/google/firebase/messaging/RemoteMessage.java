/*
 * Stand-in for Firebase's RemoteMessage: a push message holding its data payload. Only the members
 * the app calls, and a constructor for whoever hands in a message.
 */
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {

	private final Map<String, String> mData;

	public RemoteMessage(Map<String, String> data) {
		mData = data;
	}

	public Map<String, String> getData() {
		return mData;
	}
}
