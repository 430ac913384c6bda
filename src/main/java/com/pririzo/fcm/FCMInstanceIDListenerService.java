/*
 * Reacts to Firebase instance ID token refreshes by fetching the new token and logging only that a
 * refresh took place, without its value.
 */
package com.pririzo.fcm;

import android.util.Log;

import com.pririzo.fragment.WebViewFragment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Firebase Cloud Messaging サービスのInstance ID Listenerクラス
 */
public class FCMInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // The returned token is not kept; the call only fetches it.
        FirebaseInstanceId.getInstance().getToken();
        // トークン自体はログに出力しない
        Log.d(WebViewFragment.TAG, "Refreshed token");
    }

}
