/*
 * Starts the alarm display when a broadcast arrives at the time it names. The "alarm_time" extra
 * is compared with the current wall-clock time, formatted as hours and minutes. Only on an exact
 * match does it hold a short partial wake lock and start ShowEventService, as a foreground service
 * on API 26 and later. A mismatch or a missing extra is only logged.
 */
package app.jallario.fahsai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String text = "";
         if(intent.hasExtra("alarm_time")) {
             String  alarm_time = intent.getStringExtra("alarm_time");
             Date date = new Date();
             // Gives zero-padded 24-hour text such as "07:05", so the extra must use the same
             // form; "7:05" never matches, and a broadcast handled in a later minute than the
             // stored one does nothing.
             String timeText = new SimpleDateFormat("HH:mm", new Locale("th", "TH")).format(date);
             if (alarm_time.equals(timeText)) {
                 text = "AlarmBroadcastReceiver : เริ่มกระบวนการปลุก เพราะถึงเวลาที่กำหนดแล้ว";
                 Log.i("fahsai", text);

                 PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                 PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fahsai::AlarmBroadcastReceiver");
                 // The delayed release below runs at 4000 ms, before this 5000 ms timeout would
                 // free the lock by itself.
                 wakeLock.acquire(5000);

                 Intent intentShowEvent = new Intent(context, ShowEventService.class);
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                     context.startForegroundService(intentShowEvent);
                 } else {
                     context.startService(intentShowEvent);
                 }

                 // Handler() binds to the calling thread's looper, which is the main thread in
                 // onReceive.
                 new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         wakeLock.release();
                     }
                 }, 4000);
                 // Returning here skips the final log, which would repeat the text already logged.
                 return;

             } else{
                 text = "AlarmBroadcastReceiver : ไม่แสดงผล เพราะไม่ใช่เวลาปลุก";
                 Log.i("fahsai", text);
                 text = "AlarmBroadcastReceiver : alarm_time = " + alarm_time;
                 Log.i("fahsai", text);
                 text = "AlarmBroadcastReceiver : timenow = " + timeText;
             }
         }else {
             text = "AlarmBroadcastReceiver : ไม่พบค่า alarm_time มากับ Intent จึงไม่สามารถดำเนินการต่อได้";
         }

         // In the mismatch branch this logs the current-time line, the last text assigned.
         Log.i("fahsai", text);
    }
}
