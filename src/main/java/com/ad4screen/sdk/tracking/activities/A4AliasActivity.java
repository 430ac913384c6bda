/*
 * Wraps an AliasActivity so that each lifecycle callback it overrides (create, start, stop,
 * destroy, state save) is reported to Tracker, always after the framework's own handling has run.
 * It also exposes a helper for sending custom events.
 */
package com.ad4screen.sdk.tracking.activities;

import android.app.AliasActivity;
import android.os.Bundle;

import com.ad4screen.sdk.common.annotations.KeepNames;
import com.ad4screen.sdk.tracking.Tracker;

@KeepNames
public class A4AliasActivity extends AliasActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Tracker.onCreateActivity(this, savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Tracker.onDestroyActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        Tracker.onSaveInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Tracker.onStartActivity(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Tracker.onStopActivity(this);
    }

    /**
     * Passes the event id and any extra string parameters straight to Tracker, with this activity
     * as context.
     */
    public void trackEvent(long eventId, String... params)
    {
        Tracker.trackEvent(this, eventId, params);
    }
}
