/*
 * Either goes straight to Main or, on a first start, posts one form request for the terms and
 * privacy texts. It then passes the four values from the JSON reply on as intent extras. The
 * request runs on OkHttp's background thread, so every screen change is posted back with
 * runOnUiThread. Any failure (no network, I/O error, non-2xx status, bad JSON) ends in
 * showtoastandexit, which shows a message, sends the user to the home screen and finishes. A
 * non-cancelable loading dialog covers the whole wait and is dismissed on each exit path.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Once the terms were accepted (activity_termofuse_first stores
 * session_time_termofuse) it opens Main. Before that it fetches the terms and privacy texts with
 * their times from the server and hands them to activity_termofuse_first.
 */
public class activity_splashscreen extends Activity {

    OkHttpClient httpClient;
    private ProgressDialog dialog;

    /**
     * Evicts the pooled connections once a call has ended, so no idle socket outlives the single
     * request this screen makes.
     */
    private void okHttpClient_close() {
        Log.i("fahsai", "ปิดการเชื่อมต่อ okHttpClient");
        httpClient.connectionPool().evictAll();
    }

    /**
     * May be called from OkHttp's worker thread, so the toast, the home intent and finish() all
     * run on the UI thread. Starting ACTION_MAIN with CATEGORY_HOME puts the launcher in front, so
     * the user leaves the app rather than landing on another of its screens.
     */
    private void showtoastandexit(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                // dialog is still null when the network check fails, since that check runs before
                // the dialog is built.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(activity_splashscreen.this, message, Toast.LENGTH_LONG).show();
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        // Any stored value other than the default "no" means the terms were accepted earlier. The
        // download is skipped and Main opens directly.
        if (!prefs.getString("session_time_termofuse", "no").equals("no")) {
            startActivity(new Intent(this, Main.class));
            finish();
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A missing or disconnected active network ends here, before any dialog or client is
        // created.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
            return;
        }
        dialog = new ProgressDialog(activity_splashscreen.this);
        // setContentView comes after show() because the dialog installs its own layout when first
        // shown, which would otherwise replace dialog_loading.
        dialog.show();
        dialog.setContentView(R.layout.dialog_loading);
        // Not cancelable, so the back key cannot dismiss the dialog while the request is still
        // running.
        dialog.setCancelable(false);

        System.setProperty("http.keepAlive", "false");
        // Connect, write and read each get 100 seconds, and failed connections are retried by
        // OkHttp before onFailure is reached.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        FormBody requestBody = new FormBody.Builder()
                .add("555", "555")
                .build();
        Request request = new Request.Builder()
                .url("https://www.app-server.example/terms_of_use_mobile_code.php")
                .post(requestBody)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The client is only closed after the call has ended, on this failure path and at
                // the end of onResponse.
                okHttpClient_close();
                showtoastandexit("ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // string() reads the whole body here on the worker thread, so only the
                        // JSON parsing and navigation go to the UI thread.
                        handleResponseBody(response.body().string());
                    } else {
                        showtoastandexit("ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    showtoastandexit("ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ");
                } finally {
                    // Runs on every path, including after handleResponseBody, so the body is
                    // always released once it has been read.
                    response.body().close();
                }
                okHttpClient_close();
            }

            void handleResponseBody(final String body) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // getString throws JSONException if any of the four keys is missing.
                            // In that case no intent is started and the app exits with the
                            // display-error toast.
                            JSONObject jObj = new JSONObject(body);
                            Intent intent = new Intent(activity_splashscreen.this, activity_termofuse_first.class);
                            intent.putExtra("fahsai_data_time_terms", jObj.getString("message_time_terms"));
                            intent.putExtra("fahsai_data_msg_terms", jObj.getString("message_terms"));
                            intent.putExtra("fahsai_data_time_privacy", jObj.getString("message_time_privacy"));
                            intent.putExtra("fahsai_data_msg_privacy", jObj.getString("message_privacy"));
                            // dialog was created before the request, so it is non-null here.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            startActivity(intent);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showtoastandexit("ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing in onDestroy keeps the dialog from outliving its window when the screen
        // finishes or is destroyed mid-request.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
