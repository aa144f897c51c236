package app.jallario.fahsai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import java.io.IOException;
import java.util.ArrayList;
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

public class Main extends Activity implements AudioManager.OnAudioFocusChangeListener {
    private MediaPlayer mPlayer;
    protected AudioManager audioManager;
    private String latitude_text = "no", longitude_text = "no";
    String statusText, bannerMode, loginId, queryText;
    View popupView;
    ImageButton popupButton;
    ImageView avatarImage, bannerImage2;
    int scrollOffset, chatScrollPosition, typingLineCount, retryCount;
    RelativeLayout chatLayout;
    ViewGroup.LayoutParams chatZoneParams, chatZoneParamsAlt;
    ArrayList<String> wordList;
    ListView listView;

    ImageButton micButton;
    EditText messageInput;
    String pendingText;

    private ProgressDialog dialogwait;
    OkHttpClient httpClient2;
    private Intent intent;

    private String body;


    private void hideView(final View view, final String type, final String sayno) {
        // Nothing happens unless the popup is showing, so calling this twice runs the fade once.
        if (popupView.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadeout);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                    // "click" puts sayno in the input box and sends it through the mic button, but
                    // only when sayno is non-empty. The popup icon then changes to the unused
                    // state.
                    if (type.equals("click")) {
                        popupView.setVisibility(View.GONE);
                        messageInput.setText(sayno);
                        if (messageInput.getText().toString().length() > 0) {
                            micButton.performClick();
                        }
                        popupButton.setImageResource(R.drawable.ic_action_popup_nouse);
                    } else if (type.equals("voice")) {
                        popupView.setVisibility(View.GONE);
                        popupButton.setImageResource(R.drawable.ic_action_popup_use);
                        // "voice" starts speech input through the same button the user would
                        // press.
                        micButton.performClick();
                    } else if (type.equals("textbox")) {
                        popupView.setVisibility(View.GONE);
                        popupButton.setImageResource(R.drawable.ic_action_popup_use);
                        messageInput.requestFocus();
                        InputMethodManager imgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imgr != null) {
                            imgr.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                        // The cursor goes to the end of the existing text so typing appends to it.
                        messageInput.setSelection(messageInput.getText().length());
                    } else {
                        // "exit" and any other type just close the popup
                        popupView.setVisibility(View.GONE);
                        popupButton.setImageResource(R.drawable.ic_action_popup_use);
                    }
                }
            });
            // The view is hidden only in onAnimationEnd, so the fade-out stays visible.
            view.startAnimation(anim);
        }
    }

    final void okHttpClient_close() {
        Log.i("fahsai", "ปิดการเชื่อมต่อ okHttpClient");
        // This only evicts the pool of the client httpClient2 holds at that moment, which is the
        // one built by the latest sendGPSname or sendReportBug call.
        httpClient2.connectionPool().evictAll();
    }

    private void playSpeechReadyTone() {
        //Mute the microphone while the ready tone plays
        audioManager.setMicrophoneMute(true);

        MediaPlayer newplayer = MediaPlayer.create(this, R.raw.fahsai_ready_order);
        newplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                audioManager.setMicrophoneMute(false);
            }
        });
        newplayer.start();
    }

    final void playsound(int yourmp3) {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SHARE_NAME", 0);
        // Sound plays only when the setting is "yes" and vibration is off. If the setting has
        // never been saved, it counts as "yes".
        if (settings.getString("session_fahsai_soundset", "yes").equals("yes") && !checkVibrationIsOn(this)) {
            // Only one player exists at a time. Releasing a player mid-play skips its completion
            // listener, so the new player's listener makes the sound_enable call.
            if (mPlayer != null) {
                if (mPlayer.isPlaying() || mPlayer.isLooping()) {
                    mPlayer.stop();
                }
                mPlayer.release();
                mPlayer = null;
            }

            mPlayer = MediaPlayer.create(this, yourmp3);

            // sound_disable runs before playback starts and is undone only when playback
            // completes.
            sound_disable();

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The field is cleared so the next playsound call does not release this player
                    // a second time.
                    mPlayer.release();
                    mPlayer = null;

                    //Enable speaker sound again
                    sound_enable();
                }
            });
            mPlayer.start();
        }
    }

    private void processStopService(String action) {
        Log.d("fahsai", "Stop Service");
        NotificationManager nManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // The notification is cancelled before the service is stopped. The intent carries the
        // given action as a category.
        nManager.cancel(88888);
        Intent intent = new Intent(getApplicationContext(), CallFahsaiService.class);
        intent.addCategory(action);
        stopService(intent);
    }

    private void sendGPSname(String address_text) {
        dialogwait = new ProgressDialog(Main.this);
        dialogwait.show();
        // The custom layout is set after show(), because showing a ProgressDialog builds its
        // default content, which would replace a layout set earlier.
        dialogwait.setContentView(R.layout.dialog_loading);
        // The dialog cannot be dismissed by the user, so each outcome path below dismisses it
        // itself.
        dialogwait.setCancelable(false);

        // Fields joined with a fixed separator, then encrypted and hex encoded
        String str_secret = loginId + "jkgxjkwjuhv" + queryText + "jkgxjkwjuhv" + latitude_text + "jkgxjkwjuhv" + longitude_text + "jkgxjkwjuhv" + address_text;

        MCrypt mcrypt = new MCrypt();
        try {
            str_secret = MCrypt.bytesToHex(mcrypt.encrypt(str_secret));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.setProperty("http.keepAlive", "false");

        //ตั้งค่า okHttpClient
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(100, TimeUnit.SECONDS);
        builder.writeTimeout(100, TimeUnit.SECONDS);
        builder.readTimeout(100, TimeUnit.SECONDS);
        builder.addInterceptor(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = null;
                Request request = chain.request().newBuilder().build();
                boolean responseOK = false;
                int tryCount    = 0;
                // Up to 7 attempts in total. A successful proceed ends the loop, and every other
                // exit throws, so the method never returns a null response.
                while (!responseOK && tryCount < 7) {

                    try {

                        response = chain.proceed(request);
                        Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ "+(tryCount+1));
                        responseOK = true;

                    }catch (Exception e) {
                        // A cancelled call is recognised only by its exception message. It is
                        // rethrown at once, so it does not wait or retry.
                        if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                            Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                            throw e;
                        }
                        if ( (tryCount+1) >= 7) {
                            Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                            throw e;
                        }
                        try {
                            Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                            // Waits grow linearly: 2 s after the first failure, then 4, 6, 8, 10
                            // and 12 s. That adds up to 42 s of sleep before the seventh failure
                            // is rethrown, plus up to 100 s per timeout on each attempt.
                            Thread.sleep((tryCount+1) * 2000);
                        } catch (InterruptedException ee) {
                            // The interrupt is rethrown as an unchecked exception, so it skips the
                            // retry count and leaves intercept without a response.
                            throw new RuntimeException(ee);
                        }
                        tryCount++;
                    }
                }
                return response;
            }

        });
        // OkHttp may also retry on its own inside each chain.proceed, so one pass of the loop
        // above can cover several connection attempts.
        builder.retryOnConnectionFailure(true);
        // A new client replaces httpClient2 on every send, so okHttpClient_close acts on this
        // client only until the next send.
        httpClient2 = builder.build();

        // Create request for remote resource.
        long currentTimeMillis = System.currentTimeMillis();

        RequestBody formBody = new FormBody.Builder().add("fahsai_datasend", str_secret).build();
        // The millisecond timestamp makes each request URL distinct.
        Request req = new Request.Builder().url("https://www.chatapp.example/location_add_20190326.php?type=1&when=" + currentTimeMillis).post(formBody).build();


        // Callbacks run off the UI thread, so every dialog, toast and activity change below goes
        // through runOnUiThread.
        httpClient2.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                okHttpClient_close();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (dialogwait.isShowing()) {
                            dialogwait.dismiss();
                        }
                        showtoast("ขอโทษนะคะ กรุณาตรวจสอบการเชื่อมต่อ Internet ด้วยค่ะ");
                        // On any failure the user is sent to the home screen and this activity
                        // finishes. The send is not retried from here.
                        Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
                        mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mHomeIntent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(mHomeIntent);
                        finish();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) {

                if (response.isSuccessful()) {

                    try {
                        // string() reads the whole body. The finally block still closes it, and it
                        // also runs when reading throws.
                        final String responseData = response.body().string();
                        handleResponse(responseData);
                    } catch (IOException ex) {
                        ex.printStackTrace();

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (dialogwait.isShowing()) {
                                    dialogwait.dismiss();
                                }
                                showtoast("ขอโทษนะคะ พบปัญหาการจัดส่งข้อมูลไปยัง Server ของฟ้าใสค่ะ");
                                Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
                                mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mHomeIntent.addCategory(Intent.CATEGORY_HOME);
                                startActivity(mHomeIntent);
                                finish();
                            }
                        });
                    } finally {
                        response.body().close();
                    }
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (dialogwait.isShowing()) {
                                dialogwait.dismiss();
                            }
                            showtoast("ขอโทษนะคะ พบปัญหาบน Server ของฟ้าใสค่ะ");
                            Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
                            mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mHomeIntent.addCategory(Intent.CATEGORY_HOME);
                            startActivity(mHomeIntent);
                            finish();
                        }
                    });
                }
                okHttpClient_close();

            }

            void handleResponse(final String responseBody) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            // A missing message_textsayno or message_status key throws
                            // JSONException, which ends in the generic error toast.
                            JSONObject responseObject = new JSONObject(responseBody);
                            String message_textsayno = responseObject.getString("message_textsayno");
                            String message_status = responseObject.getString("message_status");

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(Main.this, android.R.style.Theme_Holo_Light));

                            // A status of "no" shows a blocking alert with the server's text, and
                            // "yes" shows it only as a toast.
                            if (message_status.equals("no")) {
                                if (dialogwait.isShowing()) {
                                    dialogwait.dismiss();
                                }
                                alertDialogBuilder.setTitle("ขออภัย");
                                alertDialogBuilder.setPositiveButton("ปิด", null);
                                alertDialogBuilder.setMessage(message_textsayno);
                                alertDialogBuilder.show();
                            }
                            if (message_status.equals("yes")) {
                                if (dialogwait.isShowing()) {
                                    dialogwait.dismiss();
                                }
                                showtoast(message_textsayno);
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();

                            if (dialogwait.isShowing()) {
                                dialogwait.dismiss();
                            }
                            showtoast("ขอโทษนะคะ พบปัญหาในการแสดงข้อมูลจาก Server ของฟ้าใสค่ะ");

                        }
                    }
                });
            }
        });
    }

    private void resizeChatLog() {

        int myheight = convertDipToPixels(55);

        // bannerMode must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (bannerMode) {

            case "1": {
                final ViewTreeObserver vto = avatarImage.getViewTreeObserver();
                // Measured sizes are zero until layout has run, so the margins are set just before
                // the first draw.
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself, so the margins are computed once per
                        // resizeChatLog call. Returning true lets that frame draw.
                        avatarImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        scrollOffset = avatarImage.getMeasuredHeight();
                        chatScrollPosition = avatarImage.getMeasuredWidth();
                        ((RelativeLayout.LayoutParams) chatZoneParams).setMargins(0, scrollOffset, 0, myheight);
                        chatLayout.requestLayout();
                        return true;
                    }
                });
                break;
            }
            case "2": {
                final ViewTreeObserver vto = bannerImage2.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        bannerImage2.getViewTreeObserver().removeOnPreDrawListener(this);
                        typingLineCount = bannerImage2.getMeasuredHeight();
                        retryCount = bannerImage2.getMeasuredWidth();
                        // The bottom margin clears the banner plus the 55 dp bar. At density 2, 55
                        // dp is 110 px, so a 200 px banner gives 310 px.
                        int myoffset = myheight + typingLineCount;
                        ((RelativeLayout.LayoutParams) chatZoneParamsAlt).setMargins(0, 0, 0, myoffset);
                        chatLayout.requestLayout();
                        return true;
                    }
                });
                break;
            }
            // With no banner, only the 55 dp bottom margin is reserved.
            default:
                ((RelativeLayout.LayoutParams) chatZoneParamsAlt).setMargins(0, 0, 0, myheight);
                chatLayout.requestLayout();
                break;
        }
    }

    final void sendReportBug(String fahsai_datasend) {
        System.setProperty("http.keepAlive", "false");

        //ตั้งค่า okHttpClient
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(100, TimeUnit.SECONDS);
        builder.writeTimeout(100, TimeUnit.SECONDS);
        builder.readTimeout(100, TimeUnit.SECONDS);
        // Same retry policy as in sendGPSname: 7 attempts with waits of 2 to 12 s. It runs on
        // OkHttp's dispatcher thread because the call is enqueued, so the sleeps never block the
        // UI thread.
        builder.addInterceptor(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = null;
                Request request = chain.request().newBuilder().build();
                boolean responseOK = false;
                int tryCount    = 0;
                while (!responseOK && tryCount < 7) {

                    try {

                        response = chain.proceed(request);
                        Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ "+(tryCount+1));
                        responseOK = true;

                    }catch (Exception e) {
                        if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                            Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                            throw e;
                        }
                        if ( (tryCount+1) >= 7) {
                            Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                            throw e;
                        }
                        try {
                            Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                            Thread.sleep((tryCount+1) * 2000);
                        } catch (InterruptedException ee) {
                            throw new RuntimeException(ee);
                        }
                        tryCount++;
                    }
                }
                return response;
            }

        });
        builder.retryOnConnectionFailure(true);
        httpClient2 = builder.build();

        // Create request for remote resource.
        long currentTimeMillis = System.currentTimeMillis();

        // The report text is sent as given, without encryption.
        RequestBody formBody = new FormBody.Builder().add("fahsai_datasend", fahsai_datasend).build();
        Request req = new Request.Builder().url("https://www.chatapp.example/save_bug_report.php?when=" + currentTimeMillis).post(formBody).build();

        httpClient2.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                okHttpClient_close();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.i("fahsai", "พบปัญหาในการส่งรายงาน Bug");
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) {
                // Report outcomes are only logged. A failed report never shows anything to the
                // user.
                if (response.isSuccessful()) {
                    Log.i("fahsai", "ทำการส่งรายงาน Bug เสร็จสมบูรณ์");
                    response.body().close();
                }else{
                    Log.i("fahsai", "พบปัญหาในการส่งรายงาน Bug");
                }
                okHttpClient_close();
            }
        });
    }

}
