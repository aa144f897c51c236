/*
 * Loads the signed-in member's profile from a web service into a name field, four spinners and an
 * e-mail label, then lets the member send edited values back. When a network is connected,
 * onCreate reads the member id and token from the "SHARE_NAME" preferences, joins them with a
 * fixed separator, encrypts the result with MCrypt into hex, and posts it as the form field
 * fahsai_datasend. The OkHttp callback fills the form on the UI thread from the JSON reply. The
 * update button builds a seven-part string the same way, saves the chosen values to the same
 * preferences, posts them, and shows the server's message in an AlertDialog. Both requests share
 * the httpClient and dialog fields; on a network failure or a non-2xx reply the activity opens the
 * home screen and finishes.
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
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All work starts in onCreate and in the listeners and callbacks it registers; the fields below
 * carry values between those callbacks.
 */
public class activity_useredit extends Activity {
    /*- - - - - - - - - - - - - - - - GA - - - - - - - - - - - - - - - - - -*/
    public static GoogleAnalytics analytics;
    /**
     * Created in onCreate with exception reporting, advertising-id collection and automatic
     * activity tracking all turned on.
     */
    public static Tracker tracker;

    /*- - - - - - - - - - - - - - - - - ตัวแปร SharePoint - - - - - - - - - - - - - - - - - - */
    private ProgressDialog dialog;
    /**
     * Read from "session_login_id" with a default of "0"; an empty or "0" value is replaced by a
     * fixed filler before it goes into the encrypted payload.
     */
    private String session_login_id_r; // รหัสสมาชิก
    private String session_login_status_r = "0"; // สถานะ Login
    /**
     * Read from "session_fahsai_token" with a default of "-"; it is always the last part of both
     * the load payload and the update payload.
     */
    private String session_fahsai_token; // รหัสยืนยัน
    private String session_login_name_r; // ชื่อ
    private String session_login_provice_r; // จังหวัด

    /*- - - - - - - - - - - - - - - - - - - - ตัวแปร Control - - - - - - - - - - - - - - - - - */
    OkHttpClient httpClient;
    /**
     * Holds the result of requestWindowFeature; when false, the custom title layout is not
     * installed and the exit button is not wired.
     */
    boolean customTitle;
    ImageButton exitButton;

    /**
     * These seven strings come straight from the load reply's email_* fields; city, height, weight
     * and worm are later parsed as spinner positions, and status decides whether city is used at
     * all.
     */
    String str_getuser_name;
    String str_getuser_city;
    String str_getuser_height;
    String str_getuser_weight;
    String str_getuser_worm;
    String str_getuser_mail;
    String str_getuser_status;

    /**
     * Used only in the update click, to filter the typed name before it is both sent and saved.
     */
    private control_input control_input;

    public static final int HTTP_POST_OK = 1;
    public static final int HTTP_POST_ERROR = 2;

    //- - - - - - - - - - - - - ReRoveOKhttpClient - - - - - - - - - - - -
    final void okHttpClient_close(){
        // Called from each success and failure callback, so the pool is emptied after every
        // request.
        Log.i("fahsai","ปิดการเชื่อมต่อ okHttpClient");
        httpClient.connectionPool().evictAll();
    }

