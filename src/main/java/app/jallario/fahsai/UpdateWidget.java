/*
 * Runs as a short foreground task that asks each enabled home-screen widget to refresh by
 * broadcasting to its receiver. On API 26 and up it first creates a minimum-importance channel and
 * shows a placeholder notification through startForeground. It then reads the online/offline flag
 * from the intent; for a logged-in user it resets each enabled widget's update counter when online
 * and fires that widget's update broadcast. checklog_save appends timestamped entries to a debug
 * log in SharedPreferences, only in test builds, and the notification is removed at the end of
 * onHandleIntent.
 */
package app.jallario.fahsai;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UpdateWidget extends IntentService {

    private static final String TAG = "fahsai";
    /**
     * Overwritten from each intent's extras; 'online' is the only value compared.
     */
    String widgetStatus="offline";

    public UpdateWidget() {
        super(TAG);
    }

    /*-------------------------------------------------------------------------------------------*/
    private void checklog_save(final String newLog){

        // Logging happens only when the fahsai_test_version resource is exactly 'yes'.
        String fahsaiTestVersion = getResources().getString(R.string.fahsai_test_version);

        if(fahsaiTestVersion.equals("yes")) {
            long when = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", new Locale("th", "TH"));

            Date netDate = (new Date(when));
            String dateText = sdf.format(netDate);

            SharedPreferences prefs = getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
            String getLog = prefs.getString("session_fahsai_check_log", "no");
            SharedPreferences.Editor editor = prefs.edit();

            // 'no' is the default for an empty log: the first entry starts the string, later ones
            // follow a '<br>' separator. Example: at 14:05 with no log, 'X' gives '14:05 -
            // UpdateWidget : X'; a call at 14:07 with 'Y' appends '<br>14:07 -  UpdateWidget : Y'.
            if (getLog.equals("no")) {
                getLog = dateText + " - UpdateWidget : " + newLog;
            } else {
                getLog = getLog + "<br>" + dateText + " -  UpdateWidget : " + newLog;
            }

            editor.putString("session_fahsai_check_log", getLog);
            editor.apply();
        }
    }
    /*-------------------------------------------------------------------------------------------*/
    @Override
    protected void onHandleIntent(Intent intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Creating a channel that already exists is allowed, so this runs on every intent;
            // IMPORTANCE_MIN and no sound keep the notification quiet.
            NotificationChannel fahsai_ChannelLow = new NotificationChannel("fahsai_backgroundservice", "ประมวลผลการแจ้งเตือน", NotificationManager.IMPORTANCE_MIN);
            fahsai_ChannelLow.setSound(null, null);
            fahsai_ChannelLow.setDescription("จากการแจ้งเตือนอัตโนมัติต่างๆของฟ้าใส");
            fahsai_ChannelLow.setShowBadge(false);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(fahsai_ChannelLow);
            }

            Notification notification = new NotificationCompat.Builder(this, "fahsai_backgroundservice")
                    .setSmallIcon(R.drawable.ic_action_wait)
                    .setOngoing(false)
                    .setGroup("fahsai_backgroundservice")
                    .setGroupSummary(false)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setColor(ContextCompat.getColor(this, R.color.bluesky_lv3_5))
                    .setContentTitle("ฟ้าใสกำลังประมวลผลการแจ้งเตือน...")
                    .setChannelId("fahsai_backgroundservice")
                    .build();

            // Called before any work so the service runs in the foreground on API 26 and up; 10 is
            // this notification's id.
            startForeground(10, notification);

            Log.i("fahsai", "UpdateWidget : เริ่ม startForeground");
            checklog_save( "เริ่มกระบวนการ");
        } else {
            Log.i("fahsai", "UpdateWidget :  เริ่ม startService");
        }

        // The intent must carry an extras bundle with updatewidget_status; both the bundle and the
        // value are used without null checks.
        Bundle bundle=intent.getExtras();
        widgetStatus=bundle.getString("updatewidget_status");

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String fahsai_widget_status_1 = prefs.getString("session_fahsai_widget_status_1", "no");
        String fahsai_widget_status_2 = prefs.getString("session_fahsai_widget_status_2", "no");

        String loginId= prefs.getString("session_login_id", "-");

        // Widgets are refreshed only for a logged-in user; '-' is the default when no id is
        // stored.
        if(!loginId.equals("-")){

            if(fahsai_widget_status_1.equals("yes")){//Widget 1
                if(widgetStatus.equals("online")){
                    // When online, the widget's update counter is reset to '0' before the
                    // broadcast.
                    editor.putString("session_fahsai_widget_update", "0");
                    editor.apply();
                }

                Intent intent_widget = new Intent(this.getApplicationContext(), MyWidgetIntentReceiver.class);
                intent_widget.setAction("app.jallario.intent.action.UPDATE_WIDGET");
                // Both widgets use request code 0, but their PendingIntents differ by target class
                // and action, so neither replaces the other; FLAG_UPDATE_CURRENT refreshes the
                // extras of an existing match.
                PendingIntent pendingItent = PendingIntent.getBroadcast(this.getApplicationContext(),0, intent_widget, PendingIntent.FLAG_UPDATE_CURRENT);

                try {
                    pendingItent.send();
                    if(widgetStatus.equals("online"))
                        Log.i("fahsai", "UpdateWidget : Update Widget1 (Online)");
                    else
                        Log.i("fahsai", "UpdateWidget : Update Widget1 (Offline)");

                } catch (PendingIntent.CanceledException e) {
                    // A cancelled PendingIntent is only logged; the other widget and the rest of
                    // the service still run.
                    e.printStackTrace();
                    Log.i("fahsai", "UpdateWidget : Can't Update Widget1");
                }
            }

            if(fahsai_widget_status_2.equals("yes")){//Widget 2
                if(widgetStatus.equals("online")){
                    editor.putString("session_fahsai_widget_update2", "0");
                    editor.apply();
                }

                Intent intent_widget = new Intent(this.getApplicationContext(), MyWidgetIntentReceiver2.class);
                intent_widget.setAction("app.jallario2.intent.action.UPDATE_WIDGET");
                PendingIntent pendingItent = PendingIntent.getBroadcast(this.getApplicationContext(),0, intent_widget, PendingIntent.FLAG_UPDATE_CURRENT);

                try {
                    pendingItent.send();
                    if(widgetStatus.equals("online"))
                        Log.i("fahsai", "UpdateWidget : Update Widget2 (Online)");
                    else
                        Log.i("fahsai", "UpdateWidget : Update Widget2 (Offline)");
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                    Log.i("fahsai", "UpdateWidget : Can't Update Widget2");
                }
            }

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // true also removes the notification shown by startForeground.
            stopForeground(true);
        }
        // IntentService stops itself with this intent's start id once onHandleIntent returns, so
        // a request queued meanwhile is still handled.
    }

}
