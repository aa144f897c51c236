// Stand-in for Google Analytics (GoogleAnalytics): no package registry here serves it.
// Nothing is sent anywhere; trackers keep their hits in memory.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public class GoogleAnalytics {

    private static final Map<Context, GoogleAnalytics> instances = new WeakHashMap<Context, GoogleAnalytics>();

    private GoogleAnalytics() {
    }

    /** One instance per application. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        GoogleAnalytics analytics = instances.get(app);
        if (analytics == null) {
            analytics = new GoogleAnalytics();
            instances.put(app, analytics);
        }
        return analytics;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
