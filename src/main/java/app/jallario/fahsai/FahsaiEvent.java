/*
 * Shows a pushed message as a dialog that can appear over the lock screen. The dialog is built
 * from intent extras: HTML text with an optional inline image, an avatar chosen by key, and a
 * banner fetched from the network. onCreate reads the extras, cancels the matching notification
 * and fills the dialog view. If a network is connected, it calls bannerRun, which encrypts session
 * values with MCrypt and posts them through OkHttp. The asynchronous callback decrypts the reply
 * and shows or hides BannerZone. The dialog's buttons either open activity_splashscreen with the
 * caller source or just finish.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose only visible content is an AlertDialog. Banner fields are set in onCreate before
 * bannerRun starts, and the network callbacks touch them only through runOnUiThread.
 */
public class FahsaiEvent extends Activity {
	/**
	 * Container for the banner image. It is hidden on every failure path of the banner request and
	 * when the server says not to show it.
	 */
	RelativeLayout BannerZone;
	ImageView banner_img;
	public static GoogleAnalytics analytics;
    public static Tracker tracker;
	private String fahsai_say;
	private String fahsai_avatar;
	private String fahsai_banner_text;
	private String fahsai_banner_link;
	ShowHtml htmlParser = new ShowHtml();
	/**
	 * Holds either "mobile" or "wear" after onCreate and is forwarded to the splash screen by the
	 * positive button.
	 */
	String call_fahsai_from = "mobile";
	int notification_id;
	String notification_id_text;
	/**
	 * Created fresh in each bannerRun and shared with its callback, which uses the same instance
	 * to decrypt the reply.
	 */
	MCrypt mCrypt;
	TextView fahsai_say_view;

	public static final int HTTP_POST_OK = 1;												// Http post OK
	public static final int HTTP_POST_ERROR = 2;											// Http post Error

	/**
	 * Rebuilt on each bannerRun call; okHttpClient_close evicts this client's pooled connections
	 * once a response or failure arrives.
	 */
	OkHttpClient httpClient;

