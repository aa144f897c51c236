/*
 * Handles an incoming deep link. onCreate reads the "d" and "t" values from the launching URI's
 * query, or from the intent extras when there is no URI, and passes them to processdeeplink. That
 * method loads the saved login and location values from the SHARE_NAME preferences, joins them
 * with the link values into one separator-delimited string, encrypts it to hex with MCrypt and
 * hands it to processdataok. processdataok posts it through a retrying OkHttpClient, and a usable
 * JSON reply can play a sound and opens FahsaiEvent with the reply's texts. On bad input, a
 * missing login, an unreadable reply or a network or server error it shows a toast and finishes.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class activity_deeplink extends Activity {
    /**
     * Static, so shared across instances; each onCreate replaces both with a fresh instance and
     * tracker.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    /**
     * Holds the plain separator-joined string first, then its hex-encoded encryption, which is the
     * value that gets posted.
     */
    String payload;
    /**
     * Values of the "d" and "t" parameters; onCreate calls processdeeplink only once both are
     * non-null and non-empty.
     */
    String deeplinkData,deeplinkType;
    /**
     * Current sound player, or null when none is active; playsound frees any earlier one before
     * creating another.
     */
    private MediaPlayer mPlayer;
    /**
     * Built anew in each processdataok call and read by okHttpClient_close from the network
     * callbacks.
     */
    OkHttpClient httpClient;
    Dialog loadingDialog;
    SharedPreferences prefs;
    /**
     * Filled from saved preferences by processdeeplink; missing ids and tokens default to "-",
     * missing location and province values to "no".
     */
    String loginId,sessionToken,loginName,latitudeText,longitudeText,nowProvince,urlVersion,gcmToken;

    private void okHttpClient_close()
    {
        Log.i("fahsai", "ปิดการเชื่อมต่อ okHttpClient");
        // Drops the pooled connections once the single request is done, called from both the
        // failure and the response callback.
        httpClient.connectionPool().evictAll();
    }
    /**
     * Plays a raw sound resource only when the saved sound setting is "yes" (also the default when
     * unset) and Main.checkVibrationIsOn returns false for this activity; otherwise it does
     * nothing.
     */
    private void playsound(int resourceId)
    {
        Context ctx = getApplicationContext();
        SharedPreferences prefs = ctx.getSharedPreferences("SHARE_NAME", 0);
        String session_fahsai_soundset = prefs.getString("session_fahsai_soundset", "yes");
        if(session_fahsai_soundset.equals("yes")) {
            if (!Main.checkVibrationIsOn(activity_deeplink.this)) {
                // Stops and releases any earlier player first, so at most one player is held in
                // the field at a time.
                if (mPlayer != null) {
                    if (mPlayer.isPlaying() || mPlayer.isLooping()) {
                        mPlayer.stop();
                    }
                    mPlayer.release();
                    mPlayer = null;
                }
                mPlayer = MediaPlayer.create(activity_deeplink.this, resourceId);
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer _mPlayer) {
                        // Releasing here frees the player once playback ends, and nulling the
                        // field tells the next playsound call there is nothing to stop.
                        mPlayer.release();
                        mPlayer = null;
                    }
                });
                mPlayer.start();
            }
        }
    }
    /**
     * Shows a blocking loading dialog, then posts datasend asynchronously; the Callback below runs
     * on an OkHttp thread and moves every UI change onto the main thread.
     */
    private void processdataok(String datasend)
    {
        loadingDialog = new ProgressDialog(activity_deeplink.this);
        loadingDialog.show();
        loadingDialog.setContentView(R.layout.dialog_loading);
        // Not cancelable, so the user cannot dismiss it; each callback branch dismisses it before
        // reacting.
        loadingDialog.setCancelable(false);
        System.setProperty("http.keepAlive", "false");
        // Connect, write and read may each wait up to 100 seconds, on top of the retry pauses
        // below.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    // Retries only when proceeding throws; any response, even an HTTP error
                    // status, ends the loop at the break. The pause grows by two seconds per try:
                    // after failures 1 to 6 it sleeps 2, 4, 6, 8, 10 and 12 seconds, 42 in all,
                    // and the seventh failure is rethrown.
                    @Override public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder().build();
                        int tryCount = 1;
                        int maxLimit = 7;
                        Response response = null;
                        // retry with a growing pause until a call goes through or the limit is reached
                        while (tryCount <= maxLimit) {
                            try {
                                response = chain.proceed(request);
                                Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ "+tryCount);
                            } catch (Exception e) {
                                // An exception whose message is "Canceled" is rethrown at once, so
                                // a canceled call does not keep retrying.
                                if ("Canceled".equalsIgnoreCase(e.getMessage()))
                                {
                                    Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                    throw e;
                                }
                                if(tryCount>=maxLimit)
                                {
                                    Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                    throw e;
                                }
                                try {
                                    Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                    Thread.sleep(tryCount*2*1000);
                                    tryCount++;
                                    continue;
                                } catch (InterruptedException e1) {
                                    // An interrupted pause is wrapped as an unchecked exception,
                                    // since intercept may throw only IOException as a checked
                                    // exception.
                                    throw new RuntimeException(e1);
                                }
                            }
                            break;
                        }
                        return response;
                    }
                }).retryOnConnectionFailure(true).build();

        FormBody body = new FormBody.Builder()
                .add("fahsai_datasend",datasend)
                .build();

        // The when parameter carries the current time in milliseconds, so each request URL
        // differs.
        Request request = new Request.Builder()
                .url("https://www.assistant-host.example/dpl_process.php?when="+System.currentTimeMillis())
                .post(body)
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            // Moves the reply handling to the UI thread because it dismisses the dialog, plays
            // sound and starts an activity.
            void handleBody(final String body) {

                activity_deeplink.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(loadingDialog.isShowing())
                            {
                                loadingDialog.dismiss();
                            }
                            // parse the server's JSON reply
                            JSONObject obj;
                            // getString throws JSONException when a key is missing, so a reply
                            // lacking any of the five fields ends in the catch below instead of
                            // opening the event screen.
                            obj = new JSONObject(body);

                            String messagetextsayno = obj.getString("message_textsayno");
                            String messageavatar = obj.getString("message_avatar");
                            String messagebannertext = obj.getString("message_banner_text");
                            String messagebannerlink = obj.getString("message_banner_link");
                            String messagevoice = obj.getString("message_voice");

                            allfunction fun = new allfunction();
                            // A result of 396058 skips playback; any other value is passed to
                            // playsound as a resource id.
                            int convertFile = fun.ShowFileSound(messagevoice);

                            if (!(convertFile == 396058)) {
                                playsound(convertFile);
                            }

                            Intent intent = new Intent(getApplicationContext(), FahsaiEvent.class)
                                    .setAction(Intent.ACTION_MAIN);
                            // CLEAR_TOP removes activities above an existing FahsaiEvent in the
                            // task, and NO_HISTORY keeps the new screen off the back stack once
                            // the user leaves it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.putExtra("fahsai_say", messagetextsayno);
                            intent.putExtra("fahsai_avatar", messageavatar);
                            intent.putExtra("fahsai_banner_text", messagebannertext);
                            intent.putExtra("fahsai_banner_link", messagebannerlink);
                            startActivity(intent);
                            // Finishing here keeps the back button from returning to this handler.
                            finish();

                        }catch(JSONException e) {
                            if(loadingDialog.isShowing())
                            {
                                loadingDialog.dismiss();
                            }
                            e.printStackTrace();
                            showtoast("ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ");
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Reached when the call fails, including when the interceptor rethrows; the pool
                // is emptied before the UI is updated.
                okHttpClient_close();
                activity_deeplink.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingDialog.isShowing())
                        {
                            loadingDialog.dismiss();
                        }
                        showtoast("ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ");
                        // Sends the user to the home screen, then finishes this activity.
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
                // Only a successful status has its body read and parsed; any other status goes to
                // the else branch.
                if (response.isSuccessful()) {

                    try {
                        // string() reads the whole body on this background thread; handleBody then
                        // gets the finished text for parsing on the UI thread.
                        final String body = response.body().string();

                        handleBody(body);
                    }catch (IOException e) {
                        e.printStackTrace();
                        activity_deeplink.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(loadingDialog.isShowing())
                                {
                                    loadingDialog.dismiss();
                                }
                                showtoast("ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ");
                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startMain.addCategory(Intent.CATEGORY_HOME);
                                startActivity(startMain);
                                finish();
                            }
                        });

                    }finally {
                        // Closes the body whether reading it succeeded or failed.
                        response.body().close();
                    }
                }else{
                    response.body().close();
                    activity_deeplink.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(loadingDialog.isShowing())
                            {
                                loadingDialog.dismiss();
                            }
                            showtoast("ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ");
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startActivity(startMain);
                            finish();
                        }
                    });
                }
                // Runs after each branch of onResponse, so the pool is emptied whether the reply
                // was used or rejected.
                okHttpClient_close();
            }
        });
    }
    /**
     * Needs deeplinkType and deeplinkData to be non-null, which onCreate checks before calling.
     */
    private void processdeeplink(){
        Context ctx = getApplicationContext();
        prefs = ctx.getSharedPreferences("SHARE_NAME", 0);
        loginId = prefs.getString("session_login_id", "-");
        sessionToken = prefs.getString("session_fahsai_token", "-");
        loginName = prefs.getString("session_login_name", "-");
        latitudeText = prefs.getString("latitude_text", "no");
        longitudeText = prefs.getString("longitude_text", "no");
        nowProvince = prefs.getString("session_fahsai_now_province", "no");
        urlVersion = getApplicationContext().getString(R.string.fahsai_url_version);
        gcmToken = prefs.getString("session_fahsai_gcm_token", "-");

        // The separator string joins the fields below, so a link value containing it would shift
        // the fields in the posted string; such links are refused.
        if (deeplinkType.contains("jkgxjkwjuhv") || deeplinkData.contains("jkgxjkwjuhv")) {
            showtoast("ขออภัยค่ะ ข้อมูลไม่สมบูรณ์ ไม่สามารถดำเนินการให้ได้ค่ะ");
            finish();
            return;
        }

        // A login id still at its "-" default means there is no saved login, so no request is made
        // and the sign-in toast below is shown.
        if (!loginId.equals("-")) {
            // Ten fields in a fixed order, each followed by the separator, including the last one.
            payload = loginId+"jkgxjkwjuhv"
                    +loginName+"jkgxjkwjuhv"
                    +latitudeText+"jkgxjkwjuhv"
                    +longitudeText+"jkgxjkwjuhv"
                    +nowProvince+"jkgxjkwjuhv"
                    +urlVersion+"jkgxjkwjuhv"
                    +gcmToken+"jkgxjkwjuhv"
                    +deeplinkType+"jkgxjkwjuhv"
                    +sessionToken+"jkgxjkwjuhv"
                    +deeplinkData+"jkgxjkwjuhv";

            MCrypt mcrypt = new MCrypt();
            try {
                // The encrypted bytes are sent as hex text; if encrypt throws, control falls
                // through to the sign-in toast and finish below.
                payload = MCrypt.bytesToHex( mcrypt.encrypt(payload) );
                processdataok(payload);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showtoast("ขออภัยค่ะ กรุณาทำการเข้าสู่ระบบฟ้าใส จากนั้นลองอีกทีนะคะ");
        finish();
    }
    /**
     * A null message is ignored; posting to the UI thread lets the network callbacks call this
     * from background threads.
     */
    private void showtoast(final String strmessage){
        if(strmessage!=null) {
            //show on UI
            activity_deeplink.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity_deeplink.this, strmessage, Toast.LENGTH_LONG).show();
                }
            });

        }
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the screen show over the lock screen, dismiss the keyguard, turn the
        // display on and keep it on while visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Get the tracker:
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("UA-XXXXXXXX-X"); // Send hits to tracker id UA-XXXX-Y

        tracker.enableExceptionReporting(true);

        // Enable Remarketing, Demographics & Interests reports
        tracker.enableAdvertisingIdCollection(true);

        // Enable automatic activity tracking for your app
        tracker.enableAutoActivityTracking(true);

        // A link opened from a URI supplies d and t as query parameters; without a URI the same
        // names are read from the intent's extras.
        Uri data = this.getIntent().getData();
        if (data != null) {
            deeplinkData = data.getQueryParameter("d");
            deeplinkType = data.getQueryParameter("t");
            if (deeplinkData != null && !deeplinkData.isEmpty()) {
                if (deeplinkType != null && !deeplinkType.isEmpty()) {
                    processdeeplink();
                    // The return skips the finish at the end, since processdeeplink decides for
                    // itself when to finish.
                    return;
                }else{
                    showtoast("ขออภัยค่ะ ข้อมูลไม่สมบูรณ์ ไม่สามารถดำเนินการให้ได้ค่ะ");
                }
            }else{
                showtoast("ขออภัยค่ะ ข้อมูลไม่สมบูรณ์ ไม่สามารถดำเนินการให้ได้ค่ะ");
            }
        }else {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                showtoast("ขออภัยค่ะ พบปัญหาบางอย่าง ไม่สามารถดำเนินการให้ได้ค่ะ");
            }else{
                deeplinkData = extras.getString("d");
                deeplinkType = extras.getString("t");
                if (deeplinkData != null && !deeplinkData.isEmpty()) {
                    if (deeplinkType != null && !deeplinkType.isEmpty()) {
                        processdeeplink();
                        return;
                    }else{
                        showtoast("ขออภัยค่ะ ข้อมูลไม่สมบูรณ์ ไม่สามารถดำเนินการให้ได้ค่ะ");
                    }
                }else{
                    showtoast("ขออภัยค่ะ ข้อมูลไม่สมบูรณ์ ไม่สามารถดำเนินการให้ได้ค่ะ");
                }
            }
        }
        // Reached only when the input was missing or incomplete, after the matching toast has been
        // queued.
        finish();
    }
}
