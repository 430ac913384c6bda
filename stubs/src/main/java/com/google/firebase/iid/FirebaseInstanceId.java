/*
 * Stand-in for Firebase's FirebaseInstanceId: there is no Firebase here, so the push token is a
 * random UUID made on this device once per process and kept in memory. Only the members the app
 * calls.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

	private static FirebaseInstanceId sInstance;

	private final String mToken = UUID.randomUUID().toString();

	public static synchronized FirebaseInstanceId getInstance() {
		if (sInstance == null) {
			sInstance = new FirebaseInstanceId();
		}
		return sInstance;
	}

	private FirebaseInstanceId() {
	}

	public String getToken() {
		return mToken;
	}
}
