/*
 * Shows a help screen of eight text panels whose contents are fetched from a server. onCreate
 * first checks for an active network; without one it toasts a message and sends the user to the
 * home screen. Otherwise it shows a non-cancelable loading dialog, reads the saved login id from
 * shared preferences and posts it with an OkHttp client whose interceptor retries failed attempts.
 * The async callback either parses the JSON reply into the eight str_howto_text fields and renders
 * them as linked text on the UI thread, or dismisses the dialog, toasts an error and leaves for
 * the home screen; both callbacks then evict the client's pooled connections.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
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

import java.io.IOException;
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

public class activity_howto extends Activity {

	/**
	 * Holds the result of requestWindowFeature; exitButton is only looked up and wired when this
	 * is true.
	 */
	boolean hasCustomTitle;
	private Thread thread;
	ImageButton exitButton;

	/**
	 * Created only in the online branch of onCreate; the callbacks call isShowing() on it without
	 * a null check, relying on the request being sent only after it exists.
	 */
	ProgressDialog dialog;
	public static final int HTTP_POST_OK = 1;
	public static final int HTTP_POST_ERROR = 2;
	private String resultServer;

	ShowHtml htmlHelper = new ShowHtml();

	// Google analytics
	public static GoogleAnalytics analytics;
	/**
	 * Static, so the tracker set by the most recent online onCreate is shared by every instance of
	 * this activity.
	 */
	public static Tracker tracker;

	/**
	 * The eight panel texts, reset to "0" before each parse and then filled from keys
	 * message_howto_1 to message_howto_8.
	 */
	String str_howto_text_1, str_howto_text_2, str_howto_text_3, str_howto_text_4, str_howto_text_5,
			str_howto_text_6, str_howto_text_7, str_howto_text_8;

	/**
	 * Evicts the pooled connections of httpClient; called only from the request callbacks, so
	 * httpClient has already been built.
	 */
	final void okHttpClient_close() {
		Log.i("fahsai", "ปิดการเชื่อมต่อ okHttpClient");
		httpClient.connectionPool().evictAll();
	}

	OkHttpClient httpClient;

	/**
	 * Posts to the UI thread so it can be called from OkHttp's worker threads; a null message
	 * shows nothing.
	 */
	private void showtoast(final String msg) {
		if (msg != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast toast = Toast.makeText(activity_howto.this, msg, Toast.LENGTH_LONG);
					toast.show();
				}
			});
		}
	}

	/**
	 * Same exit path as the inline error handlers: toast, launch the home screen with CLEAR_TOP,
	 * then finish this activity.
	 */
	final void showtoastandexit(final String msg) {
		if (msg != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast toast = Toast.makeText(activity_howto.this, msg, Toast.LENGTH_LONG);
					toast.show();

					Intent i = new Intent("android.intent.action.MAIN");
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addCategory("android.intent.category.HOME");
					startActivity(i);
					activity_howto.this.finish();
				}
			});
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		hasCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_howto);

		// optional - Set status bar color
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));

		}
		// Mask and value are the same four flags, so all four are switched on: screen stays on,
		// turns on, and shows over the keyguard.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		if (hasCustomTitle) {
			// Set up your customization here
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar_logout);
			// Prepare exit button
			exitButton = (ImageButton) findViewById(R.id.btnExit);
			// Same effect as the system back key.
			exitButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		TextView txt_main_title = (TextView) findViewById(R.id.title_main);
		txt_main_title.setText("วิธีการสนทนากับฟ้าใส");

		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no default network, which the check below treats as offline.
		NetworkInfo info = conMgr.getActiveNetworkInfo();

		// Only catches exceptions thrown during this setup; the request callbacks run later on
		// other threads, outside this try.
		try {
			if (info == null || !info.isConnected()) {
				showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
			} else {
				// Initialize Analytics and Tracker
				analytics = GoogleAnalytics.getInstance(activity_howto.this);
				tracker = analytics.newTracker("UA-XXXXXXXX-X");

				tracker.enableExceptionReporting(true);
				tracker.enableAdvertisingIdCollection(true);
				tracker.enableAutoActivityTracking(true);

				// Loading dialog
				dialog = new ProgressDialog(activity_howto.this);
				dialog.show();
				dialog.setContentView(R.layout.dialog_loading);
				// Disable ปุ่มของ device
				dialog.setCancelable(false);

			// Final so the anonymous callback below can write to these views.
			final	TextView data_1 = (TextView) findViewById(R.id.data_1);
				final TextView data_2 = (TextView) findViewById(R.id.data_2);
				final TextView data_3 = (TextView) findViewById(R.id.data_3);
				final TextView data_4 = (TextView) findViewById(R.id.data_4);
				final TextView data_5 = (TextView) findViewById(R.id.data_5);
				final TextView data_6 = (TextView) findViewById(R.id.data_6);
				final TextView data_7 = (TextView) findViewById(R.id.data_7);
				final TextView data_8 = (TextView) findViewById(R.id.data_8);

				Button btnBack = (Button) findViewById(R.id.btnBack);
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed(); // Ends the activity
					}
				});

				SharedPreferences pref = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
				// Falls back to "0" when no session id has been saved; the value is sent as the
				// idc form field.
				final String idc = pref.getString("session_login_id", "0");

				System.setProperty("http.keepAlive", "false");

				// auto retry
				httpClient = new OkHttpClient.Builder()
						.connectTimeout(100, TimeUnit.SECONDS)
						.writeTimeout(100, TimeUnit.SECONDS)
						.readTimeout(100, TimeUnit.SECONDS)
						.addInterceptor(new Interceptor() {
							@Override
							public Response intercept(Chain chain) throws IOException {
								// Rebuilds the incoming request unchanged; the same request object
								// is resent on every attempt.
								Request request = chain.request()
										.newBuilder()
										.build();

								Response response = null;

								// maximum number of retries
								for (int i = 1; i <= 7; i++) {
									//  let's try to send a request
									try {
										response = chain.proceed(request);
										Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ " + i);
									} catch (Exception e) {
										// A cancelled call is rethrown at once instead of being
										// retried.
										if ("Canceled".equalsIgnoreCase(e.getMessage())) {
											Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
											throw e;
										} else if (i < 7) {
											//  retry the request
											try {
												Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
												Thread.sleep(2000 * i);
												continue;
											} catch (InterruptedException f) {
												// Interruption while waiting aborts the retries as
												// an unchecked exception.
												throw new RuntimeException(f);
											}
										} else {
											Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
											throw e;
										}
									}
									// Reached only after chain.proceed returns, so a successful
									// attempt ends the loop.
									break;
								}
								// Never null here: the loop exits only by the break after a
								// success or by a throw.
								return response;
							}
						})
						.retryOnConnectionFailure(true)
						.build();

				RequestBody formBody = new FormBody.Builder()
						.add("idc", idc)
						.build();

				final Request request = new Request.Builder()
						.url("https://www.brightsky.example/howto_mobile.php")
						.post(formBody)
						.build();

				// enqueue returns at once; the callbacks run on an OkHttp worker thread, which is
				// why every UI change below is posted with runOnUiThread.
				httpClient.newCall(request).enqueue(new Callback() {
					@Override
					public void onFailure(Call call, final IOException e) {
						// Error
						okHttpClient_close();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (dialog.isShowing())
									dialog.dismiss();

								Toast.makeText(activity_howto.this, "ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ", Toast.LENGTH_LONG).show();
								Intent i = new Intent("android.intent.action.MAIN");
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.addCategory("android.intent.category.HOME");
								startActivity(i);
								activity_howto.this.finish();
							}
						});
					}

					// Parses on the UI thread; if any of the eight keys is missing, getString
					// throws, the earlier fields keep their parsed values and the rest stay "0",
					// and the activity exits through showtoastandexit.
					void showHowtoText(String all_json) {
						final String str_all_json = all_json;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								str_howto_text_1 = "0";
								str_howto_text_2 = "0";
								str_howto_text_3 = "0";
								str_howto_text_4 = "0";
								str_howto_text_5 = "0";
								str_howto_text_6 = "0";
								str_howto_text_7 = "0";
								str_howto_text_8 = "0";

								// JSON Response Code
								JSONObject outerJSON = null;

								try {
									outerJSON = new JSONObject(str_all_json);

									str_howto_text_1 = outerJSON.getString("message_howto_1");
									str_howto_text_2 = outerJSON.getString("message_howto_2");
									str_howto_text_3 = outerJSON.getString("message_howto_3");
									str_howto_text_4 = outerJSON.getString("message_howto_4");
									str_howto_text_5 = outerJSON.getString("message_howto_5");
									str_howto_text_6 = outerJSON.getString("message_howto_6");
									str_howto_text_7 = outerJSON.getString("message_howto_7");
									str_howto_text_8 = outerJSON.getString("message_howto_8");

									// An empty value is replaced with a fixed message, so
									// {"message_howto_1":""} shows that message in panel 1 rather
									// than a blank panel.
									if (str_howto_text_1.equals("")) {
										str_howto_text_1 = "ยังไม่มีบทความในระบบ";
									}
									if (str_howto_text_2.equals("")) {
										str_howto_text_2 = "ยังไม่มีบทความในระบบ";
									}
									if (str_howto_text_3.equals("")) {
										str_howto_text_3 = "ยังไม่มีบทความในระบบ";
									}
									if (str_howto_text_4.equals("")) {
										str_howto_text_4 = "ยังไม่มีบทความในระบบ";
									}
									if (str_howto_text_5.equals("")) {
										str_howto_text_5 = "ยังไม่มีบทความในระบบ";
									}
									if (str_howto_text_6.equals("")) {
										str_howto_text_6 = "ยังไม่มีบทความในระบบ";
									}
									if (str_howto_text_7.equals("")) {
										str_howto_text_7 = "ยังไม่มีบทความในระบบ";
									}
									if (str_howto_text_8.equals("")) {
										str_howto_text_8 = "ยังไม่มีบทความในระบบ";
									}

									// The dialog is dismissed only after all eight keys were read
									// without error.
									if (dialog.isShowing())
										dialog.dismiss();

									// Setting LinkMovementMethod makes links in the converted text
									// clickable; link colour comes from R.color.textlink.
									data_1.setText(htmlHelper.fromHtml(str_howto_text_1));
									data_1.setLinkTextColor(ContextCompat.getColor(activity_howto.this, R.color.textlink));
									data_1.setMovementMethod(LinkMovementMethod.getInstance());

									data_2.setText(htmlHelper.fromHtml(str_howto_text_2));
									data_2.setLinkTextColor(ContextCompat.getColor(activity_howto.this, R.color.textlink));
									data_2.setMovementMethod(LinkMovementMethod.getInstance());

									data_3.setText(htmlHelper.fromHtml(str_howto_text_3));
									data_3.setLinkTextColor(ContextCompat.getColor(activity_howto.this, R.color.textlink));
									data_3.setMovementMethod(LinkMovementMethod.getInstance());

									data_4.setText(htmlHelper.fromHtml(str_howto_text_4));
									data_4.setLinkTextColor(ContextCompat.getColor(activity_howto.this, R.color.textlink));
									data_4.setMovementMethod(LinkMovementMethod.getInstance());

									data_5.setText(htmlHelper.fromHtml(str_howto_text_5));
									data_5.setLinkTextColor(ContextCompat.getColor(activity_howto.this, R.color.textlink));
									data_5.setMovementMethod(LinkMovementMethod.getInstance());

									data_6.setText(htmlHelper.fromHtml(str_howto_text_6));
									data_6.setLinkTextColor(ContextCompat.getColor(activity_howto.this, R.color.textlink));
									data_6.setMovementMethod(LinkMovementMethod.getInstance());

									data_7.setText(htmlHelper.fromHtml(str_howto_text_7));
									data_7.setLinkTextColor(ContextCompat.getColor(activity_howto.this, R.color.textlink));
									data_7.setMovementMethod(LinkMovementMethod.getInstance());

									data_8.setText(htmlHelper.fromHtml(str_howto_text_8));
									data_8.setLinkTextColor(ContextCompat.getColor(activity_howto.this, R.color.textlink));
									data_8.setMovementMethod(LinkMovementMethod.getInstance());

								} catch (JSONException e) {
									e.printStackTrace();

									if (dialog.isShowing())
										dialog.dismiss();

									showtoastandexit("ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ");
								}
							}
						});
					}

					@Override
					public void onResponse(Call call, final Response response) {
						if (response.isSuccessful()) {
							try {
								// string() reads the whole body; an IOException while reading
								// takes the transfer error path.
								showHowtoText(response.body().string());
							} catch (IOException e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (dialog.isShowing())
											dialog.dismiss();

										Toast.makeText(activity_howto.this, "ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
										Intent i = new Intent("android.intent.action.MAIN");
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										i.addCategory("android.intent.category.HOME");
										startActivity(i);
										activity_howto.this.finish();
									}
								});
							} finally {
								// Runs whether reading succeeded or not, releasing the body's
								// connection.
								response.body().close();
							}
						} else {
							// The body is closed before leaving, since its content is not read on
							// this path.
							response.body().close();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (dialog.isShowing())
										dialog.dismiss();

									Toast.makeText(activity_howto.this, "ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ", Toast.LENGTH_LONG).show();
									Intent i = new Intent("android.intent.action.MAIN");
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									i.addCategory("android.intent.category.HOME");
									startActivity(i);
									activity_howto.this.finish();
								}
							});
						}
						// Runs after the UI work has been posted, not after it has run, so
						// eviction can happen before the panels are filled.
						okHttpClient_close();
					}
				});

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only delegates; no fields are restored, and a recreated activity runs onCreate again, which
	 * sends a fresh request.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	// Save state
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Nothing of this activity's own state is saved here.
		super.onSaveInstanceState(savedInstanceState);
	}

}
