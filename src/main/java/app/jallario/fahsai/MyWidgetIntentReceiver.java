/*
 * Broadcast receiver that rebuilds a home-screen widget as a rotating list of short HTML messages,
 * each with a subtext and an icon, and that also opens the app's splash screen on a home action.
 * On an update broadcast, updateWidgetPictureAndButtonListener loads settings from shared
 * preferences. It then fills the 1-based messages, messageSubtexts and messageIcons slots from
 * local sources (sign-in state, alarm, today's calendar events, battery and temperature) and from
 * server items cached in preferences. When the saved pass counter is 0 it skips the cached items
 * and instead posts encrypted user data with OkHttp, handing the reply to ReceiverNewsCallback;
 * when offline, updateWidgetServerDown wipes that cache. updateWidget finishes a rendering pass:
 * it picks the slot to show, saves position and counter back to preferences, and pushes the
 * RemoteViews through Widget.
 */
package app.jallario.fahsai;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Spanned;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Per-pass state lives in the instance fields below, and the methods pass data through those
 * fields rather than through parameters. So prefs, remoteViews, widgetPosition, updateCounter and
 * the message arrays must be filled before updateWidget reads them.
 */
public class MyWidgetIntentReceiver extends BroadcastReceiver {
    public static final int HTTP_POST_ERROR = 2;
    public static final int HTTP_POST_OK = 1;
    /**
     * Both static fields are replaced on every broadcast in onReceive, so they always hold the
     * tracker made by the latest broadcast.
     */
    public static GoogleAnalytics analytics;
    private static int clickCount;
    public static int screenstatus;
    public static Tracker tracker;
    public static ArrayList<String> nameOfEvent = new ArrayList<>();
    public static ArrayList<String> startDates = new ArrayList<>();
    public static ArrayList<String> endDates = new ArrayList<>();
    public static ArrayList<String> descriptions = new ArrayList<>();
    /**
     * Read from preferences each pass. It is inserted into the battery and temperature messages
     * and sent to the server as the second payload field.
     */
    String loginName;
    String alarmName;
    String alarmTime;
    String alarmTimeFirst;
    String alarmRound;
    /**
     * Holds the 1-based slot to show, stored as a string. updateWidget parses it with parseInt, so
     * the stored value must be a decimal integer.
     */
    String widgetPosition;
    /**
     * Feature switches read from preferences. Each is compared with the exact string yes, so any
     * other stored value turns that feature off.
     */
    String alarmOption;
    String calendarOption;
    String batteryOption;
    String temperatureOption;
    /**
     * Only the exact value yes lets a pass go beyond the sign-in notice. This default is
     * overwritten from preferences at the start of every pass.
     */
    String loginStatus = "0";
    /**
     * Saved pass counter as text. It is parsed into updateCounter and decides whether this pass
     * fetches from the server.
     */
    String widgetUpdate;
    String loginId;
    String pendingData;
    String pendingAnimation;
    String pendingOther;
    /**
     * Six cached server items, each a triple of HTML text, an icon code and a subtext read from
     * the news_widget_*_N keys. The string 555 marks a part with nothing cached, and
     * updateWidgetServerDown writes it into all of them.
     */
    String newsData1;
    String newsAnimation1;
    String newsOther1;
    String newsExtraData1;
    String newsExtraAnimation1;
    String newsExtraOther1;
    String newsData2;
    String newsAnimation2;
    String newsOther2;
    String newsExtraData2;
    String newsExtraAnimation2;
    String newsExtraOther2;
    String newsData3;
    String newsAnimation3;
    String newsOther3;
    String newsExtraData3;
    String newsExtraAnimation3;
    String newsExtraOther3;
    String newsData4;
    String newsAnimation4;
    String newsOther4;
    String newsExtraData4;
    String newsExtraAnimation4;
    String newsExtraOther4;
    String newsData5;
    String newsAnimation5;
    String newsOther5;
    String newsExtraData5;
    String newsExtraAnimation5;
    String newsExtraOther5;
    String newsData6;
    String newsAnimation6;
    String newsOther6;
    String oilOption;
    String weatherOption;
    String fahsaiNewsOption;
    String monkOption;
    String networkStatusOption;
    String memoOption;
    String horoscopeOption;
    /**
     * Set to no when the active network is absent or not connected. A fetch pass only sends its
     * request while this is yes.
     */
    String networkConnected = "yes";
    /**
     * Pass counter that cycles through 0 to 59. It is loaded from preferences, compared with 0 to
     * choose a fetch pass, and then incremented, wrapped and saved in updateWidget.
     */
    Integer updateCounter;
    /**
     * Parallel arrays indexed by slot. Slots are filled from 1 upward and index 0 is never
     * written, so at most 19 messages fit. An icon slot may stay null, and updateWidget then uses
     * a default drawable.
     */
    String[] messages = new String[20];
    String[] messageSubtexts = new String[20];
    Integer[] messageIcons = new Integer[20];
    /**
     * Count of filled slots, which is also the index of the last one. It is reset to 0 at the
     * start of each pass and raised once per added message.
     */
    int messageCount;
    /**
     * Opened in updateWidgetPictureAndButtonListener. updateWidget and updateWidgetServerDown need
     * it already set.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String nowProvince;
    /**
     * Created fresh on every pass, so every view the widget shows, including its click targets,
     * must be set again in updateWidget before the push.
     */
    RemoteViews remoteViews;
    String oldServicesStatus;
    ShowHtml htmlFormatter = new ShowHtml();
    /**
     * Assigned only on a fetch pass, where a new client is built each time.
     */
    OkHttpClient httpClient;
    private String dataMain;
    private String dataSub;
    private GoogleApiClient googleApiClient;
    private double latitudeD;
    private String latitudeText;
    private double longitudeD;
    private String longitudeText;
    private String serverResult;
    private String sessionToken;
    private Thread workerThread;
    private BroadcastReceiver mPowerKeyReceiver = null;

    /**
     * Formats epoch milliseconds in the device's default time zone with a Thai locale: dd/MM/yyyy,
     * a fixed literal word, then HH:mm. The calendar code slices the result by position (day 0-2,
     * month 3-5, year 6-10, the rest from 11), so changing this pattern breaks those substrings.
     */
    public static String getDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy \u0e40\u0e27\u0e25\u0e32 HH:mm", new Locale("th", "TH"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Evicts every connection in the client's pool, which closes the idle ones. httpClient is set
     * only on a fetch pass, so this must run after one.
     */
    final void okHttpClient_close() {
        Log.i("fahsai", "\u0e1b\u0e34\u0e14\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d okHttpClient");
        this.httpClient.connectionPool().evictAll();
    }

