/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message is logged and reported as a
 * screen view to Google Analytics. Then, unless the stored session_runservice_time equals the
 * current minute, work tagged fahsaiservice is cancelled and Fahsai_Runservice is started again. A
 * new token starts UpdateTokenToServer when the stored login status is "yes" and the stored token
 * is missing or different. All state is shared through the private SharedPreferences file
 * SHARE_NAME, which also holds the debug log that checklog_save appends to in test builds.
 */
package app.jallario.fahsai;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.WorkManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static fields that stay null until the first message arrives and are replaced with a new
     * instance and tracker on every message.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        // --> ตรวจสอบการทำงาน_save
        checklog_save("MyFirebaseMessagingService : FCM ทำงาน");
        // --> ตรวจสอบการทำงาน_log
        Log.i("fahsai", "MyFirebaseMessagingService : FCM ทำงาน");

        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("MyFirebaseMessagingService");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // --> ตรวจสอบการทำงาน_save
        checklog_save("MyFirebaseMessagingService : GoogleAnalytics ทำงาน");

        // กำหนดรูปแบบเวลา
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // ดึง เวลาปัจจุบันเก็บค่าไว้ในตัวแปร time_now
        Date now = new Date();
        // Minute-resolution stamp: two messages in the same minute produce the same string, and
        // the comparison below depends on that to skip a restart.
        String time_now = sdf.format(now);

        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        // The default "-" can never equal a formatted time, so when nothing is stored the service
        // is always restarted.
        String session_runservice_time = prefs.getString("session_runservice_time", "-");

        if (session_runservice_time.equals(time_now)) {
            Log.i("fahsai", "MyFirebaseMessagingService : Service ไม่ให้ทำงาน เพราะมีการประมวลผลไปก่อนแล้ว");

        } else {
            Log.i("fahsai", "MyFirebaseMessagingService : Service ทำงาน");
            disable_fahsai_service();
        }

    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // UpdateFCMtoken compares the new token with the stored token to decide whether to start
        // the upload service.
        UpdateFCMtoken(s);
        Log.i("notisweet", "MyFirebaseMessagingService : มีการสร้าง Token FCM ใหม่");
    }

    // --> จัดการ Token
    private void UpdateFCMtoken(String GCM_token_refreshed) {

        Context appContext = getApplicationContext();
        // Read device's cache >>

        SharedPreferences preferences = appContext.getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        String session_login_status = preferences.getString("session_login_status", "-");
        String session_GCM_token = preferences.getString("session_fahsai_gcm_token", "-");

        // Sends only when login status is "yes" and the stored token is "-" (none yet) or differs
        // from the refreshed one; e.g. stored "-" with status "yes" takes the first branch, while
        // a stored token equal to the new one falls to the else branch and nothing is started.
        boolean ready_to_send = true;
        // ถ้าไม่เท่ากัน และ login_status เป็น yes
        if (session_GCM_token.equals("-") && session_login_status.equals("yes")) {
            ready_to_send = true;
        }
        else if (!session_GCM_token.equals(GCM_token_refreshed) && session_login_status.equals("yes")){
            ready_to_send = true;
        } else {
            ready_to_send = false;
        }

        if (ready_to_send){
            Intent intent = new Intent(this, UpdateTokenToServer.class);
            startService(intent);
        }
    }

    private void checklog_save(String text){
        // Logging does nothing unless the string resource fahsai_test_version is "yes".
        String fahsai_test_version = getResources().getString(R.string.fahsai_test_version);
        if (fahsai_test_version.equals("yes")) {

            long epochTime  = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", new Locale("th","TH"));
            String time_string = sdf.format(epochTime );

            String SHARE_NAME = "SHARE_NAME";
            SharedPreferences preferences = getSharedPreferences(SHARE_NAME, MODE_PRIVATE);
            // "no" marks an empty log; otherwise entries are joined with "<br>", e.g. "10:05 - A"
            // becomes "10:05 - A<br>10:06 - B" after a second call.
            String session_fahsai_check_log = preferences.getString("session_fahsai_check_log", "no");

            SharedPreferences.Editor editor = preferences.edit();
            if (session_fahsai_check_log.equals("no")) {
                editor.putString("session_fahsai_check_log", time_string + " - " + text);
            } else {
                String bet_log = session_fahsai_check_log + "<br>" + time_string + " - " + text;
                editor.putString("session_fahsai_check_log", bet_log);
            }
            editor.apply();
        }
    }

    private void disable_fahsai_service() {
        // Cancels WorkManager jobs tagged fahsaiservice first, so the restart begins without work
        // still queued under that tag.
        Log.i("fahsai", "MyFirebaseMessagingService : หยุดการทำงาน Service เก่า");

        // 1. ลบ การทำงาน เก่า
        WorkManager.getInstance(this).cancelAllWorkByTag("fahsaiservice");

        // --> ตรวจสอบการทำงาน_save
        checklog_save("MyFirebaseMessagingService : หยุดการทำงาน Service เก่าอ๊ะ");

        String SHARE_NAME = "SHARE_NAME";
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(SHARE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Run status is reset to "no" before the start request; apply writes it asynchronously.
        // The service is then started with startForegroundService on Android 8 (API 26) and up,
        // where background apps may not call startService, and with startService below that.
        editor.putString("session_fahsai_service_run_status","no");
        editor.apply();

        // 2. สร้าง งานใหม่
        if (android.os. Build. VERSION. SDK_INT >= android.os. Build. VERSION_CODES. O) {
            // --> ทำงานบน Android 8 ขึ้นไป
            startForegroundService(new Intent(getBaseContext(), Fahsai_Runservice.class));
        } else {
            // --> ทำงาน เวอร์ชั่นต่ำกว่าๆ
            startService(new Intent(getBaseContext(), Fahsai_Runservice.class));
        }

    }
}
