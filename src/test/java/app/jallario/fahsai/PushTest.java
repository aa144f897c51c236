/*
 * Drives the app's push, scheduled-check and wake-word paths under Robolectric, with a logged-in
 * session for user u1 ("Nok") written to SHARE_NAME before each test. Each test fires one entry
 * point: a booked work item, a Firebase or GCM message, a token refresh, boot, or an activity. It
 * then follows the chain by popping each started service off the shadow application's queue and
 * building that service by hand. Results are read from shared preferences, WorkManager state,
 * posted notifications, started media players, and what Server and PushEndpoints recorded.
 * PlaceGeocoder turns latitude into a province, so the place sent and spoken can be asserted.
 */
package app.jallario.fahsai;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.PushEndpoints;
import standin.Server;

@Config(shadows = PushTest.PlaceGeocoder.class)
public class PushTest extends AppTest {

    /** The platform geocoder's backend: north of 16°N is Chiang Mai, south of it Bangkok. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(new Locale("th", "TH"));
            // The cutoff is strict: latitude 18.79 gives the Chiang Mai name, 13.75 gives Bangkok,
            // and exactly 16 also gives Bangkok.
            a.setAdminArea(lat > 16 ? "เชียงใหม่" : "กรุงเทพมหานคร");
            a.setAddressLine(0, a.getAdminArea());
            // The max argument is ignored; exactly one address comes back for any coordinates.
            return Collections.singletonList(a);
        }
    }

    /** Firebase's part: the token its servers gave, handed over as getInstanceId's result. */
    @Implements(FirebaseInstanceId.class)
    public static class FirebaseToken {
        /**
         * The same value is passed to onNewToken and later expected both in prefs and in
         * PushEndpoints.
         */
        static final String TOKEN = "fcm-1";

        @Implementation
        public Task<InstanceIdResult> getInstanceId() {
            // Tasks.forResult gives an already completed task, so listeners or getResult see the
            // token without waiting.
            return Tasks.forResult(new InstanceIdResult() {
                @Override public String getId() { return "app-1"; }
                @Override public String getToken() { return TOKEN; }
            });
        }
    }

