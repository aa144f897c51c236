/*
 * Shows a settings screen of ten on/off buttons. Each button flips one session_fahsai_widgetopt_*
 * string between "yes" and "no" in the private SHARE_NAME preferences. onCreate does all the work
 * in a fixed order: it requests the window feature, sets the layout, then sets the status bar and
 * lock-screen flags. A connectivity check then gates the rest. When online, it creates the shared
 * analytics tracker, fills in the custom title bar, and for each button draws the stored state
 * once and installs a listener that re-reads, flips and saves it. With no connection it shows a
 * toast and sends the user to the home screen.
 */
package app.jallario.fahsai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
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

public class activity_widgetoption extends Activity {
	/**
	 * Left button of the custom title bar. It is assigned only when the custom title feature was
	 * granted and a network is connected; otherwise it stays null.
	 */
	ImageButton exitButton;
	/**
	 * Holds the result of requestWindowFeature. It decides whether the custom title layout is
	 * installed and the exit button wired.
	 */
	boolean customTitleRequested;
	/**
	 * Static, so one tracker is shared by every instance of this activity. Each onCreate that runs
	 * with a network connected replaces it; it stays null until one has.
	 */
	public static Tracker tracker;
	/**
	 * Static analytics singleton, set under the same network condition as tracker and only
	 * alongside it.
	 */
	public static GoogleAnalytics analytics;

