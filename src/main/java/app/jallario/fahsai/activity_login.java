/*
 * Runs the app's sign-in screen. It either forwards a user whose session is already saved straight
 * to Main, or lets the user sign in with a username and password or with a Facebook account, each
 * checked by a POST to the app server. Each of the three requests it makes builds a fresh
 * OkHttpClient with a seven-attempt retry interceptor, runs asynchronously and moves its results
 * back to the UI thread. The two login requests send an encrypted, hex-encoded payload of fields
 * joined by a fixed separator, and decrypt a reply that splits into seven fields. A "yes" status
 * stores the session in the "SHARE_NAME" preferences and opens Main. Other statuses show the
 * server's message, clear the form or open the Facebook registration screen, and any pending
 * automatic login only starts after the help texts have loaded.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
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

/**
 * Also acts as the audio focus listener for its own feedback clips; its listener body is empty, so
 * losing focus does not stop a clip that is playing.
 */
public class activity_login extends Activity implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Player for the current feedback clip; null when none is playing, because both playsound and
     * the completion listener release it and clear the field.
     */
    private MediaPlayer mPlayer;

    /**
     * Plain credential login button. It is assigned in onCreate so that the help-text handler can
     * performClick it for an automatic login after registration.
     */
    Button loginButton;

    //Call back
    CallbackManager callbackManager;
    //Profile
    Profile currentProfile;
    private ProfileTracker mProfileTracker;

    /**
     * Replaced by a new client for every request; okHttpClient_close evicts the pool of whichever
     * client is held here at the moment it runs.
     */
    OkHttpClient httpClient;
    /**
     * Shared progress spinner. Each request assigns a new one, and the response handlers,
     * showdialog and onStop all call isShowing on it, so it has to be assigned before any of them
     * runs.
     */
    private ProgressDialog dialog;

    /**
     * Builder for alert dialogs; showdialog creates a fresh one on the UI thread each time it is
     * called.
     */
    private AlertDialog.Builder ad;

    //custom title bar
    boolean customTitleRequested;

    /**
     * Fields of the latest decrypted login reply, filled from split parts 0 to 6 (status, mail,
     * name, id, province, message text, token) and overwritten by each reply; the tag field is
     * copied from session_fahsaitag_r instead.
     */
    private String strFahsaiLogin_status;
    private String strFahsaiLogin_mail;
    private String strFahsaiLogin_name;
    private String strFahsaiLogin_id;
    private String strFahsaiLogin_provice;
    private String strFahsaiLogin_tag;
    private String strFahsaiLogin_textshow;
    private String strFahsaiLogin_token;

    /**
     * Values read from preferences in onCreate. A missing status keeps "0", which is not "yes", so
     * the sign-in form is built.
     */
    private String session_fahsaitag_r = "0";
    private String session_login_status_r = "0";

    /**
     * Raw resource id of the last clip chosen for playsound.
     */
    int soundId = 0;

    //Google Analytics
    public static GoogleAnalytics analytics;
    /**
     * Static, so one analytics instance and tracker are shared by all instances of this screen;
     * they are created on the sign-in path of onCreate.
     */
    public static Tracker tracker;

    // Create an instance of ShowHtml class
    ShowHtml htmlHelper = new ShowHtml();

    //Exit button
    ImageButton exitButton;

    /**
     * Credentials handed over by the registration screen through the put_reg_user and put_reg_pass
     * extras, and kept across recreation by onSaveInstanceState.
     */
    String regUser;
    String regPass;

    /**
     * Becomes "yes" when both credentials arrived non-empty and regFacebook is "no"; the fields
     * are then prefilled and the help-text handler clicks loginButton.
     */
    String autoLoginFlag = "no";

    /**
     * "yes" makes the help-text handler click the Facebook login button; on a fresh start a null
     * extra is turned into "no".
     */
    String regFacebook = "no";

    /**
     * Returns true when the ringer is in vibrate or silent mode, which playsound treats as a
     * reason to stay quiet; returns false if no AudioManager is available, so sound is then
     * allowed.
     */
    public static boolean checkVibrationIsOn(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); //สร้าง Class AudioManager (สร้างจาก context เพราะไม่ได้อยู่ใน activity)
        if (audio != null) {
            return ((audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) || (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT)); // ปิดหรืออยู่ในโหมดสั้น
        } else {
            return false; // ไม่พบ
        }
    }

    /**
     * Evicts the idle connections of the client currently in httpClient. Both the failure and the
     * response paths call it once a call has been handled.
     */
    private void okHttpClient_close() {
        Log.i("fahsai", "ปิดการเชื่อมต่อ okHttpClient");
        httpClient.connectionPool().evictAll();
    }

    /**
     * Plays the given raw clip once, unless the saved sound setting is not "yes" or the ringer is
     * in silent or vibrate mode. Any previous player is stopped and released first, so one
     * feedback clip plays at a time, and transient audio focus is held from start until
     * completion.
     */
    private void playsound(int album_click) {
        //check sound enable
        SharedPreferences prefs_main_sound = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        // Defaults to "yes", so sound stays on until another value is stored; a successful login
        // writes "yes" here again.
        String session_fahsai_soundset_r = prefs_main_sound.getString("session_fahsai_soundset", "yes");
        if (session_fahsai_soundset_r.equals("yes")) {  //เปิดเสียง
            if (checkVibrationIsOn(this)) { //เปิดการสั้นเครื่อง
                //don't play sound
            } else {
                // Releasing the old player before creating the new one keeps repeated calls from
                // piling up player instances.
                if (mPlayer != null) {
                    if (mPlayer.isPlaying() || mPlayer.isLooping()) {
                        mPlayer.stop();
                    }
                    mPlayer.release();
                    mPlayer = null;
                }
                mPlayer = MediaPlayer.create(this, album_click);
                // ไม่ให้เสียงอื่นทำงาน
                sound_disable();
                // The completion listener releases the player and clears the field, so a later
                // playsound does not touch a released instance. It also hands back the focus
                // requested just above.
                mPlayer.setOnCompletionListener(new OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mPlayer.release();
                        mPlayer = null;
                        //อนุญาตเสียงอื่นทำงาน
                        sound_enable();
                    }
                });
                mPlayer.start();
            }
        }
    }

    /**
     * Shows an alert with the given text on the UI thread, first dismissing the progress spinner.
     * A null message shows nothing and leaves the spinner as it is. It can be called from any
     * thread because the work is posted with runOnUiThread.
     */
    private void showdialog(final String message) {
        if (message != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // The light Holo wrapper fixes the alert's look, whatever the activity's own
                    // theme.
                    ad = new AlertDialog.Builder(new ContextThemeWrapper(activity_login.this, android.R.style.Theme_Holo_Light));
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ad.setTitle("ขออภัย");
                    ad.setPositiveButton("ปิด", null);
                    ad.setMessage(message);
                    ad.show();
                }
            });
        }
    }

    /**
     * Posts a long toast to the UI thread; a null message is ignored, so callbacks on any thread
     * can call it.
     */
    private void showtoast(final String message) {
        if (message != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity_login.this, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Required because this activity is passed to requestAudioFocus. Focus changes are ignored, so
     * a short clip plays to its end even if another app takes focus.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    //function
    private void sound_disable() {//ไม่อนุญาตเสียงอื่นทำงาน
        // STREAM_MUSIC with AUDIOFOCUS_GAIN_TRANSIENT asks other players to pause for the length
        // of the clip only; with no AudioManager the request is skipped.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    //function
    private void sound_enable() { //อนุญาตเสียงอื่นทำงาน
        // Gives back the focus requested in sound_disable, so players that paused for the clip can
        // resume.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.abandonAudioFocus(this);
        }
    }

    /**
     * ตรวจสอบการ Login Facebook
     *
     * @param context Context
     */
    public void checkFacebookLogin(Context context, String fb_id_id, String fb_Name, String fb_mail_id) {
        // Sends the Facebook id, name and email to the app server and acts on its decrypted
        // verdict. The Graph callbacks call it only after checking that all three values are
        // non-empty.
        Log.i("fahsai", "activity_login : เริ่มทำการตรวจสอบ Account Facebook");
        // UI
        if (dialog.isShowing()) {
            // Any earlier spinner is dismissed before the field is replaced, since a replaced
            // dialog can no longer be reached through the field to close it.
            dialog.dismiss();
        }
        dialog = new ProgressDialog(activity_login.this);
        dialog.show();
        dialog.setContentView(R.layout.dialog_loading);
        // Not cancelable, so the user cannot dismiss the spinner while the request runs; the
        // response handlers dismiss it.
        dialog.setCancelable(false);
        // ส่งค่าทั้งหมดไปบน Server
        String fb_alldata = fb_id_id + "jkgxjkwjuhv" + fb_Name + "jkgxjkwjuhv" + fb_mail_id;
        // The three values are joined with the fixed separator: id "123", name "A" and mail "a@b"
        // become "123", separator, "A", separator, "a@b". The result is passed through
        // MCrypt.encrypt and MCrypt.bytesToHex. If encryption throws, the trace is printed and the
        // joined text is posted as it is.
        MCrypt mCrypt = new MCrypt();
        try {
            fb_alldata = MCrypt.bytesToHex(mCrypt.encrypt(fb_alldata));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sets the process-wide http.keepAlive system property, which the platform HTTP stack
        // reads; pooled OkHttp connections are cleared separately by okHttpClient_close.
        System.setProperty("http.keepAlive", "false");
        // The 100-second connect, write and read timeouts apply to each attempt the interceptor
        // makes, so a call that keeps failing can take far longer than 100 seconds in total.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain)
                            throws IOException {
                        // The request is copied through newBuilder, and the same copy is re-sent
                        // on each attempt.
                        Request request = chain.request().newBuilder().build();
                        Response response = null;
                        //อนุญาติ 7 ครั้ง
                        for (int i = 1; i <= 7; ++i) {
                            try {
                                // Allows up to seven attempts. An exception whose message is
                                // "Canceled" is rethrown at once, so a cancelled call stops
                                // retrying. Other failures wait 2000 * i ms, that is 2, 4, 6, 8,
                                // 10 and 12 seconds after attempts 1 to 6, or 42 seconds in all,
                                // and the seventh failure is rethrown.
                                response = chain.proceed(request);
                                // Logged only after proceed returns, so the number shows which
                                // attempt got an answer. An HTTP error status still counts as an
                                // answer here and is not retried.
                                Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ " + i);
                                break;
                            } catch (Exception e) {
                                if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                    Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                    throw e;
                                } else if (i >= 7) {
                                    Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                    throw e;
                                } else {
                                    try {
                                        Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                        // Linear back-off: each failed attempt adds two seconds to
                                        // the wait. The sleep runs on the OkHttp dispatcher
                                        // thread, not on the UI thread.
                                        Thread.sleep(2000 * i);
                                    } catch (InterruptedException ie) {
                                        // An interrupt during the wait ends the retries and is
                                        // rethrown as an unchecked exception.
                                        throw new RuntimeException(ie);
                                    }
                                }
                            }
                        }
                        // Non-null here, because the loop exits only by break after a successful
                        // proceed or by throwing.
                        return response;
                    }
                })
                .retryOnConnectionFailure(true)
                .build();
        //request
        FormBody requestBody = new FormBody.Builder()
                .add("fahsai_datasend", fb_alldata)
                .build();

        //request
        Request request = new Request.Builder()
                .url("https://www.app-server.example/login_facebook_20180820.php?when=" + System.currentTimeMillis())
                .post(requestBody)
                .build();

        // The when query parameter carries the current time in milliseconds, which gives each
        // request a distinct URL. Callbacks run on an OkHttp background thread, so every UI change
        // below is wrapped in runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The connection pool is cleared before the UI update. The toast asks the user to
                // check the connection, and the Facebook session is revoked so the next attempt
                // starts a fresh Facebook login.
                okHttpClient_close();
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(activity_login.this,
                                "ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ",
                                Toast.LENGTH_LONG).show();
                        disconnectFromFacebook();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx answers are parsed. Any other status closes the body, shows a
                // server-problem toast and revokes the Facebook session.
                if (response.isSuccessful()) {
                    try {
                        // Reads the whole body on this background thread; handleResponseBody then
                        // posts the parsing to the UI thread.
                        handleResponseBody(response.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(activity_login.this,
                                        "ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ",
                                        Toast.LENGTH_LONG).show();
                                disconnectFromFacebook();
                            }
                        });
                    } finally {
                        // The body is closed on both the success path and the IOException path.
                        response.body().close();
                    }
                } else {
                    response.body().close();
                    // UI
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(activity_login.this,
                                    "ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ",
                                    Toast.LENGTH_LONG).show();
                            disconnectFromFacebook();
                        }
                    });
                }
                // Runs after both the 2xx and the non-2xx branch, including when reading the body
                // failed.
                okHttpClient_close();
            }

            // Parses the reply on the UI thread. The JSON field message_fahsai_rub is decrypted
            // and split on the separator. A decryption failure is rethrown as JSONException so
            // that it takes the same exit as bad JSON: sorry clip, toast, home screen and finish.
            void handleResponseBody(final String body) {
                //UI
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            MCrypt mCrypt1;
                            String dataReceive = new JSONObject(body).getString("message_fahsai_rub");
                            mCrypt1 = new MCrypt();
                            try {
                                dataReceive = new String(mCrypt1.decrypt(dataReceive));
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Wrapping the error in JSONException sends decryption failures
                                // into the outer catch instead of letting them escape the
                                // runnable.
                                throw new JSONException(e.toString());
                            }
                            //มีการแยก ด้วย jkgxjkwjuhv
                            String[] split = dataReceive.split("jkgxjkwjuhv");
                            //start
                            strFahsaiLogin_status = split[0];
                            // Parts 0 to 6 are status, mail, name, id, province, message text and
                            // token, so the reply must carry seven parts. String.split drops
                            // trailing empty pieces, so empty fields have to arrive as the marker
                            // string, which is mapped back to "" below.
                            strFahsaiLogin_mail = split[1];
                            strFahsaiLogin_name = split[2];
                            strFahsaiLogin_id = split[3];
                            strFahsaiLogin_provice = split[4];
                            strFahsaiLogin_textshow = split[5];
                            strFahsaiLogin_token = split[6];

                            //ลบช่องว่าง
                            strFahsaiLogin_status = strFahsaiLogin_status.trim();
                            // Trimming comes before the marker checks, so a marker padded with
                            // spaces or a line break is still recognised.
                            strFahsaiLogin_mail = strFahsaiLogin_mail.trim();
                            strFahsaiLogin_name = strFahsaiLogin_name.trim();
                            strFahsaiLogin_id = strFahsaiLogin_id.trim();
                            strFahsaiLogin_provice = strFahsaiLogin_provice.trim();
                            strFahsaiLogin_textshow = strFahsaiLogin_textshow.trim();
                            strFahsaiLogin_token = strFahsaiLogin_token.trim();

                            //เช็คผล
                            if (strFahsaiLogin_status.equals("wju6fgpvjkot")) {
                                strFahsaiLogin_status = "";
                            }
                            // Any field equal to the marker string becomes empty. This is the same
                            // marker the credential login sends for an empty username or password.
                            if (strFahsaiLogin_mail.equals("wju6fgpvjkot")) {
                                strFahsaiLogin_mail = "";
                            }
                            if (strFahsaiLogin_name.equals("wju6fgpvjkot")) {
                                strFahsaiLogin_name = "";
                            }
                            if (strFahsaiLogin_id.equals("wju6fgpvjkot")) {
                                strFahsaiLogin_id = "";
                            }
                            if (strFahsaiLogin_provice.equals("wju6fgpvjkot")) {
                                strFahsaiLogin_provice = "";
                            }
                            if (strFahsaiLogin_textshow.equals("wju6fgpvjkot")) {
                                strFahsaiLogin_textshow = "";
                            }
                            if (strFahsaiLogin_token.equals("wju6fgpvjkot")) {
                                strFahsaiLogin_token = "";
                            }

                            //tag
                            strFahsaiLogin_tag = session_fahsaitag_r;

                            ad = new AlertDialog.Builder(new ContextThemeWrapper(activity_login.this, android.R.style.Theme_Holo_Light));
                            //bug
                            if (strFahsaiLogin_status.equals("bug")) {
                                // The "bug" status shows the server's message text in an alert and
                                // revokes the Facebook session; the user stays on this screen.
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                showdialog(strFahsaiLogin_textshow);
                                //ตัดการเชื่อมต่อ Facebook
                                disconnectFromFacebook();
                            }
                            //yes
                            if (strFahsaiLogin_status.equals("yes")) {
                                // A "yes" status stores the session and replaces this screen with
                                // Main. The stored session includes the Facebook id that onCreate
                                // later compares with the current profile.
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                SharedPreferences prefs_login = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs_login.edit();
                                editor.putString("session_login_id", strFahsaiLogin_id);
                                editor.putString("session_login_name", strFahsaiLogin_name);
                                editor.putString("session_login_mail", strFahsaiLogin_mail);
                                editor.putString("session_login_status", strFahsaiLogin_status);
                                editor.putString("session_fahsaitag", strFahsaiLogin_tag);
                                editor.putString("session_login_provice", strFahsaiLogin_provice);
                                editor.putString("session_fahsai_soundset", "yes"); //ให้เปิด Sound เสียง
                                editor.putString("session_fahsai_token", strFahsaiLogin_token);
                                // Written only on this Facebook path. onCreate matches it against
                                // the current profile id, together with a "yes" status, to skip
                                // straight to Main.
                                editor.putString("session_fahsai_fb_id", fb_id_id);
                                // apply writes to disk asynchronously, but the in-memory
                                // preferences already hold the values for later reads.
                                editor.apply();

                                //ไปหน้า Main
                                Intent i = new Intent(activity_login.this, Main.class);
                                i.putExtra("put_fs_status", strFahsaiLogin_status);
                                i.putExtra("put_fs_mail", strFahsaiLogin_mail);
                                i.putExtra("put_fs_name", strFahsaiLogin_name);
                                i.putExtra("put_fs_id", strFahsaiLogin_id);
                                // finish removes this screen, so Back from Main does not return to
                                // the sign-in form.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                activity_login.this.finish();
                            }
                            //no
                            if (strFahsaiLogin_status.equals("no")) {
                                //ตัดการเชื่อมต่อ Facebook
                                disconnectFromFacebook();
                                // An unknown Facebook account revokes the Facebook session and
                                // passes the collected id, name and mail to the Facebook
                                // registration screen as extras; this screen is not finished.
                                Intent Add_Add = new Intent(activity_login.this, activity_register_facebook.class);
                                Add_Add.putExtra("put_fb_id", fb_id_id);
                                Add_Add.putExtra("put_fb_name", fb_Name);
                                Add_Add.putExtra("put_fb_mail", fb_mail_id);
                                startActivity(Add_Add);
                            }
                            //havemail
                            if (strFahsaiLogin_status.equals("havemail")) {
                                //ตัดการเชื่อมต่อ Facebook
                                disconnectFromFacebook();
                                // The "havemail" status shows the server's text in an alert, and
                                // the Facebook session is revoked both before and after it.
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                showdialog(strFahsaiLogin_textshow);
                                //ตัดการเชื่อมต่อ Facebook
                                disconnectFromFacebook();
                            }
                        } catch (JSONException e) {
                            //UI
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            //ตัดการเชื่อมต่อ Facebook
                            disconnectFromFacebook();
                            // Any JSON or decryption problem closes this screen: the sorry clip
                            // plays, the Facebook session is revoked, a toast is shown, and the
                            // app goes to the home screen before finishing.
                            soundId = R.raw.s2_sorry_1;
                            playsound(R.raw.s2_sorry_1);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    //ตัดการเชื่อมต่อ Facebook
                                    disconnectFromFacebook();
                                    Toast.makeText(activity_login.this,
                                            "ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ",
                                            Toast.LENGTH_LONG).show();
                                    // ACTION_MAIN with CATEGORY_HOME brings up the launcher, which
                                    // moves the app to the background instead of returning to an
                                    // earlier screen.
                                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                                    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startMain.addCategory(Intent.CATEGORY_HOME);
                                    startActivity(startMain);
                                    finish();
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * ตัดการเชื่อมต่อ Facebook
     */
    public void disconnectFromFacebook() {
        // Revokes the app's Facebook permissions, then logs out locally. With no current access
        // token it returns at once, so every error path can call it whether or not a Facebook
        // login exists.
        Log.i("fahsai", "activity_login : ปิดการเชื่อมต่อ Facebook");
        if (AccessToken.getCurrentAccessToken() == null) {
            return;
        }
        // A DELETE on /me/permissions/ removes the granted permissions on the Graph side. logOut
        // runs only in the completion callback, so the local token stays set until that request
        // finishes.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/",
                null, HttpMethod.DELETE, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                // Runs whether the Graph request succeeded or failed, since graphResponse is not
                // inspected.
                LoginManager.getInstance().logOut();
            }
        }).executeAsync();
    }

    //function
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Decides where the user goes. Without a network it leaves for the home screen. With a
        // matching Facebook session and a stored "yes" status, or with a stored "yes" status
        // alone, it opens Main. Otherwise it builds the sign-in form and returns without
        // finishing.
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView or the window rejects it; the
        // result tells whether the custom title bar can be filled in below.
        customTitleRequested = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_login);
        //color top bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Translucent status is cleared and drawing of the system bar background is enabled so
            // that setStatusBarColor takes effect; these calls exist from Lollipop on.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));
        }
        // The first argument is the flags to set and the second the mask, both the same four
        // flags. They show the screen over the lock screen, turn the display on, dismiss the
        // keyguard and keep the screen on while this screen is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Cancels this app's notification posted under id 555, so it does not stay in the shade
        // once this screen opens.
        notificationManager.cancel(555);
        //custom title bar
        if (customTitleRequested) {
            // setFeatureInt works only because FEATURE_CUSTOM_TITLE was granted above; the exit
            // button in that title acts like Back.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar_signout);
            exitButton = findViewById(R.id.btnExit);
            exitButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    activity_login.this.onBackPressed();
                }
            });
        }
        //เช็ค Internet  Wifi / 3G
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = null;
        boolean isInternet = false;
        if (connManager != null) {
            // Only the active network is checked. Any network type in the connected state counts
            // as Internet, and the server itself is not tested for reachability.
            mWifi = connManager.getActiveNetworkInfo();
            isInternet = (mWifi != null && mWifi.isConnected());
        }
        //ตรวจสอบ
        if (isInternet) {
            //get data variable
            SharedPreferences prefs_main = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
            // Missing keys fall back to "0", "0" and "-"; a status of "0" is not "yes", so the
            // sign-in form is built.
            session_login_status_r = prefs_main.getString("session_login_status", "0");
            session_fahsaitag_r = prefs_main.getString("session_fahsaitag", "0");
            String session_fahsai_fb_id_r = prefs_main.getString("session_fahsai_fb_id", "-");
            // Facebook
            boolean loggedIn = AccessToken.getCurrentAccessToken() != null;
            // Going straight to Main through Facebook needs four things: a current token, a loaded
            // profile, a stored Facebook id equal to the profile id, and a stored "yes" status. If
            // Facebook is signed in but the last two checks fail, the Facebook session is revoked
            // so the user starts over.
            if (loggedIn && Profile.getCurrentProfile() != null) {
                currentProfile = Profile.getCurrentProfile();
                if (session_fahsai_fb_id_r.equals(currentProfile.getId()) && session_login_status_r.equals("yes")) {
                    Log.i("fahsai", "activity_login : เข้าสู่ระบบจาก Facebook");
                    Intent in = new Intent(this, Main.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                    this.finish();
                    // Returns so that none of the form is built; finish has already been called.
                    return;
                } else {
                    Log.i("fahsai", "activity_login : Login Facebook อยู่ แต่ระบบฟ้าใสไม่ได้ Login");
                    disconnectFromFacebook();
                }
            } else {
                Log.i("fahsai", "activity_login : ไม่มีการ Login Facebook");
            }
            //Listener insert terms
            TextView tvTerms = findViewById(R.id.tvTerms);
            // The terms link opens the in-app browser screen with the page URL and the type and
            // back extras it reads; EXCLUDE_FROM_RECENTS keeps that browser task out of the
            // recent-apps list.
            tvTerms.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String turl = "https://www.app-server.example/terms.php";
                    // Parsing into a Uri and converting back gives the same text for this
                    // well-formed URL.
                    turl = String.valueOf(Uri.parse(turl));
                    final Intent intent = new Intent(activity_login.this,
                            activity_browser.class);
                    intent.putExtra("fahsai_text_url", turl);
                    intent.putExtra("fahsai_text_type", "out");
                    intent.putExtra("fahsai_text_back", "yes");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    activity_login.this.startActivity(intent);
                }
            });
            //Listener insert privacy
            TextView tvPrivacy = findViewById(R.id.tvPrivacy);
            // Works like the terms link, using the privacy page URL.
            tvPrivacy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String turl = "https://www.app-server.example/privacy.php";
                    turl = String.valueOf(Uri.parse(turl));
                    final Intent intent = new Intent(activity_login.this,
                            activity_browser.class);
                    intent.putExtra("fahsai_text_url", turl);
                    intent.putExtra("fahsai_text_type", "out");
                    intent.putExtra("fahsai_text_back", "yes");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    activity_login.this.startActivity(intent);
                }
            });
            // Facebook UI Button
            LoginButton loginButton_facebook = findViewById(R.id.login_button);
            // public_profile supplies the id and name through Profile, and email is needed by the
            // Graph me request below. A login that does not return an email ends in the
            // missing-data alert.
            loginButton_facebook.setReadPermissions("public_profile", "email");
            // onActivityResult has to forward results to this CallbackManager, or the callbacks
            // registered below never fire.
            callbackManager = CallbackManager.Factory.create();
            loginButton_facebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                // Holds the tracker created in onSuccess so that its own callback can stop it; it
                // is separate from the activity's field of the same name.
                private ProfileTracker mProfileTracker;

                @Override
                public void onSuccess(final LoginResult loginResult) {
                    // Right after login the current profile may not be loaded yet. If it is null,
                    // a ProfileTracker waits for it; otherwise the Graph request starts at once.
                    // Both branches then run the same checks.
                    Profile profile = Profile.getCurrentProfile();
                    if (profile == null) {
                        // A ProfileTracker starts tracking when it is constructed, so no
                        // startTracking call is needed; its callback stops it after the first
                        // profile change, whatever the result.
                        mProfileTracker = new ProfileTracker() {
                            @Override
                            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                //เมื่อมีการเปลี่ยนแปลง Profile
                                activity_login.this.currentProfile = currentProfile;
                                if (currentProfile != null) {
                                    // The new profile is copied into the activity field because
                                    // the parameter shadows it. The Graph me request asks only for
                                    // the email field; the id and name come from that profile.
                                    GraphRequest request = GraphRequest.newMeRequest(
                                            loginResult.getAccessToken(),
                                            new GraphRequest.GraphJSONObjectCallback() {
                                                @Override
                                                public void onCompleted(
                                                        JSONObject object,
                                                        GraphResponse response) {
                                                    try {
                                                        // A missing email, empty id, empty name or empty
                                                        // token ends here with the missing-data alert and a
                                                        // Facebook revoke. A null object from a failed Graph
                                                        // request throws inside the try and gets the generic
                                                        // error alert instead.
                                                        if (!object.has("email")
                                                                || TextUtils.isEmpty(activity_login.this.currentProfile.getId())
                                                                || TextUtils.isEmpty(activity_login.this.currentProfile.getName())
                                                                || TextUtils.isEmpty(loginResult.getAccessToken().getToken())) {
                                                            //UI
                                                            showdialog("ไม่สามารถเชื่อมต่อข้อมูลได้ เนื่องจากพบปัญหาจากข้อมูล facebook ที่ไม่ครบถ้วนบางประการ\n\nข้อแนะนำ : ตรวจสอบข้อมูล E-mail บน Facebook อีกครั้ง ว่ามีการระบุเอาไว้หรือไม่ หรือทำการเข้าสู่ระบบโดยใช้ Account ของระบบฟ้าใสแทน");
                                                            disconnectFromFacebook();
                                                            Log.i("fahsai", "activity_login : พบปัญหาจากข้อมูล facebook ที่ไม่ครบถ้วนบางประการ (02)");
                                                        } else {
                                                            // Facebook Info
                                                            String fb_id_id = activity_login.this.currentProfile.getId();
                                                            String fb_Name = activity_login.this.currentProfile.getName();
                                                            String fb_token = loginResult.getAccessToken().getToken();
                                                            String fb_mail_id = object.getString("email");
                                                            Log.i("fahsai", "activity_login : fb_id -> " + fb_id_id);
                                                            Log.i("fahsai", "activity_login : fb_Name -> " + fb_Name);
                                                            Log.i("fahsai", "activity_login : fb_mail -> " + fb_mail_id);
                                                            // Checked again after the values are read, because
                                                            // the email key can exist while its text is empty.
                                                            if (TextUtils.isEmpty(fb_id_id)
                                                                    || TextUtils.isEmpty(fb_Name)
                                                                    || TextUtils.isEmpty(fb_token)
                                                                    || TextUtils.isEmpty(fb_mail_id)) {
                                                                //UI
                                                                showdialog("ไม่สามารถเชื่อมต่อข้อมูลได้ เนื่องจากพบปัญหาจากข้อมูล facebook ที่ไม่ครบถ้วนบางประการ\n\nข้อแนะนำ : ตรวจสอบข้อมูล E-mail บน Facebook อีกครั้ง ว่ามีการระบุเอาไว้หรือไม่ หรือทำการเข้าสู่ระบบโดยใช้ Account ของระบบฟ้าใสแทน");
                                                                //ตัด Facebook
                                                                disconnectFromFacebook();
                                                                Log.i("fahsai", "activity_login : พบปัญหาจากข้อมูล facebook ที่ไม่ครบถ้วนบางประการ (01)");
                                                            } else {
                                                                //Check Facebook
                                                                checkFacebookLogin(getApplicationContext(), fb_id_id, fb_Name, fb_mail_id);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        //UI
                                                        showdialog("พบปัญหาในการเชื่อมต่อข้อมูลกับ facebook");
                                                        disconnectFromFacebook();
                                                        Log.i("fahsai", "activity_login : พบปัญหาในการเชื่อมต่อข้อมูลกับ facebook (01)");
                                                    }
                                                }
                                            });
                                    Bundle parameters = new Bundle();
                                    parameters.putString("fields", "email");
                                    request.setParameters(parameters);
                                    // Runs asynchronously; onCompleted above receives the result.
                                    request.executeAsync();
                                } else {
                                    //UI
                                    showdialog("พบปัญหาในการเชื่อมต่อข้อมูลกับ facebook");
                                    disconnectFromFacebook();
                                    Log.i("fahsai", "activity_login : พบปัญหาในการเชื่อมต่อข้อมูลกับ facebook (02)");
                                }
                                // Stops after the first change, so later profile updates do not
                                // start another server check.
                                mProfileTracker.stopTracking();
                            }
                        };
                    } else {
                        // The profile is already loaded, so it is stored in the activity field and
                        // used directly.
                        currentProfile = Profile.getCurrentProfile();
                        if (currentProfile != null) {
                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(
                                                JSONObject object,
                                                GraphResponse response) {
                                            try {
                                                // Same checks as in the tracker branch, here reading
                                                // the activity's currentProfile field.
                                                if (!object.has("email")
                                                        || TextUtils.isEmpty(currentProfile.getId())
                                                        || TextUtils.isEmpty(currentProfile.getName())
                                                        || TextUtils.isEmpty(loginResult.getAccessToken().getToken())) {
                                                    //UI
                                                    showdialog("ไม่สามารถเชื่อมต่อข้อมูลได้ เนื่องจากพบปัญหาจากข้อมูล facebook ที่ไม่ครบถ้วนบางประการ\n\nข้อแนะนำ : ตรวจสอบข้อมูล E-mail บน Facebook อีกครั้ง ว่ามีการระบุเอาไว้หรือไม่ หรือทำการเข้าสู่ระบบโดยใช้ Account ของระบบฟ้าใสแทน");
                                                    disconnectFromFacebook();
                                                    Log.i("fahsai", "activity_login : พบปัญหาจากข้อมูล facebook ที่ไม่ครบถ้วนบางประการ (02)");
                                                } else {
                                                    // Facebook Info
                                                    String fb_id_id = currentProfile.getId();
                                                    String fb_Name = currentProfile.getName();
                                                    String fb_token = loginResult.getAccessToken().getToken();
                                                    String fb_mail_id = object.getString("email");
                                                    Log.i("fahsai", "activity_login : fb_id -> " + fb_id_id);
                                                    Log.i("fahsai", "activity_login : fb_Name -> " + fb_Name);
                                                    Log.i("fahsai", "activity_login : fb_mail -> " + fb_mail_id);
                                                    if (TextUtils.isEmpty(fb_id_id)
                                                            || TextUtils.isEmpty(fb_Name)
                                                            || TextUtils.isEmpty(fb_token)
                                                            || TextUtils.isEmpty(fb_mail_id)) {
                                                        //UI
                                                        showdialog("ไม่สามารถเชื่อมต่อข้อมูลได้ เนื่องจากพบปัญหาจากข้อมูล facebook ที่ไม่ครบถ้วนบางประการ\n\nข้อแนะนำ : ตรวจสอบข้อมูล E-mail บน Facebook อีกครั้ง ว่ามีการระบุเอาไว้หรือไม่ หรือทำการเข้าสู่ระบบโดยใช้ Account ของระบบฟ้าใสแทน");
                                                        //ตัด Facebook
                                                        disconnectFromFacebook();
                                                        Log.i("fahsai", "activity_login : พบปัญหาจากข้อมูล facebook ที่ไม่ครบถ้วนบางประการ (01)");
                                                    } else {
                                                        //Check Facebook
                                                        checkFacebookLogin(getApplicationContext(), fb_id_id, fb_Name, fb_mail_id);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                //UI
                                                showdialog("พบปัญหาในการเชื่อมต่อข้อมูลกับ facebook");
                                                disconnectFromFacebook();
                                                Log.i("fahsai", "activity_login : พบปัญหาในการเชื่อมต่อข้อมูลกับ facebook (03)");
                                            }
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "email");
                            request.setParameters(parameters);
                            request.executeAsync();
                        } else {
                            //UI
                            showdialog("พบปัญหาในการเชื่อมต่อข้อมูลกับ facebook");
                            disconnectFromFacebook();
                            // No profile after a successful login shows the generic Facebook error
                            // alert and revokes the session.
                            Log.i("fahsai", "activity_login : พบปัญหาในการเชื่อมต่อข้อมูลกับ facebook (04)");
                        }
                    }
                }

                // Cancelling the Facebook login only shows a toast and revokes any partial
                // session; the form stays open.
                @Override
                public void onCancel() {
                    //UI
                    showtoast("มีการยกเลิกเชื่อมต่อข้อมูลกับ facebook");
                    disconnectFromFacebook();
                    Log.i("fahsai", "activity_login : มีการยกเลิกเชื่อมต่อข้อมูลกับ facebook");
                }

                // showdialog reads the spinner field, which the sign-in path assigns below before
                // any login can finish.
                @Override
                public void onError(FacebookException exception) {
                    //UI
                    showdialog("พบ Error ในการเชื่อมต่อข้อมูลกับ facebook");
                    disconnectFromFacebook();
                    Log.i("fahsai", "activity_login : พบ Error ในการเชื่อมต่อข้อมูลกับ facebook");
                }
            });
            // Facbook End
            if (!session_login_status_r.equals("yes")) {//chk start yet?
                //create progress dialog
                dialog = new ProgressDialog(this);
                dialog.show();
                dialog.setContentView(R.layout.dialog_loading);
                dialog.setCancelable(false);
                //google analytics
                analytics = GoogleAnalytics.getInstance(this);
                // Exception reporting, advertising-id collection and automatic screen tracking are
                // enabled on the shared tracker.
                tracker = analytics.newTracker("UA-XXXXXXXX-X");
                tracker.enableExceptionReporting(true);
                tracker.enableAdvertisingIdCollection(true);
                tracker.enableAutoActivityTracking(true);
                //header
                TextView title_main = findViewById(R.id.title_main);
                title_main.setText("เข้าสู่ระบบ");
                /*
                 * GET input pointer
                 * Assign Layout Element
                 */
                final EditText usernameText = findViewById(R.id.txtUsername);
                usernameText.setBackgroundResource(R.drawable.fahsai_selector);
                final EditText passwordText = findViewById(R.id.txtPassword);
                passwordText.setBackgroundResource(R.drawable.fahsai_selector);
                // A fresh start reads the registration extras, and a recreated screen reads the
                // values saved by onSaveInstanceState. For example, user "a", password "b" and no
                // Facebook extra give regFacebook "no" and autoLoginFlag "yes", so the form is
                // filled and loginButton is clicked once the help texts load.
                if (savedInstanceState == null) {
                    Bundle extras = getIntent().getExtras();
                    if (extras == null) {
                        // No extras means a normal start, with no prefilled credentials and no
                        // automatic login.
                        regUser = null;
                        regPass = null;
                        regFacebook = "no";
                    } else {
                        regUser = extras.getString("put_reg_user");
                        regPass = extras.getString("put_reg_pass");
                        regFacebook = extras.getString("put_reg_facebook");

                        if(regFacebook == null) {
                            regFacebook = "no";
                        }
                        if (!TextUtils.isEmpty(regUser) && !TextUtils.isEmpty(regPass) && regFacebook.equals("no")) {
                            autoLoginFlag = "yes";
                        }
                    }
                } else {
                    // getSerializable reads back the strings stored with putString, since String
                    // is Serializable.
                    regUser = (String) savedInstanceState.getSerializable("put_reg_user");
                    regPass = (String) savedInstanceState.getSerializable("put_reg_pass");
                    regFacebook = (String) savedInstanceState.getSerializable("put_reg_facebook");
                    // Unlike the fresh-start path, regFacebook is not defaulted here, so it relies
                    // on the value saved in onSaveInstanceState.
                    if (!TextUtils.isEmpty(regUser) && !TextUtils.isEmpty(regPass) && regFacebook.equals("no")) {
                        autoLoginFlag = "yes";
                    }
                }
                if (autoLoginFlag.equals("yes")) {
                    usernameText.setText(regUser);
                    passwordText.setText(regPass);
                }
                if (!session_login_status_r.equals("yes")) {
                    System.setProperty("http.keepAlive", "false");
                    // Same client settings and seven-attempt retry as in checkFacebookLogin, used
                    // here for the request that loads the help texts shown on the form.
                    httpClient = new OkHttpClient.Builder()
                            .connectTimeout(100, TimeUnit.SECONDS)
                            .writeTimeout(100, TimeUnit.SECONDS)
                            .readTimeout(100, TimeUnit.SECONDS)
                            .addInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Chain chain)
                                        throws IOException {
                                    Request request = chain.request().newBuilder().build();

                                    Response response = null;
                                    //อนุญาติ 7 ครั้ง
                                    for (int i = 1; i <= 7; ++i) {
                                        try {
                                            // The retry works as in checkFacebookLogin: waits of 2
                                            // to 12 seconds, seven attempts in all, and "Canceled"
                                            // rethrown at once.
                                            response = chain.proceed(request);
                                            Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ " + i);
                                            break;
                                        } catch (Exception e) {
                                            if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                                Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                                throw e;
                                            } else if (i >= 7) {
                                                Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                                throw e;
                                            } else {
                                                try {
                                                    Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                                    Thread.sleep(2000 * i);
                                                } catch (InterruptedException ie) {
                                                    throw new RuntimeException(ie);
                                                }
                                            }
                                        }
                                    }
                                    return response;
                                }
                            })
                            .retryOnConnectionFailure(true)
                            .build();
                    //request
                    FormBody requestBody = new FormBody.Builder()
                            .add("555", "555")
                            .build();

                    //request
                    Request request = new Request.Builder()
                            .url("https://www.app-server.example/terms_of_use_mobile_code.php")
                            .post(requestBody)
                            .build();

                    // The posted form field is a fixed pair with no user data; the reply carries
                    // the two HTML help texts.
                    httpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A failed help-text load closes this screen: the spinner is
                            // dismissed, a toast is shown, the launcher comes to the front and the
                            // screen finishes.
                            okHttpClient_close();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(activity_login.this,
                                            "ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ",
                                            Toast.LENGTH_LONG).show();
                                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                                    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startMain.addCategory(Intent.CATEGORY_HOME);
                                    startActivity(startMain);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // A non-2xx answer or an unreadable body ends the same way as
                            // onFailure: toast, home screen and finish.
                            if (response.isSuccessful()) {
                                try {
                                    handleResponseBody(response.body().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            Toast.makeText(activity_login.this,
                                                    "ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ",
                                                    Toast.LENGTH_LONG).show();
                                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                                            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startMain.addCategory(Intent.CATEGORY_HOME);
                                            startActivity(startMain);
                                            finish();
                                        }
                                    });
                                } finally {
                                    response.body().close();
                                }
                            } else {
                                response.body().close();
                                // UI
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        Toast.makeText(activity_login.this,
                                                "ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ",
                                                Toast.LENGTH_LONG).show();
                                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                                        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startMain.addCategory(Intent.CATEGORY_HOME);
                                        startActivity(startMain);
                                        finish();
                                    }
                                });
                            }
                            okHttpClient_close();
                        }

                        // Fills the two help TextViews from message_howto and message_login_fb,
                        // rendered as HTML through ShowHtml; an empty text is replaced by a fixed
                        // "no article yet" notice. Pending automatic logins are triggered only
                        // after this succeeds.
                        void handleResponseBody(final String body) {
                            //UI
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        JSONObject jObj = new JSONObject(body);
                                        String txtHowto = jObj.getString("message_howto");
                                        String txtLoginFB = jObj.getString("message_login_fb");
                                        if (txtHowto.equals("")) {
                                            txtHowto = "ยังไม่มีบทความในระบบ";
                                        }
                                        if (txtLoginFB.equals("")) {
                                            txtLoginFB = "ยังไม่มีบทความในระบบ";
                                        }
                                        // The spinner is dismissed before the texts are set and
                                        // before any automatic click starts a new request with its
                                        // own spinner.
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        ((TextView) findViewById(R.id.terms_of_use)).setText(htmlHelper.fromHtml(txtHowto));
                                        ((TextView) findViewById(R.id.terms_of_use_fb)).setText(htmlHelper.fromHtml(txtLoginFB));
                                        // Triggers the credential login with the prefilled fields.
                                        // loginButton is already assigned, because the posted
                                        // runnable can only run after onCreate has returned.
                                        if (autoLoginFlag.equals("yes")) {
                                            Log.i("fahsai", "เข้าสู่ระบบฟ้าใส หลังจากทำการสมัครสมาชิก จากระบบ ฟ้าใส");
                                            loginButton.performClick();
                                        }
                                        if (regFacebook.equals("yes")) {
                                            Log.i("fahsai", "เข้าสู่ระบบฟ้าใส หลังจากทำการสมัครสมาชิก จากระบบ Facebook");
                                            // After a Facebook registration, the Facebook button
                                            // is clicked to run its login flow again.
                                            loginButton_facebook.performClick();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        //UI
                                        Toast.makeText(activity_login.this,
                                                "ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ",
                                                Toast.LENGTH_LONG).show();
                                        // Bad JSON here also closes this screen and goes to the
                                        // home screen.
                                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                                        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startMain.addCategory(Intent.CATEGORY_HOME);
                                        startActivity(startMain);
                                        finish();
                                    }
                                }
                            });
                        }

                    });
                }
                //lickster Resigter
                Button buttonRegis = findViewById(R.id.btnResigter);
                // The register button first revokes any Facebook session, then opens the
                // registration screen on top of this one without finishing it.
                buttonRegis.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        //ตัด Facebook
                        disconnectFromFacebook();
                        Intent registerIntent = new Intent(activity_login.this, activity_register.class);
                        startActivity(registerIntent);
                    }
                });

                //lickster Forgot
                Button buttonForgot = findViewById(R.id.btnForgotPassword);
                // Works like the register button, but opens the forgot-password screen.
                buttonForgot.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        //ตัด Facebook
                        disconnectFromFacebook();
                        Intent registerIntent = new Intent(activity_login.this, activity_forgot.class);
                        startActivity(registerIntent);
                    }
                });

                // Assigned after the help-text request was enqueued; the request's UI work is
                // posted and runs only after onCreate returns, so the automatic click sees this
                // value.
                loginButton = findViewById(R.id.btnLogin);
                //login enter
                loginButton.setOnClickListener(new OnClickListener() {
                    // Builds the credential payload from the two fields and posts it to the login
                    // endpoint; each click creates its own spinner and client.
                    public void onClick(View v) {
                        //ตรวจสอบ และลบ UTF-8 ที่ถูกฝังเอาไว้ ในสารบบ ฟ้าใส
                        String xusroid = usernameText.getText().toString().replaceAll("[\\p{Cf}]", "");
                        String xpwroid = passwordText.getText().toString().replaceAll("[\\p{Cf}]", "");
                        // Check User and pass
                        String emailData;
                        String passData;
                        String fahsai_datasend;
                        // Empty input is replaced by the marker string, the same marker that is
                        // mapped back to "" in replies, so no part of the joined payload is empty.
                        // For example, an empty user and password "x" give the marker, the
                        // separator, then "x".
                        if (xusroid.equals("") || xusroid == null) {
                            emailData = "wju6fgpvjkot";
                        } else {
                            emailData = xusroid;
                        }
                        if (xpwroid.equals("") || xpwroid == null) {
                            passData = "wju6fgpvjkot";
                        } else {
                            passData = xpwroid;
                        }
                        fahsai_datasend = emailData + "jkgxjkwjuhv" + passData;

                        // Encrypted and hex-encoded like the Facebook payload; if encryption
                        // throws, the joined text is kept.
                        MCrypt mCrypt = new MCrypt();
                        try {
                            fahsai_datasend = MCrypt.bytesToHex(mCrypt.encrypt(fahsai_datasend));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A new non-cancelable spinner is assigned to the shared field before the
                        // request, so the response handlers dismiss this one.
                        dialog = new ProgressDialog(activity_login.this);
                        dialog.show();
                        dialog.setContentView(R.layout.dialog_loading);
                        dialog.setCancelable(false);
                        System.setProperty("http.keepAlive", "false");
                        // A fresh client for each click, with the same timeouts and retry settings
                        // as the other two requests.
                        httpClient = new OkHttpClient.Builder()
                                .connectTimeout(100, TimeUnit.SECONDS)
                                .writeTimeout(100, TimeUnit.SECONDS)
                                .readTimeout(100, TimeUnit.SECONDS)
                                .addInterceptor(new Interceptor() {
                                    @Override
                                    public Response intercept(Chain chain)
                                            throws IOException {
                                        Request request = chain.request().newBuilder().build();
                                        Response response = null;
                                        //อนุญาติ 7 ครั้ง
                                        for (int i = 1; i <= 7; ++i) {
                                            try {
                                                // Retries as above: up to seven attempts with waits
                                                // growing from 2 to 12 seconds.
                                                response = chain.proceed(request);
                                                Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ " + i);
                                                break;
                                            } catch (Exception e) {
                                                if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                                    Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                                    throw e;
                                                } else if (i >= 7) {
                                                    Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                                    throw e;
                                                } else {
                                                    try {
                                                        Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                                        Thread.sleep(2000 * i);
                                                    } catch (InterruptedException ie) {
                                                        throw new RuntimeException(ie);
                                                    }
                                                }
                                            }
                                        }
                                        return response;
                                    }
                                })
                                .retryOnConnectionFailure(true)
                                .build();
                        //request
                        FormBody requestBody = new FormBody.Builder()
                                .add("fahsai_datasend", fahsai_datasend)
                                .build();

                        //request
                        Request request = new Request.Builder()
                                .url("https://www.app-server.example/login_mobile_code_20180402.php?when=" + System.currentTimeMillis())
                                .post(requestBody)
                                .build();

                        httpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A failed login keeps the form open and shows only a toast, so
                                // the user can try again.
                                okHttpClient_close();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        Toast.makeText(activity_login.this,
                                                "ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ",
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // A non-2xx answer or an unreadable body also just shows a toast
                                // and leaves the form open.
                                if (response.isSuccessful()) {
                                    try {
                                        handleResponseBody(response.body().string());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                Toast.makeText(activity_login.this,
                                                        "ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } finally {
                                        response.body().close();
                                    }
                                } else {
                                    // The body is closed before the UI update, since nothing more
                                    // is read from it.
                                    response.body().close();
                                    // UI
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            Toast.makeText(activity_login.this,
                                                    "ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                                okHttpClient_close();
                            }

                            // Decrypts and splits the reply the same way as the Facebook handler;
                            // here only the "no" and "yes" statuses are acted on.
                            void handleResponseBody(final String body) {
                                //UI
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            MCrypt mCrypt1;
                                            // The reply must be JSON with a message_fahsai_rub
                                            // field; a missing field throws JSONException into the
                                            // catch below.
                                            String dataReceive = new JSONObject(body).getString("message_fahsai_rub");
                                            mCrypt1 = new MCrypt();
                                            try {
                                                dataReceive = new String(mCrypt1.decrypt(dataReceive));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                throw new JSONException(e.toString());
                                            }
                                            //มีการแยก ด้วย jkgxjkwjuhv
                                            String[] split = dataReceive.split("jkgxjkwjuhv");
                                            //start
                                            strFahsaiLogin_status = split[0];
                                            strFahsaiLogin_mail = split[1];
                                            strFahsaiLogin_name = split[2];
                                            strFahsaiLogin_id = split[3];
                                            strFahsaiLogin_provice = split[4];
                                            strFahsaiLogin_textshow = split[5];
                                            strFahsaiLogin_token = split[6];

                                            //ลบช่องว่าง
                                            strFahsaiLogin_status = strFahsaiLogin_status.trim();
                                            strFahsaiLogin_mail = strFahsaiLogin_mail.trim();
                                            strFahsaiLogin_name = strFahsaiLogin_name.trim();
                                            strFahsaiLogin_id = strFahsaiLogin_id.trim();
                                            strFahsaiLogin_provice = strFahsaiLogin_provice.trim();
                                            strFahsaiLogin_textshow = strFahsaiLogin_textshow.trim();
                                            strFahsaiLogin_token = strFahsaiLogin_token.trim();

                                            //เช็คผล
                                            if (strFahsaiLogin_status.equals("wju6fgpvjkot")) {
                                                strFahsaiLogin_status = "";
                                            }
                                            if (strFahsaiLogin_mail.equals("wju6fgpvjkot")) {
                                                strFahsaiLogin_mail = "";
                                            }
                                            if (strFahsaiLogin_name.equals("wju6fgpvjkot")) {
                                                strFahsaiLogin_name = "";
                                            }
                                            if (strFahsaiLogin_id.equals("wju6fgpvjkot")) {
                                                strFahsaiLogin_id = "";
                                            }
                                            if (strFahsaiLogin_provice.equals("wju6fgpvjkot")) {
                                                strFahsaiLogin_provice = "";
                                            }
                                            if (strFahsaiLogin_textshow.equals("wju6fgpvjkot")) {
                                                strFahsaiLogin_textshow = "";
                                            }
                                            if (strFahsaiLogin_token.equals("wju6fgpvjkot")) {
                                                strFahsaiLogin_token = "";
                                            }

                                            //tag
                                            strFahsaiLogin_tag = session_fahsaitag_r;

                                            //no
                                            if (strFahsaiLogin_status.equals("no")) {
                                                //UI
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                // A "no" status shows the server's message, revokes
                                                // any Facebook session and clears both fields for a
                                                // new attempt.
                                                showdialog(strFahsaiLogin_textshow);
                                                //ตัดการเชื่อมต่อ Facebook
                                                disconnectFromFacebook();
                                                passwordText.setText("");
                                                usernameText.setText("");
                                            }

                                            //yes
                                            if (strFahsaiLogin_status.equals("yes")) {
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                // Writes the same session keys as the Facebook path
                                                // except the Facebook id, which is left as stored
                                                // before.
                                                SharedPreferences prefs_login = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
                                                SharedPreferences.Editor editor = prefs_login.edit();
                                                editor.putString("session_login_id", strFahsaiLogin_id);
                                                editor.putString("session_login_name", strFahsaiLogin_name);
                                                editor.putString("session_login_mail", strFahsaiLogin_mail);
                                                editor.putString("session_login_status", strFahsaiLogin_status);
                                                editor.putString("session_fahsaitag", strFahsaiLogin_tag);
                                                editor.putString("session_login_provice", strFahsaiLogin_provice);
                                                editor.putString("session_fahsai_soundset", "yes"); //ให้เปิด Sound เสียง
                                                editor.putString("session_fahsai_token", strFahsaiLogin_token);
                                                editor.apply();

                                                //ไปหน้า Main
                                                Intent i = new Intent(activity_login.this, Main.class);
                                                i.putExtra("put_fs_status", strFahsaiLogin_status);
                                                i.putExtra("put_fs_mail", strFahsaiLogin_mail);
                                                i.putExtra("put_fs_name", strFahsaiLogin_name);
                                                i.putExtra("put_fs_id", strFahsaiLogin_id);
                                                // finish follows, so Back from Main does not return
                                                // to the form.
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                                activity_login.this.finish();
                                            }
                                        } catch (JSONException e) {
                                            //UI
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            // A reply that cannot be parsed or decrypted ends like
                                            // the Facebook case: sorry clip, toast, home screen
                                            // and finish.
                                            soundId = R.raw.s2_sorry_1;
                                            playsound(R.raw.s2_sorry_1);
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                    Toast.makeText(activity_login.this,
                                                            "ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ",
                                                            Toast.LENGTH_LONG).show();
                                                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                                                    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startMain.addCategory(Intent.CATEGORY_HOME);
                                                    startActivity(startMain);
                                                    finish();
                                                }
                                            });
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
                // Returns before the finish at the end of onCreate, so the sign-in screen stays
                // open.
                return;
            } else {
                //Go to main
                Intent i = new Intent(this, Main.class);
                // A stored "yes" status without the Facebook match still skips the form; the code
                // then falls through to finish, which closes this screen.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        } else {
            // No network: the sorry clip plays, a toast says Internet is required, the launcher
            // comes to the front, and the final finish closes this screen.
            soundId = R.raw.s2_sorry_1;
            playsound(R.raw.s2_sorry_1);
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity_login.this,
                            "ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน", Toast.LENGTH_LONG).show();
                }
            });
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
            Log.d("fahsai", "Exit App Because No Internet");
        }
        // Reached on the stored-session and no-network paths; the sign-in and Facebook auto-entry
        // paths returned earlier.
        this.finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);
        // Passes the Facebook login result to callbackManager, which calls the callback registered
        // in onCreate; callbackManager is assigned only on the network path of onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, intentData);
    }

    /**
     * Only the default view-state restore runs here; the registration values are read back in
     * onCreate.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
        // Keeps the registration credentials across recreation, so onCreate can prefill the form
        // and run the automatic login again.
        savedInstanceState.putString("put_reg_user", regUser);
        savedInstanceState.putString("put_reg_pass", regPass);
        savedInstanceState.putString("put_reg_facebook", regFacebook);
    }

    /**
     * Hides the spinner when the screen stops being visible, so it is not left on a window the
     * activity may lose; the dialog field has to be assigned by then.
     */
    @Override
    public void onStop() {
        // hide progress dialog
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onStop();
    }
}
