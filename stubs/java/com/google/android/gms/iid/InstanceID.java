// Stand-in for Google Instance ID (InstanceID): not served by any registry here; the Play services
// host is absent, so tokens are made here (random) and kept per application and scope.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class InstanceID {

    private static final Map<Context, InstanceID> instances = new WeakHashMap<Context, InstanceID>();
    private static final SecureRandom random = new SecureRandom();

    private final Map<String, String> tokens = new HashMap<String, String>();

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        InstanceID instanceID = instances.get(app);
        if (instanceID == null) {
            instanceID = new InstanceID();
            instances.put(app, instanceID);
        }
        return instanceID;
    }

    /** The token for this sender and scope; the same one is returned until the app is gone. */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = tokens.get(key);
        if (token == null) {
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            tokens.put(key, token);
        }
        return token;
    }
}
