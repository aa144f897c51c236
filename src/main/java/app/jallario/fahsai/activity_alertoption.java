/*
 * Presents a screen with eleven alert toggles and a master switch. Each choice is stored as a
 * "yes" or "no" string under a session_fahsai_alertopt_* key in the "SHARE_NAME" shared
 * preferences. onCreate first checks for a connected network. It then stores defaults for keys
 * never written, paints every button from the stored values and attaches click handlers that flip
 * both the key and the button's look. Single toggles only edit preferences, while the master
 * switch also starts or stops background work at once. On destruction, UpdateAllServices re-reads
 * all eleven keys and either starts the service and token upload through crate_token or, when
 * everything is off and both widget keys read "no", stops them.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.work.WorkManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Random;

/**
 * Every click handler reads its preference at click time instead of trusting a cached field or the
 * button label. This makes the stored string the single source of truth, and each toggle redraws
 * the button from it.
 */
public class activity_alertoption extends Activity {

    /**
     * Request code passed with the Play Services error dialog in checkPlayServices, so a result
     * coming back from that dialog carries this value.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * True only when the window granted the custom title feature. onCreate uses it to decide
     * whether the custom title layout and its exit button are set up, so exitButton stays null
     * when it is false.
     */
    boolean customTitleRequested;
    /**
     * Raw values read in onCreate, one per option. "first" is the default passed to getString, so
     * it marks a key that has never been written and triggers storing that option's default.
     */
    private String session_fahsai_alertopt_status_r;
    private String session_fahsai_alertopt_weather_r;
    private String session_fahsai_alertopt_weatheruv_r;
    private String session_fahsai_alertopt_monk_r;
    private String session_fahsai_alertopt_horo_r;
    private String session_fahsai_alertopt_oil_r;
    private String session_fahsai_alertopt_news_r;
    private String session_fahsai_alertopt_traffic_r;
    private String session_fahsai_alertopt_water_r;
    private String session_fahsai_alertopt_fire_r;
    private String session_fahsai_alertopt_msg_r;
    private String session_fahsai_alertopt_meeting_r;
    private String str_status;

    /**
     * Exit button inside the custom title layout; assigned only when customTitleRequested is true.
     */
    ImageButton exitButton ;

    /**
     * Master switch. Both onCreate and UpdateAllServices assign this field from the same view id,
     * so either one can repaint it.
     */
    Button allButton;

    /**
     * Per-option toggles. The master switch handler repaints all eleven, so every one must be
     * assigned in onCreate before a click can reach that handler. Adding an option needs a field
     * here, a block in onCreate, lines in both master-switch branches and a term in the all-off
     * test of UpdateAllServices.
     */
    Button weatherButton;
    Button weatherUvButton;
    Button monkButton;
    Button horoButton;
    Button oilButton;
    Button newsButton;
    Button trafficButton;
    Button waterButton;
    Button fireButton;
    Button meetingButton;
    Button msgButton;

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    /**
     * Static, so shared by every instance of this activity. Each onCreate that finds a network
     * replaces both with a fresh analytics instance and tracker.
     */
    public static Tracker tracker;
    public static GoogleAnalytics analytics;

    // evaluate all options of activity_alertoption and start or stop the services
    private void UpdateAllServices() {

        // Options are read here with the default "no", so a key never written counts as off. The
        // onCreate handlers do the opposite and treat a missing key as on.
        SharedPreferences sharedVar = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);

        // --- read option variable -----
        String op_weather = sharedVar.getString("session_fahsai_alertopt_weather", "no");
        String op_weatheruv = sharedVar.getString("session_fahsai_alertopt_weatheruv", "no");
        String op_monk = sharedVar.getString("session_fahsai_alertopt_monk", "no");
        String op_horo = sharedVar.getString("session_fahsai_alertopt_horo", "no");
        String op_oil = sharedVar.getString("session_fahsai_alertopt_oil", "no");
        String op_news = sharedVar.getString("session_fahsai_alertopt_news", "no");
        String op_traffic = sharedVar.getString("session_fahsai_alertopt_traffic", "no");
        String op_water = sharedVar.getString("session_fahsai_alertopt_water", "no");
        String op_fire = sharedVar.getString("session_fahsai_alertopt_fire", "no");
        String op_meeting = sharedVar.getString("session_fahsai_alertopt_meeting", "no");
        String op_msg = sharedVar.getString("session_fahsai_alertopt_msg", "no");
        // The widget status keys are not part of the all-off test. They only decide, further down,
        // whether the background work and token may be stopped.
        String op_widget_1 = sharedVar.getString("session_fahsai_widget_status_1", "no");
        String op_widget_2 = sharedVar.getString("session_fahsai_widget_status_2", "no");

