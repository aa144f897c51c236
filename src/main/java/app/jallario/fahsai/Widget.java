/*
 * Drives a home-screen widget that shows one message card per update. Each card is a main text, a
 * subtitle and an avatar drawable. onUpdate collects cards into three parallel arrays from local
 * sources (the stored alarm, today's calendar events, battery charge and temperature) and from up
 * to six server-supplied entries cached in SharedPreferences. updateWidget then picks the card at
 * the stored position, advances the counters and pushes the RemoteViews. The platform creates a
 * new receiver instance for each broadcast, so anything that must last between updates lives in
 * the "SHARE_NAME" preferences: the card position, the 0–59 update counter, the last network state
 * and the cached entries. When that counter is 0 or the connection state has just changed, a
 * logged-in update posts encrypted user data with OkHttp and hands the reply to
 * WidgetUpdateCallback instead of drawing the cached entries.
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
 * App widget provider whose fields hold only the state of the current broadcast; values that must
 * outlive it are read from and written back to SharedPreferences.
 */
public class Widget extends AppWidgetProvider {
	
	/**
	 * Holds the stored card index as a string; updateWidget parses it, wraps it into 1..numarray
	 * and writes it back.
	 */
	String widgetPosition;
	String alarmName;
	String alarmTime;
	String alarmTimeFirst;
	String alarmRound;
	String currentProvince;
	String loginId;
	/**
	 * Starts as "0" and is replaced in onUpdate; only the value "yes" unlocks the alarm, calendar,
	 * battery, temperature and server cards.
	 */
	String loginStatus = "0";
	String loginName;
	/**
	 * String form of the update counter, read once in onUpdate; updateWidget adds one to it and
	 * stores the result modulo 60.
	 */
	String widgetUpdate;
	String memoOption;
	String monkOption;
	String weatherOption;
	String horoscopeOption;
	String temperatureOption;
	String fahsaiNewsOption;
	String oilOption;
	/**
	 * Remembers whether the last update saw a connection ("yes") or not ("no"), so onUpdate can
	 * detect a change and force a server fetch.
	 */
	String networkStatusOption;

	public static final int HTTP_POST_OK = 1;
    public static final int HTTP_POST_ERROR = 2;

	String calendarOption;
	String alarmOption;
	String batteryOption;
	/**
	 * Each numbered trio (data, animation code, subtitle) is one cached server card; "555" in any
	 * of the three marks the card as absent.
	 */
	String newsData1;
	String newsAnimation1;
	String newsOther1;
	String newsData2;
	String newsAnimation2;
	String newsOther2;
	String newsData3;
	String newsAnimation3;
	String newsOther3;
	String newsData4;
	String newsAnimation4;
	String newsOther4;
	String newsData5;
	String newsAnimation5;
	String newsOther5;
	String newsData6;
	String newsAnimation6;
	String newsOther6;
	/**
	 * Numeric copy of widgetUpdate used for this pass only; it is set to 0 when the network state
	 * flips, which selects the fetch branch.
	 */
	Integer updateCounter;

	private String session_fahsai_token;

