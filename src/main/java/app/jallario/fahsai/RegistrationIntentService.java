/*
 * Fetches a GCM registration token on a background worker, reports it to a remote server when it
 * differs from the one the server last confirmed, and subscribes it to the pub/sub topics.
 * onHandleIntent runs the steps in order: get the token, call updateServerToken, call
 * subscribeToTopics, record the outcome under "sentTokenToServer" in the default preferences, and
 * send a local "registrationComplete" broadcast. updateServerToken keeps its state in the
 * "SHARE_NAME" preferences: the last confirmed token, the server's time values and an update
 * status of "yes" or "no". Its asynchronous OkHttp callbacks write these values back on the main
 * thread. logDebug adds time-stamped lines to a log in the same preferences, but only when the
 * build's test flag resource is "yes".
 */
package app.jallario.fahsai;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    /**
     * Each entry becomes a "/topics/<name>" subscription in subscribeToTopics, so here there is a
     * single subscription to "/topics/global".
     */
    private static final String[] topics = {"global"};

    /**
     * Set at the start of updateServerToken and read again in handleResponse on the main thread,
     * where it is stored as the confirmed token once the server accepts it.
     */
    private String token;
    /**
     * Values read from SHARE_NAME by updateServerToken; together with the new token they decide
     * whether the server call can be skipped.
     */
    private String savedToken;
    private String savedTimeAlert;
    private String savedUpdateStatus;

    /**
     * Assigned in updateServerToken before the request is queued; every response callback reuses
     * it to write results, so it must already be set when they run.
     */
    SharedPreferences prefs;
    private String sessionLoginId;
    private String sessionLoginName;
    private String loginId;
    private String loginName;
    /**
     * Filled from the server's JSON reply in handleResponse; the status decides success, and on
     * success the save time and alert time are stored.
     */
    private String messageStatus;
    private String messageNextTime;
    private String messageTimeSave;
    private String messageTimeAlertValue;

    private String defaultSavedStatus = "no";
    private String defaultUpdateStatus = "no";

    private String encodedTextOne = "r1p5k6d7i8v9k2d5k3l";
    private String encodedTextTwo = "81k2g3h4v5c6l7";
    private String encodedTextThree = "c102h3g495n6v7o8y9o7r5i3t";
    private String encodedTextFour = "1f263v5z466h9h8";
    private String encodedTextFive = "1i5k987k5o3h2e5y8o";
    private String encodedTextSix = "ibdkic0hg9nvojkahkl";
    private String encodedTextSeven = "g0nvodki0ik0i";
    private String encodedTextEight = "c0hibdkiohemj";
    private String encodedTextNine = "c0hibdkiwawsh";
    private String encodedTextTen = "8hv8isylkljo9y";
    private String encodedTextEleven = "l152k3o3r4p5k6d7i8v9k4d6k1l";
    private String encodedTextTwelve = "l958k7o6t5i4y6l1u2p362u";
    private String encodedTextThirteen = "l155k9o8t7y5o6r4i2t";
    private String encodedTextFourteen = "l253k4o5d6k7i8f964f5v6z26h";
    private String encodedTextFifteen = "7l553k1o5t9i8k483k1o6h7e8y5o2";
    private String encodedTextSixteen = "l5kotjkxitklyryoahkl";
    private String encodedTextSeventeen = "l5kotdki0ik0i";
    private String encodedTextEighteen = "l5kotohemjyj";
    private String encodedTextNineteen = "l5kotwawsh";
    private String encodedTextTwenty = "d6Pc0hv8kljovUt9yot";

    int pendingCount = 0;

    // Test or Real Mode
    private String defaultTestFlag = "yes";

    private Integer refreshIntervalMinutes = 30;

    private String defaultLoginFlag = "no";

    /**
     * The name passed to IntentService becomes the name of its worker thread.
     */
    public RegistrationIntentService() {
        super("mintapp");
    }

    // Sends the token to the server unless the same token was already sent successfully
    private void updateServerToken(String newToken) {
        // Assign a new variable
        token = newToken;

        // Get Saved Status
        prefs = getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        // Missing keys read as "-" (status as "no"), the same markers the failure paths write, so
        // a fresh install and a failed send look the same to the check below.
        sessionLoginId = prefs.getString("session_login_id", "-");
        sessionLoginName = prefs.getString("session_login_name", "-");
        savedToken = prefs.getString("session_fahsai_gcm_token", "-");
        savedTimeAlert = prefs.getString("session_fahsai_gcm_time_alert", "-");
        savedUpdateStatus = prefs.getString("session_fahsai_gcm_update_status", "no");

        // The request is skipped only when all four hold: the saved token equals the new one, it
        // is not "-", an alert time was saved, and the status is not "no". Example: saved and new
        // token are both "abc" but the alert is "-", so the token is sent again. Every failure
        // path resets the alert to "-" and the status to "no", which forces a resend on the next
        // run.
        if (savedToken.equals(token) && savedToken.equals("-") == false && savedTimeAlert.equals("-") == false && savedUpdateStatus.equals("no") == false) {
            logDebug("RegistrationIntentService : Old Token");
            Log.i("mintapp", "RegistrationIntentService : Old Token");
        } else {
            loginId = sessionLoginId;
            loginName = sessionLoginName;

            // With no logged-in user nothing is sent, and all four GCM values, including the saved
            // token, are reset so a later call after login cannot pass the skip check.
            if (loginId.equals("-")) {
                Log.i("mintapp", "Not Login");

                SharedPreferences.Editor fahsai_gcm_save = prefs.edit();
                fahsai_gcm_save.putString("session_fahsai_gcm_time_save", "-");
                fahsai_gcm_save.putString("session_fahsai_gcm_time_alert", "-");
                fahsai_gcm_save.putString("session_fahsai_gcm_token", "-");
                fahsai_gcm_save.putString("session_fahsai_gcm_update_status", "no");
                fahsai_gcm_save.apply();

            } else {

                // An empty id or name is replaced by a fixed string, so the payload never has an
                // empty field.
                if (loginId.equals("") || loginId.equals("-")) {
                    loginId = "wju6fgpvjkot";
                }

                if (loginName.equals("")) {
                    loginName = "wju6fgpvjkot";
                }

                String versionCheck = this.getResources().getString(R.string.fahsai_url_version);

                // The payload is the login id, the version string from resources and the token,
                // each followed by the same fixed separator; for id "42" that gives
                // "42<sep>version<sep>token<sep>".
                String fahsaiDataSend = loginId + "jkgxjkwjuhv" + versionCheck + "jkgxjkwjuhv" + token + "jkgxjkwjuhv";

                MCrypt textEncryptor = new MCrypt();
                try {
                    // On success the joined text is replaced by the hex string of the encrypt
                    // output, and that is what the server receives in the fahsai_datasend form
                    // field.
                    byte[] encOutputFinal = textEncryptor.encrypt(fahsaiDataSend);
                    String encOutputFinalece = MCrypt.bytesToHex(encOutputFinal);
                    fahsaiDataSend = encOutputFinalece;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // OkHttp callbacks run on its own threads; this handler moves preference writes
                // and JSON parsing onto the main looper.
                final Handler mainHandler = new Handler(this.getMainLooper());
                System.setProperty("http.keepAlive", "false");
                // Connect, write and read timeouts are each 100 seconds. The interceptor below
                // adds its own retry loop on top of OkHttp's retryOnConnectionFailure.
                final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(100L, TimeUnit.SECONDS).writeTimeout(100L, TimeUnit.SECONDS).readTimeout(100L, TimeUnit.SECONDS).addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request request = chain.request().newBuilder().build();
                        // tryCount runs from 1 to 7. A call that returns any response, whatever
                        // its HTTP status, leaves the loop; an exception waits 2000 × tryCount ms
                        // and tries again. After failures 1 to 6 the waits are 2, 4, 6, 8, 10 and
                        // 12 seconds, 42 seconds in all, and the seventh failure is rethrown and
                        // reaches onFailure.
                        int tryCount = 1;
                        Response response = null;
                        // Retry up to 7 times, waiting longer after each failure
                        while (tryCount <= 7) {
                            try {
                                response = chain.proceed(request);

                                // Logs the attempt number once a response has arrived.
                                Log.i("mintapp", "พยายามทำการเชื่อมต่อครั้งที่ " + String.valueOf(tryCount));

                            } catch (Exception e) {
                                // A cancelled call is rethrown at once, so cancellation is not
                                // held up by the backoff waits.
                                if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                    Log.i("mintapp", "มีการยกเลิกการพยายามต่อ");
                                    throw e;
                                }

                                if (tryCount >= 7) {
                                    Log.i("mintapp", "สิ้นสุดการพยายามเชื่อมต่อ");
                                    throw e;
                                }

                                try {
                                    Log.i("mintapp", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                    Thread.sleep(2000 * tryCount);
                                } catch (InterruptedException e2) {
                                    // An interrupt during the wait is wrapped as an unchecked
                                    // exception, which ends the retries.
                                    throw new RuntimeException(e2);
                                }
                                tryCount++;
                                continue;
                            }
                            break;
                        }
                        return response;
                    }
                }).retryOnConnectionFailure(true).build();

                FormBody formBody = new FormBody.Builder()
                        .add("fahsai_datasend", fahsaiDataSend)
                        .build();

                // The "when" query parameter carries the current time in milliseconds, so each
                // request URL differs. enqueue returns at once, and the outcome arrives later in
                // onResponse or onFailure, possibly after onHandleIntent has already returned.
                client.newCall(new Request.Builder()
                        .url("https://www.mintapp.example/mintapp_gcm_update_token.php?when=" + System.currentTimeMillis())
                        .post(formBody)
                        .build()
                ).enqueue(new Callback() {

                    // Every preference write in these callbacks goes through here, so they all run
                    // on the main thread in the order they were posted.
                    private void postToMain(Runnable runnable) {
                        mainHandler.post(runnable);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {

                        // Only a 2xx response is read and handed to handleResponse; any other
                        // status is treated like a network failure.
                        if (response.isSuccessful()) {
                            try {
                                final String body = response.body().string();

                                response.body().close();

                                //Post received response on main thread
                                handleResponse(body);
                            } catch (final IOException e) {
                                e.printStackTrace();

                                // If reading the body fails, the same reset as the other failure
                                // paths is applied: time values become "-" and the status "no".
                                // The saved token is kept, but the skip check still fails on the
                                // next run.
                                postToMain(new Runnable() {
                                    @Override
                                    public void run() {

                                        SharedPreferences.Editor fahsai_gcm_save = prefs.edit();
                                        fahsai_gcm_save.putString("session_fahsai_gcm_time_save", "-");
                                        fahsai_gcm_save.putString("session_fahsai_gcm_time_alert", "-");
                                        fahsai_gcm_save.putString("session_fahsai_gcm_update_status", "no");
                                        fahsai_gcm_save.apply();

                                        // Message For Test
                                        logDebug("<font color=#ff0000>RegistrationIntentService : found ERROR on mintapp service 02</font>");
                                        Log.i("mintapp", "RegistrationIntentService : found ERROR on mintapp service 02");

                                    }
                                });
                            }
                        } else {
                            // For a non-2xx status the body is closed without being read, and the
                            // state is reset.
                            response.body().close();

                            postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    SharedPreferences.Editor fahsai_gcm_save = prefs.edit();
                                    fahsai_gcm_save.putString("session_fahsai_gcm_time_save", "-");
                                    fahsai_gcm_save.putString("session_fahsai_gcm_time_alert", "-");
                                    fahsai_gcm_save.putString("session_fahsai_gcm_update_status", "no");
                                    fahsai_gcm_save.apply();

                                    // Message For Test
                                    logDebug("<font color=#ff0000>RegistrationIntentService : found ERROR on mintapp service 03</font>");
                                    Log.i("mintapp", "RegistrationIntentService : found ERROR on mintapp service 03");

                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                        // Reached on I/O errors, including the interceptor's rethrow after the
                        // seventh failed attempt or on cancellation; the state is reset the same
                        // way.
                        postToMain(new Runnable() {
                            @Override
                            public void run() {

                                SharedPreferences.Editor fahsai_gcm_save = prefs.edit();
                                fahsai_gcm_save.putString("session_fahsai_gcm_time_save", "-");
                                fahsai_gcm_save.putString("session_fahsai_gcm_time_alert", "-");
                                fahsai_gcm_save.putString("session_fahsai_gcm_update_status", "no");
                                fahsai_gcm_save.apply();

                                // Message For Test
                                logDebug("<font color=#ff0000>RegistrationIntentService : found ERROR on mintapp service 01</font>");
                                Log.i("mintapp", "RegistrationIntentService : found ERROR on mintapp service 01");

                            }
                        });
                    }

                    // Parses the body on the main thread. All four keys must be present; a missing
                    // key or a body that is not a JSON object throws JSONException and takes the
                    // reset path.
                    void handleResponse(final String body) {
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject sendFahsaiStatus;

                                try {
                                    sendFahsaiStatus = new JSONObject(body);
                                    messageStatus = sendFahsaiStatus.getString("message_status");
                                    messageNextTime = sendFahsaiStatus.getString("message_nexttime");
                                    messageTimeSave = sendFahsaiStatus.getString("message_time_save");
                                    messageTimeAlertValue = sendFahsaiStatus.getString("message_time_alert");

                                    // Only the exact string "yes" counts as acceptance. The
                                    // server's times, the sent token and status "yes" are then
                                    // stored, which lets the next call with the same token skip
                                    // the request.
                                    if (messageStatus.equals("yes")) {
                                        // Message For Test
                                        logDebug("RegistrationIntentService : ส่งค่า Token ล่าสุดไปอัพเดทที่ Server mintapp สำเร็จ");
                                        Log.i("mintapp", "RegistrationIntentService : ส่งค่า Token ล่าสุดไปอัพเดทที่ Server mintapp สำเร็จ");

                                        SharedPreferences.Editor fahsai_gcm_save = prefs.edit();
                                        fahsai_gcm_save.putString("session_fahsai_gcm_time_save", messageTimeSave);
                                        fahsai_gcm_save.putString("session_fahsai_gcm_time_alert", messageTimeAlertValue);
                                        fahsai_gcm_save.putString("session_fahsai_gcm_token", token);
                                        fahsai_gcm_save.putString("session_fahsai_gcm_update_status", "yes");
                                        fahsai_gcm_save.apply();

                                    } else {

                                        // Message For Test
                                        logDebug("<font color=#ff0000>RegistrationIntentService : กรณีพบปัญหาเกี่ยวกับรหัสสมาชิก</font>");

                                        // Any other status resets the times and the status. Unlike
                                        // the not-logged-in path, it keeps the saved token.
                                        SharedPreferences.Editor fahsai_gcm_save = prefs.edit();
                                        fahsai_gcm_save.putString("session_fahsai_gcm_time_save", "-");
                                        fahsai_gcm_save.putString("session_fahsai_gcm_time_alert", "-");
                                        fahsai_gcm_save.putString("session_fahsai_gcm_update_status", "no");
                                        fahsai_gcm_save.apply();
                                    }
                                } catch (JSONException e) {
                                    // A reply that cannot be parsed gets the same reset as a
                                    // rejected one.
                                    SharedPreferences.Editor fahsai_gcm_save = prefs.edit();
                                    fahsai_gcm_save.putString("session_fahsai_gcm_time_save", "-");
                                    fahsai_gcm_save.putString("session_fahsai_gcm_time_alert", "-");
                                    fahsai_gcm_save.putString("session_fahsai_gcm_update_status", "no");
                                    fahsai_gcm_save.apply();

                                    // Message For Test
                                    logDebug("<font color=#ff0000>RegistrationIntentService : Cant connect network</font>");
                                    Log.i("mintapp", "RegistrationIntentService : Cant connect network");

                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Writes to the in-app log only when the fahsai_test_version resource equals defaultTestFlag
     * ("yes"); otherwise it does nothing.
     */
    private void logDebug(String text) {
        if (this.getResources().getString(R.string.fahsai_test_version).equals(defaultTestFlag)) {

            Log.i("mintapp", "RegistrationIntentService : Save Log : " + text);

            String timeStampText;
            Long tsLong = System.currentTimeMillis();
            String checkLogText;

            // Only hours and minutes are kept, in the device's default time zone, so entries from
            // different days carry no date.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            timeStampText = sdf.format(tsLong);
            SharedPreferences prefs = getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);

            // The log is one string in SHARE_NAME, and "no" marks it as empty. Entries are "HH:mm
            // - text" joined by "<br>": "10:05 - A" followed by B at 10:07 gives "10:05 -
            // A<br>10:07 - B". Callers may include HTML font tags in the text.
            checkLogText = prefs.getString("session_fahsai_check_log", "no");
            SharedPreferences.Editor fahsai_check_log = prefs.edit();

            if (checkLogText.equals("no")) {
                checkLogText = timeStampText + " - " + text;
            } else {
                checkLogText = checkLogText + "<br>" + timeStampText + " - " + text;

            }
            fahsai_check_log.putString("session_fahsai_check_log", checkLogText);
            fahsai_check_log.apply();

        }
    }

    /**
     * Subscribe to the GCM topics listed in the topics constant.
     *
     * @param token GCM token
     * @throws IOException if a subscription fails
     */
    private void subscribeToTopics(String token) throws IOException {
        // Topics are subscribed one at a time. An IOException on any topic stops the loop and
        // propagates to onHandleIntent, leaving earlier topics subscribed.
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : topics) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so the blocking token call is
     * allowed here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);

            // getToken blocks and may throw. Any exception here or in the later steps jumps to the
            // catch, which records false.
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                    "GCM", null);

            // New update token
            updateServerToken(token);

            // Subscribe to topic channels
            subscribeToTopics(token);

            // True means the token was fetched, updateServerToken returned without throwing, and
            // topic subscription finished. The server's answer arrives separately and is stored by
            // the callbacks in SHARE_NAME.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {

            // Message For Test
            logDebug("<font color=#ff0000>RegistrationIntentService : Failed to complete token refresh</font>");
            Log.i("mintapp", "RegistrationIntentService : Failed to complete token refresh", e);

            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify that registration has completed
        Intent registrationComplete = new Intent("registrationComplete");

        // The broadcast is sent after both success and failure, so listeners must read
        // sentTokenToServer to learn which it was.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

}
