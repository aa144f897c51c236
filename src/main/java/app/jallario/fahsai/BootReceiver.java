/*
 * After the device finishes booting, restores the saved alarm from the "SHARE_NAME" preferences
 * and posts a silent, ongoing notification for it. If session_fahsai_alarm_time still holds the
 * default "-", only a log line is written. Otherwise the stored time text is parsed into an hour
 * and minute and moved to its next future occurrence. The result is passed to
 * control_alarm.setAlarm. A notification showing the time and the saved alarm name is then posted;
 * tapping it opens activity_splashscreen.
 */
package app.jallario.fahsai;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

            SharedPreferences sp = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
            // "-" is the default and marks that no alarm was saved.
            String session_fahsai_alarm_time = sp.getString("session_fahsai_alarm_time","-");
            String session_fahsai_alarm_name = sp.getString("session_fahsai_alarm_name", "-");
            String session_fahsai_alarm_time_first = sp.getString("session_fahsai_alarm_time_first","-");
            String session_fahsai_alarm_round = sp.getString("session_fahsai_alarm_round", "1");

            final String notificationChannelId = "fahsai_alarm";
            NotificationManager notificationManager;

            if(session_fahsai_alarm_time.equals("-")){
                Log.i("fahsai", "BootReceiver : ไม่ได้มีการตั้งนาฬิกาปลุกไว้");
            }else {
                Log.i("fahsai", "BootReceiver : เรียกคืนค่านาฬิกาปลุก");
                String timeall = session_fahsai_alarm_time;

                // Spaces and the suffix "น." are removed before splitting on the colon, e.g. "07 :
                // 30 น." becomes "07:30" and then ["07", "30"]. Text without a colon makes
                // arrTime[1] throw ArrayIndexOutOfBoundsException, and non-numeric parts make
                // parseInt throw NumberFormatException.
                String[] arrTime = timeall.replace(" ", "").replace("น.","").split(":");
                String hourS = arrTime[0];
                String minuteS = arrTime[1];

                int hourInt = Integer.parseInt(hourS);
                int minuteInt = Integer.parseInt(minuteS);

                Calendar calSet = Calendar.getInstance();
                // Cloned from the same instance, so both calendars share one snapshot of now.
                Calendar calNow = (Calendar) calSet.clone();

                calSet.set(Calendar.HOUR_OF_DAY, hourInt);
                calSet.set(Calendar.MINUTE, minuteInt);
                calSet.set(Calendar.SECOND, 0);
                calSet.set(Calendar.MILLISECOND, 0);

                // Example: booted at 08:00 with a stored time of 07:30, today's 07:30 is not later
                // than now, so the alarm moves to 07:30 tomorrow; 09:00 stays today. An exactly
                // equal time also moves to the next day.
                if (calSet.compareTo(calNow) <= 0) {
                    calSet.add(Calendar.DATE, 1);
                }
                new control_alarm().setAlarm(context, calSet);

                String stringtime =  "แจ้งเตือนเวลา " + session_fahsai_alarm_time;
                String string2 = session_fahsai_alarm_name;

                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent2 = new Intent(context, activity_splashscreen.class);
                // Request code 0 and no flags; a matching PendingIntent that already exists is
                // reused as it stands.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, 0);

                NotificationCompat.Builder mNotifyBuilder;
                NotificationCompat.Builder notificationBuilder;

                // Channels are required from API 26. Creating a channel whose id already exists
                // keeps the importance it already has, so the later setters matter mainly on the
                // first boot.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int notificationDescImportance = NotificationManager.IMPORTANCE_MIN;
                    NotificationChannel mNotificationChannel = new NotificationChannel(notificationChannelId, "นาฬิกาปลุก", notificationDescImportance);
                    // A null sound makes this channel's notifications silent.
                    mNotificationChannel.setSound(null, null);
                    mNotificationChannel.setDescription("จากการตั้งเวลาปลุกหรือแจ้งเตือน");
                    mNotificationChannel.setShowBadge(false);

                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mNotificationChannel);
                    }

                    mNotifyBuilder = new NotificationCompat.Builder(context, notificationChannelId)
                            .setSmallIcon(R.drawable.ic_action_clock)
                            .setChannelId(notificationChannelId)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.a))
                            .setOngoing(true)
                            .setShowWhen(false)
                            .setPriority(Notification.PRIORITY_MIN)
                            .setGroup(notificationChannelId);
                } else {
                    // Before API 26 the builder takes no channel, so the priority set here
                    // controls how the notification is shown.
                    mNotifyBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_action_clock)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.a))
                            .setOngoing(true)
                            .setShowWhen(false)
                            .setPriority(Notification.PRIORITY_MIN);
                }

                notificationBuilder = mNotifyBuilder
                        .setGroupSummary(false)
                        .setColor(ContextCompat.getColor(context, R.color.bluesky_lv3_5))
                        .setContentTitle(stringtime)
                        .setContentText(string2);

                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setAutoCancel(false);

                // The fixed id means each boot replaces the previous alarm notification rather
                // than adding another. setOngoing(true) and setAutoCancel(false) keep it from
                // being swiped away or cleared by a tap.
                notificationManager.notify(55555, notificationBuilder.build());
            }
        }
    }
}
