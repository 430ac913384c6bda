/*
 * Runs SDK work on its own thread, with the constructor choosing one of three jobs. The
 * no-argument form sends the startup request built from a bundled asset. On a 200 reply whose JSON
 * status is 1, it stores the SSL flag and the encoded identifiers in SdkConfig and then marks
 * EventTracker ready. The int and String forms track an event by id or name, and the TrackingEvent
 * form tracks an event object; each runs only while ApiUtil reports a connection, and a tracked
 * event ends by clearing the ready flag. Results go into static state in SdkConfig and
 * EventTracker.
 */
package it.dorlatro.sdk.compress;

import java.util.SortedMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StartupThread extends Thread {
    // 1: startup request, 2: event by id or name, 3: event object
    private int taskType = 0;
    /**
     * Zero means no id was given, so run() falls back to eventName; an event id of 0 can therefore
     * never be tracked by id.
     */
    private int eventId = 0;
    private String eventName = null;
    private TrackingEvent event = null;

    public StartupThread() {
        this.taskType = 1;
    }

    public StartupThread(int eventId) {
        this.taskType = 2;
        this.eventId = eventId;
    }

    public StartupThread(TrackingEvent event) {
        this.taskType = 3;
        this.event = event;
    }

    /**
     * Shares task type 2 with the id form; eventId stays 0, so run() takes the name branch.
     */
    public StartupThread(String eventName) {
        this.taskType = 2;
        this.eventName = eventName;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 1: {
                EventTracker.track("start_event");

                HttpRequest request = new HttpRequest(ApiUtil.readAsset("i.json"), ApiUtil.buildHeaders((SortedMap) null));
                request.send();
                // Any 4xx reply counts as a rejected configuration: appStatus becomes 0 and the
                // ready flag is not set.
                if ((request.statusCode >= 400) && (request.statusCode < 500)) {
                    ApiUtil.log("Failed to initialize request");
                    ApiUtil.log("Please check APP_ID, APP_KEY, and PartTrack's settings your application");
                    SdkConfig.appStatus = Integer.valueOf(0);
                    return;
                }
                // Remaining non-200 codes, such as 5xx, return without changing appStatus, so the
                // previous value stays.
                if (request.statusCode != 200) {
                    ApiUtil.log("Failed to initialize request");
                    ApiUtil.log("Please check your device could connect internet");
                    ApiUtil.log("Another case, DorlaTro server might be buzy, so please check later or contact us");
                    return;
                }

                try {
                    JSONObject json = new JSONObject(request.responseBody);
                    SdkConfig.appStatus = Integer.valueOf(json.getInt("status"));
                    // Any status other than 1 stops the tracker, and the received value stays in
                    // appStatus.
                    if (SdkConfig.appStatus.intValue() != 1) {
                        ApiUtil.log("Invalid app status received");
                        ApiUtil.log("Please cehck your app status about PartyTack");
                        EventTracker.stop();
                        return;
                    }
                    // SSL keeps its current setting unless the key is present and exactly 0.
                    if ((json.has("ssl")) && (json.getInt("ssl") == 0))
                        SdkConfig.sslEnabled = false;
                    JSONArray identifierKeys = json.getJSONArray("identifiers");
                    for (int i = 0; i < identifierKeys.length(); i++) {
                        String identifierKey = identifierKeys.getString(i);
                        String identifierValue = IdentifierEncoder.encode(identifierKey);
                        // Identifiers that encode to an empty string are skipped, so only
                        // non-empty values reach SdkConfig.identifiers.
                        if (identifierValue.length() > 0)
                            SdkConfig.identifiers.put(identifierKey, identifierValue);
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing status or identifiers key, resets appStatus to
                    // 0 and leaves the tracker not ready.
                    e.printStackTrace();
                    SdkConfig.appStatus = Integer.valueOf(0);
                    return;
                }
                EventTracker.setReady(true);
                return;
            }
            case 2:
                if (ApiUtil.isConnected()) {
                    // A non-zero id takes priority over a name.
                    if (this.eventId != 0) {
                        EventTracker.track(this.eventId);
                        break;
                    }
                    if (this.eventName != null) {
                        EventTracker.track(this.eventName);
                        EventTracker.setReady(false);
                    }
                }
                return;
            case 3:
                if (ApiUtil.isConnected() && this.event != null) {
                    EventTracker.track(this.event);
                    break;
                }
                return;
            default:
                return;
        }
        // Shared tail for the id and event-object branches, which break here instead of returning;
        // the name branch clears the flag itself.
        EventTracker.setReady(false);
    }
}
