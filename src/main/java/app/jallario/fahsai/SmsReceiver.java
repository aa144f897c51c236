/*
 * Logs each broadcast it receives and starts the UpdateWidget service with the status "offline".
 */
package app.jallario.fahsai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {

    Context context;

    /**
     * Passes the status to UpdateWidget under the extra key "updatewidget_status".
     */
    private void sendWidgetStatus(String offline) {
        Intent video = new Intent(context, UpdateWidget.class);
        video.putExtra("updatewidget_status",offline);
        context.startService(video);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("fahsai", "Receive SMS");

        this.context = context;

        sendWidgetStatus("offline");
    }

}
