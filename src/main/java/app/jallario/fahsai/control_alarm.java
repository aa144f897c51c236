/*
 * Schedules and cancels one wake-up alarm that is delivered as a broadcast to
 * AlarmBroadcastReceiver. setAlarm replaces any pending alarm, sets the new one with the strongest
 * call the platform level offers, and enables BootReceiver. cancelAlarm removes the alarm and
 * disables BootReceiver again. Both methods build the PendingIntent from the same receiver class
 * and request code 191, which lets the cancel match the alarm that was set.
 */
package app.jallario.fahsai;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class control_alarm {

    void cancelAlarm(Context context) {

        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        // Extras take no part in PendingIntent matching, so this intent without alarm_time still
        // matches the alarm set by setAlarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 191, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);

            Log.i("fahsai", "control_alarm : ทำการยกเลิกรายการปลุก");
        }

//// ลบ icon น้าฬิกาปลุก
        if (Build.VERSION.SDK_INT < 21) { //// lollipop
            Intent setalarm = new Intent("android.intent.action.ALARM_CHANGED");
            setalarm.putExtra("alarmSet", false);
            context.sendBroadcast(setalarm); //// ลบ icon น้าฬิกาปลุก

            Log.i("fahsai", "control_alarm : ลบ ICON นาฬิกาปลุก");
        }

        ComponentName receiver1 = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // BootReceiver is disabled while no alarm is pending; DONT_KILL_APP keeps the running
        // process alive through the change.
        pm.setComponentEnabledSetting(receiver1,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    void setAlarm(Context context, Calendar ask_call) {
        // Only hour and minute go into the extra; for example, a Calendar at 07:05 gives "07:05",
        // while the delivery time comes from getTimeInMillis.
        String time_alarm = new SimpleDateFormat("HH:mm", new Locale("th", "TH")).format(ask_call.getTime());

        Log.i("fahsai", "control_alarm : เวลาที่ตั้งปลุกคือ " + time_alarm);

        Intent intent = new Intent(context, AlarmBroadcastReceiver.class); //// setting alarm pending intent
        intent.putExtra("alarm_time", time_alarm);
        // FLAG_UPDATE_CURRENT keeps the same PendingIntent and replaces its extras with the new
        // alarm_time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 191, intent, PendingIntent.FLAG_UPDATE_CURRENT); //// สร้างไว้
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); //// setting alarm
        // Cancels the earlier alarm first so the old one does not stay pending beside the new one.
        if (alarmManager != null)
            alarmManager.cancel(pendingIntent); //// ลบอันก่อน ###

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //// lollipop
            Intent showIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The app's launch intent, if there is one, becomes the show intent of the alarm
            // clock; when it is null the info carries no show intent.
            PendingIntent showPending = showIntent == null ? null : PendingIntent.getActivity(context, 191, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(ask_call.getTimeInMillis(), showPending), pendingIntent);
        } else {
            // API 19 and 20 need setExact for an exact trigger time; on older versions set is
            // already exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) //// KITKAT
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, ask_call.getTimeInMillis(), pendingIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, ask_call.getTimeInMillis(), pendingIntent);

            Intent setalarm = new Intent("android.intent.action.ALARM_CHANGED"); //// setting icon
            setalarm.putExtra("alarmSet", true);
            context.sendBroadcast(setalarm); //// เปิด icon น้าฬิกาปลุก

            Log.i("fahsai", "control_alarm : แสดง ICON นาฬิกาปลุก");
        }

        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // BootReceiver is enabled only while an alarm is set; cancelAlarm turns it off again.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

}
