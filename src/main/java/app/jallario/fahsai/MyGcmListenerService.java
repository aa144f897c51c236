/*
 * Runs as a push-message listener service. For each incoming message it moves to the main looper,
 * reads the "SHARE_NAME" preferences, and may ask for the push token to be deleted. It then
 * refreshes two home-screen widgets by broadcast, reads the device location and reverse-geocodes
 * it, and builds a separator-joined payload of login, location and per-service settings. The
 * payload is encrypted and posted with OkHttp behind a retry interceptor. The reply updates stored
 * service texts; when the reply has no alert, the service may instead summarise today's calendar
 * events in the morning. Finally it plays a sound and posts a notification, with the fields prefs
 * and editor shared between the setup code and the callbacks.
 */
package app.jallario.fahsai;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform calls onMessageReceived for each downstream message. Most per-message values are
 * kept in instance fields rather than locals, because the network callbacks defined inside that
 * method read and overwrite them after it returns.
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String[] globalScopes = {"global"};

    Context appContext;
    /**
     * Opened from the "SHARE_NAME" file in onMessageReceived and deleteGcmToken. The callbacks
     * they queue read this same field later, so it must be assigned before any request is
     * enqueued.
     */
    SharedPreferences prefs;
    /**
     * A single editor shared by the setup code and the callbacks. Several steps reassign it with
     * prefs.edit() before writing, and the failure handlers write through whichever editor was
     * assigned last.
     */
    SharedPreferences.Editor editor;
    /**
     * Read at the start of each message. They are consulted later inside the response handler to
     * decide whether today's calendar summary was already shown and whether it is wanted at all.
     */
    String meetingDate, meetingAlert;
    ShowHtml textFormatter = new ShowHtml();

    /**
     * Numeric coordinates from the last location fix. They keep their previous values when no fix
     * is found, because only the string forms below are reset.
     */
    private double latitudeValue = 0, longitudeValue = 0;
    /**
     * String coordinates sent to the server and saved to preferences. The literal "no" marks
     * "unknown", and the geocoding step checks for that value before parsing.
     */
    private String latitude = "no", longitude = "no";
    /**
     * These fields hold either per-service texts read from preferences and later prefixed with
     * their service key, or the fields parsed from the server reply. The calendar fallback may
     * overwrite the reply fields before a notification is built.
     */
    private String weatherService, weatherUvService, monkService, horoService, oilService, newsService, trafficService, waterService, fireService, msgService,
                   sayText, messageStatus, avatarCode, soundCode, nextTime, bannerText, bannerLink, timeAlert,
                   serviceKey, displayName, loginId, loginName, gcmToken;
    private String soundSetting = "yes";
    private Integer defaultInterval = 30;
    /**
     * Holds the joined address lines from reverse geocoding, or the sentinel "no" when no address
     * could be found.
     */
    private String currentProvince = "no";
    /**
     * The last notification slot used, kept as a string copied from
     * "session_fahsai_notification_id". It is parsed with Integer.valueOf when the next slot is
     * chosen.
     */
    private String notificationId = "0";

    /**
     * Formats the current time in the default time zone as yyyy-MM-dd. The response handler
     * compares this text against the stored meeting date, so both must keep the same pattern.
     */
    public static String getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todayDate = dateFormat.format(calendar.getTime());
        return todayDate;
    }

    /**
     * Returns the 24-hour hour as two digits, "00" through "23". The caller parses it to an int
     * for the morning window check.
     */
    public static String getCurrentHour() {
        Calendar calendar = Calendar.getInstance();
        return new SimpleDateFormat("HH").format(calendar.getTime());
    }

    // เครื่องอยู่ในโหมดเงียบหรือโหมดสั่น
    public static boolean isSilentMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate mode counts as silent here. Only playSound uses this result, so it mutes the
        // tune but does not affect the notification's own vibrate and light defaults.
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * Holds the resource id resolved from the sound code. A tune is played only when this id
     * differs from the fixed value 396058.
     */
    int soundResId = 0;
    /**
     * At most one player is kept at a time. It is replaced when a new tune starts and cleared when
     * its own tune completes.
     */
    private MediaPlayer player;
    /**
     * Plays the given raw resource only if the "session_fahsai_soundset" preference is exactly
     * "yes" (it defaults to "yes" when unset) and the ringer is in normal mode.
     */
    private void playSound(int alertSoundTune) {
        SharedPreferences share_sound = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
        String session_sound = share_sound.getString("session_fahsai_soundset", "yes");
        if(session_sound.equals("yes")) {
            // ถ้าไม่อยู่ในโหมดเงียบ
            if (!isSilentMode(this)) {
                // Stops and releases the previous player first, so two alert tunes never overlap
                // and the old player's native resources are freed before the field is replaced.
                if (player != null) {
                    player.stop();
                    player.release();
                } // stop prev player
                player = MediaPlayer.create(this, alertSoundTune);
                // The listener releases the finished player, and clears the field only if it still
                // points at that player. A newer player started in the meantime therefore stays
                // referenced.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        if (player == mp) { player = null; }
                    }
                });
                player.start();
            }
        }
    }

    /**
     * Each service has a key string and an alert prefix. The key is put in front of that service's
     * stored text in the outgoing payload. It is also compared with "message_service_key" in the
     * reply to decide which stored text to overwrite.
     */
    private String weatherServiceKey_a = "r1p5k6d7i8v9k2d5k3l";
    private String weatherUvServiceKey_a = "81k2g3h4v5c6l7";
    private String monkServiceKey_a = "c102h3g495n6v7o8y9o7r5i3t";
    private String horoServiceKey_a = "1f263v5z466h9h8";
    private String oilServiceKey_a = "1i5k987k5o3h2e5y8o";
    private String newsServiceKey_a = "ibdkic0hg9nvojkahkl";
    private String trafficServiceKey_a = "g0nvodki0ik0i";
    private String waterServiceKey_a = "c0hibdkiohemj";
    private String fireServiceKey_a = "c0hibdkiwawsh";
    private String msgServiceKey_a = "8hv8isylkljo9y";
    /**
     * Alert prefixes are joined to the stored alert option for their service (for example "yes",
     * "no" or "first") and sent right after that service's value in the payload.
     */
    private String weatherAlertPrefix_a = "l152k3o3r4p5k6d7i8v9k4d6k1l";
    private String weatherUvAlertPrefix_a = "l958k7o6t5i4y6l1u2p362u";
    private String monkAlertPrefix_a = "l155k9o8t7y5o6r4i2t";
    private String horoAlertPrefix_a = "l253k4o5d6k7i8f964f5v6z26h";
    private String oilAlertPrefix_a = "7l553k1o5t9i8k483k1o6h7e8y5o2";
    private String newsAlertPrefix_a = "l5kotjkxitklyryoahkl";
    private String trafficAlertPrefix_a = "l5kotdki0ik0i";
    private String waterAlertPrefix_a = "l5kotohemjyj";
    private String fireAlertPrefix_a = "l5kotwawsh";
    private String msgAlertPrefix_a = "d6Pc0hv8kljovUt9yot";

    // ส่งข้อความไปหา Server เพื่อลบ Token
    private void deleteGcmToken(final Context context) {
        // Assigns the shared prefs field. The response handler below writes through this same
        // instance after the request returns.
        prefs = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        String sendTokenId = prefs.getString("session_login_id", "-");
        // "-" is the default when no login id was ever saved. In that case the three push-token
        // keys are reset locally and no request is sent.
        if(sendTokenId.equals("-")) {
            // ยังไม่เคย Login
            Log.i("fahsai", "Not Login");
            SharedPreferences.Editor editor_not_login = prefs.edit();
            editor_not_login.putString("session_fahsai_gcm_time_save", "-");
            editor_not_login.putString("session_fahsai_gcm_time_alert", "-");
            editor_not_login.putString("session_fahsai_gcm_token", "-");
            editor_not_login.apply();
        } else {
            // An empty login id is replaced by a fixed placeholder string, so the payload never
            // starts with an empty field.
            if(sendTokenId.equals("") || sendTokenId.equals("-")) { sendTokenId = "wju6fgpvjkot"; }
            // The payload is the login id and the app version string from resources, each followed
            // by the same separator. For example, id "42" gives 42, separator, version, separator.
            sendTokenId = sendTokenId + "jkgxjkwjuhv" + context.getResources().getString(R.string.fahsai_url_version) + "jkgxjkwjuhv";
            MCrypt crypt = new MCrypt();
            try {
                // Encrypts with MCrypt and hex-encodes the result with bytesToHex, so the value
                // can be sent as a plain text form field.
                byte[] encrypted = crypt.encrypt(sendTokenId);
                sendTokenId = MCrypt.bytesToHex(encrypted);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // OkHttp runs enqueue callbacks on its own worker threads. This handler posts the work
            // back to the main looper, where the preference writes and logging happen.
            final Handler mainHandler = new Handler(context.getMainLooper());
            // This sets a process-wide system property, so it applies to every connection in the
            // app, not just this request.
            System.setProperty("http.keepAlive", "false");
            // Connect, write and read timeouts are each 100 seconds. They are per attempt, and the
            // interceptor below can repeat the whole exchange several times.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        // ลองเชื่อมต่อใหม่สูงสุด 7 ครั้ง
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            // Tries chain.proceed up to 7 times and sleeps i*2000 ms after failed
                            // attempt i. The waits are 2, 4, 6, 8, 10 and 12 seconds, so six
                            // failures add 42 seconds of sleep before the seventh exception is
                            // rethrown.
                            Request request = chain.request().newBuilder().build();
                            Response response = null;
                            for (int i = 1; i <= 7; i++) {
                                try {
                                    response = chain.proceed(request);
                                    Log.i("fahsai","พยายามทำการเชื่อมต่อครั้งที่ "+i);
                                    break;
                                } catch (Exception e) {
                                    String canceled = "Canceled";
                                    // An exception whose message equals "Canceled" (ignoring case)
                                    // is rethrown at once, so a cancelled call is not retried.
                                    if (canceled.equalsIgnoreCase(e.getMessage())) {
                                        Log.i("fahsai","มีการยกเลิกการพยายามต่อ");
                                        throw e;
                                    }
                                    if (i >= 7) {
                                        Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                        throw e;
                                    } else {
                                        try {
                                            Log.i("fahsai","หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                            // The sleep blocks the OkHttp dispatcher thread that
                                            // runs this interceptor, not the main thread.
                                            Thread.sleep(i * 2000);
                                        } catch (InterruptedException ex) {
                                            // An interrupt during the wait is wrapped in an
                                            // unchecked exception. The checked
                                            // InterruptedException cannot pass through intercept's
                                            // IOException signature.
                                            throw new RuntimeException(ex);
                                        }
                                    }
                                }
                            }
                            // Can only be reached through the break after a successful proceed, so
                            // the returned response is never the initial null.
                            return response;
                        }
                    })
                    .retryOnConnectionFailure(true)
                    .build();
            // The whole encrypted payload travels as the single form field "fahsai_datasend".
            FormBody formBody = new FormBody.Builder()
                    .add("fahsai_datasend", sendTokenId)
                    .build();
            // The current time in milliseconds is added as a query parameter, so each request URL
            // is different. The request is enqueued asynchronously and this method returns right
            // away.
            client.newCall(new Request.Builder().url("https://www.app-server.example/gcm_delete_token.php?when="+System.currentTimeMillis())
                    .post(formBody)
                    .build()).enqueue(new Callback() {
                private void postToMain(Runnable runnable) {
                    mainHandler.post(runnable);
                }
                // A transport failure, including the final rethrow from the interceptor, is only
                // logged. No preference is changed.
                @Override public void onFailure(Call call, IOException e) {
                    // ไม่สามารถเชื่อมต่อกับ Server ได้
                    postToMain(new Runnable() {
                        @Override public void run() {
                            Log.i("fahsai", "MyGcmListenerService : found ERROR on fahsai service 01");
                        }
                    });
                }
                @Override
                public void onResponse(Call call, Response response) {
                    // ตรวจสอบผลลัพธ์
                    if (response.isSuccessful()) {
                        // string() reads the whole body before handleBody runs. The close call
                        // after it runs only if reading did not throw.
                        try {
                            handleBody(response.body().string());
                            response.body().close();
                        } catch (IOException e) {
                            // อ่านข้อความที่ได้รับจาก Server ไม่ได้
                            e.printStackTrace();
                            postToMain(new Runnable() {
                                @Override public void run() {
                                    Log.i("fahsai", "MyGcmListenerService : found ERROR on fahsai service 02");
                                }
                            });
                        }
                    } else {
                        // A non-2xx reply still has its body closed before the failure is logged
                        // on the main thread.
                        response.body().close();
                        // Server ตอบกลับว่าไม่สำเร็จ
                        postToMain(new Runnable() {
                            @Override public void run() {
                                Log.i("fahsai", "MyGcmListenerService : found ERROR on fahsai service 03");
                            }
                        });
                    }
                }
                void handleBody(final String body) {
                    // ตรวจสอบข้อความที่ได้รับ
                    postToMain(new Runnable() {
                        @Override public void run() {
                            try {
                                // Parsing runs on the main thread. A body that is not JSON, or
                                // that has no "message_status" key, throws JSONException and is
                                // only logged.
                                JSONObject json = new JSONObject(body);
                                String returnValue = json.getString("message_status");
                                // Only the exact value "yes" clears the save and alert time keys.
                                // Unlike the not-logged-in branch above, the stored token key is
                                // left unchanged here.
                                if(returnValue.equals("yes")) {
                                    // ได้รับค่า yes แปลว่าลบ token ของอุปกรณ์ออกเรียบร้อยแล้ว ให้ใส่ค่า "-"
                                    Log.i("fahsai", "MyGcmListenerService : Disable GCM");
                                    SharedPreferences.Editor editor_not_login = prefs.edit();
                                    editor_not_login.putString("session_fahsai_gcm_time_save", "-");
                                    editor_not_login.putString("session_fahsai_gcm_time_alert", "-");
                                    editor_not_login.apply();
                                } else {
                                    Log.i("fahsai", "MyGcmListenerService : Cant connect network");
                                }
                            } catch (JSONException e) {
                                Log.i("fahsai", "MyGcmListenerService : Cant connect network");
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    private void startDeleteTokenService(Context context) {
        // The receiver created here logs the "sentTokenToServer" flag, which it reads from the
        // default shared preferences rather than from "SHARE_NAME".
        tokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    Log.i("fahsai","MyGcmListenerServices : เปิดการใช้งาน GCM");
                } else {
                    Log.i("fahsai","MyGcmListenerServices : ไม่สามารถเปิดการใช้งาน GCM ได้");
                }
            }
        };
        // Start my Token Delete Intent Service
        if (isPlayServicesAvailable()) {
            // The delete-token service is started only when Play services report success.
            // Otherwise nothing is started and the check has already been logged.
            Intent intent = new Intent(this, DeleteTokenGCM.class);
            startService(intent);
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other result is logged and returns
     * false, whether or not the user could resolve it.
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if(googleApiAvailability.isUserResolvableError(resultCode) == true) {
                Log.i("fahsai","MyGcmListenerServices : This device is not supported.");
            } else {
                Log.i("fahsai","MyGcmListenerServices : This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Called from every failure path of the main request to start the registration service again.
     * Unlike the delete path, it does not check Play services first.
     */
    private void startRegistration() {
        tokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    Log.i("fahsai","MyGcmListenerService : พบปัญหาการในการเชื่อมต่อ GCM");
                } else {
                    Log.i("fahsai","MyGcmListenerService : พบปัญหาการในการเชื่อมต่อ GCM");
                }
            }
        };
        // Start my Token Registration Intent Service
        Intent intent = new Intent(this, RegistrationIntentServiceMust.class);
        // Starts RegistrationIntentServiceMust with an intent that carries no extras.
        startService(intent);
    }

    /**
     * Reassigned by both startDeleteTokenService and startRegistration, so it holds whichever
     * receiver was created last.
     */
    private BroadcastReceiver tokenReceiver;
    @Override
    public void onMessageReceived(String mfrom, Bundle mdata) {
        // The entire message handling below runs in one Runnable on the main looper. The setup
        // code and the callbacks it posts later therefore run on the same thread.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() { @Override public void run() {

        appContext = getApplicationContext();
        // Assigns the shared prefs and editor fields, which the network callbacks later in this
        // method depend on.
        prefs = getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // ค่าการตั้งค่า Widget และการแจ้งเตือนของแต่ละ Services
        final String widgetStatus1 = prefs.getString("session_fahsai_widget_status_1", "first");
        // Each option defaults to "first" when never saved. For the service alerts, "first" is
        // later stored as "yes" when the user is logged in.
        final String widgetStatus2 = prefs.getString("session_fahsai_widget_status_2", "first");
        final String weatherAlertOpt = prefs.getString("session_fahsai_alertopt_weather", "first");
        final String weatherUvAlertOpt = prefs.getString("session_fahsai_alertopt_weatheruv", "first");
        final String monkAlertOpt = prefs.getString("session_fahsai_alertopt_monk", "first");
        final String horoAlertOpt = prefs.getString("session_fahsai_alertopt_horo", "first");
        final String oilAlertOpt = prefs.getString("session_fahsai_alertopt_oil", "first");
        final String newsAlertOpt = prefs.getString("session_fahsai_alertopt_news", "first");
        final String trafficAlertOpt = prefs.getString("session_fahsai_alertopt_traffic", "first");
        final String waterAlertOpt = prefs.getString("session_fahsai_alertopt_water", "first");
        final String fireAlertOpt = prefs.getString("session_fahsai_alertopt_fire", "first");
        final String msgAlertOpt = prefs.getString("session_fahsai_alertopt_msg", "first");

        // Read now but compared inside the response handler. A later change to these keys during
        // the request is not seen.
        meetingDate = prefs.getString("session_fahsai_meeting_date", "first");
        meetingAlert = prefs.getString("session_fahsai_alertopt_meeting", "first");
        String sessionLoginId = prefs.getString("session_login_id", "-");
        // Loaded on each message, so the notification slot rotation continues from the value saved
        // by the previous notification.
        notificationId = prefs.getString("session_fahsai_notification_id", "0");

        // ยังไม่เคย Login
        if(sessionLoginId.equals("-")) {
            // With no login, the delete-token service is started. The code below still runs, but
            // the login check further down skips the server request.
            Log.i("fahsai","ทำการลบ Token ออกเพราะไม่มีการ Login");
            startDeleteTokenService(getApplicationContext());
        }
        // ปิดการแจ้งเตือนทุก Services
        else if (weatherAlertOpt.equals("no") && weatherUvAlertOpt.equals("no") && monkAlertOpt.equals("no") &&
                 horoAlertOpt.equals("no") && oilAlertOpt.equals("no") && newsAlertOpt.equals("no") &&
                 trafficAlertOpt.equals("no") && waterAlertOpt.equals("no") && fireAlertOpt.equals("no") &&
                 msgAlertOpt.equals("no") && widgetStatus1.equals("no") && widgetStatus2.equals("no")
                 && meetingAlert.equals("no")) {
            // ลบ Token ทิ้ง
            Log.i("fahsai","ทำการลบ Token ออกเพราะไม่มีการใช้งาน Services");
            // Reached only when the user is logged in and every one of the 13 options equals "no".
            // An option still at "first" keeps the token. The request further down is still sent
            // after this deletion.
            deleteGcmToken(getApplicationContext());
        }

        if(!sessionLoginId.equals("-")) {
            // Update Widget1
            if(widgetStatus1.equals("yes")) {
                // Resets the widget's update counter to "0", then sends a broadcast with this
                // custom action through a PendingIntent.
                editor.putString("session_fahsai_widget_update", "0");
                editor.apply();
                Intent intent = new Intent();
                intent.setAction("app.jallario.intent.action.UPDATE_WIDGET");
                // Both widgets use request code 0, but their actions differ, so the system keeps
                // two separate PendingIntents rather than reusing one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent.send();
                    Log.i("fahsai","MyGcmListenerService : Update Widget1");
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                    Log.i("fahsai","MyGcmListenerService : Can't Update Widget1");
                }
            }
            // Update Widget2
            if(widgetStatus2.equals("yes")) {
                // Uses the second widget's own counter key and action. It mirrors the first
                // widget's steps but is independent of them.
                editor.putString("session_fahsai_widget_update2", "0");
                editor.apply();
                Intent intent = new Intent();
                intent.setAction("app.jallario2.intent.action.UPDATE_WIDGET");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent.send();
                    Log.i("fahsai","MyGcmListenerService : Update Widget2");
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                    Log.i("fahsai","MyGcmListenerService : Can't Update Widget2");
                }
            }
        }

        String message = mdata.getString("message");

        // อ่านค่า latitude, longitude
        // Android 6.0 ขึ้นไปต้องตรวจสอบ Permission ACCESS_FINE_LOCATION ตอนรัน
        if(Build.VERSION.SDK_INT>=23){
            // On API 23 and later the location is read only when the fine-location permission is
            // granted at run time. Otherwise both coordinates become "no".
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // อ่าน Location
                Location location;
                // Any null from getLocation is handled below by setting both coordinate strings to
                // "no".
                AppLocationService gps = new AppLocationService(MyGcmListenerService.this);
                location = gps.getLocation();
                if(location != null) {
                    // get Latitude & Longitude
                    latitudeValue = location.getLatitude();
                    longitudeValue = location.getLongitude();
                    // The double values are turned into their decimal text form. Geocoding later
                    // parses these strings back, so the text must stay parseable by
                    // Double.parseDouble.
                    latitude = Double.toString(latitudeValue);
                    longitude = Double.toString(longitudeValue);
                } else {
                    latitude = "no";
                    longitude = "no";
                }
            } else {
                // ไม่ได้รับอนุญาต
                latitude = "no";
                longitude = "no";
            }
        } else {
            // Android ต่ำกว่า 6.0 ให้ Permission ตอนติดตั้ง
            Location location;
            // Below API 23 the location is read without a runtime check, following the same null
            // handling as the branch above.
            AppLocationService gps = new AppLocationService(MyGcmListenerService.this);
            location = gps.getLocation();
            if(location != null) {
                // get Latitude & Longitude
                latitudeValue = location.getLatitude();
                longitudeValue = location.getLongitude();
                latitude = Double.toString(latitudeValue);
                longitude = Double.toString(longitudeValue);
            } else {
                latitude = "no";
                longitude = "no";
            }
        }

        // หาที่อยู่ของผู้ใช้งานจากพิกัด
        if(latitude.equals("no")) {
            // With no fix, both branches set the same "no" sentinel. The geocoder is not created
            // in that case.
            currentProvince = "no";
        } else {
            // Preset to "no" so that the first address line replaces it instead of being appended
            // to it.
            currentProvince = "no";
            // A Thai-language geocoder is used, so the address lines it returns are in that locale
            // when available.
            Geocoder gcd = new Geocoder(MyGcmListenerService.this, new Locale("th", "TH"));
            final Double lat = Double.parseDouble(latitude);
            final Double lon = Double.parseDouble(longitude);
            List<Address> addressList = null;
            try {
                // Asks for at most one address. getFromLocation may return null or an empty list,
                // and both cases are handled below.
                addressList = gcd.getFromLocation(lat, lon, 1);
                if (addressList != null && addressList.size() != 0) {
                    Address address = addressList.get(0);
                    // Joins every address line, from index 0 up to getMaxAddressLineIndex
                    // inclusive, with single spaces. For example, the lines "A" and "B" become "A
                    // B", so the field holds the whole address.
                    for (int index = 0; index <= address.getMaxAddressLineIndex(); index++) {
                        String eachProvince = address.getAddressLine(index).trim();
                        if (currentProvince != null && !currentProvince.equals("no")) {
                            currentProvince = currentProvince + " " + eachProvince;
                        } else {
                            currentProvince = eachProvince;
                        }
                    }
                } else {
                    Log.i("fahsai", "ไม่พบที่อยู่ของผู้ใช้งาน");
                    currentProvince = "no";
                }
            } catch (IOException ex) {
                // A network failure during geocoding leaves the province as "no" while keeping the
                // coordinates, so the payload still carries location without an address.
                Log.i("fahsai", "เครือข่ายมีปัญหาในการแสดงที่อยู่");
                currentProvince = "no";
            } catch (IllegalArgumentException e) {
                // The geocoder throws this for latitude or longitude values outside its valid
                // range. The province falls back to "no".
                Log.i("fahsai", "ค่า latitude และ longitude ที่ส่งมาผิด");
                currentProvince = "no";
            }
        }
        // บันทึกค่า latitude, longitude และ currentProvince เอาไว้ใน Session
        editor = prefs.edit();
        // The coordinates and address are saved on every message, whether or not the server
        // request below is sent.
        editor.putString("session_fahsai_latitude", latitude);
        editor.putString("session_fahsai_longitude", longitude);
        editor.putString("session_fahsai_now_province", currentProvince);
        editor.apply();

        // sessionLoginId is re-read, then reused to hold the login name; loginId and loginName
        // keep the two values.
        sessionLoginId = prefs.getString("session_login_id", "-");
        loginId = sessionLoginId;
        sessionLoginId = prefs.getString("session_login_name", "-");
        loginName = sessionLoginId;
        // Without a login id, no service data is read and no request is sent for this message.
        if(loginId.equals("-")) {
            Log.i("fahsai","Services จะไม่ทำงาน เพราะไม่มีการ Login");
        } else {
            // Each service value defaults to "-" when never stored. "-" and the empty string are
            // later replaced by a placeholder.
            weatherService = prefs.getString("session_fahsai_services_weather", "-");
            weatherUvService = prefs.getString("session_fahsai_services_weather_uv", "-");
            monkService = prefs.getString("session_fahsai_services_monk", "-");
            horoService = prefs.getString("session_fahsai_services_horo", "-");
            oilService = prefs.getString("session_fahsai_services_oil", "-");
            newsService = prefs.getString("session_fahsai_services_news", "-");
            trafficService = prefs.getString("session_fahsai_services_traffic", "-");
            waterService = prefs.getString("session_fahsai_services_water", "-");
            fireService = prefs.getString("session_fahsai_services_fire", "-");
            msgService = prefs.getString("session_fahsai_services_msg", "-");

            // ค่าเริ่มต้นของการแจ้งเตือนคือเปิด
            if(weatherAlertOpt.equals("first")) { editor = prefs.edit(); editor.putString("session_fahsai_alertopt_weather", "yes"); editor.apply(); }
            // The options still equal to "first" are saved as "yes", but the local variables keep
            // "first". So this message's payload carries "first" prefixes, and only later messages
            // send "yes".
            if(weatherUvAlertOpt.equals("first")) { editor = prefs.edit(); editor.putString("session_fahsai_alertopt_weatheruv", "yes"); editor.apply(); }
            if(monkAlertOpt.equals("first")) { editor = prefs.edit(); editor.putString("session_fahsai_alertopt_monk", "yes"); editor.apply(); }
            if(horoAlertOpt.equals("first")) { editor = prefs.edit(); editor.putString("session_fahsai_alertopt_horo", "yes"); editor.apply(); }
            if(oilAlertOpt.equals("first")) { editor = prefs.edit(); editor.putString("session_fahsai_alertopt_oil", "yes"); editor.apply(); }
            if(newsAlertOpt.equals("first")) { editor = prefs.edit(); editor.putString("session_fahsai_alertopt_news", "yes"); editor.apply(); }
            if(trafficAlertOpt.equals("first")) { editor = prefs.edit(); editor.putString("session_fahsai_alertopt_traffic", "yes"); editor.apply(); }
            if(waterAlertOpt.equals("first")) { editor = prefs.edit(); editor.putString("session_fahsai_alertopt_water", "yes"); editor.apply(); }
            if(fireAlertOpt.equals("first")) { editor = prefs.edit(); editor.putString("session_fahsai_alertopt_fire", "yes"); editor.apply(); }
            if(msgAlertOpt.equals("first")) { editor = prefs.edit(); editor.putString("session_fahsai_alertopt_msg", "yes"); editor.apply(); }

            String displayMyLoginId = loginId;
            displayName = loginName;
            // ตรวจสอบค่าว่าง
            if(displayMyLoginId.equals("") || displayMyLoginId.equals("-") || displayMyLoginId == null) {
                // An empty or "-" login id is sent as the same fixed placeholder string used
                // elsewhere for missing values.
                displayMyLoginId = "wju6fgpvjkot";
            }
            // An empty login name is replaced by the placeholder. Unlike the login id, a "-" name
            // is sent as it is.
            if(displayName.equals("") || displayName == null) {
                displayName = "wju6fgpvjkot";
            }
            // Each service value becomes its key plus either the stored text or the placeholder.
            // For example, a stored text "T" for weather is sent as weatherServiceKey_a followed
            // by "T".
            if(weatherService.equals("") || weatherService == null || weatherService.equals("-")) {
                weatherService = weatherServiceKey_a + "wju6fgpvjkot";
            } else {
                weatherService = weatherServiceKey_a + weatherService;
            }
            // The alert prefix plus the raw option is sent after each service, so the option value
            // for this message is visible to the server.
            String weatherAlertPrefix = weatherAlertPrefix_a + weatherAlertOpt;
            if(weatherUvService.equals("") || weatherUvService == null || weatherUvService.equals("-")) {
                weatherUvService = weatherUvServiceKey_a + "wju6fgpvjkot";
            } else {
                weatherUvService = weatherUvServiceKey_a + weatherUvService;
            }
            String weatherUvAlertPrefix = weatherUvAlertPrefix_a + weatherUvAlertOpt;
            if(monkService.equals("") || monkService == null || monkService.equals("-")) {
                monkService = monkServiceKey_a + "wju6fgpvjkot";
            } else {
                monkService = monkServiceKey_a + monkService;
            }
            String monkAlertPrefix = monkAlertPrefix_a + monkAlertOpt;
            if(horoService.equals("") || horoService == null || horoService.equals("-")) {
                horoService = horoServiceKey_a + "wju6fgpvjkot";
            } else {
                horoService = horoServiceKey_a + horoService;
            }
            String horoAlertPrefix = horoAlertPrefix_a + horoAlertOpt;
            if(oilService.equals("") || oilService == null || oilService.equals("-")) {
                oilService = oilServiceKey_a + "wju6fgpvjkot";
            } else {
                oilService = oilServiceKey_a + oilService;
            }
            String oilAlertPrefix = oilAlertPrefix_a + oilAlertOpt;
            if(newsService.equals("") || newsService == null || newsService.equals("-")) {
                newsService = newsServiceKey_a + "wju6fgpvjkot";
            } else {
                newsService = newsServiceKey_a + newsService;
            }
            String newsAlertPrefix = newsAlertPrefix_a + newsAlertOpt;

            // การจราจร น้ำท่วม เพลิง ข้อความ
            if(trafficService.equals("") || trafficService == null || trafficService.equals("-")) {
                trafficService = trafficServiceKey_a + "wju6fgpvjkot";
            } else {
                trafficService = trafficServiceKey_a + trafficService;
            }
            String trafficAlertPrefix = trafficAlertPrefix_a + trafficAlertOpt;
            if(waterService.equals("") || waterService == null || waterService.equals("-")) {
                waterService = waterServiceKey_a + "wju6fgpvjkot";
            } else {
                waterService = waterServiceKey_a + waterService;
            }
            String waterAlertPrefix = waterAlertPrefix_a + waterAlertOpt;
            if(fireService.equals("") || fireService == null || fireService.equals("-")) {
                fireService = fireServiceKey_a + "wju6fgpvjkot";
            } else {
                fireService = fireServiceKey_a + fireService;
            }
            String fireAlertPrefix = fireAlertPrefix_a + fireAlertOpt;
            if(msgService.equals("") || msgService == null || msgService.equals("-")) {
                msgService = msgServiceKey_a + "wju6fgpvjkot";
            } else {
                msgService = msgServiceKey_a + msgService;
            }
            String msgAlertPrefix = msgAlertPrefix_a + msgAlertOpt;

            // latitude และ longitude ที่ส่งไปครั้งก่อน
            String latitudeOld = prefs.getString("session_fahsai_latitude_old", "no");
            // The coordinates saved as "old" after the previous send. They default to "no" on the
            // first send.
            String longitudeOld = prefs.getString("session_fahsai_longitude_old", "no");

            // Defaults to "-" when no token was saved, and "-" is then sent in the token position.
            gcmToken = prefs.getString("session_fahsai_gcm_token", "-");

            Log.i("fahsai", "latitude_old="+latitudeOld+" , longitude_old="+longitudeOld);
            Log.i("fahsai", "latitude_new="+latitude+ " , longitude_new="+longitude);
            // The app version string from resources goes in the eighth field, between the province
            // and the token.
            final String app_version = getApplicationContext().getString(R.string.fahsai_url_version);
            // Builds 29 fields, each followed by the separator: nine header fields, then ten
            // service/alert pairs. The field order is fixed, so reordering or dropping a field
            // shifts every later position.
            String sendData = displayMyLoginId + "jkgxjkwjuhv" + displayName + "jkgxjkwjuhv" + latitude + "jkgxjkwjuhv" + longitude + "jkgxjkwjuhv" + latitudeOld + "jkgxjkwjuhv" + longitudeOld + "jkgxjkwjuhv" + currentProvince + "jkgxjkwjuhv" + app_version + "jkgxjkwjuhv" + gcmToken + "jkgxjkwjuhv"
                            + weatherService + "jkgxjkwjuhv" + weatherAlertPrefix + "jkgxjkwjuhv"
                            + weatherUvService + "jkgxjkwjuhv" + weatherUvAlertPrefix + "jkgxjkwjuhv"
                            + monkService + "jkgxjkwjuhv" + monkAlertPrefix + "jkgxjkwjuhv"
                            + horoService + "jkgxjkwjuhv" + horoAlertPrefix + "jkgxjkwjuhv"
                            + oilService + "jkgxjkwjuhv" + oilAlertPrefix + "jkgxjkwjuhv"
                            + newsService + "jkgxjkwjuhv" + newsAlertPrefix + "jkgxjkwjuhv"
                            + trafficService + "jkgxjkwjuhv" + trafficAlertPrefix + "jkgxjkwjuhv"
                            + waterService + "jkgxjkwjuhv" + waterAlertPrefix + "jkgxjkwjuhv"
                            + fireService + "jkgxjkwjuhv" + fireAlertPrefix + "jkgxjkwjuhv"
                            + msgService + "jkgxjkwjuhv" + msgAlertPrefix + "jkgxjkwjuhv";

            // บันทึกค่า latitude และ longitude ที่ส่งไปเป็นค่า Old
            editor.putString("session_fahsai_latitude_old", latitude);
            // The current coordinates are saved as "old" before the reply arrives. The next
            // message therefore reports them as the previous position, even if this post fails.
            editor.putString("session_fahsai_longitude_old", longitude);
            editor.apply();

            // Encrypt ข้อมูลก่อนส่ง
            MCrypt encryptor = new MCrypt();
            // Same encryption and hex encoding as deleteGcmToken, applied to the full payload.
            try {
                byte[] encrypted = encryptor.encrypt(sendData);
                sendData = MCrypt.bytesToHex(encrypted);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Callbacks post their work here, so the preference writes and the notification code
            // below run on the main thread.
            final Handler mainHandler = new Handler(MyGcmListenerService.this.getMainLooper());
            System.setProperty("http.keepAlive", "false");
            // The client uses the same 100-second timeouts, the same retry interceptor and the
            // same seven-attempt backoff as the token-delete request.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        // ลองเชื่อมต่อใหม่สูงสุด 7 ครั้ง
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            Request request = chain.request().newBuilder().build();
                            Response response = null;
                            for (int i = 1; i <= 7; i++) {
                                try {
                                    response = chain.proceed(request);
                                    Log.i("fahsai","พยายามทำการเชื่อมต่อครั้งที่ "+i);
                                    break;
                                } catch (Exception e) {
                                    String canceled = "Canceled";
                                    if (canceled.equalsIgnoreCase(e.getMessage())) {
                                        Log.i("fahsai","มีการยกเลิกการพยายามต่อ");
                                        throw e;
                                    }
                                    if (i >= 7) {
                                        Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                        throw e;
                                    } else {
                                        try {
                                            Log.i("fahsai","หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                            Thread.sleep(i * 2000);
                                        } catch (InterruptedException ex) {
                                            throw new RuntimeException(ex);
                                        }
                                    }
                                }
                            }
                            return response;
                        }
                    })
                    .retryOnConnectionFailure(true)
                    .build();
            FormBody formBody = new FormBody.Builder()
                    .add("fahsai_datasend", sendData)
                    .build();
            // The request is enqueued without waiting. The rest of onMessageReceived finishes
            // before any reply is handled.
            client.newCall(new Request.Builder().url("https://www.app-server.example/service_mobile_code_20160226.php?when="+System.currentTimeMillis())
                    .post(formBody)
                    .build()).enqueue(new Callback() {
                private void postToMain(Runnable runnable) {
                    mainHandler.post(runnable);
                }
                // After all retries fail, the stored error text is overwritten with this message,
                // then registration is started again on the main thread.
                @Override public void onFailure(Call call, IOException e) {
                    // ไม่สามารถเชื่อมต่อกับ Server ได้
                    postToMain(new Runnable() {
                        @Override public void run() {
                            Log.i("fahsai","MyGcmListenerService : ส่งข้อความไม่สำเร็จ");
                            Log.i("fahsai", "MyGcmListenerService : found ERROR on fahsai service 01");

                            // เก็บ Log ข้อความเอาไว้ใน Session
                            editor.putString("session_fahsai_check_bug", "MyGcmListenerService : found ERROR on fahsai service 01");
                            // Written through the shared editor field, which still points at the
                            // editor last assigned during setup.
                            editor.apply();

                            // Register ใหม่
                            startRegistration();
                        }
                    });
                }
                // response is final so the posted Runnables can log it and add it to the stored
                // error history.
                @Override
                public void onResponse(Call call, final Response response) {
                    // ตรวจสอบผลลัพธ์
                    if (response.isSuccessful()) {
                        // A failure while reading the body is handled like a server error: the
                        // response is logged and appended, and registration is restarted.
                        try {
                            handleBody(response.body().string());
                            response.body().close();
                        } catch(IOException e) {
                            // อ่านข้อความที่ได้รับจาก Server ไม่ได้
                            e.printStackTrace();
                            postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("fahsai","MyGcmListenerService : ส่งข้อความไม่สำเร็จ");
                                    Log.i("fahsai", "MyGcmListenerService : found ERROR on fahsai service 02");
                                    Log.i("fahsai", "MyGcmListenerService : response : " + response);

                                    // เก็บ Log ข้อความเอาไว้ใน Session
                                    String getHistoryBug = prefs.getString("session_fahsai_check_bug", "-");
                                    // Unlike onFailure, this path appends to the history. For
                                    // example, an unset value "-" becomes "-", then "<br><br>",
                                    // then the response's text form, so the history keeps growing.
                                    String updateHistoryBug = getHistoryBug + "<br><br>" + String.valueOf(response);
                                    editor.putString("session_fahsai_check_bug", updateHistoryBug);
                                    editor.apply();

                                    // Register ใหม่
                                    startRegistration();
                                }
                            });
                        }
                    } else {
                        // Server ตอบกลับว่าไม่สำเร็จ
                        response.body().close();
                        // A non-2xx reply appends its response text to the same history and also
                        // starts registration again.
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("fahsai","MyGcmListenerService : ส่งข้อความไม่สำเร็จ");
                                Log.i("fahsai", "MyGcmListenerService : found ERROR on fahsai service 03");
                                Log.i("fahsai", "MyGcmListenerService : response : " + response);

                                // เก็บ Log ข้อความเอาไว้ใน Session
                                String getHistoryBug = prefs.getString("session_fahsai_check_bug", "-");
                                // Uses the same append rule as the read-failure path, so both
                                // error kinds build up in one preference.
                                String updateHistoryBug = getHistoryBug + "<br><br>" + String.valueOf(response);
                                editor.putString("session_fahsai_check_bug", updateHistoryBug);
                                editor.apply();

                                // Register ใหม่
                                startRegistration();
                            }
                        });
                    }
                }

                // Every one of the nine keys below is required. A missing key throws
                // JSONException, which skips both the service update and the notification.
                void handleBody(final String body) {
                    // ตรวจสอบข้อความที่ได้รับ
                    postToMain(new Runnable() {
                        @Override public void run() {
                            try {
                                Log.i("fahsai","MyGcmListenerService : ได้รับข้อความจาก Server ฟ้าใส");
                                JSONObject json = new JSONObject(body);
                                // These assignments overwrite the shared fields. The calendar
                                // fallback below may replace them again before the notification
                                // uses them.
                                sayText = json.getString("message_textsayno");
                                messageStatus = json.getString("message_status");
                                avatarCode = json.getString("message_avatar");
                                soundCode = json.getString("message_sound");
                                nextTime = json.getString("message_nexttime");
                                bannerText = json.getString("message_banner_text");
                                bannerLink = json.getString("message_banner_link");
                                serviceKey = json.getString("message_service_key");
                                timeAlert = json.getString("message_time_alert");

                                editor = prefs.edit();
                                // The editor is fresh here, and the alert time from the reply is
                                // saved before any service matching is done.
                                editor.putString("session_fahsai_gcm_time_alert", timeAlert);
                                editor.apply();

                                // บันทึกข้อความตาม Service ที่ได้รับ
                                if(serviceKey.equals(weatherServiceKey_a)) {
                                    // The ten service keys are all different strings, so at most
                                    // one block matches. The matching service's stored text
                                    // becomes sayText, which the next message sends back after
                                    // that key.
                                    editor.putString("session_fahsai_services_weather", sayText);
                                    editor.apply();
                                }
                                if(serviceKey.equals(weatherUvServiceKey_a)) {
                                    editor.putString("session_fahsai_services_weather_uv", sayText);
                                    editor.apply();
                                }
                                if(serviceKey.equals(monkServiceKey_a)) {
                                    editor.putString("session_fahsai_services_monk", sayText);
                                    editor.apply();
                                }
                                if(serviceKey.equals(horoServiceKey_a)) {
                                    editor.putString("session_fahsai_services_horo", sayText);
                                    editor.apply();
                                }
                                if(serviceKey.equals(oilServiceKey_a)) {
                                    editor.putString("session_fahsai_services_oil", sayText);
                                    editor.apply();
                                }
                                if(serviceKey.equals(newsServiceKey_a)) {
                                    editor.putString("session_fahsai_services_news", sayText);
                                    editor.apply();
                                }
                                if(serviceKey.equals(trafficServiceKey_a)) {
                                    editor.putString("session_fahsai_services_traffic", sayText);
                                    editor.apply();
                                }
                                if(serviceKey.equals(waterServiceKey_a)) {
                                    editor.putString("session_fahsai_services_water", sayText);
                                    editor.apply();
                                }
                                if(serviceKey.equals(fireServiceKey_a)) {
                                    editor.putString("session_fahsai_services_fire", sayText);
                                    editor.apply();
                                }
                                if(serviceKey.equals(msgServiceKey_a)) {
                                    editor.putString("session_fahsai_services_msg", sayText);
                                    editor.apply();
                                }

                                // ไม่มีการแจ้งเตือนจาก Server ให้ตรวจสอบกำหนดการในปฏิทินแทน
                                if(messageStatus.equals("no")) {
                                    // Only the exact status "no" triggers the calendar fallback.
                                    // Any value other than "yes" or "no" produces neither a
                                    // summary nor a notification.
                                    Log.i("fahsai","MyGcmListenerService : ยังไม่มีการแจ้งเตือนใดๆ");
                                    // Android 6.0 ขึ้นไปต้องได้รับสิทธิ์ READ_CALENDAR
                                    String displayCalendar = "no";
                                    // On API 23 and later, calendar reading requires the runtime
                                    // READ_CALENDAR grant. Earlier versions treat it as granted at
                                    // install time.
                                    if(Build.VERSION.SDK_INT>=23) {
                                        if (checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                                            displayCalendar = "yes";
                                        } else {
                                            displayCalendar = "no";
                                        }
                                    } else {
                                        displayCalendar = "yes";
                                    }
                                    // A meeting option still at "first" counts as enabled, the
                                    // same as "yes".
                                    if(displayCalendar.equals("yes")) {
                                        if(meetingAlert.equals("yes") || meetingAlert.equals("first")) {
                                            // เช็ควันที่
                                            String todayDate = MyGcmListenerService.getTodayDate(); // yyyy-MM-dd
                                            // The hour is parsed from its two-digit form. For
                                            // example, "07" becomes 7.
                                            String setCurrentHour = MyGcmListenerService.getCurrentHour(); // HH
                                            int currentHour = Integer.valueOf(setCurrentHour);
                                            // A stored date equal to today means the summary was
                                            // already handled today, so nothing more is done for
                                            // this message.
                                            if(meetingDate.equals(todayDate)) {
                                                // แสดงแล้ว
                                            } else {
                                                // แจ้งกำหนดการได้เฉพาะตอนเช้า
                                                if(currentHour>=6 && currentHour<=9) {
                                                    // The hour window is 6 through 9 inclusive, so any
                                                    // time from 06:00 to 09:59 qualifies.
                                                    ContentResolver cr = getContentResolver();
                                                    Cursor cursor_event = null;
                                                    long current_date_ld = System.currentTimeMillis();
                                                    // Queries the events table of every calendar with no
                                                    // selection or ordering. Every event row is read,
                                                    // and the loop below keeps only those covering
                                                    // today.
                                                    String uriString = "content://" + "com.android.calendar" + "/events";
                                                    String[] array_projection_1 = new String[] {
                                                            "calendar_id",
                                                            CalendarContract.Events.TITLE,
                                                            CalendarContract.Events.DESCRIPTION,
                                                            CalendarContract.Events.DTSTART,
                                                            CalendarContract.Events.DTEND,
                                                            CalendarContract.Events.EVENT_LOCATION
                                                    };
                                                    String selection = null;
                                                    String[] selectionArgs = null;
                                                    String orderBy = null;
                                                    // The projection fixes the column positions the loop
                                                    // reads: 0 calendar id, 1 title, 2 description, 3
                                                    // start, 4 end, 5 location.
                                                    cursor_event = cr.query(Uri.parse(uriString), array_projection_1, selection, selectionArgs, orderBy);
                                                    String all_event = "", all_event_more = "";
                                                    String[] candidates_event;
                                                    int[] calendar_id;
                                                    int cur_index_event = 0;
                                                    if (cursor_event != null) {
                                                        // The loop runs once per counted row. If the cursor
                                                        // is empty, the count of 0 skips the loop entirely.
                                                        cursor_event.moveToFirst();
                                                        candidates_event = new String[cursor_event.getCount()];
                                                        calendar_id = new int[cursor_event.getCount()];
                                                        int loop_index = candidates_event.length;
                                                        // Main.getDate is expected to return text with the
                                                        // day at positions 0–1, the month at 3–4 and the
                                                        // year at 6–9. The substrings below depend on that
                                                        // layout.
                                                        String current_date_format = Main.getDate(Long.parseLong(String.valueOf(current_date_ld)));
                                                        String current_date = current_date_format.substring(0,2);
                                                        String current_month = current_date_format.substring(3,5);
                                                        String current_year = current_date_format.substring(6,10);
                                                        // วันที่ในรูปแบบ yyyyMMdd เพื่อเทียบค่า
                                                        long check_current = Long.parseLong(current_year+""+current_month+""+current_date);
                                                        // Year, month and day are concatenated into one
                                                        // yyyyMMdd number, so a plain long comparison orders
                                                        // dates. For example, …0131 is less than …0201.
                                                        for(int i = 0; i < loop_index; ++i) {
                                                            calendar_id[i] = cursor_event.getInt(0);
                                                            candidates_event[i] = "Event" + cursor_event.getInt(0)
                                                                    + ": \n" + "Title: "
                                                                    + cursor_event.getString(1)
                                                                    + "\n" + "Description: "
                                                                    + cursor_event.getString(2)
                                                                    + "\n" + "Start Date: "
                                                                    + cursor_event.getLong(3)
                                                                    + "\n" + "End Date : "
                                                                    + cursor_event.getLong(4)
                                                                    + "\n" + "Location : "
                                                                    + cursor_event.getString(5);
                                                            // The start and end are read as epoch milliseconds.
                                                            // A null column reads as 0 through getLong.
                                                            long startTime_mm = cursor_event.getLong(3);
                                                            long endTime_mm = cursor_event.getLong(4);

                                                            String s_title, s_start, s_end, s_all_day, check_month, check_date, check_year;
                                                            long check_start, check_end;

                                                            s_title = cursor_event.getString(1);
                                                            s_start = String.valueOf(cursor_event.getLong(3));
                                                            // The start date is reduced to the same yyyyMMdd
                                                            // number as today, using the same substring
                                                            // positions.
                                                            String s1_start = Main.getDate(Long.parseLong(s_start));
                                                            check_date = s1_start.substring(0,2);
                                                            check_month = s1_start.substring(3,5);
                                                            check_year = s1_start.substring(6,10);
                                                            check_start = Long.parseLong(check_year+""+check_month+""+check_date);
                                                            // ไม่มีวันสิ้นสุด ให้ถือเป็นวันเดียวกับวันเริ่ม
                                                            s_end = String.valueOf(cursor_event.getLong(4));
                                                            // An event with no end time is treated as a
                                                            // single-day event that starts and ends on the same
                                                            // day, and is labelled with its start time only.
                                                            if(s_end.equals("0") || s_end.equals("")) {
                                                                s_end = s_start;
                                                                s_all_day = "yes";
                                                            } else {
                                                                s_all_day = "no";
                                                            }
                                                            String s1_end = Main.getDate(Long.parseLong(s_end));
                                                            check_date = s1_end.substring(0,2);
                                                            check_month = s1_end.substring(3,5);
                                                            check_year = s1_end.substring(6,10);
                                                            // The end date is reduced to yyyyMMdd the same way.
                                                            // Only whole days are compared, so the times of day
                                                            // are ignored.
                                                            check_end = Long.parseLong(check_year+""+check_month+""+check_date);
                                                            // เอาเฉพาะกำหนดการที่ครอบคลุมวันนี้
                                                            if(check_start <= check_current && check_current <= check_end) {
                                                                // Events whose start day is on or before today and
                                                                // whose end day is on or after today are counted. A
                                                                // multi-day event that spans today is therefore
                                                                // included.
                                                                cur_index_event++;
                                                                // Events without an end show only their start, and
                                                                // the others show both start and end. Each entry is
                                                                // an HTML fragment that starts with two line breaks.
                                                                if(s_all_day.equals("yes")) {
                                                                    all_event = all_event + "<br><br><strong>";
                                                                    all_event = all_event + s_title+"</strong><br><small>";
                                                                    all_event = all_event + "เริ่ม : "+s1_start+"</small>";
                                                                } else {
                                                                    all_event = all_event + "<br><br><strong>";
                                                                    all_event = all_event + s_title+"</strong><br><small>";
                                                                    all_event = all_event + "เริ่ม : "+s1_start+"<br>";
                                                                    all_event = all_event + "สิ้นสุด : "+s1_end+"</small>";
                                                                }
                                                                all_event_more = all_event_more + "<br>" + cur_index_event + ". " + s_title;
                                                            }
                                                            // Advances the cursor at the end of each pass, so
                                                            // column reads in the next pass refer to the next
                                                            // row.
                                                            cursor_event.moveToNext();
                                                        }
                                                        cursor_event.close();
                                                    }
                                                    // มีกำหนดการวันนี้ ให้แจ้งเตือน
                                                    if(cur_index_event > 0) {
                                                        // At least one event today turns the status into
                                                        // "yes", so the notification block below runs with
                                                        // this local summary instead of the server text.
                                                        messageStatus = "yes";
                                                        // The count goes into the heading. For example, two
                                                        // events give a heading with 2, followed by both
                                                        // entries.
                                                        String cloud_sayText = "<center><strong>รายงาน " + cur_index_event + " กำหนดการสำหรับวันนี้ค่ะ</strong>" + all_event + "</center>";
                                                        sayText = cloud_sayText;
                                                        // A fixed sound code is passed to the same resolver
                                                        // used for server-supplied codes.
                                                        soundCode = "\u0e23\u0e3a\u0e32\u0e3a\u0e22\u0e3a\u0e07\u0e3a\u0e32\u0e3a\u0e19\u0e3a\u0e01\u0e3a\u0e33\u0e3a\u0e2b\u0e3a\u0e19\u0e3a\u0e14\u0e3a\u0e01\u0e3a\u0e32\u0e3a\u0e23\u0e3a\u0e2a\u0e3a\u0e33\u0e3a\u0e2b\u0e3a\u0e23\u0e3a\u0e31\u0e1a\u0e3a\u0e27\u0e3a\u0e31\u0e19\u0e3a\u0e19\u0e3a\u0e35\u0e49\u0e04\u0e3a\u0e48\u0e30\u0e3a";
                                                        bannerText = "ติดตามข่าวสารต่างๆจากทีมงาน ได้ที่<br>facebook.com/examplepage";
                                                        bannerLink = "https://www.facebook.com/examplepage";

                                                        // The avatar depends on the event count: one event
                                                        // gives "h", two give "i", and three or more give
                                                        // "j".
                                                        if(cur_index_event >  2) {
                                                            avatarCode = "j";
                                                        } else if (cur_index_event >  1) {
                                                            avatarCode = "i";
                                                        } else {
                                                            avatarCode = "h";
                                                        }
                                                    }
                                                    // บันทึกวันที่แจ้งกำหนดการแล้ว
                                                    editor.putString("session_fahsai_meeting_date", todayDate);
                                                    // The date is saved even when no events were found.
                                                    // The calendar is then not checked again until the
                                                    // date changes.
                                                    editor.apply();
                                                    Log.i("fahsai","รายงานกำหนดการสำหรับวันนี้");
                                                }
                                            }
                                        }
                                    }
                                }
                                // Reached either with a server status of "yes" or with the status
                                // set by the calendar summary above.
                                if(messageStatus.equals("yes")) {
                                    Log.i("fahsai","MyGcmListenerService : มีการแจ้งเตือนของฟ้าใส");
                                    String choose_sound = soundCode;
                                    allfunction soundResolver = new allfunction();
                                    // allfunction maps the sound code to a raw resource id. Only
                                    // ids different from 396058 are played.
                                    soundResId = soundResolver.ShowFileSound(choose_sound);
                                    if(soundResId != 396058) {
                                        playSound(soundResId);
                                    }

                                    // หมายเลข Notification วนตั้งแต่ 1 ถึง 5
                                    int notificationCount = Integer.valueOf(notificationId) + 1;
                                    if(notificationCount > 5) {
                                        notificationCount = 1;
                                    }

                                    // The activity receives the message text, avatar and banner as
                                    // extras. CLEAR_TOP and NO_HISTORY keep it from stacking in
                                    // the back stack.
                                    Intent intent = new Intent(getApplicationContext(), FahsaiEvent.class).setAction(Intent.ACTION_MAIN);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.putExtra("fahsai_say", sayText);
                                    intent.putExtra("fahsai_avatar", avatarCode);
                                    intent.putExtra("fahsai_banner_text", bannerText);
                                    intent.putExtra("fahsai_banner_link", bannerLink);

                                    // Using the slot number as the request code gives each of the
                                    // five slots its own PendingIntent. FLAG_UPDATE_CURRENT
                                    // replaces the old extras when a slot is reused.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(MyGcmListenerService.this, notificationCount, intent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);

                                    String testBanner = bannerText;
                                    // A banner with no "." is replaced by fixed text. Otherwise
                                    // line breaks become spaces so the subtext fits on one line.
                                    if(!testBanner.contains(".")) {
                                        testBanner = "สามารถติดตามข่าวสารต่างๆได้ที่ www.facebook.com/examplepage";
                                    } else {
                                        testBanner = testBanner.replace("<br>", " ");
                                    }

                                    // Title, text and subtext are HTML converted through ShowHtml.
                                    // The notification cancels itself when tapped and blinks blue
                                    // lights 500 ms on and 500 ms off.
                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(MyGcmListenerService.this)
                                            .setContentTitle(textFormatter.fromHtml("<small>ฟ้าใส<br>แจ้งเตือน...</small>"))
                                            .setContentText(textFormatter.fromHtml(sayText))
                                            .setOngoing(false)
                                            .setOnlyAlertOnce(true)
                                            .setGroupSummary(false)
                                            .setAutoCancel(true)
                                            .setPriority(NotificationCompat.PRIORITY_MAX)
                                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                            .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE)
                                            .setLights(Color.BLUE, 500, 500)
                                            .setSubText(textFormatter.fromHtml(testBanner))
                                            .setContentIntent(pendingIntent);

                                    // The wearable extension hides the app icon. Its content icon
                                    // and background are chosen together with the avatar below.
                                    NotificationCompat.WearableExtender wearOne = new NotificationCompat.WearableExtender();
                                    wearOne.setHintHideIcon(true);
                                    // The big-text style shows the whole formatted message when
                                    // the notification is expanded, beyond the collapsed single
                                    // line.
                                    NotificationCompat.BigTextStyle builderBigTextStyle = new NotificationCompat.BigTextStyle();
                                    builderBigTextStyle.bigText(textFormatter.fromHtml(sayText));
                                    builder.setStyle(builderBigTextStyle);

                                    // รูปตัวละครและพื้นหลังตาม avatarCode
                                    if(avatarCode.equals("a")) {
                                        // Every avatar branch sets the same small icon. The letter
                                        // chooses the large image, the wearable icon and one of
                                        // several backgrounds.
                                        builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                        builder.setLargeIcon(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.a));
                                        wearOne.setContentIcon(R.drawable.a_small);
                                        wearOne.setBackground(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.fahsai_background_new));
                                    } else if(avatarCode.equals("b")) {
                                        builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                        builder.setLargeIcon(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.b));
                                        wearOne.setContentIcon(R.drawable.b_small);
                                        wearOne.setBackground(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.fahsai_background_new));
                                    } else if(avatarCode.equals("c")) {
                                        builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                        builder.setLargeIcon(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.c));
                                        wearOne.setContentIcon(R.drawable.c_small);
                                        wearOne.setBackground(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.fahsai_background_new));
                                    } else if(avatarCode.equals("d")) {
                                        builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                        builder.setLargeIcon(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.d));
                                        wearOne.setContentIcon(R.drawable.d_small);
                                        wearOne.setBackground(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.fahsai_background_bad));
                                    } else if(avatarCode.equals("f")) {
                                        builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                        builder.setLargeIcon(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.f));
                                        wearOne.setContentIcon(R.drawable.f_small);
                                        wearOne.setBackground(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.fahsai_background_new));
                                    } else if(avatarCode.equals("g")) {
                                        builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                        builder.setLargeIcon(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.g));
                                        wearOne.setContentIcon(R.drawable.g_small);
                                        wearOne.setBackground(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.fahsai_background_inlove));
                                    } else if(avatarCode.equals("h")) {
                                        builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                        builder.setLargeIcon(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.h));
                                        wearOne.setContentIcon(R.drawable.h_small);
                                        wearOne.setBackground(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.fahsai_background_new));
                                    } else if(avatarCode.equals("i")) {
                                        builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                        builder.setLargeIcon(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.i));
                                        wearOne.setContentIcon(R.drawable.i_small);
                                        wearOne.setBackground(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.fahsai_background_new));
                                    } else if(avatarCode.equals("j")) {
                                        builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                        builder.setLargeIcon(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.j));
                                        wearOne.setContentIcon(R.drawable.j_small);
                                        wearOne.setBackground(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.fahsai_background_shock));
                                    } else if(avatarCode.equals("k")) {
                                        builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                        builder.setLargeIcon(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.k));
                                        wearOne.setContentIcon(R.drawable.k_small);
                                        wearOne.setBackground(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.fahsai_background_shock));
                                    } else if(avatarCode.equals("l")) {
                                        builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                        builder.setLargeIcon(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.l));
                                        wearOne.setContentIcon(R.drawable.l_small);
                                        wearOne.setBackground(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.fahsai_background_new));
                                    } else if(avatarCode.equals("m")) {
                                        builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                        builder.setLargeIcon(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.m));
                                        wearOne.setContentIcon(R.drawable.m_small);
                                        wearOne.setBackground(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.fahsai_background_sunlight));
                                    } else if(avatarCode.equals("n")) {
                                        builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                        builder.setLargeIcon(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.n));
                                        wearOne.setContentIcon(R.drawable.n_small);
                                        wearOne.setBackground(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.fahsai_background_maku));
                                    } else if(avatarCode.equals("o")) {
                                        builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                        builder.setLargeIcon(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.o));
                                        wearOne.setContentIcon(R.drawable.o_small);
                                        wearOne.setBackground(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.fahsai_background_snow));
                                    } else if(avatarCode.equals("p")) {
                                        builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                        builder.setLargeIcon(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.p));
                                        wearOne.setContentIcon(R.drawable.p_small);
                                        wearOne.setBackground(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.fahsai_background_bad));
                                    } else if(avatarCode.equals("q")) {
                                        builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                        builder.setLargeIcon(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.q));
                                        wearOne.setContentIcon(R.drawable.q_small);
                                        wearOne.setBackground(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.fahsai_background_new));
                                    } else {
                                        // Any code not listed, including "e" and an empty string,
                                        // falls back to the same images as "a".
                                        builder.setSmallIcon(R.drawable.ic_action_fahsai_service);
                                        builder.setLargeIcon(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.a));
                                        wearOne.setContentIcon(R.drawable.a_small);
                                        wearOne.setBackground(BitmapFactory.decodeResource(MyGcmListenerService.this.getResources(), R.drawable.fahsai_background_new));
                                    }
                                    builder.extend(wearOne);
                                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MyGcmListenerService.this);
                                    // The slot is saved before the notification is shown, so the
                                    // next message continues the rotation from it.
                                    editor.putString("session_fahsai_notification_id", String.valueOf(notificationCount));
                                    editor.apply();
                                    // Showing with an id that is already in use replaces that
                                    // earlier notification instead of adding a new one.
                                    notificationManager.notify(notificationCount, builder.build());
                                }
                            } catch (JSONException e) {
                                // ได้รับข้อความที่อ่านไม่ได้
                                Log.i("fahsai", "MyGcmListenerService : Cant connect network");
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            // Logged right after enqueueing, before any reply, so it marks the end of setup rather
            // than the end of the request.
            Log.i("fahsai", "End Services");
        } // End Else Login
    } }); }
}
