/*
 * Shows a full-screen alarm over the lock screen. It reads the pending alarm's name, round and
 * type from the "SHARE_NAME" shared preferences, raises the music stream to maximum and loops a
 * voice clip chosen by round and type. The user leaves through one of three choices: the stop
 * button (StopAlarm), the snooze button or leaving the screen (WaitAlarm), or the swipe button
 * (TomorrowAlarm). Each choice writes the next state back to those preferences, schedules or
 * cancels through control_alarm, refreshes the widget service and finishes after 2.5 seconds. If
 * no choice is made, onResume's 60-second timer finishes with alarmStatus "yes", and onDestroy
 * then calls ReqFiveMnin to snooze on its own, while alarmState stops later callbacks from
 * repeating a choice.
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
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.ebanx.swipebtn.OnStateChangeListener;
import com.ebanx.swipebtn.SwipeButton;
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
 * Implements OnClickListener so the stop and snooze buttons both route through onClick, while the
 * swipe button reports through its own state listener set up in onCreate.
 */
public class ShowEvent extends Activity implements View.OnClickListener {

    private NotificationManager mNotificationManager;
    public static final String ACTION_DEMAND           = "app.jallario.fahsai"+ ".ACTION_DEMAND";
    public static final String EXTRA_VOICE_REPLY       = "app.jallario.fahsai"+ ".EXTRA_VOICE_REPLY";
    public static final String EXTRA_MESSAGE           = "app.jallario.fahsai"+ ".EXTRA_MESSAGE";
    /**
     * One id is shared by the snooze notification from CreateNotification and the scheduled-time
     * notification from TomorrowAlarm, so posting either replaces the other; the stop and tomorrow
     * paths cancel it together with id 555.
     */
    public static final int NOTIFICATION_ID = 55555;
    /**
     * Holds the clip now playing; every path that starts a new clip first stops this one if it is
     * playing or looping, releases it and sets it to null, so at most one player is held.
     */
    private MediaPlayer mPlayer;
    private AnimationDrawable objAnimationDrawable;
    private Animation myAnimation;
    private PendingIntent pendingIntent;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Two-digit hour and minute of the next ring, filled in by ReqFiveMnin, TomorrowAlarm and
     * WaitAlarm; CreateNotification reads them into its subtext, so they must be set before it is
     * called.
     */
    private String now_hour_new_text;
    private String now_minute_new_text;
    Button Close;
    Button Sleep;
    SwipeButton swipeButton;
    private TextView text_alarm_name;
    private TextView text_alarm_round;
    private TextView text_alarm_time;
    private String status_animation = "no";
    /**
     * Raw sound resource picked in onResume from the round and the alarm type.
     */
    private int resId = 0;
    private View Animation_layout_Group;
    private Animation animation_Fahsai_in;
    private Animation animation_Backbround_in;
    private ImageView animation_fahsai;
    private String session_login_id;
    private String session_login_id_r;
    private String session_login_name;
    private String session_login_name_r;
    private String session_alarm_name_r;
    private String session_alarm_time_r;
    private String session_alarm_time_first_r;
    private String session_alarm_time_hour_first_r;
    private String session_alarm_time_minit_first_r;
    /**
     * Round of the current ring as a string, where "1" is the first ring; onCreate replaces this
     * default with the stored value, which also defaults to "1".
     */
    private String session_alarm_round_r="1";
    private String session_fahsai_alarm_type_r;
    private String alltextshow;
    private String roundtextshow;
    /**
     * Schedules and cancels the system alarm; it is created in onCreate, so every scheduling call
     * here depends on onCreate having run first.
     */
    private control_alarm alarm;
    /**
     * Stays "close" until the user chooses: StopAlarm sets "stop", and WaitAlarm and TomorrowAlarm
     * set "save". ReqFiveMnin and onUserLeaveHint read it so they snooze only while no choice has
     * been made.
     */
    String alarmState="close";
    private AlarmManager alarmManager ;
    /**
     * Music stream volume saved in onCreate before it is raised; each choice path and ReqFiveMnin
     * write it back.
     */
    private int oldVolume;
    private String netstatuscheck="no";
    /**
     * This class sets it in onCreate and clears it in finish.
     */
    public static ShowEvent instance;
    public static Tracker tracker;
    public static GoogleAnalytics analytics;
    public static final int HTTP_POST_OK  = 1;
    public static final int HTTP_POST_ERROR  = 2;
    int currentHour;
    int currentMinute;
    int alarmMinute;
    int alarmHour;
    int roundCount;
    /**
     * A fresh client is built by StopAlarm or TomorrowAlarm for each report, and
     * okHttpClient_close evicts its pooled connections when the call ends.
     */
    OkHttpClient httpClient;
    ShowHtml htmlFormatter = new ShowHtml();
    /**
     * Counts CreateNotification calls; on the second call since the last reset, notification 555
     * is also cancelled and the count goes back to 0.
     */
    int notificationCounter = 0;
    /**
     * Becomes "yes" only through onResume's 60-second timer; onCreate's early exit, onResume,
     * every user choice and showtoastandexit set it to "no", and onDestroy snoozes only on "yes".
     */
    String alarmStatus="no";

    /**
     * Drops every pooled connection of the current client; both callback outcomes of a report call
     * it once the response or failure has been handled.
     */
    private void okHttpClient_close(){
        Log.i("fahsai", "ปิดการเชื่อมต่อ okHttpClient");
        httpClient.connectionPool().evictAll();
    }

