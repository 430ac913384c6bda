package com.ad4screen.sdk.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;

import com.ad4screen.sdk.Credentials;
import com.ad4screen.sdk.NotificationCredentials;
import com.ad4screen.sdk.UseCredentials;
import com.ad4screen.sdk.compat.PackageUtils;
import com.ad4screen.sdk.common.Logger;
import com.ad4screen.sdk.common.http.NameValuePair2;
import com.ad4screen.sdk.common.annotations.KeepNames;
import com.ad4screen.sdk.common.thread.ContextUrlMessage;
import com.ad4screen.sdk.common.thread.MessageThread;
import com.ad4screen.sdk.notification.Notification;
import com.ad4screen.sdk.tracking.model.TrackerEnvironment;
import com.ad4screen.sdk.tracking.model.TrackerInfo;
import com.ad4screen.sdk.tracking.request.EventRequest;
import com.ad4screen.sdk.tracking.request.SessionRequest;
import com.ad4screen.sdk.tracking.request.SiteRequest;
import com.ad4screen.sdk.tracking.request.UrlRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Ad4Screen tracking API entry point
 * 
 */
@KeepNames
public final class Tracker
{
    // We will keep a cache of credentials of every class using @UseCredentials
    // annotation that have already been loaded
    private static Hashtable<Class<? extends Credentials>, Credentials> credentialsCache = new Hashtable<Class<? extends Credentials>, Credentials>();

    // We store any activity using an Ad4Screen Tracker
    static Hashtable<Activity, Tracker> trackersByActivity = new Hashtable<Activity, Tracker>();

    // We keep an instance per credentials set
    private static Hashtable<Credentials, Tracker> trackersByCredentials = new Hashtable<Credentials, Tracker>();

    // How many activities are using this tracker
    private long activityCount = 1L;

    // How many activities are currently started
    private long startedCount = 0L;

    // When the last started activity was stopped
    private Long stopTime = null;

    /**
     * Device and app data sent with every request. It is filled once per tracker in the
     * constructor.
     */
    TrackerInfo trackerInfo;
    TrackerEnvironment trackerEnvironment;
    /**
     * Worker thread for the tracker's network requests. It is started in the constructor and its
     * looper is quit only when activityCount reaches 0.
     */
    MessageThread messageThread = null;

    private Credentials credentials = null;

    /**
     * Options are applied after the device data is read, so opt_deviceid and opt_sdkversion
     * replace the detected udid and the default "A1.8".
     */
    private Tracker(Context context, Credentials credentials, TrackerOption... options)
    {
        this.trackerInfo = new TrackerInfo();
        this.credentials = credentials;
        this.trackerEnvironment = new TrackerEnvironment(context);

        try
        {
            // Get ApplicationInfo and PackageManager
            ApplicationInfo applicationInfo = trackerEnvironment.getContext().getApplicationInfo();
            PackageManager packageManager = trackerEnvironment.getContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, 0);

            trackerInfo.sdkVersion = "A1.8";
            trackerInfo.partnerId = this.credentials.getPartnerId();
            trackerInfo.deviceModel = "Android " + Build.MODEL;
            trackerInfo.osVersion = Build.VERSION.RELEASE;
            trackerInfo.packageName = applicationInfo.packageName;
            trackerInfo.iso3Language = Locale.getDefault().getISO3Language();
            trackerInfo.displayCountry = Locale.getDefault().getDisplayCountry();
            trackerInfo.country = Locale.getDefault().getCountry();
            trackerInfo.iso3Country = Locale.getDefault().getISO3Country();
            trackerInfo.language = Locale.getDefault().getLanguage();
            trackerInfo.appVersion = Integer.toString(packageInfo.versionCode);
            trackerInfo.appName = (String)packageManager.getApplicationLabel(applicationInfo);
            trackerInfo.ipAddress = Logger.getIpAddress();

            // Try to get device Id
            trackerInfo.androidId = DeviceIds.getAndroidId(trackerEnvironment.getContext());
            trackerInfo.udid = DeviceIds.getUdid(trackerEnvironment.getContext());

            // Try to get installation date
            long time = PackageUtils.getFirstInstallTime(packageInfo);
            // Install time falls back from the first-install time to the data directory's mtime,
            // then the source directory's mtime. A value of 0 means unknown at each step.
            if(time == 0L)
                time = new File(applicationInfo.dataDir).lastModified();
            if(time == 0L)
                time = new File(applicationInfo.sourceDir).lastModified();
            // Stays empty when all three sources return 0.
            String date = "";
            if(time != 0L)
            {
                // Locale.US keeps the digits ASCII whatever the device locale is. GMT makes the
                // result independent of the device time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                date = dateFormat.format(new Date(time));
            }
            trackerInfo.installDate = date;
            trackerInfo.privateKey = this.credentials.getPrivateKey();
        } catch(RuntimeException e)
        {
            Logger.log("Ad4Screen tracking SDK needs more permission to work. Please refer to the documentation. (android.permission.READ_PHONE_STATE | android.permission.ACCESS_NETWORK_STATE)");
            // Rethrown so that no half-filled tracker is created or registered.
            throw e;
        } catch(android.content.pm.PackageManager.NameNotFoundException e)
        {
            Logger.log("Ad4Screen tracking SDK needs more permission to work. Please refer to the documentation. (android.permission.READ_PHONE_STATE | android.permission.ACCESS_NETWORK_STATE)");
            // Wrapped because the constructor declares no checked exceptions.
            throw new RuntimeException(e);
        }