	/**
	 * Static tracker shared by every instance; onUpdate replaces it with a new tracker on each
	 * call.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;

	SharedPreferences preferences;
	SharedPreferences.Editor prefEditor;
	private BroadcastReceiver mPowerKeyReceiver = null;

	/**
	 * Builds the click action for the message text, but it also advances the stored card position
	 * at build time. onUpdate calls it before reading the position back, so every onUpdate moves
	 * one card forward. For example, a stored "2" becomes "3".
	 */
	public static PendingIntent buildButtonPendingIntent1(Context context) {

		Log.i("fahsai","Widget : มีการกดข้อความที่ Widget1");

		SharedPreferences preferences = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
		String widgetPosition = preferences.getString("session_fahsai_widget_position", "0");
		// Integer.parseInt throws NumberFormatException if the stored value is not a decimal
		// integer; the "0" default makes the first value 1.
		widgetPosition = String.valueOf(Integer.parseInt(widgetPosition) + 1);

		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putString("session_fahsai_widget_status_1", "yes");
		prefEditor.putString("session_fahsai_widget_position", widgetPosition);
		// apply() updates the in-memory preferences at once, so the getString in onUpdate that
		// follows already sees the new position.
		prefEditor.apply();

		Intent intentUpdate = new Intent(context, MyWidgetIntentReceiver.class);
		intentUpdate.setAction("app.jallario.intent.action.UPDATE_WIDGET");
		// Both builders use request code 0 with FLAG_UPDATE_CURRENT, but their intents differ by
		// action, so the system keeps them as two separate PendingIntents.
		return PendingIntent.getBroadcast(context, 0, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Click action for the avatar image; it only broadcasts the HOME_WIDGET action to
	 * MyWidgetIntentReceiver and touches no stored state.
	 */
	public static PendingIntent buildButtonPendingIntent2(Context context) {
		Intent intentPrevious = new Intent(context, MyWidgetIntentReceiver.class);
		intentPrevious.setAction("app.jallario.intent.action.HOME_WIDGET");
		return PendingIntent.getBroadcast(context, 0, intentPrevious, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Appends a timestamped line to a debug log kept in preferences, but only when the
	 * fahsai_test_version string resource is "yes". Entries have the form "HH:mm - Widget :
	 * message" and are joined with "<br>" so the log can be shown as HTML.
	 */
	private void checklog_save(String log2, Context context){
		if (context.getString(R.string.fahsai_test_version).equals("yes")) {
			// Check log
			Long tsLong = System.currentTimeMillis();
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"HH:mm", new Locale("th","TH")
			);
			String date = dateFormat.format(tsLong);

			SharedPreferences preferences = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
			String session_fahsai_check_log = preferences.getString("session_fahsai_check_log", "no");

			SharedPreferences.Editor prefEditor = preferences.edit();
			// "no" is the sentinel for an empty log, so the first entry replaces it instead of
			// being appended after it.
			if(session_fahsai_check_log.equals("no")){
				session_fahsai_check_log = date+" - Widget : "+log2;
			}
			else{
				session_fahsai_check_log = session_fahsai_check_log+"<br>"+date+" -  Widget : "+log2;
			}

			prefEditor.putString("session_fahsai_check_log", session_fahsai_check_log);
			prefEditor.apply();
		}
	}

	/**
	 * Runs when the last instance of this widget is removed. It marks the widget as off, resets
	 * the update counter, drops the receiver and the API client if present, and then may stop the
	 * background service.
	 */
	@Override
	public void onDisabled(Context context) { 
		Log.w("Schedule", "OnDisabled called"); 
		preferences = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
		prefEditor = preferences.edit();
		prefEditor.putString("session_fahsai_widget_status_1", "no");
		prefEditor.putString("session_fahsai_widget_update", "0");
		prefEditor.apply();

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; on API 7 and up that exception is caught and the field cleared.
		if (Build.VERSION.SDK_INT >= 7) {
			try{
				context.getApplicationContext().unregisterReceiver(mPowerKeyReceiver);
			}
			catch(IllegalArgumentException e){
				mPowerKeyReceiver = null;
			}
		} else {
			context.getApplicationContext().unregisterReceiver(mPowerKeyReceiver);
			mPowerKeyReceiver = null;
		}
		// The superclass call comes after the receiver cleanup, and the service shutdown in
		// UpdateAllServices runs last.
		super.onDisabled(context);
		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
		UpdateAllServices(context);
		Log.d("fahsai", "Close Widget Fahsai");
	}

	/**
	 * Stops the background work and the token service only when Check_Open_Service reports that
	 * alerts are not enabled; otherwise the service keeps running after the widget is gone.
	 */
	private void UpdateAllServices(Context context) {
		Check_Open_Service check_open_service = new Check_Open_Service();
		boolean AlarmEnable = check_open_service.isAlertEnabled(context);
		if(!AlarmEnable){
			disable_fahsai_service(context);
			disable_gcm(context);
		}
	}

	/**
	 * Cancels every WorkManager job tagged "fahsaiservice" and records the service as stopped, so
	 * other code reading session_fahsai_service_run_status sees "no".
	 */
	private void disable_fahsai_service(Context context){
		Log.i("fahsai","หยุดการทำงาน Service และมีการทำ Widget ออก");
		WorkManager.getInstance(context).cancelAllWorkByTag("fahsaiservice");
		SharedPreferences sharedPreferences = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPreferences.edit();
		prefEditor.putString("session_fahsai_service_run_status", "no");
		prefEditor.apply();
	}

	private void disable_gcm(Context context){
		//      startService "DeleteTokenGCM"
		Intent intentDelete = new Intent(context, DeleteTokenGCM.class);
		context.startService(intentDelete);
	}

	/**
	 * Starts StartServiceWorker with the delay passed as a string extra and a source tag of
	 * "Widget1"; the delay is whatever value the caller passes.
	 */
	private void fahsai_service_start(int nextTime, Context context){
		Intent startServiceFahsai = new Intent(context, StartServiceWorker.class);
		startServiceFahsai.putExtra("nexttime", String.valueOf(nextTime));
		startServiceFahsai.putExtra("nexttime_from","Widget1");
		// From Android O onward a background app must use startForegroundService, and the started
		// service then has to promote itself to the foreground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(startServiceFahsai);
		} else {
			context.startService(startServiceFahsai);
		}
	}

	/**
	 * Runs when the first instance of the widget is placed; the service is started only for a
	 * stored login id other than "0".
	 */
	@Override
	public void onEnabled(Context context) {
		preferences = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
		loginId = preferences.getString("session_login_id", "0");
		if (!loginId.equals("0")) {

			Log.i("fahsai","Widget : สร้าง widget และเปิดการใช้งาน Service");

			Random r = new Random();
			// r.nextInt(1) always returns 0, so nexttime is 1 on every call.
			int nexttime = 1 + (r.nextInt(1));
			fahsai_service_start(nexttime,context);
		}
	}

	/**
	 * Built fresh in each onUpdate and shared with updateWidget, which fills in the chosen card
	 * before pushing it.
	 */
	RemoteViews remoteViews;
	private static int clickCount = 0;

	private PendingIntent service = null;

	private GoogleApiClient googleApiClient;

    String networkConnected = "yes";

	/**
	 * Card slots are used from index 1 up to numarray, and index 0 is never filled. A pass adds at
	 * most 10 cards: one each for the alarm, calendar, battery, temperature or login prompt, and
	 * six cached server cards.
	 */
	String[] widget_main = new String[20];
	String[] widget_sub = new String[20];
	Integer[] widget_animation = new Integer[20];
	/**
	 * Count of filled card slots; every producer increments it before writing, so it is also the
	 * index of the newest card.
	 */
	int numarray;

	private String latitude_text;
	private String longitude_text;
	private String data_main;
	private String data_sub;

	static public ArrayList<String> nameOfEvent = new ArrayList<>();
	static public ArrayList<String> startDates = new ArrayList<>();
	static public ArrayList<String> endDates = new ArrayList<>();
	static public ArrayList<String> descriptions = new ArrayList<>();

	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS =124;
	private boolean screenOff;
    private double latitude_d;
    private double longitude_d;

    ShowHtml htmlFormatter = new ShowHtml();

	/**
	 * Assembles this update's card list and either draws it now or starts a server fetch. Order
	 * matters: the click intents are built first because one of them advances the stored position
	 * that is read next. Every branch ends either in updateWidget or in the asynchronous request.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		//*************** GoogleAnalytics ************************
		analytics = GoogleAnalytics.getInstance(context);
		// Sends one "Widget" screen-view hit to Google Analytics on every update.
		tracker = analytics.newTracker("UA-00000000-0");
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.setScreenName("Widget");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		//*************** End GoogleAnalytics ********************

		remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.fahsai_widget);

		remoteViews.setOnClickPendingIntent(R.id.widget_layout_text_fahsai, buildButtonPendingIntent1(context));
		remoteViews.setOnClickPendingIntent(R.id.widget_animaton_fahsai,
				buildButtonPendingIntent2(context));

		preferences = context.getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
		loginId = preferences.getString("session_login_id", "0");
		session_fahsai_token = preferences.getString("session_fahsai_token", "-");
		loginStatus = preferences.getString("session_login_status", "0");
		loginName = preferences.getString("session_login_name", "0");
		alarmName = preferences.getString("session_fahsai_alarm_name", "-");
		alarmTime = preferences.getString("session_fahsai_alarm_time", "-");
		alarmTimeFirst = preferences.getString("session_fahsai_alarm_time_first", "-");
		alarmRound = preferences.getString("session_fahsai_alarm_round", "1");
		// The "1" default is used only if the key is missing, and buildButtonPendingIntent1 has
		// just written this key.
		widgetPosition = preferences.getString("session_fahsai_widget_position", "1");
		widgetUpdate = preferences.getString("session_fahsai_widget_update", "0");

		String animationOption = preferences.getString("session_fahsai_widgetopt_animation", "yes");
		alarmOption = preferences.getString("session_fahsai_widgetopt_alarm", "yes");
		calendarOption = preferences.getString("session_fahsai_widgetopt_calendar", "yes");
		batteryOption = preferences.getString("session_fahsai_widgetopt_battery", "yes");
		temperatureOption = preferences.getString("session_fahsai_widgetopt_tembattery", "yes");
		String missingCallOption = preferences.getString("session_fahsai_widgetopt_misscall", "yes");
		weatherOption = preferences.getString("session_fahsai_widgetopt_weather", "yes");
		fahsaiNewsOption = preferences.getString("session_fahsai_widgetopt_fahsainews", "yes");
		monkOption = preferences.getString("session_fahsai_widgetopt_monk", "yes");
		memoOption = preferences.getString("session_fahsai_widgetopt_memo", "yes");
		horoscopeOption = preferences.getString("session_fahsai_widgetopt_horo", "yes");
		oilOption = preferences.getString("session_fahsai_widgetopt_oil", "yes");
		networkStatusOption = preferences.getString("session_fahsai_widgetopt_netstatus", "no");

		// "555" is the absent-card sentinel, the same value updateWidgetServerDown writes when the
		// server cannot be reached.
		newsData1 = preferences.getString("news_widget_data_1", "555");
		newsAnimation1 = preferences.getString("news_widget_animation_1", "555");
		newsOther1 = preferences.getString("news_widget_other_1", "555");
		newsData2 = preferences.getString("news_widget_data_2", "555");
		newsAnimation2 = preferences.getString("news_widget_animation_2", "555");
		newsOther2 = preferences.getString("news_widget_other_2", "555");
		newsData3 = preferences.getString("news_widget_data_3", "555");
		newsAnimation3 = preferences.getString("news_widget_animation_3", "555");
		newsOther3 = preferences.getString("news_widget_other_3", "555");
		newsData4 = preferences.getString("news_widget_data_4", "555");
		newsAnimation4 = preferences.getString("news_widget_animation_4", "555");
		newsOther4 = preferences.getString("news_widget_other_4", "555");
		newsData5 = preferences.getString("news_widget_data_5", "555");
		newsAnimation5 = preferences.getString("news_widget_animation_5", "555");
		newsOther5 = preferences.getString("news_widget_other_5", "555");
		newsData6 = preferences.getString("news_widget_data_6", "555");
		newsAnimation6 = preferences.getString("news_widget_animation_6", "555");
		newsOther6 = preferences.getString("news_widget_other_6", "555");

		// Throws NumberFormatException if the stored counter is not numeric; updateWidget keeps it
		// within 0 to 59.
		updateCounter = Integer.parseInt(widgetUpdate);

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		try{
			// When the live connection state differs from the stored one, the stored state is
			// flipped and the counter reset. For example, stored "no" while now connected becomes
			// "yes" with updateCounter 0, so this pass fetches from the server.
			if (activeNetwork != null && activeNetwork.isConnected()) {
				if (networkStatusOption.equals("no")) {
					updateCounter = 0;
					prefEditor = preferences.edit();
					prefEditor.putString("session_fahsai_widgetopt_netstatus", "yes");
					prefEditor.putString("session_fahsai_widget_update", "0");
					prefEditor.apply();
				}
			}
			else {
				networkConnected = "no";

				if (networkStatusOption.equals("yes")) {
					updateCounter = 0;
					prefEditor = preferences.edit();
					prefEditor.putString("session_fahsai_widgetopt_netstatus", "no");
					prefEditor.putString("session_fahsai_widget_update", "0");
					prefEditor.apply();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Each update starts with no cards; the arrays are new with this instance, and the counter
		// is set explicitly anyway.
		numarray = 0;

		// Without a logged-in status of "yes", none of the data cards are built and only the login
		// prompt is shown.
		if(loginStatus.equals("yes")){

			// อัลาร์ม
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int permission_check_calendar = context.checkSelfPermission(Manifest.permission.READ_CALENDAR);

				if(permission_check_calendar != PackageManager.PERMISSION_GRANTED) {
					calendarOption = "no";
				}
			}
			
			if(alarmOption.equals("yes")){
				// "-" is the stored marker for no alarm set.
				if(!alarmTime.equals("-")){
					numarray++;
					widget_sub[numarray] = "กำหนดการแจ้งเตือน";
					// alarmRound picks the avatar and wording. Round "1" shows only the alarm
					// time, "2" uses wake_2, and any other value uses wake_3; both of those also
					// append the first scheduled time.
					if (alarmRound.equals("1")) {
						widget_main[numarray] = "ฟ้าใสจะแจ้งเตือน " + alarmName+ " เวลา "+alarmTime;
						widget_animation[numarray] = R.drawable.fahsai_wake_1;
					} else if (alarmRound.equals("2")) {
						widget_main[numarray] = "ฟ้าใสจะแจ้งเตือน " + alarmName+ " เวลา "+alarmTime+" จากกำหนดการเดิมเมื่อ "+ alarmTimeFirst;
						widget_animation[numarray] = R.drawable.fahsai_wake_2;
					} else {
						widget_main[numarray] = "ฟ้าใสจะแจ้งเตือน " + alarmName+ " เวลา "+alarmTime+" จากกำหนดการเดิมเมื่อ "+ alarmTimeFirst;
						widget_animation[numarray] = R.drawable.fahsai_wake_3;
					}
				}
			}

			// ปฏิทิน
			if(calendarOption.equals("yes")){
				ContentResolver cr = context.getContentResolver();
				long date_now = System.currentTimeMillis();

				// Raw calendar provider URI, queried across all calendars and sorted by start time
				// ascending so today's events are listed in start order.
				Uri uri = Uri.parse("content://com.android.calendar/events");

				Cursor cursor1 = cr.query(uri, new String[]
						{ "calendar_id", "title", "description",
								"dtstart", "dtend", "eventLocation", "allDay" }, null,
						null, "dtstart ASC");

				// cr.query can return null, for example when the provider is unavailable, and then
				// no calendar card is made.
				if (cursor1 != null) {
					cursor1.moveToFirst();

					String eventInfo = "";
					String countEvent = "";
					int showCount = 0;
					String[] CNames = new String[cursor1.getCount()];
					int[] CalIds = new int[cursor1.getCount()];

					// getDate returns the fixed-width form "dd/MM/yyyy ..." in the local zone.
					// Day, month and year are cut out at offsets 0–2, 3–5 and 6–10 and joined as
					// yyyyMMdd, so comparing the numbers compares calendar days.
					String date_now_text = getDate(Long.parseLong(String.valueOf(date_now)));
					String date_now_text_d = date_now_text.substring(0,2);
					String date_now_text_m = date_now_text.substring(3,5);
					String date_now_text_y = date_now_text.substring(6,10);
					String date_now_key = date_now_text_y + date_now_text_m + date_now_text_d;
					long date_now_key_l = Long.parseLong(date_now_key);

					// Walks the cursor exactly getCount() rows, with moveToNext at the end of each
					// pass; moveToFirst above positioned it on row 0.
					for (int i = 0; i < CNames.length; i++) {
						CalIds[i] = cursor1.getInt(0);
						CNames[i] ="Event"+cursor1.getInt(0)+": "+"\nTitle: " + cursor1.getString(1)
								+ "\nDescription: " + cursor1.getString(2) + "\nStart Date: "
								+ cursor1.getLong(3) + "\nEnd Date : " + cursor1.getLong(4)
								+ "\nLocation : " +  cursor1.getString(5);

						long date_s1 = cursor1.getLong(3);
						long date_e1 = cursor1.getLong(4);


						String event_name = cursor1.getString(1);
						// Column 6 is allDay: 0 means a timed event with start and end, 1 means
						// all-day.
						int event_on_date = cursor1.getInt(6); // 0 เริ่มและจบเวลา 1 ตลอดวัน

						String start_millis = String.valueOf(cursor1.getLong(3));
						String start_date = getDate(Long.parseLong(start_millis));

						String start_date_d = start_date.substring(0,2);
						String start_date_m = start_date.substring(3,5);
						String start_date_y = start_date.substring(6,10);
						// Offsets 11 to 21 take the time part of getDate's output, the word before
						// HH:mm and the HH:mm itself, so the same-day wording can show only the
						// times.
						String start_date_time = start_date.substring(11,21);
						String start_date_key = start_date_y + start_date_m + start_date_d;
						long start_date_key_l = Long.parseLong(start_date_key);

						String end_millis = String.valueOf(cursor1.getLong(4));
						String end_date = "";
						String end_date_d = "";
						String end_date_m = "";
						String end_date_y = "";
						String end_date_time = "";

						Boolean events_only_on_date = false;

						// An event without an end time ends where it starts
						if(end_millis.equals("0") || end_millis.equals("")){
							events_only_on_date = true;
							end_millis = start_millis;
						}
						else{
							events_only_on_date = false;
						}

						end_date = getDate(Long.parseLong(end_millis));

						end_date_d = end_date.substring(0,2);
						end_date_m = end_date.substring(3,5);
						end_date_y = end_date.substring(6,10);
						end_date_time = end_date.substring(11,21);
						String end_date_key = end_date_y + end_date_m + end_date_d;
						long end_date_key_l = Long.parseLong(end_date_key);

						// check if date now
						if(start_date_key_l <= date_now_key_l && date_now_key_l <= end_date_key_l){

							if(event_on_date == 0){
								showCount++;
								if(events_only_on_date){
									eventInfo += "<br><strong>"+event_name
											+"</strong><br><font color='#999999'><small>เริ่ม : "
											+ start_date
											+"</small></font>";
								}
								else{
									// A timed event starting and ending on the same day shows only
									// the two times; one spanning days shows both full date-times.
									if(end_date_key.equals(start_date_key)){
										eventInfo += "<br><strong>"+event_name
												+"</strong><br><font color='#999999'><small>เริ่ม"
												+start_date_time
												+" สิ้นสุด"
												+end_date_time
												+"</small></font>";
									}
									else{
										eventInfo += "<br><strong>"+event_name
												+"</strong><br><font color='#999999'><small>เริ่ม : "
												+ start_date
												+"<br>สิ้นสุด : "
												+ end_date
												+"</small></font>";
									}

								}
								// The numbered title list is built next to the detailed HTML;
								// which one is shown depends on the final count.
								countEvent += "<br>"+showCount+". "+event_name;


							}
							else{

								// All-day events store their end at the start of the day after the
								// last day, so the end is moved back one day before the today
								// check. This prevents an all-day event from also showing on the
								// following day.
								String date_key_yesterday = Main.getDateyesterday(Long.parseLong(end_millis));

								String date_key_yesterday_d = date_key_yesterday.substring(0,2);
								String date_key_yesterday_m = date_key_yesterday.substring(3,5);
								String date_key_yesterday_y = date_key_yesterday.substring(6,10);
								date_key_yesterday = date_key_yesterday_y + date_key_yesterday_m + date_key_yesterday_d;
								long date_key_yesterday_l = Long.parseLong(date_key_yesterday);

								if(start_date_key_l <= date_now_key_l && date_now_key_l <= date_key_yesterday_l){
									showCount++;
									eventInfo += "<br><strong>"+event_name
											+"</strong><br><font color='#999999'><small>ทั้งวัน</small></font>";
									countEvent += "<br>"+showCount+". "+event_name;
								}
							}
						}
						cursor1.moveToNext();
					}
					cursor1.close();

					// With one event, the detailed start and end text is shown. With more than
					// one, the numbered title list is shown instead. The avatar is chosen by
					// count: avatar_h for 1, avatar_i for 2, avatar_j_2 for 3 or more.
					if(showCount > 0){
						numarray++;
						if(showCount > 1){
							widget_main[numarray] = "<small>พบ "+showCount+" นัดหมาย สำหรับวันนี้ </small>"+countEvent;
						}
						else{
							widget_main[numarray] = "<small>พบ "+showCount+" นัดหมาย สำหรับวันนี้ </small>"+eventInfo;
						}
						widget_sub[numarray] = "แจ้งกำหนดนัดหมาย";
						if(showCount > 2){
							widget_animation[numarray] = R.drawable.fahsai_avatar_j_2;
						}
						else if(showCount > 1){
							widget_animation[numarray] = R.drawable.fahsai_avatar_i;
						}
						else{
							widget_animation[numarray] = R.drawable.fahsai_avatar_h;
						}
					}
				}
			}

			// แบตเตอร์รี่
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns
			// its last intent without subscribing to anything.
			Intent batteryStatus = context.getApplicationContext().registerReceiver(null, filter);
			int charge_status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			Intent batteries_Status = context.getApplicationContext().registerReceiver(null, ifilter);
			int level = batteries_Status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteries_Status.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Converts the raw level to a percentage of scale. For example, level 45 with scale 50
			// gives 90. A missing level extra gives -1 and so -1%, which falls in the lowest band
			// below. The messages print the raw level, not level_percen.
			int level_percen = (level * 100) / scale;

			// A charging or full battery always gets a card, whatever batteryOption says; only the
			// low-battery warnings depend on the option.
			if (charge_status == BatteryManager.BATTERY_STATUS_CHARGING || charge_status == BatteryManager.BATTERY_STATUS_FULL) {
				numarray++;
				if (charge_status == BatteryManager.BATTERY_STATUS_FULL) {
					widget_main[numarray] = "ขณะนี้ฟ้าใสมีพลังงานอยู่ที่ " + level + "% แล้วค่ะ " + loginName + " หยุดการชาร์จไฟได้แล้วนะคะ";
					widget_sub[numarray] = "แจ้งสถานะการชาร์จแบตเตอรี่";
					widget_animation[numarray] = R.drawable.fahsai_wake_1;
				} else {
					widget_main[numarray] = "ฟ้าใสสัมผัสได้ถึงพลังงานบางอย่าง... ขณะนี้พลังงานอยู่ที่ " + level + "%  แล้วค่ะ";
					widget_sub[numarray] = "แจ้งสถานะการชาร์จแบตเตอรี่";
					widget_animation[numarray] = R.drawable.fahsai_avatar_g;
				}
			} else {

				if (batteryOption.equals("yes")) {
					// The three bands 20–25, 15–19 and 14 or less do not overlap, so at most one
					// low-battery card is added; 26% and above adds none.
					if (level_percen >= 20 && level_percen <= 25) {
						numarray++;
						widget_main[numarray] = "แบตเตอรี่ของอุปกรณ์นี้ เหลือพลังงานอยู่ " + level + "% ค่ะ " + loginName + " เตรียมชาร์จแบตเตอรี่ได้แล้วน๊า";
						widget_sub[numarray] = "แจ้งเตือนปริมาณแบตเตอรี่";
						widget_animation[numarray] = R.drawable.fahsai_wake_1;
					}
					if (level_percen >= 15 && level_percen <= 19) {
						numarray++;
						widget_main[numarray] = "แบตเตอรี่ของอุปกรณ์นี้ เหลือพลังงานอยู่เพียง " + level + "% เท่านั้นค่ะ " + loginName + " ควรชาร์จแบตได้แล้วนะคะ";
						widget_sub[numarray] = "แจ้งเตือนปริมาณแบตเตอรี่";
						widget_animation[numarray] = R.drawable.fahsai_wake_2;
					}
					if (level_percen <= 14) {
						numarray++;
						widget_main[numarray] =
								"ขณะนี้แบตเตอรี่เหลือ " + level + "% แล้วนะคะ " + loginName + " รีบชาร์จแบตเตอรี่ด่วนเลยค่ะ ไม่อย่างงั้น ฟ้าใสอาจจะถูกปิดตัวลงได้นะคะ";
						widget_sub[numarray] = "แจ้งเตือนปริมาณแบตเตอรี่";
						widget_animation[numarray] = R.drawable.fahsai_avatar_j_2;
					}
				}
			}

			// อุณภูมิ
			if(temperatureOption.equals("yes")){
				IntentFilter filterTem = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				Intent batteryStatusTem = context.getApplicationContext().registerReceiver(null, filterTem);
				// EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 452 becomes 45.2. The
				// bands are 45 to 47 and 48 and up, so a value such as 47.5 matches neither and
				// adds no card.
				int temperature = batteryStatusTem.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
				float tem_c = temperature / 10F;
				String temperatureString = String.valueOf(tem_c);
				if (tem_c >= 45 && tem_c <= 47) {
					numarray++;
					// &#176; is the HTML degree-sign entity, turned into the character when
					// updateWidget renders the text.
					widget_main[numarray] = "อุณหภูมิของอุปกรณ์นี้อยู่ที่ " + temperatureString + " &#176;C "+loginName+" ฟ้าใสเริ่มร้อนๆแล้วนะคะ";
					widget_sub[numarray] = "แจ้งเตือนอุณภูมิเครื่อง";
					widget_animation[numarray] = R.drawable.fahsai_hot;
				}
				if(tem_c >= 48){

					numarray++;
					widget_main[numarray] = "อุณหภูมิของอุปกรณ์ตอนนี้ "+temperatureString+" &#176;C ร้อนเกินไปแล้วนะคะ "+loginName+" ควรพักเครื่องได้แล้วนะ ไม่อย่างงั้น อุปกรณ์อาจจะมีปัญหาได้นะคะ";
					widget_sub[numarray] = "แจ้งเตือนอุณภูมิเครื่อง";
					widget_animation[numarray] = R.drawable.fahsai_avatar_j_2;
				}
			}

			if(weatherOption.equals("yes")
					|| fahsaiNewsOption.equals("yes")
					|| monkOption.equals("yes")
					|| memoOption.equals("yes")
					|| horoscopeOption.equals("yes")
					|| oilOption.equals("yes")
					){

				// Fetches from the server when the counter is 0, which happens once per 60-update
				// cycle or right after a network state change. Otherwise the cards cached from the
				// last response are drawn.
				if(updateCounter == 0 || updateCounter == 60){
					try{
						if (activeNetwork != null && activeNetwork.isConnected()) {
							networkConnected = "yes";
						}
						else{
							networkConnected = "no";
						}
					}
					catch (Exception e){
						e.printStackTrace();
					}

					// When connected, this branch does not call updateWidget itself. The request
					// is sent asynchronously, and its result goes to WidgetUpdateCallback together
					// with this instance, the context and a main-looper Handler.
					if(networkConnected.equals("yes")) {

						Log.i("fahsai", "Widget1 เชื่อมต่อ Server");

						latitude_text = preferences.getString("session_fahsai_latitude", "no");
						longitude_text = preferences.getString("session_fahsai_longitude", "no");
						currentProvince = preferences.getString("session_fahsai_now_province","no");
						// Build the POST request
						if(loginId.equals("") || loginId == null){
							loginId = "wju6fgpvjkot";
						}
						// Joins login id, name, latitude, longitude, province and token with a
						// fixed separator string into one payload, then encrypts it with MCrypt
						// and sends it as hex text.
						String data_send = loginId
								+"jkgxjkwjuhv"+loginName
								+"jkgxjkwjuhv"+latitude_text
								+"jkgxjkwjuhv"+longitude_text
								+"jkgxjkwjuhv"+currentProvince
								+"jkgxjkwjuhv"+session_fahsai_token;

						MCrypt mcrypt = new MCrypt();
						try {
							data_send = MCrypt.bytesToHex(mcrypt.encrypt(data_send));
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Handler bound to the main thread's looper, passed to the callback that
						// runs on an OkHttp worker thread.
						Handler mainHandler = new Handler(context.getApplicationContext().getMainLooper());

						// Sets the JVM-wide system property for HTTP keep-alive to false before
						// the client is built.
						System.setProperty("http.keepAlive", "false");

						// A new client is built per fetch with 100-second timeouts and stored in
						// httpClient so okHttpClient_close can later evict its pooled connections.
						httpClient = new OkHttpClient.Builder()
								.connectTimeout(100, TimeUnit.SECONDS)
								.writeTimeout(100, TimeUnit.SECONDS)
								.readTimeout(100, TimeUnit.SECONDS)

								.addInterceptor(new Interceptor() {
									@Override
									public Response intercept(Chain chain) throws IOException {
										Request request = chain.request().newBuilder().build();
										Response response = null;
										for(int i = 1; i <= 7; i++) {
											try {
												response = chain.proceed(request);
												Log.i("fahsai","Widget : พยายามทำการเชื่อมต่อครั้งที่ "+i);
												break;
											}
											catch (Exception e){
												// A cancelled call is rethrown at once, so
												// cancelling the request does not go through the
												// remaining attempts.
												if ("Canceled".equalsIgnoreCase(e.getMessage())) {
													Log.i("fahsai","มีการยกเลิกการพยายามต่อ");
													throw e;
												}
												else {
													// After the seventh failure, the last exception is
													// passed on to the enqueue callback's failure path.
													if (i >= 7){
														Log.i("fahsai","สิ้นสุดการพยายามเชื่อมต่อ");
														throw e;
													}
													else {
														try {
															Log.i("fahsai","หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
															// Runs on OkHttp's dispatcher thread because the
															// call is enqueued, so the main thread is not
															// blocked while waiting.
															Thread.sleep(2000 * i);
														} catch (InterruptedException e1) {
															// An interrupt during the wait is rethrown
															// unchecked, wrapping the InterruptedException,
															// which stops the retries.
															throw new RuntimeException(e1);
														}
													}
												}
											}
										}
										return response;
									}
								})
								.retryOnConnectionFailure(true)
								.build();

						// Appends the current time in milliseconds as a query parameter so each
						// request URL differs.
						String url = "https://widget-server.example/getdatawidget_mobile.php?when="+System.currentTimeMillis();

						FormBody formBody = new FormBody.Builder()
								.add("fahsai_datasend", data_send)
								.build();
						Request request = new Request.Builder()
								.url(url)
								.post(formBody)
								.build();

						// enqueue returns at once; this onUpdate finishes and calls super before
						// the response arrives.
						httpClient.newCall(request).enqueue(new WidgetUpdateCallback(this,
								context, mainHandler));
					}
					else{

						// With no connection at fetch time, all cached server cards are cleared to
						// "555" before drawing, so only local cards remain.
						updateWidgetServerDown(context);

					}
				}
				else {

					// สภาพอากาศ
					if (weatherOption.equals("yes")) {
						if (!newsData1.equals("555") && !newsAnimation1.equals("555") && !newsOther1.equals("555")) {
							numarray++;
							widget_main[numarray] = newsData1;
							widget_sub[numarray] = newsOther1;
							// Maps the server's animation code to a drawable. Several codes share
							// one image: "m"/"sun", "n"/"maku", "o"/"cold" and "p"/"hot". An
							// unknown code leaves the slot null, and updateWidget then falls back
							// to avatar_f. The same mapping repeats for each cached card below.
							if(newsAnimation1.equals("a")){
								widget_animation[numarray] = R.drawable.fahsai_ready_1;
							}
							if(newsAnimation1.equals("b")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_b;
							}
							if(newsAnimation1.equals("c")) {
								widget_animation[numarray] = R.drawable.fahsai_wake_1;
							}
							if(newsAnimation1.equals("d")) {
								widget_animation[numarray] = R.drawable.fahsai_wake_3;
							}
							if(newsAnimation1.equals("f")){
								widget_animation[numarray] = R.drawable.fahsai_avatar_f;
							}
							if(newsAnimation1.equals("g")){
								widget_animation[numarray] = R.drawable.fahsai_avatar_g;
							}
							if(newsAnimation1.equals("h")){
								widget_animation[numarray] = R.drawable.fahsai_avatar_h;
							}
							if(newsAnimation1.equals("i")){
								widget_animation[numarray] = R.drawable.fahsai_avatar_i;
							}
							if(newsAnimation1.equals("j")){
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
							if(newsAnimation1.equals("q")){
								widget_animation[numarray] = R.drawable.fahsai_avatar_q;
							}
							if(newsAnimation1.equals("cold")){
								widget_animation[numarray] = R.drawable.fahsai_cold_1;
							}
							if(newsAnimation1.equals("hot")){
								widget_animation[numarray] = R.drawable.fahsai_hot;
							}
							if(newsAnimation1.equals("maku")){
								widget_animation[numarray] = R.drawable.fahsai_maku;
							}
							if(newsAnimation1.equals("sun")){
								widget_animation[numarray] = R.drawable.fahsai_sun;
							}
						}
					}

					// ข่าวสงฆ์
					if (monkOption.equals("yes")) {
						// Same sentinel check and code-to-drawable mapping as the weather card,
						// applied to cached slot 3.
						if (!newsData3.equals("555") && !newsAnimation3.equals("555") && !newsOther3.equals("555")) {
							numarray++;
							widget_main[numarray] = newsData3;
							widget_sub[numarray] = newsOther3;
							if(newsAnimation3.equals("a")) {
								widget_animation[numarray] = R.drawable.fahsai_ready_1;
							}
							if(newsAnimation3.equals("b")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_b;
							}
							if(newsAnimation3.equals("c")) {
								widget_animation[numarray] = R.drawable.fahsai_wake_1;
							}
							if(newsAnimation3.equals("d")) {
								widget_animation[numarray] = R.drawable.fahsai_wake_3;
							}
							if(newsAnimation3.equals("f")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_f;
							}
							if(newsAnimation3.equals("g")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_g;
							}
							if(newsAnimation3.equals("h")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_h;
							}
							if(newsAnimation3.equals("i")){
								widget_animation[numarray] = R.drawable.fahsai_avatar_i;
							}
							if(newsAnimation3.equals("j")) {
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
							if(newsAnimation3.equals("q")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_q;
							}
							if(newsAnimation3.equals("cold")) {
								widget_animation[numarray] = R.drawable.fahsai_cold_1;
							}
							if(newsAnimation3.equals("hot")) {
								widget_animation[numarray] = R.drawable.fahsai_hot;
							}
							if(newsAnimation3.equals("maku")) {
								widget_animation[numarray] = R.drawable.fahsai_maku;
							}
							if(newsAnimation3.equals("sun")) {
								widget_animation[numarray] = R.drawable.fahsai_sun;
							}
						}
					}

					// ข่าวฟ้าใส
					if(fahsaiNewsOption.equals("yes")) {
						// Same mapping for cached slot 2, which is drawn after slot 3 because of
						// the order of these blocks.
						if (!newsData2.equals("555") && !newsAnimation2.equals("555") && !newsOther2.equals("555")) {
							numarray++;
							widget_main[numarray] = newsData2;
							widget_sub[numarray] = newsOther2;
							if(newsAnimation2.equals("a")) {
								widget_animation[numarray] = R.drawable.fahsai_ready_1;
							}
							if(newsAnimation2.equals("b")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_b;
							}
							if(newsAnimation2.equals("c")) {
								widget_animation[numarray] = R.drawable.fahsai_wake_1;
							}
							if(newsAnimation2.equals("d")) {
								widget_animation[numarray] = R.drawable.fahsai_wake_3;
							}
							if(newsAnimation2.equals("f")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_f;
							}
							if(newsAnimation2.equals("g")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_g;
							}
							if(newsAnimation2.equals("h")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_h;
							}
							if(newsAnimation2.equals("i")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_i;
							}
							if(newsAnimation2.equals("j")) {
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
							if (newsAnimation2.equals("n")){
								widget_animation[numarray] = R.drawable.fahsai_maku;
							}
							if (newsAnimation2.equals("o")) {
								widget_animation[numarray] = R.drawable.fahsai_cold_1;
							}
							if (newsAnimation2.equals("p")) {
								widget_animation[numarray] = R.drawable.fahsai_hot;
							}
							if(newsAnimation2.equals("q")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_q;
							}
							if(newsAnimation2.equals("cold")) {
								widget_animation[numarray] = R.drawable.fahsai_cold_1;
							}
							if(newsAnimation2.equals("hot")) {
								widget_animation[numarray] = R.drawable.fahsai_hot;
							}
							if(newsAnimation2.equals("maku")) {
								widget_animation[numarray] = R.drawable.fahsai_maku;
							}
							if(newsAnimation2.equals("sun")) {
								widget_animation[numarray] = R.drawable.fahsai_sun;
							}
						}
					}

					// บันทึกข้อความ
					if (memoOption.equals("yes")) {
						// Same mapping for cached slot 4.
						if (!newsData4.equals("555") && !newsAnimation4.equals("555") && !newsOther4.equals("555")) {
							numarray++;
							widget_main[numarray] = newsData4;
							widget_sub[numarray] = newsOther4;
							if(newsAnimation4.equals("a")) {
								widget_animation[numarray] = R.drawable.fahsai_ready_1;
							}
							if(newsAnimation4.equals("b")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_b;
							}
							if(newsAnimation4.equals("c")) {
								widget_animation[numarray] = R.drawable.fahsai_wake_1;
							}
							if(newsAnimation4.equals("d")) {
								widget_animation[numarray] = R.drawable.fahsai_wake_3;
							}
							if(newsAnimation4.equals("f")){
								widget_animation[numarray] = R.drawable.fahsai_avatar_f;
							}
							if(newsAnimation4.equals("g")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_g;
							}
							if(newsAnimation4.equals("h")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_h;
							}
							if(newsAnimation4.equals("i")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_i;
							}
							if(newsAnimation4.equals("j")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_j_2;
							}
							if(newsAnimation4.equals("k")) {
								widget_animation[numarray] = R.drawable.fahsai_wake_2;
							}
							if(newsAnimation4.equals("l")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_l;
							}
							if(newsAnimation4.equals("m")) {
								widget_animation[numarray] = R.drawable.fahsai_sun;
							}
							if(newsAnimation4.equals("n")) {
								widget_animation[numarray] = R.drawable.fahsai_maku;
							}
							if(newsAnimation4.equals("o")) {
								widget_animation[numarray] = R.drawable.fahsai_cold_1;
							}
							if(newsAnimation4.equals("p")) {
								widget_animation[numarray] = R.drawable.fahsai_hot;
							}
							if(newsAnimation4.equals("q")){
								widget_animation[numarray] = R.drawable.fahsai_avatar_q;
							}
							if(newsAnimation4.equals("cold")){
								widget_animation[numarray] = R.drawable.fahsai_cold_1;
							}
							if(newsAnimation4.equals("hot")){
								widget_animation[numarray] = R.drawable.fahsai_hot;
							}
							if(newsAnimation4.equals("maku")){
								widget_animation[numarray] = R.drawable.fahsai_maku;
							}
							if(newsAnimation4.equals("sun")){
								widget_animation[numarray] = R.drawable.fahsai_sun;
							}
						}
					}

					// ราศีนี้
					if (horoscopeOption.equals("yes")) {
						// Same mapping for cached slot 5.
						if (!newsData5.equals("555") && !newsAnimation5.equals("555") && !newsOther5.equals("555")) {
							numarray++;
							widget_main[numarray] = newsData5;
							widget_sub[numarray] = newsOther5;
							if(newsAnimation5.equals("a")) {
								widget_animation[numarray] = R.drawable.fahsai_ready_1;
							}
							if(newsAnimation5.equals("b")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_b;
							}
							if(newsAnimation5.equals("c")) {
								widget_animation[numarray] = R.drawable.fahsai_wake_1;
							}
							if(newsAnimation5.equals("d")) {
								widget_animation[numarray] = R.drawable.fahsai_wake_3;
							}
							if(newsAnimation5.equals("f")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_f;
							}
							if(newsAnimation5.equals("g")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_g;
							}
							if(newsAnimation5.equals("h")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_h;
							}
							if(newsAnimation5.equals("i")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_i;
							}
							if(newsAnimation5.equals("j")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_j_2;
							}
							if(newsAnimation5.equals("k")) {
								widget_animation[numarray] = R.drawable.fahsai_wake_2;
							}
							if(newsAnimation5.equals("l")){
								widget_animation[numarray] = R.drawable.fahsai_avatar_l;
							}
							if(newsAnimation5.equals("m")) {
								widget_animation[numarray] = R.drawable.fahsai_sun;
							}
							if(newsAnimation5.equals("n")) {
								widget_animation[numarray] = R.drawable.fahsai_maku;
							}
							if(newsAnimation5.equals("o")) {
								widget_animation[numarray] = R.drawable.fahsai_cold_1;
							}
							if(newsAnimation5.equals("p")) {
								widget_animation[numarray] = R.drawable.fahsai_hot;
							}
							if(newsAnimation5.equals("q")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_q;
							}
							if(newsAnimation5.equals("cold")) {
								widget_animation[numarray] = R.drawable.fahsai_cold_1;
							}
							if(newsAnimation5.equals("hot")) {
								widget_animation[numarray] = R.drawable.fahsai_hot;
							}
							if(newsAnimation5.equals("maku")) {
								widget_animation[numarray] = R.drawable.fahsai_maku;
							}
							if(newsAnimation5.equals("sun")) {
								widget_animation[numarray] = R.drawable.fahsai_sun;
							}
						}
					}

					// ราคาน้ำมัน
					if (oilOption.equals("yes")){
						// Same mapping for cached slot 6.
						if (!newsData6.equals("555") && !newsAnimation6.equals("555") && !newsOther6.equals("555")) {
							numarray++;
							widget_main[numarray] = newsData6;
							widget_sub[numarray] = newsOther6;
							if(newsAnimation6.equals("a")) {
								widget_animation[numarray] = R.drawable.fahsai_ready_1;
							}
							if(newsAnimation6.equals("b")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_b;
							}
							if(newsAnimation6.equals("c")) {
								widget_animation[numarray] = R.drawable.fahsai_wake_1;
							}
							if(newsAnimation6.equals("d")) {
								widget_animation[numarray] = R.drawable.fahsai_wake_3;
							}
							if(newsAnimation6.equals("f")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_f;
							}
							if(newsAnimation6.equals("g")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_g;
							}
							if(newsAnimation6.equals("h")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_h;
							}
							if(newsAnimation6.equals("i")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_i;
							}
							if(newsAnimation6.equals("j")){
								widget_animation[numarray] = R.drawable.fahsai_avatar_j_2;
							}
							if(newsAnimation6.equals("k")) {
								widget_animation[numarray] = R.drawable.fahsai_wake_2;
							}
							if(newsAnimation6.equals("l")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_l;
							}
							if(newsAnimation6.equals("m")) {
								widget_animation[numarray] = R.drawable.fahsai_sun;
							}
							if(newsAnimation6.equals("n")) {
								widget_animation[numarray] = R.drawable.fahsai_maku;
							}
							if(newsAnimation6.equals("o")) {
								widget_animation[numarray] = R.drawable.fahsai_cold_1;
							}
							if(newsAnimation6.equals("p")) {
								widget_animation[numarray] = R.drawable.fahsai_hot;
							}
							if(newsAnimation6.equals("q")) {
								widget_animation[numarray] = R.drawable.fahsai_avatar_q;
							}
							if(newsAnimation6.equals("cold")) {
								widget_animation[numarray] = R.drawable.fahsai_cold_1;
							}
							if(newsAnimation6.equals("hot")) {
								widget_animation[numarray] = R.drawable.fahsai_hot;
							}
							if(newsAnimation6.equals("maku")) {
								widget_animation[numarray] = R.drawable.fahsai_maku;
							}
							if(newsAnimation6.equals("sun")) {
								widget_animation[numarray] = R.drawable.fahsai_sun;
							}
						}
					}

					// Runs only in the cached branch; in the fetch branch the arrays built above
					// stay in this instance for the callback to use.
					updateWidget(context);
				}
			}
			else{
				updateWidget(context);
			}
		}
		else{
			// A user who is not logged in gets exactly one card, the login prompt with avatar_f,
			// so the rotation always shows "(1/1)".
			numarray++;
			widget_main[numarray] = "กรุณาทำการเข้าสู่ระบบก่อนด้วยค่ะ";
			widget_sub[numarray] = "ฟ้าใสไม่สามารถทำงานได้";
			widget_animation[numarray] = R.drawable.fahsai_avatar_f;

			updateWidget(context);
		}

		// super.onUpdate runs after a synchronous draw or after the request has only been queued.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

    /**
     * Formats epoch milliseconds as "dd/MM/yyyy" plus a Thai time word and "HH:mm", in the device
     * time zone. The fixed field widths are what the calendar code's substring offsets rely on.
     */
    public static String getDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy เวลา HH:mm", new Locale("th","TH"));

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);

        return formatter.format(calendar.getTime());
    }

