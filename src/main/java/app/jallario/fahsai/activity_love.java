/*
 * Shows the relationship screen. onCreate sets up the window and title bar, and when a network
 * connection is active it joins the stored login id and token into one string, encrypts it to hex
 * with MCrypt and posts it once through an OkHttp client whose interceptor retries failed
 * attempts. The reply goes to an anonymous LoveResponseHandler holding the button and nine text
 * views: a successful body is passed to LoveLevelUpdater on the UI thread, and every failure
 * dismisses the loading dialog, shows a toast, opens the home screen and finishes. With no
 * connection it plays a sound clip, if settings and ringer mode allow, and exits the same way.
 */
package app.jallario.fahsai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements OnAudioFocusChangeListener so the activity can pass itself to requestAudioFocus and
 * abandonAudioFocus in the sound helpers.
 */
public class activity_love extends Activity implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Loading dialog opened before the request; each failure path in the callbacks dismisses it
     * only if it is still showing.
     */
    ProgressDialog dialog;
    /**
     * Result of requestWindowFeature; when false the custom title layout is never set, so its exit
     * button is never looked up or wired.
     */
    boolean hasCustomTitle;
    /**
     * Built in onCreate only on the connected path; okHttpClient_close reads it, so it is called
     * only from that client's own callbacks.
     */
    OkHttpClient okHttpClient;

    /**
     * Read from preferences in onCreate and replaced by a fixed fallback when empty or "-", then
     * appended to the encrypted payload.
     */
    private String session_fahsai_token;
    ImageButton exitButton;
    int soundResId = 0;
    public static final int HTTP_POST_OK = 1;
    public static final int HTTP_POST_ERROR = 2;
    /**
     * The single player used by playsound; null when no clip is loaded, and replaced or released
     * before another clip starts.
     */
    private MediaPlayer mPlayer;
    /**
     * Static, so the instance and tracker assigned by the latest online onCreate are shared by
     * every instance of this activity.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    /**
     * Returns true for vibrate or silent ringer mode, false for normal mode or when no
     * AudioManager is available; playsound treats true as "stay quiet".
     */
    public static boolean  checkVibrationIsOn(Context context){
        AudioManager audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager==null){
            return false;
        }
        return audioManager.getRingerMode()== AudioManager.RINGER_MODE_VIBRATE || audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    /**
     * Drops the pool's idle connections; called from onFailure and at the end of onResponse, once
     * the single request is finished.
     */
    final void okHttpClient_close(){
        Log.i("fahsai","ปิดการเชื่อมต่อ okHttpClient");
        okHttpClient.connectionPool().evictAll();
    }

    /**
     * Plays a raw resource clip unless the "session_fahsai_soundset" preference (default "yes") is
     * anything other than "yes" or the ringer is in vibrate or silent mode.
     */
    private void playsound(int resourcesId) {

        SharedPreferences pref = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        String sessionsound = pref.getString("session_fahsai_soundset", "yes");
        // Sound plays only when enabled in settings and the ringer is in normal mode
        if (!sessionsound.equals("yes") || checkVibrationIsOn(activity_love.this)) {
            return;
        }

        // Stops and releases any earlier player first, so a new call cuts off the clip still
        // playing instead of overlapping it.
        if (mPlayer != null) {
            if (mPlayer.isPlaying() || mPlayer.isLooping()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        mPlayer = MediaPlayer.create(this, resourcesId);

        // Takes transient audio focus before starting so other audio can pause; the completion
        // listener below gives it back.
        sound_disable();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releases through the field rather than mp and clears it, so the next playsound
                // sees null and skips the stop-and-release step.
                mPlayer.release();
                mPlayer = null;
                sound_enable();
            }
        });
        mPlayer.start();
    }

    /**
     * Posts the toast to the UI thread so it can be called from background threads; a null message
     * shows nothing.
     */
    private void showtoast(final String message) {

        if (message != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity_love.this, message, Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Shows the toast, then launches the home screen and finishes this activity, all on the UI
     * thread; a null message does nothing and the activity stays open.
     */
    final void showtoastandexit(final String message) {

        if (message != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity_love.this, message, Toast.LENGTH_LONG).show();
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startActivity(startMain);
                    finish();
                }
            });
        }

    }

    /**
     * Focus changes are ignored; the clip keeps playing if another app takes focus.
     */
    public void onAudioFocusChange(int focusChange) {
        // Do nothing
    }

    /**
     * Requests AUDIOFOCUS_GAIN_TRANSIENT on STREAM_MUSIC; the request's result is not checked, so
     * the clip starts whether or not focus is granted.
     */
    private void sound_disable() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * Gives up the focus taken by sound_disable; run from the completion listener after the player
     * is released.
     */
    private void sound_enable() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.abandonAudioFocus(this);
        }
    }


    ShowHtml showHtml = new ShowHtml();

    /** The reply handler of the love request: the views that LoveLevelUpdater fills from the reply. */
    abstract class LoveResponseHandler implements Callback {
        /**
         * Captured so the anonymous subclass and LoveLevelUpdater can reach the activity as well
         * as the views.
         */
        final activity_love activity = activity_love.this;
        final Button button;
        final TextView messageView, firstInfoView, secondInfoView, thirdInfoView, fourthInfoView, fifthInfoView, sixthInfoView, seventhInfoView, eighthInfoView;

        LoveResponseHandler(Button button, TextView messageView, TextView firstInfoView, TextView secondInfoView, TextView thirdInfoView, TextView fourthInfoView,
                            TextView fifthInfoView, TextView sixthInfoView, TextView seventhInfoView, TextView eighthInfoView) {
            this.button = button;
            this.messageView = messageView;
            this.firstInfoView = firstInfoView;
            this.secondInfoView = secondInfoView;
            this.thirdInfoView = thirdInfoView;
            this.fourthInfoView = fourthInfoView;
            this.fifthInfoView = fifthInfoView;
            this.sixthInfoView = sixthInfoView;
            this.seventhInfoView = seventhInfoView;
            this.eighthInfoView = eighthInfoView;
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView, since the window rejects feature requests once content
        // has been added.
        hasCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);


        setContentView(R.layout.activity_love);


        // Status bar colouring needs API 21; older devices keep the theme's status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity_love.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(activity_love.this,R.color.bluedark));
        }
        // Mask and value are the same four flags, so all are switched on: the screen stays on,
        // turns on, shows over the lock screen and dismisses the keyguard.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);


        if (hasCustomTitle) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar_logout);
            exitButton = (ImageButton) findViewById(R.id.btnExit);
            exitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onBackPressed();
                }
            });

        }
        TextView tvText = (TextView) findViewById(R.id.title_main);
        tvText.setText("ข้อมูลความสัมพันธ์");
        ConnectivityManager thisConnMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // netInfo is null when there is no active network, which sends control to the
        // no-connection branch below.
        NetworkInfo netInfo = thisConnMan.getActiveNetworkInfo();

        // Any exception during setup is only printed, leaving the screen as it stands without the
        // request.
        try {
            if ((netInfo != null) && (netInfo.isConnected())) {

                analytics = GoogleAnalytics.getInstance(activity_love.this);
                tracker = analytics.newTracker("UA-00000000-0");
                tracker.enableExceptionReporting(true);
                tracker.enableAdvertisingIdCollection(true);
                tracker.enableAutoActivityTracking(true);

                // The content view is replaced after show, and the dialog cannot be cancelled, so
                // the user waits for the reply or a failure path.
                dialog = new ProgressDialog(activity_love.this);
                dialog.show();
                dialog.setContentView(R.layout.dialog_loading);
                dialog.setCancelable(false);

                // These nine views are handed to the response handler, which fills them from the
                // server reply.
                final TextView textviewlv = (TextView) findViewById(R.id.love_lv_text);
                final TextView textviewlvpoint = (TextView) findViewById(R.id.love_lv_point);
                final TextView textviewsendlike = (TextView) findViewById(R.id.love_like);
                final TextView textviewsendunlike = (TextView) findViewById(R.id.love_unlike);
                final TextView textviewsendlearn = (TextView) findViewById(R.id.love_learn);
                final TextView textviewdeleteoldlove = (TextView) findViewById(R.id.love_delete);
                final TextView textviewsendgiftandpoint = (TextView) findViewById(R.id.love_gife_point);
                final TextView textviewcal = (TextView) findViewById(R.id.love_cal);
                final TextView textviewlvalarm = (TextView) findViewById(R.id.love_alarm);

                Button btnPoint = (Button) findViewById(R.id.btnPoint);
                btnPoint.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity_love.this, activity_point.class);
                        // Passes whatever text the point view holds at click time, so before the
                        // reply arrives it is the layout's initial text.
                        intent.putExtra("fahsai_love_point", textviewlvpoint.getText().toString());
                        startActivity(intent);

                    }
                });

                Button btnGift = (Button) findViewById(R.id.btnGift);
                btnGift.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity_love.this, activity_gift.class);
                        startActivity(intent);

                    }
                });

                Button btnBack = (Button) findViewById(R.id.btnBack);
                btnBack.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();

                    }
                });

                String sessionid;

                SharedPreferences pref = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
                // Defaults are "0" for the id and "-" for the token when the keys were never
                // stored.
                sessionid = pref.getString("session_login_id", "0");
                session_fahsai_token = pref.getString("session_fahsai_token", "-");
                System.out.println("IDDDDDDDDDDDDD : "+sessionid);

                if (sessionid.equals("") || sessionid == null) {
                    sessionid = "wju6fgpvjkot";
                }
                if (session_fahsai_token.equals("") || session_fahsai_token == null || session_fahsai_token.equals("-")) {
                    session_fahsai_token = "wju6fgpvjkot";
                }
                String data = null;

                String param1 = "jkgxjkwjuhv";
                String param22 = session_fahsai_token;

                // Joins id, fixed middle string and token with no separator; for example id 42 and
                // token abc give "42", then the middle string, then "abc".
                param1 = sessionid + param1 + param22;

                // If encryption fails, the plain text is sent
                data = param1;
                MCrypt mcrypt1 = new MCrypt();
                try {
                    // On success the payload becomes the hex form of MCrypt's encrypted bytes.
                    data = MCrypt.bytesToHex(mcrypt1.encrypt(param1));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                System.setProperty("http.keepAlive", "false");
                // Connect, write and read each time out after 100 s, and the interceptor's retries
                // come on top of these.
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(100, TimeUnit.SECONDS)
                        .writeTimeout(100, TimeUnit.SECONDS)
                        .readTimeout(100, TimeUnit.SECONDS)
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request original = chain.request();
                                Request.Builder requestBuilder = original.newBuilder();

                                Request request = requestBuilder.build();
                                Response response = null;
                                int i;
                                // Up to 7 attempts, waiting 2 s times the attempt number between them
                                for(i = 1; i <= 7; i++)
                                {
                                    try
                                    {
                                        response = chain.proceed(request);
                                    }catch(Exception e)
                                    {
                                        if("Canceled".equalsIgnoreCase(e.getMessage())){
                                            Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                            throw e;
                                        }
                                        else if(i>=7) {
                                            Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                            throw e;
                                        }
                                        else {
                                            try {
                                                Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                                Thread.sleep(2000 * i);
                                            } catch (InterruptedException e1) {
                                                // An interrupt during the wait is rethrown
                                                // unchecked, ending the retries.
                                                throw new RuntimeException(e1);
                                            }
                                            continue;
                                        }
                                    }
                                    // Reached only when proceed returned, so response is non-null
                                    // when the loop breaks here.
                                    Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ "+i);
                                    break;
                                }
                                return response;
                            }
                        })
                        .retryOnConnectionFailure(true)
                        .build();


                // The server receives the payload, hex or plain, as the single form field
                // fahsai_datasend.
                FormBody formBody =  new FormBody.Builder()
                        .add("fahsai_datasend", data.toString())
                        .build();

                // The current time in milliseconds is added as a query parameter, so each request
                // URL differs from earlier ones.
                Request request = new Request.Builder().url("https://www.love-service.example/love_mobile_code_20190324.php?when="+System.currentTimeMillis()).post(formBody).build();

                // enqueue runs the request on OkHttp's threads, so every view and dialog change in
                // the callbacks is posted with runOnUiThread.
                okHttpClient.newCall(request).enqueue(new LoveResponseHandler(btnGift, textviewlv, textviewlvpoint, textviewsendlike, textviewsendunlike,
                        textviewsendlearn, textviewdeleteoldlove, textviewsendgiftandpoint, textviewcal, textviewlvalarm) {
                    // Hands the whole body text to LoveLevelUpdater, which runs on the UI thread
                    // with this handler's views.
                    void handleBody(final String str) {
                        runOnUiThread(new LoveLevelUpdater(this, str));
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                        okHttpClient_close();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(activity_love.this, "ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ", Toast.LENGTH_LONG).show();
                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startMain.addCategory(Intent.CATEGORY_HOME);
                                startActivity(startMain);
                                finish();
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // isSuccessful covers 2xx codes; any other status goes to the else branch
                        // without reading the body.
                        if (response.isSuccessful()) {
                            try {
                                // string() reads the entire body into memory; a read error lands
                                // in the catch and exits to the home screen.
                                handleBody(response.body().string());
                            } catch (final IOException e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        Toast.makeText(activity_love.this, "ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                                        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startMain.addCategory(Intent.CATEGORY_HOME);
                                        startActivity(startMain);
                                        finish();
                                    }
                                });
                            } finally {
                                // Closes the body after success or failure of the read, releasing
                                // the connection before okHttpClient_close runs.
                                response.body().close();
                            }
                        } else {
                            // Closes the unread response so its connection returns to the pool
                            // before the pool is cleared below.
                            response.close();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(activity_love.this, "ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                                    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startMain.addCategory(Intent.CATEGORY_HOME);
                                    startActivity(startMain);
                                    finish();
                                }
                            });
                        }

                        // Runs after both the success and the non-success branches, once the UI
                        // work has been posted.
                        okHttpClient_close();

                    }
                });

            } else {
                // The log says server down, but this branch runs when there is no active network
                // connection.
                Log.i("fahsai", "Server Down");
                soundResId = R.raw.s2_sorry_1;
                // Played only if the sound setting and ringer mode allow; the exit toast follows
                // either way.
                playsound(R.raw.s2_sorry_1);
                showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

}
