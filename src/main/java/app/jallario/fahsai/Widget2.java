/*
 * Runs a home-screen app widget that cycles through short status messages built from stored
 * settings, the device calendar, battery state and cached server news. Each onUpdate reloads
 * values from the SHARE_NAME preferences and fills the parallel widget_main, widget_sub and
 * widget_animation arrays from index 1, with numarray as the count. updateWidget then picks the
 * entry at the stored position, saves the next refresh counter and pushes the RemoteViews. When
 * that counter is 0 and a network is up, the update instead posts the user's encrypted details
 * over OkHttp and hands the reply to Widget2UpdateCallback. onEnabled and onDisabled start or stop
 * the background work and record the widget's status in preferences.
 */
package app.jallario.fahsai;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.text.Spanned;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.work.WorkManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Instance fields hold only the state of the current broadcast, because Android creates a
 * manifest-declared receiver anew for each one. Only the static fields and what is written to
 * SharedPreferences carry over from one update to the next.
 */
public class Widget2 extends AppWidgetProvider {



    private GoogleApiClient googleApiClient;
    private double latitude_d, longitude_d;
    private String latitude_text, longitude_text;
    /**
     * Each option is a "yes"/"no" flag read in onUpdate. monkOption gates news slot 3 and
     * memoOption gates news slot 4.
     */
    String memoOption, monkOption;
    /**
     * Parsed from session_fahsai_widget_update2. A value of 0 (or 60) makes onUpdate fetch from
     * the server instead of showing cached news, and it is forced to 0 whenever connectivity
     * changed since the last update.
     */
    Integer updateCounter;
    public static final int HTTP_POST_OK = 1;
    public static final int HTTP_POST_ERROR = 2;
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    /**
     * Built at the start of onUpdate with the click intents attached. updateWidget writes into it,
     * so it must exist before updateWidget or updateWidgetServerDown runs.
     */
    RemoteViews remoteViews;

    private static int clickCount = 0;
    private PendingIntent service = null;
    private BroadcastReceiver mPowerKeyReceiver = null;
    /**
     * Read from session_login_status. Only "yes" builds the full message list; any other value
     * shows the single sign-in prompt.
     */
    String loginStatus = "0";

    SharedPreferences.Editor prefsEditor;
    /**
     * Assigned in onUpdate, onEnabled and onDisabled. updateWidget and updateWidgetServerDown read
     * and write through it and assume it is already set.
     */
    SharedPreferences prefs;
    /**
     * The newsDataN, newsAnimationN and newsOtherN triples for slots 3 to 6 hold cached message
     * text, an animation code and a subtitle from the news_widget_* preferences. The string "555"
     * in any one of them marks the slot as empty.
     */
    String extraTextA, extraTextB, newsData3, newsAnimation3, newsOther3,
            extraTextF, extraTextG, extraTextH, newsData4, newsAnimation4, newsOther4,
            extraTextL, extraTextM, extraTextN, newsData5, newsAnimation5, newsOther5,
            extraTextR, extraTextS, extraTextT, newsData6, newsAnimation6, newsOther6;
    /**
     * fahsaiNewsOption gates news slot 2 and horoOption gates news slot 5.
     */
    String fahsaiNewsOption, horoOption;
    /**
     * Holds the connectivity state ("yes" or "no") saved by the previous update, so onUpdate can
     * detect a change and reset the refresh counter.
     */
    String netStatusOption;
    /**
     * oilOption gates news slot 6.
     */
    String oilOption;
    /**
     * Holds "yes" or "no" from the active network check. It decides between posting to the server
     * and clearing the cached news through updateWidgetServerDown.
     */
    String serverReachable = "yes";
    /**
     * Read from session_fahsai_now_province and included, with the stored coordinates, in the data
     * posted to the server.
     */
    String currentProvince;


    private String data_main, data_sub;

    public static ArrayList<String> nameOfEvent = new ArrayList<String>();
    public static ArrayList<String> startDates = new ArrayList<String>();
    public static ArrayList<String> endDates = new ArrayList<String>();
    public static ArrayList<String> descriptions = new ArrayList<String>();
    public static String NEXTDATA = "app.jallario.fahsai.action.NEXTDATA";

    /**
     * Turns the HTML markup in the message strings (strong, small, font, br) into Spanned text
     * that the widget's text views can show.
     */
    ShowHtml htmlParser = new ShowHtml();

    /**
     * Renders one entry from the arrays filled by onUpdate. It expects numarray, widgetPosition,
     * widgetUpdate, prefs and remoteViews to be set already. It also stores the position it showed
     * and the advanced refresh counter, so the next update continues the cycle.
     */
    final void updateWidget(Context context) {

        //แปะ array Database
        if (numarray == 0) {
            // With no entries at all, a sleeping placeholder becomes entry 1, so there is always
            // something to show and the position maths below never divides the list into nothing.
            numarray = numarray + 1;
            widget_main[numarray] = "Zzz... Zzz... Zzz...";
            widget_sub[numarray] = "ยังไม่มีการแจ้งเตือนใดๆ";
            widget_animation[numarray] = R.drawable.fahsai_sleep;
        }

        //สุ่มโชว์ตามสถานะ
        int random = Integer.parseInt(widgetPosition);
        // A stored position past the last entry wraps back to the first. For example, with
        // numarray 3 and a stored position of 4, entry 1 is shown and "1" is saved.
        if (Integer.parseInt(widgetPosition) >= numarray + 1) {
            random = 1;
        }
        String position = String.valueOf(random);

        //แปะ Counter
        String counter = String.valueOf(Integer.parseInt(widgetUpdate) + 1);
        // The counter counts up by one per update and wraps after 59. A stored 58 becomes "59",
        // and a stored 59 gives 60, which is saved as "0", so the following onUpdate does a server
        // fetch.
        if (Integer.parseInt(widgetUpdate) + 1 >= 60) {
            counter = String.valueOf(0);
        }

        // The status, the shown position and the next counter are written together. apply() queues
        // the write asynchronously, and later reads through the same SharedPreferences object
        // already see the new values.
        prefsEditor = prefs.edit();
        prefsEditor.putString("session_fahsai_widget_status_2", "yes");
        prefsEditor.putString("session_fahsai_widget_position2", position);
        prefsEditor.putString("session_fahsai_widget_update2", counter);
        prefsEditor.apply();

        String strWithHtmlData = widget_main[random];

        Spanned sp = htmlParser.fromHtml(strWithHtmlData);
        // The subtitle is prefixed with the position and the total. For example, entry 2 of 3 with
        // the subtitle "X" reads "(2/3) X".
        String strWithHtmlData_sub = "(" + position + "/" + String.valueOf(numarray) + ") " + widget_sub[random];

        Spanned sp_sub = htmlParser.fromHtml(strWithHtmlData_sub);

        remoteViews.setTextViewText(R.id.widget_message_fahsai, sp);
        remoteViews.setTextViewText(R.id.widget_message_fahsai_love, sp_sub);
        // A slot with no animation set, such as a news entry whose code matched none of the known
        // letters, falls back to fahsai_avatar_f.
        remoteViews.setImageViewResource(R.id.widget_animaton_fahsai, widget_animation[random] != null ? widget_animation[random] : R.drawable.fahsai_avatar_f);

        pushWidgetUpdate(context, remoteViews);


    }

