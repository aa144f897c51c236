// Stand-in for Google Cloud Messaging (GoogleCloudMessaging): not served by any registry here;
// the Google Play services host is absent. Only the scope the code names.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