    /**
     * Posts the toast through runOnUiThread, so it can be called from OkHttp's worker threads; a
     * null message shows nothing.
     */
    private void showtoast(final String txtSay) {

        if (txtSay != null) {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(activity_useredit.this, txtSay, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Shows the message, then brings the launcher forward with ACTION_MAIN and CATEGORY_HOME and
     * finishes this activity; a null message does nothing, and the activity stays open.
     */
    final void showtoastandexit(final String txtSay) {

        if (txtSay != null) {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(activity_useredit.this, txtSay, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws; the
        // call order here is required.
        customTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_useredit);

        /*- - - - - - - - - - - - - - - - Status Bar - - - - - - - - - - - - - - - - -*/
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));
        }
        // Keeps the screen on; the lock screen stays in front of this account screen. Only these
        // four bits change.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Created before the network check, so the update click can use it whenever the connected
        // branch has wired the button.
        control_input = new control_input();

        /*- - - - - - - - - - - - - - - - - - -  เช็ค network  - - - - - - - - - - - - - - - - - - - - - - - - - - */
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active; the null check below keeps
        // that case out of isConnected.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Catches any exception thrown during the synchronous setup; it is only printed, and every
        // step after the throw is skipped, so some listeners may never be attached.
        try
        {
            // Both a null network and a disconnected one go to the else branch at the end, which
            // toasts and leaves to the home screen without making any request.
            if (networkInfo != null && networkInfo.isConnected())
            {
                /*- - - - - - - GoogleAnalytics - - - - - - - - */
                analytics = GoogleAnalytics.getInstance(activity_useredit.this);
                tracker = analytics.newTracker("UA-XXXXXXXX-X"); // Send hits to tracker id UA-XXXX-Y
                tracker.enableExceptionReporting(true);
                tracker.enableAdvertisingIdCollection(true);
                tracker.enableAutoActivityTracking(true);

                /*- - - - - - - - - - - - - - - - - - - - - - - แถบ Title - - - - - - - - - - - - - - - - - - */
                if (customTitle){
                    // btnExit lives in custom_titlebar_logout, so it is looked up only after that
                    // layout has been installed as the title.
                    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar_logout);

                    exitButton  = (ImageButton)findViewById(R.id.btnExit);
                    exitButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            onBackPressed();
                        }});
                }
                TextView text = (TextView) findViewById(R.id.title_main);
                text.setText("แก้ไขข้อมูลส่วนตัว");

                //- - - - - - - - - - - - - - -SharePoint- - - - - - - - - - - - - - - - - - -
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("SHARE_NAME",Context.MODE_PRIVATE);
                session_login_id_r = prefs.getString("session_login_id", "0"); // รหัสสมาชิก
                session_fahsai_token  = prefs.getString("session_fahsai_token", "-"); // รหัส Token

                //- - - - - - - - -ประกาศ ID - - - - - - - - - - - - - -
                final EditText txtUserName = (EditText) findViewById(R.id.txtName);
                txtUserName.setBackgroundResource(R.drawable.fahsai_selector);
                final Spinner proviceSpinner = (Spinner) findViewById(R.id.provice_spinner);
                // Each spinner is filled from a string-array resource. The loaded profile is
                // applied by position in these arrays, while the update sends the selected item's
                // text, so the array order has to match the positions the server stores.
                ArrayAdapter proviceAdapter = new ArrayAdapter(activity_useredit.this, R.layout.spinner_text, getResources().getStringArray(R.array.provice_array));
                proviceAdapter.setDropDownViewResource(R.layout.spinner_text_seletor);
                proviceSpinner.setAdapter(proviceAdapter);
                proviceSpinner.setBackgroundResource(R.drawable.fahsai_selector);

                final Spinner heightSpinner = (Spinner) findViewById(R.id.height_spinner);
                ArrayAdapter heightAdapter = new ArrayAdapter(activity_useredit.this, R.layout.spinner_text, getResources().getStringArray(R.array.height_array));
                heightAdapter.setDropDownViewResource(R.layout.spinner_text_seletor);
                heightSpinner.setAdapter(heightAdapter);
                heightSpinner.setBackgroundResource(R.drawable.fahsai_selector);

                final Spinner weightSpinner = (Spinner) findViewById(R.id.weight_spinner);
                ArrayAdapter weightAdapter = new ArrayAdapter(activity_useredit.this, R.layout.spinner_text, getResources().getStringArray(R.array.weight_array));
                weightAdapter.setDropDownViewResource(R.layout.spinner_text_seletor);
                weightSpinner.setAdapter(weightAdapter);
                weightSpinner.setBackgroundResource(R.drawable.fahsai_selector);

                final Spinner wormSpinner = (Spinner) findViewById(R.id.worm_spinner);
                ArrayAdapter wormAdapter = new ArrayAdapter(activity_useredit.this, R.layout.spinner_text, getResources().getStringArray(R.array.worm_array));
                wormAdapter.setDropDownViewResource(R.layout.spinner_text_seletor);
                wormSpinner.setAdapter(wormAdapter);
                wormSpinner.setBackgroundResource(R.drawable.fahsai_selector);