    /**
     * Used when a fetch is due but no network is up. It clears all six cached news slots to the
     * "555" empty marker, so later non-fetch updates skip them, and then renders whatever alarm,
     * calendar and battery entries onUpdate has already added.
     */
    final void updateWidgetServerDown(Context context) {
        prefsEditor = prefs.edit();
        prefsEditor.putString("news_widget_data_1", "555");
        prefsEditor.putString("news_widget_animation_1", "555");
        prefsEditor.putString("news_widget_other_1", "555");

        prefsEditor.putString("news_widget_data_2", "555");
        prefsEditor.putString("news_widget_animation_2", "555");
        prefsEditor.putString("news_widget_other_2", "555");

        prefsEditor.putString("news_widget_data_3", "555");
        prefsEditor.putString("news_widget_animation_3", "555");
        prefsEditor.putString("news_widget_other_3", "555");

        prefsEditor.putString("news_widget_data_4", "555");
        prefsEditor.putString("news_widget_animation_4", "555");
        prefsEditor.putString("news_widget_other_4", "555");

        prefsEditor.putString("news_widget_data_5", "555");
        prefsEditor.putString("news_widget_animation_5", "555");
        prefsEditor.putString("news_widget_other_5", "555");

        prefsEditor.putString("news_widget_data_6", "555");
        prefsEditor.putString("news_widget_animation_6", "555");
        prefsEditor.putString("news_widget_other_6", "555");
        prefsEditor.apply();
        updateWidget(context);


    }


