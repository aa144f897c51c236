/*
 * Shows a screen that posts a form request to a server and displays the HTML text returned under
 * the JSON key message_howto, or sends the user to the home screen when the request fails.
 * onCreate sets up the window, checks connectivity, starts Google Analytics, shows a blocking
 * loading dialog, builds an OkHttp client with a retrying interceptor and enqueues the call. The
 * OkHttp callbacks run off the UI thread, so each view change, dialog dismissal and toast is
 * posted with runOnUiThread. The loading dialog is shared state: onCreate shows it and each
 * callback path dismisses it.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class activity_update extends Activity {

    //---google analytics
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    //----
    boolean customTitle;
    /**
     * Created in onCreate only when the network check passes; okHttpClient_close dereferences it,
     * so it is called only from the request callbacks, after the client exists.
     */
    OkHttpClient httpClient;
    /**
     * Each dismissal of this dialog checks isShowing first, so a second dismissal does nothing.
     */
    ProgressDialog dialog;
    ImageButton exitButton;

    public static final int HTTP_POST_OK = 1;
    public static final int HTTP_POST_ERROR = 2;
    private String resultServer;
    private Thread thread;

    ShowHtml htmlFormatter = new ShowHtml(); //เพื่อเรียก method การแสดงผล ข้อความ Html จาก Server

    /**
     * Evicts pooled connections so none stay open after the single request ends; called both from
     * onFailure and at the end of onResponse.
     */
    final void okHttpClient_close() {//-------ปิดการเชื่อมต่อ okHttpClient
        Log.i("fahsai", "ปิดการเชื่อมต่อ okHttpClient");
        httpClient.connectionPool().evictAll();
    }

    /**
     * Does nothing for a null message; otherwise the toast is posted to the UI thread, so it can
     * be called from OkHttp's background thread.
     */
    private void showtoast(final String message) { // ทำให้สามารถ  Toast message ได้จาก thread อื่น
        if(message != null) {
            runOnUiThread(new Runnable() {// ถ้าไม่ใช้ runOnUIThread ตัว Toast จะไม่แสดงผล
                public void run() {
                    Toast.makeText(activity_update.this, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Like showtoast, but after the toast it opens the home screen and finishes this activity; a
     * null message skips both the toast and the exit.
     */
    final void showtoastandexit(final String message) {// ทำให้สามารถ   Toast message แล้วกลับไปหน้า Home ได้ จาก thread อื่น
        if(message != null) {
            runOnUiThread(new Runnable() {// ถ้าไม่ใช้ runOnUIThread ตัว Toast จะไม่แสดงผล
                public void run() {
                    Toast.makeText(activity_update.this, message, Toast.LENGTH_LONG).show();

                    // ACTION_MAIN with CATEGORY_HOME resolves to the device home screen, not to
                    // another screen of this app.
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);
                    finish();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Button backButton;

        // requestWindowFeature must run before setContentView or the window rejects the feature;
        // its result decides whether the custom title is set up later.
        customTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_update);
        //------ทำให้ระบบ Window เปลี่ยน สีให้เป็นไปตาม Resource color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Drawing system bar backgrounds and clearing translucent status are both needed for
            // setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor((ContextCompat.getColor(this, R.color.bluedark))); // ไปเลือก Resource color ให้ เข้ากับ สี application
        }
        //----------------------
        // เปิดหน้าจอค้างไว้ และแสดงผลบน lock screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // -------- ตรวจสอบการเชื่อมต่อ internet
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which the next check
        // treats like a disconnected one.
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();

        try{
            // Without a connection no request is made; the user gets a message and is sent home.
            if (netInfo != null && netInfo.isConnected()) {

                //---------- initiate Google Analytics
                analytics= GoogleAnalytics.getInstance(this);// set an instance of analytics
                tracker = analytics.newTracker("UA-00000000-0");
                tracker.enableExceptionReporting(true);
                tracker.enableAdvertisingIdCollection(true);
                tracker.enableAutoActivityTracking(true);

                if(customTitle){
                    // setFeatureInt comes after setContentView so the custom title layout, and the
                    // btnExit view inside it, exist for findViewById.
                    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_titlebar_logout);
                    exitButton = (ImageButton)findViewById(R.id.btnExit);//anyway at custom titlebar
                    exitButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                }
                TextView title_main =(TextView) findViewById(R.id.title_main); // just change static text top-menu
                title_main.setText("รายงานการพัฒนา");

                TextView data_version_test =(TextView) findViewById(R.id.data_version_test);
                String version_test = this.getResources().getString(R.string.fahsai_test_version);// the value comes from value folder .xml string resource
                // The test-build label shows only when the string resource is exactly yes; any
                // other value hides the label and its space with GONE.
                if(version_test.equals("yes")) { //ใน strings.xml of Resources
                    data_version_test.setText("(เวอร์ชั่นสำหรับใช้ทดสอบ)");
                } else{
                    data_version_test.setVisibility(View.GONE);
                }
                // The dialog is shown first and then given the loading layout; being not
                // cancelable, the back key cannot close it, so only the request callbacks dismiss
                // it.
                dialog = new ProgressDialog(this);
                dialog.show();
                dialog.setContentView(R.layout.dialog_loading);
                dialog.setCancelable(false);

                final TextView data_howto =(TextView) findViewById(R.id.data_howto);
                backButton = (Button) findViewById(R.id.btnBack);
                backButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                getApplicationContext().getSharedPreferences("SHARE_NAME", 0).getString("session_login_id", "0");

                //------- ปิด keep-alive ก่อนเรียก OkHttp
                System.setProperty("http.keepAlive", "false");

                // The connect, write and read timeouts are 100 seconds each and apply to every
                // attempt made by the interceptor below.
                httpClient = new OkHttpClient.Builder()
                                .connectTimeout(100, TimeUnit.SECONDS)
                                .writeTimeout(100, TimeUnit.SECONDS)
                                .readTimeout(100, TimeUnit.SECONDS)
                    //-----ลองเชื่อมต่อใหม่ได้สูงสุด 7 ครั้ง โดยรอนานขึ้นทุกครั้ง
                    .addInterceptor(new Interceptor() {
                        // Retries the whole request for up to seven attempts. A failure whose
                        // message is Canceled, from call.cancel, is rethrown at once; any other
                        // failure sleeps 2000 ms times the attempt number and tries again, so
                        // waits run 2, 4, 6, 8, 10 and 12 seconds, 42 seconds in all, before the
                        // seventh failure is rethrown.
                        public Response intercept(Chain chain) throws IOException {
                            Response response = null;
                            boolean responseOK = false;
                            Request request = chain.request().newBuilder().build();
                            int tryCount = 1;
                            while (tryCount <=7 ) {
                                try {
                                    // A response with any HTTP status counts as success here; only
                                    // exceptions cause a retry, and the status is judged later in
                                    // onResponse.
                                    response = chain.proceed(request);
                                    responseOK = true;
                                    Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ "+tryCount);
                                } catch (Exception e) {
                                    if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                        //เรียกจาก call.cancel();
                                        Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                        throw e;
                                    } else {
                                        if (tryCount >= 7) {
                                            Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                            throw e;// หมดโอกาสที่จะ retry
                                        } else {
                                            try {
                                                Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                                Thread.sleep(2000 * tryCount);
                                                tryCount++;
                                            } catch (InterruptedException e1) {
                                                // An interrupt during the wait ends retrying by
                                                // turning into an unchecked exception.
                                                throw new RuntimeException(e1);
                                            }
                                        }
                                    }
                                }
                                if (responseOK) {
                                    break;// -----there have a response............
                                }
                            }
                            // Non-null here: the loop is left only by the break after a response,
                            // otherwise it throws.
                            return response;
                        }
                    })

                    .retryOnConnectionFailure(true)
                    .build();

                FormBody formBody = new FormBody.Builder()
                        .add("555", "555") // some random field
                        .build();

                Request request = new Request.Builder()
                        .url("https://www.app-server.example/update_mobile_code.php")
                        .post(formBody)
                        .build();

                // enqueue ทำงานแบบ asynchronous ใน background thread
                // Server ตอบกลับเป็น JSON ที่มีข้อความ Html
                httpClient.newCall(request).enqueue(new Callback() {
                    // Called on the worker thread with the body already read; JSON parsing and
                    // view updates are posted together to the UI thread. A missing message_howto
                    // key or invalid JSON raises JSONException, which dismisses the dialog and
                    // sends the user home; an empty value is replaced by a fixed notice.
                    void processBody(final String body) {

                        //stuff that updates ui
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(body);// สร้าง objects จาก response body
                                    String result = json.getString("message_howto");
                                    result = (result.equals(""))?"ยังไม่มีบทความในระบบ":result;
                                    if (dialog.isShowing()){ dialog.dismiss();	 }
                                    // LinkMovementMethod makes links inside the rendered HTML
                                    // clickable, and setLinkTextColor colours them from a
                                    // resource.
                                    data_howto.setText(htmlFormatter.fromHtml(result)); // แสดง html ใน TextView
                                    data_howto.setLinkTextColor(ContextCompat.getColor(activity_update.this, R.color.textlink));// .xml resource color-hex code
                                    data_howto.setMovementMethod(LinkMovementMethod.getInstance());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (dialog.isShowing()){ dialog.dismiss();	 }
                                    showtoastandexit("ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ");
                                }
                            }
                        });//runOnUiThread
                    }
                    @Override
                    public void onFailure(Call call, IOException e) {
                        okHttpClient_close();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(activity_update.this, "ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ", Toast.LENGTH_LONG).show();
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.addCategory(Intent.CATEGORY_HOME);
                                startActivity(i);
                                finish();
                            }
                        });//runOnUiThread

                    }
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            try {
                                processBody(response.body().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        Toast.makeText(activity_update.this, "ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                        Intent i = new Intent(Intent.ACTION_MAIN);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.addCategory(Intent.CATEGORY_HOME);
                                        startActivity(i);
                                        finish();
                                    }
                                });

                            }finally {
                                // Closes the body even when reading it failed, releasing the
                                // connection before okHttpClient_close runs.
                                response.body().close();
                            }
                        } else {
                            response.body().close();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (dialog.isShowing()){ dialog.dismiss(); }
                                    Toast.makeText(activity_update.this, "ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                    Intent i = new Intent(Intent.ACTION_MAIN);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addCategory(Intent.CATEGORY_HOME);
                                    startActivity(i);
                                    finish();
                                }
                            });
                        }
                        // Runs after either branch once the body is closed; the UI runnables
                        // posted above may still be pending at this point.
                        okHttpClient_close();
                    }
                });// end of OkHttpClient asynchronous task
            }else{
                showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Both state callbacks only defer to the superclass; none of this class's fields are saved, so
     * the request is sent again whenever onCreate runs.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }
}
