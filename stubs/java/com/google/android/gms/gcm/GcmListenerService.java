// Stand-in for Google Cloud Messaging (GcmListenerService): not served by any registry here;
// the Play services host that would deliver messages is absent, so a caller invokes onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called with a downstream message: the sender and the message data. */
    public void onMessageReceived(String from, Bundle data) {
    }
}
