/*
 * Passes each received broadcast on to ShowEventService under a wake lock. The intent keeps its
 * action and extras, because only its component is replaced.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends android.support.v4.content.WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), ShowEventService.class.getName());
        // setComponent changes this same intent and returns it, so the service gets the original
        // extras.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
