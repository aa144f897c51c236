/*
 * Collects an email and a birth day, month and year, joins them into one delimited string, runs it
 * through MCrypt and hex encoding, and posts it as a single form field to a forgot-password
 * endpoint. onCreate wires the screen only when a network connection is active at start; otherwise
 * it shows a toast and sends the user to the home screen. The submit click builds a fresh
 * OkHttpClient with a retrying interceptor and enqueues the call. The callback hands each result
 * to the UI thread, where the JSON reply chooses between an error alert and a dialog that leads
 * back to the login screen. The progress dialog and httpClient fields are shared between the click
 * handler and the callback, and both are assigned before the call is enqueued.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class activity_forgot extends Activity {

    /**
     * Holds the result of requestWindowFeature; the custom title layout and its exit button are
     * wired only when this is true.
     */
    boolean hasCustomTitle;
    /**
     * A new dialog is created on each submit click, and every callback path dismisses it only
     * after checking that it is still showing.
     */
    private ProgressDialog dialog;
    ImageButton exitButton;
    //Cryptography
    private String fahsai_datasend;
    private control_input control_input;
    /**
     * Static, so every instance of this activity shares it; it stays null if the activity starts
     * without a connection.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    /**
     * Replaced on every submit click, so okHttpClient_close acts on whichever client this field
     * holds when it runs.
     */
    OkHttpClient httpClient;

    /**
     * Evicts the idle pooled connections of the current client once a call has ended; it is called
     * on both the failure and the response paths.
     */
    private void okHttpClient_close() {
        Log.i("fahsai", "ปิดการเชื่อมต่อ okHttpClient");
        httpClient.connectionPool().evictAll();
    }

    /**
     * Posts the toast to the UI thread, so it can be called from any thread; a null message does
     * nothing.
     */
    private void showtoast(final String showmessage) {
        if (showmessage != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity_forgot.this, showmessage, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Same as showtoast, but it also launches the home screen and finishes this activity, so the
     * app leaves the foreground after the message.
     */
    private void showtoastandexit(final String showmessage) {
        if (showmessage != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity_forgot.this, showmessage, Toast.LENGTH_LONG).show();
                    final Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws; the returned
        // flag decides later whether the custom title is installed.
        hasCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_forgot);
        // setStatusBarColor exists only from API 21. The draw-system-bar flag must be set and the
        // translucent flag cleared, or the color is not drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));
        }
        // The same value is passed as flags and as mask, so exactly those bits are switched on and
        // no other window flag is changed.
        getWindow().setFlags(6815872, 6815872);
        control_input = new control_input();

        // Connectivity is checked only once, here; a connection lost later shows up as the
        // request's failure callback instead.
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // The whole setup sits in this try, so an exception thrown partway is only printed and the
        // screen stays partly wired.
        try {
            if (netInfo != null && netInfo.isConnected()) {
                analytics = GoogleAnalytics.getInstance(this);
                tracker = analytics.newTracker("UA-XXXXXXXX-X");
                // Provide unhandled exceptions reports. Do that first after creating the tracker
                tracker.enableExceptionReporting(true);
                // Enable Remarketing, Demographics & Interests reports
                tracker.enableAdvertisingIdCollection(true);
                // Enable automatic activity tracking
                tracker.enableAutoActivityTracking(true);
                // The exit button lives in the custom title layout, so it can only be found and
                // wired after that layout is installed.
                if (hasCustomTitle) {
                    this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar_logout);
                    exitButton = findViewById(R.id.btnExit);
                    exitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                }
                TextView textView = findViewById(R.id.title_main);
                textView.setText("แจ้งลืมรหัส");
                // A missing key defaults to "no". When the stored flag is "yes", Main is started,
                // but this activity is not finished and setup continues below.
                SharedPreferences settings = getApplicationContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                String session_login_status = settings.getString("session_login_status", "no");
                if (session_login_status.equals("yes")) {
                    showtoast("ขอต้อนรับเข้าสู่ระบบฟ้าใส");
                    startActivity(new Intent(activity_forgot.this, Main.class));
                }
                // Views are held in final locals so the anonymous click listener below can capture
                // them.
                final EditText emailText = findViewById(R.id.txtEmail);
                emailText.setBackgroundResource(R.drawable.fahsai_selector);


                // Each of the three spinners gets its own adapter over a string array resource;
                // the click handler treats the prompt entry as no selection.
                final Spinner days_spinner = findViewById(R.id.birth_day_spinner);
                ArrayAdapter<String> days_adapter = new ArrayAdapter<String>(activity_forgot.this, R.layout.spinner_text, getResources().getStringArray(R.array.birth_day_array));
                days_adapter.setDropDownViewResource(R.layout.spinner_text_seletor);
                days_spinner.setAdapter(days_adapter);
                days_spinner.setBackgroundResource(R.drawable.fahsai_selector);

                final Spinner months_spinner = findViewById(R.id.birth_month_spinner);
                ArrayAdapter<String> months_adapter = new ArrayAdapter<String>(activity_forgot.this, R.layout.spinner_text, getResources().getStringArray(R.array.birth_month_array));
                months_adapter.setDropDownViewResource(R.layout.spinner_text_seletor);
                months_spinner.setAdapter(months_adapter);
                months_spinner.setBackgroundResource(R.drawable.fahsai_selector);

                final Spinner years_spinner = findViewById(R.id.birth_year_spinner);
                ArrayAdapter<String> years_adapter = new ArrayAdapter<String>(activity_forgot.this, R.layout.spinner_text, getResources().getStringArray(R.array.birth_year_array));
                years_adapter.setDropDownViewResource(R.layout.spinner_text_seletor);
                years_spinner.setAdapter(years_adapter);
                years_spinner.setBackgroundResource(R.drawable.fahsai_selector);

                final Button forgotButon = findViewById(R.id.btnForgotPassword);
                forgotButon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //delete invisible format characters
                        String email = emailText.getText().toString().replaceAll("[\\p{Cf}]", "");
                        String birth_day = days_spinner.getSelectedItem().toString();
                        String birth_month = months_spinner.getSelectedItem().toString();
                        String birth_year = years_spinner.getSelectedItem().toString();


                        if (email.equals("") || email == null) {
                            email = "wju6fgpvjkot";
                        }

                        // The spinner's prompt text counts as missing just like an empty string.
                        if (birth_day.equals("") || birth_day == null || birth_day.equals("กรุณาระบุข้อมูล")) {
                            birth_day = "wju6fgpvjkot";
                        }

                        if (birth_month.equals("") || birth_month == null || birth_month.equals("กรุณาระบุข้อมูล")) {
                            birth_month = "wju6fgpvjkot";
                        }

                        if (birth_year.equals("") || birth_year == null || birth_year.equals("กรุณาระบุข้อมูล")) {
                            birth_year = "wju6fgpvjkot";
                        }

                        // Four fields joined by one fixed separator give three separators in every
                        // payload, in the order email, day, month, year.
                        fahsai_datasend = email + "jkgxjkwjuhv" + birth_day + "jkgxjkwjuhv" + birth_month + "jkgxjkwjuhv" + birth_year;

                        // The encrypt result goes through MCrypt.bytesToHex, so the posted field
                        // is hex text and not raw bytes.
                        MCrypt mcrypt = new MCrypt();
                        try {
                            fahsai_datasend = MCrypt.bytesToHex(mcrypt.encrypt(fahsai_datasend));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // setCancelable(false) stops the back key from closing the loading dialog,
                        // so only the callback paths dismiss it.
                        dialog = new ProgressDialog(activity_forgot.this);
                        dialog.show();
                        dialog.setContentView(R.layout.dialog_loading);
                        dialog.setCancelable(false);
                        // This is a process-wide system property, so it applies beyond this one
                        // request.
                        System.setProperty("http.keepAlive", "false");
                        //ตั้งค่า OkHttp ตอนเชื่อมต่อ
                        httpClient = new OkHttpClient.Builder().
                                connectTimeout(100, TimeUnit.SECONDS).
                                writeTimeout(100, TimeUnit.SECONDS).
                                readTimeout(100, TimeUnit.SECONDS).
                                addInterceptor(new Interceptor() {
                                    @Override
                                    public Response intercept(Chain chain) throws IOException {
                                        // Retries the same request up to seven times, sleeping
                                        // attempt times 2000 ms after each failure: 2, 4, 6, 8, 10
                                        // and 12 s, so 42 s of waiting before the seventh failure
                                        // is rethrown. This runs on OkHttp's background thread,
                                        // not the UI thread.
                                        Request newRequest = chain.request().newBuilder().build();
                                        int maxTries = 7;
                                        int attempt = 1;
                                        Response response = null;
                                        while (attempt <= maxTries) {
                                            try {
                                                response = chain.proceed(newRequest);
                                                // Logged only after proceed returns, so the number
                                                // shown is the attempt that succeeded.
                                                Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ " + String.valueOf(attempt));
                                                break;
                                            } catch (Exception e) {
                                                // An exception whose message is "Canceled" stops the
                                                // retries at once instead of waiting for another
                                                // try.
                                                if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                                    Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                                    throw e;
                                                } else {
                                                    if (attempt < maxTries) {
                                                        try {
                                                            Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                                            Thread.sleep(attempt * 2000);
                                                        } catch (InterruptedException e1) {
                                                            // Wraps the interruption in an unchecked exception,
                                                            // which ends the retry loop.
                                                            throw new RuntimeException(e1);
                                                        }
                                                        attempt++;
                                                    } else {
                                                        Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                                        throw (e);
                                                    }
                                                }
                                            }
                                        }
                                        // The loop ends only by break after a successful proceed
                                        // or by a throw, so response is set whenever this line is
                                        // reached.
                                        return response;
                                    }
                                }).
                                retryOnConnectionFailure(true).
                                build();
                        //ตั้งค่า Post ฟิล Android
                        RequestBody formBody = new FormBody.Builder().
                                add("fahsai_datasend", fahsai_datasend).
                                build();
                        //ทำการ Request
                        Request request = new Request.Builder().
                                url("https://www.app-backend.example/forgot_mobile.php?when=" + System.currentTimeMillis()).
                                post(formBody).
                                build();
                        //ทำการเชื่อมต่อ
                        httpClient.newCall(request).enqueue(new Callback() {
                            // Runs on a background thread once the interceptor has given up or the
                            // call fails. It frees the pool, then moves to the UI thread to drop
                            // the dialog and leave for the home screen.
                            @Override
                            public void onFailure(Call call, IOException e) {
                                //ปิดการเชื่อมต่อ
                                okHttpClient_close();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        Toast.makeText(activity_forgot.this, "ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ", Toast.LENGTH_LONG).show();
                                        final Intent intent = new Intent(Intent.ACTION_MAIN);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addCategory(Intent.CATEGORY_HOME);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }

                            // The body string is already read on the background thread; parsing
                            // and every dialog run on the UI thread. A reply missing either key
                            // throws JSONException, which shows a toast and leaves the activity
                            // open.
                            void handleBody(final String responseText) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            JSONObject jsonRootObject = new JSONObject(responseText);
                                            String message_textsayno = jsonRootObject.getString("message_textsayno");
                                            String message_status = jsonRootObject.getString("message_status");
                                            // Used only for the "no" branch; the "yes" branch
                                            // makes its own builder. The theme wrapper gives both
                                            // dialogs the Holo Light style.
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity_forgot.this, android.R.style.Theme_Holo_Light));
                                            if (message_status.equals("no")) {
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                builder.setTitle("ขออภัย");
                                                builder.setPositiveButton("ปิด", null);
                                                builder.setMessage(message_textsayno);
                                                builder.show();
                                                // Only the email is cleared after a rejection; the
                                                // spinner choices stay as they were for the next
                                                // try.
                                                emailText.setText("");
                                            }
                                            if (message_status.equals("yes")) {
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                final AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(activity_forgot.this, android.R.style.Theme_Holo_Light));
                                                ad.setTitle("ข้อแนะนำ");
                                                // Not cancelable, so the only way out of this dialog
                                                // is the button that goes to the login screen.
                                                ad.setCancelable(false);
                                                ad.setMessage(message_textsayno);
                                                ad.setPositiveButton("กลับไปยังหน้า Login", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                        // CLEAR_TOP removes any activities above an existing
                                                        // login screen in the task, and finish closes this
                                                        // screen so back does not return here.
                                                        final Intent intent = new Intent(activity_forgot.this, activity_login.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.addCategory(Intent.CATEGORY_HOME);
                                                        startActivity(intent);
                                                        finish();
                                                    }

                                                });
                                                ad.show();
                                            }
                                        } catch (JSONException e) {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            Toast.makeText(activity_forgot.this, "ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                // isSuccessful covers codes 200 to 299; any other code is treated
                                // as a server error. okHttpClient_close runs after either branch.
                                if (response.isSuccessful()) {
                                    try {
                                        // string() reads the whole body into memory. handleBody
                                        // only posts a runnable holding that text, so closing the
                                        // body afterwards is fine.
                                        handleBody(response.body().string());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                Toast.makeText(activity_forgot.this, "ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                                final Intent intent = new Intent(Intent.ACTION_MAIN);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addCategory(Intent.CATEGORY_HOME);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                    } finally {
                                        // Runs whether reading succeeded or threw, so the response
                                        // stream is released on every successful-status path.
                                        response.body().close();  // close response stream
                                    }
                                } else {
                                    // The error body is closed without being read, because only
                                    // the status code is used here.
                                    response.body().close();  // close response stream
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            Toast.makeText(activity_forgot.this, "ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                            final Intent intent = new Intent(Intent.ACTION_MAIN);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addCategory(Intent.CATEGORY_HOME);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                }
                                //ทำการปิดการเชมต่อ
                                okHttpClient_close();
                            }
                        });
                    }
                });
                // Does the same as the title-bar exit button: both hand off to onBackPressed.
                final Button BackButon = findViewById(R.id.btnBack);
                BackButon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            } else {
                // Without a connection at start, none of the views are wired and the user is sent
                // to the home screen.
                showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
            }
        } catch (Exception e) {
            // Any setup failure is only printed; no message is shown to the user.
            e.printStackTrace();
        }

    }

    /**
     * Only calls super, so the framework's default restores saved view state, such as the email
     * text and the spinner choices.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Only calls super, so the framework saves the state of views that have ids and nothing else
     * is kept.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
