/*
 * PreferenceActivity base that notifies Tracker of each lifecycle step it overrides, in the order
 * the framework delivers them, with Tracker called only after the superclass method.
 */
package com.ad4screen.sdk.tracking.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ad4screen.sdk.common.annotations.KeepNames;
import com.ad4screen.sdk.tracking.Tracker;

@KeepNames
public class A4SPreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tracker.onCreateActivity(this, savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tracker.onDestroyActivity(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Tracker.onSaveInstanceState(this, outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tracker.onStartActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Tracker.onStopActivity(this);
	}
	
	/**
	 * Records a custom event via Tracker; the params array is passed on unchanged, so zero
	 * parameters gives an empty array.
	 */
	public void trackEvent(long eventId, String... eventParams)
	{
		Tracker.trackEvent(this, eventId, eventParams);
	}
}
