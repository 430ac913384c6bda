/*
 * Stand-in for Firebase's FirebaseMessagingService: the service base class whose onMessageReceived
 * gets each push message. There is no Firebase here; a message arrives only when a caller hands
 * one to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}
}
