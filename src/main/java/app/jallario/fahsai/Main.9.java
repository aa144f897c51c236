package app.jallario.fahsai;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import androidx.core.content.FileProvider;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import io.nlopez.smartlocation.SmartLocation;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Main extends Activity implements AudioManager.OnAudioFocusChangeListener {

	/* Define variable */
	public String fahsai_command = "no";
	public String fahsai_status_voice = "yes";
	String message_fahsai_lovex = "0";
	MCrypt crypt;
	private String session_fahsai_fasttext_r = "yes";
	OkHttpClient httpClient2;
	private String autovoice = "yes";
	String appVersion2;
	private String latitude_text = "no";
	private String longitude_text = "no";
	private String show_now_province;
	ImageButton popupButton, micButton;
	String fahsai_ans_love, bannerDismissed, nowmessage,statusMessage, pendingText, imageFileName, currentAvatar, loginId, currentTag;
	EditText messageInput;
	View popupView;
	Uri cameraImageUri;
	private control_input control_input;
	BluetoothSPP bluetooth;
	ArrayList<String> chatHistory, dateHistory, avatarImages,wordList;
	List<Integer> listTypes;
	ListView chatList;
	Context appContext;
	/* End variable */

	/* Stop location updates */
	private void stopLocationUpdates(){
		Log.i("fahsai", "service_notification : หยุดการตรวจหาพิกัด");
		SmartLocation.with(Main.this).location().stop();
	}
	
	/* Update picture to gallery */
	private void updateGallery(String saved, File pictureFile, File dir) {
		long dateTaken = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.TITLE, imageFileName);
		values.put(MediaStore.Images.ImageColumns.DESCRIPTION, saved);
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
		// The path is lowercased with Locale.US so the bucket id doesn't change with the device
		// locale.
		values.put(MediaStore.Images.ImageColumns.BUCKET_ID, dir.toString().toLowerCase(Locale.US).hashCode());
		values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, dir.getName().toLowerCase(Locale.US));
		values.put("_data", dir.getAbsolutePath());
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		
		// The authority must match a FileProvider declared in the manifest, or getUriForFile
		// throws IllegalArgumentException.
		Uri priv_uri = FileProvider.getUriForFile(Main.this, "app.jallario.fahsai.provider", new File(pictureFile.getAbsolutePath()));
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, priv_uri);
		getApplicationContext().sendBroadcast(mediaScanIntent);
		showtoast("บันทึกภาพเรียบร้อยแล้วค่ะ โดยภาพจะอยู่ใน Gallery ชื่อ Fahsai ค่ะ");
	}
	
	/* Update widget */
	final void updatewidget(String status){
		// The status reaches UpdateWidget as the "updatewidget_status" extra.
		Intent toUpdateWidget = new Intent(Main.this, UpdateWidget.class);
		toUpdateWidget.putExtra("updatewidget_status",status);
		startService(toUpdateWidget);
	}
	
	/* Send the encrypted message to the server and wait for the reply */
	public void InService(Context context, ListView chatlist, ArrayList<String> chathistorya,List<Integer> listtypes, String currentavatar, ArrayList<String> avatar_image,ArrayList<String> datehistory) {
		appContext = context;
		chatList = chatlist;
		chatHistory = chathistorya;
		listTypes = listtypes;
		currentAvatar = currentavatar;
		avatarImages = avatar_image;
		dateHistory = datehistory;
		currentTag = currentTag;

		SharedPreferences fettch_user = context
				.getSharedPreferences("SHARE_NAME", 0);
		String fahsai_tag_login = fettch_user.getString("session_fahsaitag",null);
		loginId = fettch_user.getString("session_login_id", null);
		String login_name = fettch_user.getString("session_login_name",null);
		String access_token = fettch_user.getString("session_fahsai_token","0");

		currentAvatar = control_input.input_filter(currentAvatar);

		// Every missing or empty field is replaced by the same fixed string, so no field is sent
		// empty. The token's default is "0", which is not empty and is kept.
		if (currentAvatar == null || currentAvatar.equals("")) {
			currentAvatar = "wju6fgpvjkot";
		}
		if (fahsai_tag_login == null || fahsai_tag_login.equals("")) {
			fahsai_tag_login = "wju6fgpvjkot";
		}
		if (loginId == null || loginId.equals("")) {
			loginId = "wju6fgpvjkot";
		}
		if (login_name == null || login_name.equals("")) {
			login_name = "wju6fgpvjkot";
		}
		if (access_token == null || access_token.equals("")) {
			access_token = "wju6fgpvjkot";
		}

		SharedPreferences showold = context
				.getSharedPreferences("SHARE_NAME", 0);
		String LatitudeTextOld = showold.getString("session_fahsai_latitude_old","no");
		String LongitudeTextOld = showold.getString("session_fahsai_longitude_old", "no");
		// The fields are joined by one fixed separator, so their order and count make up the
		// message format. A field that contains the separator would shift every later field. A
		// null show_now_province is sent as the text "null".
		String messgae_data = currentAvatar + "jkgxjkwjuhv" + fahsai_tag_login
				+ "jkgxjkwjuhv"
				+ loginId + "jkgxjkwjuhv" + login_name + "jkgxjkwjuhv"
				+ access_token + "jkgxjkwjuhv" + latitude_text
				+ "jkgxjkwjuhv" + longitude_text + "jkgxjkwjuhv" + LatitudeTextOld
				+ "jkgxjkwjuhv" + LongitudeTextOld + "jkgxjkwjuhv" + show_now_province;

		// falls back to the plain message when encryption fails
		try {
			messgae_data = MCrypt.bytesToHex(crypt.encrypt(messgae_data));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		// This property is process-wide, not scoped to this request, and stays set after the
		// method returns.
		System.setProperty("http.keepAlive", "false");
		// Retry the request up to 7 times, waiting longer after each failed attempt
		httpClient2 = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS).writeTimeout(100, TimeUnit.SECONDS).
				readTimeout(100, TimeUnit.SECONDS).addInterceptor(new Interceptor() {
					@Override public Response intercept(Chain chain) throws IOException {
						Request request = chain.request();
						Response response = null;
						int tryCount = 1;
						Request newRequest = request.newBuilder().build();
						// Only thrown exceptions are retried. Any response that arrives, whatever
						// its HTTP status, ends the loop and is returned.
						while (tryCount <= 7 ) {
							try {
								response = chain.proceed(newRequest);
								Log.i("fahsai","พยายามทำการเชื่อมต่อครั้งที่ "+ String.valueOf(tryCount));
							} catch (Exception e) {
								// if canceled
								if("Canceled".equalsIgnoreCase(e.getMessage())){
									Log.i("fahsai","มีการยกเลิกการพยายามต่อ");
									throw e;
								}
								if(tryCount >= 7){
									Log.i("fahsai","สิ้นสุดการพยายามเชื่อมต่อ");
									throw e;
								}
								// wait before the next attempt
								try {
									Log.i("fahsai","หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
									// This runs on the OkHttp worker thread, not the UI thread. An
									// interrupt during the wait aborts the call as a
									// RuntimeException.
									Thread.sleep(2000 * tryCount);
								} catch (InterruptedException ex) {
									throw new RuntimeException(ex);
								}
								tryCount++;
								continue;
							}
							break;
						}
						return response;
					}
				}).retryOnConnectionFailure(true).build();

		final RequestBody formBody = new FormBody.Builder().add("message_data_fahsai",messgae_data).build();
		Request request = new Request.Builder()
				.url("https://www.assistant-service.example/process_mobile_20180404_code.php?version=" + appVersion2 + "&when=" + System.currentTimeMillis())
				.post(formBody).build();
		httpClient2.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				// Both callbacks run off the UI thread, so any view work is posted back with
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						errorConnectToServer();
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String reply = response.body().string();
				runOnUiThread(new Runnable() {
					public void run() {
						// A blank or whitespace-only reply counts as a failure. Any other reply
						// body is not read further here; it only readies the next command.
						if (reply.trim().isEmpty()) {
							errorConnectToServer();
						} else {
							fahsai_ready_command(appContext);
						}
					}
				});
			}
		});
	}

	/* Error send message to server */
	public void cannotConnectToServer(){
		showtoast("ไม่สามารถเชื่อมต่อกับฟ้าใสได้");
	}

	/* Check device support speech to text or not */
	public boolean checkVoiceRecognition() {
		// Check if voice recognition is present
		PackageManager pm = getPackageManager();
		// Returns true when at least one installed activity handles ACTION_RECOGNIZE_SPEECH.
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/* Convert from dp to px */
	public int convertDipToPixels(int i){
		Resources resources = this.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The result is truncated toward zero. At density 1.5, 15 dp gives 22.5, which becomes 22
		// px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,i,metrics);
	}

	/* Show a processing error reported for the server */
	public void errorConnectToServer(){
		showtoast("\u0e40\u0e01\u0e34\u0e14\u0e02\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14\u0e1a\u0e19\u0e2b\u0e19\u0e48\u0e27\u0e22\u0e1b\u0e23\u0e30\u0e21\u0e27\u0e25\u0e1c\u0e25\u0e02\u0e2d\u0e07\u0e1f\u0e49\u0e32\u0e43\u0e2a");
	}

	/* show ready message */
	public void fahsai_ready_command(final Context context){
		Log.i("fahsai","Main : Fahsai ready for new command");
		messageInput.setText("");
		statusMessage = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"SHARE_NAME", 0).edit();
		editor.putString("session_fahsai_ans_love", "no");
		editor.apply();

		// The love state is cleared both in preferences and in memory before the next command.
		fahsai_ans_love = "0";
		message_fahsai_lovex = "0";
		// The four listed commands always end with the text box re-enabled and no automatic
		// listening.
		if (fahsai_command.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e40\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a")
				|| fahsai_command.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a\u0e16\u0e3a\u0e31\u0e14\u0e3a\u0e44\u0e3a\u0e1b\u0e3a")
				|| fahsai_command
						.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a\u0e01\u0e3a\u0e48\u0e2d\u0e3a\u0e19\u0e3a\u0e2b\u0e3a\u0e19\u0e3a\u0e49\u0e32\u0e3a")
				|| fahsai_command.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a\u0e15\u0e3a\u0e48\u0e2d\u0e3a")) {
			fahsai_command = "no";
			enable_text_box("ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ");
			popupButton.setImageResource(R.drawable.ic_action_popup_use);
			disable_progressbar();
		} else {
			// Listening restarts automatically only when both voice mode and autovoice are "yes".
			// Without voice mode, focus returns to the text box instead.
			if (fahsai_status_voice.equals("yes")) {
				if (autovoice.equals("yes")) {
					popupButton
							.setImageResource(R.drawable.ic_action_popup_nouse);
					disable_progressbar();
					starttalk();
				} else {
					enable_text_box("ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ");
					popupButton
							.setImageResource(R.drawable.ic_action_popup_use);
					disable_progressbar();
				}
			} else {
				enable_text_box("ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ");
				popupButton.setImageResource(R.drawable.ic_action_popup_use);
				disable_progressbar();
				messageInput.requestFocus();
			}
		}
	}

	/* Text to Speech */
	public void fahsai_speak(String text) {
		bannerDismissed = "yes";
		Intent speakfahsai = new Intent(this, activity_texttospeech.class);
		speakfahsai.putExtra("fahsai_text_speak", text);
		// NEW_TASK and EXCLUDE_FROM_RECENTS keep the speech screen out of the recent-apps list.
		speakfahsai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		speakfahsai.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(speakfahsai);
	}

	/* Method gets a directory inside DCIM */
	public File getAlbumStorageDir(String albumName) {
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), albumName);
		// mkdirs also returns false when the directory already exists, so its result is not used
		// as a failure signal.
		file.mkdirs();
		return file;
	}

	/* Get screen shot */
	public void getScreenShot() {
		View rootView = findViewById(android.R.id.content).getRootView();
		rootView.setDrawingCacheEnabled(true);
		// The bitmap is copied before the drawing cache is turned off, because turning it off
		// releases the cache.
		Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
		rootView.setDrawingCacheEnabled(false);
		
		Calendar c = Calendar.getInstance();
		// The names have one-second resolution, so two captures within the same second get the
		// same name.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss", new Locale("th", "TH"));
		String formattedDate = df.format(c.getTime());
		store(bitmap, "Fahsai_Screenshot_" + formattedDate, "screenshot");
	}
	
	/* Handle results of the camera, speech recognition, QR scanner and Bluetooth */
	@Override
	public void onActivityResult(int uploadRequestCode, int resultCode, Intent data) {
		ContentResolver cr = this.getContentResolver();
		// Request code 100 is the camera. The image is read back from cameraImageUri, which must
		// still hold the URI given at launch.
		if (uploadRequestCode == 100 && resultCode == RESULT_OK)  {
			try {
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, cameraImageUri);
				
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss", new Locale("th", "TH"));
				String formattedDate = df.format(c.getTime());
				store(bitmap, "Fahsai_Camera_" + formattedDate, "camera");
				
			} catch (IOException e) {
				showtoast("ขออภัยค่ะ พบปัญหาบางอย่าง ไม่สามารถถ่ายรูปให้ได้ค่ะ");
				e.printStackTrace();
			}
		}
		
		if (uploadRequestCode == 1234 && resultCode == RESULT_OK) {
			Log.i("fahsai","onActivityResult : การใช้งานคำสั่งเสียงของ Google");
			ArrayList<String> text_matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Only the first recognition match is used. RecognizerIntent lists matches best first.
			String text_matches_get = (text_matches.get(0)).toString();
			String text_matches_trimmed = text_matches_get.toString().trim();
			
			if (text_matches_get.toString().length() > 0) {
				statusMessage = "ฟ้าใสกำลังฟังอยู่...";
			} else {
				statusMessage = "ฟ้าใสไม่ได้ยินเสียงใดๆเลย";
			}

			messageInput.setText(text_matches_trimmed);
			session_fahsai_fasttext_r = getApplicationContext()
					.getSharedPreferences("SHARE_NAME", 0).getString(
							"session_fahsai_fasttext", "yes");
			// In fast-text mode the recognised text is sent straight away. Otherwise the cursor is
			// left at the end of the text for editing.
			if (session_fahsai_fasttext_r.equals("yes")) {
				if (messageInput.getText().toString().length() > 0) {
					statusMessage = "กรุณารอสักครู่...";
					disable_text_box("ฟ้าใสกำลังประมวลผล");
					sendMessage(messageInput.getText().toString(),
							"you.png");
					nowmessage = messageInput.getText().toString();
					nowmessage = control_input.input_filter(nowmessage);
				}
			} else {
				messageInput.requestFocus();
				messageInput.setSelection(messageInput.getText().length());
			}
		}
		// parseActivityResult returns null for request codes that don't belong to the scanner, so
		// this block is skipped for the camera, speech and Bluetooth results.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(uploadRequestCode, resultCode, data);
        if (scanResult != null) {
            // handle scan result
            if(scanResult.getContents() != null &&  ! scanResult.getContents().trim().equals("")){
                String text_qr = scanResult.getContents().trim();

				// Append the text into messageInput.
                String set_text = "";
                if(messageInput.getText().toString() != null){
                    set_text = messageInput.getText().toString()+text_qr;
                }else{
                    set_text = text_qr;
                }

                set_text = set_text.trim();
                // Invisible format characters (Unicode category Cf) are removed from the combined
                // text.
                set_text = set_text.replaceAll("[\\p{Cf}]", "");
                // The length check uses the scanned text alone, not the combined input.
                int text_len = text_qr.length();

				// if fahsai qr code : execute the code!
				if(text_qr.contains("FSCODE") && text_len==16){
					messageInput.setText(text_qr);
					messageInput.requestFocus();
					messageInput.setSelection(messageInput.getText().length());
					micButton.performClick();
				}else{


					// fahsai deep link
					if(text_qr.contains("www.assistant-service.example/dpl")){
						Uri url_to_open = Uri.parse(text_qr);
						if(url_to_open!=null){
							String d = url_to_open.getQueryParameter("d");
							String t = url_to_open.getQueryParameter("t");

							// The deep link opens only when both "d" and "t" are present and
							// non-empty. Otherwise the URL text is appended to the input like any
							// other code.
							if(d!= null && !d.isEmpty() && t != null && !t.isEmpty()){
								Intent deeplink_ex = new Intent(this, activity_deeplink.class);
								deeplink_ex.putExtra("d",d);
								deeplink_ex.putExtra("t",t);
								startActivity(deeplink_ex);
								return; //deeplink end
							}
						}
					}

					//if other qr code : add to messageTextBox
					messageInput.setText(set_text);
					messageInput.requestFocus();
					messageInput.setSelection(messageInput.getText().length());
				}

			}else{
				Log.i("fahsai","ไม่พบข้อความใดๆจากการ Scan QR Code");
			}
		}

		// Request code 384 passes the picked device data to the Bluetooth connection.
		if(uploadRequestCode == 384 && resultCode == RESULT_OK) {
			bluetooth.connect(data);
		}
	}

	/* Audio focus changes are ignored */
	@Override
	public void onAudioFocusChange(int focusChange) {
	}

	/* Handle back button pressed */
	@Override
	public void onBackPressed() {
		// Back closes an open popup first and leaves the activity only when no popup is shown.
		if(popupView.getVisibility() == View.VISIBLE) {
			hideView(popupView,"exit","-");
			popupButton.setImageResource(R.drawable.ic_action_popup_use);
		} else {
			super.onBackPressed();
		}
	}

	/* Resize the chat view when changing orientation*/
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Get the new orientation
		final int orientation = getResources().getConfiguration().orientation;
		// Check the orientation
		if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_LANDSCAPE) { resizeChatLog(); }
		super.onConfigurationChanged(newConfig);
	}
}
