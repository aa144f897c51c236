// Stand-in for Google Instance ID (InstanceIDListenerService): not served by any registry here;
// the Play services host that would signal a refresh is absent, so a caller invokes onTokenRefresh.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called when the tokens of this app must be fetched again. */
    public void onTokenRefresh() {
    }
}
