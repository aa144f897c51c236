/*
 * Handles a response to a running alarm, chosen by the "wear_alarm_type" extra: "stop", "tomorrow"
 * or "wait". onCreate first records network state, sets up an analytics tracker and cancels
 * notification 555. It then closes an open ShowEvent screen and loads the alarm settings from the
 * "SHARE_NAME" preferences, shifting the stored round down by one. After that it dispatches to
 * StopAlarm, TomorrowAlarm or WaitAlarm. When the shifted round is "1", StopAlarm and
 * TomorrowAlarm post an encrypted login string to a server through an OkHttp client with a
 * retrying interceptor, and show the server's message as a toast. StopAlarm then clears the stored
 * alarm and cancels the schedule. TomorrowAlarm instead rewrites the stored time, schedules the
 * next occurrence and posts ongoing notification 55555. Each of the three actions plays or shows a
 * confirmation and finishes the activity.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnAudioFocusChangeListener only so the activity can pass itself to requestAudioFocus
 * and abandonAudioFocus; the callback itself ignores focus changes.
 */
public class activity_wear_alarm extends Activity implements OnAudioFocusChangeListener {

    /**
     * Set in onCreate to "ok" when the active network reports connected, otherwise left at or
     * reset to "no".
     */
    private String networkStatus = "no";
    /**
     * Static, so every instance shares it; each onCreate replaces both this and the tracker with
     * fresh objects.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    /**
     * Created in onCreate before dispatch, because StopAlarm cancels through it and TomorrowAlarm
     * schedules through it.
     */
    private control_alarm alarm;
    /**
     * Holds the one sound currently playing; it is null when none is, and the completion listener
     * sets it back to null after releasing it.
     */
    private MediaPlayer mPlayer;
    private AlarmManager alarmManager;

    /**
     * Built anew inside StopAlarm or TomorrowAlarm just before the request, so okHttpClient_close
     * only works after one of those has run its server branch.
     */
    OkHttpClient httpClient;
    String alarmType = "no";
    private String session_login_id_r;
    private String session_login_name_r;
    String loginId;
    String loginName;
    String alarmName;
    String alarmTimeHourFirst;
    String alarmTimeMinuteFirst;
    /**
     * After onCreate this holds the shifted round; StopAlarm and TomorrowAlarm contact the server
     * only when it equals "1".
     */
    private String session_alarm_round_r = "1";
    String alarmTypeText;
    /**
     * Parsed in TomorrowAlarm from the stored first hour and minute, then zero-padded into
     * alarmMinuteText and alarmTimeText for display.
     */
    int alarmMinute;
    int alarmHour;
    String alarmMinuteText;
    String alarmTimeText;

    public static final int HTTP_POST_OK = 1;
    public static final int HTTP_POST_ERROR = 2;
    /**
     * Cancelled as soon as the activity starts; a separate id from 55555, which the ongoing alarm
     * notification uses.
     */
    int notificationId = 555;
    NotificationManager notificationManager;

    /**
     * Drops the pooled connections of the client built for the current request; both the failure
     * and response callbacks call it once the call is over.
     */
    private void okHttpClient_close() {
        Log.i("fahsai", "ปิดการเชื่อมต่อ okHttpClient");
        httpClient.connectionPool().evictAll();
    }


