/*
 * Runs queued intents that remove the device from the "global" messaging topic and then ask a
 * remote endpoint to delete its token. onHandleIntent takes the login id and status from the
 * intent extras, or from the "SHARE_NAME" preferences when there are no extras, and passes them to
 * sendDeleteToServer. That method builds a form POST on a client with a retrying interceptor,
 * enqueues it, and blocks the worker thread on a latch until the callbacks have posted their work
 * to the main looper. When the reply's "message_status" is "yes", three stored preference values
 * are reset to "-".
 */
package app.jallario.fahsai;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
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
 * Handles a queued intent by unsubscribing from the "global" topic and asking the server to delete
 * this device's token. The server call runs on OkHttp's own thread while this service waits for
 * it to finish.
 */
public class DeleteTokenGCM extends IntentService {
    /**
     * Built anew by each sendDeleteToServer call that passes the login check; the callbacks reach
     * it through okHttpClient_close, which only runs after it has been assigned.
     */
    OkHttpClient httpClient;
    SharedPreferences prefs;
    /**
     * Taken from prefs in sendDeleteToServer and used later on the main thread by handleBody to
     * reset the stored values.
     */
    SharedPreferences.Editor prefsEditor;

    public DeleteTokenGCM() {
        // IntentService uses this name for its worker thread.
        super("DeleteTokenGCM");
    }

    /**
     * Evicts the idle pooled connections of the current client; both callbacks call it once the
     * request is done with its connection.
     */
    private void okHttpClient_close() {
        Log.i("fahsai", "ปิดการเชื่อมต่อ okHttpClient");
        httpClient.connectionPool().evictAll();
    }

