/*
 * Fetches the current Firebase instance-ID token and, when it differs from the last one the server
 * accepted, posts it with the login id and app version, encrypted and hex-encoded, to the server.
 * onHandleIntent records an analytics screen view and requests the token; the success listener
 * hands it to sendRegistrationToServer, which compares it with SharedPreferences, builds a
 * retrying OkHttp client and enqueues the POST. The callback writes the outcome back to the same
 * preferences on the main thread, so the next run either skips or repeats the upload. prefs,
 * gcm_token and httpClient are fields set in sendRegistrationToServer and read later by the
 * callback.
 */
package app.jallario.fahsai;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTokenToServer extends IntentService {

    String messageStatus;
    private String gcm_token;
    SharedPreferences prefs;
    String loginId,sendId;
    String loginName,sendName;
    String savedToken;
    String updateStatus;
    /**
     * Static fields are replaced on every intent, so they hold the tracker of the most recent run.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    /**
     * Built anew in sendRegistrationToServer for each upload; okHttpClient_close reads it, so that
     * method must only run after a client has been built.
     */
    OkHttpClient httpClient;
    public UpdateTokenToServer() {
        super("UpdateTokenToServer");
    }
    @Override
    protected void onHandleIntent(Intent intent) {

        // A new tracker is created and a screen view hit sent for each intent handled, not once
        // per process.
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("UpdateTokenToServer");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // addOnSuccessListener without an executor delivers on the main thread, so
        // sendRegistrationToServer runs there and the network call below is enqueued
        // asynchronously. Only success is handled; if the token request fails, nothing is uploaded
        // or stored.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                UpdateTokenToServer.this.sendRegistrationToServer(newToken);
            }
        });
    }
    /*-------------------------------------------------------------------------------------------*/
    private void okHttpClient_close(){

        Log.i("fahsai", "ปิดการเชื่อมต่อ okHttpClient");

        // Evicts idle pooled connections; the callback calls this after both failure and response,
        // so no connection of this one-shot client is kept.
        ConnectionPool mConnectionPool = httpClient.connectionPool();
        mConnectionPool.evictAll();
    }
    /*-------------------------------------------------------------------------------------------*/
    private void sendRegistrationToServer(String token) {
        gcm_token = token;

        prefs = getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        loginId= prefs.getString("session_login_id", "-");
        loginName= prefs.getString("session_login_name", "-");
        savedToken = prefs.getString("session_fahsai_gcm_token", "-");
        updateStatus = prefs.getString("session_fahsai_gcm_update_status", "no");

        // The upload is skipped only when all three hold: the new token equals the saved one, the
        // saved token is not the '-' default, and the last upload was marked as not 'no'. Example:
        // saved 'abc' with status 'yes' and new 'abc' skips; status 'no' or a new token 'abd'
        // sends again.
        if((savedToken.equals(gcm_token))&&(!savedToken.equals("-"))&&(!updateStatus.equals("no"))){
            Log.i("fahsai", "UpdateTokenToServer : Old Token");
        }else {

            sendId=loginId;
            sendName=loginName;

            // '-' is the default when no login id is stored, and is treated as logged out.
            if(loginId.equals("-")) {

                Log.i("fahsai", "UpdateTokenToServer : ไม่ทำการอัพเดท Token ที่ Server ฟ้าใส เพราะผู้ใช้งานยังไม่ทำการ Login");

                /*---------Reset Time Alert & Remove Old Token------------*/
                SharedPreferences.Editor editor = prefs.edit();
                // Resetting the saved token to '-' and the status to 'no' makes the skip check
                // fail after the next login, so the token is uploaded then.
                editor.putString("session_fahsai_gcm_time_save", "-");
                editor.putString("session_fahsai_gcm_time_alert", "-");
                editor.putString("session_fahsai_gcm_token", "-");
                editor.putString("session_fahsai_gcm_update_status", "no");
                editor.apply();
                /*---------EndReset Time Alert & Remove Old Token------------*/
            }else {
                // Empty ids and names are replaced by a fixed placeholder before sending.
                if((sendId.equals(""))||(sendId.equals("-")))
                    sendId="wju6fgpvjkot";

                if(sendName.equals(""))
                    sendName="wju6fgpvjkot";

                // The payload joins id, version and token, each followed by the same fixed
                // separator, so it ends with a trailing separator.
                String fahsaiVersion = getResources().getString(R.string.fahsai_url_version);
                /*-------------------------------------------------------------*/
                String fahsaiSend=sendId+"jkgxjkwjuhv"+fahsaiVersion+"jkgxjkwjuhv"+gcm_token+"jkgxjkwjuhv";
                MCrypt mcrypt = new MCrypt();;

                try {
                    // The encrypted bytes are hex-encoded for the form field; if encryption
                    // throws, the stack trace is printed and the joined plain text stays in
                    // fahsaiSend and is posted.
                    fahsaiSend = MCrypt.bytesToHex( mcrypt.encrypt(fahsaiSend));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                /*-------------------------------------------------------------*/
                final Handler handler = new Handler(getMainLooper());

                // Process-wide system property: it stays set after this call for any code in the
                // process that reads it.
                System.setProperty("http.keepAlive", "false");

                 // Application interceptor that repeats the request, up to seven attempts, when
                 // proceed throws.
                 class customInterceptor implements Interceptor {

                    public customInterceptor() {
                    }

                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();

                        Request newRequest = request.newBuilder()
                                .build();
                        Response response = null;

                        int retry_count = 0;
                        int maxRetry=7;

                        // Success sets retry_count to maxRetry to leave the loop. A 'Canceled'
                        // message rethrows at once; any other failure raises the counter and
                        // sleeps 2000 * retry_count ms. Trace: attempts 1 to 6 fail and sleep 2,
                        // 4, 6, 8, 10 and 12 s (42 s in all); attempt 7 fails with retry_count 6
                        // and the exception is rethrown, reaching onFailure.
                        do {
                            try{
                                response = chain.proceed(newRequest);
                                Log.i("fahsai", "UpdateTokenToServer : พยายามทำการเชื่อมต่อครั้งที่ "+(retry_count+1));
                                retry_count=maxRetry;
                            } catch (Exception e){
                                if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                    Log.i("fahsai", "UpdateTokenToServer : มีการยกเลิกการพยายามต่อ");
                                    throw e;
                                }else if (retry_count == (maxRetry-1)){
                                    Log.i("fahsai", "UpdateTokenToServer : สิ้นสุดการพยายามเชื่อมต่อ");
                                    throw e;
                                } else {
                                    retry_count++;
                                    try {
                                        Log.i("fahsai", "UpdateTokenToServer : หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                        Thread.sleep(2000 * (retry_count));
                                    } catch (InterruptedException ex) {
                                        // An interrupt during the wait is wrapped unchecked, so it
                                        // escapes the interceptor instead of leading to another
                                        // attempt.
                                        throw new RuntimeException(ex);
                                    }
                                }
                            }
                        }while (retry_count<maxRetry);
                        return response;
                    }
                }

                // Each attempt can wait up to 100 s in each of the connect, write and read phases,
                // on top of the retry sleeps.
                httpClient = new OkHttpClient.Builder()
                        .connectTimeout(100, TimeUnit.SECONDS)
                        .writeTimeout(100, TimeUnit.SECONDS)
                        .readTimeout(100, TimeUnit.SECONDS)
                        .addInterceptor(new customInterceptor())
                        .retryOnConnectionFailure(true)
                        .build();

                final RequestBody formBody = new FormBody.Builder()
                        .add("fahsai_datasend", fahsaiSend)
                        .build();

                // The current-millis query value makes every request URL distinct.
                String posturl = "https://www.weather.example/gcm_update_token_new.php?when="+System.currentTimeMillis();

                final Request request = new Request.Builder()
                        .url(posturl)
                        .post(formBody)
                        .build();

                Callback callback = new Callback() {
                    private void runOnUiThread(Runnable runnable) {
                        handler.post(runnable);
                    }

                    void handleResponse(final String responseData) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The body must be JSON holding a message_status string; only
                                    // 'yes' counts as success.
                                    final JSONObject json = new JSONObject(responseData);
                                    messageStatus = json.getString("message_status");

                                    if(messageStatus.equals("yes")){
                                        Log.i("fahsai", "UpdateTokenToServer : ส่งค่า Token ล่าสุดไปอัพเดทที่ Server ฟ้าใสสำเร็จ");

                                        SharedPreferences.Editor editor = prefs.edit();
                                        // Storing the token with status 'yes' lets the next run
                                        // with the same token skip the upload.
                                        editor.putString("session_fahsai_gcm_token", gcm_token);
                                        editor.putString("session_fahsai_gcm_update_status", "yes");
                                        editor.apply();
                                    }else {
                                        // Any other status marks the upload as failed, so the next
                                        // run sends even an unchanged token.
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("session_fahsai_gcm_update_status", "no");
                                        editor.apply();
                                    }
                                } catch (JSONException e) {
                                    // Malformed JSON or a missing key is recorded the same way as
                                    // a refused update.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("session_fahsai_gcm_update_status", "no");
                                    editor.apply();
                                    Log.i("fahsai", "UpdateTokenToServer : Cant connect network");
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Reached after the interceptor gives up or the call is canceled; the pool
                        // is cleared before the failure is recorded.
                        okHttpClient_close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("session_fahsai_gcm_update_status", "no");
                                editor.apply();
                                Log.i("fahsai", "UpdateTokenToServer : found ERROR on fahsai service 01");
                            }
                        });

                    }
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            try {
                                // string() reads the whole body into memory; the finally block
                                // closes the body whether reading succeeded or threw.
                                handleResponse(response.body().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("session_fahsai_gcm_update_status", "no");
                                        editor.apply();
                                        Log.i("fahsai", "UpdateTokenToServer : found ERROR on fahsai service 02");
                                    }
                                });
                            }finally {
                                response.body().close();
                            }

                        }else {
                            // A non-2xx reply is recorded as failed, and the response is closed
                            // because its body is never read.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("session_fahsai_gcm_update_status", "no");
                                    editor.apply();
                                    Log.i("fahsai", "UpdateTokenToServer : found ERROR on fahsai service 03");
                                }
                            });
                            response.close();
                        }
                        // Runs on every response path, after the body or the response has been
                        // closed.
                        okHttpClient_close();
                    }
                };

                // enqueue returns at once; the retries and the callback run on OkHttp's dispatcher
                // threads.
                httpClient.newCall(request).enqueue(callback);
            }

        }
    }

}
