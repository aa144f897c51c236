/*
 * Lets a signed-in user change a password. onCreate builds the screen only when a network
 * connection is active; otherwise it shows a toast and sends the user to the home screen. A button
 * click strips invisible format characters from the four input fields and joins them with the
 * stored session id into one delimited string. That string is encrypted with MCrypt and posted as
 * a single form field through OkHttp, whose interceptor retries only connect and host-lookup
 * failures, waiting longer each time. The asynchronous callbacks post all UI work to the main
 * thread, where the JSON reply picks an error dialog or a success dialog that closes the screen;
 * failures show a toast and leave for the home screen, and the dialog and httpClient fields are
 * shared between the click handler and these callbacks.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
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

public class activity_passwordchange extends Activity {
    /**
     * Set from requestWindowFeature's result in onCreate; when false, the custom title layout and
     * its exit button are not installed.
     */
    boolean customTitleBar = false;
    ImageButton exitButton;
    private String session_login_status_r = "0";
    /**
     * Read from SharedPreferences in onCreate as "0" when the key was never stored, and replaced
     * on click with a fixed literal if it is empty.
     */
    private String session_login_id_r;
    /**
     * Rebuilt on every click of the change button; okHttpClient_close acts on whichever client the
     * field holds when a callback runs.
     */
    OkHttpClient httpClient;
    /**
     * A new one is created for each click and dismissed by whichever callback path ends that
     * request.
     */
    private ProgressDialog dialog;
    /**
     * Static, so these are shared by every instance of this activity; both are assigned only in
     * onCreate and only when a connection is active.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    /**
     * Posts to the UI thread so it can be called from OkHttp's background callback thread; a null
     * message shows nothing.
     */
    private void showtoast(final String msg) {
        if (msg != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity_passwordchange.this, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Same null rule as showtoast; after the toast it starts the home screen (ACTION_MAIN with
     * CATEGORY_HOME) and finishes this activity.
     */
    private void showtoastandexit(final String msg) {
        if (msg != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity_passwordchange.this, msg, Toast.LENGTH_LONG).show();
                    Intent LaunchActivity = new Intent(Intent.ACTION_MAIN);
                    LaunchActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    LaunchActivity.addCategory(Intent.CATEGORY_HOME);
                    activity_passwordchange.this.startActivity(LaunchActivity);
                    activity_passwordchange.this.finish();

                }
            });
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; its result tells whether the custom
        // title can be installed later with setFeatureInt.
        customTitleBar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_passwordchange);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));
        }
        // Keeps the screen on; the lock screen stays in front of this account screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // getActiveNetworkInfo returns null when no network is active, and the check below treats
        // that the same as a disconnected network.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Any exception thrown while building the screen is caught at the bottom and only printed,
        // leaving the activity open with whatever was set up so far.
        try {
            if (activeNetwork != null && activeNetwork.isConnected()) {

                // The tracker is created only when connected, with exception reporting,
                // advertising-id collection and automatic activity tracking switched on.
                analytics = GoogleAnalytics.getInstance(this);//Tracker มีไว้สำหรับการวิเคราะห์ข้อมูลต่างๆ ของ Google
                tracker = analytics.newTracker("UA-00000000-0");
                tracker.enableExceptionReporting(true);
                tracker.enableAdvertisingIdCollection(true);
                tracker.enableAutoActivityTracking(true);

                // setFeatureInt is only valid when the custom title feature was granted; otherwise
                // the exit button is never looked up or wired.
                if (customTitleBar) {
                    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar_logout);
                    exitButton = (ImageButton) findViewById(R.id.btnExit);
                    exitButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                }
                TextView mTitle = (TextView) findViewById(R.id.title_main);
                mTitle.setText("เปลี่ยนรหัสผ่าน");

                //#################################### รับค่าส่วน Login โดย Session
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                //อ่านค่า session_login_id_r ออกมา
                session_login_id_r = sharedPreferences.getString("session_login_id", "0");
                final EditText usernameEdit = (EditText) findViewById(R.id.txtUsername);
                usernameEdit.setBackgroundResource(R.drawable.fahsai_selector);
                final EditText passwordOldEdit = (EditText) findViewById(R.id.txtPasswordOld);
                passwordOldEdit.setBackgroundResource(R.drawable.fahsai_selector);
                final EditText passwordNew1Edit = (EditText) findViewById(R.id.txtPasswordNew1);
                passwordNew1Edit.setBackgroundResource(R.drawable.fahsai_selector);
                final EditText passwordNew2Edit = (EditText) findViewById(R.id.txtPasswordNew2);
                passwordNew2Edit.setBackgroundResource(R.drawable.fahsai_selector);

                // Both this button and the title bar exit button call onBackPressed, so they act
                // like the system back key.
                Button btnBack = (Button) findViewById(R.id.btnBack);
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                Button btnChangePass = (Button) findViewById(R.id.btnChangePass);
                btnChangePass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setContentView is called after show, so the loading layout replaces the
                        // default content. setCancelable(false) keeps back presses from closing
                        // the dialog while the request is pending.
                        dialog = new ProgressDialog(activity_passwordchange.this);
                        dialog.show();
                        dialog.setContentView(R.layout.dialog_loading);
                        dialog.setCancelable(false);

                        String product_cre_getString_r = usernameEdit.getText().toString().replaceAll("[\\p{Cf}]", "");
                        String product_namesetone_getString_r = passwordOldEdit.getText().toString().replaceAll("[\\p{Cf}]", "");
                        String product_namesettwo_getString_r = passwordNew1Edit.getText().toString().replaceAll("[\\p{Cf}]", "");
                        String product_namesetthree_getString_r = passwordNew2Edit.getText().toString().replaceAll("[\\p{Cf}]", "");
                        /*ถ้าค่าใดไม่มีค่า ให้กำหนดค่าเป็น wju6fgpvjkot */
                        if (session_login_id_r.equals("") || session_login_id_r == null) {
                            session_login_id_r = "wju6fgpvjkot";
                        }
                        if (product_cre_getString_r.equals("") || product_cre_getString_r == null) {
                            product_cre_getString_r = "wju6fgpvjkot";
                        }
                        if (product_namesetone_getString_r.equals("") || product_namesetone_getString_r == null) {
                            product_namesetone_getString_r = "wju6fgpvjkot";
                        }
                        if (product_namesettwo_getString_r.equals("") || product_namesettwo_getString_r == null) {
                            product_namesettwo_getString_r = "wju6fgpvjkot";
                        }
                        if (product_namesetthree_getString_r.equals("") || product_namesetthree_getString_r == null) {
                            product_namesetthree_getString_r = "wju6fgpvjkot";
                        }
                        // The order is session id, username, old password, new password, repeated
                        // new password, with the same separator literal between each pair. For
                        // values a, b, c, d, e the result is a+sep+b+sep+c+sep+d+sep+e, with four
                        // separators.
                        String fahsai_datachain_r = (session_login_id_r + "jkgxjkwjuhv" + product_cre_getString_r + "jkgxjkwjuhv" + product_namesetone_getString_r + "jkgxjkwjuhv" + product_namesettwo_getString_r + "jkgxjkwjuhv" + product_namesetthree_getString_r);

                        MCrypt mcrypt = new MCrypt();//ตัวผู้แปลข้อมูล
                        try {
                            // The encrypted bytes go through MCrypt.bytesToHex and the result
                            // replaces the joined string; if encrypt throws, only the stack trace
                            // is printed and the joined string is posted as built.
                            fahsai_datachain_r = MCrypt.bytesToHex(mcrypt.encrypt(fahsai_datachain_r));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Sets a process-wide system property before the client is built.
                        System.setProperty("http.keepAlive", "false");
                        // A new client is built per click, with 100-second connect, write and read
                        // timeouts. Combined with the retry loop below, one click can wait well
                        // past a single timeout before a callback fires.
                        httpClient = new OkHttpClient.Builder()
                                .connectTimeout(100, TimeUnit.SECONDS)
                                .writeTimeout(100, TimeUnit.SECONDS)
                                .readTimeout(100, TimeUnit.SECONDS)
                                .addInterceptor(new Interceptor() {
                                    @Override
                                    public Response intercept(Chain chain) throws IOException {

                                        // newBuilder().build() yields a request equal to the
                                        // incoming one, and this same object is passed to every
                                        // attempt.
                                        Request originalRequest =
                                                chain.request()
                                                        .newBuilder()
                                                        .build();
                                        // Allows up to 7 attempts. After failed attempt i the
                                        // thread sleeps 2000*i ms, that is 2, 4, 6, 8, 10 and 12
                                        // seconds after attempts 1 to 6, 42 seconds of waiting in
                                        // all; attempt 7's failure is rethrown without a pause.
                                        int mMaxConnection = 7; //<------ กำหนดจำนวนที่ต้องการพยายามเชื่อมต่อใหม่
                                        Response response = null;
                                        // The loop stops at the first attempt that returns a
                                        // response of any HTTP status. Only a failure to reach
                                        // the server causes another attempt.
                                        for (int i = 1; i <= mMaxConnection; i++) {
                                            try {
                                                // Any response, including an HTTP error status, ends
                                                // the loop here. Each other path either throws or
                                                // continues, and the last attempt cannot continue,
                                                // so response is non-null at the return below.
                                                response = chain.proceed(originalRequest);
                                                Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ " + String.valueOf(i));
                                                break;//ถ้าสำเร็จหยุดพยายามเชื่อมต่อทันที
                                            } catch (Exception e) {
                                                // An exception whose message is "Canceled", ignoring
                                                // case, is rethrown at once without a retry.
                                                if ("Canceled".equalsIgnoreCase(e.getMessage())){
                                                    Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                                    throw e;
                                                }
                                                // The request may already have reached the server,
                                                // so it is not sent again.
                                                if (!(e instanceof ConnectException) && !(e instanceof UnknownHostException)) {
                                                    throw e;
                                                }
                                                // On the last allowed attempt the connect failure is
                                                // rethrown, and the enqueued call then ends in
                                                // onFailure below.
                                                if (i >= mMaxConnection) {
                                                    Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                                    throw e;
                                                }
                                                try {
                                                    Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                                    // The pause runs on the thread that executes the
                                                    // enqueued call, not the UI thread; an interrupt
                                                    // during the wait is wrapped in an unchecked
                                                    // RuntimeException.
                                                    Thread.sleep(2000 * i);
                                                    continue;
                                                } catch (InterruptedException interruptedException) {
                                                    throw new RuntimeException(interruptedException);
                                                }
                                            }
                                        }
                                        return response;
                                    }
                                })
                                .retryOnConnectionFailure(true)
                                .build();
                        // The whole encrypted payload travels in the one form field
                        // fahsai_datasend.
                        FormBody body = new FormBody.Builder()
                                .add("fahsai_datasend", fahsai_datachain_r)
                                .build();
                        // The when query value is the current time in milliseconds, so each
                        // request gets a distinct URL.
                        Request request = new Request.Builder()
                                .url("https://www.app-server.example/changepass_mobile_code.php?when=" + System.currentTimeMillis())
                                .post(body)
                                .build();
                        // enqueue returns at once; onFailure or onResponse runs later on a
                        // background thread, which is why each UI change in them is posted with
                        // runOnUiThread.
                        httpClient.newCall(request).enqueue(new Callback() {
                            // Called from onResponse on the background thread with the body text;
                            // parsing and dialogs then happen on the UI thread.
                            void handleResponse(String responseText) {
                                final String responseData = responseText;
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // This is code will executed on UIThread
                                        try {
                                            // A body that is not a JSON object, or one missing
                                            // message_textsayno or message_status, throws
                                            // JSONException and lands in the catch below.
                                            JSONObject object = new JSONObject(responseData);//Parse String ที่ได้จาก PHP

                                            String fahsai_jsondatagetback_r = object.getString("message_textsayno");//ข้อมูลของข้อความหลัก
                                            String fahsai_checksuccess_r = object.getString("message_status");//ข้อมูลว่าเปลี่ยนสำเร็จหรือเปล่า
                                            final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity_passwordchange.this, android.R.style.Theme_Holo_Light));
                                            // The status "no" shows the server's text in a
                                            // closable dialog and keeps the fields as typed for
                                            // another try; "yes" is handled below; any other value
                                            // matches neither branch.
                                            if (fahsai_checksuccess_r.equals("no")) {

                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                confirmDialog.setTitle("ขออภัย");
                                                confirmDialog.setPositiveButton("ปิด", null);
                                                confirmDialog.setMessage(fahsai_jsondatagetback_r);
                                                confirmDialog.show();
                                            }
                                            // On success the four fields are cleared before the
                                            // dialog shows. The dialog cannot be cancelled, so its
                                            // button, which finishes this activity, is the only
                                            // way to close it.
                                            if (fahsai_checksuccess_r.equals("yes")) {
                                                //ล้างค่าในช่องกรอกข้อมูล
                                                usernameEdit.setText("");
                                                passwordOldEdit.setText("");
                                                passwordNew1Edit.setText("");
                                                passwordNew2Edit.setText("");
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                confirmDialog.setTitle("การเปลี่ยนรหัส");
                                                confirmDialog.setCancelable(false);
                                                confirmDialog.setPositiveButton("กลับไปยังหน้าเมนูหลัก",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog, int which) {
                                                                // This dialog parameter shadows the progress dialog
                                                                // field; only finish() is called here.
                                                                finish();
                                                            }

                                                        });
                                                confirmDialog.setMessage(fahsai_jsondatagetback_r);
                                                confirmDialog.show();
                                            }
                                        } catch (JSONException e) {
                                            // Dismissed before the toast because the progress
                                            // dialog was made non-cancelable and would otherwise
                                            // stay on screen.
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            showtoast("ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ");
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Evicts the pool's connections before posting UI work. This path
                                // is reached when the call fails, for example after the
                                // interceptor rethrows the seventh connect failure.
                                okHttpClient_close();//ปิดการเชื่อมต่อหลังเล่น
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // This is code will executed on UIThread

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        Toast.makeText(activity_passwordchange.this, "ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ", Toast.LENGTH_LONG).show();
                                        // Same exit as showtoastandexit: start the home screen and
                                        // finish this activity.
                                        Intent LaunchActivity = new Intent(Intent.ACTION_MAIN);
                                        LaunchActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        LaunchActivity.addCategory(Intent.CATEGORY_HOME);
                                        startActivity(LaunchActivity);
                                        finish();//ปิดตัวเอง
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) {

                                // isSuccessful is true for status codes 200 to 299; only then is
                                // the body read and parsed.
                                if (response.isSuccessful()) {

                                    // 2. ดึงข้อมูล String ออกมาจาก ResponseBody
                                    try {
                                        // string() reads the whole body into memory; an
                                        // IOException while reading leads to the same
                                        // toast-and-exit as a failed call.
                                        handleResponse(response.body().string());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // This is code will executed on UIThread

                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                Toast.makeText(activity_passwordchange.this, "ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                                Intent LaunchActivity = new Intent(Intent.ACTION_MAIN);
                                                LaunchActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                LaunchActivity.addCategory(Intent.CATEGORY_HOME);
                                                startActivity(LaunchActivity);
                                                finish();//ปิดตัวเอง
                                            }
                                        });
                                    } finally {
                                        // The body is closed in finally, both after a successful
                                        // read and after a read error.
                                        response.body().close();
                                    }
                                } else {
                                    // On a status outside 200 to 299, the body is closed unread
                                    // before the user is sent to the home screen.
                                    response.body().close();
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // This is code will executed on UIThread

                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            Toast.makeText(activity_passwordchange.this, "ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                            Intent LaunchActivity = new Intent(Intent.ACTION_MAIN);
                                            LaunchActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            LaunchActivity.addCategory(Intent.CATEGORY_HOME);
                                            startActivity(LaunchActivity);
                                            finish();//ปิดตัวเอง
                                        }
                                    });
                                }
                                // Runs after either branch of onResponse, matching the call in
                                // onFailure, so each finished request evicts the pool once.
                                okHttpClient_close();//ปิดการเชื่อมต่อหลังเล่น
                            }
                        });
                    }
                });
            } else {
                showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
            }
        } catch (Exception e) {
            e.printStackTrace();


        }
    }

    /**
     * Both state callbacks only delegate to super, so none of this screen's own fields are saved
     * here; onCreate reads the session id from SharedPreferences again.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * evictAll closes the connections now idle in the client's pool and does not cancel calls; it
     * uses the httpClient field, which a later click may already have replaced.
     */
    private void okHttpClient_close() {
        Log.i("fahsai", "ปิดการเชื่อมต่อ okHttpClient");
        httpClient.connectionPool().evictAll();
    }

}