    private void sendDeleteToServer(final Context context, String token_login, String token_status) {
        final String url_server_version = context.getResources().getString(R.string.fahsai_url_version);
        prefs = getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Proceeds only when the login id is not "-" and the status is not "no"; these are the
        // defaults onHandleIntent uses when preferences hold nothing, so a device with no stored
        // login sends nothing.
        if ((!token_login.equals("-")) && (!token_status.equals("no"))) {
            // The login id and the version string from resources are each followed by the same
            // fixed separator before conversion.
            String input_data = token_login + "jkgxjkwjuhv" + url_server_version + "jkgxjkwjuhv";
            MCrypt DY = new MCrypt();
            try {
                input_data = MCrypt.bytesToHex(DY.encrypt(input_data));
            } catch (Exception e) {
                e.printStackTrace();
            }
            //------------------------------------------------------------------------------------------
            // OkHttpClient
            //------------------------------------------------------------------------------------------
            // get main thread for handler - UI Thread
            final Handler handler = new Handler(context.getMainLooper());
            System.setProperty("http.keepAlive", "false");
            //-----------------------
            // Retry the connection when it fails
            //-----------------------
            // เพิ่ม  addInterceptor
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // A copy of the original request is sent on every attempt.
                            Request request = chain.request().newBuilder().build();
                            // try the request
                            Response response = null;
                            int tryCount = 1;
                            int maxLimit = 7;
                            // Allows up to seven attempts; any response, whatever its status code,
                            // ends the loop, because only thrown exceptions are retried.
                            while (tryCount <= maxLimit) {
                                try {
                                    response = chain.proceed(request);
                                    Log.i("fahsai", "DeleteTokenGCM : พยายามทำการเชื่อมต่อครั้งที่ " + tryCount);
                                    break;
                                } catch (Exception e) {
                                    // A cancelled call is rethrown at once rather than retried.
                                    if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                        // และมีการยกเลิกการพยายามต่อ
                                        Log.i("fahsai", "DeleteTokenGCM : มีการยกเลิกการพยายามต่อ");
                                        throw e;
                                    }
                                    //--------------------------------
                                    // ถ้า ครบ 7 ครั้งแล้ว
                                    //--------------------------------
                                    if (tryCount >= maxLimit) {
                                        // ให้สิ้นสุดการพยายาม
                                        Log.i("fahsai", "DeleteTokenGCM : สิ้นสุดการพยายามเชื่อมต่อ");
                                        // The seventh failure rethrows its exception, which OkHttp
                                        // then delivers to onFailure.
                                        throw e;
                                    }
                                    // รอ 2 วินาทีคูณจำนวนครั้ง ก่อนการพยายามครั้งต่อไป
                                    try {
                                        Log.i("fahsai", "DeleteTokenGCM : หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                        // The back-off grows with each attempt: 2 s after the
                                        // first failure, 4 s after the second, up to 12 s after
                                        // the sixth. That is about 42 s of waiting in all before
                                        // the last try, on top of the 100 s timeouts.
                                        Thread.sleep(2000 * tryCount);
                                    } catch (InterruptedException e1) {
                                        // จัดการการรอล้มเหลว
                                        throw new RuntimeException(e1);
                                    }
                                }
                                // เพิ่มตัวนับการพยายาม
                                tryCount++;
                            }
                            // ตอบกลับผลสำเร็จ
                            return response;
                        }
                    })
                    .retryOnConnectionFailure(true)
                    .build();
            //-----------------------
            // RequestBody
            //-----------------------
            // post variables
            FormBody requestBody = new FormBody.Builder()
                    .add("fahsai_datasend", input_data)
                    .build();
            // build url
            String url_server = "https://www.app-server.example/gcm_delete_token.php?when=" + System.currentTimeMillis();
            // The when parameter carries the current time in milliseconds, so the URL differs on
            // each call.
            Request request = new Request.Builder()
                    .url(url_server)
                    .post(requestBody)
                    .build();
            // enqueue returns at once. The latch keeps onHandleIntent waiting until either callback
            // and the main-thread work it posts have run.
            final CountDownLatch done = new CountDownLatch(1);
            httpClient.newCall(request).enqueue(new Callback() {
                // ส่งงานไปทำใน UI Thread ผ่าน handler
                private void runOnUiThread(Runnable runnable) {
                    // Every callback posts through this handler to the main looper, so their
                    // runnables run there one at a time in posting order.
                    handler.post(runnable);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // The connections are evicted on OkHttp's callback thread. The latch is
                    // released only from the main thread, after any work posted earlier.
                    okHttpClient_close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("fahsai", "DeleteTokenGCM : found ERROR on fahsai service 01");
                            done.countDown();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    //------------------------------------------------
                    // เป็น การเข้าต้องคิดเองว่ามี ข้อมูลกลับมามั้ย ทำงานที่เดียว
                    //------------------------------------------------
                    if (response.isSuccessful()) {
                        // Reading the whole body can throw IOException; the finally closes the
                        // body whether or not it was read.
                        try {
                            //------------------------------------------------
                            // จัดการ Body และให้ทำงาน
                            //------------------------------------------------
                            handleBody(response.body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("fahsai", "DeleteTokenGCM : found ERROR on fahsai service 02");
                                }
                            });
                        } finally {
                            response.body().close();
                        }
                    } else {
                        // A non-successful status is only logged, and the stored values stay as
                        // they are.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("fahsai", "DeleteTokenGCM : found ERROR on fahsai service 03");
                            }
                        });
                        response.body().close();
                    }
                    //------------------------------------------------
                    // ปิด Connection เพื่อ release
                    //------------------------------------------------
                    okHttpClient_close();
                    // This is posted after handleBody's runnable on the same handler, so the
                    // preference reset runs before onHandleIntent is released.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            done.countDown();
                        }
                    });
                }

                // Parses the reply on the main thread. Only a "message_status" equal to "yes"
                // clears the saved times and token. Any other value, a missing key or unparsable
                // JSON ends in the catch or else branch and only logs.
                void handleBody(final String json) {
                    // เปลี่ยน UI ให้ทำงานใน UI Thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject obj = new JSONObject(json);
                                // ลบตามที่ต้องการได้สำเร็จ
                                if (obj.getString("message_status").equals("yes")) {
                                    // ข้อความ response
                                    Log.i("fahsai", "DeleteTokenGCM : Disable GCM");
                                    // ล้างค่า GCM ใน sharedPreferences
                                    prefsEditor.putString("session_fahsai_gcm_time_save", "-");
                                    prefsEditor.putString("session_fahsai_gcm_time_alert", "-");
                                    prefsEditor.putString("session_fahsai_gcm_token", "-");
                                    // apply writes to disk in the background, but the in-memory
                                    // values change at once.
                                    prefsEditor.apply();
                                } else {
                                    Log.i("fahsai", "DeleteTokenGCM : Cant connect network");
                                }
                            } catch (JSONException e) {
                                Log.i("fahsai", "DeleteTokenGCM : Cant connect network");
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            try {
                // Blocks the IntentService worker, with no timeout, until a callback's final
                // runnable counts down. An interrupt restores the thread's flag and the method
                // returns.
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            // Reached when either value equals its not-logged-in default; nothing is sent and no
            // latch is created, so the intent finishes at once.
            Log.i("fahsai", "DeleteTokenGCM : ไม่สามารถลบ Token ที่ Server ฟ้าใสได้ เพราะไม่มีการ Login");
            Log.i("fahsai", "DeleteTokenGCM : " + token_login + " <> " + token_status);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Unsubscribing from the topic is requested for every intent, before and regardless of
        // whether the server deletion goes ahead.
        Log.i("fahsai", "DeleteTokenGCM : พยายามลบ Token ออกจากระบบ");
        // ยกเลิกการ subscribeTopics
        FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
        // อ่านค่าจาก Intent -- > GET
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // These values are read from extras whenever any extras exist, even if the two keys
            // are absent.
            String token_login = extras.getString("session_login_id");
            String token_status = extras.getString("session_login_status");
            sendDeleteToServer(getApplicationContext(), token_login, token_status);
        } else {
            final String token_key1 = "session_login_id";
            final String token_key2 = "session_login_status";
            prefs = getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
            // The defaults "-" and "no" make sendDeleteToServer skip the server call when nothing
            // is stored.
            String token_login = prefs.getString(token_key1, "-");
            String token_status = prefs.getString(token_key2, "no");
            sendDeleteToServer(getApplicationContext(), token_login, token_status);
        }
    }
}
