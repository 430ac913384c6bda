/*
 * Holds one name/value pair passed to Tracker.onCreateActivity, where names such as "opt_siteid"
 * are matched ignoring case and unknown names are ignored.
 */
package com.ad4screen.sdk.tracking;

import com.ad4screen.sdk.common.annotations.KeepNames;

/**
 * @see Tracker#onCreateActivity(android.app.Activity, android.os.Bundle, TrackerOption...)
 * 
 */
@KeepNames
public final class TrackerOption
{
    /** Option name */
    public String name;
    /** Option value */
    public String value;

    public TrackerOption(final String name, final String value)
    {
        this.name = name;
        this.value = value;
    }

}