    /**
     * Plays a raw resource only when the "session_fahsai_soundset" preference is "yes", which is
     * also its default; any other value makes the method do nothing.
     */
    private void playsound(int soundid) {

        SharedPreferences obj_session_sound_set = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
        String get_sound_set = obj_session_sound_set.getString("session_fahsai_soundset", "yes");

        if (get_sound_set.equals("yes")) {
            // Stops and releases any earlier player first, so two confirmation sounds never
            // overlap and the old native player is freed.
            if (mPlayer != null) {
                if (mPlayer.isPlaying() || mPlayer.isLooping()) {
                    mPlayer.stop();
                }
                mPlayer.release();
                mPlayer = null;
            }
            mPlayer = MediaPlayer.create(this, soundid);

            // Audio focus is requested before start so other audio can yield; the completion
            // listener gives it back, keeping request and abandon paired for each sound.
            sound_disable();

            // On completion the player is released and nulled before focus is abandoned, so a
            // later playsound call sees null and creates a fresh one.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mPlayer.release();
                    mPlayer = null;
                    sound_enable();
                }
            });

            mPlayer.start();
        }
    }

    /**
     * Delegates to control_alarm with the base context; the Calendar passed in must already hold
     * the exact trigger time.
     */
    private void setAlarm(Calendar targetCal) {
        alarm.setAlarm(getBaseContext(), targetCal);
    }

    /**
     * Posts the toast through runOnUiThread so callers on OkHttp worker threads can use it; a null
     * text shows nothing.
     */
    private void showtoast(final String textshow) {
        final String myString = textshow;
        if (myString != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity_wear_alarm.this, myString, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Same as showtoast, but afterwards sends the user to the home screen and finishes this
     * activity, all on the UI thread.
     */
    private void showtoastandexit(final String textshow) {
        final String myString = textshow;
        if (myString != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity_wear_alarm.this, myString, Toast.LENGTH_LONG).show();
                    // ACTION_MAIN with CATEGORY_HOME opens the launcher; FLAG_ACTIVITY_CLEAR_TOP
                    // is added to that intent.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    finish();

                }
            });
        }
    }

    /**
     * Left empty, so a loss of focus does not pause or stop mPlayer.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    /**
     * AUDIOFOCUS_GAIN_TRANSIENT on STREAM_MUSIC asks for focus for a short sound only, matching
     * the brief confirmation clips.
     */
    private void sound_disable() {
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Releases the focus requested in sound_disable; it is called from the player's completion
     * listener.
     */
    private void sound_enable() {
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(this);
    }

    /**
     * Starts the UpdateWidget service with the status as the "updatewidget_status" extra;
     * StopAlarm and TomorrowAlarm both pass "offline".
     */
    private void updatewidget(String status) {
        Intent parentindex = new Intent(this, UpdateWidget.class);
        parentindex.putExtra("updatewidget_status", status);
        this.startService(parentindex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wear_alarm);

        // getActiveNetworkInfo returns null when no network is active, so that case counts as
        // "no".
        ConnectivityManager cn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo nf = cn.getActiveNetworkInfo();
        try {
            if (nf != null && nf.isConnected() == true) {
                networkStatus = "ok";
            } else {
                networkStatus = "no";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Init Google Analytics tracker
        analytics = GoogleAnalytics.getInstance(this);
        // A new tracker is created on every start; exception reporting, advertising id collection
        // and automatic activity tracking are switched on for it.
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        // Created and the notification cancelled before the dispatch below, since all three action
        // methods run synchronously from onCreate.
        alarm = new control_alarm();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);

        // If the alarm screen is open on the phone, it is finished so that an answer given here
        // also dismisses it there; any exception is only logged.
        if (ShowEvent.instance != null) {
            try {
                ShowEvent.instance.finish();
                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.release();
                }
                Log.i("fahsai", "Close Alarm on Mobile");
            } catch (Exception e) {
                Log.i("fahsai", "Can't Close Alarm on Mobile");
            }
        }

        // Every key falls back to "-" when missing, except round and type, which fall back to "1".
        SharedPreferences obj_session_login = getSharedPreferences("SHARE_NAME", 0);
        loginId = obj_session_login.getString("session_login_id", "-");
        loginName = obj_session_login.getString("session_login_name", "-");
        alarmName = obj_session_login.getString("session_fahsai_alarm_name", "-");
        obj_session_login.getString("session_fahsai_alarm_time", "-");
        obj_session_login.getString("session_fahsai_alarm_time_first", "-");
        // TomorrowAlarm parses these two strings as integers, so they must hold digits whenever a
        // "tomorrow" request arrives.
        alarmTimeHourFirst = obj_session_login.getString("session_fahsai_alarm_time_hour_first", "-");
        alarmTimeMinuteFirst = obj_session_login.getString("session_fahsai_alarm_time_minit_first", "-");
        session_alarm_round_r = obj_session_login.getString("session_fahsai_alarm_round", "1");
        // The stored round is shifted down by one: "2" becomes "1", "1" becomes "0", and "0" would
        // become -1, which is forced back to 1. A value that does not parse, such as "-", is
        // treated as the default "1".
        int myInt;
        try {
            myInt = Integer.valueOf(session_alarm_round_r)-1;
        } catch (NumberFormatException e) {
            myInt = 0;
        }
        if (myInt < 0) {
            myInt=1;
        }
        // Worked cases for the later "1" checks: a stored "2" becomes "1" and leads to the server
        // call; a stored "1" becomes "0", and so does the "-" that StopAlarm writes, and neither
        // does.
        session_alarm_round_r = String.valueOf(myInt);
        // Read only when TomorrowAlarm picks the large icon, where types "3" and "4" get a
        // different image.
        alarmTypeText = obj_session_login.getString("session_fahsai_alarm_type", "1");

        session_login_id_r = loginId;
        session_login_name_r = loginName;

        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // The launching intent must carry extras with "wear_alarm_type"; if the value matches none
        // of the three cases below, no action runs and the activity stays open.
        alarmType = data.getString("wear_alarm_type");

        if (alarmType.equals("tomorrow")) {
            TomorrowAlarm();
        }

        if (alarmType.equals("stop")) {
            StopAlarm();
        }

        if (alarmType.equals("wait")) {
            WaitAlarm();
        }
    }

    /**
     * Dismisses the alarm for good. It clears ongoing notification 55555 and plays the
     * confirmation clip, then either starts the server call (round "1") or shows a cancel toast.
     * After that it resets the stored alarm to "-", marks the widget offline, cancels the schedule
     * and finishes. The request is enqueued asynchronously, so the settings reset and finish
     * happen before any server answer arrives.
     */
    public void StopAlarm() {

        notificationManager.cancel(55555);
        Log.i("fahsai", "StopAlarm");
        playsound(R.raw.s3_fahsai_say_yes_3);

        if (session_alarm_round_r.equals("1")) {
            String get_data = "";

            // An empty id or name is replaced by a fixed string, so the joined payload always has
            // both parts.
            if (session_login_id_r.equals("") || session_login_id_r == null) {
                session_login_id_r = "wju6fgpvjkot";
            }
            if (session_login_name_r.equals("") || session_login_name_r == null) {
                session_login_name_r = "wju6fgpvjkot";
            }

            // Id and name are joined around a fixed separator into one string, which is encrypted
            // as a whole.
            get_data = session_login_id_r + "jkgxjkwjuhv" + session_login_name_r;
            String return_encrypt_data_ok = get_data;

            // MCrypt encrypts the joined string and bytesToHex turns the bytes into hex; if
            // encryption throws, the variable keeps the unencrypted joined string and that is what
            // gets sent.
            MCrypt mcrypt = new MCrypt();
            try {
                return_encrypt_data_ok = MCrypt.bytesToHex(mcrypt.encrypt(get_data));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sets the process-wide "http.keepAlive" system property to "false" before the client
            // is built.
            System.setProperty("http.keepAlive", "false");

            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // Each of the connect, write and read phases may take up to 100 seconds per attempt;
            // the interceptor below adds its own retries on top of OkHttp's
            // retryOnConnectionFailure.
            httpClient = builder.connectTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request().newBuilder().build();
                            // try the request
                            Response response = null;
                            // Up to seven attempts. After failure n the loop sleeps n times 2000
                            // ms, so waits run 2, 4, 6, 8, 10 and 12 seconds, 42 seconds in all
                            // before the seventh failure is rethrown. Any response, whatever its
                            // HTTP status, ends the loop at once.
                            int tryCount = 0;
                            while (tryCount < 7) {
                                try {
                                    response = chain.proceed(request);
                                    Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ " + (tryCount + 1));
                                } catch (Exception e) {
                                    // A cancelled call surfaces as an exception with the message
                                    // "Canceled"; it is rethrown at once instead of being retried.
                                    if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                        Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                        throw e;
                                    }
                                    tryCount += 1;
                                    if (tryCount >= 7) {
                                        Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                        throw e;
                                    } else {
                                        try {
                                            Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                            Thread.sleep(tryCount * 2000);
                                        } catch (InterruptedException e2) {
                                            // An interrupted wait is wrapped in a
                                            // RuntimeException, which is not an IOException.
                                            throw new RuntimeException(e2);
                                        }
                                        continue;
                                    }
                                }
                                break;
                            }
                            return response;
                        }
                    })
                    .retryOnConnectionFailure(true)
                    .build();
            // The server receives the payload as the single form field "fahsai_datasend".
            RequestBody sendparemet = new
                    FormBody.Builder()
                    .add("fahsai_datasend", return_encrypt_data_ok)
                    .build();

            // The current time in milliseconds is appended as the "when" query value, so each
            // request URL differs.
            Request request = new
                    Request.Builder()
                    .url("https://www.alarm-service.example/alarm_mobile_code.php?when=" + System.currentTimeMillis())
                    .post(sendparemet)
                    .build();
            // enqueue returns at once and runs the callbacks on an OkHttp worker thread, which is
            // why every toast below goes through runOnUiThread.
            httpClient.newCall(request)
                    .enqueue(new
                            Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // Reached when the interceptor rethrows or the call fails
                                    // outright; pooled connections are dropped and the user is
                                    // asked to check the internet connection.
                                    okHttpClient_close();
                                    runOnUiThread(new
                                                          Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  Toast.makeText(activity_wear_alarm.this, "ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ", Toast.LENGTH_LONG).show();
                                                              }
                                                          });
                                }

                                @Override
                                public void onResponse(Call call, final Response response) {
                                    // isSuccessful means a 2xx status. The body is read fully as a
                                    // string and closed in finally whether or not reading threw.
                                    if (response.isSuccessful()) {
                                        try {
                                            final String responseBody = response.body().string();
                                            handleBody(responseBody);
                                        } catch (final IOException e) {
                                            runOnUiThread(new
                                                                  Runnable() {
                                                                      @Override
                                                                      public void run() {
                                                                          Toast.makeText(activity_wear_alarm.this, "ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                                                      }
                                                                  });
                                            e.printStackTrace();
                                        } finally {
                                            response.body().close();
                                        }
                                    } else {
                                        // For a non-2xx status the body is closed unread and a
                                        // server-problem toast is shown.
                                        response.body().close();
                                        runOnUiThread(new
                                                              Runnable() {
                                                                  @Override
                                                                  public void run() {
                                                                      Toast.makeText(activity_wear_alarm.this, "ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                                                  }
                                                              });
                                    }
                                    okHttpClient_close();
                                }

                                // Parses on the UI thread. Both "message_textsayno" and
                                // "message_status" must be present, or the JSONException branch
                                // shows a display-problem toast. The message is shown only for
                                // status "yes" or "no"; any other status shows nothing.
                                void handleBody(final String body) {
                                    runOnUiThread(new
                                                          Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  try {
                                                                      JSONObject obj = new JSONObject(body);
                                                                      String message_textshow = obj.getString("message_textsayno");
                                                                      String message_status = obj.getString("message_status");
                                                                      if (message_status.equals("no")) {
                                                                          Toast.makeText(activity_wear_alarm.this, message_textshow, Toast.LENGTH_LONG).show();
                                                                      }
                                                                      if (message_status.equals("yes")) {
                                                                          Toast.makeText(activity_wear_alarm.this, message_textshow, Toast.LENGTH_LONG).show();
                                                                      }

                                                                  } catch (JSONException e) {
                                                                      Toast.makeText(activity_wear_alarm.this, "ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                                                      e.printStackTrace();
                                                                  }
                                                              }
                                                          });
                                }
                            });
        } else {
            // Round not "1": no request is made, only a cancel toast; the settings reset below
            // still happens.
            showtoast("ยกเลิกการเตือน");
        }

        // Name, time, first-time and round are all overwritten with "-". The first hour and minute
        // keys are left as they are, and so is the sound setting.
        SharedPreferences obj_session_update_alarm_setting = getSharedPreferences("SHARE_NAME", 0);
        SharedPreferences.Editor obj_session_update_alarm_setting_edit = obj_session_update_alarm_setting.edit();
        String get_update_session_fahsai_alarm_name = "-";
        String get_update_session_fahsai_alarm_time = "-";
        String get_update_session_fahsai_alarm_time_first = "-";
        String get_update_session_fahsai_alarm_round = "-";

        obj_session_update_alarm_setting_edit.putString("session_fahsai_alarm_name", get_update_session_fahsai_alarm_name);
        obj_session_update_alarm_setting_edit.putString("session_fahsai_alarm_time", get_update_session_fahsai_alarm_time);
        obj_session_update_alarm_setting_edit.putString("session_fahsai_alarm_time_first", get_update_session_fahsai_alarm_time_first);
        obj_session_update_alarm_setting_edit.putString("session_fahsai_alarm_round", get_update_session_fahsai_alarm_round);
        obj_session_update_alarm_setting_edit.apply();

        updatewidget("offline");
        // Cancels through control_alarm after the widget update, so the next occurrence is dropped
        // along with the stored settings.
        alarm.cancelAlarm(getBaseContext());

        finish();
    }

    //เตือนอีกครั้ง
    public void TomorrowAlarm() {
        this.notificationManager.cancel(55555);
        Log.i("fahsai", "TomorrowAlarm");
        // This value, 1, is what gets written back as the stored round further down.
        int int_alarm_round_r = 1;
        Integer.parseInt(session_alarm_round_r.replaceAll("[\\D]", ""));
        playsound(R.raw.s3_fahsai_say_yes_3);

        if (session_alarm_round_r.equals("1")) {
            String get_data = "";

            if (session_login_id_r.equals("") || session_login_id_r == null) {
                session_login_id_r = "wju6fgpvjkot";
            }
            if (session_login_name_r.equals("") || session_login_name_r == null) {
                session_login_name_r = "wju6fgpvjkot";
            }

            get_data = session_login_id_r + "jkgxjkwjuhv" + session_login_name_r;
            String return_encrypt_data_ok = get_data;

            MCrypt mcrypt = new MCrypt();
            try {
                return_encrypt_data_ok = MCrypt.bytesToHex(mcrypt.encrypt(get_data));
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.setProperty("http.keepAlive", "false");

            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            httpClient = builder.connectTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request().newBuilder().build();
                            // try the request
                            Response response = null;
                            int tryCount = 0;
                            while (tryCount < 7) {
                                try {
                                    response = chain.proceed(request);
                                    Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ " + (tryCount + 1));
                                } catch (Exception e) {
                                    if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                        Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                        throw e;
                                    }
                                    tryCount += 1;
                                    if (tryCount >= 7) {
                                        Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                        throw e;
                                    } else {
                                        try {
                                            Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                            Thread.sleep(tryCount * 2000);
                                        } catch (InterruptedException e2) {
                                            throw new RuntimeException(e2);
                                        }
                                        continue;
                                    }
                                }
                                break;
                            }
                            return response;
                        }
                    })
                    .retryOnConnectionFailure(true)
                    .build();
            RequestBody sendparemet = new
                    FormBody.Builder()
                    .add("fahsai_datasend", return_encrypt_data_ok)
                    .build();

            Request request = new
                    Request.Builder()
                    .url("https://www.alarm-service.example/alarm_mobile_code.php?when=" + System.currentTimeMillis())
                    .post(sendparemet)
                    .build();
            httpClient.newCall(request)
                    .enqueue(new
                            Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    okHttpClient_close();
                                    runOnUiThread(new
                                                          Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  Toast.makeText(activity_wear_alarm.this, "ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ", Toast.LENGTH_LONG).show();
                                                              }
                                                          });
                                }

                                @Override
                                public void onResponse(Call call, final Response response) {
                                    if (response.isSuccessful()) {
                                        try {
                                            final String responseBody = response.body().string();
                                            handleBody(responseBody);
                                        } catch (final IOException e) {
                                            runOnUiThread(new
                                                                  Runnable() {
                                                                      @Override
                                                                      public void run() {
                                                                          Toast.makeText(activity_wear_alarm.this, "ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                                                      }
                                                                  });
                                            e.printStackTrace();
                                        } finally {
                                            response.body().close();
                                        }
                                    } else {
                                        response.body().close();
                                        runOnUiThread(new
                                                              Runnable() {
                                                                  @Override
                                                                  public void run() {
                                                                      Toast.makeText(activity_wear_alarm.this, "ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                                                  }
                                                              });
                                    }
                                    okHttpClient_close();
                                }
                                void handleBody(final String body) {
                                    runOnUiThread(new
                                                          Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  try {
                                                                      JSONObject obj = new JSONObject(body);
                                                                      String message_textshow = obj.getString("message_textsayno");
                                                                      String message_status = obj.getString("message_status");
                                                                      if (message_status.equals("no")) {
                                                                          Toast.makeText(activity_wear_alarm.this, message_textshow, Toast.LENGTH_LONG).show();
                                                                      }
                                                                      if (message_status.equals("yes")) {
                                                                          Toast.makeText(activity_wear_alarm.this, message_textshow, Toast.LENGTH_LONG).show();
                                                                      }

                                                                  } catch (JSONException e) {
                                                                      Toast.makeText(activity_wear_alarm.this, "ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                                                      e.printStackTrace();
                                                                  }
                                                              }
                                                          });
                                }
                            });
        } else {
            // Round not "1": only a toast saying the alarm will sound again tomorrow; the
            // rescheduling below still runs.
            showtoast("จะทำการแจ้งเตือนอีกครั้ง ในวันพรุ่งนี้");
        }

        final Calendar cal = Calendar.getInstance();
        cal.get(Calendar.HOUR_OF_DAY);
        cal.get(Calendar.MINUTE);

        // Throws NumberFormatException if either stored value is not a whole number, for example
        // the "-" default.
        alarmMinute = new Integer(alarmTimeMinuteFirst.toString());
        alarmHour = new Integer(alarmTimeHourFirst.toString());

        SharedPreferences obj_session_update_alarm_setting = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
        SharedPreferences.Editor obj_session_update_alarm_setting_edit = obj_session_update_alarm_setting.edit();

        obj_session_update_alarm_setting_edit.putString("session_fahsai_alarm_name", alarmName);
        // Pads single digits with a leading zero: hour 7 and minute 5 become "07" and "05", and
        // with the " น." suffix the stored time reads "07:05 น.".
        alarmMinuteText = "";
        if (alarmMinute <= 9) {
            alarmMinuteText = "0" + alarmMinute;
        } else {
            alarmMinuteText = "" + alarmMinute;
        }
        alarmTimeText = "";
        if (alarmHour <= 9) {
            alarmTimeText = "0" + alarmHour;
        } else {
            alarmTimeText = "" + alarmHour;
        }

        obj_session_update_alarm_setting_edit.putString("session_fahsai_alarm_time", alarmTimeText + ":" + alarmMinuteText + " น.");
        obj_session_update_alarm_setting_edit.putString("session_fahsai_alarm_round", Integer.toString(int_alarm_round_r));
        // apply writes the in-memory preferences at once, so the getString calls below already see
        // these new values.
        obj_session_update_alarm_setting_edit.apply();
        updatewidget("offline");

        // Builds today's date at the stored hour and minute with seconds and milliseconds zeroed.
        // If that is not after now it moves one day on: at 08:30, a 07:00 alarm gives tomorrow
        // 07:00, a 09:00 alarm gives today 09:00, and exactly 08:30 gives tomorrow.
        Calendar nextNotifyTime = Calendar.getInstance();
        Calendar calendar = (Calendar) nextNotifyTime.clone();
        calendar.set(Calendar.HOUR_OF_DAY, alarmHour);
        calendar.set(Calendar.MINUTE, alarmMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.compareTo(nextNotifyTime) <= 0) {
            calendar.add(Calendar.DATE, 1);
        }
        setAlarm(calendar);

        String get_alarm_time = obj_session_update_alarm_setting.getString("session_fahsai_alarm_time", "-");
        String get_alarm_name = obj_session_update_alarm_setting.getString("session_fahsai_alarm_name", "-");
        String get_alarm_round = obj_session_update_alarm_setting.getString("session_fahsai_alarm_round", "-");

        String notificationTitle = "แจ้งเตือนเวลา " + get_alarm_time;
        // Tapping the notification opens the splash screen; request code 0 and flags 0 are passed
        // to getActivity.
        Intent intent = new Intent(getBaseContext(), activity_splashscreen.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder builder = null;

        // From API 26 a notification must name a channel, so the channel is created first;
        // creating an existing channel id again does not add a second one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "fahsai_alarm";
            String channelName = "นาฬิกาปลุก";
            // The alarm itself posts on this channel too, so it takes high importance, which lets
            // it vibrate and show; no sound is set.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(null, null);
            notificationChannel.setDescription("จากการตั้งเวลาปลุกหรือแจ้งเตือน");
            // No launcher badge is shown for this channel.
            notificationChannel.setShowBadge(false);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Ongoing, with no timestamp and minimum priority; the group name reuses the channel
            // id.
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_action_clock)
                    .setOngoing(true)
                    .setShowWhen(false)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setGroup(NOTIFICATION_CHANNEL_ID);
        } else {
            // Before API 26 there is no channel, so only the shared visual settings are applied.
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_action_clock)
                    .setOngoing(true)
                    .setShowWhen(false)
                    .setPriority(Notification.PRIORITY_MIN);
        }

        // Marked as not a group summary, with the accent color taken from the app resources.
        builder
                .setGroupSummary(false)
                .setColor(ContextCompat.getColor(this, R.color.bluesky_lv3_5));

        builder
                .setContentTitle(notificationTitle)
                .setContentText(get_alarm_name);
        // Icon choice: round "1" shows g for alarm types "3" and "4" and c for other types; round
        // "2" shows k; any other round shows d.
        if (get_alarm_round.equals("1")) {
            if (alarmTypeText.equals("3") || alarmTypeText.equals("4")) {
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.g));
            } else {
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.c));
            }
        } else if (get_alarm_round.equals("2")) {
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.k));
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.d));
        }
        builder.setContentIntent(pendingIntent);
        // Not auto-cancelled and ongoing, so it stays until code cancels id 55555, which StopAlarm
        // and TomorrowAlarm do when they start.
        builder.setAutoCancel(false);
        // Same id as the one both actions cancel, so a repeated "tomorrow" replaces this
        // notification instead of adding another.
        int NOTIFICATION_ID = 55555;
        Notification notification = builder.build();
        notificationManager.notify(NOTIFICATION_ID, notification);

        finish();
    }

    /**
     * Snoozes without touching stored settings, the server, the notification or the scheduled
     * alarm: it shows a toast, plays the second clip and finishes.
     */
    public void WaitAlarm() {

        Log.i("fahsai", "WaitAlarm");

        showtoast("เลื่อนการแจ้งเตือน");

        playsound(R.raw.s3_fahsai_say_yes_2);

        finish();
    }

    /**
     * Only calls the superclass; no fields are restored here, since onCreate rebuilds all of them
     * from the preferences and the intent.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves nothing beyond the superclass state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