    /**
     * Renders one slot and records where the rotation stands. It relies on prefs, remoteViews,
     * widgetPosition, updateCounter and the message arrays having been filled by
     * updateWidgetPictureAndButtonListener or by a caller that does the same.
     */
    final void updateWidget(Context context) {
        int i = this.messageCount;
        // With no messages gathered, a sleep placeholder goes into slot 1 so the widget always has
        // something to show.
        if (i == 0) {
            this.messageCount = i + 1;
            this.messages[this.messageCount] = "Zzz... Zzz... Zzz...";
            this.messageSubtexts[this.messageCount] = "\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e21\u0e35\u0e01\u0e32\u0e23\u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19\u0e43\u0e14\u0e46";
            this.messageIcons[this.messageCount] = R.drawable.fahsai_sleep;
        }
        int position = Integer.parseInt(this.widgetPosition);
        int messageCountNow = this.messageCount;
        // The saved position is kept as it is, and only a position past the last filled slot wraps
        // to 1. For example, a saved 4 with 3 messages becomes 1, while a saved 2 with 3 messages
        // stays 2.
        if (position >= messageCountNow + 1) {
            position = 1;
        }
        // The increment comes after the fetch decision, which used the loaded value. For example,
        // a loaded 59 becomes 60 here, is wrapped to 0 and saved, so the next pass starts at 0 and
        // fetches.
        this.updateCounter = this.updateCounter + 1;
        if (this.updateCounter >= 60) {
            this.updateCounter = 0;
        }
        String updateCountersaved = String.valueOf(this.updateCounter);
        String positionsaved = String.valueOf(position);
        // Both values are saved as strings because updateWidgetPictureAndButtonListener reads them
        // back with getString and parseInt.
        this.prefsEditor = this.prefs.edit();
        this.prefsEditor.putString("session_fahsai_widget_position", positionsaved);
        this.prefsEditor.putString("session_fahsai_widget_update", updateCountersaved);
        this.prefsEditor.apply();
        Spanned html_message = this.htmlFormatter.fromHtml(this.messages[position]);
        // The subtext gets a counter prefix, so position 2 of 5 messages renders as (2/5) followed
        // by that slot's subtext. Both strings go through htmlFormatter because the sources embed
        // tags such as br, strong and font, and entities such as &#176;.
        Spanned html_submessage = this.htmlFormatter.fromHtml("(" + position + "/" + messageCountNow + ") " + this.messageSubtexts[position]);
        this.remoteViews.setTextViewText(R.id.widget_message_fahsai, html_message);
        this.remoteViews.setTextViewText(R.id.widget_message_fahsai_love, html_submessage);
        // A slot whose icon code matched no drawable keeps a null icon and shows the default
        // avatar instead.
        this.remoteViews.setImageViewResource(R.id.widget_animaton_fahsai, this.messageIcons[position] != null ? this.messageIcons[position] : R.drawable.fahsai_avatar_f);
        // Click targets are attached again because this RemoteViews object is new. Widget builds
        // the pending intents and pushes the finished views.
        this.remoteViews.setOnClickPendingIntent(R.id.widget_layout_text_fahsai, Widget.buildButtonPendingIntent1(context));
        this.remoteViews.setOnClickPendingIntent(R.id.widget_animaton_fahsai, Widget.buildButtonPendingIntent2(context));
        Widget.pushWidgetUpdate(context.getApplicationContext(), this.remoteViews);
        Log.i("fahsai", "MyWidgetIntentReceiver : \u0e17\u0e33\u0e01\u0e32\u0e23\u0e2d\u0e31\u0e1e\u0e40\u0e14\u0e17 Widget");
    }