        // Set options
        for(TrackerOption option : options)
        {
            // Null entries in the varargs are skipped. Names are matched case-insensitively and
            // unknown names are ignored.
            if(option != null)
            {
                if("opt_deviceid".equalsIgnoreCase(option.name))
                {
                    trackerInfo.udid = option.value;
                }
                else if("opt_serviceurl".equalsIgnoreCase(option.name))
                {
                    trackerEnvironment.serviceUrl = option.value;
                } else if("opt_webviewurl".equalsIgnoreCase(option.name))
                {
                    trackerEnvironment.webviewUrl = option.value;
                } else if("opt_reset".equalsIgnoreCase(option.name))
                {
                    trackerEnvironment.setReset(true);
                } else if("opt_sdkversion".equalsIgnoreCase(option.name))
                {
                    trackerInfo.sdkVersion = option.value;
                }
            }
        }

        // Initialize threading
        messageThread = new MessageThread();
        messageThread.start();
    }

    private static Credentials loadCredentials(Activity activity, TrackerOption... options)
    {
        String partnerId = null;
        String siteId = null;
        String privateKey = null;
        String senderId = null;

        // First check if options set credentials
        for(TrackerOption option : options)
        {
            if(option != null)
            {
                // If the same option name appears more than once, the last one wins.
                if("opt_partnerid".equalsIgnoreCase(option.name))
                {
                    partnerId = option.value;
                }
                else if("opt_siteid".equalsIgnoreCase(option.name))
                {
                    siteId = option.value;
                }
                else if("opt_privatekey".equalsIgnoreCase(option.name))
                {
                    privateKey = option.value;
                } else if("opt_senderid".equalsIgnoreCase(option.name))
                {
                    senderId = option.value;
                }
            }
        }

        Credentials credentials = null;

        // All required options are set
        if(partnerId != null && siteId != null && privateKey != null)
        {
            // partnerId, siteId and privateKey are all required; senderId may stay null.
            // Credentials built from options are never cached.
            credentials = new ExplicitCredentials(partnerId, privateKey, siteId, senderId);
        }

        // Second, check if @credentials annotation is set
        if(credentials == null)
        {
            Class<? extends Credentials> credentialsClass = null;
            UseCredentials useCredentialsAnnotation = activity.getClass().getAnnotation(UseCredentials.class);
            if(useCredentialsAnnotation != null)
            {
                credentialsClass = useCredentialsAnnotation.value();

                // Check in cache if it has already been loaded
                if(credentialsCache.containsKey(credentialsClass))
                {
                    credentials = credentialsCache.get(credentialsClass);
                }
                else
                {
                    // Instantiate the class given by the annotation
                    credentials = null;
                    try
                    {
                        // Needs an accessible no-argument constructor. Any exception is logged and
                        // turns into null.
                        credentials = credentialsClass.newInstance();
                    } catch(Exception e)
                    {
                        Logger.log("Error : @UseCredentials annotation class construction failed");
                        credentials = null;
                    }

                    // Credentials loaded, populate cache
                    if(credentials != null)
                    {
                        // Only successful loads are cached, so a failing class is instantiated
                        // again on the next call.
                        credentialsCache.put(credentialsClass, credentials);
                    }
                    else
                    {
                        credentials = null;
                    }
                }
            } else // Third, check if credentials are set in AndroidManifest (Default)
            {
                // Manifest credentials are cached under ManifestCredentials.class, so the metadata
                // is read once per process.
                if(credentialsCache.containsKey(ManifestCredentials.class))
                {
                    credentials = credentialsCache.get(ManifestCredentials.class);
                }
                else
                {
                    credentials = loadCredentialsFromManifest(activity);

                    // Credentials loaded, populate cache
                    if(credentials != null)
                    {
                        credentialsCache.put(ManifestCredentials.class, credentials);
                    }
                    else
                    {
                        credentials = null;
                    }
                }
            }
        }

        return credentials;
    }

    // Builds the notification url from the tracker data and sends it either with the given context or through the tracker thread
    static void sendNotificationUrl(Tracker tracker, Context context, boolean withContext, String notificationId)
    {
        // Replaces each placeholder in the template with tracker data. A null notificationId
        // leaves |nid| empty.
        String url = tracker.trackerEnvironment.notificationUrl.replace("|id|", tracker.trackerInfo.udid).replace("|country|", tracker.trackerInfo.country)
                        .replace("|lang|", tracker.trackerInfo.iso3Language).replace("|pid|", tracker.trackerInfo.partnerId);
        if(notificationId != null)
        {
            url = url.replace("|nid|", notificationId);
        }
        else
        {
            url = url.replace("|nid|", "");
        }
        // This must come after the placeholder replacements, because the placeholders themselves
        // contain '|'. Any pipes left over, whether unknown placeholders or pipes in the values,
        // get percent-encoded.
        url = url.replace("|", "%7C");

        // With a context, the URL is handled on the main handler. Otherwise it is queued as a
        // UrlRequest on the tracker's worker thread.
        if(withContext)
        {
            Message message = MessageThread.getMainHandler().obtainMessage(0, new ContextUrlMessage(context, url));
            MessageThread.getMainHandler().sendMessage(message);
        }
        else
        {
            Message message = tracker.messageThread.getHandler().obtainMessage(0, new UrlRequest(url));
            tracker.messageThread.getHandler().sendMessage(message);
        }
    }

    /**
     * Returns null unless partnerID, privateKey and siteID are all present; senderID is optional.
     * The application context is used for the metadata lookup.
     */
    static Credentials loadCredentialsFromManifest(Context context)
    {
        context = context.getApplicationContext();
        String partnerId = Logger.getMetaData(context, "com.ad4screen.sdk.partnerID");
        String privateKey = Logger.getMetaData(context, "com.ad4screen.sdk.privateKey");
        String siteId = Logger.getMetaData(context, "com.ad4screen.sdk.siteID");
        String senderId = Logger.getMetaData(context, "com.ad4screen.sdk.senderID");

        if(partnerId != null && privateKey != null && siteId != null)
        {
            return new ManifestCredentials(partnerId, privateKey, siteId, senderId);
        }
        else
        {
            return null;
        }
    }

    /**
     * Opens a session: the webview call goes to the main handler, and the site and session
     * requests go to the worker thread. Nothing is sent when tracking is disabled.
     */
    private void startTracking()
    {
        if(trackerEnvironment.isTrackingEnabled())
        {
            Logger.log("tracking started");

            String connect = "cell";

            // Check if we are connected to WIFI
            ConnectivityManager connectivityManager = (ConnectivityManager)trackerEnvironment.getContext().getSystemService("connectivity");
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network this counts as "cell".
            boolean usingWiFi = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

            if(usingWiFi)
            {
                connect = "wifi";
            }
            // The IP parameter name is derived from the connection type: "wifiIp" on WiFi,
            // otherwise "cellIp".
            Message message = MessageThread.getMainHandler().obtainMessage(0, new ContextUrlMessage(trackerEnvironment.getContext(), trackerEnvironment.webviewUrl,
                            new NameValuePair2("udid", trackerInfo.udid), new NameValuePair2("androidid", trackerInfo.androidId), new NameValuePair2("partnerId",
                                            trackerInfo.partnerId), new NameValuePair2(connect + "Ip", trackerInfo.ipAddress), new NameValuePair2("connect", connect)));
            MessageThread.getMainHandler().sendMessage(message);

            // Both requests go through the same handler, so the site request is queued ahead of
            // the session request.
            message = messageThread.getHandler().obtainMessage(0, new SiteRequest(trackerEnvironment, credentials.getSiteId()));
            messageThread.getHandler().sendMessage(message);

            message = messageThread.getHandler().obtainMessage(0, new SessionRequest(trackerEnvironment, trackerInfo));
            messageThread.getHandler().sendMessage(message);
        }
        else
        {
            Logger.log("tracking refused");
        }
    }

    /**
     * @param activity
     * @return true if specified activity called onCreateActivity and has no
     *         following calls to onDestroyActivity
     */
    public static boolean isStarted(Activity activity)
    {
        if(activity == null)
        {
            Logger.log("Error : Cannot use tracking on null activity");
            return false;
        }
        return trackersByActivity.containsKey(activity);
    }

    /**
     * <p>
     * This function SHOULD be called on every activity onCreate
     * </p>
     * 
     * @param activity the activity
     * @param savedState the activity onCreate saved state param
     * @param options Some option for tracking (like siteId, partnerId, privateKey, and much more). Unknown Options are just ignored.
     */
    public static void onCreateActivity(Activity activity, Bundle savedState, TrackerOption... options)
    {
        if(activity == null)
        {
            Logger.log("Error : Cannot use tracking on null activity");
            return;
        }

        // Detect state restoration (Like screen orientation change)
        if(savedState != null && savedState.getBoolean("com.ad4screen.sdk.tracking.SAVING_STATE", false))
        {
            // The flag was set by onSaveInstanceState. A recreated activity, such as one after a
            // rotation, is mapped like a new one: it joins the running tracker of its credentials,
            // or starts one if the old instance's destroy shut it down.
            savedState.remove("com.ad4screen.sdk.tracking.SAVING_STATE");
        }

        Credentials credentials = loadCredentials(activity, options);

        if(credentials == null)
        {
            Logger.log("Error : could not load any credentials");
            return;
        }

        // Credentials that fail validation are rejected before any tracker is looked up or
        // created.
        if(!credentials.validate())
        {
            Logger.log("Error : Cannot start tracking using given identifiers");
            return;
        }

        Tracker tracker = trackersByCredentials.get(credentials);

        if(tracker == null)
        {
            // The tracker is given the application context, because it may outlive the activity
            // that created it.
            tracker = new Tracker(activity.getApplicationContext(), credentials, options);
            final NotificationCredentials notificationCredentials = credentials.getNotificationCredentials();
            if(notificationCredentials != null)
            {
                Logger.log("Notification Credentials found : starting notifications");
                Notification.start(activity, notificationCredentials);
            }
            else
            {
                Logger.log("Notification Credentials not found : notification disabled");
            }
            // The first session starts here. onStartActivity starts later sessions only after a
            // long stop.
            tracker.startTracking();
            trackersByCredentials.put(credentials, tracker);
        }
        else
        {
            // With an existing tracker for these credentials, its activity count is raised.
            tracker.activityCount++;
        }
        trackersByActivity.put(activity, tracker);
    }

    /**
     * <p>
     * This function SHOULD be called on every activity onDestroy
     * </p>
     * This function will have no effect if tracking not started for this activity
     * 
     * @param activity the activity
     */
    public static void onDestroyActivity(Activity activity)
    {
        if(activity == null)
        {
            Logger.log("Error : Cannot use tracking on null activity");
            return;
        }

        Tracker tracker = trackersByActivity.get(activity);

        if(tracker == null)
        {
            Logger.log("Warning : onDestroyActivity should not be called a stopped tracker");
            return;
        }

        // Activities without a mapped tracker returned above, so this is never reached for them.
        tracker.activityCount--;
        trackersByActivity.remove(activity);

        // Shutdown if no activity using this tracker
        if(tracker.activityCount <= 0L)
        {
            // Pending requests (what == 0) are dropped and the worker looper is stopped. The
            // tracker's thread cannot be used after this.
            tracker.messageThread.getHandler().removeMessages(0);
            tracker.messageThread.getHandler().getLooper().quit();

            Set<Map.Entry<Credentials, Tracker>> credentialsToTrackers = trackersByCredentials.entrySet();

            // Clean trackersByCredentials HashTable
            ArrayList<Credentials> credentialsToRemove = new ArrayList<Credentials>();
            // Keys are matched by tracker identity. They are collected first and removed
            // afterwards, because Hashtable iterators are fail-fast when the table is changed
            // during iteration.
            for(Map.Entry<Credentials, Tracker> entry : credentialsToTrackers)
            {
                if(entry.getValue() == tracker)
                {
                    credentialsToRemove.add(entry.getKey());
                }
            }
            for(Credentials credentials : credentialsToRemove)
            {
                trackersByCredentials.remove(credentials);
            }
        }
    }

    /**
     * <p>
     * This function SHOULD be called onSaveInstanceState of every activity onSaveInstanceState
     * </p>
     * 
     * @param activity the activity
     * @param outState the activity onSaveInstanceState param. This MUST NOT be
     *            null
     */
    public static void onSaveInstanceState(Activity activity, Bundle outState)
    {
        if(activity == null)
        {
            Logger.log("Error : Cannot use tracking on null activity");
            return;
        }
        // onCreateActivity reads this flag to recognise a restored activity.
        outState.putBoolean("com.ad4screen.sdk.tracking.SAVING_STATE", true);
    }

    /**
     * <p>
     * This function SHOULD be called onStart of every activity onStart
     * </p>
     * This function will have no effect if tracking not started for this activity
     * 
     * @param activity the activity
     */
    public static void onStartActivity(Activity activity)
    {
        if(activity == null)
        {
            Logger.log("Error : Cannot use tracking on null activity");
            return;
        }

        Tracker tracker = trackersByActivity.get(activity);

        if(tracker == null)
        {
            Logger.log("Warning : onStartActivity should not be called a stopped tracker");
            return;
        }

        // Only the transition from no started activities after a recorded stop matters. The first
        // start after creation has no stopTime, so the session opened at creation is not
        // duplicated.
        if(tracker.startedCount <= 0L && tracker.stopTime != null)
        {
            // 0x493e0 is 300000 ms, so a new session starts only after more than 5 minutes in the
            // background.
            if(SystemClock.elapsedRealtime() - tracker.stopTime > 0x493e0L)
            {
                tracker.startTracking();
            }
            // Cleared either way, so a short stop leaves the current session running.
            tracker.stopTime = null;
        }
        tracker.startedCount++;
    }

    /**
     * <p>
     * This function SHOULD be called onStop of every activity onStop. <br/>
     * </p>
     * This function will have no effect if tracking not started for this activity
     * 
     * @param activity the activity
     */
    public static void onStopActivity(Activity activity)
    {
        if(activity == null)
        {
            Logger.log("Error : Cannot use tracking on null activity");
            return;
        }

        Tracker tracker = trackersByActivity.get(activity);

        if(tracker == null)
        {
            Logger.log("Warning : onStopActivity should not be called a stopped tracker");
            return;
        }

        // The guard keeps the count from going negative on an unmatched stop.
        if(tracker.startedCount > 0L)
        {
            tracker.startedCount--;
            if(tracker.startedCount <= 0L)
            {
                // Records when the last started activity stopped; onStartActivity measures the gap
                // from here.
                tracker.stopTime = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * @param activity the activity
     * @param eventId event id
     * @param textParams text parameters of the event
     */
    public static void trackEvent(Activity activity, long eventId, String... textParams)
    {
        if(activity == null)
        {
            Logger.log("Error : Cannot use tracking on null activity");
            return;
        }

        Tracker tracker = trackersByActivity.get(activity);
        if(null != tracker)
        {
            // The event is queued to the tracker's worker thread. Events for an activity without a
            // tracker are dropped with a warning.
            Message message = tracker.messageThread.getHandler().obtainMessage(0, new EventRequest(tracker.trackerEnvironment, tracker.trackerInfo, eventId,
                            textParams));
            tracker.messageThread.getHandler().sendMessage(message);
        }
        else
        {
            Logger.log("Warning : trackEvent must be called between onCreateActivity and onDestroyActivity");
            return;
        }
    }

}
