package app.jallario.fahsai;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Main extends Activity implements AudioManager.OnAudioFocusChangeListener{
    Uri cameraImageUri;

    private String googlesearchstatus = "yes";
    private String autovoice = "yes";
    private String fahsai_ui_status = "yes";
    private String fix_bug_btn = "no";
    private String languagePref = "th";

    private control_alarm alarm;
    private control_input control_input;

    private String body;
    private String from;

    String loginId;

    OkHttpClient httpClient2;
    MCrypt crypt;

    String appVersion2;

    ImageButton micButton;
    ImageButton popupButton;
    EditText messageInput;

    ArrayList<String> matchList;
    ArrayList<String> stringList;
    String currentText;

    protected SpeechRecognizer speechRecognizer;
    private boolean performingSpeechSetup;

    private Intent intent, mSpeechRecognizerIntent;

    /**
     * Encrypts loginId, a fixed separator and commend_status, hex-encodes the result and posts it
     * asynchronously as fahsai_datasend.
     */
    private void sendStatistic(String commend_status) {
        String dateString = loginId + "jkgxjkwjuhv" + commend_status;
        byte[] text;
        try {
            text = crypt.encrypt(dateString);
            dateString = MCrypt.bytesToHex(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is a process-wide system property, so it also applies to other HttpURLConnection
        // use in the app.
        System.setProperty("http.keepAlive", "false");

        // A new client is built for each report and stored in httpClient2, replacing any earlier
        // one.
        httpClient2 = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        Request request = original.newBuilder()
                                .build();

                        Response response = null;
                        boolean responseOK = false;
                        int tryCount = 1;
                        // Up to seven attempts run on OkHttp's background thread. Between them the
                        // thread sleeps 2000 ms times the attempt number: 2, 4, 6, 8, 10 and 12 s,
                        // about 42 s of waiting before the seventh try. retryOnConnectionFailure
                        // below may add retries inside each attempt.
                        while(!responseOK && tryCount<=7){
                            try {
                                response = chain.proceed(request);
                                responseOK = true;
                                Log.i("fahsai","Main : พยายามทำการเชื่อมต่อครั้งที่ "+tryCount);
                            }catch (Exception e){
                                try {
                                    // A call cancelled through OkHttp reports "Canceled", and it
                                    // is rethrown at once instead of retried.
                                    if("Canceled".equalsIgnoreCase(e.getMessage())){
                                        Log.i("fahsai","Main : มีการยกเลิกการพยายามต่อ");
                                        throw e; // Pass up to caller
                                    }

                                    if(tryCount>=7){
                                        Log.i("fahsai","Main : สิ้นสุดการพยายามเชื่อมต่อ");
                                        throw e; // Pass up to caller
                                    }
                                    Log.i("fahsai","Main : หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                    // tryCount is increased only here, after its value has set the
                                    // delay. A successful attempt leaves it unchanged, so the log
                                    // above shows the number of the attempt that worked.
                                    Thread.sleep(2000 * tryCount++);
                                } catch (InterruptedException ie) {
                                    // An interruption during the wait becomes an unchecked
                                    // exception because intercept may only throw IOException.
                                    throw new RuntimeException(ie);
                                }
                            }
                        }

                        return response;
                    }
                })
                .retryOnConnectionFailure(true)
                .build();

        RequestBody formBody = new FormBody.Builder()
                .add("fahsai_datasend", dateString)
                .build();

        Request requestpostdata;
        requestpostdata = new Request.Builder()
                .url("https://www.stats.example/save_statistic.php?version="+appVersion2+"&when="+System.currentTimeMillis())
                .post(formBody)
                .build();

        httpClient2.newCall(requestpostdata).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                okHttpClient_close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("fahsai","Main : พบปัญหาในการส่งรายงานสถิติ");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    Log.i("fahsai","Main : ทำการส่งรายงานสถิติเสร็จสมบูรณ์");
                    response.body().close();
                }else
                {
                    Log.i("fahsai","Main : พบปัญหาในการส่งรายงานสถิติ");
                }
                okHttpClient_close();
            }
        });
    }

    private void sendTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no camera app handles the intent, nothing happens and the user sees no message.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                showtoast("ขออภัยค่ะ พบปัญหาบางอย่าง ไม่สามารถถ่ายรูปให้ได้ค่ะ");
            }
            if (photoFile != null) {
                // The authority must match the FileProvider declared for this app, or
                // getUriForFile throws IllegalArgumentException.
                cameraImageUri = FileProvider.getUriForFile(this,
                        "app.jallario.fahsai.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                // On API 21 and below the grant flags reach the camera app only through ClipData,
                // so the output URI is attached there as well as in EXTRA_OUTPUT.
                if (Build.VERSION.SDK_INT <= 21) {
                    takePictureIntent.setClipData(ClipData.newRawUri("", cameraImageUri));
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // The photo is written to cameraImageUri, and the result comes back with request
                // code 100.
                startActivityForResult(takePictureIntent, 100);
            }
        }
    }

    private void setAlarm(Calendar targetCal) {
        alarm.setAlarm(this,targetCal);
    }

    private void setMobileDataEnabled(Context context, boolean enabled) {
        ConnectivityManager dataManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Class dataMgrClass;
        try {
            // Reads the private mService field of ConnectivityManager and calls its hidden
            // setMobileDataEnabled(boolean). If the field or method is absent, the caught
            // reflection errors are only printed and mobile data stays as it was.
            dataMgrClass = Class.forName(dataManager.getClass().getName());
            Field dataMgrField = dataMgrClass.getDeclaredField("mService");
            dataMgrField.setAccessible(true);
            Object dataMgrObj = dataMgrField.get(dataManager);

            Class dataMgrObjClass = Class.forName(dataMgrObj.getClass().getName());
            Method dataMgrSetMobileDataEnabledMethod = dataMgrObjClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            dataMgrSetMobileDataEnabledMethod.setAccessible(true);
            dataMgrSetMobileDataEnabledMethod.invoke(dataMgrObj, enabled);


        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private void shareImage(File fil) {

        Uri finalstr = FileProvider.getUriForFile(Main.this,
                "app.jallario.fahsai.provider",
                fil);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_TEXT, "");
        share.putExtra(Intent.EXTRA_STREAM, finalstr);
        try {
            startActivity(Intent.createChooser(share, "Share Screenshot"));
        } catch (ActivityNotFoundException exception) {
            showtoast("พบปัญหาในการแชร์ภาพ");
        }
    }

    private void showDialogInputGPS() {
        View view = LayoutInflater.from(Main.this).inflate(R.layout.dialog_input_name_gps, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
        builder.setView(view);
        final EditText nameInput = view.findViewById(R.id.editTextNameGPS);

        // The dialog is not cancelable, so one of the two buttons always runs and resets
        // activeStatus, gpsPending and autovoice.
        builder.setCancelable(false).setPositiveButton("บันทึก", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String xString = nameInput.getText().toString().trim();
                xString = control_input.input_filter(xString);
                // A name that is blank after trimming and filtering is not sent.
                if(TextUtils.isEmpty(xString)){
                    showtoast("ขออภัยค่ะ ยังไม่มีการระบุชื่อตำแหน่ง กรุณาใหม่อีกครั้งนะคะ");
                }else {
                    sendGPSname(xString);
                }
                activeStatus = "yes";
                gpsPending = "no";
                autovoice = "yes";
            }
        }).setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                activeStatus = "yes";
                gpsPending = "no";
                autovoice = "yes";
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }


    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(Main.this, android.R.style.Theme_Holo_Light));
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("รับทราบ", okListener);
        dialogBuilder.create();
        // The dialog is not cancelable, so it closes only through the button and okListener.
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    private void showView(final View v) {
        v.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        animation.setAnimationListener(new Animation.AnimationListener() {
                                           @Override
                                           public void onAnimationStart(Animation animation) {
                                           }

                                           @Override
                                           public void onAnimationEnd(Animation animation) {

                                           }

                                           @Override
                                           public void onAnimationRepeat(Animation animation) {

                                           }
                                       }
        );
        v.startAnimation(animation);
    }

    /**
     * Null messages are ignored. It may be called from any thread, since the toast is posted to
     * the UI thread.
     */
    final void showtoast(final String message) {
        if (message != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(Main.this, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void showtoastandexit(final String message) {
        if (message != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(Main.this, message, Toast.LENGTH_LONG).show();
                    // Shows the home screen and then finishes this activity.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startActivity(startMain);
                    finish();
                }
            });
        }
    }

    private void sound_disable() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            // Transient focus asks other players to pause until sound_enable abandons it.
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    private void sound_enable() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    private static SpeechRecognizer mSpeechRecognizer;

    private void speech_now_fahsai_ui() {
        Log.i("fahsai", "Main : speech_now_fahsai_ui");

        // An existing recognizer is cancelled before it is reused.
        if (speechRecognizer != null) {
            speechRecognizer.cancel();
            if (bannerShown.equals("yes")) {
                speechRecognizer.stopListening();
                popupButton.setImageResource(R.drawable.ic_action_popup_use);
                if (googlesearchstatus.equals("yes")) {
                    micButton.setImageResource(R.drawable.ic_noaction_mic);
                    if (speechRecognizer != null) {
                        statusMessage = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
                    }
                } else {
                    micButton.setImageResource(R.drawable.ic_action_typing_no);
                    statusMessage = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
                }
                disable_progressbar2();
                messageInput.setText("");
            }
        } else {
            // Bound to the Google recognition service component, so this path needs that package
            // installed. The listener is set only when the recognizer is first created, and later
            // calls reuse it after cancel().
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext(), new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.voicesearch.serviceapi.GoogleRecognitionService"));
            speechRecognizer.setRecognitionListener(new listenerspeech());
        }

        // Listening starts only when bannerShown is "no". With "yes" the call just resets the
        // buttons and status. bannerShown must be non-null here.
        if (bannerShown.equals("no")) {
            // The static recognizer is separate from the speechRecognizer field, and only the
            // static one is destroyed here.
            if (Main.mSpeechRecognizer != null) {
                Main.mSpeechRecognizer.destroy();
                Main.mSpeechRecognizer = null;
            }
            mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_DICTATION_MODE, true);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languagePref);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, languagePref);
            speechRecognizer.startListening(mSpeechRecognizerIntent);
            performingSpeechSetup = true;
        }
    }

    private void speech_now_google_ui() {
        Log.i("fahsai", "Main : Google UI");
        if (Main.mSpeechRecognizer != null) {
            Main.mSpeechRecognizer.destroy();
            Main.mSpeechRecognizer = null;
        }
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "ฟ้าใสกำลังฟังอยู่ค่ะ");
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_DICTATION_MODE, true);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languagePref);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, languagePref);
        // Opens the system speech UI, and the result returns with request code 1234.
        startActivityForResult(mSpeechRecognizerIntent, 1234);
    }


    String micBusy, statusFlag, lastResult, inputLocked, micState, speechState, musicPlayerState, statusMessage, autoSpeakEnabled, gpsPending, activeStatus, bannerShown;
    private void starttalk() {
        Log.i("fahsai", "starttalk");
        micState = "stop";
        musicPlayerState = "stop";
        speechState = "work";

        disable_send_text_click();
        inputLocked = "yes";
        // If speechState is still "work" one second later, input is unlocked and speechState is
        // set to "stop".
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (speechState.equals("work")) {
                    inputLocked = "no";
                    speechState = "stop";
                    enable_text_box("--------> ครบเวลา จึงทำการปลดล็อค CCCCC");
                }
            }
        }, 1 * 1000);

        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                // Without microphone permission the user sees an explanation. Permission is
                // requested with code 123 once they confirm, and this call returns without
                // listening.
                showMessageOKCancel("ฟ้าใสขออนุญาติการใช้ไมโครโฟนเพื่อรับคำสั่งเสียงค่ะ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (android.os.Build.VERSION.SDK_INT >= 17) {
                            ActivityCompat.requestPermissions(Main.this,
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    123);
                        }
                    }
                });
                return;
            } else {
                fix_bug_btn = "yes";
                if (fahsai_ui_status.equals("yes")) {
                    // autoSpeakEnabled, micBusy and lastResult must be non-null before starttalk
                    // runs. The second condition compares lastResult with a fixed marker string.
                    if (autoSpeakEnabled.equals("yes") || (micBusy.equals("yes") && lastResult.equals("ไม่ได้ยิน"))) {
                        speech_now_fahsai_ui();
                        return;
                    }
                }
            }
        } else {
            fix_bug_btn = "yes";
            if (fahsai_ui_status.equals("yes")) {
                if (autoSpeakEnabled.equals("yes") || (micBusy.equals("yes") && lastResult.equals("ไม่ได้ยิน"))) {
                    speech_now_fahsai_ui();
                    return;
                }
            }
        }
        // Reached whenever the in-app recognizer is not started, on any API level.
        popupButton.setImageResource(R.drawable.ic_action_popup_use);
    }

}
