/*
 * Handles an alarm trigger in the background. On Android O and later it first runs as a foreground
 * service under a minimal-importance placeholder notification. It then reads the current alarm's
 * name, round and time from the "SHARE_NAME" preferences and posts a high-importance alarm
 * notification built from them. That notification carries three wearable-only actions, each
 * opening activity_wear_alarm with a different wear_alarm_type extra, and tapping it opens
 * activity_splashscreen. Finally it starts the ShowEvent activity and removes the placeholder, so
 * only the alarm notification stays visible.
 */
package app.jallario.fahsai;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Runs onHandleIntent on a single worker thread, one queued intent at a time, so the notification
 * work below never blocks the main thread.
 */
public class ShowEventService extends IntentService {
    public static final String TAG = "Scheduling Demo";
    NotificationManager systemNotificationManager;
    public static final String EXTRA_MESSAGE = "app.jallario.fahsai.EXTRA_MESSAGE";
    public static final String EXTRA_VOICE_REPLY = "app.jallario.fahsai.EXTRA_VOICE_REPLY";
    public static final String ACTION_DEMAND = "app.jallario.fahsai.ACTION_DEMAND";
    /**
     * Used by both the cancel call and the final notify, so each run replaces the previous alarm
     * notification instead of adding another one.
     */
    public static final int NOTIFICATION_ID = 555;
    private NotificationManager mNotificationManager;

    ShowHtml htmlHelper = new ShowHtml();

    public ShowEventService() {
        super("ShowEventService");

    }

    @Override
    @SuppressLint("Override")
    protected void onHandleIntent(Intent intent) {

        Log.i("fahsai","ShowEventService : เข้าสู่หน้า ShowEventService");

        // Android O and later need a channel for every notification, and here the service also
        // runs in the foreground while it works; before O neither applies, so only a log line is
        // written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = "ประมวลผลการแจ้งเตือน";
            String description = "จากการแจ้งเตือนอัตโนมัติต่างๆของฟ้าใส";

            // Minimum importance, with no sound and no badge, keeps the placeholder notification
            // as quiet as the system allows.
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

            // Id 10 differs from NOTIFICATION_ID 555, so removing this placeholder later leaves
            // the alarm notification in place.
            startForeground(10,notification);

            Log.i("fahsai","ShowEventService : เริ่ม startForeground");

        }else{

            Log.i("fahsai","ShowEventService : เริ่ม startService");
        }


        this.systemNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (systemNotificationManager != null) {
            // Clears any alarm notification left from an earlier run before the new one is built.
            systemNotificationManager.cancel(NOTIFICATION_ID);
        }

        // Defaults apply when a key is absent: round "1" selects the first-round title and icon
        // set, and "-" is shown for a missing name or time.
        SharedPreferences sharedPreferences = getSharedPreferences("SHARE_NAME", MODE_PRIVATE);

        String session_login_name = sharedPreferences.getString("session_login_name", "-");
        String session_fahsai_alarm_name = sharedPreferences.getString("session_fahsai_alarm_name", "-");
        String session_fahsai_alarm_round = sharedPreferences.getString("session_fahsai_alarm_round", "1");
        String session_fahsai_alarm_time = sharedPreferences.getString("session_fahsai_alarm_time", "-");
        String session_fahsai_alarm_type = sharedPreferences.getString("session_fahsai_alarm_type", "1");

        // Example: a stored round of "3" makes the title end in "3".
        String session_alarm_message = "ทำการแจ้งเตือนครั้งที่ " + session_fahsai_alarm_round;
        String session_alarm_title = "แจ้งเตือน ครั้งที่ " + session_fahsai_alarm_round;


