/*
 * Schedules the next background run. It reads a minute count from the starting intent's "nexttime"
 * extra, cancels every pending WorkManager request tagged "fahsaiservice", and enqueues one new
 * delayed request for Fahsai_TaskserviceWorker that needs a network connection. It then sets the
 * run status to "yes" in the "SHARE_NAME" preferences. When the fahsai_test_version resource is
 * "yes", it also appends timestamped lines to a log kept in those preferences. On Android O and
 * later all of this runs under the same placeholder channel and foreground id 10 as
 * ShowEventService, and the placeholder is removed once scheduling is done.
 */
package app.jallario.fahsai;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class StartServiceWorker extends IntentService {

    public StartServiceWorker(){
        super("StartServiceWorker");
    }


    /**
     * Writes only when the fahsai_test_version string resource is exactly "yes". The log is one
     * preference string whose value "no" means empty, and entries are joined with "<br>" for HTML
     * display. Example: an empty log and message "A" at 09:05 gives "09:05 - StartService : A",
     * and a second call appends "<br>" plus the next entry.
     */
    private void checklog_save(String message) {

        String debug = getResources().getString(R.string.fahsai_test_version);
        if (debug.equals("yes")) {

            String log_time = "";
            String new_data = "";

            long millis = System.currentTimeMillis();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", new Locale("th", "TH"));
            log_time = timeFormat.format(millis);


            SharedPreferences sharedPreferences = getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
            String session_fahsai_check_log = sharedPreferences.getString("session_fahsai_check_log", "no");

            SharedPreferences.Editor editor_pre = sharedPreferences.edit();

            if (session_fahsai_check_log.equals("no")) {
                new_data = log_time + " - StartService : " + message;
            } else {
                new_data = session_fahsai_check_log + "<br>" + log_time + " -  StartService : " + message;
            }
            editor_pre.putString("session_fahsai_check_log", new_data);
            editor_pre.apply();
        }

    }

    /**
     * Cancelling by tag first means repeated starts reschedule a single request instead of piling
     * up several.
     */
    private void fahsai_service_start(int nexttime){
        WorkManager.getInstance(this).cancelAllWorkByTag("fahsaiservice");

        // Delays above 2 minutes are shortened by one, so 5 becomes 4 and 3 becomes 2, while 2 or
        // less passes unchanged.
        if (nexttime>2){
            nexttime=nexttime-1;
        }

        // The delay counts from enqueue, and the worker starts only after the delay has passed and
        // a network connection is available.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        final OneTimeWorkRequest wr_fahsai_service =
                new OneTimeWorkRequest.Builder(Fahsai_TaskserviceWorker.class)
                        .setConstraints(constraints)
                        .addTag("fahsaiservice")
                        .setInitialDelay(nexttime, TimeUnit.MINUTES)
                        .build();

        WorkManager.getInstance(this).enqueue(wr_fahsai_service);

        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        SharedPreferences.Editor editor_session_fahsai_service_run_status  = sharedpreferences.edit();
        editor_session_fahsai_service_run_status.putString("session_fahsai_service_run_status","yes");
        editor_session_fahsai_service_run_status .apply();

        checklog_save("Run Service สำเร็จ");

        Log.i("fahsai","StartServiceWorker : เริ่มการทำงาน Service ในอีก " + nexttime + " นาที");
        checklog_save("----------");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        // IntentService stops itself with this intent's start id once onHandleIntent returns, so
        // a request queued meanwhile is still handled.
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Uses the same channel id and placeholder id 10 as ShowEventService; creating a channel
        // that already exists does not change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = "ประมวลผลการแจ้งเตือน";
            String description = "จากการแจ้งเตือนอัตโนมัติต่างๆของฟ้าใส";

            int importance = NotificationManager.IMPORTANCE_MIN;

            NotificationChannel mChannel = new NotificationChannel("fahsai_backgroundservice", name, importance);

            mChannel.setSound(null, null);
            mChannel.setDescription(description);
            mChannel.setShowBadge(false);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }

            Notification notification =
                    new NotificationCompat.Builder(this,"fahsai_backgroundservice")
                            .setSmallIcon(R.drawable.ic_action_wait)
                            .setOngoing(false)
                            .setGroup("fahsai_backgroundservice")
                            .setGroupSummary(false)
                            .setPriority(NotificationCompat.PRIORITY_MIN)
                            .setColor(ContextCompat.getColor(this,R.color.bluesky_lv3_5))
                            .setContentTitle("ฟ้าใสกำลังประมวลผลการแจ้งเตือน...")
                            .setChannelId("fahsai_backgroundservice")
                            .build();

            startForeground(10,notification);

            Log.i("fahsai","StartServiceWorker : เริ่ม startForeground");

        }else{

            Log.i("fahsai","StartServiceWorker : เริ่ม startService");
        }

        String nexttime_from = intent.getExtras().getString("nexttime_from");
        // Both values come from getExtras(). The nexttime extra must be a decimal integer string:
        // Integer.valueOf throws NumberFormatException on null or non-numeric text, and then
        // nothing is scheduled.
        String nexttime = intent.getExtras().getString("nexttime");

        fahsai_service_start(Integer.valueOf(nexttime));


    }



}
