/*
 * Watches phone-state broadcasts. Whenever the call state returns to idle, it asks the
 * UpdateWidget service to mark the widget offline. Ringing and off-hook states are ignored.
 */
package app.jallario.fahsai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MissCallReceiver extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive so that sendWidgetStatus can build its intent; it holds
     * the context of the latest broadcast.
     */
    Context context;

    private void sendWidgetStatus(String extra) {
        Intent updatewidget_intent = new Intent(context, UpdateWidget.class);
        updatewidget_intent.putExtra("updatewidget_status", extra);
        // The idle broadcast comes while the app is in the background, where from Android O a
        // service has to be started with startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(updatewidget_intent);
        } else {
            context.startService(updatewidget_intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        // With the constant first, a missing EXTRA_STATE extra, read as null, just fails the check
        // instead of throwing.
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
            Log.i("fahsai", "Phone State : " + TelephonyManager.EXTRA_STATE_IDLE);
            sendWidgetStatus("offline");
        }
    }
}