        // The three intents all target activity_wear_alarm. They differ only in the
        // wear_alarm_type extra ("tomorrow", "stop", "wait") and in request codes 1, 2 and 3,
        // which keep their PendingIntents separate.
        Intent tomorrowIntent = new Intent(getApplicationContext(), activity_wear_alarm.class);
        tomorrowIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tomorrowIntent.putExtra("wear_alarm_type", "tomorrow");
        // Using the current time as the action makes this intent differ from those of earlier
        // runs, so FLAG_UPDATE_CURRENT creates a new PendingIntent instead of updating an older
        // one.
        tomorrowIntent.setAction(Long.toString(System.currentTimeMillis()));
        tomorrowIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent_tomorrow = PendingIntent.getActivity(this, 1, tomorrowIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action actionTomorrow = new NotificationCompat.Action.Builder(R.drawable.ic_action_clock,"หยุด",pendingIntent_tomorrow).build();

        Intent stopIntent = new Intent(getApplicationContext(), activity_wear_alarm.class);
        stopIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        stopIntent.putExtra("wear_alarm_type", "stop");
        stopIntent.setAction(Long.toString(System.currentTimeMillis()));
        stopIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent_stop = PendingIntent.getActivity(this, 2, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action actionStop = new NotificationCompat.Action.Builder(R.drawable.ic_action_off,"ยกเลิก",pendingIntent_stop).build();

        Intent waitIntent = new Intent(getApplicationContext(), activity_wear_alarm.class);
        waitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        waitIntent.putExtra("wear_alarm_type", "wait");
        waitIntent.setAction(Long.toString(System.currentTimeMillis()));
        waitIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent_wait = PendingIntent.getActivity(this, 3, waitIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action actionWait = new NotificationCompat.Action.Builder(R.drawable.ic_action_overflow,"เลื่อน",pendingIntent_wait).build();

        Intent notificationIntent = new Intent(this, activity_splashscreen.class).setAction(Intent.ACTION_MAIN);
        // Request code 0 keeps the tap action apart from the three wearable actions, which use 1
        // to 3.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationCompat.Builder notiBuilder;

        int importance;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // High importance allows a heads-up display on O and later, while the channel itself
            // sets no sound and turns vibration on.
            importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannelAlram = new NotificationChannel("fahsai_alarm",  "นาฬิกาปลุก", importance);

            mChannelAlram.setSound(null, null);
            mChannelAlram.setDescription("จากการตั้งเวลาปลุกหรือแจ้งเตือน");
            mChannelAlram.setShowBadge(false);

            mChannelAlram.enableVibration(true);

            if (systemNotificationManager != null) {
                systemNotificationManager.createNotificationChannel(mChannelAlram);
            }

            // Later builder calls override earlier ones, so the effective priority is PRIORITY_MAX
            // and the defaults are lights plus vibration. On O and later the channel's settings,
            // not these, decide how the alert behaves.
            notiBuilder = new NotificationCompat.Builder(this, "fahsai_alarm")
                    .setContentTitle(htmlHelper.fromHtml(session_alarm_title))
                    .setContentText(htmlHelper.fromHtml(session_fahsai_alarm_name))
                    .setChannelId("fahsai_alarm")
                    .setOngoing(false)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setGroup("fahsai_alarm")
                    .setGroupSummary(false)
                    .setColor(ContextCompat.getColor(this,R.color.bluesky_lv3_5))
                    .setAutoCancel(true)
                    .setLights(Color.BLUE, 500, 500)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        }else{
            // Before O there is no channel, so the single-argument builder is used, and the
            // priority and defaults set here decide the alert.
            notiBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(htmlHelper.fromHtml(session_alarm_title))
                    .setContentText(htmlHelper.fromHtml(session_fahsai_alarm_name))
                    .setOngoing(false)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setGroupSummary(false)
                    .setColor(ContextCompat.getColor(this,R.color.bluesky_lv3_5))
                    .setAutoCancel(true)
                    .setLights(Color.BLUE, 500, 500)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        }


        notiBuilder.setSubText("จะแจ้งเตือนเวลา " + session_fahsai_alarm_time);
        notiBuilder.setContentIntent(contentIntent);
        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
        extender.setHintHideIcon(true);
        // The three actions are added only to the wearable extender, not to the builder. They
        // appear on a paired wearable in the order tomorrow, wait, stop, and not on the phone
        // notification.
        extender.addAction(actionTomorrow);
        extender.addAction(actionWait);
        extender.addAction(actionStop);

        // BigTextStyle shows the full alarm name when the notification is expanded, where the
        // content text alone is cut to one line.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(htmlHelper.fromHtml(session_fahsai_alarm_name));
        notiBuilder.setStyle(bigTextStyle);

        notiBuilder.setSmallIcon(R.drawable.ic_action_clock);

        // Large icon and wearable content icon depend on the alarm round
        if (session_fahsai_alarm_round.equals("1")) {
            // Matching is by exact string: round "1" (also the default when unset) uses drawables
            // c and c_small, "2" uses k and k_small, and any other value, such as "3", uses d and
            // d_small.
            notiBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.c));
            extender.setContentIcon(R.drawable.c_small);
        }else if (session_fahsai_alarm_round.equals("2")) {
            notiBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.k));
            extender.setContentIcon(R.drawable.k_small);
        }else {
            notiBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.d));
            extender.setContentIcon(R.drawable.d_small);
        }
        extender.setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.bg_time));

        // Must come after every extender setter above, because extend copies the extender's
        // current state into the builder at this point.
        notiBuilder.extend(extender);

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(this);
        //Post

        int notification_id = NOTIFICATION_ID;
        // Posting with id 555 replaces any notification with that id that is still showing.
        managerCompat.notify(notification_id, notiBuilder.build());

        Intent intentShowEvent = new Intent(getBaseContext(), ShowEvent.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context;
        // EXCLUDE_FROM_RECENTS keeps ShowEvent out of the recent-apps list.
        intentShowEvent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentShowEvent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intentShowEvent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes the id 10 placeholder and takes the service out of the foreground; the alarm
            // notification stays because it was posted separately under another id.
            stopForeground(true);
        }
    }
}
