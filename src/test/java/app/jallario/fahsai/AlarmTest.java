/*
 * Runs the alarm from saving to stopping under Robolectric. A saved alarm in the SHARE_NAME
 * preferences is armed through control_alarm, and its pending intent is fired by hand through the
 * shadow AlarmManager. The ShowEventService start and the ShowEvent screen that follow are built
 * by the test and clicked, and the test checks notifications, server answers, rescheduling and
 * preference changes. Further cases cover an alarm for another minute, the wait and swipe
 * controls, the wearable stop action, re-arming at boot, and the connectivity, SMS and call
 * broadcasts. bootReceivers reads which receivers are enabled for BOOT_COMPLETED, so component
 * enable state is checked as part of the alarm's lifecycle.
 */
package app.jallario.fahsai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.NotificationCompat;


import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.AlarmEndpoints;
import standin.Server;

/**
 * Swaps GoogleApiAvailability for a shadow that answers SUCCESS, so code that checks for Play
 * services takes its available path.
 */
@Config(shadows = AppTest.PlayServicesPresent.class)
public class AlarmTest extends AppTest {

    /**
     * JUnit builds a new instance for each test and Robolectric gives each test a fresh
     * application, so these fields always point at the current test's system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept as a shadow so tests can pop and peek the alarms the app schedules; the real manager is
     * fetched again where its own API is needed.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void device() throws Exception {
        // Any data source resolves to an empty MediaInfo, so a MediaPlayer the app creates for the
        // ringtone can prepare without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // the alarm must fire in the minute it was set for: keep clear of a minute's end
        while (Calendar.getInstance().get(Calendar.SECOND) >= 50) Thread.sleep(200);
    }

    @Test
    public void alarmRingsAndStopEndsIt() throws Exception {
        // Round "1" is what the notification title and the acknowledgement toast both expect.
        saveAlarm("1");
        // Set for the current minute, the alarm is accepted when it fires, unlike the case in
        // alarmInAnotherMinuteIsDropped.
        new control_alarm().setAlarm(app, Calendar.getInstance());
        // Arming an alarm enables BootReceiver. The later assertFalse shows that stopping disables
        // it again.
        assertTrue(bootReceivers().contains(BootReceiver.class.getName()));
        // tapping the status bar's alarm icon opens the app; it doesn't ring the alarm early
        PendingIntent show = ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock().getShowIntent();
        // getShowIntent is the intent behind the status bar icon. It must open the splash screen
        // rather than the ring path.
        assertEquals(activity_splashscreen.class.getName(), shadowOf(show).getSavedIntent().getComponent().getClassName());
        // Fires the alarm's broadcast now instead of waiting for the trigger time. idle() then
        // delivers it on the main looper.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(getMainLooper()).idle();
        // The alarm receiver is expected to start ShowEventService. Robolectric records the start
        // but doesn't run the service, so the next line builds it from that intent.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ShowEventService.class, started).create().startCommand(0, 1);
        // The service opens the alarm screen only after its own work. waitFor polls until the
        // activity start has been recorded.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        // 555 is the id of the ringing notification, while 55555, used in other tests, carries the
        // next-alarm notice.
        Notification ring = shadowOf(notifications).getNotification(555);
        assertEquals("fahsai_alarm", ring.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("fahsai_alarm").getImportance());
        assertEquals("แจ้งเตือน ครั้งที่ 1", ring.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Three wearable actions are expected; watchStopEndsTheAlarmOnThePhoneToo relies on the
        // third, index 2, being stop.
        assertEquals(3, new NotificationCompat.WearableExtender(ring).getActions().size());
        ActivityController<ShowEvent> shown = Robolectric.buildActivity(ShowEvent.class, shadowOf(app).getNextStartedActivity()).setup();
        Activity screen = shown.get();
        screen.findViewById(R.id.btnStop).performClick();
        // userLeaving right after the stop must not undo it. The assertions that follow still see
        // the stopped state.
        shown.userLeaving(); // Home during the goodbye: the stop stands
        // The expected toast is built from the login name and round saved by saveAlarm.
        waitFor(() -> "ฟ้าใสรับทราบการตอบรับการแจ้งเตือนของคุณสมชาย ครั้งที่ 1 แล้วค่ะ".equals(ShadowToast.getTextOfLatestToast()));

        // The server recorded exactly one answer for login id 42, the id saveAlarm stores.
        assertEquals(1, AlarmEndpoints.answers("42"));
        // After a stop the stored alarm time becomes "-". peekNextScheduledAlarm returning null
        // shows nothing is left scheduled.
        assertEquals("-", prefs().getString("session_fahsai_alarm_time", null));
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(bootReceivers().contains(BootReceiver.class.getName()));
        // The screen closes itself after a delay. Advancing the looper 2.5 s passes that delay so
        // isFinishing can be checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void alarmInAnotherMinuteIsDropped() throws Exception {
        // The alarm is set two minutes ahead but fired now. The receiver must notice the minute
        // mismatch and start no service.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MINUTE, 2);
        new control_alarm().setAlarm(app, later);
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void waitRingsAgainInFiveMinutes() {
        // ringing builds the screen directly, without going through the service.
        Activity screen = ringing("1");
        Calendar five = Calendar.getInstance();
        five.add(Calendar.MINUTE, 5);
        // Locale.US keeps the digits ASCII so the text compares with the app's. For example, at
        // 08:17 this gives "08:22".
        String next = new SimpleDateFormat("HH:mm", Locale.US).format(five.getTime());
        // Wait snoozes: the rescheduled alarm's alarm_time extra must equal the time five minutes
        // from now.
        screen.findViewById(R.id.btnWait).performClick();

        assertEquals(next, alarmTime(alarms.getNextScheduledAlarm()));
        // Each snooze raises the stored round by one, so round 1 becomes "2".
        assertEquals("2", prefs().getString("session_fahsai_alarm_round", null));
        assertEquals("จะแจ้งเตือนอีกครั้งเวลา " + next + " น.",
                shadowOf(notifications).getNotification(55555).extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(screen.isFinishing());
        // A snooze sends nothing to the server; only a stop posts an answer.
        assertEquals(0, Server.count("alarm_mobile_code.php"));
    }

    @Test
    public void swipeMovesTheAlarmToTomorrow() {
        Activity screen = ringing("3");
        View swipe = screen.findViewById(R.id.swipe_btn);
        // A down at x=1 and an up at 90% of the view's width, 50 ms later, form a swipe across the
        // button. The width is already laid out because setup() ran.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, swipe.getWidth() * 0.9f, 10, 0));

        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // The swipe re-arms the first time of day saved by saveAlarm, 07:30, whatever round was
        // ringing.
        assertEquals("07:30", alarmTime(next));
        // The trigger lies strictly in the future and at most 86 400 000 ms, one day, ahead. This
        // holds whether 07:30 is still to come today or falls tomorrow.
        assertTrue(next.triggerAtTime > System.currentTimeMillis() && next.triggerAtTime <= System.currentTimeMillis() + 86_400_000L);
        // The round restarts at 1 for the next day's alarm.
        assertEquals("1", prefs().getString("session_fahsai_alarm_round", null));
        assertEquals("จะแจ้งเตือนเวลา 07:30 น.",
                shadowOf(notifications).getNotification(55555).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void watchStopEndsTheAlarmOnThePhoneToo() throws Exception {
        saveAlarm("2");
        // Started with no intent, as a plain service start, to reach the ringing state.
        Robolectric.buildService(ShowEventService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity screen = Robolectric.buildActivity(ShowEvent.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Action index 2 of the wearable extender is the stop button. Sending its PendingIntent
        // records an activity start for activity_wear_alarm.
        NotificationCompat.Action stop = new NotificationCompat.WearableExtender(shadowOf(notifications).getNotification(555)).getActions().get(2);
        stop.actionIntent.send();
        Intent fromWatch = shadowOf(app).getNextStartedActivity();
        // Building activity_wear_alarm from that intent runs the watch-side stop on the phone.
        Robolectric.buildActivity(activity_wear_alarm.class, fromWatch).setup();

        // The phone's alarm screen closes, the server gets one answer, the round becomes "-" and
        // notification 555 is gone.
        assertTrue(screen.isFinishing());
        waitFor(() -> AlarmEndpoints.answers("42") == 1);
        assertEquals("-", prefs().getString("session_fahsai_alarm_round", null));
        assertNull(shadowOf(notifications).getNotification(555));
        // A second press after the alarm has ended has no assertion of its own. The test passes as
        // long as handling it does not throw.
        Robolectric.buildActivity(activity_wear_alarm.class, fromWatch).setup(); // the watch's button pressed again
    }

    @Test
    public void bootReArmsTheSavedAlarmAndRenewsTheToken() {
        saveAlarm("1");
        // A connectivity broadcast while online enables FahsaiBootReceiver, as
        // networkOnRegistersAndOffMarksTheService also shows.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        new control_alarm().setAlarm(app, Calendar.getInstance());
        // getNextScheduledAlarm removes the alarm from the shadow's list. This mimics a restart
        // wiping the alarms while the saved preferences remain.
        alarms.getNextScheduledAlarm(); // a restart forgets the alarms that were set
        shadowOf(getMainLooper()).idle();
        // Clears the services recorded so far, so startedServices afterwards lists only those
        // started by the boot broadcast.
        shadowOf(app).clearStartedServices();
        assertTrue(bootReceivers().containsAll(List.of(BootReceiver.class.getName(), FahsaiBootReceiver.class.getName())));
        // Both receivers must handle BOOT_COMPLETED: one re-arms the alarm and one starts token
        // registration.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();

        // The re-armed alarm uses the first time of day, 07:30. Notification 55555 shows that time
        // and opens the splash screen.
        assertEquals("07:30", alarmTime(alarms.getNextScheduledAlarm()));
        Notification shown = shadowOf(notifications).getNotification(55555);
        assertEquals("แจ้งเตือนเวลา 07:30 น.", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(activity_splashscreen.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(startedServices().contains(RegistrationIntentService.class.getName()));
        // Alongside the RegistrationIntentService start, the stored token is set to "-".
        assertEquals("-", prefs().getString("session_fahsai_gcm_token", null));
    }

    @Test
    public void networkOnRegistersAndOffMarksTheService() {
        // Robolectric's default connectivity has an active network, so this broadcast counts as
        // online and registration starts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertTrue(startedServices().contains(RegistrationIntentService.class.getName()));
        assertTrue(bootReceivers().contains(FahsaiBootReceiver.class.getName()));

        // With no active network the next broadcast counts as offline. It marks the service hour
        // and minute "error" and disables FahsaiBootReceiver.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertEquals("error", prefs().getString("session_fahsai_service_hour", null));
        assertEquals("error", prefs().getString("session_fahsai_service_minute", null));
        assertFalse(bootReceivers().contains(FahsaiBootReceiver.class.getName()));
    }

    @Test
    public void smsAndMissedCallRefreshTheWidgetOffline() {
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        // The phone state broadcast carries EXTRA_STATE_IDLE.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(getMainLooper()).idle();
        // getNextStartedService pops one start per call. Two passes expect exactly one
        // UpdateWidget start with status "offline" for each broadcast.
        for (int i = 0; i < 2; i++) {
            Intent update = shadowOf(app).getNextStartedService();
            assertEquals(UpdateWidget.class.getName(), update.getComponent().getClassName());
            assertEquals("offline", update.getStringExtra("updatewidget_status"));
        }
    }

    /** An alarm as the chat saves it: first set for 07:30, now at the given round. */
    private void saveAlarm(String round) {
        // Login id 42 and the name feed the server answer and the acknowledgement toast. The time
        // is stored as display text and also as separate hour 7 and minute 30.
        prefs().edit().putString("session_login_id", "42").putString("session_login_name", "สมชาย")
                .putString("session_fahsai_alarm_name", "ตื่นไปทำงาน").putString("session_fahsai_alarm_time", "07:30 น.")
                .putString("session_fahsai_alarm_time_first", "07:30 น.").putString("session_fahsai_alarm_time_hour_first", "7")
                .putString("session_fahsai_alarm_time_minit_first", "30").putString("session_fahsai_alarm_round", round).apply();
    }

    /** The alarm screen ShowEventService opens, at the given round. */
    private Activity ringing(String round) {
        saveAlarm(round);
        // Builds ShowEvent without an intent, so the screen reads the alarm only from the
        // preferences just saved.
        return Robolectric.buildActivity(ShowEvent.class).setup().get();
    }

    /** The receivers the system would start at boot: those enabled for BOOT_COMPLETED. */
    private List<String> bootReceivers() {
        List<String> names = new ArrayList<>();
        // queryBroadcastReceivers lists only receivers currently enabled, so a receiver the app
        // disabled drops out of the result.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0)) names.add(r.activityInfo.name);
        return names;
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // getAllStartedServices does not consume the recorded starts, unlike
        // getNextStartedService.
        for (Intent i : shadowOf(app).getAllStartedServices()) names.add(i.getComponent().getClassName());
        return names;
    }

    private static String alarmTime(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The time a scheduled alarm will ring for is carried as the alarm_time extra of the
        // intent saved in its PendingIntent.
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra("alarm_time");
    }

    private SharedPreferences prefs() {
        // The same preference file and mode the app uses. Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("SHARE_NAME", 0);
    }
}
