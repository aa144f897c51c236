/*
 * Shows the "About" screen. onCreate styles the window like the main menu and leaves for the home
 * screen when no network is connected; otherwise it wires the buttons. Terms and privacy open in
 * the in-app activity_browser, while the social page and the website open through ACTION_VIEW in
 * whatever app handles the link. Back behaves like the back key. The screen keeps no preferences
 * and changes no stored state.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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

public class activity_meoption extends Activity {
	
	boolean hasCustomTitle;
    ImageButton exitButton;
	/**
	 * Public static fields of this class, separate from the main menu's, and replaced on each
	 * onCreate that passes the network check.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;
	
    //ข้อความ Toast
    private void showtoast(final String textout) {
    	// หลีกเลี่ยง error java.lang.RuntimeException: Can't create handler inside thread that has not called Looper.prepare()
        if (textout != null) {
            // Posts the toast to the UI thread so any thread may call this; null text is ignored.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity_meoption.this, textout,Toast.LENGTH_LONG).show();
                }
            });
        } // end if (textout != null)
    }
    
    //ข้อความ Toast และออกจากระบบ
    private void showtoastandexit(final String textout) {
    	// หลีกเลี่ยง error java.lang.RuntimeException: Can't create handler inside thread that has not called Looper.prepare()
        if (textout != null) {
            // Shows the toast, launches the home screen and finishes this activity; null text does
            // none of this.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity_meoption.this, textout,Toast.LENGTH_LONG).show();
                    
                    // เอา Process ทั้งหมดของแอพมาเป็น background
    		        Intent intent = new Intent(Intent.ACTION_MAIN);
    		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		        intent.addCategory(Intent.CATEGORY_HOME);
    		        startActivity(intent);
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
		  
		  setContentView(R.layout.activity_meoption);
	      
	      // ตั้งสีของ Status Bar เป็น bluedark (เฉพาะ API Level 21+ ขึ้นไป)
	      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	      	// Status bar colouring exists only from API 21. The translucent flag must be cleared
	      	// and system-bar drawing enabled for the colour to show.
	      	Window window = getWindow();
				// clear FLAG_TRANSLUCENT_STATUS flag:
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// finally change the color
				window.setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));
		  }
		  
		  // เปิดหน้าจอค้างไว้ แสดงบนหน้าจอล็อก และปลุกหน้าจอ
		  getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		    		| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
		    		| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
		    		| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
		    		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		    		| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
		    		| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
		    		| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

	  if (hasCustomTitle){
	   // Valid only after setContentView; inflates the title layout that holds btnExit.
	   getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar_logout);
	      //ปุ่มออก
	   exitButton = (ImageButton) findViewById(R.id.btnExit);
	         // The exit image button acts as the back key and closes this screen.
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
	  textview.setText("เกี่ยวกับเรา");

	 //เช็คการต่อเน็ต
	        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	        // A null result means there is no default network, and it is treated like a
	        // disconnected one.
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	  //ต่อเน็ตไม่ได้
	        if (netInfo == null || !netInfo.isConnected())
	         {
	    String texterror = "ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน";
	    // Returning here skips analytics and every button below, while the helper sends the user
	    // home and finishes this screen.
	    showtoastandexit(texterror);
	            return;
	         }
	        
	  // All the wiring sits in one try, so if a view is missing the exception is printed and the
	  // later buttons stay unwired.
	  try {
	   //Google Analytic
	      analytics = GoogleAnalytics.getInstance(this);
	         tracker = analytics.newTracker("UA-XXXXXXXX-X"); // Replace with actual tracker id
	         tracker.enableExceptionReporting(true);
	         tracker.enableAdvertisingIdCollection(true);
	         tracker.enableAutoActivityTracking(true);
	   
	         //ข้อตกลงการใช้งาน
	         Button btnTermsOfUse;
	         btnTermsOfUse = (Button) findViewById(R.id.btnTermsOfUse);
	         btnTermsOfUse.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        //การเรียก browser
	          	String url_terms = "https://www.assistant-app.example/terms.php";
	         // parse url
	          	Uri uri_terms = Uri.parse(url_terms);
	         
	          	// Uri.parse followed by String.valueOf gives back the same text, so the browser
	          	// receives the literal URL.
	          	url_terms = String.valueOf(uri_terms);
	         
	          	Intent intent_terms = new Intent(activity_meoption.this, activity_browser.class);
	          	intent_terms.putExtra("fahsai_text_url", url_terms);
	          	intent_terms.putExtra("fahsai_text_type", "out");
	          	intent_terms.putExtra("fahsai_text_back", "yes");
	         
	          	// The "out" and "yes" extras above go to activity_browser. These flags ask for a
	          	// new task that stays out of the recent-apps list.
	          	intent_terms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	          	intent_terms.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	         
	          	startActivity(intent_terms);
	        return;
	          } 
	         });

	   //ความเป็นส่วนตัว
	   Button btnPrivacy;
	   btnPrivacy = (Button) findViewById(R.id.btnPrivacy);
	      btnPrivacy.setOnClickListener(new View.OnClickListener() {
	       public void onClick(View v) {
	        //การเรียก browser
	         String url_privacy = "https://www.assistant-app.example/privacy.php";
	           // parse url
	         Uri uri_privacy = Uri.parse(url_privacy);
	           
	         url_privacy = String.valueOf(uri_privacy);
	           
	         // Launches the same way as the terms button with only the URL changed, so any change
	         // to how pages open must be made in both.
	         Intent intent_privacy = new Intent(activity_meoption.this, activity_browser.class);
	         intent_privacy.putExtra("fahsai_text_url", url_privacy);
	         intent_privacy.putExtra("fahsai_text_type", "out");
	         intent_privacy.putExtra("fahsai_text_back", "yes");
	           
	         intent_privacy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	         intent_privacy.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	           
	         startActivity(intent_privacy);
	            return;
	           } 
	      });

	   //เพจ Facebook
	   Button btnSound;
	   // Wired to the btnFacebook view.
	   btnSound = (Button) findViewById(R.id.btnFacebook);
	   btnSound.setOnClickListener(new View.OnClickListener() {
	       public void onClick(View v) {
	        // ACTION_VIEW with a web link lets the system choose any app that can open it, rather
	        // than the in-app browser used for terms and privacy.
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	         intent.setData(Uri.parse("http://www.facebook.com/exampleassistantpage"));
	         startActivity(intent);
	            return;
	        } 
	      });

	   //เว็บไซต์ฟ้าใส
	         Button btnFahsai;
	         btnFahsai = (Button) findViewById(R.id.btnWebsite);
	         btnFahsai.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse("https://www.assistant-app.example/"));
	        startActivity(intent);
	               return;
	           } 
	         });

	   
	   //ย้อนกลับ
	   Button buttonback;
	   // Back returns to whichever screen opened this one, usually the main menu.
	   buttonback = (Button) findViewById(R.id.btnBack);
	        buttonback.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            //ย้อนกลับ
	         onBackPressed();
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
	
	@Override
	public void onResume(){
		// These overrides only call the superclass, so state is saved and restored only as the
		// platform does by default.
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		 super.onSaveInstanceState(savedInstanceState);
	}
		
}