    /**
     * Passes this activity as the context so control_alarm can schedule the ring at the given
     * calendar time.
     */
    private void setAlarm(Calendar targetCal){
        alarm.setAlarm(ShowEvent.this, targetCal);
    }

    /**
     * Posts the toast to the UI thread so it can be called from any thread; a null text shows
     * nothing at all.
     */
    private void showtoast(final String text) {
        if (text != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ShowEvent.this, text, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * On the UI thread this shows the text and brings up the home screen. It clears alarmStatus
     * before finish so onDestroy will not snooze, and a null text does nothing.
     */
    private void showtoastandexit(final String text) {
        if (text != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ShowEvent.this, text, Toast.LENGTH_LONG).show();
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startActivity(startMain);
                    alarmStatus="no";
                    finish();
                }
            });
        }
    }
    /**
     * Starts the UpdateWidget service with the status in the "updatewidget_status" extra; every
     * path in this class passes "offline".
     */
    private void updatewidget(final String updatewidget_status) {
        Intent updatewidget = new Intent(ShowEvent.this, UpdateWidget.class);
        updatewidget.putExtra("updatewidget_status", updatewidget_status);
        startService(updatewidget);
    }
    //--------------CreateNotification-----------------
    public void CreateNotification() {
        // Builds the ongoing snooze notification from the round, alarm name and the now_*_text
        // fields. Counter trace: WaitAlarm sets the counter to 1, this call raises it to 2, so 555
        // is cancelled and the counter resets to 0. From ReqFiveMnin on a fresh counter it only
        // reaches 1, and 555 is left in place.
        notificationCounter++;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationCounter >= 2) {
            notificationCounter = 0;
            notificationManager.cancel(555);
        }
        // The earlier post under the same id is removed before the new one is built and posted.
        notificationManager.cancel(NOTIFICATION_ID);
        // Creating a channel with an id that already exists only updates its name and description,
        // so repeating this on every snooze keeps the importance the channel first got.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("fahsai_alarm", "นาฬิกาปลุก", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            notificationChannel.setSound(null, null);
            notificationChannel.setDescription("จากการตั้งเวลาปลุกหรือแจ้งเตือน");
            notificationChannel.setShowBadge(false);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Tapping the notification opens the splash screen with ACTION_MAIN.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(this, activity_splashscreen.class).setAction(Intent.ACTION_MAIN), 0);
        NotificationCompat.Builder notificationBuilder;
        // The channel-id constructor is used from Android 8.0; the older constructor takes no
        // channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The title is HTML, so <br> puts the round number on a second line; setOngoing keeps
            // the user from swiping the notification away.
            notificationBuilder = new NotificationCompat.Builder(this, "fahsai_alarm").setContentTitle(htmlFormatter.fromHtml("แจ้งเตือน<br>ครั้งที่ " + session_alarm_round_r)).setChannelId("fahsai_alarm").setContentText(htmlFormatter.fromHtml(session_alarm_name_r)).setOngoing(true).setPriority(Notification.PRIORITY_MIN).setGroup("fahsai_alarm").setGroupSummary(false).setColor(ContextCompat.getColor(this, R.color.bluesky_lv3_5)).setAutoCancel(false);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this).setContentTitle(htmlFormatter.fromHtml("แจ้งเตือน<br>ครั้งที่ " + session_alarm_round_r)).setContentText(htmlFormatter.fromHtml(session_alarm_name_r)).setOngoing(true).setPriority(Notification.PRIORITY_MIN).setGroupSummary(false).setColor(ContextCompat.getColor(this, R.color.bluesky_lv3_5)).setAutoCancel(false);
        }

        // The subtext shows the next ring time, for example "07:05 น." when the fields hold "07"
        // and "05".
        notificationBuilder.setSubText("จะแจ้งเตือนอีกครั้งเวลา " + now_hour_new_text + ":" + now_minute_new_text + " น.").setContentIntent(pIntent);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(htmlFormatter.fromHtml(session_alarm_name_r));
        notificationBuilder.setStyle(bigTextStyle);

        // The large icon follows the round: the first ring picks one of two pictures by alarm type
        // ("3" or "4" against any other), the second ring has its own, and every later round
        // shares a third.
        if (session_alarm_round_r.equals("1")) {
            notificationBuilder.setSmallIcon(R.drawable.ic_action_clock);
            if (session_fahsai_alarm_type_r.equals("3") || session_fahsai_alarm_type_r.equals("4")) {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.g));
            } else {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.c));
            }
        } else if (session_alarm_round_r.equals("2")) {
            notificationBuilder.setSmallIcon(R.drawable.ic_action_clock);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.k));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_action_clock);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.d));
        }

        // On Android 8.0 and later the channel's IMPORTANCE_HIGH governs how the notification is
        // shown; this priority applies only on earlier versions.
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        // setDefaults replaces the earlier flags rather than adding to them, so the second call
        // decides: lights and vibration.
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        notificationManagerCompat.notify(NOTIFICATION_ID, notificationBuilder.build());
    }


    /**
     * Runs from onDestroy when the 60-second timer closed the screen with no choice. It restores
     * the saved volume. Unless a choice was already made, it schedules the next ring four minutes
     * from now, stores it with the round one higher and posts the snooze notification naming the
     * round that just rang.
     */
    public void ReqFiveMnin(){
        Log.i("fahsai", "ShowEvent : ReqFiveMnin");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
        // A choice has already been made: after a stop only the notifications are cleared, and
        // after a snooze or tomorrow choice the state that choice wrote is kept untouched.
        if(alarmState.equals("stop") || alarmState.equals("save")) {
            if(alarmState.equals("stop")) {
                NotificationManager mNotifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifManager.cancel(555);
                mNotifManager.cancel(NOTIFICATION_ID);
            }
        }
        else {
            Log.i("fahsai", "ShowEvent : อีก 5 นาที ฟ้าใสจะทำการปลุกอีกครั้ง");
            // Stops and frees the looping clip before rescheduling, since the screen is closing.
            if (mPlayer != null) {
                if (mPlayer.isPlaying() || mPlayer.isLooping()) {
                    mPlayer.stop();
                }
                mPlayer.release();
                mPlayer = null;
            }
            // Only the digits of the stored round are kept, so "2" gives 2; any value below 1 is
            // raised to 1.
            roundCount = Integer.parseInt(session_alarm_round_r.replaceAll("[\\D]", ""));
            if(roundCount < 1){roundCount=1;}
            final Calendar c = Calendar.getInstance();
            currentHour = c.get(Calendar.HOUR_OF_DAY);
            currentMinute = c.get(Calendar.MINUTE);

            // Minute arithmetic with wrap. At 23:58, 58+4 = 62 gives minute 2 and hour 24, which
            // wraps to 0, so the ring is set for 00:02.
            currentMinute+=4;
            if(currentMinute>=60){alarmMinute=currentMinute-60; alarmHour=currentHour+1;
                if(alarmHour>=24){alarmHour=alarmHour-24;}
            }else{alarmMinute=currentMinute; alarmHour=currentHour;}
            SharedPreferences SHARES1;
            SharedPreferences.Editor shareEdit1;
            SHARES1 = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
            shareEdit1 = SHARES1.edit();
            shareEdit1.putString("session_fahsai_alarm_name", session_alarm_name_r);
            // Zero padding turns 0 and 2 into "00" and "02" for both the stored time text and the
            // notification subtext.
            if (alarmMinute<=9)         { now_minute_new_text = ("0"+alarmMinute); }
            else                        { now_minute_new_text = ""+alarmMinute; }
            if (alarmHour<=9)           { now_hour_new_text = ("0"+alarmHour); }
            else                        { now_hour_new_text = ""+alarmHour; }
            shareEdit1.putString("session_fahsai_alarm_time", now_hour_new_text+":"+now_minute_new_text+" น.");
            // The next ring is one round later, so a round of 2 stores "3".
            shareEdit1.putString("session_fahsai_alarm_round", Integer.toString(roundCount+1));
            // apply updates the in-memory preferences at once, so the reads further down already
            // see these values.
            shareEdit1.apply();


            // Tells the widget service that the alarm state changed.
            updatewidget("offline");
            Calendar nowCal = Calendar.getInstance();
            Calendar cal=(Calendar)nowCal.clone();
            cal.set(Calendar.HOUR_OF_DAY, alarmHour);
            cal.set(Calendar.MINUTE, alarmMinute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // A target that is not after the current moment moves to tomorrow. In the 23:58
            // example, 00:02 today is earlier than now, so the ring is set for 00:02 the next day.
            if(cal.compareTo(nowCal) <=0 ){
                cal.add(Calendar.DATE, 1);
            }
            setAlarm(cal);
            // The name and round are read back from the values just written. A stored "3" is
            // lowered to "2" so the notification names the ring that just happened, while a stored
            // "1" stays "1".
            SharedPreferences SHARES2;
            SHARES2 = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
            session_login_name_r=SHARES2.getString("session_login_name", "-");
            session_alarm_name_r=SHARES2.getString("session_fahsai_alarm_name", "-");
            session_alarm_round_r=SHARES2.getString("session_fahsai_alarm_round", "1");
            Integer SRound;
            SRound = new Integer(session_alarm_round_r.toString());
            if(SRound>1){
                SRound=SRound-1;
            }
            session_alarm_round_r=String.valueOf(SRound);
            CreateNotification();
        }
        // Returns the screen orientation to following the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    //==========================================================

    public void StopAlarm(){
        // The stop choice ends the alarm. It locks the three controls, swaps the animation, plays
        // a reply clip and reports the stop to the server on the first round only. It then sets
        // every alarm preference to "-", cancels the system alarm and finishes after 2.5 seconds,
        // and since the stored time becomes "-", a later launch of this screen only shows a toast
        // and finishes.
        Log.i("fahsai", "ShowEvent : ปุ่มยกเลิกการปลุก");
        alarmStatus="no";
        Close.setEnabled(false);
        Sleep.setClickable(false);
        swipeButton.setClickable(false);
        // The running frame animation is stopped before the image is swapped, and the new drawable
        // has to be fetched again after setImageResource before it can start.
        objAnimationDrawable = (AnimationDrawable)animation_fahsai.getDrawable();
        objAnimationDrawable.stop();
        animation_fahsai.setImageResource(R.anim.fahsai_order);
        objAnimationDrawable = (AnimationDrawable)animation_fahsai.getDrawable();
        objAnimationDrawable.start();
        // Any clip still ringing is stopped and released before the reply clip is created in its
        // place.
        if (mPlayer != null){
            if (mPlayer.isPlaying() || mPlayer.isLooping()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        mPlayer  = MediaPlayer.create(this, R.raw.s3_fahsai_say_yes_3);
        mPlayer.start();
        // Only a stop on the first round is sent to the server; later rounds skip the report
        // entirely.
        if(session_alarm_round_r.equals("1")) {
            if (session_login_id_r.equals("") || session_login_id_r == null) {
                session_login_id_r = "wju6fgpvjkot";
            }
            if (session_login_name_r.equals("") || session_login_name_r == null) {
                session_login_name_r = "wju6fgpvjkot";
            }
            // The payload joins login id and name with a fixed separator and is sent as hex after
            // MCrypt encryption; if encryption throws, the joined string keeps its unencrypted
            // form.
            String fahsai_datasend = session_login_id_r + "jkgxjkwjuhv" + session_login_name_r;
            MCrypt mcrypt = new MCrypt();
            try {
                //encrypt
                fahsai_datasend = MCrypt.bytesToHex(mcrypt.encrypt(fahsai_datasend));
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.setProperty("http.keepAlive", "false");
            // Connect, write and read each get 100 seconds, and the interceptor below adds its own
            // retry loop on top.
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request().newBuilder().build();
                            // Up to seven attempts are made. After failed attempt i it sleeps
                            // 2000*i ms, so waits of 2, 4, 6, 8, 10 and 12 seconds add up to 42
                            // seconds before the seventh failure is rethrown. An exception whose
                            // message is "Canceled" is rethrown at once without waiting.
                            int maxTryCount = 7;
                            Response response = null;
                            for (int i = 1; i <= maxTryCount; i++) {
                                try {
                                    response = chain.proceed(request);
                                    Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ " + i);
                                    return response;
                                } catch (Exception e) {
                                    if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                        Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                        throw e;
                                    }
                                    if (i >= maxTryCount) {
                                        Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                        throw e;
                                    }
                                    try {
                                        Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                        // The wait blocks OkHttp's dispatcher thread rather than
                                        // the UI thread, because the call is enqueued.
                                        Thread.sleep(2000 * i);
                                    } catch (InterruptedException e1) {
                                        // An interrupt during the wait comes out as an unchecked
                                        // exception, ending the retries.
                                        throw new RuntimeException(e1);
                                    }
                                }
                            }
                            return response;
                        }
                    })
                    .retryOnConnectionFailure(true)
                    .build();
            // The single form field "fahsai_datasend" carries the encoded payload.
            RequestBody formBody = new FormBody.Builder()
                    .add("fahsai_datasend", fahsai_datasend)
                    .build();
            // The current time in milliseconds goes into the query string, so each request URL
            // differs from the last.
            Request request = new Request.Builder()
                    .url("https://www.alarm-service.example/alarm_mobile_code.php?when=" + System.currentTimeMillis())
                    .post(formBody)
                    .build();
            // enqueue runs the call and its callbacks off the UI thread, so every UI change below
            // goes through runOnUiThread.
            final Call call = httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure here is only logged; the stop still completes locally
                    // below.
                    okHttpClient_close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("fahsai", "มีการปิดการใช้งาน Internet ไว้");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A successful status has its body read as a string and parsed, and the
                    // finally block closes the body after either outcome of the read.
                    if (response.isSuccessful()) {
                        try {
                            final String responseData = response.body().string();
                            parseResponse(responseData);
                        } catch (IOException e) {
                            ShowEvent.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ShowEvent.this, "ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                }
                            });
                            e.printStackTrace();
                        } finally {
                            response.body().close();
                        }
                    } else {
                        // A status outside 2xx closes the body and shows a server-problem toast.
                        response.body().close();
                        ShowEvent.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShowEvent.this, "ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // Runs after both the success and the error branch, freeing the client's
                    // pooled connections.
                    okHttpClient_close();
                }

                // Expects a JSON object with string fields "message_status" and
                // "message_textsayno". The message text is shown only when the status is "yes",
                // and a missing field or malformed body shows a generic error toast.
                void parseResponse(final String response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jObj = new JSONObject(response);
                                String message_textsayno = jObj.getString("message_textsayno");
                                String message_status = jObj.getString("message_status");
                                if (message_status.equals("yes")) {
                                    Toast.makeText(ShowEvent.this, message_textsayno, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(ShowEvent.this, "ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
        // Setting every alarm key to "-" records that no alarm is pending; onCreate checks the
        // time key for exactly this value.
        SharedPreferences SHARES;
        SharedPreferences.Editor shareEdit;
        SHARES = getSharedPreferences("SHARE_NAME", 0);
        shareEdit = SHARES.edit();
        shareEdit.putString("session_fahsai_alarm_name", "-");
        shareEdit.putString("session_fahsai_alarm_time", "-");
        shareEdit.putString("session_fahsai_alarm_time_first", "-");
        shareEdit.putString("session_fahsai_alarm_round", "-");
        shareEdit.apply();
        // Tells the widget service the alarm is gone.
        updatewidget("offline");

        alarm.cancelAlarm(ShowEvent.this);
        // Set before the delayed finish, so a ReqFiveMnin reached afterwards only clears the
        // notifications.
        alarmState="stop";
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
        // The 2.5-second delay lets the reply clip and animation play before the notifications are
        // cancelled and the screen closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager mNotifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifManager.cancel(555);
                mNotifManager.cancel(NOTIFICATION_ID);
                alarmStatus="no";
                finish();
            }
        }, 2500);
    }

    //==========================================================
    public void TomorrowAlarm(){
        // The swipe choice stops snoozing and moves the alarm back to its first time with the
        // round reset to 1. Like StopAlarm it reports to the server on the first round. Instead of
        // clearing preferences, it schedules the first hour and minute again, today if still ahead
        // and otherwise tomorrow, and replaces the notification with one showing that time.
        Log.i("fahsai", "ShowEvent : ปุ่มปลุกต่อพรุ่งนี้");
        alarmStatus="no";
        swipeButton.setEnabled(false);
        Close.setClickable(false);
        Sleep.setClickable(false);
        roundCount=Integer.parseInt(session_alarm_round_r.replaceAll("[\\D]", ""));
        // Whatever round was parsed, the alarm restarts at round 1 from here on.
        roundCount=1;
        objAnimationDrawable = (AnimationDrawable)animation_fahsai.getDrawable();
        objAnimationDrawable.stop();
        animation_fahsai.setImageResource(R.anim.fahsai_order);
        objAnimationDrawable = (AnimationDrawable)animation_fahsai.getDrawable();
        objAnimationDrawable.start();
        if (mPlayer != null){
            if (mPlayer.isPlaying() || mPlayer.isLooping()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        mPlayer  = MediaPlayer.create(this, R.raw.s3_fahsai_say_yes_3);
        mPlayer.start();
        // As in StopAlarm, only a first-round choice is reported, with the same payload, timeouts
        // and retry rules.
        if(session_alarm_round_r.equals("1")){
            if(session_login_id_r.equals("") || session_login_id_r==null){session_login_id_r="wju6fgpvjkot";}
            if(session_login_name_r.equals("") || session_login_name_r==null){session_login_name_r="wju6fgpvjkot";}
            String fahsai_datasend = session_login_id_r+"jkgxjkwjuhv"+session_login_name_r;
            MCrypt mcrypt = new MCrypt();
            try {
                //encrypt
                fahsai_datasend = MCrypt.bytesToHex( mcrypt.encrypt(fahsai_datasend));
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.setProperty("http.keepAlive", "false");
            httpClient= new OkHttpClient.Builder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override public Response intercept(Chain chain) throws IOException
                        {
                            Request request = chain.request().newBuilder().build();
                            int maxTryCount = 7;
                            Response response = null;
                            for (int i = 1; i <= maxTryCount; i++) {
                                try {
                                    response = chain.proceed(request);
                                    Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ "+ i);
                                    return response;
                                } catch (Exception e) {
                                    if("Canceled".equalsIgnoreCase(e.getMessage())){
                                        Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                        throw e;
                                    }
                                    if(i >= maxTryCount) {
                                        Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                        throw e;
                                    }
                                    try {
                                        Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                        Thread.sleep(2000 * i);
                                    } catch (InterruptedException e1) {
                                        throw new RuntimeException(e1);
                                    }
                                }
                            }
                            return response;
                        }
                    })
                    .retryOnConnectionFailure(true)
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("fahsai_datasend", fahsai_datasend)
                    .build();
            Request request = new Request.Builder()
                    .url("https://www.alarm-service.example/alarm_mobile_code.php?when=" + System.currentTimeMillis())
                    .post(formBody)
                    .build();
            final Call call = httpClient.newCall(request);
            call.enqueue(new Callback() {
                // Unlike the stop report, a network failure here shows a toast asking the user to
                // check the internet connection.
                @Override public void onFailure(Call call, IOException e) {
                    okHttpClient_close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ShowEvent.this, "ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                @Override public void onResponse(Call call, Response response)
                {
                    if (response.isSuccessful())
                    {
                        try
                        {
                            final String responseData = response.body().string();
                            parseResponse(responseData);
                        }
                        catch (IOException e)
                        {
                            ShowEvent.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ShowEvent.this, "ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                }
                            });
                            e.printStackTrace();
                        }finally{
                            response.body().close();
                        }
                    }
                    else
                    {
                        response.body().close();
                        ShowEvent.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShowEvent.this, "ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    okHttpClient_close();
                }
                void parseResponse(final String response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jObj = new JSONObject(response);
                                String message_textsayno= jObj.getString("message_textsayno");
                                String message_status= jObj.getString("message_status");
                                if(message_status.equals("yes")){
                                    Toast.makeText(ShowEvent.this, message_textsayno, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(ShowEvent.this, "ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        final Calendar c = Calendar.getInstance();
        currentHour = c.get(Calendar.HOUR_OF_DAY);
        currentMinute = c.get(Calendar.MINUTE);

        // Hour and minute of the first alarm time are stored as separate strings and parsed here,
        // so "7" and "30" give 07:30.
        alarmMinute = new Integer(session_alarm_time_minit_first_r.toString());
        alarmHour= new Integer(session_alarm_time_hour_first_r.toString());
        SharedPreferences SHARES;
        SharedPreferences.Editor shareEdit;
        SHARES = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
        shareEdit = SHARES.edit();
        shareEdit.putString("session_fahsai_alarm_name", session_alarm_name_r);
        if (alarmMinute<=9)         { now_minute_new_text = ("0"+alarmMinute); }
        else                        { now_minute_new_text = ""+alarmMinute; }
        if (alarmHour<=9)           { now_hour_new_text = ("0"+alarmHour); }
        else                        { now_hour_new_text = ""+alarmHour; }
        shareEdit.putString("session_fahsai_alarm_time", now_hour_new_text+":"+now_minute_new_text+" น.");
        // The round resets to "1" so the next ring uses the first-round animation and clip.
        shareEdit.putString("session_fahsai_alarm_round", Integer.toString(1));
        shareEdit.apply();


        updatewidget("offline");
        Calendar nowCal = Calendar.getInstance();
        Calendar cal=(Calendar) nowCal.clone();
        cal.set(Calendar.HOUR_OF_DAY, alarmHour);
        cal.set(Calendar.MINUTE, alarmMinute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // If 07:30 today has already passed, or is exactly now, the ring moves to 07:30 tomorrow.
        if(cal.compareTo(nowCal) <=0 ){
            cal.add(Calendar.DATE, 1);
        }
        setAlarm(cal);
        alarmState="save";
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
        // Both notification ids are cleared before the scheduled-time notification is posted.
        NotificationManager mNotifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifManager.cancel(555);
        mNotifManager.cancel(NOTIFICATION_ID);
        SharedPreferences SHARES2;
        SHARES2 = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
        // The values are read back from the preferences just applied, so the notification shows
        // the stored "HH:MM น." text and the alarm name.
        String NForAlarm_time=SHARES2.getString("session_fahsai_alarm_time", "-");
        String NForAlarm_name=SHARES2.getString("session_fahsai_alarm_name", "-");
        String NForAlarm_round=SHARES2.getString("session_fahsai_alarm_round", "-");
        String Title_Notify_icon="จะแจ้งเตือนเวลา "+NForAlarm_time;
        CharSequence contentTitle = Title_Notify_icon;
        CharSequence contentText = NForAlarm_name;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("fahsai_alarm", "นาฬิกาปลุก", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            notificationChannel.setSound(null, null);
            notificationChannel.setDescription("จากการตั้งเวลาปลุกหรือแจ้งเตือน");
            notificationChannel.setShowBadge(false);
            notificationChannel.enableVibration(true);
            mNotifManager.createNotificationChannel(notificationChannel);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(getBaseContext(), activity_splashscreen.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationCompat.Builder notificationBuilder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Unlike CreateNotification, this notification carries no round or subtext, hides its
            // timestamp and uses one fixed large icon.
            notificationBuilder = new NotificationCompat.Builder(this, "fahsai_alarm").setSmallIcon(R.drawable.ic_action_clock).setChannelId("fahsai_alarm").setOngoing(true).setShowWhen(false).setPriority(Notification.PRIORITY_MIN).setGroup("fahsai_alarm");
        } else {
            notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_action_clock).setOngoing(true).setShowWhen(false).setPriority(Notification.PRIORITY_MIN);
        }

        notificationBuilder.setGroupSummary(false).setColor(ContextCompat.getColor(this, R.color.bluesky_lv3_5)).setContentTitle(contentTitle).setContentText(contentText);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.a));
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(false);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        // Finishing after 2.5 seconds leaves time for the reply clip; alarmStatus stays "no", so
        // onDestroy will not snooze.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                alarmStatus="no";
                finish();
            }
        }, 2500);

    }

    //==========================================================
    public void WaitAlarm(){
        // The snooze choice, also reached through onUserLeaveHint. It schedules the next ring five
        // minutes from now with the round one higher, plays the late-wake animation and clip, and
        // posts the snooze notification before finishing after 2.5 seconds.
        Log.i("fahsai", "ShowEvent : ปุ่มเลื่อนการปลุก");
        alarmStatus="no";
        Sleep.setEnabled(false);
        Close.setClickable(false);
        swipeButton.setClickable(false);
        // Keeps only the digits of the stored round and raises anything below 1 to 1, as
        // ReqFiveMnin does.
        roundCount=Integer.parseInt(session_alarm_round_r.replaceAll("[\\D]", ""));
        if(roundCount<1){roundCount=1;}
        objAnimationDrawable = (AnimationDrawable)animation_fahsai.getDrawable();
        objAnimationDrawable.stop();
        animation_fahsai.setImageResource(R.anim.fahsai_wake_late);
        objAnimationDrawable = (AnimationDrawable)animation_fahsai.getDrawable();
        objAnimationDrawable.start();
        if (mPlayer != null){
            if (mPlayer.isPlaying() || mPlayer.isLooping()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        mPlayer  = MediaPlayer.create(this, R.raw.s3_fahsai_say_yes_2);
        mPlayer.start();
        final Calendar c = Calendar.getInstance();
        currentHour = c.get(Calendar.HOUR_OF_DAY);
        currentMinute = c.get(Calendar.MINUTE);

        // At 23:57, 57+5 = 62 gives 00:02; since 00:02 today is earlier than now, the check below
        // moves the ring to tomorrow.
        currentMinute+=5;
        if(currentMinute>=60){alarmMinute=currentMinute-60; alarmHour=currentHour+1;
            if(alarmHour>=24){alarmHour=alarmHour-24;}
        }else{alarmMinute=currentMinute; alarmHour=currentHour;}
        SharedPreferences SHARES1;
        SharedPreferences.Editor shareEdit1;
        SHARES1 = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
        shareEdit1 = SHARES1.edit();
        shareEdit1.putString("session_fahsai_alarm_name", session_alarm_name_r);
        if (alarmMinute<=9)         { now_minute_new_text = ("0"+alarmMinute); }
        else                        { now_minute_new_text = ""+alarmMinute; }
        if (alarmHour<=9)           { now_hour_new_text = ("0"+alarmHour); }
        else                        { now_hour_new_text = ""+alarmHour; }
        shareEdit1.putString("session_fahsai_alarm_time", now_hour_new_text+":"+now_minute_new_text+" น.");
        // Round 1 stores "2", which onCreate and onResume read on the next ring to pick the
        // round-2 animation and clip.
        shareEdit1.putString("session_fahsai_alarm_round", Integer.toString(roundCount+1));
        shareEdit1.apply();
        updatewidget("offline");


        Calendar nowCal = Calendar.getInstance();
        Calendar cal=(Calendar)nowCal.clone();
        cal.set(Calendar.HOUR_OF_DAY, alarmHour);
        cal.set(Calendar.MINUTE, alarmMinute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        if(cal.compareTo(nowCal) <=0 ){
            cal.add(Calendar.DATE, 1);
        }
        setAlarm(cal);
        alarmState="save";
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
        // Forcing the counter to 1 makes CreateNotification reach 2, cancel notification 555 and
        // reset the counter to 0.
        notificationCounter=1;
        CreateNotification();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                alarmStatus="no";
                finish();
            }
        }, 2500);
    }

    /**
     * Clears the static instance as soon as finish is requested, before onDestroy runs.
     */
    @Override
    public void finish() {
        super.finish();
        instance = null;
    }

    /**
     * Back is taken without calling the superclass, so it cannot dismiss the alarm.
     */
    @Override
    public void onBackPressed() {
        Log.i("fahsai","ShowEvent : ไม่อนุญาติให้ย้อนกลับในส่วนนี้ค่ะ");
    }

    /**
     * Only the stop and snooze buttons are registered with this listener; the swipe button has its
     * own.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStop) {
            StopAlarm();
        }
        if (v.getId() == R.id.btnWait) {
            WaitAlarm();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the alarm state from preferences. It either finishes at once, when the stored time
        // is "-", or builds the alarm screen, and it saves the music volume before raising it so
        // the exit paths can restore it.
        super.onCreate(savedInstanceState);
        ShowEvent.instance = this;
        analytics=GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true); tracker.enableAdvertisingIdCollection(true); tracker.enableAutoActivityTracking(true);
        // These flags turn the screen on, keep it on, show the window above the lock screen and
        // dismiss a keyguard that has no lock, so the alarm is seen on a sleeping device.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.showevent);
        Log.i("fahsai", "ShowEvent : onCreate");
        alarm = new control_alarm();
        SharedPreferences SHARES;
        SHARES = getSharedPreferences("SHARE_NAME", 0);
        // Missing keys default to "-", except round and type, which default to "1".
        session_login_id=SHARES.getString("session_login_id", "-");
        session_login_name=SHARES.getString("session_login_name", "-");
        session_alarm_name_r=SHARES.getString("session_fahsai_alarm_name", "-");
        session_alarm_time_r=SHARES.getString("session_fahsai_alarm_time", "-");
        session_alarm_time_first_r=SHARES.getString("session_fahsai_alarm_time_first", "-");
        session_alarm_time_hour_first_r=SHARES.getString("session_fahsai_alarm_time_hour_first", "-");
        session_alarm_time_minit_first_r=SHARES.getString("session_fahsai_alarm_time_minit_first", "-");
        session_alarm_round_r=SHARES.getString("session_fahsai_alarm_round", "1");
        session_fahsai_alarm_type_r=SHARES.getString("session_fahsai_alarm_type", "1");
        // Working copies of the login id and name, which the report code replaces with a fixed
        // value when empty.
        session_login_id_r=session_login_id; session_login_name_r=session_login_name;
        // Clear the alarm indicator in the status bar
        if (Build.VERSION.SDK_INT >= 21) {
            Intent i = new Intent("android.intent.action.ALARM_CHANGED");
            i.putExtra("alarmSet", false);
            this.sendBroadcast(i);
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Saved before any change, so StopAlarm, TomorrowAlarm, WaitAlarm and ReqFiveMnin can put
        // it back.
        oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A time of "-" is what StopAlarm writes, so this alarm was already stopped. Because
        // finish is called inside onCreate, onResume and its ringing never run.
        if(session_alarm_time_r.equals("-")){
            showtoast("แจ้งเตือนนี้ได้มีการปิดการใช้งานไปแล้ว");
            alarmStatus="no";
            finish();
        }else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
            text_alarm_name = (TextView) findViewById(R.id.text_alarm_name);
            text_alarm_time = (TextView) findViewById(R.id.text_alarm_time);
            text_alarm_round = (TextView) findViewById(R.id.text_alarm_round);
            Close = (Button) findViewById(R.id.btnStop);
            Close.setOnClickListener(this);
            Sleep = (Button) findViewById(R.id.btnWait);
            Sleep.setOnClickListener(this);
            swipeButton = (SwipeButton) findViewById(R.id.swipe_btn);
            // Any state change of the swipe button, active or not, counts as the tomorrow choice.
            swipeButton.setOnStateChangeListener(new OnStateChangeListener() {
                @Override
                public void onStateChange(boolean active) {
                    TomorrowAlarm();
                }
            });
            Animation_layout_Group = (View) findViewById(R.id.animation_layout);
            // The group is hidden while its fade-in is started, then made visible below.
            Animation_layout_Group.setVisibility(View.GONE);
            animation_fahsai = (ImageView) findViewById(R.id.animaton_fahsai);
            final Calendar c = Calendar.getInstance();
            currentHour = c.get(Calendar.HOUR_OF_DAY);
            currentMinute = c.get(Calendar.MINUTE);
            String time_check_time;
            // The current time is formatted with zero padding, so 7:05 gives "07:05 น.", shown as
            // the time of this ring.
            if (currentHour <= 9) {
                String moreThanZero = "0";
                time_check_time = moreThanZero + currentHour;
            } else {
                time_check_time = "" + currentHour;
            }
            time_check_time += ":";
            if (currentMinute <= 9) {
                String moreThanZero = "0";
                time_check_time += moreThanZero + currentMinute;
            } else {
                time_check_time += "" + currentMinute;
            }
            time_check_time += " น.";
            // The animation and round text follow the round. The first ring picks its animation by
            // type and says it is the first alert, while round 2 and later show the round number
            // and the first alarm time.
            if (session_alarm_round_r.equals("1")) {
                if (session_fahsai_alarm_type_r.equals("3") || session_fahsai_alarm_type_r.equals("4")) {
                    animation_fahsai.setImageResource(R.anim.fahsai_avatar_g);
                } else {
                    animation_fahsai.setImageResource(R.anim.fahsai_wake_1);
                }
                alltextshow = session_alarm_name_r;
                roundtextshow = "(แจ้งเตือนเป็นครั้งแรก)";
            } else if (session_alarm_round_r.equals("2")) {
                animation_fahsai.setImageResource(R.anim.fahsai_wake_2);
                alltextshow = session_alarm_name_r;
                roundtextshow = "(แจ้งเตือนครั้งที่ " + session_alarm_round_r + " จากเวลา " + session_alarm_time_first_r + ")";
            } else {
                animation_fahsai.setImageResource(R.anim.fahsai_wake_3);
                alltextshow = session_alarm_name_r;
                roundtextshow = "(แจ้งเตือนครั้งที่ " + session_alarm_round_r + " จากเวลา " + session_alarm_time_first_r + ")";
            }
            // The frame animation is started through the drawable taken from the view after
            // setImageResource.
            objAnimationDrawable = (AnimationDrawable) animation_fahsai.getDrawable();
            objAnimationDrawable.start();
            animation_Backbround_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
            Animation_layout_Group.startAnimation(animation_Backbround_in);

            animation_Fahsai_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fahsai_in);
            animation_fahsai.startAnimation(animation_Fahsai_in);

            animation_fahsai.setVisibility(View.VISIBLE);
            Animation_layout_Group.setVisibility(View.VISIBLE);
            text_alarm_name.setText(alltextshow);
            text_alarm_time.setText(time_check_time);
            text_alarm_round.setText(roundtextshow);
        }
    }

    @Override
    public void onDestroy() {
        // The automatic snooze happens here, and only when onResume's 60-second timer caused the
        // finish; user choices leave alarmStatus at "no".
        Log.i("fahsai", "ShowEvent : onDestroy");
        if(alarmStatus.equals("yes")) {
            ReqFiveMnin();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without passing the key to the superclass, so this activity's own default
        // key handling is skipped.
        Log.i("fahsai","ShowEvent : ไม่อนุญาติปุ่มใดๆในส่วนนี้ค่ะ");
        return false;
    }
    @Override
    public void onPause() {
        Log.i("fahsai","ShowEvent : onPause");
        super.onPause();
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Runs each time the screen comes to the front. It restarts the ringing at full volume and
        // arms a 60-second timer that ends the screen as an automatic snooze.
        Log.i("fahsai", "ShowEvent : onResume");
        // Cleared so that only the timer below can mark this showing as unanswered.
        alarmStatus="no";
        super.onResume();
        AudioManager audioManager =
                (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int onehandredVolume = maxVolume / 10;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        if (mPlayer != null){
            if (mPlayer.isPlaying() || mPlayer.isLooping()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        // Round 1 has four clips chosen by type ("1", "3", "4" or any other), and round 2 and
        // every later round each have two, for type "1" or not. For example, round 2 with type "3"
        // plays the level-2 sleep clip.
        if(session_alarm_round_r.equals("1")){
            if(session_fahsai_alarm_type_r.equals("1")){
                resId = R.raw.fahsai_wake_level_1;
            }else if(session_fahsai_alarm_type_r.equals("3")){
                resId = R.raw.fahsai_wake_level_1_sleep2;
            }else if(session_fahsai_alarm_type_r.equals("4")){
                resId = R.raw.fahsai_wake_level_1_sleep3;
            }else{
                resId = R.raw.fahsai_wake_level_1_sleep1;
            }
        }else if(session_alarm_round_r.equals("2")){
            if(session_fahsai_alarm_type_r.equals("1")){
                resId = R.raw.fahsai_wake_level_2;
            }else{
                resId = R.raw.fahsai_wake_level_2_sleep;
            }
        }else{
            if(session_fahsai_alarm_type_r.equals("1")){
                resId = R.raw.fahsai_wake_level_3;
            }else{
                resId = R.raw.fahsai_wake_level_3_sleep;
            }

        }

        mPlayer  = MediaPlayer.create(this, resId);
        // Looping keeps the clip ringing until a choice or the timer stops it.
        mPlayer.setLooping(true);
        mPlayer.start();
        // After 60 seconds with no choice, alarmStatus becomes "yes" before finish, so onDestroy
        // calls ReqFiveMnin.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                alarmStatus="yes";
                finish();
            }
        }, 60000);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
        // Called when the activity is about to go to the background because of the user's own
        // action.
        super.onUserLeaveHint();
        // Leaving the screen, for example with Home, counts as a snooze unless a choice was made.
        if (alarmState.equals("close")) {
            WaitAlarm();
        }
        Log.i("fahsai", "ShowEvent : onUserLeaveHint");
    }

}