        // if all option is no
        if(op_weather.equals("no")&&op_weatheruv.equals("no")&&op_monk.equals("no")
                &&op_horo.equals("no")&&op_oil.equals("no")&&op_news.equals("no")
                &&op_traffic.equals("no")&&op_water.equals("no")&&op_fire.equals("no")
                &&op_msg.equals("no")&&op_meeting.equals("no")) {

            // This method runs from onDestroy, so the master switch is refreshed here to match the
            // individual choices. For example, if every option was toggled off one by one, the
            // status key still reads "yes" until this branch rewrites it to "no".
            allButton = (Button) findViewById(R.id.btnFahsaiAll);
            // The ic_action_widget_no drawable with its label is the off look used throughout the
            // class, and ic_action_widget_yes is the on look.
            allButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
            allButton.setText("  ปิดแจ้งเตือนทั้งหมด");

            // save the option
            SharedPreferences.Editor editVar = sharedVar.edit();
            editVar.putString("session_fahsai_alertopt_status", "no");
            // Hour and minute are reset to "-" whenever alerts end up fully off, here and in the
            // master switch's off branch alike.
            editVar.putString("session_fahsai_service_hour", "-");
            editVar.putString("session_fahsai_service_minute", "-");
            editVar.apply();

            // Work and token are stopped only when both widget keys read "no". A widget key that
            // was never written counts as "no", so it does not keep the service running.
            if (op_widget_1.equals("no") && op_widget_2.equals("no")) {
                disable_fahsai_service();
                disable_gcm();
            }

            //===== here cancel the notification ======
            NotificationManager notifyManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
            // Removes any notification this app posted under id 99999, so no alert stays on screen
            // once every option is off.
            notifyManager.cancel(99999);

        } else {

            // At least one of the eleven options reads something other than "no" here, so the
            // master switch is shown as on and the status key follows.
            allButton = (Button) findViewById(R.id.btnFahsaiAll);
            allButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
            allButton.setText("  เปิดแจ้งเตือนอัตโนมัติ");

            // save the option
            SharedPreferences.Editor editVar = sharedVar.edit();
            // The status is saved before crate_token runs. If Play Services then reports an error
            // and nothing is started, the key still reads "yes".
            editVar.putString("session_fahsai_alertopt_status", "yes");
            editVar.apply();

            // crate the service .......................
            crate_token();

        }// main else

    } // UpdateAllServices

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other code returns false, after either
     * offering the library's resolution dialog or, when the user cannot resolve it, showing a
     * toast and finishing the activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            // A user-resolvable result gets the library's dialog, and the activity stays open in
            // that case.
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                // A non-resolvable error ends the screen; showtoast posts the message through
                // runOnUiThread first.
                showtoast("ฟ้าใสพบปัญหาบน Google Play Services กรุณาตรวจสอบอีกครั้งด้วยค่ะ");
                Log.i("fahsai","This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Starts the worker service first and the token upload service second. Both sit behind
     * checkPlayServices, so neither starts when Play Services reports an error.
     */
    private void crate_token() {
        if (checkPlayServices()) {
            // this will start the fahsai service
            int next_time= (new Random()).nextInt(1)+1;
            fahsai_service_start(next_time);
            // this will start gcm connection
            Intent gcm_intent = new Intent(this, UpdateTokenToServer.class);
            // UpdateTokenToServer is started with plain startService, after the worker service has
            // been started.
            startService(gcm_intent);
        }
    }

    /**
     * Cancels every WorkManager request tagged "fahsaiservice", then records the run status as
     * "no" in the shared preferences. It is reached only when all options are off and both widget
     * keys read "no".
     */
    private void disable_fahsai_service() {
        Log.i("fahsai", "หยุดการทำงาน Service เพราะไม่มีการเปิดใช้งานระบบอัตโนมัติใดๆ");

        // ----- turn off work manager -----------------
        WorkManager
                .getInstance(this)
                .cancelAllWorkByTag("fahsaiservice");

        // The run status is stored in the same "SHARE_NAME" file as the options. apply() updates
        // the in-memory value at once and writes to disk later.
        SharedPreferences poeuVarpoeu = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
        SharedPreferences.Editor editVarpoeu = poeuVarpoeu.edit();
        editVarpoeu.putString("session_fahsai_service_run_status", "no");
        editVarpoeu.apply();
    }

    private void disable_gcm() {
        // Starts the DeleteTokenGCM service, the counterpart of the UpdateTokenToServer start in
        // crate_token. It runs only when all alerts and both widgets are off.
        Intent start_gcm_delete = new Intent(this, DeleteTokenGCM.class);
        startService(start_gcm_delete);
    }

    private void fahsai_service_start(int input_nexttime) {
        // The delay travels as a String extra named "nexttime", and "nexttime_from" carries this
        // activity's name as the caller.
        Intent start_the_service = new Intent(this, StartServiceWorker.class);
        start_the_service.putExtra("nexttime", String.valueOf(input_nexttime));
        start_the_service.putExtra("nexttime_from", "activity_alertoption");
        // From API 26 a service started while the app may be in the background has to go through
        // startForegroundService. The started service must then call startForeground within the
        // platform's time limit. Older versions use startService.
        if (Build.VERSION.SDK_INT >= 26) {
            this.startForegroundService(start_the_service);
        } else {
            this.startService(start_the_service);
        }
    }

    /**
     * Posts a long toast through runOnUiThread, so callers on any thread can use it; a null text
     * is ignored.
     */
    private void showtoast(final String showtext) {
        if(showtext!=null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity_alertoption.this, showtext, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void showtoastandexit(final String showtext) {
        if(showtext!=null) {

            // The toast, the home-screen launch and finish() all run in one UI-thread runnable, so
            // they happen in that order.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity_alertoption.this, showtext, Toast.LENGTH_LONG).show();

                    // ---------- get back out from the app -------------------
                    Intent backtohome = new Intent(Intent.ACTION_MAIN);
                    // The MAIN intent with CATEGORY_HOME brings up the launcher. finish() below
                    // then closes this screen instead of leaving it behind the home screen.
                    backtohome.addFlags(backtohome.FLAG_ACTIVITY_CLEAR_TOP);
                    backtohome.addCategory(Intent.CATEGORY_HOME);
                    startActivity(backtohome);
                    finish();

                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, or the platform throws. The
        // result is kept for the title setup further down.
        customTitleRequested = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_alertoption);

        // Status bar colouring needs API 21. System bar backgrounds must be drawn and the
        // translucent status flag cleared for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.bluedark));
        }

        // Passing the same bits as value and mask turns on exactly four flags: keep screen on,
        // show over the lock screen, turn the screen on and dismiss the keyguard.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // getActiveNetworkInfo returns null when no network is active, and the check below handles
        // that before anything else is set up.
        ConnectivityManager internetcm = (ConnectivityManager) this.getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo internetinfo = internetcm.getActiveNetworkInfo();

        //=== app run here ===================
        try {
            // All screen setup happens only with a connected network, including analytics,
            // first-run defaults and button handlers. Without one, the user is sent home, and
            // onDestroy still runs UpdateAllServices on the preferences as they stand.
            if (internetinfo != null && internetinfo.isConnected()) {

                // The tracker created here has exception reporting, advertising id collection and
                // automatic activity tracking all switched on.
                analytics = GoogleAnalytics.getInstance(this);
                tracker = analytics.newTracker("UA-XXXXXXXX-X");
                tracker.enableExceptionReporting(true);
                tracker.enableAdvertisingIdCollection(true);
                tracker.enableAutoActivityTracking(true);

                // The custom title layout can only be placed when the feature was granted, and
                // btnExit lives in that layout. Both steps therefore sit inside this check.
                if(customTitleRequested)
                {
                    // setup the custom title bar ------------------------------
                    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar_logout);

                    // ===============================================
                    // ---- make the exit button action ------------
                    exitButton = (ImageButton) findViewById(R.id.btnExit);
                    // onBackPressed finishes the activity, which leads to onDestroy and so to
                    // UpdateAllServices applying the current choices.
                    exitButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });

                }

                TextView my_title = (TextView) findViewById(R.id.title_main);
                my_title.setText("แจ้งเตือนอัตโนมัติ");

                // read shared variable of main page
                allButton = (Button) findViewById(R.id.btnFahsaiAll);
                // weatherButton and weatherUvButton are looked up here and again in their own
                // blocks below. Both lookups use the same ids and return the same views.
                weatherButton = (Button) findViewById(R.id.btnFahsaiWeather);
                weatherUvButton = (Button) findViewById(R.id.btnFahsaiWeatherUV);

                // This one preferences object serves the first-run defaults, the initial button
                // looks and the master switch setup. apply() updates its in-memory map at once, so
                // a read right after a write sees the new value.
                SharedPreferences sharedVar = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                // On a fresh install every key reads "first". The blocks below then store "yes"
                // for the status key and ten options, and "no" for weatheruv.
                session_fahsai_alertopt_status_r = sharedVar.getString("session_fahsai_alertopt_status", "first");
                session_fahsai_alertopt_weather_r = sharedVar.getString("session_fahsai_alertopt_weather", "first");
                session_fahsai_alertopt_weatheruv_r = sharedVar.getString("session_fahsai_alertopt_weatheruv", "first");
                session_fahsai_alertopt_monk_r = sharedVar.getString("session_fahsai_alertopt_monk", "first");
                session_fahsai_alertopt_horo_r = sharedVar.getString("session_fahsai_alertopt_horo", "first");
                session_fahsai_alertopt_oil_r = sharedVar.getString("session_fahsai_alertopt_oil", "first");
                session_fahsai_alertopt_news_r = sharedVar.getString("session_fahsai_alertopt_news", "first");
                session_fahsai_alertopt_traffic_r = sharedVar.getString("session_fahsai_alertopt_traffic", "first");
                session_fahsai_alertopt_water_r = sharedVar.getString("session_fahsai_alertopt_water", "first");
                session_fahsai_alertopt_fire_r = sharedVar.getString("session_fahsai_alertopt_fire", "first");
                session_fahsai_alertopt_msg_r = sharedVar.getString("session_fahsai_alertopt_msg", "first");
                session_fahsai_alertopt_meeting_r = sharedVar.getString("session_fahsai_alertopt_meeting", "first");

                // Each default block opens its own editor and applies it. A key that already holds
                // any value, even something other than "yes" or "no", is left untouched.
                if (session_fahsai_alertopt_status_r.equals("first")) {
                    // save the default option
                    SharedPreferences.Editor editVar = sharedVar.edit();
                    editVar.putString("session_fahsai_alertopt_status", "yes");
                    editVar.apply();
                }

                if (session_fahsai_alertopt_weather_r.equals("first")) {
                    // save the default option
                    SharedPreferences.Editor editVar = sharedVar.edit();
                    editVar.putString("session_fahsai_alertopt_weather", "yes");
                    editVar.apply();
                }
                if (session_fahsai_alertopt_weatheruv_r.equals("first")) {
                    // save the default option
                    SharedPreferences.Editor editVar = sharedVar.edit();
                    // The UV option is the only one whose first-run default is "no".
                    editVar.putString("session_fahsai_alertopt_weatheruv", "no");
                    editVar.apply();
                }
                if (session_fahsai_alertopt_monk_r.equals("first")) {
                    // save the default option
                    SharedPreferences.Editor editVar = sharedVar.edit();
                    editVar.putString("session_fahsai_alertopt_monk", "yes");
                    editVar.apply();
                }
                if (session_fahsai_alertopt_horo_r.equals("first")) {
                    // save the default option
                    SharedPreferences.Editor editVar = sharedVar.edit();
                    editVar.putString("session_fahsai_alertopt_horo", "yes");
                    editVar.apply();
                }
                if (session_fahsai_alertopt_oil_r.equals("first")) {
                    // save the default option
                    SharedPreferences.Editor editVar = sharedVar.edit();
                    editVar.putString("session_fahsai_alertopt_oil", "yes");
                    editVar.apply();
                }
                if (session_fahsai_alertopt_news_r.equals("first")) {
                    // save the default option
                    SharedPreferences.Editor editVar = sharedVar.edit();
                    editVar.putString("session_fahsai_alertopt_news", "yes");
                    editVar.apply();
                }
                if (session_fahsai_alertopt_traffic_r.equals("first")) {
                    // save the default option
                    SharedPreferences.Editor editVar = sharedVar.edit();
                    editVar.putString("session_fahsai_alertopt_traffic", "yes");
                    editVar.apply();
                }
                if (session_fahsai_alertopt_water_r.equals("first")) {
                    // save the default option
                    SharedPreferences.Editor editVar = sharedVar.edit();
                    editVar.putString("session_fahsai_alertopt_water", "yes");
                    editVar.apply();
                }
                if (session_fahsai_alertopt_fire_r.equals("first")) {
                    // save the default option
                    SharedPreferences.Editor editVar = sharedVar.edit();
                    editVar.putString("session_fahsai_alertopt_fire", "yes");
                    editVar.apply();
                }
                if (session_fahsai_alertopt_msg_r.equals("first")) {
                    // save the default option
                    SharedPreferences.Editor editVar = sharedVar.edit();
                    editVar.putString("session_fahsai_alertopt_msg", "yes");
                    editVar.apply();
                }
                if (session_fahsai_alertopt_meeting_r.equals("first")) {
                    // save the default option
                    SharedPreferences.Editor editVar = sharedVar.edit();
                    editVar.putString("session_fahsai_alertopt_meeting", "yes");
                    editVar.apply();
                }

                // The status block above ensures this key exists in memory, so the "yes" default
                // here does not decide the icon.
                String allstr = sharedVar.getString("session_fahsai_alertopt_status", "yes");
                if(allstr.equals("yes")) {
                    // check the setting for the first time : read from SHARE_NAME
                    allButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                    allButton.setText("  เปิดแจ้งเตือนอัตโนมัติ");
                } else{
                    allButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                    allButton.setText("  ปิดแจ้งเตือนทั้งหมด");
                }
                // The master switch acts immediately. Going off writes "no" to the status and all
                // eleven options and may stop background work. Going on writes "yes" everywhere
                // and calls crate_token. On each click it re-reads the status key rather than the
                // label.
                allButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // --- read the state of this button from variable (yes or no)
                        SharedPreferences sharedVar = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                        String allstr = sharedVar.getString("session_fahsai_alertopt_status", "yes");

                        // Any value other than "yes" takes the else branch, so a status of "no" or
                        // any unexpected string turns everything on.
                        if (allstr.equals("yes")) {
                            // switch every button off
                            allButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            allButton.setText("  ปิดแจ้งเตือนทั้งหมด");

                            // All eleven option buttons get the off look here, so the screen
                            // matches the preferences written below without reloading.
                            weatherButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            weatherButton.setText("  ปิดแจ้งเตือนสภาพอากาศ");

                            weatherUvButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            weatherUvButton.setText("  ปิดแจ้งเตือนรังสี UV");

                            monkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            monkButton.setText("  ปิดแจ้งเตือนวันสำคัญ");

                            horoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            horoButton.setText("  ปิดแจ้งเตือนดวงวันนี้");

                            oilButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            oilButton.setText("  ปิดแจ้งเตือนราคาน้ำมัน");

                            newsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            newsButton.setText("  ปิดแจ้งเตือนข่าวฟ้าใส");

                            trafficButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            trafficButton.setText("  ปิดแจ้งเตือนการจราจร");

                            waterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            waterButton.setText("  ปิดแจ้งเตือนน้ำท่วมขัง");

                            fireButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            fireButton.setText("  ปิดแจ้งเตือนไฟไหม้");

                            meetingButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            meetingButton.setText("  ปิดแจ้งเตือนนัดหมายตอนเช้า");

                            msgButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            msgButton.setText("  ปิดแจ้งเตือนส่วนตัว");

                            // save the options
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            // All fourteen keys go into one editor and one apply(), so the options
                            // change together rather than one by one.
                            editVar.putString("session_fahsai_alertopt_status", "no");
                            editVar.putString("session_fahsai_alertopt_weather", "no");
                            editVar.putString("session_fahsai_alertopt_weatheruv", "no");
                            editVar.putString("session_fahsai_alertopt_monk", "no");
                            editVar.putString("session_fahsai_alertopt_horo", "no");
                            editVar.putString("session_fahsai_alertopt_oil", "no");
                            editVar.putString("session_fahsai_alertopt_news", "no");
                            editVar.putString("session_fahsai_alertopt_traffic", "no");
                            editVar.putString("session_fahsai_alertopt_water", "no");
                            editVar.putString("session_fahsai_alertopt_fire", "no");
                            editVar.putString("session_fahsai_alertopt_meeting", "no");
                            editVar.putString("session_fahsai_alertopt_msg", "no");
                            editVar.putString("session_fahsai_service_hour", "-");
                            editVar.putString("session_fahsai_service_minute", "-");
                            editVar.apply();

                            // These keys are read after the apply above but are never written by
                            // this activity. A missing key reads as "no".
                            String op_widget_1 = sharedVar.getString("session_fahsai_widget_status_1", "no");
                            String op_widget_2 = sharedVar.getString("session_fahsai_widget_status_2", "no");

                            // This applies the same rule as UpdateAllServices: work and token are
                            // stopped only when both widget keys read "no".
                            if(op_widget_1.equals("no")&&op_widget_2.equals("no")) {
                                disable_fahsai_service();
                                disable_gcm();
                            }

                            //===== here cancel the notification ======
                            NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            // Clears the notification with id 99999 at once, instead of waiting
                            // for the onDestroy pass.
                            notifyManager.cancel(99999);

                        } else {

                            // switch every button on
                            allButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            allButton.setText("  เปิดแจ้งเตือนอัตโนมัติ");

                            weatherButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            weatherButton.setText("  เปิดแจ้งเตือนสภาพอากาศ");

                            weatherUvButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            weatherUvButton.setText("  เปิดแจ้งเตือนรังสี UV");

                            monkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            monkButton.setText("  เปิดแจ้งเตือนวันสำคัญ");

                            horoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            horoButton.setText("  เปิดแจ้งเตือนดวงวันนี้");

                            oilButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            oilButton.setText("  เปิดแจ้งเตือนราคาน้ำมัน");

                            newsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            newsButton.setText("  เปิดแจ้งเตือนข่าวฟ้าใส");

                            trafficButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            trafficButton.setText("  เปิดแจ้งเตือนการจราจร");

                            waterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            waterButton.setText("  เปิดแจ้งเตือนน้ำท่วมขัง");

                            fireButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            fireButton.setText("  เปิดแจ้งเตือนไฟไหม้");

                            meetingButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            meetingButton.setText("  เปิดแจ้งเตือนนัดหมายตอนเช้า");

                            msgButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            msgButton.setText("  เปิดแจ้งเตือนส่วนตัว");

                            // save the options
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_status", "yes");
                            editVar.putString("session_fahsai_alertopt_weather", "yes");
                            // Unlike first run, switching the master on sets weatheruv to "yes" as
                            // well.
                            editVar.putString("session_fahsai_alertopt_weatheruv", "yes");
                            editVar.putString("session_fahsai_alertopt_monk", "yes");
                            editVar.putString("session_fahsai_alertopt_horo", "yes");
                            editVar.putString("session_fahsai_alertopt_oil", "yes");
                            editVar.putString("session_fahsai_alertopt_news", "yes");
                            editVar.putString("session_fahsai_alertopt_traffic", "yes");
                            editVar.putString("session_fahsai_alertopt_water", "yes");
                            editVar.putString("session_fahsai_alertopt_fire", "yes");
                            editVar.putString("session_fahsai_alertopt_meeting", "yes");
                            editVar.putString("session_fahsai_alertopt_msg", "yes");
                            // Hour and minute keep their stored values when switching on; only the
                            // off paths reset them to "-".
                            editVar.apply();

                            // start the services again
                            crate_token();

                        }

                    }// onclick
                });//onClickListener

                // Every option block below follows one pattern: paint from its key with default
                // "yes", then flip the key on click. None of these handlers touch the master
                // switch, the status key or the services; UpdateAllServices settles those in
                // onDestroy.
                weatherButton = (Button) findViewById(R.id.btnFahsaiWeather);
                // A missing key reads as on here, while UpdateAllServices treats it as off.
                if(sharedVar.getString("session_fahsai_alertopt_weather", "yes").equals("yes")) {
                    // switch this button on
                    weatherButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                    weatherButton.setText("  เปิดแจ้งเตือนสภาพอากาศ");
                } else{
                    // switch this button off
                    weatherButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                    weatherButton.setText("  ปิดแจ้งเตือนสภาพอากาศ");
                }

                // Example: with the key at "yes", a click writes "no" and shows the off look. A
                // second click reads "no" and writes "yes" back.
                weatherButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // --- read the state of this button from variable (yes or no)
                        SharedPreferences sharedVar = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                        // The key is re-read on every click, so the toggle follows the stored
                        // value even after the master switch changed it.
                        String allstr = sharedVar.getString("session_fahsai_alertopt_weather", "yes");

                        if (allstr.equals("yes")) {

                            // switch this button off
                            weatherButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            weatherButton.setText("  ปิดแจ้งเตือนสภาพอากาศ");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            // Only this one key is written. The master switch keeps its look until
                            // UpdateAllServices re-evaluates on destroy.
                            editVar.putString("session_fahsai_alertopt_weather", "no");
                            editVar.apply();

                        } else {

                            // switch this button on
                            weatherButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            weatherButton.setText("  เปิดแจ้งเตือนสภาพอากาศ");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_weather", "yes");
                            editVar.apply();
                        }
                    }// onclick
                });//onClickListener

                // The UV toggle reads "session_fahsai_alertopt_weatheruv". First run stores "no"
                // for that key, so on a fresh install this button starts off.
                weatherUvButton = (Button) findViewById(R.id.btnFahsaiWeatherUV);
                if(sharedVar.getString("session_fahsai_alertopt_weatheruv", "yes").equals("yes")) {
                    // switch this button on
                    weatherUvButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                    weatherUvButton.setText("  เปิดแจ้งเตือนรังสี UV");
                } else{
                    // switch this button off
                    weatherUvButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                    weatherUvButton.setText("  ปิดแจ้งเตือนรังสี UV");
                }

                // The flip uses the same "yes" default as the initial paint, so a missing key
                // turns into "no" on its first click.
                weatherUvButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // --- read the state of this button from variable (yes or no)
                        SharedPreferences sharedVar = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                        String allstr = sharedVar.getString("session_fahsai_alertopt_weatheruv", "yes");

                        if (allstr.equals("yes")) {

                            // switch this button off
                            weatherUvButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            weatherUvButton.setText("  ปิดแจ้งเตือนรังสี UV");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_weatheruv", "no");
                            editVar.apply();

                        } else {

                            // switch this button on
                            weatherUvButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            weatherUvButton.setText("  เปิดแจ้งเตือนรังสี UV");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_weatheruv", "yes");
                            editVar.apply();
                        }
                    }// onclick
                });//onClickListener

                // Toggle for the monk key, following the same read, flip and repaint rule as the
                // weather buttons.
                monkButton = (Button) findViewById(R.id.btnFahsaiMonk);
                if(sharedVar.getString("session_fahsai_alertopt_monk", "yes").equals("yes")) {
                    // switch this button on
                    monkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                    monkButton.setText("  เปิดแจ้งเตือนวันสำคัญ");
                } else{
                    // switch this button off
                    monkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                    monkButton.setText("  ปิดแจ้งเตือนวันสำคัญ");
                }
                // Turning this off alone leaves background work running until onDestroy finds
                // every option off.
                monkButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // --- read the state of this button from variable (yes or no)
                        SharedPreferences sharedVar = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                        String allstr = sharedVar.getString("session_fahsai_alertopt_monk", "yes");

                        if (allstr.equals("yes")) {

                            // switch this button off
                            monkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            monkButton.setText("  ปิดแจ้งเตือนวันสำคัญ");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_monk", "no");
                            editVar.apply();

                        } else {

                            // switch this button on
                            monkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            monkButton.setText("  เปิดแจ้งเตือนวันสำคัญ");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_monk", "yes");
                            editVar.apply();
                        }
                    }// onclick
                });//onClickListener

                // Toggle for the horo key, with the same pattern as the other options.
                horoButton = (Button) findViewById(R.id.btnFahsaiHoro);
                if(sharedVar.getString("session_fahsai_alertopt_horo", "yes").equals("yes")) {
                    // switch this button on
                    horoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                    horoButton.setText("  เปิดแจ้งเตือนดวงวันนี้");
                } else{
                    // switch this button off
                    horoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                    horoButton.setText("  ปิดแจ้งเตือนดวงวันนี้");
                }
                // Each handler builds a new editor per click, so rapid clicks are serialised
                // through the shared preferences' in-memory map.
                horoButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // --- read the state of this button from variable (yes or no)
                        SharedPreferences sharedVar = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                        String allstr = sharedVar.getString("session_fahsai_alertopt_horo", "yes");

                        if (allstr.equals("yes")) {

                            // switch this button off
                            horoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            horoButton.setText("  ปิดแจ้งเตือนดวงวันนี้");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_horo", "no");
                            editVar.apply();

                        } else {

                            // switch this button on
                            horoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            horoButton.setText("  เปิดแจ้งเตือนดวงวันนี้");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_horo", "yes");
                            editVar.apply();
                        }
                    }// onclick
                });//onClickListener

                // Toggle for the oil key; its first-run default is "yes".
                oilButton = (Button) findViewById(R.id.btnFahsaiOil);
                if(sharedVar.getString("session_fahsai_alertopt_oil", "yes").equals("yes")) {
                    // switch this button on
                    oilButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                    oilButton.setText("  เปิดแจ้งเตือนราคาน้ำมัน");
                } else{
                    // switch this button off
                    oilButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                    oilButton.setText("  ปิดแจ้งเตือนราคาน้ำมัน");
                }
                oilButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // --- read the state of this button from variable (yes or no)
                        SharedPreferences sharedVar = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                        String allstr = sharedVar.getString("session_fahsai_alertopt_oil", "yes");

                        if (allstr.equals("yes")) {

                            // switch this button off
                            oilButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            oilButton.setText("  ปิดแจ้งเตือนราคาน้ำมัน");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_oil", "no");
                            editVar.apply();

                        } else {

                            // switch this button on
                            oilButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            oilButton.setText("  เปิดแจ้งเตือนราคาน้ำมัน");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_oil", "yes");
                            editVar.apply();
                        }
                    }// onclick
                });//onClickListener

                // Toggle for the news key; its first-run default is "yes".
                newsButton = (Button) findViewById(R.id.btnFahsaiNews);
                if(sharedVar.getString("session_fahsai_alertopt_news", "yes").equals("yes")) {
                    // switch this button on
                    newsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                    newsButton.setText("  เปิดแจ้งเตือนข่าวฟ้าใส");
                } else{
                    // switch this button off
                    newsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                    newsButton.setText("  ปิดแจ้งเตือนข่าวฟ้าใส");
                }
                newsButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // --- read the state of this button from variable (yes or no)
                        SharedPreferences sharedVar = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                        String allstr = sharedVar.getString("session_fahsai_alertopt_news", "yes");

                        if (allstr.equals("yes")) {

                            // switch this button off
                            newsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            newsButton.setText("  ปิดแจ้งเตือนข่าวฟ้าใส");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_news", "no");
                            editVar.apply();

                        } else {

                            // switch this button on
                            newsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            newsButton.setText("  เปิดแจ้งเตือนข่าวฟ้าใส");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_news", "yes");
                            editVar.apply();
                        }
                    }// onclick
                });//onClickListener

                // Toggle for the traffic key; it counts equally in the all-off test of
                // UpdateAllServices.
                trafficButton = (Button) findViewById(R.id.btnFahsaiTraffic);
                if(sharedVar.getString("session_fahsai_alertopt_traffic", "yes").equals("yes")) {
                    // switch this button on
                    trafficButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                    trafficButton.setText("  เปิดแจ้งเตือนการจราจร");
                } else{
                    // switch this button off
                    trafficButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                    trafficButton.setText("  ปิดแจ้งเตือนการจราจร");
                }
                trafficButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // --- read the state of this button from variable (yes or no)
                        SharedPreferences sharedVar = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                        String allstr = sharedVar.getString("session_fahsai_alertopt_traffic", "yes");

                        if (allstr.equals("yes")) {

                            // switch this button off
                            trafficButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            trafficButton.setText("  ปิดแจ้งเตือนการจราจร");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_traffic", "no");
                            editVar.apply();

                        } else {

                            // switch this button on
                            trafficButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            trafficButton.setText("  เปิดแจ้งเตือนการจราจร");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_traffic", "yes");
                            editVar.apply();
                        }
                    }// onclick
                });//onClickListener

                // Toggle for the water key, with the same on and off looks as every other option.
                waterButton = (Button) findViewById(R.id.btnFahsaiWater);
                if(sharedVar.getString("session_fahsai_alertopt_water", "yes").equals("yes")) {
                    // switch this button on
                    waterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                    waterButton.setText("  เปิดแจ้งเตือนน้ำท่วมขัง");
                } else{
                    // switch this button off
                    waterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                    waterButton.setText("  ปิดแจ้งเตือนน้ำท่วมขัง");
                }
                waterButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // --- read the state of this button from variable (yes or no)
                        SharedPreferences sharedVar = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                        String allstr = sharedVar.getString("session_fahsai_alertopt_water", "yes");

                        if (allstr.equals("yes")) {

                            // switch this button off
                            waterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            waterButton.setText("  ปิดแจ้งเตือนน้ำท่วมขัง");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_water", "no");
                            editVar.apply();

                        } else {

                            // switch this button on
                            waterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            waterButton.setText("  เปิดแจ้งเตือนน้ำท่วมขัง");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_water", "yes");
                            editVar.apply();
                        }
                    }// onclick
                });//onClickListener

                // Toggle for the fire key; the master switch writes this key in both branches.
                fireButton = (Button) findViewById(R.id.btnFahsaiFire);
                if(sharedVar.getString("session_fahsai_alertopt_fire", "yes").equals("yes")) {
                    // switch this button on
                    fireButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                    fireButton.setText("  เปิดแจ้งเตือนไฟไหม้");
                } else{
                    // switch this button off
                    fireButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                    fireButton.setText("  ปิดแจ้งเตือนไฟไหม้");
                }
                fireButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // --- read the state of this button from variable (yes or no)
                        SharedPreferences sharedVar = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                        String allstr = sharedVar.getString("session_fahsai_alertopt_fire", "yes");

                        if (allstr.equals("yes")) {

                            // switch this button off
                            fireButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            fireButton.setText("  ปิดแจ้งเตือนไฟไหม้");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_fire", "no");
                            editVar.apply();

                        } else {

                            // switch this button on
                            fireButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            fireButton.setText("  เปิดแจ้งเตือนไฟไหม้");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_fire", "yes");
                            editVar.apply();
                        }
                    }// onclick
                });//onClickListener

                // Toggle for the meeting key; the master switch's off branch writes it just before
                // msg.
                meetingButton = (Button) findViewById(R.id.btnFahsaiMeeting);
                if(sharedVar.getString("session_fahsai_alertopt_meeting", "yes").equals("yes")) {
                    // switch this button on
                    meetingButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                    meetingButton.setText("  เปิดแจ้งเตือนนัดหมายตอนเช้า");
                } else{
                    // switch this button off
                    meetingButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                    meetingButton.setText("  ปิดแจ้งเตือนนัดหมายตอนเช้า");
                }
                meetingButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // --- read the state of this button from variable (yes or no)
                        SharedPreferences sharedVar = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                        String allstr = sharedVar.getString("session_fahsai_alertopt_meeting", "yes");

                        if (allstr.equals("yes")) {

                            // switch this button off
                            meetingButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            meetingButton.setText("  ปิดแจ้งเตือนนัดหมายตอนเช้า");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_meeting", "no");
                            editVar.apply();

                        } else {

                            // switch this button on
                            meetingButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            meetingButton.setText("  เปิดแจ้งเตือนนัดหมายตอนเช้า");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_meeting", "yes");
                            editVar.apply();
                        }
                    }// onclick
                });//onClickListener

                // Last option toggle, for the msg key. The all-off test checks it together with
                // the other ten, each with the same weight.
                msgButton = (Button) findViewById(R.id.btnFahsaiMsg);
                if(sharedVar.getString("session_fahsai_alertopt_msg", "yes").equals("yes")) {
                    // switch this button on
                    msgButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                    msgButton.setText("  เปิดแจ้งเตือนส่วนตัว");
                } else{
                    // switch this button off
                    msgButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                    msgButton.setText("  ปิดแจ้งเตือนส่วนตัว");
                }
                msgButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // --- read the state of this button from variable (yes or no)
                        SharedPreferences sharedVar = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
                        String allstr = sharedVar.getString("session_fahsai_alertopt_msg", "yes");

                        if (allstr.equals("yes")) {

                            // switch this button off
                            msgButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
                            msgButton.setText("  ปิดแจ้งเตือนส่วนตัว");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_msg", "no");
                            editVar.apply();

                        } else {

                            // switch this button on
                            msgButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
                            msgButton.setText("  เปิดแจ้งเตือนส่วนตัว");

                            // save the option
                            SharedPreferences.Editor editVar = sharedVar.edit();
                            editVar.putString("session_fahsai_alertopt_msg", "yes");
                            editVar.apply();
                        }
                    }// onclick
                });//onClickListener

                // The bottom back button, like the title bar exit button, calls onBackPressed, so
                // leaving by either path reaches onDestroy.
                Button backbutton = (Button) findViewById(R.id.btnBack);
                backbutton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

            }// main - if yes net
            else{
                // Without a connected network nothing on the screen is set up, and the user is
                // sent to the home screen.
                showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
            } // main - if yes net

        } catch (Exception e) {
            // Any exception during setup, such as a view id not found in the layout, is printed
            // and onCreate returns normally. Handlers attached before the failure stay in place.
            e.printStackTrace();
        }

    }//onCreate

    @Override
    protected void onDestroy() {

        Log.i("fahsai", "activity_alertoption : onDestroy");

        // evaluate every option on leaving the page and start or stop the services
        UpdateAllServices();
        // Every exit passes through here, including back presses and configuration changes that
        // recreate the activity. The services are therefore re-evaluated each time an instance is
        // destroyed.
        super.onDestroy();

    }

    /**
     * No extra state is saved here; on recreation, onCreate repaints every button from the shared
     * preferences.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Restoring adds nothing beyond the platform's own handling, because the toggles take their
     * state from the preferences.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

}//class
