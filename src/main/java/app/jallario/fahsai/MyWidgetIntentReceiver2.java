/*
 * Drives a home-screen widget that cycles through short notices, one at a time. onReceive sends
 * refresh actions to updateWidgetPictureAndButtonListener. That method reads settings and cached
 * news text from SharedPreferences, then fills the parallel 1-based arrays messages, subMessages
 * and icons with alarm, calendar, battery, temperature and news items. updateWidget then writes
 * one slot into the RemoteViews and pushes it through Widget2. A stored counter that runs from 0
 * to 59 picks the runs that fetch fresh data instead. Such a run posts an encrypted form with
 * OkHttp and returns, or, when offline, clears the cached news before redrawing.
 */
package app.jallario.fahsai;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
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
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Each refresh reloads every setting and cached value from SharedPreferences and resets itemCount
 * before it collects items, so values from an earlier broadcast are overwritten before use. Array
 * slots above the new itemCount are not cleared.
 */
public class MyWidgetIntentReceiver2 extends BroadcastReceiver {

    /* *************************************************************************************************
     * Google Analytics
     * ***********************************************************************************************/
    public static GoogleAnalytics analytics = null;
    public static Tracker tracker = null;

    public static ArrayList<String> nameOfEvent = new ArrayList<String>();
    public static ArrayList<String> startDates = new ArrayList<String>();
    public static ArrayList<String> endDates = new ArrayList<String>();
    public static ArrayList<String> descriptions = new ArrayList<String>();

    /**
     * messages, subMessages and icons are parallel arrays indexed from 1, and slot i of each
     * describes one rotating item; index 0 is never written. The most slots the shown code fills
     * is 10: one alarm, one calendar summary, one battery item, one temperature item and six news
     * items. That stays within the size of 20.
     */
    String[] messages = new String[20];
    String[] subMessages = new String[20];
    Integer[] icons = new Integer[20];
    /**
     * Number of filled slots, which is also the index of the last one written. It is reset to 0
     * before collection, and updateWidget treats 0 as "nothing to show".
     */
    int itemCount;
    String alarmTimeFirst;
    String alarmTime;
    String alarmRound;
    String alarmName;
    /**
     * Refresh counter kept as decimal text under session_fahsai_widget_update2. updateWidget
     * stores it back in the range 0 to 59, and a value of 0 or 60 selects a server fetch.
     */
    String widgetUpdate;
    /**
     * 1-based slot to display, kept as decimal text under session_fahsai_widget_position2;
     * updateWidget clamps it back to 1 when it points past the last item.
     */
    String widgetPosition;
    /**
     * Holds "no" until the cancellation of the scheduled UPDATE_WIDGET broadcast has run once.
     * After that it holds "yes" and the cancellation is skipped.
     */
    String oldServicesStatus;
    String loginId;
    /**
     * Only the value "yes" enables item collection; any other stored value leads to the single
     * log-in prompt item.
     */
    String loginStatus = "0";
    String loginName;
    String nowProvince;

