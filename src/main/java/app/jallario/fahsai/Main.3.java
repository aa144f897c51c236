package app.jallario.fahsai;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

public class Main extends Activity implements AudioManager.OnAudioFocusChangeListener{
    MCrypt crypt;
    OkHttpClient httpClient2;
    public String fahsai_command = "no";
    private String body;
    String bannerStatus,bannerToken,bannerImage,bannerText,bannerSite,bannerType,bannerMode,bannerLimitText;
    String httpClient,gpsStatusSeparator,pendingText,bannerCloseStatus,bannerPopupStatus,fahsaiStatusText;
    int bannerDelaySeconds;
    RelativeLayout bannerLayout,bannerZone2;

    private void MailShow(String namePname,String namePerson_tag){
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        SharedPreferences.Editor editor;
        String email_contact = null;
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Uri uri_Email = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        ContentResolver cr = getContentResolver();
        // The name is passed as the LIKE argument with no wildcards added, so it matches whole
        // display names unless it contains % or _ itself.
        Cursor cursor = cr.query(uri, null, ContactsContract.Contacts.DISPLAY_NAME+" like ?", new String[]{namePname}, null);
        // No matching contact goes to the outer else (avatar b.gif). A match with no e-mail row
        // goes to the inner else (k.gif).
        if (cursor.getCount() > 0) {
            System.out.print("\u0e04\u0e49\u0e19\u0e1e\u0e1a\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e08\u0e32\u0e01\u0e2a\u0e21\u0e38\u0e14\u0e42\u0e17\u0e23\u0e28\u0e31\u0e1e\u0e17\u0e4c");
            while (cursor.moveToNext()) {
                String contact_id = cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts._ID ));
                String name = cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME ));
                Cursor emailCursor = cr.query(uri_Email, null,ContactsContract.CommonDataKinds.Email.CONTACT_ID +" = ?", new String[]{contact_id}, null);
                while (emailCursor .moveToNext()) {
                    // Each row overwrites the last, so the address kept is the final e-mail of the
                    // final matching contact.
                    email_contact = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                }
                emailCursor.close();
            }
            if(email_contact != null){
                // Tag "1" stores a follow-up prompt and a command that carries the address. Any
                // other tag shows the address directly as a mailto link.
                if(namePerson_tag.equals("1")){
                    editor = settings.edit();
                    editor.putString("session_fahsai_ans_status", "yes");
                    editor.putString("session_fahsai_ans_message", "\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e23\u0e30\u0e1a\u0e38\u0e2b\u0e31\u0e27\u0e40\u0e23\u0e37\u0e48\u0e2d\u0e07\u0e27\u0e48\u0e32\u0e2d\u0e30\u0e44\u0e23\u0e04\u0e30?<br><br><small>\u0e2a\u0e48\u0e07\u0e16\u0e36\u0e07 : "+email_contact+"</small><br><br><font color='#999999'><small>\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01\u0e01\u0e32\u0e23\u0e2a\u0e48\u0e07 E-mail \u0e44\u0e14\u0e49\u0e42\u0e14\u0e22\u0e01\u0e32\u0e23\u0e2a\u0e31\u0e48\u0e07\u0e27\u0e48\u0e32 \u0e22\u0e01\u0e40\u0e25\u0e34\u0e01</small></font>");
                    editor.putString("session_fahsai_ans_tag", Data_Mail_Encryption("\u0e15\u0e3a\u0e49\u0e2d\u0e3a\u0e07\u0e3a\u0e01\u0e3a\u0e32\u0e3a\u0e23\u0e3a\u0e2b\u0e3a\u0e31\u0e27\u0e3a\u0e40\u0e3a\u0e23\u0e3a\u0e37\u0e48\u0e2d\u0e3a\u0e07\u0e3a\u0e40\u0e3a\u0e21\u0e3a\u0e25\u0e3a_\u0e2a\u0e3a\u0e48\u0e07\u0e3a\u0e40\u0e3a\u0e21\u0e3a\u0e25\u0e3a_"+email_contact));
                    fahsai_command = Data_Mail_Encryption("\u0e15\u0e3a\u0e49\u0e2d\u0e3a\u0e07\u0e3a\u0e01\u0e3a\u0e32\u0e3a\u0e23\u0e3a\u0e2b\u0e3a\u0e31\u0e27\u0e3a\u0e40\u0e3a\u0e23\u0e3a\u0e37\u0e48\u0e2d\u0e3a\u0e07\u0e3a\u0e40\u0e3a\u0e21\u0e3a\u0e25\u0e3a_\u0e2a\u0e3a\u0e48\u0e07\u0e3a\u0e40\u0e3a\u0e21\u0e3a\u0e25\u0e3a_"+email_contact);
                    editor.putString("session_fahsai_ans_avatar", "h.gif");
                    editor.putString("session_fahsai_ans_love", "no");
                    editor.apply();
                }else{
                    editor  = settings.edit();
                    editor.putString("session_fahsai_ans_status", "yes");
                    editor.putString("session_fahsai_ans_message", "E-mail \u0e02\u0e2d\u0e07 "+namePname+" \u0e04\u0e37\u0e2d <a href='mailto:"+email_contact+"'>"+email_contact+"</a>");
                    editor.putString("session_fahsai_ans_tag", "\u0e44\u0e3a\u0e14\u0e3a\u0e49\u0e02\u0e3a\u0e49\u0e2d\u0e3a\u0e21\u0e3a\u0e39\u0e25\u0e3a\u0e21\u0e3a\u0e32\u0e3a\u0e41\u0e3a\u0e25\u0e3a\u0e49\u0e27\u0e3a\u0e04\u0e3a\u0e48\u0e30\u0e3a");
                    fahsai_command = Data_Mail_Encryption("\u0e44\u0e3a\u0e14\u0e3a\u0e49\u0e02\u0e3a\u0e49\u0e2d\u0e3a\u0e21\u0e3a\u0e39\u0e25\u0e3a\u0e21\u0e3a\u0e32\u0e3a\u0e41\u0e3a\u0e25\u0e3a\u0e49\u0e27\u0e3a\u0e04\u0e3a\u0e48\u0e30\u0e3a");
                    editor.putString("session_fahsai_ans_avatar", "c.gif");
                    editor.putString("session_fahsai_ans_love", "no");
                    editor.apply();
                }
            }else{
                editor = settings.edit();
                editor.putString("session_fahsai_ans_status", "yes");
                editor.putString("session_fahsai_ans_message", "\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22\u0e04\u0e48\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e44\u0e21\u0e48\u0e1e\u0e1a\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25 E-mail \u0e02\u0e2d\u0e07 "+namePname+" \u0e08\u0e32\u0e01\u0e2a\u0e21\u0e38\u0e14\u0e42\u0e17\u0e23\u0e28\u0e31\u0e1e\u0e17\u0e4c\u0e04\u0e48\u0e30");
                editor.putString("session_fahsai_ans_tag", "\u0e02\u0e3a\u0e2d\u0e3a\u0e2d\u0e3a\u0e20\u0e3a\u0e31\u0e22\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30");
                fahsai_command = "\u0e02\u0e3a\u0e2d\u0e3a\u0e2d\u0e3a\u0e20\u0e3a\u0e31\u0e22\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30";
                editor.putString("session_fahsai_ans_avatar", "k.gif");
                editor.putString("session_fahsai_ans_love", "no");
            }
            editor.apply();
        }else{
            editor = settings.edit();
            editor.putString("session_fahsai_ans_status", "yes");
            editor.putString("session_fahsai_ans_message", "\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22\u0e04\u0e48\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e44\u0e21\u0e48\u0e1e\u0e1a\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25 "+namePname+" \u0e08\u0e32\u0e01\u0e2a\u0e21\u0e38\u0e14\u0e42\u0e17\u0e23\u0e28\u0e31\u0e1e\u0e17\u0e4c\u0e04\u0e48\u0e30");
            editor.putString("session_fahsai_ans_tag", "\u0e02\u0e3a\u0e2d\u0e3a\u0e2d\u0e3a\u0e20\u0e3a\u0e31\u0e22\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30");
            fahsai_command = "\u0e02\u0e3a\u0e2d\u0e3a\u0e2d\u0e3a\u0e20\u0e3a\u0e31\u0e22\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30";
            editor.putString("session_fahsai_ans_avatar", "b.gif");
            editor.putString("session_fahsai_ans_love", "no");
            editor.apply();
        }
    }

    /**
     * Adds the permission to permissionsList when it is not yet granted. Returns false only when
     * it is missing and no rationale should be shown. Below API 23 nothing is added and the result
     * is always true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    /**
     * Hides both banner views and sets mode "0" and the closed flag before resizing the chat log,
     * so the resize runs after the banner has left the layout.
     */
    private void bannerClose(){
        bannerLayout.setVisibility(View.GONE);
        bannerZone2.setVisibility(View.GONE);
        bannerMode = "0";
        bannerCloseStatus="yes";
        resizeChatLog();
    }

    private void bannerRun(final String mode){
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        final String session_login_id = settings.getString("session_login_id", "0");
        String session_fahsai_latitude = settings.getString("session_fahsai_latitude", "no");
        String session_fahsai_longitude = settings.getString("session_fahsai_longitude", "no");
        String session_fahsai_now_province = settings.getString("session_fahsai_now_province", "no");
        // Builds the request payload. The chars 'j','k','g','x','j','k','w','j','u','h','v' spell
        // the separator "jkgxjkwjuhv" that the response is split on. Field order is login id,
        // latitude, longitude, province, mode. Unset preferences send "0" for the id and "no" for
        // the others.
        String fahsai_datasend = session_login_id+'j'+'k'+'g'+'x'+'j'+'k'+'w'+'j'+'u'+'h'+'v'+session_fahsai_latitude+'j'+'k'+'g'+'x'+'j'+'k'+'w'+'j'+'u'+'h'+'v'+session_fahsai_longitude+'j'+'k'+'g'+'x'+'j'+'k'+'w'+'j'+'u'+'h'+'v'+session_fahsai_now_province+'j'+'k'+'g'+'x'+'j'+'k'+'w'+'j'+'u'+'h'+'v'+mode;
        try {
            // If encryption throws, the plain joined string stays in fahsai_datasend and is posted
            // as is.
            fahsai_datasend = MCrypt.bytesToHex(crypt.encrypt(fahsai_datasend));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("fahsai", "Main : fahsai_datasend = "+fahsai_datasend);
        System.setProperty("http.keepAlive", "false");
        httpClient2 = new OkHttpClient.Builder()
            .connectTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .addInterceptor(new Interceptor() {
                // Retries the request up to 7 times, waiting a little longer after each failure
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response response = null;
                    Request request = chain.request().newBuilder().build();
                    // Up to 7 attempts with a pause of 2000*cf ms after each failed one: 2, 4, 6,
                    // 8, 10 and 12 s, so at most 42 s of waiting before the last try. This is on
                    // top of the 100 s timeouts per attempt.
                    for (int cf = 1; cf <= 7; cf++) {
                        try {
                            response = chain.proceed(request);
                            Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ "+cf);
                            break; //now we are connected
                        } catch (Exception e) {
                            // A cancelled call is rethrown at once so that cancelling is never
                            // turned into further retries.
                            if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                throw e;
                            }
                            // The seventh failure is rethrown to the caller, so the loop only
                            // leaves with a non-null response or an exception.
                            if (cf >= 7) {
                                Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                throw e;
                            }
                            try {
                                Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                Thread.sleep(2000*cf);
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
                .add("fahsai_datasend", fahsai_datasend)
                .build();

        // The current time in the "when" parameter makes every request URL distinct.
        Request request = new Request.Builder()
            .url("https://www.assistant-service.example/banner_view.php?when="+System.currentTimeMillis())
            .post(formBody)
            .build();

        httpClient2.newCall(request).enqueue((new Callback() {
            void handleBannerResponse(final String responseBody) {
                // OkHttp delivers callbacks on a background thread, and the banner views and
                // fields below are touched here, so this work runs on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
                        String message_fahsai_rub = null;
                        try {
                            JSONObject jObject = new JSONObject(responseBody);
                            message_fahsai_rub = jObject.getString("message_fahsai_rub");
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON or lacks "message_fahsai_rub" hides the
                            // banner instead of showing stale fields.
                            bannerClose();
                            return;
                        }
                        try {
                            message_fahsai_rub = new String(crypt.decrypt(message_fahsai_rub));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The decrypted reply uses the same separator and is read as at least 8
                        // fields: status, token, image, text, site, type, mode and a number of
                        // seconds.
                        String[] responseArray = message_fahsai_rub.split("jkgxjkwjuhv");
                        bannerStatus = responseArray[0].trim();
                        bannerToken = responseArray[1].trim();
                        bannerImage = responseArray[2].trim();
                        bannerText = responseArray[3].trim();
                        bannerSite =  responseArray[4].trim();
                        bannerType = responseArray[5].trim();
                        bannerMode = responseArray[6].trim();
                        bannerLimitText =  responseArray[7].trim();
                        // The eighth field must be a plain integer such as "5". It becomes
                        // bannerDelaySeconds.
                        bannerDelaySeconds = Integer.valueOf(bannerLimitText);
                        // Builds the click-through payload in this order: token, the literal '2',
                        // gpsStatusSeparator, login id, site. The same separator is used, and the
                        // result is hex-encoded into the redirect URL.
                        httpClient = bannerToken+'j'+'k'+'g'+'x'+'j'+'k'+'w'+'j'+'u'+'h'+'v'+'2'+'j'+'k'+'g'+'x'+'j'+'k'+'w'+'j'+'u'+'h'+'v'+gpsStatusSeparator+'j'+'k'+'g'+'x'+'j'+'k'+'w'+'j'+'u'+'h'+'v'+session_login_id+'j'+'k'+'g'+'x'+'j'+'k'+'w'+'j'+'u'+'h'+'v'+bannerSite;
                        try {
                            httpClient = MCrypt.bytesToHex(crypt.encrypt(httpClient));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fahsaiStatusText = "https://www.assistant-service.example/redirect_banner.php?data="+httpClient;
                        if(bannerStatus.equals("yes")) {
                            banner_show();
                            if (mode.equals("popup")) {
                                bannerPopupStatus = "yes";
                            }
                        }else{
                            // When no popup banner is available, this marks the popup as handled
                            // and asks again in "topbottom" mode. Only a failed non-popup request
                            // closes the banner.
                            if (mode.equals("popup")) {
                                bannerPopupStatus = "yes";
                                bannerRun("topbottom");
                            } else {
                                bannerPopupStatus = "no";
                                bannerClose();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                okHttpClient_close();
                bannerClose();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        handleBannerResponse(response.body().string());
                    }catch (IOException e) {
                        bannerClose();
                    }finally {
                        // Closed in finally so the body is released even when reading it throws.
                        response.body().close();
                    }
                }else{
                    bannerClose();
                }
                // The client is closed after every response, successful or not. onFailure does the
                // same.
                okHttpClient_close();
            }//onResponse
        }));
    }

    ArrayList<String> wordList,dateHistory;
}
