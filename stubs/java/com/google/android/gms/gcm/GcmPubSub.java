// Stand-in for Google Cloud Messaging (GcmPubSub): not served by any registry here; the Play
// services host is absent, so topic subscriptions are kept in memory per application.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class GcmPubSub {

    private static final Map<Context, GcmPubSub> instances = new WeakHashMap<Context, GcmPubSub>();

    private final Map<String, Set<String>> topicsByToken = new HashMap<String, Set<String>>();

    private GcmPubSub() {
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        GcmPubSub pubSub = instances.get(app);
        if (pubSub == null) {
            pubSub = new GcmPubSub();
            instances.put(app, pubSub);
        }
        return pubSub;
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        Set<String> topics = topicsByToken.get(registrationToken);
        if (topics == null) {
            topics = new LinkedHashSet<String>();
            topicsByToken.put(registrationToken, topics);
        }
        topics.add(topic);
    }

    /** The topics subscribed for the given token, in order of subscription. */
    public synchronized Set<String> topicsOf(String registrationToken) {
        Set<String> topics = topicsByToken.get(registrationToken);
        return topics == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<String>(topics));
    }
}
