/*
 * Receives a broadcast carrying a "referrer" extra and, when manifest credentials load, hands that
 * referrer to a ReferrerRequest, along with the device's Android id and udid and the partner id
 * and private key, run on a new thread.
 */
package com.ad4screen.sdk.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ad4screen.sdk.Credentials;
import com.ad4screen.sdk.tracking.request.ReferrerRequest;

public class ReferrerHandler extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts with no extras, or with extras lacking "referrer", are ignored.
        if(intent.getExtras() == null)
        {
            return;
        }

        if(!intent.hasExtra("referrer"))
        {
            return;
        }

        // Load credentials from manifest
        Credentials credentials = Tracker.loadCredentialsFromManifest(context);
        // Null when the partnerID, privateKey or siteID meta-data is missing, so nothing is sent.
        if(credentials != null)
        {
            String androidId = DeviceIds.getAndroidId(context);
            String udid = DeviceIds.getUdid(context);
            // The request runs on its own thread, so onReceive returns without waiting for it.
            Thread thread = new Thread(new ReferrerRequest(intent.getStringExtra("referrer"), androidId, udid, credentials.getPartnerId(), credentials.getPrivateKey()));
            thread.start();
        }
    }

}
