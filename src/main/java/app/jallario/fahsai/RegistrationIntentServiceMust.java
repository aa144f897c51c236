/*
 * Fetches the device's GCM instance token, uploads it with the logged-in user id to the app
 * server, subscribes it to the global topic and then broadcasts completion. onHandleIntent runs on
 * the IntentService worker thread and calls syncTokenWithServer, which reads the login session
 * from the SHARE_NAME preferences, encrypts the payload with MCrypt and posts it asynchronously
 * through OkHttp. The HTTP callbacks hand every preference write to a Handler on the main looper,
 * so the upload's outcome (saved token, save and alert times, update status) lands in SHARE_NAME
 * after onHandleIntent may already have returned. Each failure path resets the time keys to "-"
 * and the update status to "no".
 */
package app.jallario.fahsai;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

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

public class RegistrationIntentServiceMust extends IntentService {

    public RegistrationIntentServiceMust() {
        // The name passed to IntentService is used for its worker thread, on which onHandleIntent
        // runs one intent at a time.
        super("fahsai");
    }

    /**
     * Each entry is subscribed by subscribeTopics under the "/topics/" prefix, so "global" becomes
     * "/topics/global".
     */
    private static final String[] defaultTopics = {"global"};

    SharedPreferences shareme;

    /**
     * token keeps the value passed to syncTokenWithServer so the main-thread success handler can
     * store it after the request completes.
     */
    private String token, messageStatus, messageNextTime, messageTimeSave, messageTimeAlert, savedToken;
    private String loginId, loginName, userId, userName;

    private String savedTimeAlert, savedUpdateStatus;

    /**
     * Written to session_fahsai_gcm_update_status whenever the sync is reset, and used as the
     * fallback when that key is missing.
     */
    private String defaultUpdateStatus = "no";
    private String defaultSentStatus = "no";

    private String encodedM = "r1p5k6d7i8v9k2d5k3l";
    private String encodedN = "81k2g3h4v5c6l7";
    private String encodedO = "c102h3g495n6v7o8y9o7r5i3t";
    private String encodedP = "1f263v5z466h9h8";
    private String encodedQ = "1i5k987k5o3h2e5y8o";
    private String encodedR = "ibdkic0hg9nvojkahkl";
    private String encodedS = "g0nvodki0ik0i";
    private String encodedT = "c0hibdkiohemj";
    private String encodedU = "c0hibdkiwawsh";
    private String encodedV = "8hv8isylkljo9y";
    private String encodedW = "l152k3o3r4p5k6d7i8v9k4d6k1l";
    private String encodedX = "l958k7o6t5i4y6l1u2p362u";
    private String encodedY = "l155k9o8t7y5o6r4i2t";
    private String encodedZ = "l253k4o5d6k7i8f964f5v6z26h";
    private String encodedA = "7l553k1o5t9i8k483k1o6h7e8y5o2";
    private String encodedB = "l5kotjkxitklyryoahkl";
    private String encodedC = "l5kotdki0ik0i";
    private String encodedD = "l5kotohemjyj";
    private String encodedE = "l5kotwawsh";
    private String encodedF = "d6Pc0hv8kljovUt9yot";

    int retryCount=0;

    private String statusYes = "yes";
    private Integer defaultDelay = 30;
    private String statusNo = "no";