	/**
	 * Builds the whole screen in one pass. Nothing after the connectivity check runs when offline,
	 * so a settings change can only be made while connected.
	 */
	@SuppressLint("InlinedApi")
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, since requesting one after
        // content is set throws; this line has to stay ahead of the layout. The returned boolean
        // says whether the custom title is actually available.
        customTitleRequested = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_widgetoption);

		// Status bar colouring needs API 21 or later. The system-bar-background flag must be on
		// and translucent status off for setStatusBarColor to show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));
		}

		// Mask and value are the same four flags, so all four are switched on and no other flag is
		// touched. The screen turns on and stays on, and the activity can show over and dismiss
		// the keyguard.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	    
	    // getActiveNetworkInfo returns null when there is no default network, hence the null check
	    // before isConnected below.
	    ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo(); 
	    
	    // Any exception while building the screen is only printed. Setup stops at the failing
	    // step, so controls after it keep no listener while the activity stays open.
	    try {
		    if (activeNetwork != null && activeNetwork.isConnected()) {
				analytics = GoogleAnalytics.getInstance(this);
				// Creates a new Tracker object on every online onCreate and stores it in the
				// static field, replacing the one from an earlier run.
				tracker = analytics.newTracker("UA-XXXXXXXX-X");
				tracker.enableExceptionReporting(true);
				tracker.enableAdvertisingIdCollection(true);
				tracker.enableAutoActivityTracking(true);

	        	// setFeatureInt installs the title bar layout after setContentView. The exit
	        	// button lives in that layout, so it is looked up only when the feature was
	        	// granted.
	        	if (this.customTitleRequested) {
					getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar_logout);

					// set the custom action bar left button
					exitButton = (ImageButton) this.findViewById(R.id.btnExit);
					exitButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Goes through the activity's own back handling, the same path btnBack
							// takes below.
							activity_widgetoption.this.onBackPressed();
						}
					});
				}
				
	        	// title_main is looked up whether or not the custom title was granted. If it is
	        	// not found, the call on null throws, the catch below ends setup here, and no
	        	// toggle gets wired.
	        	TextView titletext = (TextView) this.findViewById(R.id.title_main);
	        	titletext.setText("ตั้งค่า Widget");

				// This is the same preferences file each listener opens again. Every option key
				// defaults to "yes", so an option never saved shows as enabled.
				SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("SHARE_NAME",Context.MODE_PRIVATE);

				final Button btnWidgetAlarm = (Button) this.findViewById(R.id.btnWidgetAlarm);
				// Only the exact string "yes" counts as on; a stored "no" or any other value shows
				// the off icon and label. This first draw must use the same icons and texts as the
				// two branches of the click handler, or the look changes on the first click
				// without the state changing.
				if(appSharedPrefs.getString("session_fahsai_widgetopt_alarm","yes").equals("yes")) {
					btnWidgetAlarm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
					btnWidgetAlarm.setText("  แสดงข้อความแจ้งเตือน");
				} else {
					btnWidgetAlarm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
					btnWidgetAlarm.setText("  ไม่แสดงข้อความแจ้งเตือน");
				}
				// Each click decides from the stored value, not from the button's current look.
				// Example: stored "yes" becomes "no" with the no icon; stored "no", or any value
				// other than "yes", becomes "yes" with the yes icon.
				btnWidgetAlarm.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Preferences are read again on each click, so the toggle follows the
						// stored value even if it changed after the screen was drawn.
						SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("SHARE_NAME",Context.MODE_PRIVATE);
						Editor prefsEditor;
						if(appSharedPrefs.getString("session_fahsai_widgetopt_alarm","yes").equals("yes")) {
							btnWidgetAlarm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
							btnWidgetAlarm.setText("  ไม่แสดงข้อความแจ้งเตือน");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_alarm", "no");
						} else {
							btnWidgetAlarm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
							btnWidgetAlarm.setText("  แสดงข้อความแจ้งเตือน");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_alarm", "yes");
						}
						// apply updates the in-memory value at once and writes to disk in the
						// background. A quick second click therefore reads the new state and flips
						// it back.
						prefsEditor.apply();
					}
				});

				// Same toggle as the alarm button, for the calendar key. It leaves the widget
				// update value alone in both directions.
				final Button btnWidgetCalendar = (Button) this.findViewById(R.id.btnWidgetCalendar);
				if(appSharedPrefs.getString("session_fahsai_widgetopt_calendar","yes").equals("yes")) {
					btnWidgetCalendar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
					btnWidgetCalendar.setText("  แสดงกำหนดนัดหมายวันนี้");
				} else {
					btnWidgetCalendar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
					btnWidgetCalendar.setText("  ไม่แสดงกำหนดนัดหมายวันนี้");
				}
				btnWidgetCalendar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("SHARE_NAME",Context.MODE_PRIVATE);
						Editor prefsEditor;
						if(appSharedPrefs.getString("session_fahsai_widgetopt_calendar","yes").equals("yes")) {
							btnWidgetCalendar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
							btnWidgetCalendar.setText("  ไม่แสดงกำหนดนัดหมายวันนี้");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_calendar", "no");
						} else {
							btnWidgetCalendar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
							btnWidgetCalendar.setText("  แสดงกำหนดนัดหมายวันนี้");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_calendar", "yes");
						}
						prefsEditor.apply();
					}
				});

				// Same toggle for the battery key, again without touching the widget update value.
				final Button btnWidgetBattery = (Button) this.findViewById(R.id.btnWidgetBattery);
				if(appSharedPrefs.getString("session_fahsai_widgetopt_battery","yes").equals("yes")) {
					btnWidgetBattery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
					btnWidgetBattery.setText("  แสดงแบตเตอรี่ใกล้หมด");
				} else {
					btnWidgetBattery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
					btnWidgetBattery.setText("  ไม่แสดงแบตเตอรี่ใกล้หมด");
				}
				btnWidgetBattery.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("SHARE_NAME",Context.MODE_PRIVATE);
						Editor prefsEditor;
						if(appSharedPrefs.getString("session_fahsai_widgetopt_battery","yes").equals("yes")) {
							btnWidgetBattery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
							btnWidgetBattery.setText("  ไม่แสดงแบตเตอรี่ใกล้หมด");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_battery", "no");
						} else {
							btnWidgetBattery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
							btnWidgetBattery.setText("  แสดงแบตเตอรี่ใกล้หมด");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_battery", "yes");
						}
						prefsEditor.apply();
					}
				});

				// Same toggle for the tembattery key, the last of the options that never reset the
				// widget update value.
				final Button btnWidgetTemBattery = (Button) this.findViewById(R.id.btnWidgetTemBattery);
				if(appSharedPrefs.getString("session_fahsai_widgetopt_tembattery","yes").equals("yes")) {
					btnWidgetTemBattery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
					btnWidgetTemBattery.setText("  แสดงอุณหภูมิแบตเตอรี่ขึ้นสูง");
				} else {
					btnWidgetTemBattery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
					btnWidgetTemBattery.setText("  ไม่แสดงอุณหภูมิแบตเตอรี่ขึ้นสูง");
				}
				btnWidgetTemBattery.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("SHARE_NAME",Context.MODE_PRIVATE);
						Editor prefsEditor;
						if(appSharedPrefs.getString("session_fahsai_widgetopt_tembattery","yes").equals("yes")) {
							btnWidgetTemBattery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
							btnWidgetTemBattery.setText("  ไม่แสดงอุณหภูมิแบตเตอรี่ขึ้นสูง");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_tembattery", "no");
						} else {
							btnWidgetTemBattery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
							btnWidgetTemBattery.setText("  แสดงอุณหภูมิแบตเตอรี่ขึ้นสูง");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_tembattery", "yes");
						}
						prefsEditor.apply();
					}
				});

				// The options labelled ONLINE use the same toggle, but switching one on also sets
				// session_fahsai_widget_update to "0".
				final Button btnWidgetWeather = (Button) this.findViewById(R.id.btnWidgetWeather);
				if(appSharedPrefs.getString("session_fahsai_widgetopt_weather","yes").equals("yes")) {
					btnWidgetWeather.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
					btnWidgetWeather.setText("  [ONLINE] แสดงพยากรณ์อากาศ");
				} else {
					btnWidgetWeather.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
					btnWidgetWeather.setText("  [ONLINE] ไม่แสดงพยากรณ์อากาศ");
				}
				btnWidgetWeather.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("SHARE_NAME",Context.MODE_PRIVATE);
						Editor prefsEditor;
						if(appSharedPrefs.getString("session_fahsai_widgetopt_weather","yes").equals("yes")) {
							btnWidgetWeather.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
							btnWidgetWeather.setText("  [ONLINE] ไม่แสดงพยากรณ์อากาศ");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_weather", "no");
						} else {
							btnWidgetWeather.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
							btnWidgetWeather.setText("  [ONLINE] แสดงพยากรณ์อากาศ");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_weather", "yes");
							// Written only when enabling, in the same edit as the option, so both
							// reach the preferences in one apply. Switching off leaves the update
							// value unchanged.
							prefsEditor.putString("session_fahsai_widget_update", "0");
						}
						prefsEditor.apply();
					}
				});

				// Online toggle for the fahsainews key. The button variable and view id differ in
				// name from the key, so a rename must keep all three in step.
				final Button btnWidgetFahsai = (Button) this.findViewById(R.id.btnWidgetFahsainews);
				if(appSharedPrefs.getString("session_fahsai_widgetopt_fahsainews","yes").equals("yes")) {
					btnWidgetFahsai.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
					btnWidgetFahsai.setText("  [ONLINE] แสดงข่าวฟ้าใส");
				} else {
					btnWidgetFahsai.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
					btnWidgetFahsai.setText("  [ONLINE] ไม่แสดงข่าวฟ้าใส");
				}
				btnWidgetFahsai.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("SHARE_NAME",Context.MODE_PRIVATE);
						Editor prefsEditor;
						if(appSharedPrefs.getString("session_fahsai_widgetopt_fahsainews","yes").equals("yes")) {
							btnWidgetFahsai.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
							btnWidgetFahsai.setText("  [ONLINE] ไม่แสดงข่าวฟ้าใส");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_fahsainews", "no");
						} else {
							btnWidgetFahsai.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
							btnWidgetFahsai.setText("  [ONLINE] แสดงข่าวฟ้าใส");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_fahsainews", "yes");
							// Same reset of the widget update value as the weather toggle, again
							// only on the switch to "yes".
							prefsEditor.putString("session_fahsai_widget_update", "0");
						}
						prefsEditor.apply();
					}
				});

				// Online toggle for the monk key, with the same update reset when enabled.
				final Button btnWidgetMonk = (Button) this.findViewById(R.id.btnWidgetMonk);
				if(appSharedPrefs.getString("session_fahsai_widgetopt_monk","yes").equals("yes")) {
					btnWidgetMonk.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
					btnWidgetMonk.setText("  [ONLINE] แสดงวันพระ และวันสำคัญ");
				} else {
					btnWidgetMonk.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
					btnWidgetMonk.setText("  [ONLINE] ไม่แสดงวันพระ และวันสำคัญ");
				}
				btnWidgetMonk.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("SHARE_NAME",Context.MODE_PRIVATE);
						Editor prefsEditor;
						if(appSharedPrefs.getString("session_fahsai_widgetopt_monk","yes").equals("yes")) {
							btnWidgetMonk.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
							btnWidgetMonk.setText("  [ONLINE] ไม่แสดงวันพระ และวันสำคัญ");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_monk", "no");
						} else {
							btnWidgetMonk.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
							btnWidgetMonk.setText("  [ONLINE] แสดงวันพระ และวันสำคัญ");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_monk", "yes");
							prefsEditor.putString("session_fahsai_widget_update", "0");
						}
						prefsEditor.apply();
					}
				});

				// Online toggle for the memo key, with the same update reset when enabled.
				final Button btnWidgetMemo = (Button) this.findViewById(R.id.btnWidgetMemo);
				if(appSharedPrefs.getString("session_fahsai_widgetopt_memo","yes").equals("yes")) {
					btnWidgetMemo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
					btnWidgetMemo.setText("  [ONLINE] แสดงบันทึกข้อความ");
				} else {
					btnWidgetMemo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
					btnWidgetMemo.setText("  [ONLINE] ไม่แสดงบันทึกข้อความ");
				}
				btnWidgetMemo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("SHARE_NAME",Context.MODE_PRIVATE);
						Editor prefsEditor;
						if(appSharedPrefs.getString("session_fahsai_widgetopt_memo","yes").equals("yes")) {
							btnWidgetMemo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
							btnWidgetMemo.setText("  [ONLINE] ไม่แสดงบันทึกข้อความ");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_memo", "no");
						} else {
							btnWidgetMemo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
							btnWidgetMemo.setText("  [ONLINE] แสดงบันทึกข้อความ");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_memo", "yes");
							prefsEditor.putString("session_fahsai_widget_update", "0");
						}
						prefsEditor.apply();
					}
				});

				// Online toggle for the horo key, with the same update reset when enabled.
				final Button btnWidgetHoro = (Button) this.findViewById(R.id.btnWidgetHoro);
				if(appSharedPrefs.getString("session_fahsai_widgetopt_horo","yes").equals("yes")) {
					btnWidgetHoro.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
					btnWidgetHoro.setText("  [ONLINE] แสดงดวงวันนี้");
				} else {
					btnWidgetHoro.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
					btnWidgetHoro.setText("  [ONLINE] ไม่แสดงดวงวันนี้");
				}
				btnWidgetHoro.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("SHARE_NAME",Context.MODE_PRIVATE);
						Editor prefsEditor;
						if(appSharedPrefs.getString("session_fahsai_widgetopt_horo","yes").equals("yes")) {
							btnWidgetHoro.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
							btnWidgetHoro.setText("  [ONLINE] ไม่แสดงดวงวันนี้");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_horo", "no");
						} else {
							btnWidgetHoro.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
							btnWidgetHoro.setText("  [ONLINE] แสดงดวงวันนี้");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_horo", "yes");
							prefsEditor.putString("session_fahsai_widget_update", "0");
						}
						prefsEditor.apply();
					}
				});

				// Online toggle for the oil key, the last option, with the same update reset when
				// enabled.
				final Button btnWidgetOil = (Button) this.findViewById(R.id.btnWidgetOil);
				if(appSharedPrefs.getString("session_fahsai_widgetopt_oil","yes").equals("yes")) {
					btnWidgetOil.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
					btnWidgetOil.setText("  [ONLINE] แสดงราคาน้ำมัน");
				} else {
					btnWidgetOil.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
					btnWidgetOil.setText("  [ONLINE] ไม่แสดงราคาน้ำมัน");
				}
				btnWidgetOil.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences("SHARE_NAME",Context.MODE_PRIVATE);
						Editor prefsEditor;
						if(appSharedPrefs.getString("session_fahsai_widgetopt_oil","yes").equals("yes")) {
							btnWidgetOil.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_no, 0, 0, 0);
							btnWidgetOil.setText("  [ONLINE] ไม่แสดงราคาน้ำมัน");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_oil", "no");
						} else {
							btnWidgetOil.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_widget_yes, 0, 0, 0);
							btnWidgetOil.setText("  [ONLINE] แสดงราคาน้ำมัน");
							prefsEditor = appSharedPrefs.edit();
							prefsEditor.putString("session_fahsai_widgetopt_oil", "yes");
							prefsEditor.putString("session_fahsai_widget_update", "0");
						}
						prefsEditor.apply();
					}
				});

				// btnBack is wired last, so an exception during any earlier toggle's setup leaves
				// it without a listener.
				final Button btnBack = (Button) this.findViewById(R.id.btnBack);
				btnBack.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activity_widgetoption.this.onBackPressed();
					
					}
				});
		    }
			else
			{
				// Reached when there is no active network or it is not connected. The message is
				// shown, the activity hands over to the home screen, and no buttons are wired.
				showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
		    }
		} catch (Exception e) {
			// Only logs the stack trace. onCreate then returns normally with whatever part of the
			// setup had finished.
			e.printStackTrace();
		}
	    
	}
	
	/**
	 * Only delegates to the framework. No state of this screen goes into the bundle, so toggle
	 * state lives in the preferences and is redrawn from them on each onCreate.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Delegates only. Nothing extra is saved, since every button is redrawn from preferences when
	 * the activity is created again.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Posts a long toast to the UI thread, so it can be called from any thread. A null text shows
	 * nothing.
	 */
	private void showtoast(final String text) {
		if (text != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity_widgetoption.this, text, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * A null text does nothing and leaves the activity open. Otherwise, on the UI thread, it shows
	 * the toast, then starts the home intent.
	 */
	private void showtoastandexit(final String text) {
		if (text != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity_widgetoption.this, text, Toast.LENGTH_LONG).show();
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addCategory(Intent.CATEGORY_HOME);
					startActivity(i);
					// Finishing after starting home takes this screen off the back stack, so
					// pressing back from home does not return to it.
					finish();
				}
			});
		}
	}
	
}