    /**
     * Gathers every message for one pass in a fixed order, and the slot order is the display
     * order: sign-in notice or alarm, calendar, battery, temperature, then cached server items. It
     * then either renders, or on a fetch pass starts the server request instead of adding the
     * cached items.
     */
    private void updateWidgetPictureAndButtonListener(final Context context) {
        this.remoteViews = new RemoteViews(context.getPackageName(), R.layout.fahsai_widget);
        this.prefs = context.getSharedPreferences("SHARE_NAME", 0);
        // Each setting falls back to a default when its key is absent: - for the token and alarm
        // fields, 1 for position and alarm round, and 0 for the counter.
        this.loginId = this.prefs.getString("session_login_id", "0");
        this.sessionToken = this.prefs.getString("session_fahsai_token", "-");
        this.loginStatus = this.prefs.getString("session_login_status", "0");
        this.loginName = this.prefs.getString("session_login_name", "0");
        this.alarmName = this.prefs.getString("session_fahsai_alarm_name", "-");
        this.alarmTime = this.prefs.getString("session_fahsai_alarm_time", "-");
        this.alarmTimeFirst = this.prefs.getString("session_fahsai_alarm_time_first", "-");
        this.alarmRound = this.prefs.getString("session_fahsai_alarm_round", "1");
        this.widgetPosition = this.prefs.getString("session_fahsai_widget_position", "1");
        this.widgetUpdate = this.prefs.getString("session_fahsai_widget_update", "0");
        this.widgetUpdate.equals("0");
        this.oldServicesStatus = this.prefs.getString("session_fahsai_old_services_status", "no");
        // This block runs on every pass until the flag is stored as yes, which happens only when
        // AlarmManager is available. The cancel matches the alarm by receiver class, action and
        // request code 0, the same as in this intent.
        if (this.oldServicesStatus.equals("no")) {
            // Cancel the repeating alarm set up by the old update service
            Intent intentupdate = new Intent(context, MyWidgetIntentReceiver.class);
            intentupdate.setAction("app.jallario.intent.action.UPDATE_WIDGET");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentupdate, 134217728);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                Log.i("fahsai", "MyWidgetIntentReceiver : \u0e25\u0e49\u0e32\u0e07\u0e01\u0e32\u0e23\u0e2d\u0e31\u0e1e\u0e40\u0e14\u0e17\u0e2d\u0e31\u0e15\u0e42\u0e19\u0e21\u0e31\u0e15\u0e34\u0e23\u0e30\u0e1a\u0e1a\u0e40\u0e01\u0e48\u0e32");
                this.prefsEditor = this.prefs.edit();
                this.prefsEditor.putString("session_fahsai_old_services_status", "yes");
                this.prefsEditor.apply();
            }
        }
        this.prefs.getString("session_fahsai_widgetopt_animation", "yes");
        this.alarmOption = this.prefs.getString("session_fahsai_widgetopt_alarm", "yes");
        this.calendarOption = this.prefs.getString("session_fahsai_widgetopt_calendar", "yes");
        this.batteryOption = this.prefs.getString("session_fahsai_widgetopt_battery", "yes");
        this.temperatureOption = this.prefs.getString("session_fahsai_widgetopt_tembattery", "yes");
        this.prefs.getString("session_fahsai_widgetopt_misscall", "yes");
        this.weatherOption = this.prefs.getString("session_fahsai_widgetopt_weather", "yes");
        this.fahsaiNewsOption = this.prefs.getString("session_fahsai_widgetopt_fahsainews", "yes");
        this.monkOption = this.prefs.getString("session_fahsai_widgetopt_monk", "yes");
        this.memoOption = this.prefs.getString("session_fahsai_widgetopt_memo", "yes");
        this.horoscopeOption = this.prefs.getString("session_fahsai_widgetopt_horo", "yes");
        this.oilOption = this.prefs.getString("session_fahsai_widgetopt_oil", "yes");
        // The netstatus key holds the connection state seen on the previous pass rather than a
        // user choice. It is rewritten below whenever the state flips and defaults to no.
        this.networkStatusOption = this.prefs.getString("session_fahsai_widgetopt_netstatus", "no");
        // Each cached item is shown only when all three of its stored parts differ from 555.
        this.newsData1 = this.prefs.getString("news_widget_data_1", "555");
        this.newsAnimation1 = this.prefs.getString("news_widget_animation_1", "555");
        this.newsOther1 = this.prefs.getString("news_widget_other_1", "555");
        this.newsData2 = this.prefs.getString("news_widget_data_2", "555");
        this.newsAnimation2 = this.prefs.getString("news_widget_animation_2", "555");
        this.newsOther2 = this.prefs.getString("news_widget_other_2", "555");
        this.newsData3 = this.prefs.getString("news_widget_data_3", "555");
        this.newsAnimation3 = this.prefs.getString("news_widget_animation_3", "555");
        this.newsOther3 = this.prefs.getString("news_widget_other_3", "555");
        this.newsData4 = this.prefs.getString("news_widget_data_4", "555");
        this.newsAnimation4 = this.prefs.getString("news_widget_animation_4", "555");
        this.newsOther4 = this.prefs.getString("news_widget_other_4", "555");
        this.newsData5 = this.prefs.getString("news_widget_data_5", "555");
        this.newsAnimation5 = this.prefs.getString("news_widget_animation_5", "555");
        this.newsOther5 = this.prefs.getString("news_widget_other_5", "555");
        this.newsData6 = this.prefs.getString("news_widget_data_6", "555");
        this.newsAnimation6 = this.prefs.getString("news_widget_animation_6", "555");
        this.newsOther6 = this.prefs.getString("news_widget_other_6", "555");
        // Decides below whether this pass fetches. A stored value that is not a decimal integer
        // makes parseInt throw.
        this.updateCounter = Integer.parseInt(this.widgetUpdate);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo ni = cm.getActiveNetworkInfo();
        try {
            // When the connection state differs from the one saved on the last pass, the counter
            // drops to 0 and the new state is saved. For example, saved yes and now offline gives
            // counter 0 and saved no, so this pass reaches the fetch block, finds no network and
            // clears the cache; on reconnecting, the opposite flip forces a real fetch.
            if (ni != null && ni.isConnected()) {
                if (this.networkStatusOption.equals("no")) {
                    this.updateCounter = 0;
                    this.prefsEditor = this.prefs.edit();
                    this.prefsEditor.putString("session_fahsai_widgetopt_netstatus", "yes");
                    this.prefsEditor.putString("session_fahsai_widget_update", "0");
                    this.prefsEditor.apply();
                }
            } else {
                this.networkConnected = "no";
                if (this.networkStatusOption.equals("yes")) {
                    this.updateCounter = 0;
                    this.prefsEditor = this.prefs.edit();
                    this.prefsEditor.putString("session_fahsai_widgetopt_netstatus", "no");
                    this.prefsEditor.putString("session_fahsai_widget_update", "0");
                    this.prefsEditor.apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Slots are refilled from scratch every pass. Entries left beyond the new count from
        // earlier use of this instance are never shown, because updateWidget caps the position by
        // messageCount.
        this.messageCount = 0;
        // A user who is not signed in sees only this one notice, and the calendar, battery,
        // temperature and server data are all skipped.
        if (!this.loginStatus.equals("yes")) {
            this.messageCount++;
            this.messages[this.messageCount] = "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e17\u0e33\u0e01\u0e32\u0e23\u0e40\u0e02\u0e49\u0e32\u0e2a\u0e39\u0e48\u0e23\u0e30\u0e1a\u0e1a\u0e01\u0e48\u0e2d\u0e19\u0e14\u0e49\u0e27\u0e22\u0e04\u0e48\u0e30";
            this.messageSubtexts[this.messageCount] = "\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e17\u0e33\u0e07\u0e32\u0e19\u0e44\u0e14\u0e49";
            this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_f;
            updateWidget(context);
            return;
        }
        // On API 23 and later, a non-zero permission result turns the calendar off for this pass
        // only; the stored option is left unchanged.
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = context.checkSelfPermission("android.permission.READ_CALENDAR");
            if (permissionCheck != 0) {
                this.calendarOption = "no";
            }
        }
        // An alarm is listed only when the option is on and a time is stored, with - meaning none.
        // Round 1 shows the name and time; round 2 and any other round value also append the first
        // time, and those two cases differ only in icon.
        if (this.alarmOption.equals("yes") && !this.alarmTime.equals("-")) {
            this.messageCount++;
            this.messageSubtexts[this.messageCount] = "\u0e01\u0e33\u0e2b\u0e19\u0e14\u0e01\u0e32\u0e23\u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19";
            if (this.alarmRound.equals("1")) {
                this.messages[this.messageCount] = "\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e08\u0e30\u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19 " + this.alarmName + " \u0e40\u0e27\u0e25\u0e32 " + this.alarmTime;
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_1;
            } else if (this.alarmRound.equals("2")) {
                this.messages[this.messageCount] = "\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e08\u0e30\u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19 " + this.alarmName + " \u0e40\u0e27\u0e25\u0e32 " + this.alarmTime + " \u0e08\u0e32\u0e01\u0e01\u0e33\u0e2b\u0e19\u0e14\u0e01\u0e32\u0e23\u0e40\u0e14\u0e34\u0e21\u0e40\u0e21\u0e37\u0e48\u0e2d " + this.alarmTimeFirst;
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_2;
            } else {
                this.messages[this.messageCount] = "\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e08\u0e30\u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19 " + this.alarmName + " \u0e40\u0e27\u0e25\u0e32 " + this.alarmTime + " \u0e08\u0e32\u0e01\u0e01\u0e33\u0e2b\u0e19\u0e14\u0e01\u0e32\u0e23\u0e40\u0e14\u0e34\u0e21\u0e40\u0e21\u0e37\u0e48\u0e2d " + this.alarmTimeFirst;
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_3;
            }
        }
        // Builds a single slot that sums up today's events. The query has no selection, so it
        // reads every event row sorted by start, and today's rows are picked out here by comparing
        // day numbers.
        if (this.calendarOption.equals("yes")) {
            ContentResolver cr = context.getContentResolver();
            long nowDate = System.currentTimeMillis();
            // The indexes used below follow this projection: 0 calendar id, 1 title, 2
            // description, 3 start, 4 end, 5 location, 6 allDay.
            Cursor cursor = cr.query(Uri.parse("content://com.android.calendar/events"), new String[]{"calendar_id", "title", "description", "dtstart", "dtend", "eventLocation", "allDay"}, null, null, "dtstart ASC");
            if (cursor != null) {
                cursor.moveToFirst();
                // nCols is the number of event rows, not columns, and the loop walks exactly that
                // many rows from the first one. An empty result skips the loop and adds no slot.
                int nCols = cursor.getCount();
                String[] row = new String[nCols];
                int[] cView = new int[cursor.getCount()];
                // Today becomes a yyyyMMdd number built from the fixed positions of getDate's
                // output, so days compare numerically. Within one year, month 12 day 09 gives
                // ...1209, which is larger than month 11 day 31 at ...1131.
                String nowDate1 = getDate(Long.parseLong(String.valueOf(nowDate)));
                String r1date1 = nowDate1.substring(0, 2);
                String r1month1 = nowDate1.substring(3, 5);
                long r1date2 = Long.parseLong(nowDate1.substring(6, 10) + r1month1 + r1date1);
                String endDateData = "";
                String titleEvent = "";
                int j = 0;
                for (int i = 0; i < nCols; i++) {
                    cView[i] = cursor.getInt(0);
                    row[i] = "Event" + cursor.getInt(0) + ": \nTitle: " + cursor.getString(1) + "\nDescription: " + cursor.getString(2) + "\nStart Date: " + cursor.getLong(3) + "\nEnd Date : " + cursor.getLong(4) + "\nLocation : " + cursor.getString(5);
                    cursor.getLong(3);
                    cursor.getLong(4);
                    String eventTitle = cursor.getString(1);
                    // An allDay value of 0 selects the timed-event rules below, and any other
                    // value takes the all-day branch.
                    int allDay = cursor.getInt(6);
                    String strRowMain = String.valueOf(cursor.getLong(3));
                    String startDate = getDate(Long.parseLong(strRowMain));
                    String r19date1 = startDate.substring(0, 2);
                    String r19month1 = startDate.substring(3, 5);
                    String r19year1 = startDate.substring(6, 10);
                    // Everything after the date and its space, meaning the literal word and HH:mm,
                    // is used when an event starts and ends on the same day.
                    String r19time1 = startDate.substring(11, 21);
                    String r19ddata1 = r19year1 + r19month1 + r19date1;
                    long r19date2 = Long.parseLong(r19ddata1);
                    String strRowEnd = String.valueOf(cursor.getLong(4));
                    // Events without an end time are treated as ending at their start time
                    String noEndDate;
                    if (!strRowEnd.equals("0") && !strRowEnd.equals("")) {
                        strRowMain = strRowEnd;
                        noEndDate = "no";
                    } else {
                        noEndDate = "yes";
                    }
                    String endDate = getDate(Long.parseLong(strRowMain));
                    String r21date1 = endDate.substring(0, 2);
                    String r21month1 = endDate.substring(3, 5);
                    String r21year1 = endDate.substring(6, 10);
                    String r21time1 = endDate.substring(11, 21);
                    String r21ddata1 = r21year1 + r21month1 + r21date1;
                    long r21date2 = Long.parseLong(r21ddata1);
                    // For all-day events, a second end day comes from Main.getDateyesterday
                    // applied to the end time. It is parsed with the same dd/MM/yyyy positions, so
                    // that helper must return text in that layout.
                    String yesterday = Main.getDateyesterday(Long.parseLong(strRowMain));
                    String r23date1 = yesterday.substring(0, 2);
                    String r23month1 = yesterday.substring(3, 5);
                    long r23date2 = Long.parseLong(yesterday.substring(6, 10) + r23month1 + r23date1);
                    // An event counts when its start day is on or before today and its end day is
                    // on or after it. A timed event gets one of three detail lines: start only
                    // when it has no end, start and end times when both fall on one day, or both
                    // full dates otherwise.
                    if (r19date2 <= r1date2 && r1date2 <= r21date2) {
                        if (allDay == 0) {
                            j++;
                            if (noEndDate.equals("yes")) {
                                endDateData = endDateData + "<br><strong>" + eventTitle + "</strong><br><font color='#999999'><small>\u0e40\u0e23\u0e34\u0e48\u0e21 : " + startDate + "</small></font>";
                            } else if (r21ddata1.equals(r19ddata1)) {
                                endDateData = endDateData + "<br><strong>" + eventTitle + "</strong><br><font color='#999999'><small>\u0e40\u0e23\u0e34\u0e48\u0e21" + r19time1 + " \u0e2a\u0e34\u0e49\u0e19\u0e2a\u0e38\u0e14" + r21time1 + "</small></font>";
                            } else {
                                endDateData = endDateData + "<br><strong>" + eventTitle + "</strong><br><font color='#999999'><small>\u0e40\u0e23\u0e34\u0e48\u0e21 : " + startDate + "<br>\u0e2a\u0e34\u0e49\u0e19\u0e2a\u0e38\u0e14 : " + endDate + "</small></font>";
                            }
                            titleEvent = titleEvent + "<br>" + j + ". " + eventTitle;
                        } else if (r19date2 <= r1date2 && r1date2 <= r23date2) {
                            j++;
                            endDateData = endDateData + "<br><strong>" + eventTitle + "</strong><br><font color='#999999'><small>\u0e17\u0e31\u0e49\u0e07\u0e27\u0e31\u0e19</small></font>";
                            titleEvent = titleEvent + "<br>" + j + ". " + eventTitle;
                        }
                    }
                    // The cursor advances after every row, matched or not, which keeps it in step
                    // with the loop index.
                    cursor.moveToNext();
                }
                cursor.close();
                // One slot covers all of today's events. With two or more, the message lists
                // numbered titles; with exactly one, it shows that event's full detail. The icon
                // steps with the count: one, two, or three and more.
                if (j > 0) {
                    this.messageCount++;
                    if (j > 1) {
                        this.messages[this.messageCount] = "<small>\u0e1e\u0e1a " + j + " \u0e19\u0e31\u0e14\u0e2b\u0e21\u0e32\u0e22 \u0e2a\u0e33\u0e2b\u0e23\u0e31\u0e1a\u0e27\u0e31\u0e19\u0e19\u0e35\u0e49 </small>" + titleEvent;
                    } else {
                        this.messages[this.messageCount] = "<small>\u0e1e\u0e1a " + j + " \u0e19\u0e31\u0e14\u0e2b\u0e21\u0e32\u0e22 \u0e2a\u0e33\u0e2b\u0e23\u0e31\u0e1a\u0e27\u0e31\u0e19\u0e19\u0e35\u0e49 </small>" + endDateData;
                    }
                    this.messageSubtexts[this.messageCount] = "\u0e41\u0e08\u0e49\u0e07\u0e01\u0e33\u0e2b\u0e19\u0e14\u0e19\u0e31\u0e14\u0e2b\u0e21\u0e32\u0e22";
                    if (j > 2) {
                        this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_j_2;
                    } else if (j > 1) {
                        this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_i;
                    } else {
                        this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_h;
                    }
                }
            }
        }
        // Calling registerReceiver with a null receiver only returns the current sticky battery
        // intent, so nothing stays registered. Capacity is an integer percent: level 45 on scale
        // 200 gives 4500 / 200 = 22, which falls in the 20 to 25 band below.
        IntentFilter ifilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        int batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter).getIntExtra("status", -1);
        IntentFilter iifilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, iifilter);
        int level = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", 100);
        int batteryCapacity = (level * 100) / scale;
        // Status 2 is charging, 5 is full
        if (batteryStatus == 2 || batteryStatus == 5) {
            // The charging and full messages appear whether or not the battery option is on. The
            // low-level warnings in the else branch appear only when the option is on and the
            // device is neither charging nor full.
            this.messageCount++;
            if (batteryStatus == 5) {
                this.messages[this.messageCount] = "\u0e02\u0e13\u0e30\u0e19\u0e35\u0e49\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e21\u0e35\u0e1e\u0e25\u0e31\u0e07\u0e07\u0e32\u0e19\u0e2d\u0e22\u0e39\u0e48\u0e17\u0e35\u0e48 " + level + "% \u0e41\u0e25\u0e49\u0e27\u0e04\u0e48\u0e30 " + this.loginName + " \u0e2b\u0e22\u0e38\u0e14\u0e01\u0e32\u0e23\u0e0a\u0e32\u0e23\u0e4c\u0e08\u0e44\u0e1f\u0e44\u0e14\u0e49\u0e41\u0e25\u0e49\u0e27\u0e19\u0e30\u0e04\u0e30";
                this.messageSubtexts[this.messageCount] = "\u0e41\u0e08\u0e49\u0e07\u0e2a\u0e16\u0e32\u0e19\u0e30\u0e01\u0e32\u0e23\u0e0a\u0e32\u0e23\u0e4c\u0e08\u0e41\u0e1a\u0e15\u0e40\u0e15\u0e2d\u0e23\u0e35\u0e48";
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_1;
            } else {
                this.messages[this.messageCount] = "\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e2a\u0e31\u0e21\u0e1c\u0e31\u0e2a\u0e44\u0e14\u0e49\u0e16\u0e36\u0e07\u0e1e\u0e25\u0e31\u0e07\u0e07\u0e32\u0e19\u0e1a\u0e32\u0e07\u0e2d\u0e22\u0e48\u0e32\u0e07... \u0e02\u0e13\u0e30\u0e19\u0e35\u0e49\u0e1e\u0e25\u0e31\u0e07\u0e07\u0e32\u0e19\u0e2d\u0e22\u0e39\u0e48\u0e17\u0e35\u0e48 " + level + "%  \u0e41\u0e25\u0e49\u0e27\u0e04\u0e48\u0e30";
                this.messageSubtexts[this.messageCount] = "\u0e41\u0e08\u0e49\u0e07\u0e2a\u0e16\u0e32\u0e19\u0e30\u0e01\u0e32\u0e23\u0e0a\u0e32\u0e23\u0e4c\u0e08\u0e41\u0e1a\u0e15\u0e40\u0e15\u0e2d\u0e23\u0e35\u0e48";
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_g;
            }
        } else {
            if (this.batteryOption.equals("yes")) {
                // The three bands do not overlap, so at most one warning is added, and 26 or above
                // adds none. An absent level extra gives -1, and with scale 100 that yields -1,
                // which falls in the lowest band.
                if (batteryCapacity >= 20 && batteryCapacity <= 25) {
                    this.messageCount++;
                    this.messages[this.messageCount] = "\u0e41\u0e1a\u0e15\u0e40\u0e15\u0e2d\u0e23\u0e35\u0e48\u0e02\u0e2d\u0e07\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c\u0e19\u0e35\u0e49 \u0e40\u0e2b\u0e25\u0e37\u0e2d\u0e1e\u0e25\u0e31\u0e07\u0e07\u0e32\u0e19\u0e2d\u0e22\u0e39\u0e48 " + level + "% \u0e04\u0e48\u0e30 " + this.loginName + " \u0e40\u0e15\u0e23\u0e35\u0e22\u0e21\u0e0a\u0e32\u0e23\u0e4c\u0e08\u0e41\u0e1a\u0e15\u0e40\u0e15\u0e2d\u0e23\u0e35\u0e48\u0e44\u0e14\u0e49\u0e41\u0e25\u0e49\u0e27\u0e19\u0e4a\u0e32";
                    this.messageSubtexts[this.messageCount] = "\u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19\u0e1b\u0e23\u0e34\u0e21\u0e32\u0e13\u0e41\u0e1a\u0e15\u0e40\u0e15\u0e2d\u0e23\u0e35\u0e48";
                    this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_1;
                }
                if (batteryCapacity >= 15 && batteryCapacity <= 19) {
                    this.messageCount++;
                    this.messages[this.messageCount] = "\u0e41\u0e1a\u0e15\u0e40\u0e15\u0e2d\u0e23\u0e35\u0e48\u0e02\u0e2d\u0e07\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c\u0e19\u0e35\u0e49 \u0e40\u0e2b\u0e25\u0e37\u0e2d\u0e1e\u0e25\u0e31\u0e07\u0e07\u0e32\u0e19\u0e2d\u0e22\u0e39\u0e48\u0e40\u0e1e\u0e35\u0e22\u0e07 " + level + "% \u0e40\u0e17\u0e48\u0e32\u0e19\u0e31\u0e49\u0e19\u0e04\u0e48\u0e30 " + this.loginName + " \u0e04\u0e27\u0e23\u0e0a\u0e32\u0e23\u0e4c\u0e08\u0e41\u0e1a\u0e15\u0e44\u0e14\u0e49\u0e41\u0e25\u0e49\u0e27\u0e19\u0e30\u0e04\u0e30";
                    this.messageSubtexts[this.messageCount] = "\u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19\u0e1b\u0e23\u0e34\u0e21\u0e32\u0e13\u0e41\u0e1a\u0e15\u0e40\u0e15\u0e2d\u0e23\u0e35\u0e48";
                    this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_2;
                }
                if (batteryCapacity <= 14) {
                    this.messageCount++;
                    this.messages[this.messageCount] = "\u0e02\u0e13\u0e30\u0e19\u0e35\u0e49\u0e41\u0e1a\u0e15\u0e40\u0e15\u0e2d\u0e23\u0e35\u0e48\u0e40\u0e2b\u0e25\u0e37\u0e2d " + level + "% \u0e41\u0e25\u0e49\u0e27\u0e19\u0e30\u0e04\u0e30 " + this.loginName + " \u0e23\u0e35\u0e1a\u0e0a\u0e32\u0e23\u0e4c\u0e08\u0e41\u0e1a\u0e15\u0e40\u0e15\u0e2d\u0e23\u0e35\u0e48\u0e14\u0e48\u0e27\u0e19\u0e40\u0e25\u0e22\u0e04\u0e48\u0e30 \u0e44\u0e21\u0e48\u0e2d\u0e22\u0e48\u0e32\u0e07\u0e07\u0e31\u0e49\u0e19 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e2d\u0e32\u0e08\u0e08\u0e30\u0e16\u0e39\u0e01\u0e1b\u0e34\u0e14\u0e15\u0e31\u0e27\u0e25\u0e07\u0e44\u0e14\u0e49\u0e19\u0e30\u0e04\u0e30";
                    this.messageSubtexts[this.messageCount] = "\u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19\u0e1b\u0e23\u0e34\u0e21\u0e32\u0e13\u0e41\u0e1a\u0e15\u0e40\u0e15\u0e2d\u0e23\u0e35\u0e48";
                    this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_j_2;
                }
            }
        }
        // Temperature arrives in tenths of a degree, so 463 becomes 46.3 and lands in the 45 to 47
        // band. Readings above 47.0 and below 48.0 add no message, and an absent extra gives -0.1,
        // which adds none.
        if (this.temperatureOption.equals("yes")) {
            IntentFilter iffilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            int temperatureint = context.getApplicationContext().registerReceiver(null, iffilter).getIntExtra("temperature", -1);
            float temperature = temperatureint / 10.0f;
            String temperatureyes = String.valueOf(temperature);
            if (temperature >= 45.0f && temperature <= 47.0f) {
                this.messageCount++;
                this.messages[this.messageCount] = "\u0e2d\u0e38\u0e13\u0e2b\u0e20\u0e39\u0e21\u0e34\u0e02\u0e2d\u0e07\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c\u0e19\u0e35\u0e49\u0e2d\u0e22\u0e39\u0e48\u0e17\u0e35\u0e48 " + temperatureyes + " &#176;C " + this.loginName + " \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e40\u0e23\u0e34\u0e48\u0e21\u0e23\u0e49\u0e2d\u0e19\u0e46\u0e41\u0e25\u0e49\u0e27\u0e19\u0e30\u0e04\u0e30";
                this.messageSubtexts[this.messageCount] = "\u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19\u0e2d\u0e38\u0e13\u0e20\u0e39\u0e21\u0e34\u0e40\u0e04\u0e23\u0e37\u0e48\u0e2d\u0e07";
                this.messageIcons[this.messageCount] = R.drawable.fahsai_hot;
            }
            if (temperature >= 48.0f) {
                this.messageCount++;
                this.messages[this.messageCount] = "\u0e2d\u0e38\u0e13\u0e2b\u0e20\u0e39\u0e21\u0e34\u0e02\u0e2d\u0e07\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c\u0e15\u0e2d\u0e19\u0e19\u0e35\u0e49 " + temperatureyes + " &#176;C \u0e23\u0e49\u0e2d\u0e19\u0e40\u0e01\u0e34\u0e19\u0e44\u0e1b\u0e41\u0e25\u0e49\u0e27\u0e19\u0e30\u0e04\u0e30 " + this.loginName + " \u0e04\u0e27\u0e23\u0e1e\u0e31\u0e01\u0e40\u0e04\u0e23\u0e37\u0e48\u0e2d\u0e07\u0e44\u0e14\u0e49\u0e41\u0e25\u0e49\u0e27\u0e19\u0e30 \u0e44\u0e21\u0e48\u0e2d\u0e22\u0e48\u0e32\u0e07\u0e07\u0e31\u0e49\u0e19 \u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c\u0e2d\u0e32\u0e08\u0e08\u0e30\u0e21\u0e35\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e44\u0e14\u0e49\u0e19\u0e30\u0e04\u0e30";
                this.messageSubtexts[this.messageCount] = "\u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19\u0e2d\u0e38\u0e13\u0e20\u0e39\u0e21\u0e34\u0e40\u0e04\u0e23\u0e37\u0e48\u0e2d\u0e07";
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_j_2;
            }
        }
        // With all six server-fed options off there is nothing to fetch or read from the cache, so
        // the pass renders at once.
        if (!this.weatherOption.equals("yes") && !this.fahsaiNewsOption.equals("yes") && !this.monkOption.equals("yes") && !this.memoOption.equals("yes") && !this.horoscopeOption.equals("yes") && !this.oilOption.equals("yes")) {
            updateWidget(context);
            return;
        }
        // Fetch fresh data from the server once every 60 updates
        if (this.updateCounter == 0 || this.updateCounter == 60) {
            try {
                if (ni != null && ni.isConnected()) {
                    this.networkConnected = "yes";
                } else {
                    this.networkConnected = "no";
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Offline on a fetch pass, updateWidgetServerDown wipes the cached items and renders
            // only the local messages gathered so far.
            if (!this.networkConnected.equals("yes")) {
                updateWidgetServerDown(context);
                return;
            }
            Log.i("fahsai", "Widget1 \u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d Server");
            // Location and province are read from preferences with no as the default and are sent
            // exactly as stored.
            this.latitudeText = this.prefs.getString("session_fahsai_latitude", "no");
            this.longitudeText = this.prefs.getString("session_fahsai_longitude", "no");
            this.nowProvince = this.prefs.getString("session_fahsai_now_province", "no");
            // An empty login id is replaced by a fixed placeholder before sending.
            if (this.loginId.equals("") || this.loginId == null) {
                this.loginId = "wju6fgpvjkot";
            }
            // The payload joins six fields with a fixed separator string: login id, name,
            // latitude, longitude, province and token. MCrypt encrypts it and bytesToHex turns it
            // into hex; if encryption throws, the trace is printed and the joined string is posted
            // unchanged.
            String datatemp = this.loginId + "jkgxjkwjuhv" + this.loginName + "jkgxjkwjuhv" + this.latitudeText + "jkgxjkwjuhv" + this.longitudeText + "jkgxjkwjuhv" + this.nowProvince + "jkgxjkwjuhv" + this.sessionToken;
            MCrypt mcrypt = new MCrypt();
            try {
                datatemp = MCrypt.bytesToHex(mcrypt.encrypt(datatemp));
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            // Bound to the main looper, so any work posted through it runs on the main thread.
            final Handler mhandler = new Handler(context.getApplicationContext().getMainLooper());
            // This sets a process-wide system property, so it affects every HTTP stack in the
            // process that reads it, not just this client.
            System.setProperty("http.keepAlive", "false");
            // A new client is built for each fetch, with 100-second connect, write and read
            // timeouts, the retry interceptor below, and OkHttp's own retry on connection failure.
            this.httpClient = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS).writeTimeout(100, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS).addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    // The request is rebuilt once and sent unchanged on every attempt.
                    Request request = chain.request().newBuilder().build();
                    // Retry up to 7 times, waiting a little longer after each failure
                    for (int tryCount = 1; tryCount <= 7; tryCount++) {
                        try {
                            // There are seven attempts in all. After failure n (1 to 6) the thread
                            // sleeps n × 2000 ms, so the waits add up to 2 + 4 + 6 + 8 + 10 + 12 =
                            // 42 seconds before the seventh attempt.
                            Response response = chain.proceed(request);
                            Log.i("fahsai", "WidgetReceiver : \u0e1e\u0e22\u0e32\u0e22\u0e32\u0e21\u0e17\u0e33\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e04\u0e23\u0e31\u0e49\u0e07\u0e17\u0e35\u0e48 " + tryCount);
                            return response;
                        } catch (Exception exception) {
                            // A failure whose message is Canceled, in any letter case, is rethrown
                            // at once without waiting. The seventh failure is rethrown as well.
                            if ("Canceled".equalsIgnoreCase(exception.getMessage())) {
                                Log.i("fahsai", "\u0e21\u0e35\u0e01\u0e32\u0e23\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01\u0e01\u0e32\u0e23\u0e1e\u0e22\u0e32\u0e22\u0e32\u0e21\u0e15\u0e48\u0e2d");
                                throw exception;
                            }
                            if (tryCount >= 7) {
                                Log.i("fahsai", "\u0e2a\u0e34\u0e49\u0e19\u0e2a\u0e38\u0e14\u0e01\u0e32\u0e23\u0e1e\u0e22\u0e32\u0e22\u0e32\u0e21\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d");
                                throw exception;
                            }
                            try {
                                Log.i("fahsai", "\u0e2b\u0e22\u0e38\u0e14\u0e23\u0e2d\u0e2a\u0e33\u0e2b\u0e23\u0e31\u0e1a\u0e01\u0e32\u0e23\u0e1e\u0e22\u0e32\u0e22\u0e32\u0e21\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e04\u0e23\u0e31\u0e49\u0e07\u0e15\u0e48\u0e2d\u0e44\u0e1b");
                                // An interrupt during the wait is wrapped in an unchecked
                                // exception, which ends the retries.
                                Thread.sleep(tryCount * 2000);
                            } catch (InterruptedException e4) {
                                throw new RuntimeException(e4);
                            }
                        }
                    }
                    // The loop always returns or throws by its seventh pass, so this line is
                    // reached only in the compiler's view.
                    return null;
                }
            }).retryOnConnectionFailure(true).build();
            // The payload goes in a single form field. The when parameter carries the current
            // time, so each request URL is different.
            FormBody body_post = new FormBody.Builder().add("fahsai_datasend", datatemp).build();
            Request request = new Request.Builder().url("https://www.widgetdata.example/getdatawidget_mobile_20190326.php?when=" + System.currentTimeMillis()).post(body_post).build();
            // enqueue returns at once and the reply is handled later on an OkHttp thread by
            // ReceiverNewsCallback, which gets this receiver, the context and the handler.
            this.httpClient.newCall(request).enqueue(new ReceiverNewsCallback(this, context, mhandler));
            // On a fetch pass the cached server items below are not added. updateWidget runs later
            // from the callback, after ReceiverNewsUpdate adds the server's items to the
            // local ones.
            return;
        }
        // This part runs only on a non-fetch pass. The order of these blocks sets the display
        // order: weather (keys _1), monk (_3), news (_2), memo (_4), horoscope (_5), oil (_6).
        if (this.weatherOption.equals("yes") && !this.newsData1.equals("555") && !this.newsAnimation1.equals("555") && !this.newsOther1.equals("555")) {
            this.messageCount++;
            this.messages[this.messageCount] = this.newsData1;
            this.messageSubtexts[this.messageCount] = this.newsOther1;
            // Letter and word codes map to drawables, and several codes share one; o and cold both
            // give the cold icon, and m and sun both give the sun icon. A code that matches no
            // case leaves the icon null for updateWidget to replace.
            if (this.newsAnimation1.equals("a")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_ready_1;
            }
            if (this.newsAnimation1.equals("b")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_b;
            }
            if (this.newsAnimation1.equals("c")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_1;
            }
            if (this.newsAnimation1.equals("d")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_3;
            }
            if (this.newsAnimation1.equals("f")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_f;
            }
            if (this.newsAnimation1.equals("g")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_g;
            }
            if (this.newsAnimation1.equals("h")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_h;
            }
            if (this.newsAnimation1.equals("i")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_i;
            }
            if (this.newsAnimation1.equals("j")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_j_2;
            }
            if (this.newsAnimation1.equals("k")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_2;
            }
            if (this.newsAnimation1.equals("l")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_l;
            }
            if (this.newsAnimation1.equals("m")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_sun;
            }
            if (this.newsAnimation1.equals("n")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_maku;
            }
            if (this.newsAnimation1.equals("o")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_cold_1;
            }
            if (this.newsAnimation1.equals("p")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_hot;
            }
            if (this.newsAnimation1.equals("q")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_q;
            }
            if (this.newsAnimation1.equals("cold")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_cold_1;
            }
            if (this.newsAnimation1.equals("hot")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_hot;
            }
            if (this.newsAnimation1.equals("maku")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_maku;
            }
            if (this.newsAnimation1.equals("sun")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_sun;
            }
        }
        // Third cached item, shown second, with the same code-to-drawable mapping as above.
        if (this.monkOption.equals("yes") && !this.newsData3.equals("555") && !this.newsAnimation3.equals("555") && !this.newsOther3.equals("555")) {
            this.messageCount++;
            this.messages[this.messageCount] = this.newsData3;
            this.messageSubtexts[this.messageCount] = this.newsOther3;
            if (this.newsAnimation3.equals("a")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_ready_1;
            }
            if (this.newsAnimation3.equals("b")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_b;
            }
            if (this.newsAnimation3.equals("c")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_1;
            }
            if (this.newsAnimation3.equals("d")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_3;
            }
            if (this.newsAnimation3.equals("f")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_f;
            }
            if (this.newsAnimation3.equals("g")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_g;
            }
            if (this.newsAnimation3.equals("h")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_h;
            }
            if (this.newsAnimation3.equals("i")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_i;
            }
            if (this.newsAnimation3.equals("j")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_j_2;
            }
            if (this.newsAnimation3.equals("k")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_2;
            }
            if (this.newsAnimation3.equals("l")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_l;
            }
            if (this.newsAnimation3.equals("m")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_sun;
            }
            if (this.newsAnimation3.equals("n")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_maku;
            }
            if (this.newsAnimation3.equals("o")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_cold_1;
            }
            if (this.newsAnimation3.equals("p")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_hot;
            }
            if (this.newsAnimation3.equals("q")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_q;
            }
            if (this.newsAnimation3.equals("cold")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_cold_1;
            }
            if (this.newsAnimation3.equals("hot")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_hot;
            }
            if (this.newsAnimation3.equals("maku")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_maku;
            }
            if (this.newsAnimation3.equals("sun")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_sun;
            }
        }
        // Second cached item, shown third, with the same code-to-drawable mapping.
        if (this.fahsaiNewsOption.equals("yes") && !this.newsData2.equals("555") && !this.newsAnimation2.equals("555") && !this.newsOther2.equals("555")) {
            this.messageCount++;
            this.messages[this.messageCount] = this.newsData2;
            this.messageSubtexts[this.messageCount] = this.newsOther2;
            if (this.newsAnimation2.equals("a")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_ready_1;
            }
            if (this.newsAnimation2.equals("b")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_b;
            }
            if (this.newsAnimation2.equals("c")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_1;
            }
            if (this.newsAnimation2.equals("d")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_3;
            }
            if (this.newsAnimation2.equals("f")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_f;
            }
            if (this.newsAnimation2.equals("g")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_g;
            }
            if (this.newsAnimation2.equals("h")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_h;
            }
            if (this.newsAnimation2.equals("i")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_i;
            }
            if (this.newsAnimation2.equals("j")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_j_2;
            }
            if (this.newsAnimation2.equals("k")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_2;
            }
            if (this.newsAnimation2.equals("l")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_l;
            }
            if (this.newsAnimation2.equals("m")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_sun;
            }
            if (this.newsAnimation2.equals("n")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_maku;
            }
            if (this.newsAnimation2.equals("o")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_cold_1;
            }
            if (this.newsAnimation2.equals("p")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_hot;
            }
            if (this.newsAnimation2.equals("q")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_q;
            }
            if (this.newsAnimation2.equals("cold")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_cold_1;
            }
            if (this.newsAnimation2.equals("hot")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_hot;
            }
            if (this.newsAnimation2.equals("maku")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_maku;
            }
            if (this.newsAnimation2.equals("sun")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_sun;
            }
        }
        // Fourth cached item, gated by the memo option, with the same mapping.
        if (this.memoOption.equals("yes") && !this.newsData4.equals("555") && !this.newsAnimation4.equals("555") && !this.newsOther4.equals("555")) {
            this.messageCount++;
            this.messages[this.messageCount] = this.newsData4;
            this.messageSubtexts[this.messageCount] = this.newsOther4;
            if (this.newsAnimation4.equals("a")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_ready_1;
            }
            if (this.newsAnimation4.equals("b")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_b;
            }
            if (this.newsAnimation4.equals("c")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_1;
            }
            if (this.newsAnimation4.equals("d")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_3;
            }
            if (this.newsAnimation4.equals("f")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_f;
            }
            if (this.newsAnimation4.equals("g")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_g;
            }
            if (this.newsAnimation4.equals("h")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_h;
            }
            if (this.newsAnimation4.equals("i")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_i;
            }
            if (this.newsAnimation4.equals("j")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_j_2;
            }
            if (this.newsAnimation4.equals("k")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_2;
            }
            if (this.newsAnimation4.equals("l")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_l;
            }
            if (this.newsAnimation4.equals("m")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_sun;
            }
            if (this.newsAnimation4.equals("n")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_maku;
            }
            if (this.newsAnimation4.equals("o")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_cold_1;
            }
            if (this.newsAnimation4.equals("p")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_hot;
            }
            if (this.newsAnimation4.equals("q")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_q;
            }
            if (this.newsAnimation4.equals("cold")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_cold_1;
            }
            if (this.newsAnimation4.equals("hot")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_hot;
            }
            if (this.newsAnimation4.equals("maku")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_maku;
            }
            if (this.newsAnimation4.equals("sun")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_sun;
            }
        }
        // Fifth cached item, gated by the horoscope option, with the same mapping.
        if (this.horoscopeOption.equals("yes") && !this.newsData5.equals("555") && !this.newsAnimation5.equals("555") && !this.newsOther5.equals("555")) {
            this.messageCount++;
            this.messages[this.messageCount] = this.newsData5;
            this.messageSubtexts[this.messageCount] = this.newsOther5;
            if (this.newsAnimation5.equals("a")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_ready_1;
            }
            if (this.newsAnimation5.equals("b")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_b;
            }
            if (this.newsAnimation5.equals("c")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_1;
            }
            if (this.newsAnimation5.equals("d")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_3;
            }
            if (this.newsAnimation5.equals("f")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_f;
            }
            if (this.newsAnimation5.equals("g")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_g;
            }
            if (this.newsAnimation5.equals("h")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_h;
            }
            if (this.newsAnimation5.equals("i")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_i;
            }
            if (this.newsAnimation5.equals("j")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_j_2;
            }
            if (this.newsAnimation5.equals("k")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_2;
            }
            if (this.newsAnimation5.equals("l")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_l;
            }
            if (this.newsAnimation5.equals("m")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_sun;
            }
            if (this.newsAnimation5.equals("n")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_maku;
            }
            if (this.newsAnimation5.equals("o")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_cold_1;
            }
            if (this.newsAnimation5.equals("p")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_hot;
            }
            if (this.newsAnimation5.equals("q")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_q;
            }
            if (this.newsAnimation5.equals("cold")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_cold_1;
            }
            if (this.newsAnimation5.equals("hot")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_hot;
            }
            if (this.newsAnimation5.equals("maku")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_maku;
            }
            if (this.newsAnimation5.equals("sun")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_sun;
            }
        }
        // Sixth cached item, gated by the oil option, which makes it the last slot of the pass.
        if (this.oilOption.equals("yes") && !this.newsData6.equals("555") && !this.newsAnimation6.equals("555") && !this.newsOther6.equals("555")) {
            this.messageCount++;
            this.messages[this.messageCount] = this.newsData6;
            this.messageSubtexts[this.messageCount] = this.newsOther6;
            if (this.newsAnimation6.equals("a")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_ready_1;
            }
            if (this.newsAnimation6.equals("b")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_b;
            }
            if (this.newsAnimation6.equals("c")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_1;
            }
            if (this.newsAnimation6.equals("d")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_3;
            }
            if (this.newsAnimation6.equals("f")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_f;
            }
            if (this.newsAnimation6.equals("g")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_g;
            }
            if (this.newsAnimation6.equals("h")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_h;
            }
            if (this.newsAnimation6.equals("i")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_i;
            }
            if (this.newsAnimation6.equals("j")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_j_2;
            }
            if (this.newsAnimation6.equals("k")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_wake_2;
            }
            if (this.newsAnimation6.equals("l")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_l;
            }
            if (this.newsAnimation6.equals("m")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_sun;
            }
            if (this.newsAnimation6.equals("n")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_maku;
            }
            if (this.newsAnimation6.equals("o")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_cold_1;
            }
            if (this.newsAnimation6.equals("p")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_hot;
            }
            if (this.newsAnimation6.equals("q")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_avatar_q;
            }
            if (this.newsAnimation6.equals("cold")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_cold_1;
            }
            if (this.newsAnimation6.equals("hot")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_hot;
            }
            if (this.newsAnimation6.equals("maku")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_maku;
            }
            if (this.newsAnimation6.equals("sun")) {
                this.messageIcons[this.messageCount] = R.drawable.fahsai_sun;
            }
        }
        // Local and cached messages are complete at this point, so the chosen slot is rendered.
        updateWidget(context);
    }

    /**
     * Writes 555 into all eighteen cached keys in one apply, so later non-fetch passes skip every
     * server item until new data is stored. It then renders whatever was gathered locally, which
     * needs the same prepared fields as updateWidget.
     */
    final void updateWidgetServerDown(Context context) {
        this.prefsEditor = this.prefs.edit();
        this.prefsEditor.putString("news_widget_data_1", "555");
        this.prefsEditor.putString("news_widget_animation_1", "555");
        this.prefsEditor.putString("news_widget_other_1", "555");
        this.prefsEditor.putString("news_widget_data_2", "555");
        this.prefsEditor.putString("news_widget_animation_2", "555");
        this.prefsEditor.putString("news_widget_other_2", "555");
        this.prefsEditor.putString("news_widget_data_3", "555");
        this.prefsEditor.putString("news_widget_animation_3", "555");
        this.prefsEditor.putString("news_widget_other_3", "555");
        this.prefsEditor.putString("news_widget_data_4", "555");
        this.prefsEditor.putString("news_widget_animation_4", "555");
        this.prefsEditor.putString("news_widget_other_4", "555");
        this.prefsEditor.putString("news_widget_data_5", "555");
        this.prefsEditor.putString("news_widget_animation_5", "555");
        this.prefsEditor.putString("news_widget_other_5", "555");
        this.prefsEditor.putString("news_widget_data_6", "555");
        this.prefsEditor.putString("news_widget_animation_6", "555");
        this.prefsEditor.putString("news_widget_other_6", "555");
        this.prefsEditor.apply();
        updateWidget(context);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Every broadcast first sends an analytics screen view with exception reporting and
        // advertising id collection turned on, and then dispatches on the action string.
        analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("MyWidgetIntentReceiver");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.i("fahsai", "MyWidgetInentReceiver : Widget1 \u0e17\u0e33\u0e07\u0e32\u0e19");
        // getAction is compared without a null check, so every broadcast delivered here must carry
        // an action.
        if (intent.getAction().equals("app.jallario.intent.action.UPDATE_WIDGET")) {
            updateWidgetPictureAndButtonListener(context);
        }
        // Opens the app's splash activity by its explicit class name, using the launcher action
        // and category.
        if (intent.getAction().equals("app.jallario.intent.action.HOME_WIDGET")) {
            Intent mainActivity = new Intent();
            mainActivity.setAction("android.intent.action.MAIN");
            mainActivity.addCategory("android.intent.category.LAUNCHER");
            mainActivity.setClassName("app.jallario.fahsai", "app.jallario.fahsai.activity_splashscreen");
            mainActivity.setFlags(268435456);
            context.startActivity(mainActivity);
        }
        // Handled exactly like the update action, with a full rebuild of the messages.
        if (intent.getAction().equals("ContactWidgetUpdate")) {
            updateWidgetPictureAndButtonListener(context);
        }
    }
}
