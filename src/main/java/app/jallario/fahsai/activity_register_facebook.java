/*
 * Shows a sign-up screen for a user who arrives with an id, name and email in the launching
 * intent. It fetches introductory HTML from the server to fill the screen, and on the register tap
 * it sends those details plus the chosen sex, birth date and province to the server. onCreate does
 * all the setup: it checks connectivity, reads the intent, starts the first POST and wires up the
 * spinners and buttons, and the register listener later builds, encrypts and posts the sign-up
 * record. Both requests run on OkHttp background threads, and their callbacks make every UI change
 * through runOnUiThread. The fields httpClient and dialog are shared, and each register tap
 * replaces both, so later callbacks and okHttpClient_close act on whichever instance is current. A
 * network, server or parse failure on either request shows a toast, opens the home screen and
 * finishes the activity.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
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

public class activity_register_facebook extends Activity {

	
	// ตัวแปร Google Analytics
	static public GoogleAnalytics analytics;
	/**
	 * Static, so the GoogleAnalytics instance and tracker are shared by every instance of this
	 * activity. This instance assigns them only when onCreate finds an active, connected network.
	 */
	static public Tracker tracker;

	
	/**
	 * Close button from the custom title bar; it is looked up only when the window accepted
	 * FEATURE_CUSTOM_TITLE.
	 */
	ImageButton exitButton;
	/**
	 * Client for the current request. onCreate creates one for the intro fetch and each register
	 * tap replaces it, so okHttpClient_close empties the pool of whichever client is stored here
	 * at that moment.
	 */
	OkHttpClient httpClient;
	/**
	 * Result of requestWindowFeature; when false, the custom title layout and its exit button are
	 * skipped.
	 */
	boolean hasCustomTitle;
	
	/**
	 * Copied from the launching intent's extras; they fill the two header text views and lead the
	 * registration record.
	 */
	String facebookId, facebookName, facebookEmail;
	
	/**
	 * Converts the intro HTML before it is set on the recommend_register view.
	 */
	ShowHtml htmlHelper = new ShowHtml();
	
	/**
	 * Non-cancelable loading dialog. The intro fetch and each register tap create a new one here,
	 * and every callback dismisses through this field, so it closes whichever dialog is newest.
	 */
	private ProgressDialog dialog;
	
	String regUsername, regPassword;
	
	
	/**
	 * Evicts the idle connections from the current client's pool; evictAll leaves connections that
	 * are in use open. Both request callbacks call it once a request has failed or its reply has
	 * been handled.
	 */
	private void okHttpClient_close() {
		
		Log.i("daonuea", "ปิดการเชื่อมต่อ okHttpClient");
		httpClient.connectionPool().evictAll();
		
	}
	
	/**
	 * Posts a long toast to the UI thread, so background callers can use it; a null message shows
	 * nothing.
	 */
	final private void showtoast(final String string) {
		if(string != null){
			
			runOnUiThread(new Runnable() {

				public void run() {
					int duration = Toast.LENGTH_LONG;
					
					Toast mToast = Toast.makeText(activity_register_facebook.this, string, duration);						
					mToast.show();				
					
				}
			});
		}
	}
	
	/**
	 * Like showtoast, but after the toast it opens the home screen and finishes this activity; a
	 * null message skips both, so the activity stays open.
	 */
	final private void showtoastandexit(final String string) {
		if(string != null){
			
			runOnUiThread(new Runnable() {

				public void run() {
					//ตั้งค่า Toast
					int duration = Toast.LENGTH_LONG;
					
					Toast mToast = Toast.makeText(activity_register_facebook.this, string, duration);						
					mToast.show();
					
					// ACTION_MAIN with CATEGORY_HOME starts the launcher, which takes the user out
					// of the app.
					Intent myintent = new Intent(Intent.ACTION_MAIN);
					myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myintent.addCategory(Intent.CATEGORY_HOME);
					
					startActivity(myintent);
					finish();
					
					
				}
			});
		}
	}
	
	
	/**
	 * Runs all setup in one pass inside a try. Any exception thrown while building the screen
	 * shows a toast and exits, but exceptions raised later in callbacks or click listeners are not
	 * caught by that try.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, because Android rejects them
		// once content is set. The result decides the custom title branch below.
		hasCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.activity_register_facebook);
		
		// Colouring the status bar needs API 21, so older devices keep the theme's bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));
		}
		
		// Flags and mask are the same set, so all four are switched on: the screen shows over the
		// lock screen, dismisses the keyguard, turns the display on and stays on while this
		// activity is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// ตรวจสอบการเชื่อมต่อ Internet
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so both null and
		// not-connected fall through to the exit toast at the end.
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		
		try	{
			if ((netInfo != null&& netInfo.isConnected())) {
				
				// Google Analytics
				analytics = GoogleAnalytics.getInstance(this);

				// Use the GoogleAnalytics singleton to get a Tracker. 
				tracker = analytics.newTracker("UA-XXXXXXXX-X");

		        // สั่งให้เก็บข้อมูลข้อผิดพลาด Exception
		        tracker.enableExceptionReporting(true);

		        // สั่งให้เปิดตัว Advertising
		        tracker.enableAdvertisingIdCollection(true);
		        
		        //สั่งให้บอกว่า User เปลี่ยนหน้าจอข้อมูล
		        tracker.enableAutoActivityTracking(true);
				
				if (hasCustomTitle) {
					
					// setFeatureInt installs the title layout and needs the feature granted above.
					// btnExit exists only in that layout, which is why the lookup is inside this
					// branch.
					getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_titlebar_logout);
					
					
					// Buttons on custom title bar
					exitButton = (ImageButton) findViewById(R.id.btnExit);
					exitButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Acts like the back key and leaves this screen without registering.
							onBackPressed();
						}
					});
					
					
				}

				
				// show() runs before setContentView so the dialog's own layout is built before
				// dialog_loading replaces it. Because the dialog cannot be cancelled, only the
				// code below dismisses it.
				dialog = new ProgressDialog(activity_register_facebook.this);
				dialog.show();
				dialog.setContentView(R.layout.dialog_loading);
				dialog.setCancelable(false);
				
				
				TextView title_top = (TextView)this.findViewById(R.id.title_main);
				
			    title_top.setText("สมัครสมาชิก");
			    
			    
			    TextView useremail = (TextView)this.findViewById(R.id.useremail);
			    TextView usernamefb = (TextView)this.findViewById(R.id.usernamefb);
			    
			    Intent i = this.getIntent();
			    // All three extras must be present, but their values may still be null. If any
			    // extra is missing, the else branch near the end shows a toast, dismisses the
			    // dialog and backs out without making a request.
			    if(i.hasExtra("put_fb_id") && i.hasExtra("put_fb_name") && i.hasExtra("put_fb_mail")) {
			    	
			    	facebookId = getIntent().getExtras().getString("put_fb_id");
			    	facebookName = getIntent().getExtras().getString("put_fb_name");
			    	facebookEmail = getIntent().getExtras().getString("put_fb_mail");
				    
			    	usernamefb.setText(facebookName);
			    	useremail.setText(facebookEmail);
			    	
			        System.setProperty("http.keepAlive", "false");
			        
			        // Client for the intro fetch, with 100-second connect, write and read timeouts
			        // and the retry interceptor below.
			        httpClient = new OkHttpClient.Builder()
			        .connectTimeout(100, TimeUnit.SECONDS)
			        .writeTimeout(100, TimeUnit.SECONDS)
			        .readTimeout(100, TimeUnit.SECONDS)
			        .addInterceptor(new Interceptor() {
			            // Allows up to 7 attempts in total. An exception whose message is
			            // "Canceled" is rethrown at once. Any other exception waits 2000*tryCount
			            // ms and tries again, giving waits of 2, 4, 6, 8, 10 and 12 seconds (42
			            // seconds in all) before the 7th attempt, whose failure is rethrown to
			            // onFailure.
			            @Override public Response intercept(Chain chain) 
	             		throws IOException {
			                // Built once and reused for every attempt.
			                Request request = chain.request().newBuilder().build();
			
			                Response response = null;
			                
			                int tryCount = 1;
			
			                while (tryCount <= 7) {
			
			                    try {
			
			                        response = chain.proceed(request);
			                        
			                        // Logs the attempt that succeeded; for example, it logs 3 when
			                        // the first two attempts threw.
			                        Log.i("daonuea", "พยายามทำการเชื่อมต่อครั้งที่ "+tryCount);
			                        break;

			                    }catch (Exception e) {
			                    	// OkHttp reports a cancelled call with this message, so a
			                    	// cancel ends the loop instead of being retried.
			                    	if("Canceled".equalsIgnoreCase(e.getMessage())){
			                    		Log.i("daonuea", "มีการยกเลิกการพยายามต่อ");
			                    		throw e;
			                    	} else if (tryCount >= 7) {
			                    		Log.i("daonuea", "สิ้นสุดการพยายามเชื่อมต่อ");
			                    		throw e;
			                    	}
			                    	
			                    	try {
			                    		Log.i("daonuea", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
										Thread.sleep(2000*tryCount);// milliseconds, 2 seconds per attempt
										tryCount++;
										
									} catch (InterruptedException e1) {
										// An interrupted wait is rethrown as an unchecked
										// exception, which ends the retries.
										throw new RuntimeException(e1);
									}
			                    }
			
			                }
			
			                // Reached only through the break, because every other way out of the
			                // loop throws, so response holds a real reply here.
			                return response;
			            }
			        })
			        .retryOnConnectionFailure(true)
			        .build();
			        
			        
			        // The intro request sends one fixed form field and no user data.
			        FormBody formBody = new FormBody.Builder()
			        .add("555","555")
			        .build();
			        
			        Request request = new Request.Builder()
			        .url("https://www.daonuea.example/daonuea_recommend_mobile_fb_code.php")
			        .post(formBody)
			        .build();
			        
			        // enqueue returns at once and runs the call on an OkHttp thread, so onCreate
			        // goes on to build the spinners and buttons while the fetch is pending.
			        httpClient.newCall(request).enqueue(new Callback() {
			            
			            @Override
			            public void onFailure(Call call, IOException e) {
			
			                
			                // Empties the pool on this background thread before switching to the
			                // UI thread.
			                okHttpClient_close();
			                runOnUiThread(new Runnable() {
			                    @Override
			                    public void run() {
			                    	 // isShowing keeps a dialog that is already closed from being
			                    	 // dismissed again.
			                    	 if(dialog.isShowing()) {
			                				dialog.dismiss();
			                			}
			                        Toast.makeText(activity_register_facebook.this, "ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ", Toast.LENGTH_LONG).show();
			                        
			                        Intent myintent = new Intent(Intent.ACTION_MAIN);
									myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									myintent.addCategory(Intent.CATEGORY_HOME);
									
									startActivity(myintent);
									finish();
			                    }
			                });
			
			            }
			
			            @Override
			            public void onResponse(Call call, Response response) {
			                // runs in background thread. Use runOnUIThread for UI updates
			
			                if (response.isSuccessful()) {
			
			                    try {
			
			                        // string() reads the whole reply into memory and can throw
			                        // IOException if the stream breaks; the catch turns that into
			                        // the exit toast.
			                        String json = response.body().string();
			                        
			                        // handleResponse only posts work to the UI thread and holds
			                        // the string, not the body, so the finally below can close the
			                        // body right away.
			                        handleResponse (json);
			
			                    } catch (IOException e) {
			                        e.printStackTrace();
			                        runOnUiThread(new Runnable() {
			                            @Override
			                            public void run() {
			                            	 if(dialog.isShowing()) {
			                     				dialog.dismiss();
			                     			}
			                                Toast.makeText(activity_register_facebook.this, "ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของดาวเหนือค่ะ", Toast.LENGTH_LONG).show();
			                                
			                                Intent myintent = new Intent(Intent.ACTION_MAIN);
											myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											myintent.addCategory(Intent.CATEGORY_HOME);
											
											startActivity(myintent);
											finish();
			                            }
			                        });
			                    } finally {
			                        // Closes the body both after a successful read and after a
			                        // failed one.
			                        response.body().close();
			                    }
			
			                } else {
			                    // For a non-2xx reply the body is never read, only closed, before
			                    // the app exits.
			                    response.close();
			                    runOnUiThread(new Runnable() {
			                        @Override
			                        public void run() {
			                        	 if(dialog.isShowing()) {
					        				dialog.dismiss();
					        			}
			                            Toast.makeText(activity_register_facebook.this, "ขอโทษนะคะ พบปัญหาบน Server ของดาวเหนือค่ะ", Toast.LENGTH_LONG).show();
			                            
			                            Intent myintent = new Intent(Intent.ACTION_MAIN);
										myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										myintent.addCategory(Intent.CATEGORY_HOME);
										
										startActivity(myintent);
										finish();
			                        }
			                    });
			                }
			
			                // Runs after either branch, so the pool is emptied once per reply.
			                okHttpClient_close();
			
			            }
			            
			            
			            
			            // Parses the reply as a JSON object and reads fahsai_data, the HTML shown
			            // above the form. A missing key or malformed JSON throws JSONException,
			            // which exits with a toast.
			            void handleResponse (final String json) {
			                runOnUiThread(new Runnable() {
			                    @Override
			                    public void run() {
			
			                    	 try {
					                        JSONObject jsondata = new JSONObject(json);
					                        
					                        
					                        String html_fahsai = jsondata.getString("fahsai_data");
					                        
					                        String[] temp;
					                        String delimiter = "jkgxjkwjuhv"; // Set เพื่อตัดคำ
							                // split takes a regex, but this delimiter has no
							                // special characters, so it matches literally. For
							                // text A, then the delimiter, then text B, temp[0] is
							                // A. With no delimiter temp has one element, and an
							                // empty fahsai_data gives a single empty element.
							                temp = html_fahsai.split(delimiter);
							                String html_data = temp[0];
							                String html_data_tag = temp.length > 1 ? temp[1] : "";
					                        
							                // An empty first segment is replaced by a fixed
							                // message so the view is not left blank.
							                if(html_data.equals("")) {
							                	html_data = "ยังไม่มีบทความในระบบ";
							                }
							                
							                if(html_data_tag.equals("")) {
							                	html_data_tag = "";
							                }
							                
											
											// The loading dialog closes only when the content is
											// about to be set, so the form stays covered until
											// then.
											if(dialog.isShowing()) {
						        				dialog.dismiss();
						        			}
											
											
											TextView recommend = (TextView)activity_register_facebook.this.findViewById(R.id.recommend_register);
											recommend.setText(htmlHelper.fromHtml(html_data));
											
											// แสดง Link เว็บ  ข้อตกลง และ นโยบายข้อมูล
											
											
											TextView terms = (TextView)findViewById(R.id.tvTerms);
											// The terms and privacy links are wired only here,
											// after a reply has parsed. Before that, or when the
											// reply fails, this code gives the views no listener.
											terms.setOnClickListener(new OnClickListener() {
							               	 public void onClick(View v) {
							               		 
							               		String urlpage = "https://www.daonuea.example/terms.php";
												// Parsing and converting back gives the same address
												// string, which activity_browser receives under
												// fahsai_text_url.
												urlpage = String.valueOf(Uri.parse(urlpage));
												
												Intent i = new Intent(activity_register_facebook.this, activity_browser.class );
												i.putExtra("fahsai_text_url", urlpage);
												i.putExtra("fahsai_text_type", "out");
												i.putExtra("fahsai_text_back", "yes");
												
						                        
												// NEW_TASK starts the browser activity with the task
												// flag, and EXCLUDE_FROM_RECENTS keeps a newly
												// started task out of the recent-apps list.
												i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						        		   
						        		  	
						        			startActivity(i);
							               
							               	  }

							               });
											
											TextView privacy = (TextView)findViewById(R.id.tvPrivacy);
											// Same extras and flags as the terms handler; only the
											// page address differs.
											privacy.setOnClickListener(new OnClickListener() {
							               	 public void onClick(View v) {
							               		 
							               		String urlpage = "https://www.daonuea.example/privacy.php";
												urlpage = String.valueOf(Uri.parse(urlpage));
												
												Intent i = new Intent(activity_register_facebook.this, activity_browser.class );
												i.putExtra("fahsai_text_url", urlpage);
												i.putExtra("fahsai_text_type", "out");
												i.putExtra("fahsai_text_back", "yes");
												
						                        
												i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						        		   
						        		  	
						        			startActivity(i);
							               
							               	  }

							               });
											
											
					                    } catch (JSONException e) {
					                    	 e.printStackTrace();
					                    	 if(dialog.isShowing()) {
				                   				dialog.dismiss();
				                   			}
					                         // showtoastandexit posts another runnable, so the
					                         // toast and exit run after this handler returns.
					                         showtoastandexit("ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของดาวเหนือค่ะ");
					                         
		                        }
			                        
			                    }
			                });
			            }
			            
			        });		        
			        
			        // The five spinners share the same row layout, drop-down layout and background
			        // and differ only in their string array. They are built while the intro
			        // request is still pending.
			        Spinner spinner = (Spinner)findViewById(R.id.sex_spinner);
			        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text, getResources().getStringArray(R.array.sex_array));
			        
			        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_text_seletor);
		            spinner.setAdapter(spinnerArrayAdapter); 
		            spinner.setBackgroundResource(R.drawable.fahsai_selector);
		            
			        
		            
		            // Declared final so the register listener can read the current selection at
		            // tap time.
		            final Spinner spinner_day = (Spinner)findViewById(R.id.birth_day_spinner);
			        ArrayAdapter<String> spinnerArrayAdapter_day = new ArrayAdapter<String>(this, R.layout.spinner_text, getResources().getStringArray(R.array.birth_day_array));
			        
			        spinnerArrayAdapter_day.setDropDownViewResource(R.layout.spinner_text_seletor);
		            spinner_day.setAdapter(spinnerArrayAdapter_day); 
		            spinner_day.setBackgroundResource(R.drawable.fahsai_selector);
		            
		            final Spinner spinner_month = (Spinner)findViewById(R.id.birth_month_spinner);
			        ArrayAdapter<String> spinnerArrayAdapter_month = new ArrayAdapter<String>(this, R.layout.spinner_text, getResources().getStringArray(R.array.birth_month_array));
			        
			        spinnerArrayAdapter_month.setDropDownViewResource(R.layout.spinner_text_seletor);
		            spinner_month.setAdapter(spinnerArrayAdapter_month); 
		            spinner_month.setBackgroundResource(R.drawable.fahsai_selector);
		            
		            final Spinner spinner_year = (Spinner)findViewById(R.id.birth_year_spinner);
			        ArrayAdapter<String> spinnerArrayAdapter_year = new ArrayAdapter<String>(this, R.layout.spinner_text, getResources().getStringArray(R.array.birth_year_array));
			        
			        spinnerArrayAdapter_year.setDropDownViewResource(R.layout.spinner_text_seletor);
		            spinner_year.setAdapter(spinnerArrayAdapter_year); 
		            spinner_year.setBackgroundResource(R.drawable.fahsai_selector);
		            
		            final Spinner spinner_provice = (Spinner)findViewById(R.id.provice_spinner);
			        ArrayAdapter<String> spinnerArrayAdapter_provice = new ArrayAdapter<String>(this, R.layout.spinner_text, getResources().getStringArray(R.array.provice_array));
			        
			        spinnerArrayAdapter_provice.setDropDownViewResource(R.layout.spinner_text_seletor);
		            spinner_provice.setAdapter(spinnerArrayAdapter_provice); 
		            spinner_provice.setBackgroundResource(R.drawable.fahsai_selector);
			        
			        //Button Login
		            
		            Button login = (Button)findViewById(R.id.btnLogin);
		            // The login button leaves through onBackPressed and sends nothing.
		            login.setOnClickListener(new OnClickListener() {
		           	 public void onClick(View v) {
		           		
		           	
		           		 onBackPressed();
		           	
		           	  }

		           });
			        
			        
			        //Button Register
		            
		            Button register = (Button)findViewById(R.id.btnRegister);
		            // Each tap creates a new dialog and client, replacing both fields, then
		            // builds, encrypts and posts the sign-up record. The dialog cannot be
		            // cancelled, so it blocks further taps until a callback dismisses it.
		            register.setOnClickListener(new OnClickListener() {
		           	 public void onClick(View v) {
		           		
		           		 dialog = new ProgressDialog(activity_register_facebook.this);
		           		 dialog.show();
		           		 dialog.setContentView(R.layout.dialog_loading);
		           		 dialog.setCancelable(false);
		           	
		           		 // The values are read at tap time: the fields set from the intent and
		           		 // each spinner's current selection.
		           		 String facebook_id_regis = facebookId;
		           		 String facebook_email_regis = facebookEmail;
		           		 String facebook_name_regis = facebookName;
		           		 String facebook_sex_regis = spinner.getSelectedItem().toString();
		           		 String facebook_birthday_regis = spinner_day.getSelectedItem().toString();
		           		 String facebook_birthmonth_regis = spinner_month.getSelectedItem().toString();
		           		 String facebook_birthyear_regis = spinner_year.getSelectedItem().toString();
		           		 String facebook_sprovice_regis = spinner_provice.getSelectedItem().toString();
		           		 
		           		 
		           		 
		           		 // Joins eleven fields with the delimiter used to split the intro reply:
		           		 // id, email, name, sex, day, month, year, province and three "-" fillers.
		           		 // An empty value is replaced by a fixed marker, and for email and name a
		           		 // null value is too, so an empty email yields id, marker, name and so on.
		           		 // The id is never replaced.
		           		 String senddata = facebook_id_regis+"jkgxjkwjuhv"+
		           				 			((facebook_email_regis == null || facebook_email_regis.equals("")) ? "wju6fgpvjkot" : facebook_email_regis)+"jkgxjkwjuhv"+
		           				 			((facebook_name_regis == null || facebook_name_regis.equals("")) ? "wju6fgpvjkot" : facebook_name_regis)+"jkgxjkwjuhv"+
		           				 			((facebook_sex_regis.equals("") || facebook_sex_regis == null) ? "wju6fgpvjkot" : facebook_sex_regis)+"jkgxjkwjuhv"+
		           				 			((facebook_birthday_regis.equals("") || facebook_birthday_regis == null) ? "wju6fgpvjkot" : facebook_birthday_regis)+"jkgxjkwjuhv"+
		           				 			((facebook_birthmonth_regis.equals("") || facebook_birthmonth_regis == null) ? "wju6fgpvjkot" : facebook_birthmonth_regis)+"jkgxjkwjuhv"+
		           				 			((facebook_birthyear_regis.equals("") || facebook_birthyear_regis == null) ? "wju6fgpvjkot" : facebook_birthyear_regis)+"jkgxjkwjuhv"+
		           				 			((facebook_sprovice_regis.equals("") || facebook_sprovice_regis == null) ? "wju6fgpvjkot" : facebook_sprovice_regis)+"jkgxjkwjuhv"+
		           				 			"-"+"jkgxjkwjuhv"+"-"+"jkgxjkwjuhv"+"-";
		           		 
		           		 
		           		 MCrypt mCrypt = new MCrypt();
		                 /* Encrypt */
		           		 
		                 try {
							
							// The record is encrypted by MCrypt and hex-encoded, and the resulting
							// hex string is what goes into the form field.
							senddata = MCrypt.bytesToHex( mCrypt.encrypt(senddata) );
							
						} catch (Exception e1) {
							e1.printStackTrace();
						}
		           			
		         	    System.setProperty("http.keepAlive", "false");
		         	   // Same timeouts as the intro client, but its interceptor retries fewer
		         	   // kinds of failure.
		         	   httpClient = new OkHttpClient.Builder()
		        	        .connectTimeout(100, TimeUnit.SECONDS)
		        	        .writeTimeout(100, TimeUnit.SECONDS)
		        	        .readTimeout(100, TimeUnit.SECONDS)
		        	        .addInterceptor(new Interceptor() {
		        	            // Allows up to 7 attempts with the same 2, 4, 6, 8, 10 and 12
		        	            // second waits, but retries only ConnectException and
		        	            // UnknownHostException. Both of those fail before any connection
		        	            // exists, so the form body cannot have been sent yet.
		        	            @Override public Response intercept(Chain chain) 
		                 		throws IOException {
		        	                Request request = chain.request().newBuilder().build();
		        	
		        	                Response response = null;
		        	                
		        	                int tryCount = 1;
		        	
		        	                while (tryCount <= 7) {
		        	
		        	                    try {
		        	
		        	                        response = chain.proceed(request);
		        	                        
		        	                        Log.i("daonuea", "พยายามทำการเชื่อมต่อครั้งที่ "+tryCount);
		        	                        break;
		        	
		        	                    }catch (Exception e) {
		        	                    	if("Canceled".equalsIgnoreCase(e.getMessage())){
		        	                    		Log.i("daonuea", "มีการยกเลิกการพยายามต่อ");
		        	                    		throw e;
		        	                    	} else if (!(e instanceof ConnectException) && !(e instanceof UnknownHostException)) {
		        	                    		// The registration may already have reached the server.
		        	                    		throw e;
		        	                    	} else if (tryCount >= 7) {
		        	                    		Log.i("daonuea", "สิ้นสุดการพยายามเชื่อมต่อ");
		        	                    		throw e;
		        	                    	}
		        	                    	
		        	                    	try {
		        	                    		Log.i("daonuea", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
		        								Thread.sleep(2000*tryCount);// milliseconds, 2 seconds per attempt
		        								tryCount++;
		        								
		        							} catch (InterruptedException e1) {
		        								throw new RuntimeException(e1);
		        							}
		        	                    }
		        	
		        	                }
		        	
		        	                return response;
		        	            }
		        	        })
		        	        .retryOnConnectionFailure(true)
		        	        .build();
		         	   
		         	  FormBody formBody = new FormBody.Builder()
		        	  .add("fahsai_datasend", senddata)
		        	  .build();
		        	  // The current time in milliseconds is appended as the when parameter, so
		        	  // each register request has a distinct URL.
		        	  Request request = new Request.Builder()
		        	  .url("https://www.daonuea.example/daonuea_register_mobile_code_20180820.php?type=2&when="+System.currentTimeMillis())
		        	  .post(formBody)
		        	  .build();
		            
		            // The callbacks mirror the intro request: failures, non-2xx replies and read
		            // errors show a toast and exit, while a readable body goes to handleResponse.
		            httpClient.newCall(request).enqueue(new Callback() {
		        	    
		        	    @Override
		        	    public void onFailure(Call call, IOException e) {
		        	        
		        	        okHttpClient_close();
		        	        runOnUiThread(new Runnable() {
		        	            @Override
		        	            public void run() {
		        	            	if(dialog.isShowing()) {
		        	     			   dialog.dismiss();
		        	     		   }
		        	                Toast.makeText(activity_register_facebook.this, "ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ", Toast.LENGTH_LONG).show();
		        	                
		        	                Intent intent = new Intent(Intent.ACTION_MAIN);
			           				 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);               
			           				 intent.addCategory(Intent.CATEGORY_HOME);
			           				 startActivity(intent);
			           				 finish();
		        	            }
		        	        });
		        	
		        	    }
		        	
		        	    @Override
		        	    public void onResponse(Call call, Response response) {
		        	        // runs in background thread. Use runOnUIThread for UI updates
		        	
		        	        if (response.isSuccessful()) {
		        	
		        	            try {
		        	
		        	                String json = response.body().string();
		        	                
		        	                handleResponse(json);
		        	
		        	            } catch (IOException e) {
		        	                e.printStackTrace();
		        	                runOnUiThread(new Runnable() {
		        	                    @Override
		        	                    public void run() {
		        	                    	 if(dialog.isShowing()) {
		        	       				      dialog.dismiss();
		        	       			   }
		        	                        Toast.makeText(activity_register_facebook.this, "ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของดาวเหนือค่ะ", Toast.LENGTH_LONG).show();
		        	                        Intent intent = new Intent(Intent.ACTION_MAIN);
				           				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);           
											intent.addCategory(Intent.CATEGORY_HOME);
											startActivity(intent);
				           				    finish();
		        	                    }
		        	                });
		        	            } finally {
		        	                // Runs whether reading succeeded or failed, closing the body
		        	                // once.
		        	                response.body().close();
		        	            }
		        	
		        	        } else {
		        	            response.close();
		        	            runOnUiThread(new Runnable() {
		        	                @Override
		        	                public void run() {
		        	                	 if(dialog.isShowing()) {
		        			      	      dialog.dismiss();
		        			              }
		        	                    Toast.makeText(activity_register_facebook.this, "ขอโทษนะคะ พบปัญหาบน Server ของดาวเหนือค่ะ", Toast.LENGTH_LONG).show();
		        	                    Intent intent = new Intent(Intent.ACTION_MAIN);
			           				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);           
										intent.addCategory(Intent.CATEGORY_HOME);
										startActivity(intent);
			           				    finish();
		        	                }
		        	            });
		        	        }
		        	
		        	        // Runs once per reply, after the success or error branch has been
		        	        // posted.
		        	        okHttpClient_close();
		        	    }
		        	    
		        	    
		        	    // Reads message_textsayno and message_status, and both keys must exist or
		        	    // JSONException exits. Status "no" shows the server's message in a
		        	    // dismissible alert and leaves the form open for another try. Status "yes"
		        	    // shows a non-cancelable alert whose button leads to activity_login. Any
		        	    // other value matches neither branch.
		        	    void handleResponse(final String json) {
		        	        runOnUiThread(new Runnable() {
		        	            @Override
		        	            public void run() {
		        	         
		        	         try {
		        
		        	                    JSONObject jsondata = new JSONObject(json);
		        	                   
		        	                    String status_msg = jsondata.getString("message_textsayno");
		        	                    String status_num = jsondata.getString("message_status");
		        	                    
		        	                    // The Holo Light wrapper fixes the alert's look whatever
		        	                    // theme the activity uses.
		        	                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity_register_facebook.this, android.R.style.Theme_Holo_Light));
		        	                    
		        	                    if(status_num.equals("no")) {
		        	                    	
		        	                    	if(dialog.isShowing()) {
		                    			       dialog.dismiss();
		                    		          }
		        	                    	
		            	                    alertBuilder.setTitle("ขออภัย");
		            	                    alertBuilder.setPositiveButton("ปิด", null);
		                                    alertBuilder.setMessage(status_msg);
		                                    alertBuilder.show();
		                                    
		                                  }
		        	                    
		        	                    if(status_num.equals("yes")) {
		        	                    	
		        	                    	if(dialog.isShowing()) {
		                     			      dialog.dismiss();
		                     			   }
		        	                    	
		            	                    alertBuilder.setTitle("การเชื่อมต่อเสร็จสมบูรณ์");
		            	                    // Opens activity_login with put_reg_facebook set to
		            	                    // "yes" along with the two reg extras, then finishes
		            	                    // this activity.
		            	                    alertBuilder.setPositiveButton("กลับไปยังหน้า Login", new DialogInterface.OnClickListener() {
		            					   	        public void onClick(DialogInterface dialogInterface, int whichButton) {
		            							       
		            							         Intent intent = new Intent(activity_register_facebook.this, activity_login.class);
		            							         
		            							         intent.putExtra("put_reg_user", regUsername);
		            							         intent.putExtra("put_reg_pass", regPassword);
		            							         intent.putExtra("put_reg_facebook", "yes");
		            							         	            
		            						       // setFlags replaces all earlier flags; with
		            						       // CLEAR_TOP, if activity_login is already in the
		            						       // task, the activities above it are finished so it
		            						       // comes to the front.
		            						       intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            		        			   startActivity(intent);
		            		        			    
		            		        			   finish();
		            						      
		            					        }
		            					    });
		            	                    // The alert cannot be cancelled, so its button is the
		            	                    // only way out, and that button always goes to the
		            	                    // login screen.
		            	                    alertBuilder.setCancelable(false);
		                                    alertBuilder.setMessage(status_msg);
		                                    alertBuilder.show();
		                                    
		                                  }
		        	                  	
		        	         	} catch (JSONException e) {
		        	         		 e.printStackTrace();
		        	         		 
		        	         		if(dialog.isShowing()) {
		                   		      dialog.dismiss();
		                   		   }
		        	         		 
		        	         		 // Posts a toast and the exit to the UI thread after the
		        	         		 // dialog has been closed here.
		        	         		 showtoastandexit("ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของดาวเหนือค่ะ");
		        	                  }
		        	                
		        	            }
		        	        });
		        	    }
		        	    
		        	});		            
		            
		           	  }

		           });
			        
			    } else {
			    	
			    	// Missing extras: show a toast, close the loading dialog shown above, and
			    	// leave by back press.
			    	showtoast("พบปัญหาบางประการ กรุณาลองใหม่อีกครั้งค่ะ");
			    	
			    	dialog.dismiss();
			    	onBackPressed();
			    }
			    	
			} else {
				
				// No active connection: nothing else on the screen is set up before the app exits.
				showtoastandexit("ดาวเหนือจำเป็นต้องใช้ Internet ในการใช้งาน");
				
			}
			} catch (Exception e) {
				// Catches only exceptions thrown by the setup above, not those from later
				// callbacks or listeners.
				showtoastandexit("พบปัญหาบางประการ กรุณาลองใหม่อีกครั้งค่ะ");
				e.printStackTrace();
				
			}
	}

	
	
	/**
	 * Delegates to Activity and saves or restores none of this class's fields, so after recreation
	 * onCreate runs the whole setup and intro fetch again.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	      super.onSaveInstanceState(savedInstanceState);
	   }
	
	/**
	 * Lifecycle hooks that add no behaviour of their own.
	 */
	@Override
	public void onStart() {
	  super.onStart();
	}

	@Override
	public void onStop() {
	  super.onStop();
	}


}
