/*
 * Shows the terms of use and privacy policy carried as HTML in the launching intent, and records
 * the user's acceptance before moving on. onCreate needs an active network: it sets up analytics
 * and the title, then renders the four intent extras; without a network or without extras it shows
 * a toast and returns to the home screen. Accepting stores the terms and privacy times in shared
 * preferences and, on API 23 and up, walks a chain: location permissions, then other runtime
 * permissions, then the draw-overlay setting, then the login screen. Each step that finds
 * something missing opens its own permission screen and finishes this activity instead of
 * continuing.
 */
package app.jallario.fahsai;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InlinedApi")
public class activity_termofuse_first extends Activity {
	/**
	 * Turns the HTML strings from the intent into displayable text for the four text views.
	 */
	@SuppressLint("InlinedApi")
	ShowHtml htmlFormatter = new ShowHtml();
	
	/**
	 * Static and shared with other code; assigned only when onCreate runs with a connected
	 * network, so it stays null until then.
	 */
	public static GoogleAnalytics analytics;

	public static Tracker tracker;
	
	boolean titleFeatureRequested;

	/**
	 * Raw HTML strings from the intent; only the two time values are later written to preferences
	 * when the user accepts.
	 */
	String termsTime;
	String termsMessage;
	String privacyTime;
	String privacyMessage;
	boolean termsLoaded;