    /**
     * Reads the session, then either resets the stored sync keys (no login) or encrypts userId,
     * app version and token and queues one POST. It returns as soon as the call is queued; results
     * are written to SHARE_NAME later from the main thread.
     */
    private void syncTokenWithServer(String token) {

        this.token = token;

        // A value of "-" from any of these reads means the key has never been written or was
        // reset.
        shareme = getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        loginId = shareme.getString("session_login_id", "-");
        loginName = shareme.getString("session_login_name", "-");

        savedToken = shareme.getString("session_fahsai_gcm_token", "-");
        savedTimeAlert = shareme.getString("session_fahsai_gcm_time_alert", "-");
        savedUpdateStatus = shareme.getString("session_fahsai_gcm_update_status", defaultUpdateStatus);

        userId = loginId;
        userName = loginName;

        // "-" means no login session; this branch also clears the stored token, which the other
        // failure paths leave untouched, and sends nothing.
        if (userId.equals("-")) {

            Log.i("fahsai", "Not Login");

            SharedPreferences.Editor editor = shareme.edit();

            editor.putString("session_fahsai_gcm_time_save", "-");
            editor.putString("session_fahsai_gcm_time_alert", "-");
            editor.putString("session_fahsai_gcm_token", "-");
            editor.putString("session_fahsai_gcm_update_status", defaultUpdateStatus);
            editor.apply();

        } else {
            // An empty id or name is replaced with a fixed fallback string so the first payload
            // field is never empty.
            if (userId.equals("") || userId.equals("-")) {
                userId = "wju6fgpvjkot";
            }

            if (userName.equals("")) {
                userName = "wju6fgpvjkot";
            }

            /**
             * Encode
             */

            final String fahsai_url_verionRAW = getResources().getString(R.string.fahsai_url_version);

            // Three fields, each followed by the same separator; for userId "42", version "3" and
            // token "abc" the plain text is "42"+sep+"3"+sep+"abc"+sep before encryption.
            String fahsai_datasend = userId + "jkgxjkwjuhv" + fahsai_url_verionRAW + "jkgxjkwjuhv" + token + "jkgxjkwjuhv";

            // Nothing is sent when encryption fails
            String fahsai_datasendEncoded;

            MCrypt encrypt = new MCrypt();
            try {
                // The ciphertext is hex-encoded so it can travel as a plain form field; any
                // exception here resets the keys and returns before a client or request is built.
                fahsai_datasendEncoded = MCrypt.bytesToHex(encrypt.encrypt(fahsai_datasend));

            } catch (final Exception e) {
                e.printStackTrace();

                SharedPreferences.Editor editor = shareme.edit();

                editor.putString("session_fahsai_gcm_time_save", "-");
                editor.putString("session_fahsai_gcm_time_alert", "-");
                editor.putString("session_fahsai_gcm_update_status", defaultUpdateStatus);
                editor.apply();

                Log.i("fahsai", "RegistrationIntentServiceMust : found ERROR on fahsai service 04");
                return;
            }


            // Captured by the callback below so every preference write runs on the main thread,
            // one after another, instead of on OkHttp's callback thread.
            final Handler handler = new Handler(getMainLooper());

            // Sets a process-wide system property before the client is built.
            System.setProperty("http.keepAlive", "false");
            // The 100-second limits apply to each individual attempt made by the retry
            // interceptor, not to the whole retry sequence.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        // Retries the request up to 7 times, waiting longer after each failure
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // The same rebuilt request is reused for every attempt.
                            Request request = chain.request().newBuilder().build();

                            Response response = null;

                            int i = 1;
                            // After failed attempt i the loop sleeps 2000*i ms: waits of 2, 4, 6,
                            // 8, 10 and 12 seconds, 42 seconds in total before the seventh try. A
                            // seventh failure is rethrown without sleeping, and a success breaks
                            // out before any sleep.
                            while (i <= 7) {
                                try {
                                    response = chain.proceed(request);
                                    Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ " + i);
                                    break;
                                } catch (Exception e) {
                                    // A cancelled call is detected by its exception message and
                                    // rethrown at once, with no further attempts or waiting.
                                    if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                        Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                        throw e;
                                    }

                                    if (i >= 7) {
                                        Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                        throw e;
                                    }
                                }

                                try {
                                    Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                    // An interrupted wait is rethrown wrapped in a
                                    // RuntimeException rather than retried.
                                    Thread.sleep(2000 * i);
                                } catch (InterruptedException ex) {
                                    throw new RuntimeException(ex);
                                }

                                i++;
                            }

                            // Never null here: the loop only ends by the break after a successful
                            // proceed, since the seventh failure throws.
                            return response;
                        }
                    })
                    .retryOnConnectionFailure(true)
                    .build();

            FormBody formBody = new FormBody.Builder()
                    .add("fahsai_datasend", fahsai_datasendEncoded)
                    .build();

            // The "when" parameter carries the current time in milliseconds, so each request URL
            // differs from the previous one.
            final Request request = new Request.Builder()
                    .url("https://www.app-server.example/gcm_update_token.php?when=" + System.currentTimeMillis() + "")
                    .post(formBody)
                    .build();

            // enqueue runs the call and its retries on OkHttp's own threads; the callbacks below
            // fire once the interceptor returns a response or throws.
            client.newCall(request).enqueue(new Callback() {

                private void runOnMain(Runnable runnable) {
                    handler.post(runnable);
                }

                @Override
                public void onResponse(Call xcall, Response xresponse) {
                    // isSuccessful is true for HTTP 2xx; the body is read fully into a string
                    // here, on the callback thread, before being parsed on the main thread.
                    if (xresponse.isSuccessful()) {
                        try {
                            handleResponse(xresponse.body().string());
                            xresponse.body().close();

                        } catch (IOException e) {
                            e.printStackTrace();

                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    SharedPreferences.Editor editor = shareme.edit();

                                    editor.putString("session_fahsai_gcm_time_save", "-");
                                    editor.putString("session_fahsai_gcm_time_alert", "-");
                                    editor.putString("session_fahsai_gcm_update_status", defaultUpdateStatus);
                                    editor.apply();

                                    Log.i("fahsai", "RegistrationIntentServiceMust : found ERROR on fahsai service 02");
                                }
                            });
                        }
                    } else {
                        // A non-2xx response is closed without reading its body, then the sync
                        // keys are reset.
                        xresponse.close();
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences.Editor editor = shareme.edit();

                                editor.putString("session_fahsai_gcm_time_save", "-");
                                editor.putString("session_fahsai_gcm_time_alert", "-");
                                editor.putString("session_fahsai_gcm_update_status", defaultUpdateStatus);
                                editor.apply();

                                Log.i("fahsai", "RegistrationIntentServiceMust : found ERROR on fahsai service 03");
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call xcall, IOException xe) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences.Editor editor = shareme.edit();

                            editor.putString("session_fahsai_gcm_time_save", "-");
                            editor.putString("session_fahsai_gcm_time_alert", "-");
                            editor.putString("session_fahsai_gcm_update_status", defaultUpdateStatus);
                            editor.apply();

                            Log.i("fahsai", "RegistrationIntentServiceMust : found ERROR on fahsai service 01");
                        }
                    });
                }

                // All four message keys are required; if any is missing, getString throws
                // JSONException and the keys are reset as on a failed call.
                void handleResponse(final String responseBody) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject responseJson = new JSONObject(responseBody);

                                messageStatus = responseJson.getString("message_status");
                                messageNextTime = responseJson.getString("message_nexttime");
                                messageTimeSave = responseJson.getString("message_time_save");
                                messageTimeAlert = responseJson.getString("message_time_alert");

                                // Only the exact string "yes" counts as accepted; any other status
                                // resets the keys without logging.
                                if (messageStatus.equals("yes")) {
                                    Log.i("fahsai", "RegistrationIntentServiceMust : ส่งค่า Token ล่าสุดไปอัพเดทที่ Server ฟ้าใสสำเร็จ");

                                    SharedPreferences.Editor editor = shareme.edit();
                                    editor.putString("session_fahsai_gcm_time_save", messageTimeSave);
                                    editor.putString("session_fahsai_gcm_time_alert", messageTimeAlert);
                                    // Stores the token this service uploaded, together with the
                                    // server-supplied save and alert times.
                                    editor.putString("session_fahsai_gcm_token", RegistrationIntentServiceMust.this.token);
                                    editor.putString("session_fahsai_gcm_update_status", "yes");
                                    editor.apply();

                                } else {
                                    SharedPreferences.Editor editor = shareme.edit();

                                    editor.putString("session_fahsai_gcm_time_save", "-");
                                    editor.putString("session_fahsai_gcm_time_alert", "-");
                                    editor.putString("session_fahsai_gcm_update_status", defaultUpdateStatus);
                                    editor.apply();
                                }

                            } catch (JSONException e) {

                                SharedPreferences.Editor editor = shareme.edit();

                                editor.putString("session_fahsai_gcm_time_save", "-");
                                editor.putString("session_fahsai_gcm_time_alert", "-");
                                editor.putString("session_fahsai_gcm_update_status", defaultUpdateStatus);
                                editor.apply();

                                Log.i("fahsai", "RegistrationIntentServiceMust : Cant connect network");

                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Subscribe to any GCM topics of interest, as defined by the defaultTopics constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        // An IOException from any subscribe stops the loop and propagates to onHandleIntent, which
        // records the refresh as failed.
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : defaultTopics) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The default preferences are separate from SHARE_NAME; only sentTokenToServer is written
        // here.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {

            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, which is acceptable here because onHandleIntent runs
            // on the worker thread, not the main thread.
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            // Returns once the upload is queued, so whether the server accepted the token is not
            // known at this point.
            syncTokenWithServer(token);

            // Subscribe to topic channels
            subscribeTopics(token);

            // True only means the token fetch and topic subscription finished without throwing;
            // the server's acceptance is recorded separately in session_fahsai_gcm_update_status.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Log.i("fahsai", "RegistrationIntentServiceMust : Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent on both the success and the failure path, so listeners must read sentTokenToServer
        // to learn the outcome.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }


}