	/**
	 * Evicts the idle connections of the client built in the fetch branch. httpClient is set only
	 * there, so this must not be called before a fetch has started on this instance.
	 */
	final void okHttpClient_close(){
		Log.i("fahsai","ปิดการเชื่อมต่อ okHttpClient");
		httpClient.connectionPool().evictAll();
	}

	OkHttpClient httpClient;

	/**
	 * Overwrites all 18 cached card keys with the "555" sentinel, then draws only what the local
	 * sources produced. The next non-fetch updates show no server cards until a response stores
	 * new ones.
	 */
	final void updateWidgetServerDown(Context context){
		prefEditor = preferences.edit();
		prefEditor.putString("news_widget_data_1", "555");
		prefEditor.putString("news_widget_animation_1", "555");
		prefEditor.putString("news_widget_other_1", "555");
		prefEditor.putString("news_widget_data_2", "555");
		prefEditor.putString("news_widget_animation_2", "555");
		prefEditor.putString("news_widget_other_2", "555");
		prefEditor.putString("news_widget_data_3", "555");
		prefEditor.putString("news_widget_animation_3", "555");
		prefEditor.putString("news_widget_other_3", "555");
		prefEditor.putString("news_widget_data_4", "555");
		prefEditor.putString("news_widget_animation_4", "555");
		prefEditor.putString("news_widget_other_4", "555");
		prefEditor.putString("news_widget_data_5", "555");
		prefEditor.putString("news_widget_animation_5", "555");
		prefEditor.putString("news_widget_other_5", "555");
		prefEditor.putString("news_widget_data_6", "555");
		prefEditor.putString("news_widget_animation_6", "555");
		prefEditor.putString("news_widget_other_6", "555");
		prefEditor.apply();

		updateWidget(context);
	}