    private Application app;
    private SharedPreferences prefs;
    /**
     * Filled by the create listener in setUp, one shadow per MediaPlayer the app makes; played()
     * searches it.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With SynchronousExecutor, work runs inline on the calling thread, so the test driver
        // calls below run the worker before they return.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Every source reports a 1000 ms duration and no preparation delay, so players can prepare
        // and start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        prefs = app.getSharedPreferences("SHARE_NAME", 0);
        // commit() writes synchronously, so services built right after already see the session;
        // the logged-out test removes only session_login_id.
        prefs.edit().putString("session_login_id", "u1").putString("session_login_name", "Nok").putString("session_login_status", "yes").commit();
    }

    @Test
    public void scheduledCheckAlertsForThePlaceAndBooksTheNextRun() throws Exception {
        // Work must be booked first so the test driver has an id; meeting its delay and
        // constraints then runs the worker at once.
        UUID work = scheduleWork();
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(work);
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work);

        // Permissions and the network provider are set before the service starts, so it can listen
        // for updates; the fix is simulated only after it is running.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Fails unless the worker started Fahsai_Runservice next.
        startService(Fahsai_Runservice.class);
        shadowOf(lm).simulateLocation(location(18.79, 98.98));
        Notification alert = waitForNotification(1);

        // The last request to the check endpoint is decrypted and must start, in SEP-separated
        // order, with id, name, latitude, longitude, two "no" fields, then the province.
        String text = Server.decrypt(Server.last("service_mobile_code.php").get("fahsai_datasend"));
        assertTrue(text.startsWith("u1" + Server.SEP + "Nok" + Server.SEP + "18.79" + Server.SEP + "98.98" + Server.SEP + "no" + Server.SEP + "no" + Server.SEP + "เชียงใหม่"));
        // The spoken weather text kept in prefs must equal the extra the notification hands to
        // FahsaiEvent.
        String say = prefs.getString("session_fahsai_services_weather", null);
        assertTrue(say.startsWith("สภาพอากาศ จังหวัดเชียงใหม่"));
        Intent open = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(FahsaiEvent.class.getName(), open.getComponent().getClassName());
        assertEquals(say, open.getStringExtra("fahsai_say"));
        assertTrue(played(R.raw.fahsai_ready_order));

        // After the check the service books its next run: StartServiceWorker with
        // PushEndpoints.NEXT_MINUTES as nexttime.
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(StartServiceWorker.class.getName(), next.getComponent().getClassName());
        assertEquals(PushEndpoints.NEXT_MINUTES, next.getStringExtra("nexttime"));
    }

    @Test
    public void checkWhileLoggedOutCancelsTheWorkAndDropsTheToken() throws Exception {
        UUID work = scheduleWork();
        prefs.edit().remove("session_login_id").commit();
        // Started directly rather than from a queued intent; idling the main looper runs whatever
        // the service posted.
        Robolectric.buildService(Fahsai_Runservice.class).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        // A missing login id leaves the status "first", unlike the "no" written when every alert
        // is off.
        assertEquals("first", prefs.getString("session_fahsai_service_run_status", null));
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfoById(work).get().getState());
        assertEquals(DeleteTokenGCM.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Nothing may reach the check endpoint without a session.
        assertEquals(0, Server.count("service_mobile_code.php"));
    }

    @Test
    public void checkWithEveryAlertOffCancelsTheWorkAndTheServerForgetsTheToken() throws Exception {
        SharedPreferences.Editor off = prefs.edit();
        // Eleven alert options and both widget statuses, thirteen keys in all, are switched off.
        for (String k : new String[] {"alertopt_weather", "alertopt_weatheruv", "alertopt_monk", "alertopt_horo", "alertopt_oil", "alertopt_news",
                "alertopt_traffic", "alertopt_water", "alertopt_fire", "alertopt_msg", "alertopt_meeting", "widget_status_1", "widget_status_2"}) {
            off.putString("session_fahsai_" + k, "no");
        }
        off.putString("session_fahsai_gcm_token", "t1").commit();
        // The token exists on both sides, so its removal can be checked locally and on the server.
        Server.store("tokens").put("u1", "t1");
        UUID work = scheduleWork();
        Robolectric.buildService(Fahsai_Runservice.class).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals("no", prefs.getString("session_fahsai_service_run_status", null));
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfoById(work).get().getState());

        Intent delete = shadowOf(app).getNextStartedService();
        // Only create() runs through Robolectric here; the intent itself is handled on the thread
        // below.
        DeleteTokenGCM service = Robolectric.buildService(DeleteTokenGCM.class, delete).create().get();
        // IntentService hands the intent to its worker thread; the token is cleared before it returns.
        Thread worker = new Thread(() -> service.onHandleIntent(delete));
        worker.start();
        waitFor(() -> !worker.isAlive());
        // "-" is what a cleared token looks like in prefs.
        assertEquals("-", prefs.getString("session_fahsai_gcm_token", null));
        assertNull(PushEndpoints.token("u1"));
    }

    @Test
    public void pushMessageRunsTheCheckUnlessItRanThisMinute() throws Exception {
        UUID work = scheduleWork();
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // An empty bundle suffices; the message carries no data the check needs.
        fcm.onMessageReceived(new RemoteMessage(new Bundle()));
        // The first message cancels the booked work and writes "no"; it must also start
        // Fahsai_Runservice, which startService checks and runs.
        assertEquals("no", prefs.getString("session_fahsai_service_run_status", null));
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfoById(work).get().getState());
        startService(Fahsai_Runservice.class);
        fcm.onMessageReceived(new RemoteMessage(new Bundle()));
        // A second message right after that run starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    @Config(instrumentedPackages = "com.google.firebase.iid", shadows = FirebaseToken.class)
    public void newTokenFromFirebaseGoesToTheServer() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(FirebaseToken.TOKEN);
        Intent update = shadowOf(app).getNextStartedService();
        // UpdateTokenToServer's work is run on the test thread; waitFor then polls until prefs
        // holds the token.
        Robolectric.buildService(UpdateTokenToServer.class, update).create().get().onHandleIntent(update);
        waitFor(() -> FirebaseToken.TOKEN.equals(prefs.getString("session_fahsai_gcm_token", null)));
        assertEquals(FirebaseToken.TOKEN, PushEndpoints.token("u1"));
        // The update status turns "yes" only after the token was stored.
        assertEquals("yes", prefs.getString("session_fahsai_gcm_update_status", null));
    }

    @Test
    public void wakeWordOpensTheApp() {
        // With readyforcommand "yes", taking Main through setup and destroy leaves
        // CallFahsaiService as the next started service.
        prefs.edit().putString("session_fahsai_readyforcommand", "yes").commit();
        Robolectric.buildActivity(Main.class).setup().destroy();
        Intent call = shadowOf(app).getNextStartedService();
        CallFahsaiService listening = Robolectric.buildService(CallFahsaiService.class, call).create().startCommand(0, 1).get();
        // The listening notification must be ongoing so it cannot be swiped away.
        assertTrue(shadowOf(waitForNotification(CallFahsaiService.NOTIFICATION_IDX)).isOngoing());
        // The recognizer appears asynchronously; speech is fed only once it is on the "wakeup"
        // search.
        waitFor(() -> listening.recognizer != null && "wakeup".equals(listening.recognizer.getSearchName()));

        // The wake phrase must open activity_login, remove the listening notification and play
        // fahsai_active.
        assertTrue(listening.recognizer.hear("WATDEE FAHSAI"));
        assertEquals(activity_login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(CallFahsaiService.NOTIFICATION_IDX));
        assertTrue(played(R.raw.fahsai_active));

        // Opening the sound settings screen must stop the listening service.
        Robolectric.buildActivity(activity_soundset.class).setup();
        assertEquals(CallFahsaiService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void gcmMessageRefreshesTheWidgetsAndAlertsForThePlace() throws Exception {
        // Widget 1 is on, so the message must also broadcast UPDATE_WIDGET.
        prefs.edit().putString("session_fahsai_widget_status_1", "yes").commit();
        // A sticky battery broadcast at 80 of 100 lets code that reads the current battery state
        // get a value without a receiver.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // This path reads the last known fix rather than waiting for an update; 13.75 maps to
        // Bangkok.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(13.75, 100.5));
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("/topics/global", new Bundle());
        Notification alert = waitForNotification(1);

        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "app.jallario.intent.action.UPDATE_WIDGET".equals(i.getAction())));
        // A different endpoint than the scheduled check; fields 2, 3 and 6 of the decrypted
        // payload are latitude, longitude and province.
        String[] sent = Server.decrypt(Server.last("service_mobile_code_20160226.php").get("fahsai_datasend")).split(Server.SEP);
        assertEquals("13.75 100.5 กรุงเทพมหานคร", sent[2] + " " + sent[3] + " " + sent[6]);
        Intent open = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(FahsaiEvent.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("fahsai_say").startsWith("สภาพอากาศ จังหวัดกรุงเทพมหานคร"));
        assertTrue(played(R.raw.fahsai_ready_order));
    }

    @Test
    public void gcmMessageTheServerRefusesRegistersTheTokenAgain() throws Exception {
        // With the server down the message's request fails, and a registration service must be
        // started in response; it is started asynchronously, hence the peek loop.
        Server.down(true);
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("/topics/global", new Bundle());
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // The server is back before registration runs, so the token upload can succeed.
        Server.down(false);
        Intent register = shadowOf(app).getNextStartedService();
        Robolectric.buildService(RegistrationIntentServiceMust.class, register).create().get().onHandleIntent(register);
        // The token InstanceID returns for these arguments is the one registration must store
        // locally and on the server.
        String token = InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        waitFor(() -> token.equals(prefs.getString("session_fahsai_gcm_token", null)));
        assertEquals(token, PushEndpoints.token("u1"));
    }

    @Test
    public void tokenRefreshRegistersTheTokenAndItsTopics() throws Exception {
        // A one-element array lets the receiver set the flag from inside the anonymous class.
        boolean[] done = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { done[0] = true; }
        }, new IntentFilter("registrationComplete"));
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        Intent register = shadowOf(app).getNextStartedService();
        Robolectric.buildService(RegistrationIntentService.class, register).create().get().onHandleIntent(register);

        String token = InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        waitFor(() -> done[0] && token.equals(prefs.getString("session_fahsai_gcm_token", null)));
        assertEquals(token, PushEndpoints.token("u1"));
        // The token must be subscribed to exactly one topic, /topics/global.
        assertEquals(Collections.singleton("/topics/global"), GcmPubSub.getInstance(app).topicsOf(token));
    }

    @Test
    @Config(instrumentedPackages = "com.google.android.gms.common", shadows = AppTest.PlayServicesPresent.class)
    public void bootRegistersAgainThroughTheOldService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the boot broadcast to the app's receivers.
        shadowOf(getMainLooper()).idle();
        Intent old = shadowOf(app).getAllStartedServices().stream().filter(i -> i.getComponent().getClassName().equals(FahsaiService.class.getName())).findFirst().get();
        // Clearing the queue ensures the next started service comes from FahsaiService itself.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(FahsaiService.class, old).create().startCommand(0, 1);
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Has StartServiceWorker book a check in five minutes; returns the work's id. */
    private UUID scheduleWork() {
        // The start is credited to "Main", and five minutes delay keeps the work ENQUEUED until a
        // test meets the delay.
        Intent start = new Intent(app, StartServiceWorker.class).putExtra("nexttime", "5").putExtra("nexttime_from", "Main");
        Robolectric.buildService(StartServiceWorker.class, start).create().get().onHandleIntent(start);
        try {
            // get() blocks on the future and throws checked exceptions; they are rethrown as
            // AssertionError so tests need no extra throws clause.
            WorkInfo work = WorkManager.getInstance(app).getWorkInfosByTag("fahsaiservice").get().get(0);
            assertEquals(WorkInfo.State.ENQUEUED, work.getState());
            return work.getId();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void startService(Class<? extends android.app.Service> service) {
        // Pops the intent, so each call consumes one queued service; calls must follow the order
        // the app started them.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private boolean played(int sound) {
        // True only while a player for that raw resource is in STARTED; a player already stopped
        // or finished no longer counts.
        return players.stream().anyMatch(p -> p.getSourceResId() == sound && p.getState() == ShadowMediaPlayer.State.STARTED);
    }

    private Notification waitForNotification(int id) {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Polls until the app posts notification id; returns it from the notification manager.
        waitFor(() -> shadowOf(nm).getNotification(id) != null);
        return shadowOf(nm).getNotification(id);
    }

    private static Location location(double lat, double lng) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix carries the current time instead of zero.
        l.setTime(System.currentTimeMillis());
        return l;
    }
}