    /**
     * Formats epoch milliseconds as "dd/MM/yyyy เวลา HH:mm" in the Thai locale. Callers slice
     * fixed character ranges out of this text: 0–2 is the day, 3–5 the month, 6–10 the year, and
     * 11 onward the "เวลา HH:mm" time part. The pattern must therefore keep exactly this layout.
     */
    public static String getDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy เวลา HH:mm", new Locale("th", "TH"));

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }


    OkHttpClient httpClient;

    /**
     * Drops the idle connections pooled by the client. It requires httpClient, which is only built
     * in the server-fetch branch of onUpdate.
     */
    final void okHttpClient_close() {
        Log.i("fahsai", "ปิดการเชื่อมต่อ okHttpClient");
        httpClient.connectionPool().evictAll();
    }

    /**
     * Updates every placed instance of this provider through its ComponentName instead of per
     * widget id, so all copies of Widget2 show the same entry.
     */
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, Widget2.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }


    /**
     * Starts StartServiceWorker with the delay value passed as a string extra "nexttime" and the
     * caller tagged as "Widget2" in "nexttime_from".
     */
    private void fahsai_service_start(int nexttime, Context context) {
        //Next Time
        Intent intentBG = new Intent(context, StartServiceWorker.class);
        intentBG.putExtra("nexttime", String.valueOf(nexttime));
        intentBG.putExtra("nexttime_from", "Widget2");

        // From Android 8.0, background apps must use startForegroundService to start a service, so
        // the call depends on the SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intentBG);
        } else {
            context.startService(intentBG);
        }


    }

    /**
     * Stops the background work and records in preferences that it is no longer running.
     */
    private void disable_fahsai_service(Context context) {
        //ปิดการทำงานของ Service
        Log.i("fahsai", "หยุดการทำงาน Service และมีการทำ Widget ออก");
        // Cancels every WorkManager job tagged "fahsaiservice", whether it is queued or running.
        WorkManager.getInstance(context)
                .cancelAllWorkByTag("fahsaiservice");

        // Writes to the same SHARE_NAME file that the rest of the widget uses, so other readers of
        // session_fahsai_service_run_status see "no".
        SharedPreferences.Editor serviceEditor = context.getSharedPreferences("SHARE_NAME", context.MODE_PRIVATE).edit();
        serviceEditor.putString("session_fahsai_service_run_status", "no");

        serviceEditor.apply();

    }

    /**
     * Starts the DeleteTokenGCM service with a plain explicit intent and no extras.
     */
    private void disable_gcm(Context context) {
        Intent i = new Intent(context, DeleteTokenGCM.class);
        context.startService(i);
    }


    /**
     * Called when the last widget is removed. The service and the GCM token are shut down only
     * when Check_Open_Service.isAlertEnabled reports false, so alert features that are still
     * enabled keep them running.
     */
    private void UpdateAllServices(Context context) {
        Check_Open_Service checkapp = new Check_Open_Service();
        if (!checkapp.isAlertEnabled(context)) {
            //ปิดการทำงานของ Service
            disable_fahsai_service(context);
            disable_gcm(context);
        }


    }


    /**
     * Runs when the first instance of this widget is placed. The background service is started
     * only for a logged-in user, meaning a stored session_login_id other than the default "0".
     */
    @Override
    public void onEnabled(Context context) {
        prefs = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        loginId = prefs.getString("session_login_id", "0");
        if (!loginId.equals("0")) {
            Log.i("fahsai", "Widget2 : สร้าง widget และเปิดการใช้งาน Service");
            Random ran = new Random();
            // nextInt(1) can only return 0, so number is always 1 and the service is started with
            // a nexttime of "1".
            int number = ran.nextInt(1) + 1;
            fahsai_service_start(number, context);
        }

    }


    /**
     * Runs when the last instance is removed. It marks the widget as off and resets its counter to
     * "0", so the next placed widget fetches from the server on its first update.
     */
    @Override
    public void onDisabled(Context context) {
        Log.w("Schedule", "OnDisabled called");
        prefs = context.getSharedPreferences("SHARE_NAME", context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putString("session_fahsai_widget_status_2", "no");
        prefsEditor.putString("session_fahsai_widget_update2", "0");
        //ปิดการรีดเฟรชเวลา Widget
        prefsEditor.apply();

        // Unregistering a receiver that was never registered throws IllegalArgumentException. On
        // ECLAIR and later this is caught and the field is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            try {
                context.getApplicationContext().unregisterReceiver(mPowerKeyReceiver);
            } catch (IllegalArgumentException e) {
                mPowerKeyReceiver = null;
            }
        } else {
            context.getApplicationContext().unregisterReceiver(mPowerKeyReceiver);
            mPowerKeyReceiver = null;
        }
        super.onDisabled(context);

        // The API client is disconnected only if it exists and is connected, because disconnecting
        // one that was never connected is not needed.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

        // This runs after the widget status is saved as "no", so the service check sees the widget
        // as removed.
        UpdateAllServices(context);

        Log.d("fahsai", "Close Widget Fahsai");
    }

    /**
     * Appends a timestamped line to the session_fahsai_check_log preference, but only in builds
     * whose fahsai_test_version string resource is "yes".
     */
    private void checklog_save(String strWithHtmlData, Context context) {
        String checklocalorserver = context.getString(R.string.fahsai_test_version);
        if (checklocalorserver.equals("yes")) {

            final long now;  //Declare today
            String date_fahsai;

            now = System.currentTimeMillis();    //set date to today
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm", new Locale("th", "TH"));
            date_fahsai = sdf1.format(now);

            SharedPreferences checklogPrefs = context.getSharedPreferences("SHARE_NAME", context.MODE_PRIVATE);
            String checklog_session = checklogPrefs.getString("session_fahsai_check_log", "no");
            SharedPreferences.Editor checklogEditor = checklogPrefs.edit();

            // The stored value "no" means the log is empty, so the first line starts the log.
            // Later lines are joined with "<br>" so the log can be shown as HTML.
            if (checklog_session.equals("no")) {
                checklog_session = date_fahsai + " - Fahsai_Runservice : " + strWithHtmlData;
            } else {
                checklog_session = checklog_session + "<br>" + date_fahsai + " -  Fahsai_Runservice : " + strWithHtmlData;
            }


            checklogEditor.putString("session_fahsai_check_log", checklog_session);
            checklogEditor.apply();

        }

    }

    /*
        Widget Show Next (Database)
     */
    public static PendingIntent buildButtonPendingIntent1x(Context context) {
        // Builds the intent for tapping the message text. It runs every time onUpdate builds the
        // view, and it advances the stored position at that moment, before onUpdate reads it.
        Log.i("fahsai", "Widget2 : มีการกดข้อความที่ Widget2");
        //Update Widget Position
        SharedPreferences prefs = context.getSharedPreferences("SHARE_NAME", context.MODE_PRIVATE);
        // The stored position is increased by one, for example "2" becomes "3". There is no upper
        // bound here, because updateWidget wraps a value past the last entry back to 1.
        int i = Integer.parseInt(prefs.getString("session_fahsai_widget_position2", "0")) + 1;
        String k = String.valueOf(i);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("session_fahsai_widget_status_2", "yes");
        prefsEditor.putString("session_fahsai_widget_position2", k);
        prefsEditor.apply();
        Intent intent = new Intent(context, MyWidgetIntentReceiver2.class);
        intent.setAction("app.jallario2.intent.action.UPDATE_WIDGET");


        // Both tap intents use request code 0. They still stay distinct PendingIntents because
        // their actions differ, and FLAG_UPDATE_CURRENT keeps any existing one current instead of
        // creating a duplicate.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /*
        Widget Open App
     */
    public static PendingIntent buildButtonPendingIntent2x(Context context) {
        // Builds the intent for tapping the animation image. It is sent to MyWidgetIntentReceiver2
        // with the HOME_WIDGET action.
        Log.i("fahsai", "Widget2 : มีการกดเข้าสู่ App");
        Intent intent = new Intent(context, MyWidgetIntentReceiver2.class);
        intent.setAction("app.jallario2.intent.action.HOME_WIDGET");

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    String loginId, loginName, last_code_token, last_code, check_tqti;
    private String session_fahsai_token;
    String alarmOption, calendarOption, batteryOption, tempBatteryOption, tqtiNewsOption, extraNewsOption, weatherOption;
    /**
     * widgetPosition and widgetUpdate are the stored rotation position and refresh counter, kept
     * as strings and parsed with Integer.parseInt. A non-numeric stored value would throw.
     */
    String alarmName, alarmTime, alarmTimeFirst, alarmRound, widgetPosition, widgetAnimation, widgetTemtheme, widgetUpdate;

    /**
     * Cached news slots 1 and 2. Slot 1 is gated by weatherOption and slot 2 by fahsaiNewsOption.
     */
    String newsData1, newsAnimation1, newsData2, newsAnimation2;
    String newsOther1, newsOther2;
    /**
     * Count of filled entries, which is also the index of the last one. Entries start at index 1,
     * and onUpdate resets this to 0 before rebuilding.
     */
    int numarray;


    private boolean screenOff;


    /**
     * Parallel arrays indexed by entry number from 1 up to numarray; index 0 is never used. The
     * number of entries one update can add stays well below 20.
     */
    String[] widget_main = new String[20];
    String[] widget_sub = new String[20];
    Integer[] widget_animation = new Integer[20];


    /**
     * Rebuilds the message list on each periodic update. The steps run in this order: analytics,
     * view and click intents, preferences, connectivity check, then the alarm, calendar, battery
     * and temperature entries. Finally it either starts a server fetch or adds the cached news and
     * renders through updateWidget.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        //Google Anayltics
        analytics = GoogleAnalytics.getInstance(context);
        /* Enter the tracker id from the Google Analytics dashboard */
        tracker = analytics.newTracker("UA-00000000-0");

        /* Enable exception reporting */
        tracker.enableExceptionReporting(true);

        /* Enable Remarketing, Demographics & Interests reports */
        tracker.enableAdvertisingIdCollection(true);

        /* Set the screen name to enable accurate reporting */
        tracker.setScreenName("Widget2");
        // Every update creates a new tracker, stores it in the static fields and sends one
        // "Widget2" screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        //End Google Anayltics
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.fahsai_widget2);
        //Option 1 to call different activities for the different elements
        remoteViews.setOnClickPendingIntent(R.id.widget_layout_text_fahsai, buildButtonPendingIntent1x(context));
        // The text area advances the rotation and the animation image opens the app, each through
        // its own broadcast to MyWidgetIntentReceiver2.
        remoteViews.setOnClickPendingIntent(R.id.widget_animaton_fahsai, buildButtonPendingIntent2x(context));


        prefs = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        loginId = prefs.getString("session_login_id", "0");
        session_fahsai_token = prefs.getString("session_fahsai_token", "-");
        loginStatus = prefs.getString("session_login_status", "0");
        loginName = prefs.getString("session_login_name", "0");

        alarmName = prefs.getString("session_fahsai_alarm_name", "-");
        alarmTime = prefs.getString("session_fahsai_alarm_time", "-");
        alarmTimeFirst = prefs.getString("session_fahsai_alarm_time_first", "-");
        alarmRound = prefs.getString("session_fahsai_alarm_round", "1");

        // This is read after buildButtonPendingIntent1x has already incremented the stored value,
        // so each update shows the entry after the one shown before.
        widgetPosition = prefs.getString("session_fahsai_widget_position2", "1");
        widgetUpdate = prefs.getString("session_fahsai_widget_update2", "0");

        // The animation and misscall options are read but their values are discarded. No entry
        // here depends on them.
        prefs.getString("session_fahsai_widgetopt_animation", "yes");
        alarmOption = prefs.getString("session_fahsai_widgetopt_alarm", "yes");
        calendarOption = prefs.getString("session_fahsai_widgetopt_calendar", "yes");
        batteryOption = prefs.getString("session_fahsai_widgetopt_battery", "yes");
        tempBatteryOption = prefs.getString("session_fahsai_widgetopt_tembattery", "yes");
        prefs.getString("session_fahsai_widgetopt_misscall", "yes");
        weatherOption = prefs.getString("session_fahsai_widgetopt_weather", "yes");
        fahsaiNewsOption = prefs.getString("session_fahsai_widgetopt_fahsainews", "yes");
        monkOption = prefs.getString("session_fahsai_widgetopt_monk", "yes");
        memoOption = prefs.getString("session_fahsai_widgetopt_memo", "yes");
        horoOption = prefs.getString("session_fahsai_widgetopt_horo", "yes");
        oilOption = prefs.getString("session_fahsai_widgetopt_oil", "yes");
        netStatusOption = prefs.getString("session_fahsai_widgetopt_netstatus", "no");

        // Each of the six news slots defaults to "555" in all three fields when it has never been
        // stored, which makes it count as empty.
        newsData1 = prefs.getString("news_widget_data_1", "555");
        newsAnimation1 = prefs.getString("news_widget_animation_1", "555");
        newsOther1 = prefs.getString("news_widget_other_1", "555");

        newsData2 = prefs.getString("news_widget_data_2", "555");
        newsAnimation2 = prefs.getString("news_widget_animation_2", "555");
        newsOther2 = prefs.getString("news_widget_other_2", "555");

        newsData3 = prefs.getString("news_widget_data_3", "555");
        newsAnimation3 = prefs.getString("news_widget_animation_3", "555");
        newsOther3 = prefs.getString("news_widget_other_3", "555");

        newsData4 = prefs.getString("news_widget_data_4", "555");
        newsAnimation4 = prefs.getString("news_widget_animation_4", "555");
        newsOther4 = prefs.getString("news_widget_other_4", "555");

        newsData5 = prefs.getString("news_widget_data_5", "555");
        newsAnimation5 = prefs.getString("news_widget_animation_5", "555");
        newsOther5 = prefs.getString("news_widget_other_5", "555");

        newsData6 = prefs.getString("news_widget_data_6", "555");
        newsAnimation6 = prefs.getString("news_widget_animation_6", "555");
        newsOther6 = prefs.getString("news_widget_other_6", "555");


        // The counter decides whether this update fetches from the server (0) or shows cached news
        // (anything else).
        updateCounter = Integer.parseInt(widgetUpdate);

        // When the connection state changed since the last update, reset the refresh counter
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the null check below
        // treats as offline.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        try {

            // A change between offline and online since the last update saves the new state and
            // forces the counter to 0. Coming back online therefore triggers an immediate fetch,
            // and going offline clears the cached news through updateWidgetServerDown.
            if (networkInfo != null && networkInfo.isConnected()) {
                if (netStatusOption.equals("no")) {
                    updateCounter = 0;
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("session_fahsai_widgetopt_netstatus", "yes");
                    prefsEditor.putString("session_fahsai_widget_update2", "0");
                    prefsEditor.apply();
                }
            } else {
                // Going offline marks the server as unreachable even when the stored state does
                // not change.
                serverReachable = "no";
                if (netStatusOption.equals("yes")) {
                    updateCounter = 0;
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("session_fahsai_widgetopt_netstatus", "no");
                    prefsEditor.putString("session_fahsai_widget_update2", "0");
                    prefsEditor.apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list is rebuilt from empty on every update, so entries from earlier updates never
        // accumulate.
        numarray = 0;

        if (loginStatus.equals("yes")) {

            //ตรวจสอบ Permission Calendar ถ้า SDK : 23 (6.0) ขึ้่นไป
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Android 6.0 and later, calendar reading needs the runtime READ_CALENDAR
                // permission. Without it, the calendar entry is skipped for this update instead of
                // the query failing.
                int readcalendarPermissionCheck = context.checkSelfPermission(Manifest.permission.READ_CALENDAR);
                if (readcalendarPermissionCheck != PackageManager.PERMISSION_GRANTED) {

                    calendarOption = "no";
                }
            }


            //เช็คการปลุกเวลาตื่นนอน
            if (alarmOption.equals("yes") && !alarmTime.equals("-")) {


                numarray = numarray + 1;
                widget_sub[numarray] = "กำหนดการแจ้งเตือน";

                // Round "1" shows only the alarm time. Round "2" and any higher round also show
                // the original time alarmTimeFirst, and they differ only in their animation.
                if (alarmRound.equals("1")) {
                    widget_main[numarray] = "ฟ้าใสจะแจ้งเตือน " + alarmName + " เวลา " + alarmTime;
                    widget_animation[numarray] = R.drawable.fahsai_wake_1;
                } else if (alarmRound.equals("2")) {
                    widget_main[numarray] = "ฟ้าใสจะแจ้งเตือน " + alarmName + " เวลา " + alarmTime + " จากกำหนดการเดิมเมื่อ " + alarmTimeFirst;
                    widget_animation[numarray] = R.drawable.fahsai_wake_2;
                } else {
                    widget_main[numarray] = "ฟ้าใสจะแจ้งเตือน " + alarmName + " เวลา " + alarmTime + " จากกำหนดการเดิมเมื่อ " + alarmTimeFirst;
                    widget_animation[numarray] = R.drawable.fahsai_wake_3;
                }

            }


            //เช็คปฏิทิน
            if (calendarOption.equals("yes")) {
                ContentResolver cr = context.getContentResolver();
                long now = System.currentTimeMillis();    //set date to today


                // Queries every event in the calendar provider, oldest start first. The projection
                // order fixes the column indexes used below: 1 is the title, 3 is dtstart, 4 is
                // dtend and 6 is allDay.
                Cursor cursor = cr.query(Uri.parse("content://com.android.calendar/events"), new String[]{"calendar_id", "title", "description", "dtstart", "dtend", "eventLocation", "allDay"}, null, null, "dtstart ASC");
                if (cursor != null) {
                    // The cursor is moved to the first row before the loop. Each pass reads the
                    // current row and then moves on, so exactly count rows are visited.
                    cursor.moveToFirst();
                    int count = cursor.getCount();

                    String[] eventTitles = new String[count];
                    int[] eventIds = new int[cursor.getCount()];

                    String getNum_today;
                    long newdateToday;

                    /*********************** ค่าวันนี้ ***********************/
                    getNum_today = getDate(Long.parseLong(String.valueOf(now)));
                    // Rearranges the "dd/MM/yyyy" part into yyyyMMdd digits and parses them as a
                    // number, so that comparing two such keys compares calendar days. For example,
                    // day 05, month 03 and a four-digit year Y become the number Y0305.
                    newdateToday = Long.parseLong(getNum_today.substring(6, 10) + getNum_today.substring(3, 5) + getNum_today.substring(0, 2));

                    String strWithHtmlData = "";
                    String strWithHtmlData_sub = "";
                    String dateTitle, text_date;
                    long newdateStart, newdateNonStart, newdateEnd;
                    int alldaynumber;

                    int x = 0;
                    // Events that cover today are counted in x. Two texts are built at the same
                    // time: a numbered title list in strWithHtmlData and a detailed
                    // title-and-times block in strWithHtmlData_sub.
                    for (int i = 0; i < count; ++i) {

                        eventIds[i] = cursor.getInt(0);
                        eventTitles[i] = "Event" + cursor.getInt(0) + ": " + "\nTitle: " + cursor.getString(1) + "\nDescription: "
                                + cursor.getString(2) + "\nStart Date: " + cursor.getLong(3) + "\nEnd Date : " + cursor.getLong(4)
                                + "\nLocation : " + cursor.getString(5);

                        dateTitle = cursor.getString(1);
                        alldaynumber = cursor.getInt(6);

                        /*********************** ค่าเริ่ม ***********************/

                        String startMillis = String.valueOf(cursor.getLong(3));
                        String getNum_start = getDate(Long.parseLong(startMillis));
                        // The start key is built the same way as today's key, from the event's
                        // dtstart.
                        String startKey = getNum_start.substring(6, 10) + getNum_start.substring(3, 5) + getNum_start.substring(0, 2);
                        newdateStart = Long.parseLong(startKey);

                        /*********************** ค่าเลิก ***********************/

                        // Events without an end time end at their start time
                        String endMillis = String.valueOf(cursor.getLong(4));
                        // A dtend of 0 means the event has no end. In that case the end is taken
                        // to be the start, and text_date "yes" selects the start-only text below.
                        if (!endMillis.equals("0") && !endMillis.equals("")) {
                            text_date = "no";
                        } else {
                            text_date = "yes";
                            endMillis = startMillis;
                        }

                        String getNum_end = getDate(Long.parseLong(endMillis));
                        String endKey = getNum_end.substring(6, 10) + getNum_end.substring(3, 5) + getNum_end.substring(0, 2);
                        newdateEnd = Long.parseLong(endKey);

                        /*********************** ค่าไม่เริ่ม ***********************/

                        String getNum_nonstart = Main.getDateyesterday(Long.parseLong(endMillis));
                        // A third day key is built the same way from the text
                        // Main.getDateyesterday returns for the end time. All-day events are
                        // matched against this key instead of the end key.
                        newdateNonStart = Long.parseLong(getNum_nonstart.substring(6, 10) + getNum_nonstart.substring(3, 5) + getNum_nonstart.substring(0, 2));


                        /*********************** เริ่ม & จบ ***********************/

                        if (newdateStart <= newdateToday && newdateToday <= newdateEnd) {
                            // Timed events (allDay 0) count when today falls on or between the
                            // start and end days. An event running from the 3rd to the 5th shows
                            // on the 3rd, 4th and 5th.
                            if (alldaynumber == 0) {

                                x = x + 1;
                                if (text_date.equals("yes")) {
                                    //วันเดียว และ ไม่มีเวลา
                                    strWithHtmlData_sub = strWithHtmlData_sub + "<br><strong>" + dateTitle + "</strong><br><font color='#999999'><small>เริ่ม : " + getNum_start + "</small></font>";
                                } else {
                                    // When the event starts and ends on the same day, only the
                                    // times are shown. substring(11, 21) takes the "เวลา HH:mm"
                                    // part of getDate's text.
                                    if (endKey.equals(startKey)) {
                                        strWithHtmlData_sub = strWithHtmlData_sub + "<br><strong>" + dateTitle + "</strong><br><font color='#999999'><small>เริ่ม" + getNum_start.substring(11, 21) + " สิ้นสุด" + getNum_end.substring(11, 21);
                                    } else {
                                        strWithHtmlData_sub = strWithHtmlData_sub + "<br><strong>" + dateTitle + "</strong><br><font color='#999999'><small>เริ่ม : " + getNum_start + "<br>สิ้นสุด : " + getNum_end;
                                    }
                                    strWithHtmlData_sub = strWithHtmlData_sub + "</small></font>";
                                }

                                strWithHtmlData = strWithHtmlData + "<br>" + x + ". " + dateTitle;
                            } else if (newdateStart <= newdateToday && newdateToday <= newdateNonStart) {
                                x = x + 1;
                                strWithHtmlData_sub = strWithHtmlData_sub + "<br><strong>" + dateTitle + "</strong><br>" + "<font color='#999999'><small>ทั้งวัน</small></font>";
                                strWithHtmlData = strWithHtmlData + "<br>" + x + ". " + dateTitle;
                            }

                        }
                        // The cursor advances once per pass whether or not the row matched, so
                        // every row is checked.
                        cursor.moveToNext();

                    }
                    cursor.close();
                    // All of today's events together make up one entry, not one entry each.
                    if (x > 0) {

                        //Valuses in widget
                        numarray = numarray + 1;

                        // Several events show the short numbered title list, while a single event
                        // shows its detailed block with times. The animation is fahsai_avatar_h
                        // for 1 event, fahsai_avatar_i for 2 and fahsai_avatar_j_2 for more.
                        if (x > 1) {
                            widget_main[numarray] = "<small>พบ " + x + " นัดหมาย สำหรับวันนี้ </small>" + strWithHtmlData;
                        } else {
                            widget_main[numarray] = "<small>พบ " + x + " นัดหมาย สำหรับวันนี้ </small>" + strWithHtmlData_sub;
                        }
                        widget_sub[numarray] = "แจ้งกำหนดนัดหมาย";

                        if (x == 2) {
                            widget_animation[numarray] = R.drawable.fahsai_avatar_i;
                        } else if (x > 2) {
                            widget_animation[numarray] = R.drawable.fahsai_avatar_j_2;
                        } else {
                            widget_animation[numarray] = R.drawable.fahsai_avatar_h;
                        }


                    }

                }

            }

            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns
            // the last battery status without subscribing to anything. The same query is repeated
            // for the level and the temperature.
            Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            IntentFilter ifilter0 = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus0 = context.getApplicationContext().registerReceiver(null, ifilter0);
            //เช็คกำลังแบตคงเหลือ
            int level = batteryStatus0.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus0.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

            // The level is scaled to a percentage using the reported scale, which defaults to 100.
            // For example, level 45 with scale 100 gives 45, and level 90 with scale 200 also
            // gives 45.
            int percentage = (level * 100) / scale;
            // A warning is possible only while the battery is neither charging nor full. The three
            // bands do not overlap, so at most one battery warning is added: 20–25 %, 15–19 %,
            // then 14 % and below. Nothing is added at 26 % and above.
            if (status != BatteryManager.BATTERY_STATUS_CHARGING && status != BatteryManager.BATTERY_STATUS_FULL) {

                //ต้องการ
                if (batteryOption.equals("yes")) {
                    if (percentage >= 20 && percentage <= 25) {
                        numarray = numarray + 1;
                        widget_main[numarray] = "แบตเตอรี่ของอุปกรณ์นี้ เหลือพลังงานอยู่ " + level + "% ค่ะ " + loginName + " เตรียมชาร์จแบตเตอรี่ได้แล้วน๊า";
                        widget_sub[numarray] = "แจ้งเตือนปริมาณแบตเตอรี่";
                        widget_animation[numarray] = R.drawable.fahsai_wake_1;
                    }
                    if (percentage >= 15 && percentage <= 19) {
                        numarray = numarray + 1;
                        widget_main[numarray] = "แบตเตอรี่ของอุปกรณ์นี้ เหลือพลังงานอยู่เพียง " + level + "% เท่านั้นค่ะ " + loginName + " ควรชาร์จแบตได้แล้วนะคะ";
                        widget_sub[numarray] = "แจ้งเตือนปริมาณแบตเตอรี่";
                        widget_animation[numarray] = R.drawable.fahsai_wake_2;
                    }
                    if (percentage <= 14) {
                        numarray = numarray + 1;
                        widget_main[numarray] = "ขณะนี้แบตเตอรี่เหลือ " + level + "% แล้วนะคะ " + loginName + " รีบชาร์จแบตเตอรี่ด่วนเลยค่ะ ไม่อย่างงั้น ฟ้าใสอาจจะถูกปิดตัวลงได้นะคะ";
                        widget_sub[numarray] = "แจ้งเตือนปริมาณแบตเตอรี่";
                        widget_animation[numarray] = R.drawable.fahsai_avatar_j_2;
                    }
                }


            } else if (status == 5) {
                // Status 5 is BatteryManager.BATTERY_STATUS_FULL. A full battery gives a message
                // to stop charging, and a charging battery falls through to the next branch.
                // Neither depends on batteryOption.
                numarray = numarray + 1;
                widget_main[numarray] = "ขณะนี้ฟ้าใสมีพลังงานอยู่ที่ " + level + "% แล้วค่ะ " + loginName + " หยุดการชาร์จไฟได้แล้วนะคะ";
                widget_sub[numarray] = "แจ้งสถานะการชาร์จแบตเตอรี่";
                widget_animation[numarray] = R.drawable.fahsai_wake_1;
            } else {
                numarray = numarray + 1;
                widget_main[numarray] = "ฟ้าใสสัมผัสได้ถึงพลังงานบางอย่าง... ขณะนี้พลังงานอยู่ที่ " + level + "%  แล้วค่ะ";
                widget_sub[numarray] = "แจ้งสถานะการชาร์จแบตเตอรี่";
                widget_animation[numarray] = R.drawable.fahsai_avatar_g;
            }

            //เช็คอุณภูมิของเ แบตเตอร์รี่
            if (tempBatteryOption.equals("yes")) {
                String txt = "";
                IntentFilter ifilter2 = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Intent batteryStatus2 = context.getApplicationContext().registerReceiver(null, ifilter2);
                // The battery temperature extra is in tenths of a degree, so 456 becomes 45.6 °C.
                // The default of -1 gives -0.1, which matches no band.
                float tempFloat = (float) batteryStatus2.getIntExtra("temperature", -1) / 10;
                txt = " &#176;C ";
                String tempStr = String.valueOf(tempFloat);
                // The bands are 45–47 and 48 and above. A reading between them, such as 475 (47.5
                // °C), adds no entry.
                if (tempFloat >= 45 && tempFloat <= 47) {
                    numarray = numarray + 1;
                    widget_main[numarray] = "อุณหภูมิของอุปกรณ์นี้อยู่ที่ " + tempStr + txt + loginName + " ฟ้าใสเริ่มร้อนๆแล้วนะคะ";
                    widget_sub[numarray] = "แจ้งเตือนอุณภูมิเครื่อง";
                    widget_animation[numarray] = R.drawable.fahsai_hot;
                }
                if (tempFloat >= 48) {
                    numarray = numarray + 1;
                    widget_main[numarray] = "อุณหภูมิของอุปกรณ์ตอนนี้ " + tempStr + txt + "ร้อนเกินไปแล้วนะคะ " + loginName + " ควรพักเครื่องได้แล้วนะ ไม่อย่างงั้น อุปกรณ์อาจจะมีปัญหาได้นะคะ";
                    widget_sub[numarray] = "แจ้งเตือนอุณภูมิเครื่อง";
                    widget_animation[numarray] = R.drawable.fahsai_avatar_j_2;
                }


            }


            //*************************** เพิ่มคำร้อง ***************************//
            if (weatherOption.equals("yes") || fahsaiNewsOption.equals("yes") || monkOption.equals("yes") || memoOption.equals("yes") || horoOption.equals("yes") || oilOption.equals("yes")) {

                // News is handled only when at least one of the six news options is on. A counter
                // of 0 (or 60) starts a server fetch. Any other value shows the cached slots and
                // renders at once.
                if (updateCounter == 0 || updateCounter == 60) {

                    try {
                        //เช็คเน็ต
                        if (networkInfo != null && networkInfo.isConnected()) {
                            serverReachable = "yes";
                        } else {
                            serverReachable = "no";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // On the fetch path, no cached news is added and updateWidget is not called
                    // here. Rendering after the fetch is left to Widget2UpdateCallback.
                    if (serverReachable.equals("yes")) {
                        Log.i("fahsai", "Widget2 เชื่อมต่อ Server");
                        // ค่า Lat with Long

                        latitude_text = prefs.getString("session_fahsai_latitude", "no");
                        // The stored coordinates and province default to "no" when they were never
                        // saved, and they are sent as they are.
                        longitude_text = prefs.getString("session_fahsai_longitude", "no");
                        currentProvince = prefs.getString("session_fahsai_now_province", "no");


                        // An empty login id is replaced by a fixed placeholder id before sending.
                        if (loginId.equals("") || loginId == null) {
                            loginId = "wju6fgpvjkot";
                        }

                        // Six fields are joined with a fixed separator into one string in this
                        // order: id, name, latitude, longitude, province, token. The field order
                        // matters to whatever reads the posted value.
                        String urlNext = loginId + "jkgxjkwjuhv" + loginName + "jkgxjkwjuhv" + latitude_text + "jkgxjkwjuhv" + longitude_text + "jkgxjkwjuhv" + currentProvince + "jkgxjkwjuhv" + session_fahsai_token;

                        MCrypt mcrypt = new MCrypt();

                        try {
                            // The joined string is encrypted with MCrypt and hex-encoded, so the
                            // form field carries only hex characters.
                            urlNext = MCrypt.bytesToHex(mcrypt.encrypt(urlNext));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The Handler is bound to the main looper and passed to the callback. The
                        // callback runs on an OkHttp worker thread, not the main thread.
                        final Handler handler = new Handler(context.getApplicationContext().getMainLooper());

                        System.setProperty("http.keepAlive", "false");


                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        // Each timeout is 100 seconds, and the interceptor below retries the whole
                        // call. One update can therefore wait minutes for its reply, although this
                        // does not block onUpdate because the call is queued.
                        builder.connectTimeout(100, TimeUnit.SECONDS)
                                .writeTimeout(100, TimeUnit.SECONDS)
                                .readTimeout(100, TimeUnit.SECONDS)
                                .addInterceptor(new Interceptor() {
                                    @Override
                                    public Response intercept(Chain chain) throws IOException {
                                        Request request = chain.request().newBuilder().build();

                                        Response response = null;

                                        // Up to 7 attempts are made. After a failed attempt i, the
                                        // thread sleeps 2000 × i ms (2 s, 4 s, up to 12 s, or 42 s
                                        // over six waits). An error on the seventh attempt, or any
                                        // error whose message is "Canceled", is rethrown.
                                        for (int i = 1; i <= 7; i++) {
                                            try {
                                                response = chain.proceed(request);
                                                Log.i("fahsai", "Widget2 : พยายามทำการเชื่อมต่อครั้งที่ " + i);
                                            } catch (Exception e) {
                                                if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                                    Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                                    throw e;
                                                }
                                                if (i >= 7) {
                                                    Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                                    throw e;
                                                }
                                            }
                                            // Any response, including an HTTP error status, ends
                                            // the retry loop. Only thrown exceptions cause another
                                            // attempt.
                                            if (response != null) {
                                                break;
                                            }

                                            //http post data delay another try
                                            try {
                                                Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                                // The interrupt is wrapped in a RuntimeException
                                                // because intercept may only declare IOException.
                                                Thread.sleep(2000 * i);
                                            } catch (InterruptedException e1) {
                                                throw new RuntimeException(e1);
                                            }
                                        }
                                        return response;
                                    }
                                })
                                .retryOnConnectionFailure(true);


                        // A new client is built for each fetch and stored in the field, which
                        // okHttpClient_close relies on.
                        httpClient = builder.build();

                        // The encrypted hex string is sent as the single form field
                        // "fahsai_datasend".
                        FormBody body = new FormBody.Builder()
                                .add("fahsai_datasend", urlNext)
                                .build();


                        // The current time in milliseconds is added as a query parameter, so the
                        // request URL is different on every call.
                        Request request = new Request.Builder()
                                .url("https://www.fahsai.in.th/fahsai_getdatawidget_mobile_20190326.php?when=" + System.currentTimeMillis())
                                .post(body)
                                .build();


                        // enqueue runs the request asynchronously, so onUpdate returns before the
                        // reply arrives. The callback gets this provider, the context and the
                        // main-thread handler.
                        httpClient.newCall(request).enqueue(new Widget2UpdateCallback(this, context, handler));

                    } else {
                        // With no network at fetch time, the cached news is cleared and the widget
                        // shows only the entries already added.
                        updateWidgetServerDown(context);
                    }
                } else {

                    //*************************** เพิ่มคำร้อง ***************************//

                    //เพิ่มภมูิอากาศ
                    if (weatherOption.equals("yes")) {
                        // A slot is shown only when none of its three fields is the "555" empty
                        // marker. Slot 1 is added first, then slots 3, 2, 4, 5 and 6 in that
                        // order, which fixes their order in the rotation.
                        if (!newsData1.equals("555") && !newsAnimation1.equals("555") && !newsOther1.equals("555")) {
                            numarray = numarray + 1;
                            widget_main[numarray] = newsData1;
                            widget_sub[numarray] = newsOther1;

                            // Single-letter codes and the words cold, hot, maku and sun are mapped
                            // to drawables. The letter "e" and any other code set no image, so
                            // updateWidget's fahsai_avatar_f fallback applies.
                            if (newsAnimation1.equals("a")) {
                                widget_animation[numarray] = R.drawable.fahsai_ready_1;
                            }
                            if (newsAnimation1.equals("b")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_b;
                            }
                            if (newsAnimation1.equals("c")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_1;
                            }
                            if (newsAnimation1.equals("d")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_3;
                            }
                            if (newsAnimation1.equals("f")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_f;
                            }
                            if (newsAnimation1.equals("g")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_g;
                            }
                            if (newsAnimation1.equals("h")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_h;
                            }
                            if (newsAnimation1.equals("i")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_i;
                            }
                            if (newsAnimation1.equals("j")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_j_2;
                            }
                            if (newsAnimation1.equals("k")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_2;
                            }
                            if (newsAnimation1.equals("l")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_l;
                            }
                            if (newsAnimation1.equals("m")) {
                                widget_animation[numarray] = R.drawable.fahsai_sun;
                            }
                            if (newsAnimation1.equals("n")) {
                                widget_animation[numarray] = R.drawable.fahsai_maku;
                            }
                            if (newsAnimation1.equals("o")) {
                                widget_animation[numarray] = R.drawable.fahsai_cold_1;
                            }
                            if (newsAnimation1.equals("p")) {
                                widget_animation[numarray] = R.drawable.fahsai_hot;
                            }
                            if (newsAnimation1.equals("q")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_q;
                            }


                            // The word codes give the same images as the letters o, p, n and m.
                            if (newsAnimation1.equals("cold")) {
                                widget_animation[numarray] = R.drawable.fahsai_cold_1;
                            }
                            if (newsAnimation1.equals("hot")) {
                                widget_animation[numarray] = R.drawable.fahsai_hot;
                            }
                            if (newsAnimation1.equals("maku")) {
                                widget_animation[numarray] = R.drawable.fahsai_maku;
                            }
                            if (newsAnimation1.equals("sun")) {
                                widget_animation[numarray] = R.drawable.fahsai_sun;
                            }
                        }
                    }


                    if (monkOption.equals("yes")) {
                        // Slot 3 uses the same empty check and code-to-image mapping as slot 1.
                        if (!newsData3.equals("555") && !newsAnimation3.equals("555") && !newsOther3.equals("555")) {
                            numarray = numarray + 1;
                            widget_main[numarray] = newsData3;
                            widget_sub[numarray] = newsOther3;

                            if (newsAnimation3.equals("a")) {
                                widget_animation[numarray] = R.drawable.fahsai_ready_1;
                            }
                            if (newsAnimation3.equals("b")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_b;
                            }
                            if (newsAnimation3.equals("c")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_1;
                            }
                            if (newsAnimation3.equals("d")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_3;
                            }
                            if (newsAnimation3.equals("f")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_f;
                            }
                            if (newsAnimation3.equals("g")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_g;
                            }
                            if (newsAnimation3.equals("h")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_h;
                            }
                            if (newsAnimation3.equals("i")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_i;
                            }
                            if (newsAnimation3.equals("j")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_j_2;
                            }
                            if (newsAnimation3.equals("k")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_2;
                            }
                            if (newsAnimation3.equals("l")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_l;
                            }
                            if (newsAnimation3.equals("m")) {
                                widget_animation[numarray] = R.drawable.fahsai_sun;
                            }
                            if (newsAnimation3.equals("n")) {
                                widget_animation[numarray] = R.drawable.fahsai_maku;
                            }
                            if (newsAnimation3.equals("o")) {
                                widget_animation[numarray] = R.drawable.fahsai_cold_1;
                            }
                            if (newsAnimation3.equals("p")) {
                                widget_animation[numarray] = R.drawable.fahsai_hot;
                            }
                            if (newsAnimation3.equals("q")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_q;
                            }


                            if (newsAnimation3.equals("cold")) {
                                widget_animation[numarray] = R.drawable.fahsai_cold_1;
                            }
                            if (newsAnimation3.equals("hot")) {
                                widget_animation[numarray] = R.drawable.fahsai_hot;
                            }
                            if (newsAnimation3.equals("maku")) {
                                widget_animation[numarray] = R.drawable.fahsai_maku;
                            }
                            if (newsAnimation3.equals("sun")) {
                                widget_animation[numarray] = R.drawable.fahsai_sun;
                            }
                        }
                    }

                    //เพิ่มร้อง Fahsai ข่าว
                    if (fahsaiNewsOption.equals("yes")) {
                        // Slot 2 is added after slot 3, so it comes later in the rotation than the
                        // slot 3 entry.
                        if (!newsData2.equals("555") && !newsAnimation2.equals("555") && !newsOther2.equals("555")) {
                            numarray = numarray + 1;
                            widget_main[numarray] = newsData2;
                            widget_sub[numarray] = newsOther2;

                            if (newsAnimation2.equals("a")) {
                                widget_animation[numarray] = R.drawable.fahsai_ready_1;
                            }
                            if (newsAnimation2.equals("b")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_b;
                            }
                            if (newsAnimation2.equals("c")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_1;
                            }
                            if (newsAnimation2.equals("d")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_3;
                            }
                            if (newsAnimation2.equals("f")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_f;
                            }
                            if (newsAnimation2.equals("g")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_g;
                            }
                            if (newsAnimation2.equals("h")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_h;
                            }
                            if (newsAnimation2.equals("i")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_i;
                            }
                            if (newsAnimation2.equals("j")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_j_2;
                            }
                            if (newsAnimation2.equals("k")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_2;
                            }
                            if (newsAnimation2.equals("l")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_l;
                            }
                            if (newsAnimation2.equals("m")) {
                                widget_animation[numarray] = R.drawable.fahsai_sun;
                            }
                            if (newsAnimation2.equals("n")) {
                                widget_animation[numarray] = R.drawable.fahsai_maku;
                            }
                            if (newsAnimation2.equals("o")) {
                                widget_animation[numarray] = R.drawable.fahsai_cold_1;
                            }
                            if (newsAnimation2.equals("p")) {
                                widget_animation[numarray] = R.drawable.fahsai_hot;
                            }
                            if (newsAnimation2.equals("q")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_q;
                            }


                            if (newsAnimation2.equals("cold")) {
                                widget_animation[numarray] = R.drawable.fahsai_cold_1;
                            }
                            if (newsAnimation2.equals("hot")) {
                                widget_animation[numarray] = R.drawable.fahsai_hot;
                            }
                            if (newsAnimation2.equals("maku")) {
                                widget_animation[numarray] = R.drawable.fahsai_maku;
                            }
                            if (newsAnimation2.equals("sun")) {
                                widget_animation[numarray] = R.drawable.fahsai_sun;
                            }
                        }
                    }

                    if (memoOption.equals("yes")) {
                        // Slot 4 uses the same empty check and code-to-image mapping.
                        if (!newsData4.equals("555") && !newsAnimation4.equals("555") && !newsOther4.equals("555")) {
                            numarray = numarray + 1;
                            widget_main[numarray] = newsData4;
                            widget_sub[numarray] = newsOther4;

                            if (newsAnimation4.equals("a")) {
                                widget_animation[numarray] = R.drawable.fahsai_ready_1;
                            }
                            if (newsAnimation4.equals("b")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_b;
                            }
                            if (newsAnimation4.equals("c")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_1;
                            }
                            if (newsAnimation4.equals("d")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_3;
                            }
                            if (newsAnimation4.equals("f")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_f;
                            }
                            if (newsAnimation4.equals("g")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_g;
                            }
                            if (newsAnimation4.equals("h")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_h;
                            }
                            if (newsAnimation4.equals("i")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_i;
                            }
                            if (newsAnimation4.equals("j")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_j_2;
                            }
                            if (newsAnimation4.equals("k")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_2;
                            }
                            if (newsAnimation4.equals("l")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_l;
                            }
                            if (newsAnimation4.equals("m")) {
                                widget_animation[numarray] = R.drawable.fahsai_sun;
                            }
                            if (newsAnimation4.equals("n")) {
                                widget_animation[numarray] = R.drawable.fahsai_maku;
                            }
                            if (newsAnimation4.equals("o")) {
                                widget_animation[numarray] = R.drawable.fahsai_cold_1;
                            }
                            if (newsAnimation4.equals("p")) {
                                widget_animation[numarray] = R.drawable.fahsai_hot;
                            }
                            if (newsAnimation4.equals("q")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_q;
                            }


                            if (newsAnimation4.equals("cold")) {
                                widget_animation[numarray] = R.drawable.fahsai_cold_1;
                            }
                            if (newsAnimation4.equals("hot")) {
                                widget_animation[numarray] = R.drawable.fahsai_hot;
                            }
                            if (newsAnimation4.equals("maku")) {
                                widget_animation[numarray] = R.drawable.fahsai_maku;
                            }
                            if (newsAnimation4.equals("sun")) {
                                widget_animation[numarray] = R.drawable.fahsai_sun;
                            }
                        }
                    }


                    if (horoOption.equals("yes")) {
                        // Slot 5 uses the same empty check and code-to-image mapping.
                        if (!newsData5.equals("555") && !newsAnimation5.equals("555") && !newsOther5.equals("555")) {
                            numarray = numarray + 1;
                            widget_main[numarray] = newsData5;
                            widget_sub[numarray] = newsOther5;

                            if (newsAnimation5.equals("a")) {
                                widget_animation[numarray] = R.drawable.fahsai_ready_1;
                            }
                            if (newsAnimation5.equals("b")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_b;
                            }
                            if (newsAnimation5.equals("c")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_1;
                            }
                            if (newsAnimation5.equals("d")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_3;
                            }
                            if (newsAnimation5.equals("f")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_f;
                            }
                            if (newsAnimation5.equals("g")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_g;
                            }
                            if (newsAnimation5.equals("h")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_h;
                            }
                            if (newsAnimation5.equals("i")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_i;
                            }
                            if (newsAnimation5.equals("j")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_j_2;
                            }
                            if (newsAnimation5.equals("k")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_2;
                            }
                            if (newsAnimation5.equals("l")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_l;
                            }
                            if (newsAnimation5.equals("m")) {
                                widget_animation[numarray] = R.drawable.fahsai_sun;
                            }
                            if (newsAnimation5.equals("n")) {
                                widget_animation[numarray] = R.drawable.fahsai_maku;
                            }
                            if (newsAnimation5.equals("o")) {
                                widget_animation[numarray] = R.drawable.fahsai_cold_1;
                            }
                            if (newsAnimation5.equals("p")) {
                                widget_animation[numarray] = R.drawable.fahsai_hot;
                            }
                            if (newsAnimation5.equals("q")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_q;
                            }


                            if (newsAnimation5.equals("cold")) {
                                widget_animation[numarray] = R.drawable.fahsai_cold_1;
                            }
                            if (newsAnimation5.equals("hot")) {
                                widget_animation[numarray] = R.drawable.fahsai_hot;
                            }
                            if (newsAnimation5.equals("maku")) {
                                widget_animation[numarray] = R.drawable.fahsai_maku;
                            }
                            if (newsAnimation5.equals("sun")) {
                                widget_animation[numarray] = R.drawable.fahsai_sun;
                            }
                        }
                    }

                    if (oilOption.equals("yes")) {
                        // Slot 6 is the last cached slot added before rendering.
                        if (!newsData6.equals("555") && !newsAnimation6.equals("555") && !newsOther6.equals("555")) {
                            numarray = numarray + 1;
                            widget_main[numarray] = newsData6;
                            widget_sub[numarray] = newsOther6;

                            if (newsAnimation6.equals("a")) {
                                widget_animation[numarray] = R.drawable.fahsai_ready_1;
                            }
                            if (newsAnimation6.equals("b")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_b;
                            }
                            if (newsAnimation6.equals("c")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_1;
                            }
                            if (newsAnimation6.equals("d")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_3;
                            }
                            if (newsAnimation6.equals("f")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_f;
                            }
                            if (newsAnimation6.equals("g")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_g;
                            }
                            if (newsAnimation6.equals("h")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_h;
                            }
                            if (newsAnimation6.equals("i")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_i;
                            }
                            if (newsAnimation6.equals("j")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_j_2;
                            }
                            if (newsAnimation6.equals("k")) {
                                widget_animation[numarray] = R.drawable.fahsai_wake_2;
                            }
                            if (newsAnimation6.equals("l")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_l;
                            }
                            if (newsAnimation6.equals("m")) {
                                widget_animation[numarray] = R.drawable.fahsai_sun;
                            }
                            if (newsAnimation6.equals("n")) {
                                widget_animation[numarray] = R.drawable.fahsai_maku;
                            }
                            if (newsAnimation6.equals("o")) {
                                widget_animation[numarray] = R.drawable.fahsai_cold_1;
                            }
                            if (newsAnimation6.equals("p")) {
                                widget_animation[numarray] = R.drawable.fahsai_hot;
                            }
                            if (newsAnimation6.equals("q")) {
                                widget_animation[numarray] = R.drawable.fahsai_avatar_q;
                            }


                            if (newsAnimation6.equals("cold")) {
                                widget_animation[numarray] = R.drawable.fahsai_cold_1;
                            }
                            if (newsAnimation6.equals("hot")) {
                                widget_animation[numarray] = R.drawable.fahsai_hot;
                            }
                            if (newsAnimation6.equals("maku")) {
                                widget_animation[numarray] = R.drawable.fahsai_maku;
                            }
                            if (newsAnimation6.equals("sun")) {
                                widget_animation[numarray] = R.drawable.fahsai_sun;
                            }
                        }
                    }


                    // This renders the full list, with the cached news, on every non-fetch update.
                    updateWidget(context);

                }

            } else {
                // With every news option off, the list holds only the alarm, calendar, battery and
                // temperature entries, and it renders regardless of the counter.
                updateWidget(context);
            }

        } else {

            // Without a login, the only entry is a prompt to sign in, and the calendar, battery
            // and news are not checked.
            numarray = numarray + 1;
            widget_main[numarray] = "กรุณาทำการเข้าสู่ระบบก่อนด้วยค่ะ";
            widget_sub[numarray] = "ฟ้าใสไม่สามารถทำงานได้";
            widget_animation[numarray] = R.drawable.fahsai_avatar_f;
            updateWidget(context);
        }


        // The base implementation is called last, after this update has already pushed its views
        // or queued its server fetch.
        super.onUpdate(context, appWidgetManager, appWidgetIds);


    }

}
