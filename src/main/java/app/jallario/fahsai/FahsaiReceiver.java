/*
 * Passes every received broadcast to FahsaiService under a wake lock. FahsaiService releases the
 * lock with completeWakefulIntent once onHandleIntent finishes.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class FahsaiReceiver extends android.support.v4.content.WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), FahsaiService.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