	/**
	 * Sends the user's stored session data plus the banner slot name to the server and applies the
	 * encrypted reply to BannerZone. Control returns at once, and the UI changes happen later in
	 * the enqueued callback.
	 */
	private void bannerRun(String banner) {
		mCrypt = new MCrypt();
		// Missing preferences fall back to "0" for the login id and "no" for location and
		// province, so the payload always has five fields.
		final SharedPreferences share_name = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
		String str_fahsai_login_id = share_name.getString("session_login_id","0");																																		// Login id
		String str_latitude = share_name.getString("session_fahsai_latitude","no");
		String str_longitude = share_name.getString("session_fahsai_longitude","no");
		String str_meProvince = share_name.getString("session_fahsai_now_province","no");
		String str_banner = banner;
		// Fields are joined with a fixed separator literal that the server splits on. For example,
		// login "42" with no stored location gives "42", sep, "no", sep, "no", sep, "no", sep,
		// "noti". A value containing the separator would shift the fields.
		String getdatasend =
				str_fahsai_login_id +
						"jkgxjkwjuhv" +
						str_latitude +
						"jkgxjkwjuhv" +
						str_longitude +
						"jkgxjkwjuhv" +
						str_meProvince +
						"jkgxjkwjuhv" +
						str_banner ;					// HTTP POST Data send
		// On success the payload becomes the hex of the ciphertext. If encrypt throws, getdatasend
		// keeps the joined text and that is what gets posted.
		try {
			String encryptedHex = MCrypt.bytesToHex( mCrypt.encrypt(getdatasend) );
			getdatasend = encryptedHex;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A JVM-wide system property, so it affects the whole process, not just this request.
		System.setProperty("http.keepAlive", "false");
		// Each phase may wait up to 100 seconds, on top of the retry waits added by the
		// interceptor below.
		httpClient = new OkHttpClient.Builder()
				.connectTimeout(100, TimeUnit.SECONDS)
				.writeTimeout(100, TimeUnit.SECONDS)
				.readTimeout(100, TimeUnit.SECONDS)
				.addInterceptor(new Interceptor() {
					@Override
					public Response intercept(Chain chain) throws IOException {
						Request request = chain.request().newBuilder().build();

						Response response = null;
						int tryCount = 0;
						int max_number = 7;
						// Makes up to 7 attempts. After failure number n (tryCount n-1), the
						// thread sleeps n×2000 ms, giving waits of 2, 4, 6, 8, 10 and 12 seconds
						// (42 s in total) before the seventh failure is rethrown.
						while (tryCount < max_number) {
							try {
								response = chain.proceed(request);
								// Logged only after proceed returns, so it reports the attempt
								// number that succeeded.
								Log.i("fahsai","พยายามทำการเชื่อมต่อครั้งที่ " + (tryCount+1));
								break;
							} catch (Exception e) {
								// A call cancelled through OkHttp surfaces with the message
								// "Canceled". It is rethrown at once, with no wait and no further
								// attempts.
								if ("Canceled".equalsIgnoreCase(e.getMessage())) {
									Log.i("fahsai","มีการยกเลิกการพยายามต่อ");
									throw e;
								} else if (tryCount >= max_number - 1) {
									Log.i("fahsai","สิ้นสุดการพยายามเชื่อมต่อ");
									throw e;
								}
								try {
									Log.i("fahsai","หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");

									Thread.sleep( (tryCount+1) * 2000);
								} catch (InterruptedException e1) {
									// Interruption during the back-off is turned into an unchecked
									// exception, which ends the call.
									throw new RuntimeException(e1);
								}
								tryCount++;
							}
						}
						// The loop leaves only by break after a successful proceed or by a throw,
						// so response is non-null here.
						return response;
					}
				})
				.retryOnConnectionFailure(true)
				.build();

		// The server reads the single form field fahsai_datasend.
		final FormBody requestBody = new FormBody.Builder()
				.add("fahsai_datasend", getdatasend)
				.build();
		Request request = null;
		// Adding the current millis as a query parameter makes every request URL distinct.
		long datetimenow = System.currentTimeMillis();
		request = new Request.Builder()
				.url("https://www.app-server.example/fahsai_banner_view.php?when="+datetimenow)
				.post(requestBody)
				.build();

		// enqueue runs the call on OkHttp's worker threads. For that reason every view change
		// inside the callbacks is posted with runOnUiThread.
		httpClient.newCall(request)
				.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						// Covers connect failures, the interceptor's rethrown exceptions and
						// cancellation. Each of them ends with the banner hidden.
						okHttpClient_close();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								BannerZone.setVisibility(View.GONE);
							}
						});
					}

					// Expects a JSON object with "message_fahsai_rub". Once decrypted, it must
					// split into at least eight fields, otherwise the banner is hidden. Index 0 is
					// the show flag, 3 the image URL and 4 the link.
					void handleBannerResponse(final String responseBody) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								getApplicationContext().getSharedPreferences("SHARE_NAME", 0);


								String messageBody = "";

								try {
									JSONObject obj = new JSONObject(responseBody);
									messageBody = obj.getString("message_fahsai_rub");
								} catch (JSONException e) {
									e.printStackTrace();
									BannerZone.setVisibility(View.GONE);
									return ;
								}

								// If decryption fails, the banner is hidden as for a bad reply.
								try {
									messageBody = new String(mCrypt.decrypt( messageBody ));
								} catch (Exception e) {
									e.printStackTrace();
									BannerZone.setVisibility(View.GONE);
									return ;
								}

								// String.split drops trailing empty strings. A reply whose last
								// fields are blank therefore yields fewer than 8 items and hides
								// the banner, just like a short reply.
								String[] messageBody_arr = messageBody.split("jkgxjkwjuhv");
								if (messageBody_arr.length < 8) {
									BannerZone.setVisibility(View.GONE);
									return ;
								}
								String fahsai_banner_show = messageBody_arr[0].trim();
								String fahsai_banner_id = messageBody_arr[1].trim();
								String fahsai_banner_name = messageBody_arr[2].trim();
								String fahsai_banner_image = messageBody_arr[3].trim();
								String fahsai_banner_link = messageBody_arr[4].trim();
								String fahsai_banner_start = messageBody_arr[5].trim();
								String fahsai_banner_end = messageBody_arr[6].trim();
								String fahsai_banner_status = messageBody_arr[7].trim();
								// Builds the click-tracking token from the banner id, the fixed
								// value 2, the login id and the target link. It is encrypted the
								// same way as the request, and the plain join is kept if
								// encryption throws.
								String fahsai_banner_code = fahsai_banner_id + "jkgxjkwjuhv" + 2 + "jkgxjkwjuhv" + str_fahsai_login_id + "jkgxjkwjuhv" + fahsai_banner_link;

								try {
									String encryptedHex = MCrypt.bytesToHex( mCrypt.encrypt(fahsai_banner_code) );
									fahsai_banner_code = encryptedHex;
								} catch (Exception e) {
									e.printStackTrace();
								}

								// The click goes through the server's redirect page rather than
								// straight to the banner link. The data value is hex when
								// encryption succeeded.
								final String fahsai_banner_link_show = "https://www.app-server.example/redirect_banner.php?data="+fahsai_banner_code;

								// Only the exact text "yes" after trim shows the banner; any other
								// value, including "Yes", hides it.
								if (fahsai_banner_show.equals("yes")) {
									BannerZone.setVisibility(View.VISIBLE);

									// Both listener methods return false, so Glide still applies
									// the placeholder and error drawables itself.
									Glide.with(FahsaiEvent.this)
											.load(fahsai_banner_image)
											.apply(new RequestOptions()
													.placeholder(R.drawable.img_banner_loader)
													.error(R.drawable.img_banner_error)
													.diskCacheStrategy(DiskCacheStrategy.ALL)
													.fitCenter())
											.listener( new RequestListener<Drawable>() {
												@Override
												public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
													return false;
												}

												@Override
												public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
													return false;
												}
											})
											.into(banner_img);

									// Set only when the banner is shown. It opens the redirect URL
									// with any app that handles ACTION_VIEW.
									banner_img.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Uri uri = Uri.parse(fahsai_banner_link_show);
											Intent myIntent = new Intent(Intent.ACTION_VIEW , uri);
											startActivity(myIntent);
										}
									});

								} else {
									BannerZone.setVisibility(View.GONE);
								}
							}
						});
					}

					@Override
					public void onResponse(Call call, Response response) {
						// A non-2xx status hides the banner without reading the body.
						if (response.isSuccessful()) {
							try {
								// string() reads the whole body on this worker thread, and only
								// the parsed work is posted to the UI thread.
								String responseBody = response.body().string();
								handleBannerResponse(responseBody);
							} catch (IOException e) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										BannerZone.setVisibility(View.GONE);
									}
								});
							} finally {
								response.body().close();
							}
						} else {
							response.body().close();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									BannerZone.setVisibility(View.GONE);
								}
							});
						}
						// Reached after both the success and the error branch, so the pool is
						// cleared once per response.
						okHttpClient_close();
					}
				});
	}
	/**
	 * Evicts the idle connections of the current httpClient. It runs only from the callbacks,
	 * after bannerRun has assigned the client.
	 */
	private void okHttpClient_close() {
		Log.i("fahsai","ปิดการเชื่อมต่อ okHttpClient");

		httpClient.connectionPool().evictAll();
	}


	/**
	 * Builds and shows the dialog. It expects extras holding fahsai_say and fahsai_avatar, because
	 * both are dereferenced without null checks.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fahsaievent);

		// Lets the activity show over the lock screen, turn the screen on, dismiss a non-secure
		// keyguard and keep the display awake while it is visible.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        analytics = GoogleAnalytics.getInstance(FahsaiEvent.this);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);

		fahsai_say = getIntent().getExtras().getString("fahsai_say");
		fahsai_avatar = getIntent().getExtras().getString("fahsai_avatar");
		fahsai_banner_text = getIntent().getExtras().getString("fahsai_banner_text");
		fahsai_banner_link = getIntent().getExtras().getString("fahsai_banner_link");

		// The id arrives as a string. Integer.valueOf throws NumberFormatException on non-numeric
		// text, which would end onCreate.
		if (getIntent().hasExtra("fahsai_notification_id")) {
			notification_id_text = getIntent().getExtras().getString("fahsai_notification_id");
			if (notification_id_text!=null) {
				notification_id = Integer.valueOf( notification_id_text );
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
				mNotificationManager.cancel(notification_id);
			}
		}

		// Only "wear" is kept; a missing extra or any other value becomes "mobile".
		String get_call_from = "mobile";
		if ( getIntent().hasExtra("call_fahsai_from") ) {
			get_call_from = getIntent().getExtras().getString("call_fahsai_from",get_call_from);
		}

		if ( get_call_from.equals("mobile") ) {
			call_fahsai_from = "mobile";
		} else if ( get_call_from.equals("wear") ) {
			call_fahsai_from = "wear";
		} else {
			call_fahsai_from = "mobile";
		}

		// Wrapping the activity context in a Holo light dialog theme styles the AlertDialog built
		// from it.
		int dialogFeaturedHoloLight =
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar;

		int dialogNoTitle = dialogFeaturedHoloLight;

		Context dlgcxt = new ContextThemeWrapper(FahsaiEvent.this, dialogNoTitle);
		AlertDialog.Builder builder = new AlertDialog.Builder(dlgcxt);

		Dialog _dialog = new Dialog(FahsaiEvent.this);
		_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// get dialog_custom.xml view
		LayoutInflater layoutInflater = getLayoutInflater();
		View promptView = layoutInflater.inflate(R.layout.dialog_custom, null);

		// A case-sensitive check for the literal "<center>" tag centres the message text.
		if ( fahsai_say.contains("<center>") ) {
			fahsai_say_view = (TextView)promptView.findViewById(R.id.fahsai_say);
			fahsai_say_view.setGravity(Gravity.CENTER);
		}

		// set dialog_custom.xml to alertdialog builder
		builder.setView(promptView); // Add our custom view.
		final ImageView picture = promptView.findViewById(R.id.picture);
		final View picture_line = promptView.findViewById(R.id.picture_line);
		final View picture_line_empty = promptView.findViewById(R.id.picture_line_empty);

		String fahsai_say = this.fahsai_say; // The string in which we need to find img path
		// Captures the src of the first img tag, in any letter case, with a single- or
		// double-quoted value. For <IMG class="x" src='pics/a.png'>, group 1 is pics/a.png. Later
		// img tags are ignored.
		final String IMAGE_PATTERN = "<[iI][mM][gG][^>]+[sS][rR][cC]\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>"; // Regular Expression For the image path

		Pattern pattern = Pattern.compile(IMAGE_PATTERN);
		Matcher matcher = pattern.matcher(fahsai_say);
		if (matcher.find()) {
			// This give the image source paths
			picture.findViewById(R.id.picture).setVisibility(View.VISIBLE);
			picture_line.findViewById(R.id.picture_line).setVisibility(View.VISIBLE);
			picture_line_empty.findViewById(R.id.picture_line_empty).setVisibility(View.VISIBLE);
			String image_url = matcher.group(1);
			Glide.with(FahsaiEvent.this)
					.load(image_url)
					.apply(new RequestOptions()
							.placeholder(R.drawable.picture_loading)
							.error(R.drawable.picture_no_load)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.fitCenter())
					.listener( new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							return false;
						}
					})
					.into(picture);
		}else{
			picture.findViewById(R.id.picture).setVisibility(View.GONE);
			picture_line.findViewById(R.id.picture_line).setVisibility(View.GONE);
			picture_line_empty.findViewById(R.id.picture_line_empty).setVisibility(View.GONE);
		}

		// These must be assigned before bannerRun, because its callbacks change their visibility.
		BannerZone = (RelativeLayout)promptView.findViewById(R.id.BannerZone);
		banner_img = (ImageView)promptView.findViewById(R.id.banner_img);
		// getActiveNetworkInfo returns null with no active network. Any exception while starting
		// the request also leaves the banner hidden.
		final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		try {
			if (networkInfo != null && networkInfo.isConnected()) {
				BannerZone.setVisibility(View.VISIBLE);
				bannerRun("noti");
			}else{
				BannerZone.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			BannerZone.setVisibility(View.GONE);
			e.printStackTrace();
		}


		// The same TextView as fahsai_say_view. Only the local copy of fahsai_say is stripped
		// here, so the field keeps the original text.
		TextView ic_detail = (TextView)promptView.findViewById(R.id.fahsai_say);
		// ลบ img src ออกทั้งหมด ก่อน แปลงเป็นข้อความแบบ HTML
		fahsai_say = fahsai_say.replaceAll("<img.*?>", "").replaceAll("<img.*?>.*?</img>", "");
		ic_detail.setText(htmlParser.fromHtml(fahsai_say));
		ic_detail.setLinkTextColor(ContextCompat.getColor(this, R.color.textlink));
		ic_detail.setMovementMethod(LinkMovementMethod.getInstance());



		// Maps keys "a" to "q", except "e", each with optional ".gif" or "_small" suffixes, to
		// drawables. An unmatched key leaves whatever image the layout provides.
		ImageView profile_avatar_id = (ImageView) promptView.findViewById(R.id.fahsai_avatar);
		if (fahsai_avatar.equals("a") || fahsai_avatar.equals("a.gif") || fahsai_avatar.equals("a_small")) {
			profile_avatar_id.setImageResource(R.drawable.a);
		}
		if (fahsai_avatar.equals("b") || fahsai_avatar.equals("b.gif") || fahsai_avatar.equals("b_small")) {
			profile_avatar_id.setImageResource(R.drawable.b);
		}
		if (fahsai_avatar.equals("c") || fahsai_avatar.equals("c.gif") || fahsai_avatar.equals("c_small")) {
			profile_avatar_id.setImageResource(R.drawable.c);
		}
		if (fahsai_avatar.equals("d") || fahsai_avatar.equals("d.gif") || fahsai_avatar.equals("d_small")) {
			profile_avatar_id.setImageResource(R.drawable.d);
		}
		if (fahsai_avatar.equals("f") || fahsai_avatar.equals("f.gif") || fahsai_avatar.equals("f_small")) {
			profile_avatar_id.setImageResource(R.drawable.f);
		}
		if (fahsai_avatar.equals("g") || fahsai_avatar.equals("g.gif") || fahsai_avatar.equals("g_small")) {
			profile_avatar_id.setImageResource(R.drawable.g);
		}
		if (fahsai_avatar.equals("h") || fahsai_avatar.equals("h.gif") || fahsai_avatar.equals("h_small")) {
			profile_avatar_id.setImageResource(R.drawable.h);
		}
		if (fahsai_avatar.equals("i") || fahsai_avatar.equals("i.gif") || fahsai_avatar.equals("i_small")) {
			profile_avatar_id.setImageResource(R.drawable.i);
		}
		if (fahsai_avatar.equals("j") || fahsai_avatar.equals("j.gif") || fahsai_avatar.equals("j_small")) {
			profile_avatar_id.setImageResource(R.drawable.j);
		}
		if (fahsai_avatar.equals("k") || fahsai_avatar.equals("k.gif") || fahsai_avatar.equals("k_small")) {
			profile_avatar_id.setImageResource(R.drawable.k);
		}
		if (fahsai_avatar.equals("l") || fahsai_avatar.equals("l.gif") || fahsai_avatar.equals("l_small")) {
			profile_avatar_id.setImageResource(R.drawable.l);
		}
		if (fahsai_avatar.equals("m") || fahsai_avatar.equals("m.gif") || fahsai_avatar.equals("m_small")) {
			profile_avatar_id.setImageResource(R.drawable.m);
		}
		if (fahsai_avatar.equals("n") || fahsai_avatar.equals("n.gif") || fahsai_avatar.equals("n_small")) {
			profile_avatar_id.setImageResource(R.drawable.n);
		}
		if (fahsai_avatar.equals("o") || fahsai_avatar.equals("o.gif") || fahsai_avatar.equals("o_small")) {
			profile_avatar_id.setImageResource(R.drawable.o);
		}
		if (fahsai_avatar.equals("p") || fahsai_avatar.equals("p.gif") || fahsai_avatar.equals("p_small")) {
			profile_avatar_id.setImageResource(R.drawable.p);
		}
		if (fahsai_avatar.equals("q") || fahsai_avatar.equals("q.gif") || fahsai_avatar.equals("q_small")) {
			profile_avatar_id.setImageResource(R.drawable.q);
		}

		// Back presses and outside touches do not dismiss the dialog; only the two buttons close
		// it and finish the activity.
		builder.setCancelable(false);
		// Starts the splash screen as a launcher-style intent carrying the caller source, then
		// finishes so this activity is not left behind it.
		builder.setPositiveButton("เปิดใช้งานฟ้าใส",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
						Intent i = new Intent(FahsaiEvent.this ,activity_splashscreen.class);
						i.putExtra("call_fahsai_from", call_fahsai_from);
						i.setAction(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						startActivity(i);
						finish();
					}
				});


		// Closes the dialog and ends the activity without opening the app.
		builder.setNegativeButton("ปิด",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = builder.create();

		// show it
		alertDialog.show();

	}




	/**
	 * onRestoreInstanceState(): Restores the saved state of the Activity.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Adds nothing beyond the superclass. After recreation, onCreate rebuilds every field from
		// the intent rather than from saved state.
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * onSaveInstanceState(): It is used to saves any information related to current instance of activity.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/*** Activity States ***/
	/* The activity is about to become visible. */
	@Override
	public void onStart() {
		super.onStart();
	}

	/* The activity is no longer visible (it is now "stopped") */
	@Override
	public void onStop() {
		// Only delegates to the superclass; the lifecycle overrides here add no behaviour of their
		// own.
		super.onStop();
	}

}
