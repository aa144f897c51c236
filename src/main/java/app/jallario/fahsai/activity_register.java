/*
 * Shows a member registration form and submits it to the server. onCreate first checks for an
 * active network, then sets up analytics tracking, the custom title bar and a blocking loading
 * dialog, and posts an asynchronous request whose JSON reply Handler_Json turns into introductory
 * text and links to the terms and privacy pages. Pressing the register button reads the text
 * fields and spinners, joins them into one separator-delimited string, encrypts and hex-encodes it
 * with MCrypt and posts it. Handler_Json_send then either shows the server's refusal in an alert
 * or opens the login screen with the entered user and password. Each request builds its own
 * OkHttpClient into the shared httpClient field, and each failed call, error status or unreadable
 * reply ends by sending the user to the home screen and finishing this activity.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class activity_register extends Activity {

	/**
	 * Holds the result of requestWindowFeature; the custom title layout and its exit button are
	 * installed only when it is true.
	 */
	boolean customTitleRequested;
	ImageButton exitButton;
	/**
	 * The current loading dialog. A register press replaces it with a new instance, so the
	 * callbacks dismiss whichever dialog was created last.
	 */
	private ProgressDialog dialog;
	ShowHtml htmlHelper = new ShowHtml();
	// tracker
	public static GoogleAnalytics analytics;
	public static Tracker tracker;

	/**
	 * Kept as fields rather than locals because Handler_Json_send runs later, after the
	 * asynchronous reply, and passes them on to the login screen.
	 */
	String regUser,regPass;

	/**
	 * Overwritten by each request, so okHttpClient_close always acts on the most recently built
	 * client.
	 */
	OkHttpClient httpClient;

	/**
	 * Evicts the idle pooled connections of the current client so no socket is kept after its
	 * single request; it is called from both the success and the failure callbacks.
	 */
	private void okHttpClient_close() {
		Log.i("fahsai", "ปิดการเชื่อมต่อ okHttpClient");
		httpClient.connectionPool().evictAll();
	}
	/**
	 * Can be called from OkHttp's background thread because the toast is posted to the UI thread;
	 * null text shows nothing.
	 */
	private void showtoast(final String text) {

		if (text != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Toast toast = Toast.makeText(activity_register.this, text,
							Toast.LENGTH_LONG);
					toast.show();
				}
			});
		}
	}

	/**
	 * Shows the message, then opens the home screen and finishes this activity. With null text
	 * neither happens and the activity stays open.
	 */
	private void showtoastandexit(final String text) {

		if (text != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Toast toast = Toast.makeText(activity_register.this, text,
							Toast.LENGTH_LONG);
					toast.show();

					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, which would otherwise throw; the
		// returned flag records whether the custom title was granted.
		customTitleRequested = 	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_register);

		// Status-bar colouring exists from Lollipop on, and the translucent-status flag has to be
		// cleared for the chosen colour to show.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));
		}
		// The mask equals the flags, so exactly these four bits are set: the window shows over the
		// lock screen, wakes the screen and keeps it on.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which is why the check
		// below tests for null before isConnected.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// An exception thrown anywhere during setup is only printed; the activity then stays open
		// with whatever part of the form was already built.
		try {
			if (networkInfo != null && networkInfo.isConnected()) {

				// tracker google
				analytics = GoogleAnalytics.getInstance(this);
				tracker = analytics.newTracker("UA-XXXXXXXX-X");

				// Provide unhandled exceptions reports.
				tracker.enableExceptionReporting(true);

				// Enable Remarketing, Demographics & Interests reports
				tracker.enableAdvertisingIdCollection(true);

				// Enable automatic activity tracking for your app
				tracker.enableAutoActivityTracking(true);

				// The exit button lives in the custom title layout, so it is looked up and wired
				// only when that feature was granted; it acts like the back key.
				if (customTitleRequested) {
					getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
							R.layout.custom_titlebar_logout);


					exitButton = (ImageButton) findViewById(R.id.btnExit);
					exitButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});
				}
				// setContentView runs after show() so the loading layout replaces the view
				// ProgressDialog installs when first shown; being non-cancelable, it stays until a
				// callback dismisses it.
				dialog = new ProgressDialog(activity_register.this);
				dialog.show();
				dialog.setContentView(R.layout.dialog_loading);
				dialog.setCancelable(false);

				TextView titleText = (TextView) findViewById(R.id.title_main);

				titleText.setText("สมัครสมาชิก");

						// A JVM system property, so it applies process-wide rather than only to
						// the client built below.
						System.setProperty("http.keepAlive", "false");
						// 100-second connect, write and read timeouts plus an application
						// interceptor, which OkHttp allows to call proceed more than once, so it
						// can retry the whole request.
						httpClient = new OkHttpClient.Builder()
								.connectTimeout(100, TimeUnit.SECONDS)
								.writeTimeout(100, TimeUnit.SECONDS)
								.readTimeout(100, TimeUnit.SECONDS).addInterceptor(new Interceptor() {
							@Override
							public Response intercept(Interceptor.Chain chain) throws IOException {
								Request originalRequest = chain.request();
								Request.Builder builder = originalRequest.newBuilder();
								Request newRequest = builder.build();
								Response response = null;
								boolean responseOK = false;
								int tryCount = 1;
								// Up to seven attempts. After a failed attempt n it sleeps 2000×n
								// ms: 2, 4, 6, 8, 10 and 12 s, that is 42 s of waiting before the
								// seventh failure is rethrown.
								while (tryCount <= 7 && (!responseOK)) {
									try {
										response = chain.proceed(newRequest);
										responseOK = true;
										// Logged after proceed returns, so the count names the
										// attempt that succeeded.
										Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ "+tryCount);
									} catch (Exception e) {
										// A cancelled call fails with the message "Canceled"; it
										// is rethrown at once so cancellation is never retried.
										if("Canceled".equalsIgnoreCase(e.getMessage())){
											Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
											throw e;
										}

										if(tryCount >= 7){
											Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
											throw e;
										}

										try {
											Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
											// Linear back-off. An interrupt during the wait
											// becomes a RuntimeException and ends the retries.
											Thread.sleep(2000*tryCount);
										} catch (InterruptedException ex) {
											throw new RuntimeException(ex);
										}
										tryCount++;
									}
								}
								// The loop exits only after a successful proceed or by throwing,
								// so the response returned here is the successful one.
								return response;
							}
						}).retryOnConnectionFailure(true).build();
						RequestBody formBody555 = new FormBody.Builder()
								.add("555", "555").build();

						// The request carries only that fixed form pair; its reply supplies the
						// text shown above the form.
						Request request = new Request.Builder()
								.url("https://www.app-server.example/recommend_mobile_code.php")
								.post(formBody555).build();

						// enqueue delivers the callbacks on an OkHttp worker thread, so all view
						// and dialog work below is posted with runOnUiThread.
						httpClient.newCall(request).enqueue(new Callback() {

							@Override
							public void onResponse(Call call, Response response)
							{
								if (response.isSuccessful()) {
									try {
										// string() reads the whole body on the worker thread; the
										// result is captured in a final local so the posted
										// Runnable can use it.
										final String content = response.body().string();
										// the response is handled on the UI thread
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Handler_Json(content);
											}
										});
									} catch (IOException e) {
										e.printStackTrace();
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (dialog.isShowing()) {
													dialog.dismiss();
												}
												Toast toast = Toast
														.makeText(activity_register.this,"ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ"+"",Toast.LENGTH_LONG);
												toast.show();

												Intent intent = new Intent(Intent.ACTION_MAIN);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												intent.addCategory(Intent.CATEGORY_HOME);
												startActivity(intent);
												finish();
											}
										});
									} finally {
										// Runs whether reading succeeded or threw, so the body is
										// released in both cases.
										response.body().close();
									}
								} else {
									// A status outside 200–299: the response is closed unread,
									// then the dialog is dismissed, a server-problem message shown
									// and the app sent home.
									response.close();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (dialog.isShowing()) {
												dialog.dismiss();
											}
											Toast toast = Toast
													.makeText(activity_register.this,"ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ"+"",Toast.LENGTH_LONG);
											toast.show();

											Intent intent = new Intent(Intent.ACTION_MAIN);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.addCategory(Intent.CATEGORY_HOME);
											startActivity(intent);
											finish();
										}
									});
								}
								// Runs on the worker thread after the body has been read or
								// discarded; the UI work posted above may still be waiting to run.
								okHttpClient_close();

							}

							@Override
							public void onFailure(Call call, IOException e) {
								// Reached after the interceptor gave up or rethrew, or the call
								// was cancelled; the pool is cleared before the UI is told.
								okHttpClient_close();

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (dialog.isShowing()) {
											dialog.dismiss();
										}
										Toast toast = Toast
												.makeText(activity_register.this,"ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ"+"",Toast.LENGTH_LONG);
										toast.show();

										Intent intent = new Intent(Intent.ACTION_MAIN);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.addCategory(Intent.CATEGORY_HOME);
										startActivity(intent);
										finish();
									}
								});
							}
						});


				// These lookups only style the fields; their values are read again from the views
				// when the register button is pressed.
				EditText txtUser = (EditText) findViewById(R.id.txtUsername);

				txtUser.setBackgroundResource(R.drawable.fahsai_selector);
				EditText txtPass = (EditText) findViewById(R.id.txtPassword);

				txtPass.setBackgroundResource(R.drawable.fahsai_selector);
				EditText txtEmail = (EditText) findViewById(R.id.txtEmail);

				txtEmail.setBackgroundResource(R.drawable.fahsai_selector);
				EditText txtName = (EditText) findViewById(R.id.txtName);

				txtName.setBackgroundResource(R.drawable.fahsai_selector);

				// Each spinner is filled from a string array, and the selected item's text, the
				// label as displayed, is what later goes into the submitted string.
				Spinner sex_spinner = (Spinner) findViewById(R.id.sex_spinner);
				final ArrayAdapter<CharSequence> adapter_sex_spinner = new ArrayAdapter<CharSequence>(
						activity_register.this, R.layout.spinner_text,
						getResources().getStringArray(R.array.sex_array));

				adapter_sex_spinner
						.setDropDownViewResource(R.layout.spinner_text_seletor);
				sex_spinner.setAdapter(adapter_sex_spinner);
				sex_spinner.setBackgroundResource(R.drawable.fahsai_selector);

				Spinner birth_day_spinner = (Spinner) findViewById(R.id.birth_day_spinner);
				final ArrayAdapter<CharSequence> adapter_birth_day_spinner = new ArrayAdapter<CharSequence>(
						activity_register.this, R.layout.spinner_text,
						getResources().getStringArray(R.array.birth_day_array));

				adapter_birth_day_spinner
						.setDropDownViewResource(R.layout.spinner_text_seletor);
				birth_day_spinner.setAdapter(adapter_birth_day_spinner);
				birth_day_spinner.setBackgroundResource(R.drawable.fahsai_selector);

				Spinner birth_month_spinner = (Spinner) findViewById(R.id.birth_month_spinner);
				final ArrayAdapter<CharSequence> adapter_birth_month_spinner = new ArrayAdapter<CharSequence>(
						activity_register.this, R.layout.spinner_text,
						getResources().getStringArray(R.array.birth_month_array));

				adapter_birth_month_spinner
						.setDropDownViewResource(R.layout.spinner_text_seletor);
				birth_month_spinner.setAdapter(adapter_birth_month_spinner);
				birth_month_spinner.setBackgroundResource(R.drawable.fahsai_selector);

				Spinner birth_year_spinner = (Spinner) findViewById(R.id.birth_year_spinner);
				final ArrayAdapter<CharSequence> adapter_birth_year_spinner = new ArrayAdapter<CharSequence>(
						activity_register.this, R.layout.spinner_text,
						getResources().getStringArray(R.array.birth_year_array));

				adapter_birth_year_spinner
						.setDropDownViewResource(R.layout.spinner_text_seletor);
				birth_year_spinner.setAdapter(adapter_birth_year_spinner);
				birth_year_spinner.setBackgroundResource(R.drawable.fahsai_selector);

				Spinner provice_spinner = (Spinner) findViewById(R.id.provice_spinner);
				final ArrayAdapter<CharSequence> adapter_provice_spinner = new ArrayAdapter<CharSequence>(
						activity_register.this, R.layout.spinner_text,
						getResources().getStringArray(R.array.provice_array));

				adapter_provice_spinner
						.setDropDownViewResource(R.layout.spinner_text_seletor);
				provice_spinner.setAdapter(adapter_provice_spinner);
				provice_spinner.setBackgroundResource(R.drawable.fahsai_selector);

				// Goes back to the previous screen instead of starting the login activity.
				Button btnLogin = (Button) findViewById(R.id.btnLogin);
				btnLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}

				});

				Button btnRegister = (Button) findViewById(R.id.btnRegister);
				btnRegister.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// A fresh non-cancelable dialog for this submission; the field now points
						// to it, so the callbacks below dismiss this one.
						dialog = new ProgressDialog(activity_register.this);
						dialog.show();
						dialog.setContentView(R.layout.dialog_loading);
						dialog.setCancelable(false);

						EditText txtUser = (EditText) findViewById(R.id.txtUsername);
						regUser = txtUser.getText().toString();
						regUser = regUser.replaceAll("[\\p{Cf}]", "");
						EditText txtPass = (EditText) findViewById(R.id.txtPassword);
						regPass = txtPass.getText().toString();
						regPass = regPass.replaceAll("[\\p{Cf}]", "");
						EditText txtEmail = (EditText) findViewById(R.id.txtEmail);
						String strEmail = txtEmail.getText().toString();
						strEmail = strEmail.replaceAll("[\\p{Cf}]", "");
						EditText txtName = (EditText) findViewById(R.id.txtName);
						String strName = txtName.getText().toString();
						strName = strName.replaceAll("[\\p{Cf}]", "");

						Spinner sex_spinner = (Spinner) findViewById(R.id.sex_spinner);
						String strSex = sex_spinner.getSelectedItem().toString();
						Spinner birth_day_spinner = (Spinner) findViewById(R.id.birth_day_spinner);
						String strBirth_day = birth_day_spinner.getSelectedItem()
								.toString();
						Spinner birth_month_spinner = (Spinner) findViewById(R.id.birth_month_spinner);
						String strBirth_month = birth_month_spinner
								.getSelectedItem().toString();
						Spinner birth_year_spinner = (Spinner) findViewById(R.id.birth_year_spinner);
						String strBirth_year = birth_year_spinner.getSelectedItem()
								.toString();
						Spinner provice_spinner = (Spinner) findViewById(R.id.provice_spinner);
						String strProvice = provice_spinner.getSelectedItem()
								.toString();


						// An empty value is replaced by a fixed placeholder so that every slot of
						// the joined string below has content.
						if (regUser.equals("") || regUser == null) {
							regUser = "wju6fgpvjkot";
						}
						if (regPass.equals("") || regPass == null) {
							regPass = "wju6fgpvjkot";
						}
						if (strEmail.equals("") || strEmail == null) {
							strEmail = "wju6fgpvjkot";
						}
						if (strName.equals("") || strName == null) {
							strName = "wju6fgpvjkot";
						}
						if (strSex.equals("") || strSex == null) {
							strSex = "wju6fgpvjkot";
						}
						if (strBirth_day.equals("") || strBirth_day == null) {
							strBirth_day = "wju6fgpvjkot";
						}
						if (strBirth_month.equals("") || strBirth_month == null) {
							strBirth_month = "wju6fgpvjkot";
						}
						if (strBirth_year.equals("") || strBirth_year == null) {
							strBirth_year = "wju6fgpvjkot";
						}
						if (strProvice.equals("") || strProvice == null) {
							strProvice = "wju6fgpvjkot";
						}

						// Slots in order: user, password, email, name, sex, day, month, year,
						// province, then three "-" slots, twelve in all. A value that itself
						// contains the separator would shift every later slot.
						String stringsend = regUser + "jkgxjkwjuhv" + regPass
								+ "jkgxjkwjuhv" + strEmail + "jkgxjkwjuhv"
								+ strName + "jkgxjkwjuhv" + strSex
								+ "jkgxjkwjuhv" + strBirth_day + "jkgxjkwjuhv"
								+ strBirth_month + "jkgxjkwjuhv" + strBirth_year
								+ "jkgxjkwjuhv" + strProvice
								+ "jkgxjkwjuhv-jkgxjkwjuhv-jkgxjkwjuhv-";

						// encrypt yields raw bytes, and bytesToHex turns them into hex text that
						// fits in an ordinary form field.
						MCrypt mcrypt = new MCrypt();

						/* Encrypt */
						byte[] encrypted = null;
						try {
							encrypted = mcrypt
									.encrypt((String) stringsend);
							stringsend = MCrypt.bytesToHex(encrypted);

						} catch (Exception e) {
							e.printStackTrace();
						}

						System.setProperty("http.keepAlive", "false");

						// Built the same way as the first client, but this interceptor retries
						// only connection-level failures.
						httpClient = new OkHttpClient.Builder()
								.connectTimeout(100, TimeUnit.SECONDS)
								.writeTimeout(100, TimeUnit.SECONDS)
								.readTimeout(100, TimeUnit.SECONDS).addInterceptor(new Interceptor() {
							@Override
							public Response intercept(Interceptor.Chain chain) throws IOException {
								Request originalRequest = chain.request();
								Request.Builder builder = originalRequest.newBuilder();
								Request newRequest = builder.build();
								Response response = null;
								boolean responseOK = false;
								int tryCount = 1;
								while (tryCount <= 7 && (!responseOK)) {
									try {
										response = chain.proceed(newRequest);
										responseOK = true;
										Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ "+tryCount);
									} catch (Exception e) {
										if("Canceled".equalsIgnoreCase(e.getMessage())){
											Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
											throw e;
										}
										// The registration may already have reached the server,
										// so it is sent again only when the server was not reached.
										if(!(e instanceof ConnectException) && !(e instanceof UnknownHostException)){
											throw e;
										}

										// With the filter above, for example, a read timeout fails
										// the call on the first attempt, while a refused
										// connection gets up to seven.
										if(tryCount >= 7){
											Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
											throw e;
										}

										try {
											Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
											Thread.sleep(2000*tryCount);
										} catch (InterruptedException ex) {
											throw new RuntimeException(ex);
										}
										tryCount++;
									}
								}
								return response;
							}
						}).retryOnConnectionFailure(true).build();
						// The whole registration travels in this one form field.
						RequestBody formBody = new FormBody.Builder()
								.add("fahsai_datasend", stringsend).build();

						// The when parameter makes each submission's URL different from the last.
						Request request = new Request.Builder()
								.url("https://www.app-server.example/register_mobile_code_20180820.php?type=1&when="+System.currentTimeMillis())
								.post(formBody).build();

						httpClient.newCall(request).enqueue(new Callback() {

							@Override
							public void onResponse(Call call, Response response)
							{
								if (response.isSuccessful()) {
									try {
										final String content = response.body().string();
										// the response is handled on the UI thread
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Runs on the UI thread, where Handler_Json_send can
												// touch dialogs and start activities.
												Handler_Json_send(content);
											}
										});
									} catch (IOException e) {
										e.printStackTrace();
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (dialog.isShowing()) {
													dialog.dismiss();
												}
												Toast toast = Toast
														.makeText(activity_register.this,"ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ"+"",Toast.LENGTH_LONG);
												toast.show();

												Intent intent = new Intent(Intent.ACTION_MAIN);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												intent.addCategory(Intent.CATEGORY_HOME);
												startActivity(intent);
												finish();
											}
										});
									} finally {
										response.body().close();
									}
								} else {
									// A status outside 200–299: the response is closed, the dialog
									// dismissed and the user sent home with a server-problem
									// message.
									response.close();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (dialog.isShowing()) {
												dialog.dismiss();
											}
											Toast toast = Toast
													.makeText(activity_register.this,"ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ"+"",Toast.LENGTH_LONG);
											toast.show();

											Intent intent = new Intent(Intent.ACTION_MAIN);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.addCategory(Intent.CATEGORY_HOME);
											startActivity(intent);
											finish();
										}
									});
								}
								okHttpClient_close();

							}

							@Override
							public void onFailure(Call call, IOException e) {
								// Reached when the interceptor rethrew or the call was cancelled;
								// the connection pool is cleared before the error is shown.
								okHttpClient_close();

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (dialog.isShowing()) {
											dialog.dismiss();
										}
										Toast toast = Toast
												.makeText(activity_register.this,"ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ"+"",Toast.LENGTH_LONG);
										toast.show();

										Intent intent = new Intent(Intent.ACTION_MAIN);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.addCategory(Intent.CATEGORY_HOME);
										startActivity(intent);
										finish();
									}
								});
							}
						});

					}
				});

			} else {

				showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");

				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Must run on the UI thread. Reads "fahsai_data" from the JSON and splits it on the separator
	 * with limit -1, so trailing empty parts survive; "Hello" followed by the separator gives
	 * ["Hello", ""], and index 1 exists.
	 */
	protected void Handler_Json(String response) {

		try {
			JSONObject jObject = new JSONObject(response);
			String message_fahsai = jObject.getString("fahsai_data");

			String fahsai_data_sayok = "";
			String fahsai_data_send = "";

			String[] split_text = null;
			split_text = message_fahsai.split("jkgxjkwjuhv", -1);

			fahsai_data_sayok = split_text[0];
			// fahsai_data must contain the separator at least once. Otherwise index 1 does not
			// exist, and the catch below shows the same message as for a bad reply.
			fahsai_data_send = split_text[1];

			// An empty first part is replaced by a default notice so the text view is never left
			// blank.
			if (fahsai_data_sayok.equals("")) {
				fahsai_data_sayok = "ยังไม่มีบทความในระบบ";
			}
			if (fahsai_data_send.equals("")) {
			}

			// The loading dialog is dismissed only after the reply parsed, so a parse error below
			// dismisses it in the catch instead.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			TextView fahsai_text_send = (TextView) findViewById(R.id.recommend_register);
			// The first part is treated as HTML and rendered through htmlHelper before it is set
			// on the view.
			fahsai_text_send.setText(htmlHelper.fromHtml(fahsai_data_sayok));

				TextView fahsai_text_send_2 = (TextView) findViewById(R.id.tvTerms);
				// These listeners are attached only after the first reply parses; until then,
				// tapping the terms or privacy text does nothing.
				fahsai_text_send_2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String url = String.valueOf(Uri
								.parse("https://www.app-server.example/terms.php"));
						Intent intent = new Intent(activity_register.this,
								activity_browser.class);
						intent.putExtra("fahsai_text_url", url);
						intent.putExtra("fahsai_text_type", "out");
						intent.putExtra("fahsai_text_back", "yes");

						// NEW_TASK and EXCLUDE_FROM_RECENTS open the browser screen in its own
						// task that does not appear in the recents list.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

						startActivity(intent);
					}

				});

			// Same as the terms link, but with the privacy page URL.
			TextView fahsai_text_send_3 = (TextView) findViewById(R.id.tvPrivacy);
			fahsai_text_send_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String url = String.valueOf(Uri
							.parse("https://www.app-server.example/privacy.php"));
					Intent intent = new Intent(activity_register.this,
							activity_browser.class);
					intent.putExtra("fahsai_text_url", url);
					intent.putExtra("fahsai_text_type", "out");
					intent.putExtra("fahsai_text_back", "yes");

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

					startActivity(intent);
				}

			});
		} catch (JSONException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			showtoastandexit("ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ");
		}

	}

	/**
	 * Must run on the UI thread. Requires both "message_textsayno" and "message_status"; a missing
	 * key is a JSONException and sends the user home.
	 */
	protected void Handler_Json_send(String response) {

		try {

			JSONObject jObject;
			jObject = new JSONObject(response);

			String message_text = jObject
					.getString("message_textsayno");
			String message_status = jObject
					.getString("message_status");

			// The wrapper gives this alert the Holo Light theme regardless of the activity's own
			// theme.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(activity_register.this,
							android.R.style.Theme_Holo_Light));

			// Status "no" keeps the user on the form, with the server's text in a dismissible
			// alert, so the fields can be corrected and submitted again.
			if (message_status.equals("no")) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				builder.setTitle("ขออภัย");
				builder.setPositiveButton("ปิด", null);
				builder.setMessage(message_text);
				builder.show();

			}

			if (message_status.equals("yes")) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// showtoast posts the toast to the UI thread, and a toast stays visible after this
				// activity finishes.
				showtoast(message_text);
				
				
			
				Intent intent = new Intent(activity_register.this,
						activity_login.class);
				// sent data
				intent.putExtra("put_reg_user", regUser);
				// sent data
				intent.putExtra("put_reg_pass", regPass);
				// CLEAR_TOP: if the login activity is already in the back stack, the activities
				// above it are removed and it receives this intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			}

		} catch (JSONException e) {
			// A reply that is not valid JSON or lacks either key ends here: dismiss, message, then
			// home.
			e.printStackTrace();
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			showtoastandexit("ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ");
		}

	}

	/**
	 * These lifecycle overrides only call the superclass; field values such as regUser are not
	 * saved, and only the views' own framework-saved state is restored.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