	/**
	 * Picks and shows one card, then advances the stored counters. If there are no cards, a
	 * sleeping placeholder is added so there is always something to show. Stored positions past
	 * the end wrap to 1: with numarray 3 and position 4, card 1 is shown.
	 */
	final void updateWidget(Context context){

		Log.i("fahsai","Widget : updateWidget");

		if(numarray == 0){
			numarray++;
			widget_main[numarray] = "Zzz... Zzz... Zzz...";
			widget_sub[numarray] = "ยังไม่มีการแจ้งเตือนใดๆ";
			widget_animation[numarray] = R.drawable.fahsai_sleep;
		}

		int nextPosition = Integer.parseInt(widgetPosition);

		// Position 0 is not wrapped here; it cannot occur after buildButtonPendingIntent1's
		// increment from a non-negative value.
		if(nextPosition >=  (numarray+1)){
			nextPosition = 1;
		}

		String position = String.valueOf(nextPosition);
		// The counter runs 0 to 59: 59 + 1 = 60 is stored as 0, which makes the next onUpdate
		// fetch from the server.
		int widgetUpdate2 = Integer.parseInt(widgetUpdate) + 1;
		if(widgetUpdate2 >= 60){
			widgetUpdate2 = 0;
		}
		prefEditor = preferences.edit();
		prefEditor.putString("session_fahsai_widget_status_1", "yes");
		// Stores the index actually shown, so the next onUpdate's builder increment moves to the
		// following card.
		prefEditor.putString("session_fahsai_widget_position", position);
		prefEditor.putString("session_fahsai_widget_update", String.valueOf(widgetUpdate2));
		prefEditor.apply();

		// Card texts may contain HTML (bold, small, font colour, &#176;), which is rendered
		// through ShowHtml.
		Spanned widget_main_html = htmlFormatter.fromHtml(widget_main[nextPosition]);
		// Subtitle prefix such as "(2/5) " showing the card index and total; it is rendered as
		// HTML along with the subtitle.
		String menuCount = "("+position+"/"+(numarray)+") ";
		String widgetSubShow = menuCount + widget_sub[nextPosition];
		Spanned widget_sub_html = htmlFormatter.fromHtml(widgetSubShow);

		remoteViews.setTextViewText(R.id.widget_message_fahsai, widget_main_html);
		remoteViews.setTextViewText(R.id.widget_message_fahsai_love, widget_sub_html);
		// A null slot, left by an unknown server animation code, falls back to avatar_f so the
		// image is never cleared.
		remoteViews.setImageViewResource(R.id.widget_animaton_fahsai, widget_animation[nextPosition] != null ? widget_animation[nextPosition] : R.drawable.fahsai_avatar_f);

		Widget.pushWidgetUpdate(context, remoteViews);
	}

	/**
	 * Updates every instance of this widget at once by component name, so all placed copies show
	 * the same card.
	 */
	public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
		ComponentName myWidget = new ComponentName(context, Widget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(myWidget, remoteViews);

		Log.i("fahsai","Widget : pushWidgetUpdate");

	}

}
