/*
 * Builds the app's main settings menu. onCreate styles the window and leaves for the home screen
 * when no network is connected. Otherwise it wires each menu button to open another activity, a
 * web page or a dialog. Settings live in the "SHARE_NAME" SharedPreferences: the menu reads the
 * login type and theme index from it, and rewrites it when a theme is chosen or the user logs out.
 * Logout runs a fixed sequence: it cancels the alarm, notifications and background work, starts
 * DeleteTokenGCM with the stored login id and status, clears every preference except the two
 * widget flags, and returns to Main.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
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

public class activity_mainmenu extends Activity {
	
	/**
	 * Shared by onCreate and the theme and logout listeners; each listener fetches the same
	 * "SHARE_NAME" file again before use.
	 */
	SharedPreferences prefs;
	/**
	 * Given a fresh editor by the theme and logout listeners before each write.
	 */
	SharedPreferences.Editor prefsEditor;
	/**
	 * True only when the platform accepted the custom title feature; the custom title layout and
	 * its exit button are set up only in that case.
	 */
	boolean hasCustomTitle;
    ImageButton exitButton;		
    private boolean mIsStreamSolo;
	/**
	 * Public static, so the analytics instance and tracker are shared by every instance of this
	 * class and replaced on each onCreate that gets past the network check.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	/**
	 * Created anew on each logout click, just to cancel the alarm.
	 */
	private control_alarm alarm;
	private AlarmManager manager;
	private PendingIntent pendingIntent;

	/**
	 * Cancels the background work scheduled under the "fahsaiservice" tag and resets the stored
	 * run status to "first"; the status write uses apply(), so it is saved asynchronously.
	 */
	private void disable_fahsai_service() {
		Log.i("fahsai","หยุดการทำงาน Service เพราะออกจากระบบ");
		
		// กำหนดให้ Service หยุดการทำงาน
		WorkManager instance = WorkManager.getInstance(this);
		// cancelAllWorkByTag cancels every WorkManager request with this tag, pending or running;
		// the returned Operation is ignored, so this does not wait for the cancellation to finish.
		instance.cancelAllWorkByTag("fahsaiservice");

		// บันทึกสถานะ Service เป็น first
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("session_fahsai_service_run_status","first");
		editor.apply();
	}

	/**
	 * Passes the logout to the DeleteTokenGCM service. The id and status are read by the logout
	 * listener before the preferences are cleared, and default to "-" and "no" when missing.
	 */
	private void disable_gcm(String userid, String userstatus) {
		Intent disable_intent = new Intent(this, DeleteTokenGCM.class);

		// ส่ง username และ userstatus ที่ต้องการ force ออกจากระบบ ไปให้ DeleteTokenGCM ประมวลผล
		disable_intent.putExtra("session_login_id", userid);
		disable_intent.putExtra("session_login_status", userstatus);

		// startService returns at once, so the token removal may still be running after logout
		// continues.
		startService(disable_intent);		    	
	}
	
    //ข้อความ Toast
    private void showtoast(final String textout) {
    	// หลีกเลี่ยง error java.lang.RuntimeException: Can't create handler inside thread that has not called Looper.prepare()
        if (textout != null) {
            // Posting to the UI thread lets callers on any thread show a toast; null text shows
            // nothing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity_mainmenu.this, textout,Toast.LENGTH_LONG).show();
                }
            });
        } // end if (textout != null)
    }
    
    //ข้อความ Toast และออกจากระบบ
    private void showtoastandexit(final String textout) {
    	// หลีกเลี่ยง error java.lang.RuntimeException: Can't create handler inside thread that has not called Looper.prepare()
        if (textout != null) {
            // Shows the toast, launches the launcher home screen and finishes this activity; with
            // null text none of this happens.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity_mainmenu.this, textout,Toast.LENGTH_LONG).show();
                    
                    // เอา Process ทั้งหมดของแอพมาเป็น background
    		        Intent intent = new Intent(Intent.ACTION_MAIN);
    		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		        intent.addCategory(Intent.CATEGORY_HOME);
    		        startActivity(intent);
    		        // finish() closes only this activity, after the home screen has been
    		        // requested.
    		        finish();
                }
            });
        } // end if (textout != null)
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //เช็ค custom title bar
        hasCustomTitle=requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
        setContentView(R.layout.activity_mainmenu);
		
        // ตั้งสีของ Status Bar เป็น bluedark (เฉพาะ API Level 21+ ขึ้นไป)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	// Status bar colouring exists only from API 21. The translucent status flag must be
        	// cleared and system-bar drawing enabled, or setStatusBarColor has no visible effect.
        	Window window = getWindow();
			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// finally change the color
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));
		}
	    
	    // เปิดหน้าจอค้างไว้ และปลุกหน้าจอ
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
	    		| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
	    		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
	    		| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
	    		| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
	    		| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        
		if (hasCustomTitle){
			// setFeatureInt is valid only after setContentView and only when the custom title was
			// granted; it inflates the title layout that holds btnExit.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar_logout);
            //ปุ่มออก
			exitButton = (ImageButton) findViewById(R.id.btnExit);
		        // The title's exit image button behaves like the back key, not like the logout
		        // button further down.
		        exitButton.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
		            //ออกจากระบบ
	        		onBackPressed();
		            return;
		        } 
		 });
		}//end if custom title bar
		//Set title
		TextView textview = (TextView) findViewById(R.id.title_main);
		textview.setText("จัดการระบบฟ้าใส");
						
		//เช็คการต่อเน็ต
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network; the check below
        // treats that the same as a disconnected network.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
		//ต่อเน็ตไม่ได้
        if (netInfo == null || !netInfo.isConnected())
        	{
    		String texterror = "ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน";
    		// Returning here skips analytics and all the button wiring below, while the helper
    		// sends the user home and finishes this screen.
    		showtoastandexit(texterror);
            return;
        	}
        
		// Every button is wired inside one try. An exception such as a missing view stops the
		// wiring at that point, is only printed, and leaves the remaining buttons without
		// listeners.
		try {
			//Google Analytic
	   		analytics = GoogleAnalytics.getInstance(this);
	        tracker = analytics.newTracker("UA-XXXXXXXX-X"); // Replace with actual tracker id
	        tracker.enableExceptionReporting(true);
	        tracker.enableAdvertisingIdCollection(true);
	        tracker.enableAutoActivityTracking(true);
			
	        //ข้อมูลผู้ใช้
	        Button buttoninfo;
			buttoninfo = (Button) findViewById(R.id.btnUserinfo);
			buttoninfo.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
			    		Intent intent = new Intent(activity_mainmenu.this, activity_love.class);
		            startActivity(intent);
		            return;
		        } 
		    });
			
			//แจ้งข้อผิดพลาดจากการใช้งาน
	        Button buttonerror;
	        buttonerror = (Button) findViewById(R.id.btnError);
	        buttonerror.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
		    		Intent intent = new Intent(activity_mainmenu.this, activity_uploadpic.class);
		            startActivity(intent);
		            return;
		        } 
		    });
	        
	        Button buttonpassword;
	        buttonpassword = (Button) findViewById(R.id.btnEditPass);
	        //อ่านสถานะจาก Shareperference
	        prefs = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
			// The password button is disabled only for a Facebook login, meaning status "yes" plus
			// a stored id other than "-". For example, status "yes" with id "-" keeps it enabled,
			// as do the defaults "0" and "-" when nothing is stored.
			String session_login_status = prefs.getString("session_login_status","0");
			String session_fb_id = prefs.getString("session_fahsai_fb_id","-");
	        // ถ้าเป็น user ล็อกอินด้วย Facebook ให้ปิดpassword
			if (session_login_status.equals("yes") && !session_fb_id.equals("-"))
				buttonpassword.setEnabled(false);
			else
				buttonpassword.setEnabled(true);
	        //ปุ่มเปลี่ยนPassword
	        buttonpassword.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
		    		Intent intent = new Intent(activity_mainmenu.this, activity_passwordchange.class);
		            startActivity(intent);
		            return;
		        } 
		    });

	        //ปุ่มเปลี่ยนข้อมูลส่วนตัว
	        Button buttonuseredit;
	        buttonuseredit = (Button) findViewById(R.id.btnEditUserinfo);
	        buttonuseredit.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
		    		Intent intent = new Intent(activity_mainmenu.this, activity_useredit.class);
		            startActivity(intent);
		            return;
		        } 
		    });
	        
	        //คู่มือการใช้งาน
	        Button buttonhowto;
	        buttonhowto = (Button) findViewById(R.id.btnHowto);
	        buttonhowto.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
		    		Intent intent = new Intent(activity_mainmenu.this, activity_howto.class);
		            startActivity(intent);
		            return;
		      } 
		    });
	        
	        //การทำงานทำงานเบื้องหลัง
	        Button buttonback;
	        buttonback = (Button) findViewById(R.id.btnWorkBackground);
	        buttonback.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
		    		//การเรียก browser
	        		String url_work_background = "https://www.assistant-app.example/services_background.php";
		    		// parse url
		    		Uri uri_work_background = Uri.parse(url_work_background);
		    		
		    		// Parsing and converting back yields the same text, so activity_browser
		    		// receives the literal URL together with the "out" and "yes" extras.
		    		url_work_background = String.valueOf(uri_work_background);
		    		
		    		Intent intent_easy_fahsai_help = new Intent(activity_mainmenu.this, activity_browser.class);
		    		intent_easy_fahsai_help.putExtra("fahsai_text_url", url_work_background);
		    		intent_easy_fahsai_help.putExtra("fahsai_text_type", "out");
		    		intent_easy_fahsai_help.putExtra("fahsai_text_back", "yes");
		    			
		    		// These flags ask the system to start the browser screen as a new task and
		    		// keep it out of the recent-apps list.
		    		intent_easy_fahsai_help.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		intent_easy_fahsai_help.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		    			
		    		startActivity(intent_easy_fahsai_help);
		    		
		            return;
		        } 
		    });
	        
	        //ปรับรุ่น
	        Button buttonupdate;
			buttonupdate = (Button) findViewById(R.id.btnUpdate);
	        buttonupdate.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
		    		Intent intent = new Intent(activity_mainmenu.this, activity_update.class);
		            startActivity(intent);
		            return;
		        } 
		    });
	        
	        //ตั้งค่าปฏิทิน
	        Button buttoncal;
			buttoncal = (Button) findViewById(R.id.btnAddcal);
	        buttoncal.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
		    		Intent intent = new Intent(activity_mainmenu.this, activity_addcal.class);
		            startActivity(intent);
		            return;
		        } 
		    });
	        
	        // Setting เสียง
	        Button btnSound;
	        btnSound = (Button) findViewById(R.id.btnSoundset);
	        btnSound.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
		    		Intent intent = new Intent(activity_mainmenu.this, activity_soundset.class);
		            startActivity(intent);
		            return;
		        } 
		    });
	        
	        // Setting Widget
	        Button btnWidget;
	        btnWidget = (Button) findViewById(R.id.btnWidgetset);
	        btnWidget.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
		    		Intent intent = new Intent(activity_mainmenu.this, activity_widgetoption.class);
		            startActivity(intent);
		            return;
		        } 
		    });
	        
	        // Setting การแจ้งเตือน
	        Button btnAlert;
	        btnAlert = (Button) findViewById(R.id.btnAlertset);
	        btnAlert.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
		    		Intent intent = new Intent(activity_mainmenu.this, activity_alertoption.class);
		            startActivity(intent);
		            return;
		        } 
		    });
	        
	        // Setting ค่า Fasttext
	        Button btnFasttext;
	        btnFasttext = (Button) findViewById(R.id.btnFastTextset);
	        btnFasttext.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
		    		Intent intent = new Intent(activity_mainmenu.this, activity_fasttext.class);
		            startActivity(intent);
		            return;
		        } 
		    });
	        
	        //รายละเอียดเกี่ยวฟ้าใส
	        Button button8;
			button8 = (Button) findViewById(R.id.btnAboutMe);
	        button8.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
		    		Intent intent = new Intent(activity_mainmenu.this, activity_meoption.class);
		            startActivity(intent);
		            return;
		        } 
		    });
	        
			//ปุ่ม Like ใน Google Play
	        Button btnLike;
			btnLike = (Button) findViewById(R.id.btnApplike);
			btnLike.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
			        // The package name is this app's id in its store listing URL.
			        final String appName = getPackageName();	
			        try {
			            // The market: scheme opens the installed store app. When no app handles
			            // it, ActivityNotFoundException switches to the web listing instead.
			            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));	
			        } catch (ActivityNotFoundException anfe) {
			            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
			        }
		            return;
		        } 
		    });
			
			//เลือกสีพื้นหลัง
	        Button button9;
	        button9 = (Button) findViewById(R.id.btnTheme);
	        button9.setOnClickListener(new View.OnClickListener(){		
	        	public void onClick(View v) {
	        		//อ่านสถานะจาก Shareperference
	        		prefs = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
	        		// The theme index is stored as a string, with "0" when none is saved, and
	        		// becomes the preselected row; for example, a stored "2" preselects "สีฟ้า".
	        		int int_selected = Integer.valueOf(prefs.getString("session_fahsai_color_background","0"));
	        		
	        		/*Click listener for skins */
	        		android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
	        			@Override
	        		   public void onClick(DialogInterface dialog, int which) {
	        			// No item listener is set, so the choice is read from the list's checked
	        			// position when the save button is pressed; picking the second row stores
	        			// "1".
	        			String selected = String.valueOf(((AlertDialog)dialog).getListView().getCheckedItemPosition());
	        			//บันทึกสีที่เลือก
	        			prefsEditor = prefs.edit();
	        			prefsEditor.putString("session_fahsai_color_background", selected);
	        			prefsEditor.apply();
	        				
	        			// The new background applies only the next time the app is entered;
	        			// nothing here recolours the screens already open.
	        			showtoast("ระบบจะแสดงผล เมื่อเข้าสู่ฟ้าใสในครั้งต่อไป");
	        		   }
	        		};
	        		
	        		//ตัวเลือก
	        		String[] items = {"สีขาว","สีดำ","สีฟ้า"};
	        		
	        		// The Holo Light wrapper gives the dialog its own theme, independent of the
	        		// activity's theme.
	        		AlertDialog.Builder select = new AlertDialog.Builder(new ContextThemeWrapper(activity_mainmenu.this, android.R.style.Theme_Holo_Light));
	        		select.setTitle("สีพื้นหลัง");
	        		select.setSingleChoiceItems(items, int_selected, null);
	        		select.setPositiveButton("บันทึกข้อมูล", listener);
	        		select.show();
	        		return;
	        	}
	        });	        
			
	        //ย้อนกลับ
	        Button buttonback1;
	        buttonback1 = (Button) findViewById(R.id.btnBack);
	        buttonback1.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
		            //ย้อนกลับ
	        		onBackPressed();
		            return;
		        } 
		    });

	        //ออกจากระบบ
	        Button buttonlogout;
			buttonlogout = (Button) findViewById(R.id.btnLogout);
	        buttonlogout.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		
		            //หยุดการทำงานของ Alarm
		        	alarm = new control_alarm();
		        	// All cleanup runs before the preferences are cleared, because the token
		        	// removal below needs the login id and status that clear() erases.
		        	alarm.cancelAlarm(getBaseContext());  // ยกเลิก alarm	
			        
	        		// หยุดการทำงานของ Notification
	        		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        		// getSystemService may return null, so cancelAll runs only when a manager
	        		// exists.
	        		if (notificationManager != null) {
	        		    notificationManager.cancelAll();
	        		}
	        			
	        		// หยุดการทำงาน Service
	        		disable_fahsai_service();

					// ดึงชื่อ userid ออกมาเพื่อให้ disable_gcm ทำงาน
					prefs = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
					// These values are read before clear() wipes the file: the widget flags so
					// they can be written back, and the login id and status for the token removal.
					String strValueWid_one = prefs.getString("session_fahsai_widget_status_1","no");
					String strValueWid_two = prefs.getString("session_fahsai_widget_status_2","no");
					String session_login_id_pahsai = prefs.getString("session_login_id","-");
					String session_login_status_fahsai = prefs.getString("session_login_status","no");				
					
                	// ยกเลิก Register to GCM
                	disable_gcm(session_login_id_pahsai,session_login_status_fahsai);
	                
	                //ล้างค่าใน Shareperference (กัน login ใหม่ไม่ได้)
	                prefsEditor = prefs.edit();
	                // An editor applies clear() before any puts in the same edit, so this first
	                // apply leaves the file empty.
	                prefsEditor.clear();
	                prefsEditor.apply();
	                //คืน Widget
	                prefsEditor.putString("session_fahsai_widget_status_1", strValueWid_one);
	                prefsEditor.putString("session_fahsai_widget_status_2", strValueWid_two);
	                prefsEditor.apply();
	        		//ข้อความว่า ออกจากระบบแล้ว
	        		showtoast("คุณทำการออกจากระบบเรียบร้อยแล้วค่ะ");
	        		//เข้าสู่หน้าล็อคอิน
	        		Intent intent = new Intent(getApplicationContext(), Main.class);
	        		//เอา Process ทั้งหมดของแอพมาเป็น background
	        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		intent.putExtra("EXIT", true);
	        		startActivity(intent);
	        		return;
		        } 
		    });
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}

 
	//เปิดการทำงานใน Activity Saved State
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * These overrides only call the superclass, so state is saved and restored only as the
	 * platform does by default.
	 */
	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		 super.onSaveInstanceState(savedInstanceState);
	}
		
}