                final TextView UserEmail = (TextView) findViewById(R.id.useremail);

                // An empty id or the "0" default is swapped for the fixed filler, so the joined
                // payload never starts with an empty part.
                if(session_login_id_r.equals("") || session_login_id_r==null || session_login_id_r.equals("0")){
                    session_login_id_r = "wju6fgpvjkot";
                }
                // The same swap applies to an empty token or to the "-" default.
                if(session_fahsai_token.equals("") || session_fahsai_token==null || session_fahsai_token.equals("-")){
                    session_fahsai_token = "wju6fgpvjkot";
                }

                // The payload is the id, the separator and the token run together; for id "12" and
                // token "T" it is "12jkgxjkwjuhvT".
                final String USERID_ENCTRYPT = session_login_id_r+"jkgxjkwjuhv"+session_fahsai_token;
                MCrypt mcrypt = new MCrypt();
                String share_str_encry_userid = USERID_ENCTRYPT;
                // If encrypt throws, the exception is only printed, and share_str_encry_userid
                // keeps the joined text unencrypted, which is what then gets posted.
                try {
                    share_str_encry_userid = MCrypt.bytesToHex(mcrypt.encrypt(USERID_ENCTRYPT));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sets the process-wide http.keepAlive system property, not a setting of this one
                // client.
                System.setProperty ("http.keepAlive", "false");
                // Connect, write and read each get 100 seconds, so one attempt can wait up to that
                // long at each stage before the interceptor sees a failure.
                httpClient = new OkHttpClient.Builder()
                        .connectTimeout(100, TimeUnit.SECONDS)
                        .writeTimeout(100,TimeUnit.SECONDS)
                        .readTimeout(100, TimeUnit.SECONDS)
                        .addInterceptor(new Interceptor(){
                            @Override
                            public okhttp3.Response intercept(Chain chain) throws IOException
                            {
                                // Rebuilds the request once; the same request object is reused for
                                // every attempt.
                                okhttp3.Request request  = chain.request().newBuilder().build();
                                okhttp3.Response response = null;
                                // Up to seven attempts. Only an exception triggers a retry, since
                                // an HTTP error reply still returns a response and breaks the
                                // loop. After failed attempt i it sleeps 2000*i ms, so failures 1
                                // to 6 add 2+4+6+8+10+12 = 42 seconds of waiting before the
                                // seventh failure is rethrown.
                                for (int i = 1; i <= 7; i++){
                                    try{
                                        response = chain.proceed(request);
                                        Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ "+i);
                                        break;
                                    }
                                    catch(Exception e){
                                        // A failure whose message is "Canceled", in any letter
                                        // case, is rethrown at once, so a cancelled call never
                                        // sleeps or retries.
                                        if("Canceled".equalsIgnoreCase(e.getMessage())){
                                            Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                            throw e;
                                        }
                                        // On the seventh failure the last exception propagates; an
                                        // IOException arrives in the callback's onFailure.
                                        if (i >= 7){
                                            Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                            throw e;
                                        }
                                        try {
                                            Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                            // The sleep blocks the OkHttp worker thread running
                                            // this call, not the UI thread.
                                            Thread.sleep(2000 * i );
                                        } catch (InterruptedException ex) {
                                            // An interrupted sleep is wrapped in an unchecked
                                            // RuntimeException instead of going on to the next
                                            // attempt.
                                            throw new RuntimeException(ex);
                                        }
                                    }
                                }

                                // The loop ends only through break after proceed returned, or
                                // through a throw, so a response returned from here is the one
                                // that proceed produced.
                                return response;
                            }
                        })
                        .retryOnConnectionFailure(true)
                        .build();

                // The only form field is fahsai_datasend, carrying the hex string, or the
                // unencrypted fallback if encryption threw.
                FormBody formBody = new FormBody.Builder()
                        .add("fahsai_datasend", share_str_encry_userid)
                        .build();

                okhttp3.Request request = new okhttp3.Request.Builder()
                        .url("https://www.userservice.example/getuser_mobile_code_20190324.php")
                        .post(formBody)
                        .build();
/*- - - - - - - - - - - - - - - - -getuser - - - - - - - - - - - - - - - - - - -*/
                dialog = new ProgressDialog(activity_useredit.this);
                // ProgressDialog sets up its own layout when it is first shown, so the custom
                // loading layout is set after show() to replace it; setCancelable(false) keeps
                // Back from closing it while the load runs.
                dialog.show();
                dialog.setContentView(R.layout.dialog_loading);
                dialog.setCancelable(false);

                // enqueue returns at once and runs the callback on an OkHttp background thread;
                // that is why every UI change below goes through runOnUiThread.
                httpClient.newCall(request).enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure, including the interceptor's final rethrow, empties
                        // the pool first, then closes the dialog, shows a connection message, goes
                        // home and finishes.
                        okHttpClient_close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog.isShowing())
                                    dialog.dismiss();
                                Toast.makeText(activity_useredit.this, "ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) {

                        // isSuccessful is true only for status codes 200 to 299; other codes take
                        // the else branch further down.
                        if (response.isSuccessful()) {

                            try
                            {
                                // The whole body is read on the background thread before posting,
                                // so the UI runnable works only on this string; a read error lands
                                // in the IOException catch.
                                final String myResponse = response.body().string();

                                activity_useredit.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The plain-text replies "db_error", "camp" and "none" are
                                        // checked before any JSON parsing; each leaves the screen
                                        // through showtoastandexit, and any other text is parsed
                                        // as JSON.
                                        if(myResponse.equals("db_error")){
                                            if (dialog.isShowing())
                                                dialog.dismiss();
                                            showtoastandexit("ขอโทษนะคะ ปัญหาการเชื่อมต่อ Database ของฟ้าใส (กรุณาติดต่อ Fanpage : Skyclear App)");
                                        }
                                        else if(myResponse.equals("camp") || myResponse.equals("none")){
                                            if (dialog.isShowing())
                                                dialog.dismiss();
                                            showtoastandexit("ขอโทษนะคะ ข้อมูลผิดพลาด");
                                        }
                                        else {
                                            try {
                                                // getString throws JSONException when a key is
                                                // missing, so a reply without all seven email_* keys
                                                // ends in the catch below.
                                                JSONObject obj = new JSONObject(myResponse);

                                                str_getuser_name = obj.getString("email_name");
                                                str_getuser_city = obj.getString("email_city");
                                                str_getuser_height = obj.getString("email_height");
                                                str_getuser_weight = obj.getString("email_weight");
                                                str_getuser_worm = obj.getString("email_worm");
                                                str_getuser_mail = obj.getString("email_mail");
                                                str_getuser_status = obj.getString("email_status");

                                                txtUserName.setText(str_getuser_name);
                                                // A status of "0" puts the province spinner at
                                                // position 0 and ignores email_city; any other
                                                // status parses email_city as the position.
                                                if(str_getuser_status.equals("0")){
                                                    proviceSpinner.setSelection(0);
                                                }
                                                else{
                                                    // A non-numeric city, height, weight or worm value
                                                    // throws NumberFormatException, which is caught
                                                    // together with the JSON errors.
                                                    proviceSpinner.setSelection(Integer.parseInt(str_getuser_city));
                                                }

                                                heightSpinner.setSelection(Integer.parseInt(str_getuser_height));
                                                weightSpinner.setSelection(Integer.parseInt(str_getuser_weight));
                                                wormSpinner.setSelection(Integer.parseInt(str_getuser_worm));
                                                // The e-mail is shown as read-only text with a label
                                                // prefix; it is not part of the update payload.
                                                UserEmail.setText("E-mail : " + str_getuser_mail);

                                                // The dialog closes only after every field is set;
                                                // if a parse throws partway through, the fields
                                                // filled before it keep their new values and the
                                                // catch closes the dialog instead.
                                                if (dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }

                                            }
                                            catch (JSONException | NumberFormatException e)
                                            {
                                                // A bad reply only shows a toast, and the activity
                                                // stays open, unlike the network and HTTP-status
                                                // failures, which leave to the home screen.
                                                if (dialog.isShowing())
                                                    dialog.dismiss();
                                                showtoast("ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ");
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                });
                            } catch (IOException e) {
                                // An error while reading the body is treated like a send failure:
                                // the dialog closes, a toast shows, and the activity goes home and
                                // finishes.
                                e.printStackTrace();
                                activity_useredit.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                        Toast.makeText(activity_useredit.this, "ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addCategory(Intent.CATEGORY_HOME);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                            finally {
                                // The finally block closes the body on both the read and the
                                // failed-read paths.
                                response.body().close();
                            }
                        } else {
                            // For a non-2xx status the body is closed here, since this branch
                            // never reads it.
                            response.body().close();
                            activity_useredit.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                    Toast.makeText(activity_useredit.this, "ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addCategory(Intent.CATEGORY_HOME);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }

                        // Runs on the callback thread right after the UI work is posted, so the
                        // pool may already be empty when that work runs; the work needs only the
                        // string read earlier.
                        okHttpClient_close();
                    }
                });


                // Despite the variable name, this is the back button; onBackPressed gives the
                // system's usual Back behaviour.
                Button btnRegister=(Button)this.findViewById(R.id.btnBack);
                btnRegister.setOnClickListener(new Button.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }});


                // Every click repeats the whole send: a new dialog, a new payload, a new client
                // and a new request, with nothing reused from the load.
                Button btnUserUpdate=(Button)this.findViewById(R.id.btnUserUpdate);
                btnUserUpdate.setOnClickListener(new Button.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //----------- คำสั่งแสดง dialog waiting until ---------------
                        dialog = new ProgressDialog(activity_useredit.this);
                        // Same show-then-setContentView order and non-cancelable setup as the
                        // loading dialog.
                        dialog.show();
                        dialog.setContentView(R.layout.dialog_loading);
                        dialog.setCancelable(false);

                        //-- ดึงค่ารหัสสมาชิก
                        String str_login_id = session_login_id_r;
                        // Reads the typed name at click time, so edits made after the load are
                        // included.
                        String str_login_name_input = txtUserName.getText().toString();
                        // The filtered name, not the raw input, is the value both sent and saved.
                        String str_login_name_filter = control_input.input_filter(str_login_name_input);
                        // getSelectedItem returns the array entry itself, so the province, height,
                        // weight and worm are sent as item text, not as positions.
                        String str_login_provice = proviceSpinner.getSelectedItem().toString();
                        String str_login_height = heightSpinner.getSelectedItem().toString();
                        String str_login_weight = weightSpinner.getSelectedItem().toString();
                        String str_login_worm = wormSpinner.getSelectedItem().toString();

                        //รหัสเข้ารหัส
                        if (str_login_id.equals("") || str_login_id == null) {
                            // Each empty part is replaced by the same fixed filler, so the joined
                            // payload keeps seven non-empty parts between its separators.
                            str_login_id = "wju6fgpvjkot";
                        }
                        if (str_login_name_filter.equals("") || str_login_name_filter == null) {
                            str_login_name_filter = "wju6fgpvjkot";
                        }
                        if (str_login_provice.equals("") || str_login_provice == null) {
                            str_login_provice = "wju6fgpvjkot";
                        }
                        if (str_login_height.equals("") || str_login_height == null) {
                            str_login_height = "wju6fgpvjkot";
                        }
                        if (str_login_weight.equals("") || str_login_weight == null) {
                            str_login_weight = "wju6fgpvjkot";
                        }
                        if (str_login_worm.equals("") || str_login_worm == null) {
                            str_login_worm = "wju6fgpvjkot";
                        }

                        // The parts come in this order: id, name, province, height, weight, worm,
                        // token, with six separators between them. For "12", "Ann", "P", "160",
                        // "50", "W" and "T" the result is
                        // "12jkgxjkwjuhvAnnjkgxjkwjuhvPjkgxjkwjuhv160jkgxjkwjuhv50jkgxjkwjuhvWjkgxjkwjuhvT".
                        final String USERID_ENCTRYPT = str_login_id + "jkgxjkwjuhv" + str_login_name_filter + "jkgxjkwjuhv" + str_login_provice + "jkgxjkwjuhv" + str_login_height + "jkgxjkwjuhv" + str_login_weight + "jkgxjkwjuhv" + str_login_worm + "jkgxjkwjuhv"+session_fahsai_token ;

                        //- - - - - - - - -encryption- - - - - - - - - - - -
                        MCrypt mcrypt = new MCrypt();
                        String share_str_encry_userid = USERID_ENCTRYPT;
                        try {
                            // As in the load, an encryption exception is only printed, and the
                            // unencrypted joined string is what gets posted.
                            share_str_encry_userid = MCrypt.bytesToHex(mcrypt.encrypt(USERID_ENCTRYPT));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The preferences are written before the request is sent, so the saved
                        // values change whatever the server later answers, and even if the request
                        // fails.
                        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("SHARE_NAME",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor= prefs.edit();
                        // The saved name is the filtered value, or the filler when the filter
                        // returned an empty string.
                        editor.putString("session_login_name", str_login_name_filter);
                        // The spinner values are saved as item text, read again from the spinners
                        // rather than taken from the local variables, so they are never replaced
                        // by the filler.
                        editor.putString("session_login_provice", proviceSpinner.getSelectedItem().toString());
                        editor.putString("session_login_height", heightSpinner.getSelectedItem().toString());
                        editor.putString("session_login_weight", weightSpinner.getSelectedItem().toString());
                        editor.putString("session_login_worm", wormSpinner.getSelectedItem().toString());
                        // apply() writes to disk asynchronously, so the click handler goes on
                        // without waiting for the write.
                        editor.apply();

                        System.setProperty ("http.keepAlive", "false");
                        // This replaces the client built for the load; its interceptor retries on
                        // the same 2-to-12-second schedule, up to seven attempts.
                        httpClient = new OkHttpClient.Builder()
                                .connectTimeout(100, TimeUnit.SECONDS)
                                .writeTimeout(100,TimeUnit.SECONDS)
                                .readTimeout(100, TimeUnit.SECONDS)
                                .addInterceptor(new Interceptor(){
                                    @Override
                                    public okhttp3.Response intercept(Chain chain) throws IOException
                                    {
                                        okhttp3.Request request  = chain.request().newBuilder().build();
                                        okhttp3.Response response = null;
                                        for (int i = 1; i <= 7; i++){
                                            try{
                                                response = chain.proceed(request);
                                                Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ "+i);
                                                break;
                                            }
                                            catch(Exception e){
                                                // As in the load client, a "Canceled" failure is
                                                // rethrown right away, without sleeping.
                                                if("Canceled".equalsIgnoreCase(e.getMessage())){
                                                    Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                                    throw e;
                                                }
                                                if (i >= 7){
                                                    Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                                    throw e;
                                                }
                                                try {
                                                    Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                                    // Waits between attempts run on the OkHttp worker
                                                    // thread; the loading dialog stays up and
                                                    // non-cancelable the whole time.
                                                    Thread.sleep(2000 * i );
                                                } catch (InterruptedException ex) {
                                                    throw new RuntimeException(ex);
                                                }
                                            }
                                        }
                                        // The response from the attempt that did not throw is
                                        // returned, whatever its status code.
                                        return response;
                                    }
                                })
                                .retryOnConnectionFailure(true)
                                .build();

                        FormBody formBody = new FormBody.Builder()
                                .add("fahsai_datasend", share_str_encry_userid)
                                .build();

                        // The when query value, taken from the current time in milliseconds, makes
                        // each click's URL different from the one before.
                        okhttp3.Request request = new Request.Builder()
                                .url("https://www.userservice.example/useredit_mobile_code_20190324.php?when="+System.currentTimeMillis())
                                .post(formBody)
                                .build();

                        // Runs asynchronously like the load; the dialog created for this click is
                        // the one its callbacks dismiss.
                        httpClient.newCall(request).enqueue(new Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A failed update empties the pool, closes the dialog, shows a
                                // connection message, goes home and finishes, even though the
                                // preferences were already saved.
                                okHttpClient_close();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                        Toast.makeText(activity_useredit.this, "ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ", Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addCategory(Intent.CATEGORY_HOME);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, final Response response) {

                                if (response.isSuccessful()) {

                                    try
                                    {
                                        // The body is read in full on the worker thread; a read
                                        // error goes to the IOException catch below.
                                        final String myResponse = response.body().string();

                                        activity_useredit.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The reply is expected to be JSON carrying
                                                    // message_status and message_textsayno, the text
                                                    // shown to the user.
                                                    JSONObject obj = new JSONObject(myResponse);
                                                    String respondtext = obj.getString("message_textsayno");
                                                    String respondstaus = obj.getString("message_status");

                                                    // The Holo Light wrapper gives the alert a fixed
                                                    // theme, whatever the activity's own theme is.
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity_useredit.this, android.R.style.Theme_Holo_Light));

                                                    // On "no" the server's text is shown with a close
                                                    // button that has no action, so the member stays on
                                                    // the form and can edit again.
                                                    if (respondstaus.equals("no")) {
                                                        if (dialog.isShowing())
                                                            dialog.dismiss();
                                                        builder.setTitle("ขออภัย");
                                                        builder.setPositiveButton("ปิด", null);
                                                        builder.setMessage(respondtext);
                                                        builder.show();
                                                    }
                                                    // On "yes" the dialog cannot be cancelled, and its
                                                    // only button finishes the activity.
                                                    if (respondstaus.equals("yes")) {
                                                        if (dialog.isShowing())
                                                            dialog.dismiss();

                                                        //-- set txt ----------------------------------------
                                                        builder.setTitle("การแก้ไขข้อมูลส่วนตัว");
                                                        builder.setCancelable(false);
                                                        builder.setPositiveButton("กลับไปยังหน้าเมนูหลัก", new DialogInterface.OnClickListener() {
                                                            // This parameter shadows the dialog field; finish()
                                                            // here closes the activity, not the loading dialog,
                                                            // which was already dismissed.
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                finish();
                                                            }
                                                        });
                                                        builder.setMessage(respondtext);
                                                        builder.show();
                                                    }
                                                } catch (JSONException e) {
                                                    // A reply that is not valid JSON, or lacks either
                                                    // key, only shows a toast; the form stays open for
                                                    // another try.
                                                    if (dialog.isShowing())
                                                        dialog.dismiss();
                                                    showtoast("ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ");
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    } catch (IOException e) {
                                        // An error reading the body leaves the screen the same way
                                        // a network failure does.
                                        e.printStackTrace();
                                        activity_useredit.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (dialog.isShowing())
                                                    dialog.dismiss();
                                                Toast.makeText(activity_useredit.this, "ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addCategory(Intent.CATEGORY_HOME);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                    }
                                    finally {
                                        // The finally block closes the response body after both a
                                        // successful and a failed read.
                                        response.body().close();
                                    }
                                } else {
                                    // A non-2xx status closes the unread body, then leaves to the
                                    // home screen from the UI thread.
                                    response.body().close();
                                    activity_useredit.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog.isShowing())
                                                dialog.dismiss();
                                            Toast.makeText(activity_useredit.this, "ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
                                            Intent intent = new Intent(Intent.ACTION_MAIN);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addCategory(Intent.CATEGORY_HOME);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                }

                                // The pool is emptied after the UI work is posted, as in the load
                                // callback.
                                okHttpClient_close();
                            }
                        });

                    }});

            }

            else
            {
                // Without a connected network nothing is set up: no client, no listeners, only a
                // toast and a jump to the home screen.
                showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
            }
        }

        catch(Exception e)
        {
            // A failure anywhere in setup is only printed; the activity stays on screen with
            // whatever had been set up before the throw.
            e.printStackTrace();
        }

    }

    /**
     * Only calls super, so no extra state is restored; on recreation onCreate runs again and the
     * profile is fetched anew.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves nothing beyond the default view state, so edits not yet sent are kept only as far as
     * the views save them on their own.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

}
