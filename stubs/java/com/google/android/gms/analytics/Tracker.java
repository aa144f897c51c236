// Stand-in for Google Analytics (Tracker): no package registry here serves it.
// Hits are kept in memory, nothing is reported remotely.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private boolean advertisingIdCollection;
    private boolean exceptionReporting;
    private boolean autoActivityTracking;
    private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Keeps the hit, stamped with this tracker's id and current screen name. */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("trackingId", trackingId);
        if (screenName != null) {
            hit.put("screenName", screenName);
        }
        sentHits.add(hit);
    }

    /** The hits sent through this tracker, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(sentHits));
    }
}