	/**
	 * On API 23 and up, appends the permission to the list when it is not granted, and returns
	 * false only when it is missing and the system would not show a rationale for it; otherwise it
	 * returns true. Below API 23 it adds nothing and returns true, so callers decide by the list
	 * size rather than the return value.
	 */
	@TargetApi(Build.VERSION_CODES.M) private boolean addPermission(List<String> permissionsList, String permission) { 
		if(Build.VERSION.SDK_INT>=23){
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {				
				permissionsList.add(permission); 
				// Check for Rationale Option 
				if (!shouldShowRequestPermissionRationale(permission)) return false; 
			}
		}
		return true; 
	}
	/**
	 * Last link of the permission chain: without overlay permission on API 23 and up it hands off
	 * to the overlay permission screen, otherwise it continues to login.
	 */
	@SuppressLint("NewApi") private void fahsai_permission_check_drawoverlays(){
		if(Build.VERSION.SDK_INT>=23 && !Settings.canDrawOverlays(this)){
			Intent A = new Intent(this, activity_permission_drawoverlays.class); A.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); startActivity(A); finish();
		}else{
			gotofahsai(); 
		}
	}
	@SuppressLint("NewApi") private void fahsai_permission_check_location(){
		// Fine location is checked on every call, background location only on API 29 and up. For
		// example, on API 29 with fine location granted but background location denied, pl holds
		// one entry and the location permission screen opens.
		List<String> pn = new ArrayList<>();
		List<String> pl = new ArrayList<>();
		@SuppressLint("InlinedApi") String p1 = Manifest.permission.ACCESS_FINE_LOCATION; if(!addPermission(pl,p1)){pn.add("ค้นหาพิกัด (เพื่อใช้ในการแจ้งเตือนต่างๆที่อิงตามตำแหน่งปัจจุบัน)");}
		@SuppressLint("InlinedApi") String p2 = Manifest.permission.ACCESS_BACKGROUND_LOCATION; if(Build.VERSION.SDK_INT>=29){if(!addPermission(pl,p2)){pn.add("ค้นหาพิกัด (เพื่อใช้ในการแจ้งเตือนต่างๆที่อิงตามตำแหน่งปัจจุบัน" +
				" สำหรับการทำงานเบื้องหลัง)");}}
		if(pl.size()>0){
			Intent A = new Intent(this, activity_permission_location.class); 
			A.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(A); 
			finish();
		}else{
			fahsai_permission_check_other(); 
		}
	}
	/**
	 * Checks seven runtime permissions; any single one not granted sends the user to the
	 * permission screen, and only when all are granted does the chain go on to the overlay check.
	 */
	@SuppressLint("NewApi") private void fahsai_permission_check_other(){
		List<String> pn = new ArrayList<>();
		List<String> pl = new ArrayList<>();
		String p1 = Manifest.permission.READ_CALENDAR; 	  if(!addPermission(pl,p1)){pn.add("ปฏิทิน (เพื่อใช้ในการแจ้งเตือนนัดหมายต่างๆ)");}
		String p2 = Manifest.permission.CAMERA; 		  if(!addPermission(pl,p2)){pn.add("กล้อง (เพื่อใช้ในคำสั่ง Scan QR Code และ คำสั่งถ่ายรูป)");}
		String p3 = Manifest.permission.READ_CONTACTS;    if(!addPermission(pl,p3)){pn.add("สมุดโทรศัพท์ (เพื่อใช้ในการแสดงรายชื่อ)");}
		String p4 = Manifest.permission.RECORD_AUDIO;     if(!addPermission(pl,p4)){pn.add("ไมโครโฟน (เพื่อใช้ในการรับคำสั่งด้วยเสียง)");}		
		String p5 = Manifest.permission.CALL_PHONE;       if(!addPermission(pl,p5)){pn.add("โทรศัพท์ (เพื่อใช้ในการสั่งงานโทรออก)");}
		String p6 = Manifest.permission.READ_EXTERNAL_STORAGE;   if(!addPermission(pl,p6)){pn.add("อ่านพื้นที่เก็บข้อมูล (เพื่อใช้ในการทำงานของระบบ)");}
		String p7 = Manifest.permission.WRITE_EXTERNAL_STORAGE;   if(!addPermission(pl,p7)){pn.add("เขียนพื้นที่เก็บข้อมูล (เพื่อใช้ในการทำงานของระบบ)");}
		if(pl.size()>0){
			Intent A = new Intent(this, activity_permission_other.class); 
			A.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(A); 			
			finish();
		}else{
			fahsai_permission_check_drawoverlays(); 
		}
	}
	
	/**
	 * Because the dialog is not cancelable, back presses and outside touches do nothing, so the
	 * positive button and okListener are the only way to close it.
	 */
	private void showMessageOK(String message, DialogInterface.OnClickListener okListener) { 
	    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light)) 
	     .setMessage(message) 
	     .setPositiveButton("รับทราบ", okListener); 
	    builder.create();
	    builder.setCancelable(false); 
	    builder.show(); 
	}
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) { 
	    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light)) 
	     .setMessage(message) 
	      .setPositiveButton("รับทราบ", okListener); 
	    builder.create();
	    builder.setCancelable(false); 
	    builder.show(); 
	}
	
	/**
	 * Posts the toast to the UI thread so this can be called from any thread; a null message is
	 * ignored.
	 */
	private void showtoast(final String S){
		if(S!=null){
			runOnUiThread(new Runnable() { 
	            @Override 
	            public void run() { 
	            	Toast.makeText(activity_termofuse_first.this, S, Toast.LENGTH_LONG).show();  
				}
	        }); 
		}
	}
	/**
	 * Shows the toast, launches the home screen and finishes this activity, all on the UI thread.
	 * A null message skips everything, including the exit.
	 */
	private void showtoastandexit(final String S){
		if(S!=null){
			runOnUiThread(new Runnable() { 
	            @Override 
	            public void run() {
	            	Toast.makeText(activity_termofuse_first.this, S, Toast.LENGTH_LONG).show(); 
	            	
	            	Intent startMain = new Intent(Intent.ACTION_MAIN); 
	            	    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	            	    startMain.addCategory(Intent.CATEGORY_HOME); 
	            	    startActivity(startMain); 
	            	finish();
	            	
				}
	        }); 
		}
	}	
	
	/**
	 * Final destination of the permission chain and of pre-23 devices; CLEAR_TOP together with
	 * finish keeps this screen out of the back stack.
	 */
	public void gotofahsai(){
		Intent A = new Intent(this, activity_login.class); 
		A.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(A);
    	finish();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after
        // content is added; the result later decides whether the custom title layout is applied.
        titleFeatureRequested = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_termofuse_first);	                
		// The status bar color can only be set from API 21, and translucent status has to be
		// cleared for the color to show.
		if(Build.VERSION.SDK_INT>=21){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));      
		} 

		// Passing the same value as both flags and mask turns all four on: the screen stays awake,
		// wakes up, and appears over the lock screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        
        // Any exception during setup is only printed, leaving the screen in whatever partial state
        // it reached.
        try{
			// With no active or no connected network, none of the views or listeners are set up
			// and the user is sent home.
			if (activeNetwork!=null && activeNetwork.isConnected()) { 
				analytics = GoogleAnalytics.getInstance(this);
				tracker = analytics.newTracker("UA-00000000-0");
				tracker.enableExceptionReporting(true); 
				tracker.enableAdvertisingIdCollection(true);
				tracker.enableAutoActivityTracking(true);				
								
				if (titleFeatureRequested) { getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar_only); }

				TextView Title = (TextView)findViewById(R.id.title_main); Title.setText("เงื่อนไขการใช้บริการ และนโยบายส่วนบุคคล"); 
				TextView SubTitle = (TextView)findViewById(R.id.title_sub); SubTitle.setText("Terms & Privacy"); 
				
				TextView timeTermsOfUse = (TextView)findViewById(R.id.time_terms_of_use);
				TextView termsOfUse = (TextView)findViewById(R.id.terms_of_use);	
				
				TextView timePrivacy = (TextView)findViewById(R.id.time_privacy);
				TextView Privacy = (TextView)findViewById(R.id.privacy);
								
				Button btnSayYes = (Button)findViewById(R.id.btnSayYes);
				Button btnSayNo = (Button)findViewById(R.id.btnSayNo);
				
				Bundle extras = getIntent().getExtras();
				// Placeholders stay on screen if the extras exist but lack the terms time key;
				// termsLoaded then stays false, so Yes exits instead of saving.
				termsTime = "กรุณารอสักครู่..."; 
				termsMessage = "กรุณารอสักครู่...";				
				privacyTime = "กรุณารอสักครู่...";
				privacyMessage ="กรุณารอสักครู่...";				
			
				if(extras != null){
					
					// The terms time key alone marks the content as loaded; each of the other
					// three keys falls back to a dash when absent.
					if(getIntent().hasExtra("fahsai_data_time_terms")){
						termsTime = getIntent().getExtras().getString("fahsai_data_time_terms", "-");						
						termsMessage = getIntent().getExtras().getString("fahsai_data_msg_terms", "-");						
						privacyTime = getIntent().getExtras().getString("fahsai_data_time_privacy", "-");						
						privacyMessage = getIntent().getExtras().getString("fahsai_data_msg_privacy", "-");						
						termsLoaded = true;
						
						timeTermsOfUse.setText(htmlFormatter.fromHtml(termsTime));
						termsOfUse.setText(htmlFormatter.fromHtml(termsMessage));
						// LinkMovementMethod makes the links in the rendered HTML clickable.
						termsOfUse.setLinkTextColor(ContextCompat.getColor(this, R.color.textlink));
						termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
						
						timePrivacy.setText(htmlFormatter.fromHtml(privacyTime));
						Privacy.setText(htmlFormatter.fromHtml(privacyMessage));
						Privacy.setLinkTextColor(ContextCompat.getColor(this, R.color.textlink));
						Privacy.setMovementMethod(LinkMovementMethod.getInstance());						
					}										
				}else{//extra = null 
					showtoastandexit("ขออภัย พบปัญหาบางอย่าง กรุณาลองใหม่อีกครั้งในภายหลัง");
				}				

				btnSayYes.setOnClickListener(new View.OnClickListener() { 
				    @Override
				    public void onClick(View v) { 
				    	// termsTime and privacyTime are saved only when the terms were received.
				    	// apply writes in the background, so the next screen may start
				    	// before the write finishes.
				    	if(!termsLoaded){
				    		showtoastandexit("ขออภัย พบปัญหาบางอย่าง กรุณาลองใหม่อีกครั้งในภายหลัง");
				    		return;
				    	}
				    	// Mode 0 is MODE_PRIVATE; the two times go under fixed keys in the
				    	// SHARE_NAME file.
				    	SharedPreferences pref = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
						Editor editor = pref.edit();
						editor.putString("session_time_termofuse", termsTime);
						editor.putString("session_time_privacy", privacyTime);
						editor.apply();
						// Permission checks start only on API 23 and up, where runtime permissions
						// exist; older devices go straight to login.
						if(Build.VERSION.SDK_INT>=23){
							fahsai_permission_check_location();
						}else{
							gotofahsai(); 
						}
			        }  
				});
				btnSayNo.setOnClickListener(new View.OnClickListener() { 
				    @Override
				    public void onClick(View v) { 
				    	// Declining never saves anything; the user is returned to the home screen
				    	// with an explanatory toast.
				    	showtoastandexit("ฟ้าใสจะสามารถทำงานได้ต่อเมื่อผู้ใช้งานกด ยอมรับข้อกำหนดและเงื่อนไขการใช้งาน นะคะ");
			        }  
				});
				
			}else{
				showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน"); 
			}			
		}catch(Exception e){
			e.printStackTrace();
		}		
    }

	/**
	 * These callbacks only delegate to the superclass, so fields such as termsLoaded are not
	 * saved; on recreation onCreate fills them again from the same intent.
	 */
	@Override  protected void onRestoreInstanceState(Bundle savedInstanceState) {  super.onRestoreInstanceState(savedInstanceState);  }
	@Override  public void onSaveInstanceState(Bundle savedInstanceState) {  super.onSaveInstanceState(savedInstanceState);  }  
	
	@Override  public void onStart() {  super.onStart();  }   
    @Override  public void onStop() {  super.onStop();  } 
  
}
