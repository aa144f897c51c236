/*
 * Drives a question from the watch to the phone and back under Robolectric. A watch MainActivity
 * runs speech recognition, and its send thread's message goes to the phone's ListenerService; the
 * phone's reply thread's path and payload go into WearMessageListenerService, which posts
 * notification 555. That notification's actions lead back through OpenFahsai to the phone. Send
 * threads are found by class and WAITING state, media players are collected as the app creates
 * them, and the After hook interrupts every leftover send thread.
 */
package app.jallario.fahsai;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.ImageView;

import com.google.android.gms.wearable.MessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.Server;

/**
 * Wear (job 21). Play services and the watch are not here: the test delivers each message where the
 * data layer would (onMessageReceived), and takes what the app hands to the data layer from its
 * send thread, which waits there for a client that cannot connect.
 */
public class WearTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener set in sounds(), in the order the app builds players, so
     * get(0) is the first sound of a test.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @Before
    public void sounds() {
        // Every source reports a 1000 ms duration and no preparation delay, so players can prepare
        // and play without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    @After
    public void releaseSendThreads() {
        // Threads are matched by the app's own thread classes; interrupting each one lets it leave
        // its wait instead of carrying into the next test.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof WearReceiver.MessageSendThread || t instanceof MainActivity.SendToDataLayerThread || t instanceof OpenFahsai.SendToDataLayerThread) t.interrupt();
        }
    }

    @Test
    public void watchQuestionIsAnsweredOnTheWatchAndOpensOnThePhone() throws Exception {
        // The phone side answers only a logged-in user; loggedOutPhoneRefusesTheWatch covers the
        // other case.
        login();
        MainActivity watch = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Connecting starts the speech prompt; the wait allows for it being launched after
        // onConnected returns.
        watch.onConnected(null);
        waitFor(() -> shadowOf(watch).peekNextStartedActivityForResult() != null);
        Intent speech = shadowOf(watch).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> said = new ArrayList<>(List.of("สวัสดีฟ้าใส"));
        // Returning a recognition result is what makes the watch start its SendToDataLayerThread
        // with the spoken text.
        shadowOf(watch).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));

        // The phone handles the message by posting to the server, playing a sound and answering
        // through its own WearReceiver.MessageSendThread, awaited next.
        phone().onMessageReceived(event("/start-activity", handedOver(MainActivity.SendToDataLayerThread.class).message));
        WearReceiver.MessageSendThread toWatch = handedOver(WearReceiver.MessageSendThread.class);
        String[] asked = Server.last("process_mobile_20161014_code.php").fields("message_data_fahsai");
        // Fields 0, 2 and 3 are the spoken text, then the id and name written by login().
        assertEquals(List.of("สวัสดีฟ้าใส", "7", "นก"), List.of(asked[0], asked[2], asked[3]));
        assertEquals(R.raw.s3_fahsai_say_yes_2, sounds.get(0).getSourceResId());

        // The phone's reply is fed straight into the watch's listener service, closing the loop.
        Robolectric.buildService(WearMessageListenerService.class).create().get().onMessageReceived(event(toWatch.message, toWatch.payload));
        Notification n = notifications().getNotification(555);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
        // Plain-text form: answer and score line are split by a blank line, where the phone later
        // uses <br><br>.
        assertEquals("สวัสดีค่ะ คุณนก ฟ้าใสยินดีที่ได้คุยด้วยค่ะ\n\nความรัก +1 (1)", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Action 0 reopens MainActivity on the watch; action 1, used next, goes to OpenFahsai.
        assertEquals(MainActivity.class.getName(), shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());

        Robolectric.buildActivity(OpenFahsai.class, shadowOf(n.actions[1].actionIntent).getSavedIntent()).setup();
        // Opening OpenFahsai has to cancel notification 555 before its send thread hands the open
        // request over.
        assertNull(notifications().getNotification(555));
        phone().onMessageReceived(event("/open_app_fahsai", handedOver(OpenFahsai.SendToDataLayerThread.class).message));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(FahsaiEvent.class.getName(), shown.getComponent().getClassName());
        // The phone shows the same answer as HTML, with the score in grey small text.
        assertEquals("สวัสดีค่ะ คุณนก ฟ้าใสยินดีที่ได้คุยด้วยค่ะ<br><br><font color='#999999'><small>ความรัก +1 (1)</small></font>", shown.getStringExtra("fahsai_say"));
        assertEquals("b_small", shown.getStringExtra("fahsai_avatar"));
    }

    @Test
    public void answerWithAWebAddressOpensItAfterTheAvatar() {
        login();
        phone().onMessageReceived(event("/start-activity", "เปิด https://www.example.org/news"));
        // Waiting for the reply thread makes sure the phone has finished handling the message
        // before its started activities are read.
        handedOver(WearReceiver.MessageSendThread.class);
        Intent avatar = shadowOf(app).getNextStartedActivity();
        Activity wear = Robolectric.buildActivity(activity_wear.class, avatar).setup().get();
        // The avatar ImageView must hold the drawable built from R.anim.fahsai_avatar_h.
        assertEquals(R.anim.fahsai_avatar_h, shadowOf(((ImageView) wear.findViewById(R.id.animaton_fahsai)).getDrawable()).getCreatedFromResId());
        // 2500 ms of main-looper time runs the delayed step that finishes the activity and opens
        // the address.
        ShadowLooper.idleMainLooper(2500, MILLISECONDS);
        assertTrue(wear.isFinishing());
        assertEquals("https://www.example.org/news", shadowOf(app).getNextStartedActivity().getDataString());
        // Exactly one activity follows the avatar.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void activityWearPlacesTheCallItIsGiven() {
        // CALL_PHONE is granted up front so activity_wear can start ACTION_CALL itself.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = new Intent(app, activity_wear.class).putExtra("fahsai_ans_call_intent", "0812345678").putExtra("fahsai_ans_avatar", "c.gif");
        Activity wear = Robolectric.buildActivity(activity_wear.class, call).setup().get();
        // 2400 ms of main-looper time lets the delayed call run after the avatar.
        ShadowLooper.idleMainLooper(2400, MILLISECONDS);
        Intent dialed = shadowOf(wear).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dialed.getAction());
        assertEquals("tel:0812345678", dialed.getDataString());
    }

    @Test
    public void loggedOutPhoneRefusesTheWatch() {
        // login() is not called here.
        phone().onMessageReceived(event("/start-activity", "สวัสดี"));
        // The toast and sound are posted to the main looper, so it is drained before checking.
        ShadowLooper.idleMainLooper();
        assertEquals("ไม่ได้นะคะ ต้อง Login นะคะ เพื่อเปิดการเชื่อมต่อ Android Wear ค่ะ", ShadowToast.getTextOfLatestToast());
        assertEquals(R.raw.s3_fahsai_say_no, sounds.get(0).getSourceResId());
        // The refusal comes before any request: the processing page was never called.
        assertEquals(0, Server.count("process_mobile_20161014_code.php"));
    }

    private void login() {
        // apply() updates the in-memory preferences at once, so the phone side reads these values
        // in the same test.
        app.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE).edit().putString("session_login_status", "yes")
                .putString("session_login_id", "7").putString("session_login_name", "นก").apply();
    }

    /**
     * A fresh ListenerService per message; no state is kept in it between calls.
     */
    private static ListenerService phone() { return Robolectric.buildService(ListenerService.class).create().get(); }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The app's thread that hands a message to the data layer, waiting there for Play services. */
    private static <T extends Thread> T handedOver(Class<T> type) {
        // One-element array so the lambda can hand the match out; with several matching threads
        // the last one peeked wins. WAITING means the thread has built its message and is blocked.
        Thread[] found = new Thread[1];
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> type.isInstance(t) && t.getState() == Thread.State.WAITING)
                .peek(t -> found[0] = t).count() > 0);
        return type.cast(found[0]);
    }

    /** A message as the data layer delivers it. */
    private static MessageEvent event(String path, String data) {
        // Request id and source node are fixed; the payload is the string's bytes in the default
        // charset.
        return new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return data.getBytes(); }
            public String getSourceNodeId() { return "node"; }
        };
    }
}