    /**
     * Assigned in updateWidgetPictureAndButtonListener. updateWidget and updateWidgetServerDown
     * both write through it, so they need that method to have run first in the same instance.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    private String latitude_text;
    private double latitude_d;
    private String longitude_text;
    private double longitude_d;

    private String data_main;
    private String data_sub;

    public static int screenstatus;

    private BroadcastReceiver mPowerKeyReceiver = null;

    private static int clickCount;

    /**
     * Formats a millisecond timestamp with the default time zone as day/month/year, a Thai label
     * and the hour and minute. The calendar code slices this text at fixed character positions, so
     * any change to the pattern moves those offsets.
     */
    public static String getDate(long milliSeconds) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy เวลา HH:mm", new Locale("th", "TH"));
        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);


        // In the returned text, chars 0–1 are the day, 3–4 the month, 6–9 the year, and 11–20 the
        // Thai label, a space and HH:mm. Those are the ranges the callers cut out.
        return sdf.format(calendar.getTime());
    }

    /*
     * ************************************************************
     * ปลดหน่วยความจำ okHttpClient
     * ************************************************************
     * */
    final void okHttpClient_close() {
        Log.i("fahsai", "ปิดการเชื่อมต่อ okHttpClient");
        // httpClient is only assigned in the fetch branch of updateWidgetPictureAndButtonListener,
        // so this must be called after that branch has built a client. Evicting closes the idle
        // pooled connections of that client.
        httpClient.connectionPool().evictAll();
    }

    /*
     * ************************************************************
     * ยัดข้อมูล จาก SharePreferences มา Update Widget
     * ************************************************************
     * */
    final void updateWidget(Context context) {
        // Renders the current slot. It first makes sure at least one item exists, then clamps the
        // stored position and advances the refresh counter. It persists both before filling the
        // RemoteViews, and finally hands the views to Widget2 together with the click intents.
        int current_position;

        //กรณี ไม่มีข้อความตั้งเตือน
        if (itemCount == 0) {
            // With no collected items, slot 1 becomes a sleeping placeholder so the widget still
            // shows text and an image, and the subtitle reads "(1/1)".
            itemCount++;
            messages[itemCount] = "Zzz... Zzz... Zzz...";
            subMessages[itemCount] = "ยังไม่มีการแจ้งเตือนใดๆ";
            icons[itemCount] = R.drawable.fahsai_sleep;
        }

        // widgetPosition must be decimal text, or parseInt throws. Example: with 3 items and a
        // stored "5", 5 >= 4, so slot 1 is shown and stored.
        current_position = Integer.parseInt(widgetPosition);
        if (current_position >= (itemCount + 1)) {
            current_position = 1;
        }

        String string_position = String.valueOf(current_position);

        // The counter advances by one per render and wraps at 60: a stored "58" becomes "59", and
        // "59" becomes 60, which is reset to 0. The next refresh reads 0 and takes the fetch
        // branch.
        int int_update = Integer.parseInt(widgetUpdate);
        int_update = int_update + 1;
        if (int_update >= 60) {
            int_update = 0;
        }
        String string_update = String.valueOf(int_update);

        // The position is written back unchanged unless it was clamped, so this method itself
        // never moves on to the next slot.
        prefsEditor = prefs.edit();
        prefsEditor.putString("session_fahsai_widget_position2", string_position);
        prefsEditor.putString("session_fahsai_widget_update2", string_update);
        prefsEditor.apply();

        Spanned result;
        Spanned result2;
        // Messages may carry HTML tags such as <br>, <small> and <strong> from the calendar
        // summary, so both lines are converted to styled text before being set.
        result = htmlFormatter.fromHtml(messages[current_position]);
        // The subtitle is prefixed with the slot number over the item count; (itemCount + 1 - 1)
        // equals itemCount. Example: slot 2 of 4 gives "(2/4) " followed by that slot's subtitle.
        result2 = htmlFormatter.fromHtml("(" + current_position + "/" + (itemCount + 1 - 1) + ") " + subMessages[current_position]);

        remoteViews.setTextViewText(R.id.widget_message_fahsai, result);
        remoteViews.setTextViewText(R.id.widget_message_fahsai_love, result2);
        // A slot whose icon was never set, for example a news item with an unmatched animation
        // code, falls back to the avatar image.
        remoteViews.setImageViewResource(R.id.widget_animaton_fahsai, icons[current_position] != null ? icons[current_position] : R.drawable.fahsai_avatar_f);

        //อัพเดทรูป By Id
        remoteViews.setOnClickPendingIntent(R.id.widget_layout_text_fahsai,
                Widget2.buildButtonPendingIntent1x(context));
        // The text area and the image each get their own PendingIntent from Widget2, so the two
        // views can react to taps differently.
        remoteViews.setOnClickPendingIntent(R.id.widget_animaton_fahsai,
                Widget2.buildButtonPendingIntent2x(context));
        // The application context is passed so the push does not depend on the receiver's
        // short-lived context.
        Widget2.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
        Log.i("fahsai", "MyWidgetIntentReceiver2 : ทำการอัพเดท Widget");
    }

    /*
     * ************************************************************
     * อ่านค่าตั้งต้นปลายทางจาก SharePreferences เพื่อ Update Widget
     * ************************************************************
     * */
    private void updateWidgetPictureAndButtonListener(Context context) {
        // Full refresh sequence: a fresh RemoteViews is built, every stored setting is loaded, the
        // cancellation of the scheduled UPDATE_WIDGET broadcast runs once, and the network change
        // is checked. Items are then collected in a fixed order: alarm, calendar, charging or
        // battery level, temperature, then news. The run ends with updateWidget, or with an
        // asynchronous fetch that returns early.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.fahsai_widget2);

        // Every setting and cached item comes from the private preferences file SHARE_NAME. The
        // second argument of each getString is used when the key is absent.
        prefs = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);

        loginId = prefs.getString("session_login_id", "0");
        session_fahsai_token = prefs.getString("session_fahsai_token", "-");
        loginStatus = prefs.getString("session_login_status", "0");
        loginName = prefs.getString("session_login_name", "0");
        alarmName = prefs.getString("session_fahsai_alarm_name", "-");
        alarmTime = prefs.getString("session_fahsai_alarm_time", "-");
        alarmTimeFirst = prefs.getString("session_fahsai_alarm_time_first", "-");
        // The alarm round defaults to "1", which selects the shortest alarm message below.
        alarmRound = prefs.getString("session_fahsai_alarm_round", "1");
        widgetPosition = prefs.getString("session_fahsai_widget_position2", "1");
        widgetUpdate = prefs.getString("session_fahsai_widget_update2", "0");
        oldServicesStatus = prefs.getString("session_fahsai_old_services_status2", "no");

        //ลบ service เก่า OLD METHODS
        if (oldServicesStatus.equals("no")) {
            // To match the PendingIntent registered with AlarmManager, this one is rebuilt with
            // the same component, action and request code 0. A differing extra or flag does not
            // affect that match, so cancel removes any alarm scheduled with it.
            Intent intentUpdateTimer = new Intent(context, MyWidgetIntentReceiver2.class);
            intentUpdateTimer.setAction("app.jallario2.intent.action.UPDATE_WIDGET");
            PendingIntent pendingUpdateTimer =
                    PendingIntent.getBroadcast(
                            context,
                            0,
                            intentUpdateTimer,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

            AlarmManager updateTimer =
                    (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The "yes" marker is written only after a cancel call. If the alarm service is
            // unavailable, the cancellation is tried again on the next broadcast.
            if (updateTimer != null) {
                updateTimer.cancel(pendingUpdateTimer);
                Log.i("fahsai", "Widget : ล้างการอัพเดทอัตโนมัติระบบเก่า");
                prefsEditor = prefs.edit();
                prefsEditor.putString("session_fahsai_old_services_status2", "yes");
                prefsEditor.apply();
            }
        }

        // Each opt value switches one item source on when it equals "yes". All default to "yes"
        // except the network-status marker, which records the last seen connection state rather
        // than a user choice.
        optAnimation = prefs.getString("session_fahsai_widgetopt_animation", "yes");
        optAlarm = prefs.getString("session_fahsai_widgetopt_alarm", "yes");
        optCalendar = prefs.getString("session_fahsai_widgetopt_calendar", "yes");
        optBattery = prefs.getString("session_fahsai_widgetopt_battery", "yes");
        optTempBattery = prefs.getString("session_fahsai_widgetopt_tembattery", "yes");
        optMissCall = prefs.getString("session_fahsai_widgetopt_misscall", "yes");
        optWeather = prefs.getString("session_fahsai_widgetopt_weather", "yes");
        optFahsaiNews = prefs.getString("session_fahsai_widgetopt_fahsainews", "yes");
        optMonk = prefs.getString("session_fahsai_widgetopt_monk", "yes");
        optMemo = prefs.getString("session_fahsai_widgetopt_memo", "yes");
        optHoro = prefs.getString("session_fahsai_widgetopt_horo", "yes");
        optOil = prefs.getString("session_fahsai_widgetopt_oil", "yes");
        optNetStatus = prefs.getString("session_fahsai_widgetopt_netstatus", "no");

        // Six cached news slots, each with data, animation code and subtitle; the text "555" marks
        // an empty part. The switches below tie slot 1 to weather, 2 to Fahsai news, 3 to monk, 4
        // to memo, 5 to horoscope and 6 to oil.
        news1Data = prefs.getString("news_widget_data_1", "555");
        news1Animation = prefs.getString("news_widget_animation_1", "555");
        news1Other = prefs.getString("news_widget_other_1", "555");

        news2Data = prefs.getString("news_widget_data_2", "555");
        news2Animation = prefs.getString("news_widget_animation_2", "555");
        news2Other = prefs.getString("news_widget_other_2", "555");

        news3Data = prefs.getString("news_widget_data_3", "555");
        news3Animation = prefs.getString("news_widget_animation_3", "555");
        news3Other = prefs.getString("news_widget_other_3", "555");

        news4Data = prefs.getString("news_widget_data_4", "555");
        news4Animation = prefs.getString("news_widget_animation_4", "555");
        news4Other = prefs.getString("news_widget_other_4", "555");

        news5Data = prefs.getString("news_widget_data_5", "555");
        news5Animation = prefs.getString("news_widget_animation_5", "555");
        news5Other = prefs.getString("news_widget_other_5", "555");

        news6Data = prefs.getString("news_widget_data_6", "555");
        news6Animation = prefs.getString("news_widget_animation_6", "555");
        news6Other = prefs.getString("news_widget_other_6", "555");

        // updateMinute starts as the stored counter; the network check below may force it to 0 to
        // trigger a fetch in this run.
        updateMinute = Integer.parseInt(widgetUpdate);

        /*
         * ************************************************************
         * ตรวจสอบและเก็บสถานะเน็ตล่าสุด
         * ************************************************************
         * */
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // networkInfo is read once here and reused later by the fetch decision, so both checks see
        // the same connection state.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        //ตรวจสอบสถานะ
        try {
            // optNetStatus remembers the previous state. A switch in either direction forces
            // updateMinute to 0 and stores counter "0", so the next news step fetches at once when
            // online, or clears the cache when offline. Example: a stored "no" while now connected
            // gives a fetch this run.
            if (networkInfo != null && networkInfo.isConnected()) {
                if (optNetStatus.equals("no")) {
                    updateMinute = 0;
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("session_fahsai_widgetopt_netstatus", "yes");
                    prefsEditor.putString("session_fahsai_widget_update2", "0");
                    prefsEditor.apply();
                }
            } else {
                //กรณีไ ม่เชื่อมต่อเน็ต
                serverReachable = "no";
                if (optNetStatus.equals("yes")) {
                    updateMinute = 0;
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("session_fahsai_widgetopt_netstatus", "no");
                    prefsEditor.putString("session_fahsai_widget_update2", "0");
                    prefsEditor.apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The arrays are not cleared; resetting the count is what makes earlier slots be
        // overwritten as items are collected again.
        itemCount = 0;
        if (loginStatus.equals("yes")) {
            //ปิดปฏิทินถ้ายังไม่ได้สิทธิขอใช้
            if (Build.VERSION.SDK_INT >= 23) {
                if (context.checkSelfPermission(Manifest.permission.READ_CALENDAR)
                        != PackageManager.PERMISSION_GRANTED) {
                    optCalendar = "no";
                }
            }
            // An alarm item is added only when a time is stored, with "-" marking none. Round "1"
            // gives the short message; "2" and any other value also show the first scheduled time,
            // with a different image for "2" and for the rest.
            if (optAlarm.equals("yes")) {
                if (!alarmTime.equals("-")) {
                    itemCount++;
                    subMessages[itemCount] = "กำหนดการแจ้งเตือน";
                    if (alarmRound.equals("1")) {
                        messages[itemCount] = "ฟ้าใสจะแจ้งเตือน " + alarmName + " เวลา " + alarmTime;
                        icons[itemCount] = R.drawable.fahsai_wake_1;
                    } else if (alarmRound.equals("2")) {
                        messages[itemCount] = "ฟ้าใสจะแจ้งเตือน " + alarmName + " เวลา " + alarmTime + " จากกำหนดการเดิมเมื่อ " + alarmTimeFirst;
                        icons[itemCount] = R.drawable.fahsai_wake_2;
                    } else {
                        messages[itemCount] = "ฟ้าใสจะแจ้งเตือน " + alarmName + " เวลา " + alarmTime + " จากกำหนดการเดิมเมื่อ " + alarmTimeFirst;
                        icons[itemCount] = R.drawable.fahsai_wake_3;
                    }
                }
            }

            // The calendar source collapses all events that cover today into one slot, with a
            // count and either a list or a detailed entry.
            if (optCalendar.equals("yes")) {
                ContentResolver cr = context.getContentResolver();

                long now = System.currentTimeMillis();

                String[] l_projection =
                        new String[]{
                                "calendar_id",
                                "title",
                                "description",
                                "dtstart",
                                "dtend",
                                "eventLocation",
                                "allDay"};

                // No selection is passed, so rows from every calendar are read. Sorting by dtstart
                // means numbering in the summary follows start time.
                Uri l_eventUri = Uri.parse("content://com.android.calendar/events");

                Cursor cursor = cr.query(l_eventUri, l_projection, null, null, "dtstart ASC");

                // A null cursor, such as from an unavailable provider, skips the calendar item
                // entirely.
                if (cursor != null) {
                    // The loop reads exactly getCount rows, moving forward once per row, so an
                    // empty cursor runs no iterations and adds no item.
                    cursor.moveToFirst();
                    int count = cursor.getCount();
                    String[] nameOfEvent = new String[count];
                    int[] CalIds = new int[cursor.getCount()];

                    long startTime21;
                    long endTime21;
                    long startDayNow;
                    long startDayNow2;
                    long endDayNow2;
                    String startYear2;
                    String startMonth2;
                    String startDate2;
                    String startTime2;
                    String endYear2;
                    String endMonth2;
                    String endDate2;
                    String endTime2;
                    String dateString2;
                    String startDateText;
                    String endDateText;
                    String startDateString;
                    String endDateString;
                    String dateStringy21;
                    long dateStringy2;
                    String startDay2;
                    String endDay2;
                    String titleNow = "";
                    String dataNow = "";
                    int allDay = 0;

                    String stgroup0 = "";
                    String stgroup1 = "";
                    int reps = 0;

                    //กำหนดวันปัจจุบัน (ปีเดือนวัน)
                    dateString2 = getDate(Long.parseLong(String.valueOf(now)));

                    // Today's day number is built as year + month + day from the sliced text, so
                    // numeric order equals calendar order. Example: year Y, month 11 and day 07
                    // give the digits Y1107, which is larger than Y1031.
                    startYear2 = dateString2.substring(0, 2);
                    startMonth2 = dateString2.substring(3, 5);
                    startDate2 = dateString2.substring(6, 10);

                    startDay2 = startDate2 + startMonth2 + startYear2;
                    startDayNow = Long.parseLong(startDay2);

                    // For each event row, the start and end days are turned into the same
                    // year-month-day numbers and compared against today to decide whether the
                    // event belongs in today's summary.
                    for (int i = 0; i < count; i++) {
                        CalIds[i] = cursor.getInt(0);
                        nameOfEvent[i] =
                                "Event" + cursor.getInt(0)
                                        + ": \nTitle: " + cursor.getString(1)
                                        + "\nDescription: " + cursor.getString(2)
                                        + "\nStart Date: " + cursor.getLong(3)
                                        + "\nEnd Date : " + cursor.getLong(4)
                                        + "\nLocation : " + cursor.getString(5);

                        // Column indexes follow l_projection: 1 title, 3 dtstart, 4 dtend, 6
                        // allDay.
                        startTime21 = cursor.getLong(3);
                        endTime21 = cursor.getLong(4);
                        titleNow = cursor.getString(1);
                        allDay = cursor.getInt(6);

                        //กำหนดวันเวลาเริ่มต้น
                        startDateString = String.valueOf(cursor.getLong(3));
                        startDateText = getDate(Long.parseLong(startDateString));

                        // The start text is sliced like today's, and startTime2 takes chars 11–20,
                        // which are the Thai label and HH:mm used in the same-day form.
                        startYear2 = startDateText.substring(0, 2);
                        startMonth2 = startDateText.substring(3, 5);
                        startDate2 = startDateText.substring(6, 10);
                        startTime2 = startDateText.substring(11, 21);

                        startDay2 = startDate2 + startMonth2 + startYear2;
                        startDayNow2 = Long.parseLong(startDay2);

                        //กำหนดวันเวลาจบ (ไม่มีเวลาจบ ใช้เวลาเริ่มแทน)
                        endDateString = String.valueOf(cursor.getLong(4));
                        // An event whose end reads as 0 is treated as ending on its start, and
                        // dataNow "yes" records that it has no own end. That chooses the
                        // start-only text form below.
                        if (!endDateString.equals("0") && !endDateString.equals("")) {
                            dataNow = "no";
                        } else {
                            endDateString = startDateString;
                            dataNow = "yes";
                        }
                        endDateText = getDate(Long.parseLong(endDateString));

                        endYear2 = endDateText.substring(0, 2);
                        endMonth2 = endDateText.substring(3, 5);
                        endDate2 = endDateText.substring(6, 10);
                        endTime2 = endDateText.substring(11, 21);

                        endDay2 = endDate2 + endMonth2 + endYear2;
                        endDayNow2 = Long.parseLong(endDay2);

                        //กำหนดวันเวลาเมื่อวาน 1 day
                        String dayyesterday = Main.getDateyesterday(Long.parseLong(endDateString));
                        String daystring = dayyesterday.substring(0, 2);
                        String monthstring = dayyesterday.substring(3, 5);
                        String yearstring = dayyesterday.substring(6, 10);
                        String daystring21 = yearstring + monthstring + daystring;
                        dateStringy21 = daystring21;
                        dateStringy2 = Long.parseLong(dateStringy21);

                        // An event qualifies when today lies between its start day and end day
                        // inclusive. Times of day are ignored here because only day numbers are
                        // compared.
                        if (startDayNow2 <= startDayNow && startDayNow <= endDayNow2) {
                            // Timed events get one of three detail forms: start only when there is
                            // no end, start and end times when both fall on the same day, or full
                            // start and end dates otherwise.
                            if (allDay == 0) {
                                reps++;
                                if (dataNow.equals("yes")) {
                                    stgroup0 =
                                            stgroup0
                                                    + "<br><strong>"
                                                    + titleNow
                                                    + "</strong><br><font color='#999999'><small>"
                                                    + "เริ่ม : "
                                                    + startDateText
                                                    + "</small></font>";
                                    // stgroup1 collects a numbered title list, e.g. "<br>1.
                                    // Title<br>2. Other", while stgroup0 collects the detailed
                                    // form. The summary below picks one of them by count.
                                    stgroup1 = stgroup1 + "<br>" + reps + ". " + titleNow;
                                } else if (endDay2.equals(startDay2)) {
                                    stgroup0 =
                                            stgroup0
                                                    + "<br><strong>"
                                                    + titleNow
                                                    + "</strong><br><font color='#999999'><small>"
                                                    + "เริ่ม"
                                                    + startTime2
                                                    + " "
                                                    + "สิ้นสุด"
                                                    + endTime2
                                                    + "</small></font>";
                                    stgroup1 = stgroup1 + "<br>" + reps + ". " + titleNow;
                                } else {
                                    stgroup0 =
                                            stgroup0
                                                    + "<br><strong>"
                                                    + titleNow
                                                    + "</strong><br><font color='#999999'><small>"
                                                    + "เริ่ม : "
                                                    + startDateText
                                                    + "<br>"
                                                    + "สิ้นสุด : "
                                                    + endDateText
                                                    + "</small></font>";
                                    stgroup1 = stgroup1 + "<br>" + reps + ". " + titleNow;
                                }
                            } else {
                                // All-day events also require today not to be past the
                                // Main.getDateyesterday value derived from the end. reps counts
                                // only the events that pass this extra test.
                                if (startDayNow2 <= startDayNow && startDayNow <= dateStringy2) {
                                    reps++;
                                    stgroup0 =
                                            stgroup0
                                                    + "<br><strong>"
                                                    + titleNow
                                                    + "</strong><br><font color='#999999'><small>"
                                                    + "ทั้งวัน"
                                                    + "</small></font>";
                                    stgroup1 = stgroup1 + "<br>" + reps + ". " + titleNow;
                                }
                            }
                        }

                        // The cursor advances at the end of each pass so the next iteration reads
                        // the next row.
                        cursor.moveToNext();
                    }
                    cursor.close();

                    // Example: three matching events give a header "3" followed by the numbered
                    // list from stgroup1. One event gives the header followed by its detailed text
                    // from stgroup0.
                    if (reps > 0) {
                        itemCount++;
                        if (reps > 1) {
                            messages[itemCount] = "<small>"
                                    + "พบ "
                                    + reps
                                    + " นัดหมาย"
                                    + " "
                                    + "สำหรับวันนี้"
                                    + " "
                                    + "</small>"
                                    + stgroup1;
                        } else {
                            messages[itemCount] = "<small>"
                                    + "พบ "
                                    + reps
                                    + " นัดหมาย"
                                    + " "
                                    + "สำหรับวันนี้"
                                    + " "
                                    + "</small>"
                                    + stgroup0;
                        }

                        subMessages[itemCount] = "แจ้งกำหนดนัดหมาย";
                        // The image grows with the count: 3 or more, exactly 2, and 1 event each
                        // get their own avatar.
                        if (reps > 2) {
                            icons[itemCount] = R.drawable.fahsai_avatar_j_2;
                        } else if (reps > 1) {
                            icons[itemCount] = R.drawable.fahsai_avatar_i;
                        } else {
                            icons[itemCount] = R.drawable.fahsai_avatar_h;
                        }
                    }
                }
            }

            //ตรวจสอบสถานะแบตชาร์๋จ
            IntentFilter ifilterBattery = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver for ACTION_BATTERY_CHANGED only returns the last sticky
            // battery broadcast; no receiver stays registered.
            Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilterBattery);
            // Are we charging / charged?
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            //ตรวจสอบแบตเตอรี่คงเหลือ
            IntentFilter ifilterBattery2 = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus2 = context.getApplicationContext().registerReceiver(null, ifilterBattery2);
            int level2 = batteryStatus2.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale2 = batteryStatus2.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer percentage of the reported scale. Example: level 45 on scale 200 gives 4500
            // / 200 = 22, which falls in the 20–25 warning band; the message text itself shows the
            // raw level.
            int percent2 = (level2 * 100) / scale2;
            // Charging or full always wins: the charging item is added regardless of optBattery,
            // and the low-level warnings are checked only when the device is neither charging nor
            // full.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                itemCount = itemCount + 1;
                if (status == BatteryManager.BATTERY_STATUS_FULL) {
                    messages[itemCount] = "ขณะนี้ฟ้าใสมีพลังงานอยู่ที่ " + level2 + "% " + "แล้วค่ะ" + " " + loginName + " " + "หยุดการชาร์จไฟได้แล้วนะคะ";
                    subMessages[itemCount] = "แจ้งสถานะการชาร์จแบตเตอรี่";
                    icons[itemCount] = R.drawable.fahsai_wake_1;
                } else {
                    messages[itemCount] = "ฟ้าใสสัมผัสได้ถึงพลังงานบางอย่าง... ขณะนี้พลังงานอยู่ที่ " + level2 + "%  " + "แล้วค่ะ";
                    subMessages[itemCount] = "แจ้งสถานะการชาร์จแบตเตอรี่";
                    icons[itemCount] = R.drawable.fahsai_avatar_g;
                }
            } else if (optBattery.equals("yes")) {
                // The three bands, 20–25, 15–19 and 14 or below, do not overlap, so at most one
                // battery warning is added per run.
                if (percent2 <= 25 && percent2 >= 20) {
                    itemCount++;
                    messages[itemCount] = "แบตเตอรี่ของอุปกรณ์นี้ เหลือพลังงานอยู่ " + level2 + "% ค่ะ " + loginName + " " + "เตรียมชาร์จแบตเตอรี่ได้แล้วน๊า";
                    subMessages[itemCount] = "แจ้งเตือนปริมาณแบตเตอรี่";
                    icons[itemCount] = R.drawable.fahsai_wake_1;
                }
                if (percent2 <= 19 && percent2 >= 15) {
                    itemCount++;
                    messages[itemCount] = "แบตเตอรี่ของอุปกรณ์นี้ เหลือพลังงานอยู่เพียง " + level2 + "% " + "เท่านั้นค่ะ " + loginName + " " + "ควรชาร์จแบตได้แล้วนะคะ";
                    subMessages[itemCount] = "แจ้งเตือนปริมาณแบตเตอรี่";
                    icons[itemCount] = R.drawable.fahsai_wake_2;
                }
                if (percent2 <= 14) {
                    itemCount++;
                    messages[itemCount] = "ขณะนี้แบตเตอรี่เหลือ " + level2 + "% แล้วนะคะ " + loginName + " " + "รีบชาร์จแบตเตอรี่ด่วนเลยค่ะ ไม่อย่างงั้น ฟ้าใสอาจจะถูกปิดตัวลงได้นะคะ";
                    subMessages[itemCount] = "แจ้งเตือนปริมาณแบตเตอรี่";
                    icons[itemCount] = R.drawable.fahsai_avatar_j_2;
                }
            }

            //อุณหภูมิแบต
            if (optTempBattery.equals("yes")) {
                IntentFilter ifilterBattery3 = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Intent batteryStatus3 = context.getApplicationContext().registerReceiver(null, ifilterBattery3);
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius. Example: 462 becomes 46.2,
                // which is in the 45–47 band. A value such as 47.5 lies between the two bands and
                // adds no item.
                int level3 = batteryStatus3.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                float level4 = level3 / 10f;
                String temp = String.valueOf(level4);
                if (level4 <= 47 && level4 >= 45) {
                    itemCount++;
                    messages[itemCount] = "อุณหภูมิของอุปกรณ์นี้อยู่ที่ " + temp + " &#176;C " + loginName + " " + "ฟ้าใสเริ่มร้อนๆแล้วนะคะ";
                    subMessages[itemCount] = "แจ้งเตือนอุณภูมิ" + "" + "เครื่อง";
                    icons[itemCount] = R.drawable.fahsai_hot;
                }
                if (level4 >= 48) {
                    itemCount++;
                    messages[itemCount] = "อุณหภูมิของอุปกรณ์ตอนนี้ " + temp + " &#176;C " + "ร้อนเกินไปแล้วนะคะ " + loginName + " " + "ควรพักเครื่องได้แล้วนะ ไม่อย่างงั้น อุปกรณ์อาจจะมีปัญหาได้นะคะ";
                    subMessages[itemCount] = "แจ้งเตือนอุณภูมิ" + "" + "เครื่อง";
                    icons[itemCount] = R.drawable.fahsai_avatar_j_2;
                }
            }

            // The news step runs only when at least one of the six news switches is on; otherwise
            // the run goes straight to rendering.
            if (optWeather.equals("yes") || optFahsaiNews.equals("yes") || optMonk.equals("yes") ||
                    optMemo.equals("yes") || optHoro.equals("yes") || optOil.equals("yes")) {
                // In a fetch run the cached news items are not added to the list. The reply is
                // stored in prefs and its items are added by Receiver2NewsUpdate.
                if (updateMinute == 0 || updateMinute == 60) {

                    try {
                        //ตรวจสอบสถานะ
                        if (networkInfo != null && networkInfo.isConnected()) {
                            serverReachable = "yes";
                        } else {
                            serverReachable = "no";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (serverReachable.equals("yes")) {
                        Log.i("fahsai", "Widget2 เชื่อมต่อ Server");
                    /*
                     *
                     * ************************************************************
                     * ตรวจสอบอ่านพิกัดล่าสุด
                     * ************************************************************
                     * */
                        latitude_text = prefs.getString("session_fahsai_latitude","no");
                        longitude_text = prefs.getString("session_fahsai_longitude","no");
                        nowProvince = prefs.getString("session_fahsai_now_province","no");

                        // An empty login id is replaced by a fixed id before being sent.
                        if (loginId.equals("") || loginId == null) {
                            loginId = "wju6fgpvjkot";
                        }

                        //ข้อมูลที่จะส่ง
                        String dataSend = loginId + "jkgxjkwjuhv" + loginName + "jkgxjkwjuhv" + latitude_text + "jkgxjkwjuhv" + longitude_text + "jkgxjkwjuhv" + nowProvince+ "jkgxjkwjuhv" + session_fahsai_token;

                        //ข้อมูลที่จะส่ง
                        MCrypt mcryptData = new MCrypt();
                        try {
                            /* Encrypt */
                            byte[] encryptedDataSend = mcryptData.encrypt( dataSend );
                            dataSend = MCrypt.bytesToHex( encryptedDataSend );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //เชื่อมต่อเซิฟเวอร์
                        final Handler handler21 = new Handler(context.getApplicationContext().getMainLooper());

                        // This sets a process-wide system property, not an option of the client
                        // built below.
                        System.setProperty("http.keepAlive", "false");

                        // Connect, write and read each allow up to 100 seconds, so one attempt can
                        // take several minutes before it fails.
                        httpClient =
                                new OkHttpClient.Builder()
                                        .connectTimeout(100, TimeUnit.SECONDS)
                                        .writeTimeout(100, TimeUnit.SECONDS)
                                        .readTimeout(100, TimeUnit.SECONDS)
                                        .addInterceptor(
                                                new Interceptor() {
                                                    @Override
                                                    public Response intercept(Chain chain)
                                                            throws IOException {
                                                        // The interceptor retries chain.proceed up to seven
                                                        // times when it throws. The first attempt that
                                                        // returns a response ends the loop, whatever its
                                                        // HTTP status code.
                                                        Request request =
                                                                chain
                                                                        .request()
                                                                        .newBuilder()
                                                                        .build();
                                                        Response response = null;
                                                        // Waits grow linearly: after failure i, the thread
                                                        // sleeps 2000 × i ms, that is 2 s, 4 s and so on up
                                                        // to 12 s. This adds 42 s of waiting before the
                                                        // seventh failure is rethrown.
                                                        int maxRetries = 7;
                                                        for (int i = 1; i <= maxRetries; i++) {
                                                            try {
                                                                response = chain.proceed(request);
                                                                Log.i("fahsai", "WidgetReceiver2 : พยายามทำการเชื่อมต่อครั้งที่ " + i);
                                                                break;
                                                            } catch (Exception e) {
                                                                // A failure whose message is "Canceled", compared
                                                                // without regard to case, is rethrown at once
                                                                // without further attempts.
                                                                if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                                                    Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                                                    throw e;
                                                                }
                                                                // On the seventh failure the exception goes back to
                                                                // the caller, which delivers it to the enqueued
                                                                // callback as a failure.
                                                                if (i >= maxRetries) {
                                                                    Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                                                    throw e;
                                                                }
                                                                try {
                                                                    Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                                                    Thread.sleep(
                                                                            2000 * i);
                                                                } catch (
                                                                        InterruptedException e1) {
                                                                    // An interrupt during the wait is wrapped in an
                                                                    // unchecked exception, which ends the retries.
                                                                    throw new RuntimeException(
                                                                            e1);
                                                                }
                                                            }
                                                        }
                                                        return response;
                                                    }
                                                })
                                        .retryOnConnectionFailure(true)
                                        .build();

                        // The server receives the hex payload under the single form field
                        // fahsai_datasend.
                        FormBody formBody =
                                new FormBody.Builder().add("fahsai_datasend", dataSend).build();

                        long mnowTime = System.currentTimeMillis();

                        // The current time in milliseconds is appended as the when query value, so
                        // each request URL differs.
                        Request request =
                                new Request.Builder().url("https://www.widget-service.example/getdatawidget_mobile_20190326.php?when=" + mnowTime)
                                        .post(formBody)
                                        .build();

                        // The call runs on OkHttp's own threads. The callback receives this
                        // receiver, so it can reach the arrays and itemCount collected so far.
                        // This method returns right away without calling updateWidget, and the
                        // existing note above describes where the reply's items go.
                        httpClient.newCall(request).enqueue(new Receiver2NewsCallback(this, context, handler21));
                        return;

                    } else {
                        // When offline, the cached news is cleared and the widget is redrawn with
                        // the items already collected in this run.
                        updateWidgetServerDown(context);
                        return;
                    }
                } else {
                    // Cached items are added in the order weather (slot 1), monk (slot 3), Fahsai
                    // news (slot 2), memo (slot 4), horoscope (slot 5) and oil (slot 6). That
                    // order is the order in which they rotate.
                    if (optWeather.equals("yes")) {
                        // A cached slot is used only when all three of its parts differ from the
                        // "555" empty marker.
                        if (!news1Data.equals("555") && !news1Animation.equals("555") && !news1Other.equals("555")) {
                            itemCount++;

                            messages[itemCount] = news1Data;
                            subMessages[itemCount] = news1Other;

                            // Each code in the list below sets the image for the new slot, and
                            // several codes share an image, such as "m" and "sun". A code that
                            // matches none of them leaves the slot's icon unchanged, so
                            // updateWidget may fall back to the avatar.
                            if (news1Animation.equals("a")) {
                                icons[itemCount] = R.drawable.fahsai_ready_1;
                            }
                            if (news1Animation.equals("b")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_b;
                            }
                            if (news1Animation.equals("c")) {
                                icons[itemCount] = R.drawable.fahsai_wake_1;
                            }
                            if (news1Animation.equals("d")) {
                                icons[itemCount] = R.drawable.fahsai_wake_3;
                            }
                            if (news1Animation.equals("f")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_f;
                            }
                            if (news1Animation.equals("g")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_g;
                            }
                            if (news1Animation.equals("h")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_h;
                            }
                            if (news1Animation.equals("i")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_i;
                            }
                            if (news1Animation.equals("j")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_j_2;
                            }
                            if (news1Animation.equals("k")) {
                                icons[itemCount] = R.drawable.fahsai_wake_2;
                            }
                            if (news1Animation.equals("l")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_l;
                            }
                            if (news1Animation.equals("m")) {
                                icons[itemCount] = R.drawable.fahsai_sun;
                            }
                            if (news1Animation.equals("n")) {
                                icons[itemCount] = R.drawable.fahsai_maku;
                            }
                            if (news1Animation.equals("o")) {
                                icons[itemCount] = R.drawable.fahsai_cold_1;
                            }
                            if (news1Animation.equals("p")) {
                                icons[itemCount] = R.drawable.fahsai_hot;
                            }
                            if (news1Animation.equals("q")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_q;
                            }

                            // These word codes are alternatives for the single-letter codes above
                            // that map to the same images.
                            if (news1Animation.equals("cold")) {
                                icons[itemCount] = R.drawable.fahsai_cold_1;
                            }
                            if (news1Animation.equals("hot")) {
                                icons[itemCount] = R.drawable.fahsai_hot;
                            }
                            if (news1Animation.equals("maku")) {
                                icons[itemCount] = R.drawable.fahsai_maku;
                            }
                            if (news1Animation.equals("sun")) {
                                icons[itemCount] = R.drawable.fahsai_sun;
                            }
                        }
                    }

                    // The monk slot is read from news slot 3 and is placed before the Fahsai news
                    // from slot 2.
                    if (optMonk.equals("yes")) {
                        if (!news3Data.equals("555") && !news3Animation.equals("555") && !news3Other.equals("555")) {
                            itemCount++;

                            messages[itemCount] = news3Data;
                            subMessages[itemCount] = news3Other;

                            if (news3Animation.equals("a")) {
                                icons[itemCount] = R.drawable.fahsai_ready_1;
                            }
                            if (news3Animation.equals("b")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_b;
                            }
                            if (news3Animation.equals("c")) {
                                icons[itemCount] = R.drawable.fahsai_wake_1;
                            }
                            if (news3Animation.equals("d")) {
                                icons[itemCount] = R.drawable.fahsai_wake_3;
                            }
                            if (news3Animation.equals("f")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_f;
                            }
                            if (news3Animation.equals("g")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_g;
                            }
                            if (news3Animation.equals("h")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_h;
                            }
                            if (news3Animation.equals("i")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_i;
                            }
                            if (news3Animation.equals("j")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_j_2;
                            }
                            if (news3Animation.equals("k")) {
                                icons[itemCount] = R.drawable.fahsai_wake_2;
                            }
                            if (news3Animation.equals("l")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_l;
                            }
                            if (news3Animation.equals("m")) {
                                icons[itemCount] = R.drawable.fahsai_sun;
                            }
                            if (news3Animation.equals("n")) {
                                icons[itemCount] = R.drawable.fahsai_maku;
                            }
                            if (news3Animation.equals("o")) {
                                icons[itemCount] = R.drawable.fahsai_cold_1;
                            }
                            if (news3Animation.equals("p")) {
                                icons[itemCount] = R.drawable.fahsai_hot;
                            }
                            if (news3Animation.equals("q")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_q;
                            }

                            if (news3Animation.equals("cold")) {
                                icons[itemCount] = R.drawable.fahsai_cold_1;
                            }
                            if (news3Animation.equals("hot")) {
                                icons[itemCount] = R.drawable.fahsai_hot;
                            }
                            if (news3Animation.equals("maku")) {
                                icons[itemCount] = R.drawable.fahsai_maku;
                            }
                            if (news3Animation.equals("sun")) {
                                icons[itemCount] = R.drawable.fahsai_sun;
                            }
                        }
                    }

                    // Fahsai news from slot 2 uses the same code-to-image mapping as the weather
                    // slot.
                    if (optFahsaiNews.equals("yes")) {
                        if (!news2Data.equals("555") && !news2Animation.equals("555") && !news2Other.equals("555")) {
                            itemCount++;

                            messages[itemCount] = news2Data;
                            subMessages[itemCount] = news2Other;

                            if (news2Animation.equals("a")) {
                                icons[itemCount] = R.drawable.fahsai_ready_1;
                            }
                            if (news2Animation.equals("b")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_b;
                            }
                            if (news2Animation.equals("c")) {
                                icons[itemCount] = R.drawable.fahsai_wake_1;
                            }
                            if (news2Animation.equals("d")) {
                                icons[itemCount] = R.drawable.fahsai_wake_3;
                            }
                            if (news2Animation.equals("f")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_f;
                            }
                            if (news2Animation.equals("g")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_g;
                            }
                            if (news2Animation.equals("h")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_h;
                            }
                            if (news2Animation.equals("i")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_i;
                            }
                            if (news2Animation.equals("j")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_j_2;
                            }
                            if (news2Animation.equals("k")) {
                                icons[itemCount] = R.drawable.fahsai_wake_2;
                            }
                            if (news2Animation.equals("l")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_l;
                            }
                            if (news2Animation.equals("m")) {
                                icons[itemCount] = R.drawable.fahsai_sun;
                            }
                            if (news2Animation.equals("n")) {
                                icons[itemCount] = R.drawable.fahsai_maku;
                            }
                            if (news2Animation.equals("o")) {
                                icons[itemCount] = R.drawable.fahsai_cold_1;
                            }
                            if (news2Animation.equals("p")) {
                                icons[itemCount] = R.drawable.fahsai_hot;
                            }
                            if (news2Animation.equals("q")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_q;
                            }

                            if (news2Animation.equals("cold")) {
                                icons[itemCount] = R.drawable.fahsai_cold_1;
                            }
                            if (news2Animation.equals("hot")) {
                                icons[itemCount] = R.drawable.fahsai_hot;
                            }
                            if (news2Animation.equals("maku")) {
                                icons[itemCount] = R.drawable.fahsai_maku;
                            }
                            if (news2Animation.equals("sun")) {
                                icons[itemCount] = R.drawable.fahsai_sun;
                            }
                        }
                    }

                    // Memo items come from slot 4 with the same all-parts-present rule and
                    // mapping.
                    if (optMemo.equals("yes")) {
                        if (!news4Data.equals("555") && !news4Animation.equals("555") && !news4Other.equals("555")) {
                            itemCount++;

                            messages[itemCount] = news4Data;
                            subMessages[itemCount] = news4Other;

                            if (news4Animation.equals("a")) {
                                icons[itemCount] = R.drawable.fahsai_ready_1;
                            }
                            if (news4Animation.equals("b")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_b;
                            }
                            if (news4Animation.equals("c")) {
                                icons[itemCount] = R.drawable.fahsai_wake_1;
                            }
                            if (news4Animation.equals("d")) {
                                icons[itemCount] = R.drawable.fahsai_wake_3;
                            }
                            if (news4Animation.equals("f")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_f;
                            }
                            if (news4Animation.equals("g")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_g;
                            }
                            if (news4Animation.equals("h")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_h;
                            }
                            if (news4Animation.equals("i")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_i;
                            }
                            if (news4Animation.equals("j")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_j_2;
                            }
                            if (news4Animation.equals("k")) {
                                icons[itemCount] = R.drawable.fahsai_wake_2;
                            }
                            if (news4Animation.equals("l")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_l;
                            }
                            if (news4Animation.equals("m")) {
                                icons[itemCount] = R.drawable.fahsai_sun;
                            }
                            if (news4Animation.equals("n")) {
                                icons[itemCount] = R.drawable.fahsai_maku;
                            }
                            if (news4Animation.equals("o")) {
                                icons[itemCount] = R.drawable.fahsai_cold_1;
                            }
                            if (news4Animation.equals("p")) {
                                icons[itemCount] = R.drawable.fahsai_hot;
                            }
                            if (news4Animation.equals("q")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_q;
                            }

                            if (news4Animation.equals("cold")) {
                                icons[itemCount] = R.drawable.fahsai_cold_1;
                            }
                            if (news4Animation.equals("hot")) {
                                icons[itemCount] = R.drawable.fahsai_hot;
                            }
                            if (news4Animation.equals("maku")) {
                                icons[itemCount] = R.drawable.fahsai_maku;
                            }
                            if (news4Animation.equals("sun")) {
                                icons[itemCount] = R.drawable.fahsai_sun;
                            }
                        }
                    }

                    // Horoscope items come from slot 5 with the same rule and mapping.
                    if (optHoro.equals("yes")) {
                        if (!news5Data.equals("555") && !news5Animation.equals("555") && !news5Other.equals("555")) {
                            itemCount++;

                            messages[itemCount] = news5Data;
                            subMessages[itemCount] = news5Other;

                            if (news5Animation.equals("a")) {
                                icons[itemCount] = R.drawable.fahsai_ready_1;
                            }
                            if (news5Animation.equals("b")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_b;
                            }
                            if (news5Animation.equals("c")) {
                                icons[itemCount] = R.drawable.fahsai_wake_1;
                            }
                            if (news5Animation.equals("d")) {
                                icons[itemCount] = R.drawable.fahsai_wake_3;
                            }
                            if (news5Animation.equals("f")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_f;
                            }
                            if (news5Animation.equals("g")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_g;
                            }
                            if (news5Animation.equals("h")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_h;
                            }
                            if (news5Animation.equals("i")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_i;
                            }
                            if (news5Animation.equals("j")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_j_2;
                            }
                            if (news5Animation.equals("k")) {
                                icons[itemCount] = R.drawable.fahsai_wake_2;
                            }
                            if (news5Animation.equals("l")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_l;
                            }
                            if (news5Animation.equals("m")) {
                                icons[itemCount] = R.drawable.fahsai_sun;
                            }
                            if (news5Animation.equals("n")) {
                                icons[itemCount] = R.drawable.fahsai_maku;
                            }
                            if (news5Animation.equals("o")) {
                                icons[itemCount] = R.drawable.fahsai_cold_1;
                            }
                            if (news5Animation.equals("p")) {
                                icons[itemCount] = R.drawable.fahsai_hot;
                            }
                            if (news5Animation.equals("q")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_q;
                            }

                            if (news5Animation.equals("cold")) {
                                icons[itemCount] = R.drawable.fahsai_cold_1;
                            }
                            if (news5Animation.equals("hot")) {
                                icons[itemCount] = R.drawable.fahsai_hot;
                            }
                            if (news5Animation.equals("maku")) {
                                icons[itemCount] = R.drawable.fahsai_maku;
                            }
                            if (news5Animation.equals("sun")) {
                                icons[itemCount] = R.drawable.fahsai_sun;
                            }
                        }
                    }

                    // Oil items come from slot 6, the last source added before rendering.
                    if (optOil.equals("yes")) {
                        if (!news6Data.equals("555") && !news6Animation.equals("555") && !news6Other.equals("555")) {
                            itemCount++;

                            messages[itemCount] = news6Data;
                            subMessages[itemCount] = news6Other;

                            if (news6Animation.equals("a")) {
                                icons[itemCount] = R.drawable.fahsai_ready_1;
                            }
                            if (news6Animation.equals("b")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_b;
                            }
                            if (news6Animation.equals("c")) {
                                icons[itemCount] = R.drawable.fahsai_wake_1;
                            }
                            if (news6Animation.equals("d")) {
                                icons[itemCount] = R.drawable.fahsai_wake_3;
                            }
                            if (news6Animation.equals("f")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_f;
                            }
                            if (news6Animation.equals("g")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_g;
                            }
                            if (news6Animation.equals("h")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_h;
                            }
                            if (news6Animation.equals("i")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_i;
                            }
                            if (news6Animation.equals("j")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_j_2;
                            }
                            if (news6Animation.equals("k")) {
                                icons[itemCount] = R.drawable.fahsai_wake_2;
                            }
                            if (news6Animation.equals("l")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_l;
                            }
                            if (news6Animation.equals("m")) {
                                icons[itemCount] = R.drawable.fahsai_sun;
                            }
                            if (news6Animation.equals("n")) {
                                icons[itemCount] = R.drawable.fahsai_maku;
                            }
                            if (news6Animation.equals("o")) {
                                icons[itemCount] = R.drawable.fahsai_cold_1;
                            }
                            if (news6Animation.equals("p")) {
                                icons[itemCount] = R.drawable.fahsai_hot;
                            }
                            if (news6Animation.equals("q")) {
                                icons[itemCount] = R.drawable.fahsai_avatar_q;
                            }

                            if (news6Animation.equals("cold")) {
                                icons[itemCount] = R.drawable.fahsai_cold_1;
                            }
                            if (news6Animation.equals("hot")) {
                                icons[itemCount] = R.drawable.fahsai_hot;
                            }
                            if (news6Animation.equals("maku")) {
                                icons[itemCount] = R.drawable.fahsai_maku;
                            }
                            if (news6Animation.equals("sun")) {
                                icons[itemCount] = R.drawable.fahsai_sun;
                            }
                        }
                    }
                }
            }

            // Reached for every logged-in run that did not take the fetch or offline branch, so
            // the collected items are rendered here.
            updateWidget(context);

        } else {
            // itemCount is 0 at this point, so the log-in prompt always lands in slot 1 and is the
            // only item shown.
            itemCount++;
            messages[itemCount] = "กรุณาทำการเข้าสู่ระบบก่อนด้วยค่ะ";
            subMessages[itemCount] = "ฟ้าใสไม่สามารถทำงานได้";
            icons[itemCount] = R.drawable.fahsai_avatar_f;
            updateWidget(context);
        }

    }

    /*
     * ************************************************************
     * อัพเดท Server ไม่สามารถเชื่อมต่อได้
     * ************************************************************
     * */
    final void updateWidgetServerDown(Context context) {

        // Writes the "555" marker into all 18 news keys, so later cached runs skip every news slot
        // until new data is stored.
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

        // apply writes asynchronously; the redraw below uses the arrays already in memory and does
        // not read these keys back.
        prefsEditor.apply();

        // The redraw shows whatever alarm, calendar, battery and temperature items were collected
        // before the network check failed.
        updateWidget(context);
    }

    @Override
    public void onReceive(Context context, final Intent intent) {

        /*
         * ************************************************************************
         * Start Google Analytics
         * ************************************************************************
         * */
        analytics = GoogleAnalytics.getInstance(context);
        // GA Property code
        tracker = analytics.newTracker("UA-00000000-0");
        // Configure the Client Library to log uncaught exceptions
        tracker.enableExceptionReporting(true);
        // Configure the Client Library to collect Advertising ID
        tracker.enableAdvertisingIdCollection(true);
        // Set the Google Analytics default screen name
        tracker.setScreenName("MyWidgetIntentReceiver2");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // A scheduled or widget-triggered update runs the full refresh.
        if (intent.getAction().equals("app.jallario2.intent.action.UPDATE_WIDGET")) {
            updateWidgetPictureAndButtonListener(context);
        }

        // Opens the splash activity by class name in a launcher-style intent;
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no activity task of its
        // own.
        if (intent.getAction().equals("app.jallario2.intent.action.HOME_WIDGET")) {

            Intent i;

            i = new Intent();

            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);

            String packageName = "app.jallario.fahsai";
            String activityName = packageName + ".activity_splashscreen";
            i.setClassName(packageName, activityName);

            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

        // This action runs the same full refresh as UPDATE_WIDGET.
        if (intent.getAction().equals("ContactWidgetUpdate")) {
            updateWidgetPictureAndButtonListener(context);
        }
    }

    /**
     * Cached news parts, loaded fresh on each refresh; "555" means the part is empty. The number
     * matches the preference key suffix.
     */
    String news1Data,
            news1Animation,
            news1Other,
            news2Data,
            news2Animation,
            news2Other,
            news3Data,
            news3Animation,
            news3Other,
            news4Data,
            news4Animation,
            news4Other,
            news5Data,
            news5Animation,
            news5Other,
            news6Data,
            news6Animation,
            news6Other;

    /**
     * Copy of the refresh counter for this run; the fetch branch runs when it equals 0 or 60.
     */
    Integer updateMinute;

    String optAnimation;
    String optAlarm;
    String optCalendar;
    String optBattery;
    String optTempBattery;
    String optMissCall;
    String optWeather;
    String optFahsaiNews;
    String optMonk;
    String optMemo;
    String optHoro;
    String optOil;
    String optNetStatus;

    /**
     * Starts as "yes" and is overwritten by the network checks in each refresh; the fetch branch
     * reads the value it sets just before.
     */
    String serverReachable = "yes";

    // OkHttpClient
    private String session_fahsai_token;
    /**
     * A new client is built on every fetch run and replaces the previous one; okHttpClient_close
     * acts on whichever client was built last.
     */
    OkHttpClient httpClient;

    private GoogleApiClient googleApiClient;

    /**
     * Turns the HTML-tagged message text into styled Spanned text for the widget's text views.
     */
    ShowHtml htmlFormatter = new ShowHtml();

    /**
     * Recreated at the start of each refresh; updateWidget fills it and pushes it, so it must
     * exist before any render.
     */
    RemoteViews remoteViews;

    public static final int HTTP_POST_OK = 1;
    public static final int HTTP_POST_ERROR = 2;
}
