package app.jallario.fahsai;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class Main extends Activity implements AudioManager.OnAudioFocusChangeListener {
    AnimationDrawable objAnimationDrawable;
    ImageView animation_fahsai;
    RelativeLayout bannerLayout, bannerZone2;
    ImageView avatarImage, bannerImage2;
    ViewGroup.LayoutParams chatZoneParams, chatZoneParamsAlt;
    RelativeLayout chatLayout;
    ListView chatListView;
    private String latitude_text = "no";
    private String longitude_text = "no";
    private String show_now_province;
    public String fahsai_status_voice = "yes";
    ImageButton addQuizButton, keyboardButton, sendButton, exitButton;
    View Animation_layout_Group;
    Animation animation_Backbround_in;
    Animation animation_Fahsai_in;
    SmoothProgressBar progressBar, progressBar2;
    RelativeLayout progressBarLayout2, leftLayout;
    private String fix_bug_btn = "no";
    private String fahsai_ui_status = "yes";
    private String googlesearchapp = "com.google.android.googlequicksearchbox";
    private String autovoice = "yes";
    private String session_fahsai_fasttext_r = "yes";
    private String status_first_animation = "yes";
    String status_animation = "no";
    private String status_check_banner = "no";
    int lastSoundId = 0;
    private String googlesearchstatus = "yes";
    ArrayList<String> wordList;
    ArrayList<String> messageTags;
    ArrayList<String> answerHistory;
    ConnectivityManager connectivityManager;
    EditText messageInput;
    ListView listView;
    View popupView;
    ImageButton micButton, popupButton;
    TelephonyManager telephonyManager;
    StatePhoneReceiver phoneStateReceiver;
    protected SpeechRecognizer speechRecognizer;
    protected AudioManager audioManager;
    private Intent intent;
    String nowmessage;
    List<Integer> messageIds;
    BluetoothSPP bluetooth;
    private control_input control_input;
    private control_alarm alarm;
    String appVersion, appVersion2;
    String pendingText;
    boolean hasCustomTitleBar;
    private String session_fahsaitag_r, session_login_id_rxr;
    String queryText, loginId;
    MCrypt crypt;

    String adapterStatus;
    String inputLocked;
    String micState;
    String musicPlayerState;
    String speechState;
    String statusText;
    String currentStatus;
    String lastResult;
    String statusMessage;
    String gpsPending;
    String keyboardOpen;
    String isListening;
    String busy;
    String alarmSet;
    String bannerShown;
    String autoSpeakEnabled;
    String micBusy;
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    TextWatcher inputTextWatcher;

    public class StatePhoneReceiver extends PhoneStateListener {
        public StatePhoneReceiver(Context context) {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (speakerActive) {
                        speakerActive = false;
                        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                        am.setMode(AudioManager.MODE_NORMAL);
                        telephonyManager.listen(phoneStateReceiver, PhoneStateListener.LISTEN_NONE);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (callStarted) {
                        callStarted = false;
                        speakerActive = true;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ignored) {
                        }
                        AudioManager am2 = (AudioManager) getSystemService(AUDIO_SERVICE);
                        am2.setMode(AudioManager.MODE_IN_CALL);
                        am2.setSpeakerphoneOn(true);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hasCustomTitleBar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.main);

        final RelativeLayout FahsaiLayout = findViewById(R.id.FahsaiLayout);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        leftLayout = findViewById(R.id.ProgressBarLayout);
        progressBar = findViewById(R.id.ProgressBar);
        disable_progressbar();
        progressBarLayout2 = findViewById(R.id.ProgressBarLayout2);
        progressBar2 = findViewById(R.id.ProgressBar2);
        disable_progressbar2();

        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Boolean EXIT = getIntent().getBooleanExtra("EXIT", false);
        if (EXIT) {
            alarmSet = "yes";
            finish();
        }

        if (hasCustomTitleBar) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);

            addQuizButton = findViewById(R.id.btnAddquiz);
            keyboardButton = findViewById(R.id.btnOption);
            sendButton = findViewById(R.id.btnShare);
            exitButton = findViewById(R.id.btnExit);

            addQuizButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    sound_enable();
                    Intent intent = new Intent(Main.this, activity_addquiz.class);
                    startActivity(intent);
                }
            });
            keyboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sound_enable();
                    hideView(popupView, "exit", "-");
                    Intent intent = new Intent(Main.this, activity_mainmenu.class);
                    startActivity(intent);
                }
            });
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getScreenShot();
                }
            });
            exitButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    sound_enable();
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);
                    finish();
                }
            });
        }

        SharedPreferences prefs_status = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        String sf_color = prefs_status.getString("session_fahsai_color_background", "0");

        // ----- Banner Set -----
        chatLayout = findViewById(R.id.ChatZone);
        bannerLayout = findViewById(R.id.BannerZone1);
        bannerZone2 = findViewById(R.id.BannerZone2);
        avatarImage = findViewById(R.id.banner_img1);
        bannerImage2 = findViewById(R.id.banner_img2);
        chatListView = findViewById(R.id.listChat);
        chatZoneParams = (RelativeLayout.LayoutParams) chatLayout.getLayoutParams();
        chatZoneParamsAlt = (RelativeLayout.LayoutParams) chatLayout.getLayoutParams();

        ImageButton bannerClose1 = findViewById(R.id.btnBannerClose1);
        ImageButton bannerClose2 = findViewById(R.id.btnBannerClose2);
        bannerClose1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                bannerClose();
            }
        });
        bannerClose2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                bannerClose();
            }
        });

        String sf_color_code = "#fafafa";
        if (sf_color.equals("0")) {
            sf_color_code = "#fafafa";
            adapterStatus = "0";
        } else if (sf_color.equals("1")) {
            sf_color_code = "#000000";
            adapterStatus = "1";
        } else {
            sf_color_code = "#e5f2ff";
            adapterStatus = "2";
        }
        chatLayout.setBackgroundColor(Color.parseColor(sf_color_code));
        chatListView.setBackgroundColor(Color.parseColor(sf_color_code));
        processStopService("MyServiceTag");
        crypt = new MCrypt();
        appVersion2 = this.getResources().getString(R.string.fahsai_url_version);
        appVersion = getString(R.string.fahsai_name_version);

        control_input = new control_input();

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        try {
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if (isConnected) {

                analytics = GoogleAnalytics.getInstance(this);
                tracker = analytics.newTracker("UA-00000000-0");
                tracker.enableExceptionReporting(true);
                tracker.enableAdvertisingIdCollection(true);
                tracker.enableAutoActivityTracking(true);

                SharedPreferences prefs_location = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
                latitude_text = prefs_location.getString("session_fahsai_latitude", "no");
                longitude_text = prefs_location.getString("session_fahsai_longitude", "no");
                show_now_province = prefs_location.getString("session_fahsai_now_province", "no");

                SharedPreferences prefs_micset = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor;

                if (Build.VERSION.SDK_INT >= 16) {
                    // check google search app
                    Intent appintent = this.getPackageManager().getLaunchIntentForPackage(googlesearchapp);
                    if (appintent != null) {
                        boolean voiceRecognition = checkVoiceRecognition();
                        if (voiceRecognition) {
                            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            googlesearchstatus = "yes";
                            prefsEditor = prefs_micset.edit();
                            prefsEditor.putString("session_fahsai_googlesearchstatus", "yes");
                        } else {
                            googlesearchstatus = "no";
                            prefsEditor = prefs_micset.edit();
                            prefsEditor.putString("session_fahsai_micset", "no");
                            prefsEditor.putString("session_fahsai_googlesearchstatus", "no");
                        }
                    } else {
                        googlesearchstatus = "no";
                        prefsEditor = prefs_micset.edit();
                        prefsEditor.putString("session_fahsai_micset", "no");
                        prefsEditor.putString("session_fahsai_googlesearchstatus", "no");
                    }
                } else {
                    googlesearchstatus = "no";
                    prefsEditor = prefs_micset.edit();
                    prefsEditor.putString("session_fahsai_micset", "no");
                    prefsEditor.putString("session_fahsai_googlesearchstatus", "no");
                }
                prefsEditor.apply();

                if (googlesearchstatus.equals("yes")) {
                    speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext(), new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.voicesearch.serviceapi.GoogleRecognitionService"));
                    speechRecognizer.setRecognitionListener(new listenerspeech());
                }

                alarm = new control_alarm();
                String main_status = prefs_status.getString("session_fahsai_ans_tag", "no");
                session_fahsai_fasttext_r = prefs_status.getString("session_fahsai_fasttext", "yes");

                SharedPreferences prefs_fahsai_service = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
                String status_pf = prefs_fahsai_service.getString("session_fahsai_service_run_status", "first");

                //----- Run Service -----
                if (status_pf.equals("first") && alarmSet.equals("no")) {
                    Random r = new Random();
                    int min = 1, max = 1;
                    int slength = r.nextInt((max - min) + 1) + min;
                    fahsai_service_start(slength);
                    Intent it2 = new Intent(this, UpdateTokenToServer.class);
                    startService(it2);
                }
                //----- Run Service -----
                wordList = new ArrayList<>();
                answerHistory = new ArrayList<>();
                messageTags = new ArrayList<>();
                messageIds = new ArrayList<>();

                listView = findViewById(R.id.listChat);
                messageInput = findViewById(R.id.etxtMessage);
                messageInput.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // If the event is a key-down event for the "enter" key, send the message
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            micButton.performClick();
                            return true;
                        }
                        return false;
                    }
                });
                micButton = findViewById(R.id.btnSendVoice);
                popupButton = findViewById(R.id.btnPopUp);

                messageInput.addTextChangedListener(inputTextWatcher);
                messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            busy = "yes";
                            if (googlesearchstatus.equals("yes")) {
                                int messageInputLength = messageInput.getText().toString().length();
                                if (messageInputLength > 0) {
                                    micButton.setImageResource(R.drawable.ic_action_typing);
                                } else {
                                    micButton.setImageResource(R.drawable.ic_noaction_mic);
                                }
                                popupButton.setImageResource(R.drawable.ic_action_popup_use);
                                if (speechRecognizer != null) {
                                    speechRecognizer.cancel();
                                    if (bannerShown.equals("yes")) {
                                        speechRecognizer.stopListening();
                                    }
                                    statusMessage = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
                                    enable_text_box("มีการคลิกช่องข้อความสนทนา ไมค์ทำงาน");
                                    sound_enable();
                                }
                            } else {
                                int messageInputLength = messageInput.getText().toString().length();
                                if (messageInputLength > 0) {
                                    micButton.setImageResource(R.drawable.ic_action_typing);
                                } else {
                                    micButton.setImageResource(R.drawable.ic_action_typing_no);
                                }
                                popupButton.setImageResource(R.drawable.ic_action_popup_use);
                                statusMessage = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
                                enable_text_box("มีการคลิกช่องข้อความสนทนา ไมค์ไม่ทำงาน");
                            }
                            disable_progressbar2();
                        }
                    }
                });
                popupView = findViewById(R.id.MainPopUpLayout);
                popupView.setVisibility(View.GONE);

                Animation_layout_Group = findViewById(R.id.animation_layout);
                Animation_layout_Group.setVisibility(View.GONE);

                animation_fahsai = findViewById(R.id.animaton_fahsai);
                bluetooth = new BluetoothSPP(this);

                pendingText = "0";
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
                pendingText = prefs.getString("session_login_status", "no");
                if (pendingText.equals("no")) {
                    Intent LoginActivity = new Intent(this, activity_login.class);
                    startActivity(LoginActivity);
                    finish();
                } else {
                    Calendar now = Calendar.getInstance();
                    int currentHour = now.get(Calendar.HOUR_OF_DAY);
                    int currentMinute = now.get(Calendar.MINUTE);

                    SharedPreferences prefs_alertopt_status = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
                    String alertopt_status = prefs_alertopt_status.getString("session_fahsai_alertopt_status", "first");
                    String alertopt_weather = prefs_alertopt_status.getString("session_fahsai_alertopt_weather", "first");
                    String alertopt_weatheruv = prefs_alertopt_status.getString("session_fahsai_alertopt_weatheruv", "first");
                    String alertopt_monk = prefs_alertopt_status.getString("session_fahsai_alertopt_monk", "first");
                    String alertopt_horo = prefs_alertopt_status.getString("session_fahsai_alertopt_horo", "first");
                    String alertopt_oil = prefs_alertopt_status.getString("session_fahsai_alertopt_oil", "first");
                    String alertopt_news = prefs_alertopt_status.getString("session_fahsai_alertopt_news", "first");
                    String alertopt_traffic = prefs_alertopt_status.getString("session_fahsai_alertopt_traffic", "first");
                    String alertopt_water = prefs_alertopt_status.getString("session_fahsai_alertopt_water", "first");
                    String alertopt_fire = prefs_alertopt_status.getString("session_fahsai_alertopt_fire", "first");
                    String alertopt_meeting = prefs_alertopt_status.getString("session_fahsai_alertopt_meeting", "first");
                    String alertopt_msg = prefs_alertopt_status.getString("session_fahsai_alertopt_msg", "first");

                    String read_user_manual = prefs_alertopt_status.getString("session_fahsai_read_user_manual", "first");
                    String use_version = prefs_alertopt_status.getString("session_fahsai_use_version", "first");
                    String now_version = getString(R.string.fahsai_name_version);

                    String micsetcon = prefs_alertopt_status.getString("session_fahsai_micsetcon", "yes");
                    autoSpeakEnabled = micsetcon;

                    String micreadyagain = prefs_alertopt_status.getString("session_fahsai_readyforcommandagain", "no");
                    micBusy = micreadyagain;

                    if (alertopt_weather.equals("first")) {
                        SharedPreferences.Editor prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_weather", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_weatheruv.equals("first")) {
                        SharedPreferences.Editor prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_weatheruv", "no");
                        prefsEditor.apply();
                    }
                    if (alertopt_monk.equals("first")) {
                        SharedPreferences.Editor prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_monk", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_horo.equals("first")) {
                        SharedPreferences.Editor prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_horo", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_oil.equals("first")) {
                        SharedPreferences.Editor prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_oil", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_news.equals("first")) {
                        SharedPreferences.Editor prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_news", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_traffic.equals("first")) {
                        SharedPreferences.Editor prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_traffic", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_water.equals("first")) {
                        SharedPreferences.Editor prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_water", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_fire.equals("first")) {
                        SharedPreferences.Editor prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_fire", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_meeting.equals("first")) {
                        SharedPreferences.Editor prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_meeting", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_msg.equals("first")) {
                        SharedPreferences.Editor prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_msg", "yes");
                        prefsEditor.apply();
                    }
                    SharedPreferences prefs_fahsai_ui_status = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
                    String micset = prefs_fahsai_ui_status.getString("session_fahsai_micset", "yes");
                    fahsai_ui_status = prefs_fahsai_ui_status.getString("session_fahsai_ui_status", "yes");
                    addQuizButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.GONE);
                    if (micset.equals("yes") && googlesearchstatus.equals("yes") && read_user_manual.equals("yes") && use_version.equals(now_version)) {
                        SharedPreferences prefs_main_sound = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
                        String sound_enabled = prefs_main_sound.getString("session_fahsai_soundset", "yes");
                        if (sound_enabled.equals("no")) {
                            status_animation = "no";
                            enable_text_box("พร้อมรับคำสั่ง โดยไม่รับคำสั่งเสียงในครั้งแรก");
                        } else {
                            if (fahsai_ui_status.equals("yes")) {
                                animation_fahsai.setImageResource(R.anim.fahsai_ready_for_command);
                                objAnimationDrawable = (AnimationDrawable) animation_fahsai.getDrawable();
                                objAnimationDrawable.start();
                                animation_Backbround_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
                                Animation_layout_Group.startAnimation(animation_Backbround_in);
                                animation_Fahsai_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fahsai_in);
                                animation_fahsai.startAnimation(animation_Fahsai_in);
                                animation_fahsai.setVisibility(View.VISIBLE);
                                Animation_layout_Group.setVisibility(View.VISIBLE);
                                disable_text_box("แสดง Animation");
                                android.os.Handler handler = new android.os.Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        objAnimationDrawable = (AnimationDrawable) animation_fahsai.getDrawable();
                                        objAnimationDrawable.stop();
                                        animation_Backbround_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                                        Animation_layout_Group.startAnimation(animation_Backbround_in);
                                        animation_Fahsai_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fahsai_out);
                                        animation_fahsai.startAnimation(animation_Fahsai_in);
                                        animation_fahsai.setVisibility(View.GONE);
                                        Animation_layout_Group.setVisibility(View.GONE);
                                        status_animation = "no";
                                    }
                                }, 3000);
                            } else {
                                animation_fahsai.setImageResource(R.anim.fahsai_ready_for_command);
                                objAnimationDrawable = (AnimationDrawable) animation_fahsai.getDrawable();
                                objAnimationDrawable.start();
                                animation_Backbround_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
                                Animation_layout_Group.startAnimation(animation_Backbround_in);
                                animation_Fahsai_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fahsai_in);
                                animation_fahsai.startAnimation(animation_Fahsai_in);
                                animation_fahsai.setVisibility(View.VISIBLE);
                                Animation_layout_Group.setVisibility(View.VISIBLE);
                                disable_text_box("แสดง Animation");
                                android.os.Handler handler = new android.os.Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        objAnimationDrawable = (AnimationDrawable) animation_fahsai.getDrawable();
                                        objAnimationDrawable.stop();
                                        animation_Backbround_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);
                                        Animation_layout_Group.startAnimation(animation_Backbround_in);
                                        animation_Fahsai_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fahsai_out);
                                        animation_fahsai.startAnimation(animation_Fahsai_in);
                                        animation_fahsai.setVisibility(View.GONE);
                                        Animation_layout_Group.setVisibility(View.GONE);
                                        status_animation = "no";
                                    }
                                }, 3000);
                            }
                        }
                        sound_enable();
                        lastSoundId = R.raw.fahsai_ready_order;
                        playsound(R.raw.fahsai_ready_order);
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                autovoice = "no";
                            }
                        }
                        final android.os.Handler handlerspeech = new android.os.Handler();
                        handlerspeech.postDelayed(new Runnable() {
                            public void run() {
                                if (autovoice.equals("yes")) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        fahsai_permission_check();
                                    }
                                    if (fahsai_ui_status.equals("yes")) {
                                        if (Build.VERSION.SDK_INT >= 23) {
                                            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                                showMessageOKCancel("ฟ้าใสขออนุญาติการใช้ไมโครโฟนเพื่อรับคำสั่งเสียงค่ะ", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        if (Build.VERSION.SDK_INT >= 17) {
                                                            ActivityCompat.requestPermissions(Main.this, new String[]{Manifest.permission.RECORD_AUDIO}, 123);
                                                        }
                                                    }
                                                });
                                            } else {
                                                fix_bug_btn = "yes";
                                                status_animation = "yes";
                                                speech_now_fahsai_ui();
                                            }
                                        } else {
                                            fix_bug_btn = "yes";
                                            status_animation = "yes";
                                            speech_now_fahsai_ui();
                                        }
                                    } else {
                                        speech_now_google_ui();
                                    }
                                }
                            }
                        }, 3000);
                    } else {
                        status_first_animation = "no";
                        enable_text_box("พร้อมรับคำสั่ง โดยที่ระบบไม่สนับสนุนการใช้ไมค์");
                    }
                    if (read_user_manual.equals("first")) {
                        SharedPreferences.Editor prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_read_user_manual", "yes");
                        prefsEditor.apply();
                        AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light));
                        adb.setTitle("ข้อแนะนำ");
                        adb.setMessage("เพื่อให้การทำงานในระบบต่างๆของฟ้าใสสมบูรณ์ กรุณาตั้งค่าให้ฟ้าใสสามารถทำงานเบื้องหลังได้ และละเว้นการปรับแบตเตอรี่ให้กับฟ้าใส");
                        adb.setNegativeButton("ปิดข้อความนี้", null);
                        adb.setPositiveButton("ทำการตั้งค่า", new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // API 23+ opens the battery optimization settings, older versions open the guide page
                                Intent intent;
                                chooseIntent:
                                {
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        try {
                                            intent = new Intent();
                                            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                                            Log.i("fahsai", "Main : ไปยังหน้าจัดการแบตเตอรี่");
                                            break chooseIntent;
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                            intent = new Intent(Intent.ACTION_VIEW);
                                        }
                                    } else {
                                        intent = new Intent(Intent.ACTION_VIEW);
                                    }
                                    intent.setData(Uri.parse("https://www.assistant-app.example/services_background.php"));
                                    Log.i("fahsai", "Main : เปิดเว็บแนะนำการตั้งค่า");
                                }
                                startActivity(intent);
                            }
                        });
                        adb.show();

                    } else if (!use_version.equals(now_version)) {
                        SharedPreferences.Editor prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_use_version", now_version);
                        prefsEditor.apply();
                        AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light));
                        adb.setTitle("ข้อแนะนำ");
                        adb.setMessage("ฟ้าใส ได้รับการอัพเดทเป็น Version " + getString(R.string.fahsai_name_version) + " เรียบร้อยแล้ว");
                        adb.setNegativeButton("รับทราบ", null);
                        adb.setPositiveButton("มีอะไรใหม่", new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Main.this, activity_update.class);
                                startActivity(intent);
                            }
                        });
                        adb.show();
                    }
                    messageInput.setText("");
                    statusMessage = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
                    popupButton.setImageResource(R.drawable.ic_action_popup_use);
                    status_check_banner = "yes";

                    SharedPreferences prefs_fst = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
                    session_fahsaitag_r = prefs_fst.getString("session_fahsaitag", "no");
                    String session_login_status_r = prefs_fst.getString("session_login_status", "0");
                    loginId = prefs_fst.getString("session_login_id", "0");
                    session_login_id_rxr = loginId;
                    String session_login_name_r = prefs_fst.getString("session_login_name", "0");
                    String session_login_mail_r = prefs_fst.getString("session_login_mail", "0");
                    String session_appid = prefs_fst.getString("session_fahsai_token", "0");
                    queryText = prefs_fst.getString("session_fahsai_token", "-");
                    session_fahsaitag_r = prefs_fst.getString("session_fahsaitag", "0");
                    messageInput.setHint("ข้อความของ " + session_login_name_r);
                    if (googlesearchstatus.equals("yes")) {
                        micButton.setImageResource(R.drawable.ic_noaction_mic);
                    } else {
                        micButton.setImageResource(R.drawable.ic_action_typing_no);
                    }

                    popupButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            autovoice = "yes";
                            gpsPending = "no";
                            isListening = "yes";
                            sound_enable();
                            if (googlesearchstatus.equals("yes")) {
                                if (speechRecognizer != null) {
                                    speechRecognizer.cancel();
                                    if (bannerShown.equals("yes")) {
                                        speechRecognizer.stopListening();
                                    }
                                    google_speech_to_text_check("stop");
                                }
                            }
                            enable_text_box("มีการเข้าสู่คำสั่งข้อความด่วน");
                            disable_progressbar2();
                            disable_progressbar();
                            SharedPreferences prefs_fst = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = prefs_fst.edit();
                            prefsEditor.putString("session_fahsai_use_texttospeech", "no");
                            prefsEditor.apply();
                            messageInput.clearFocus();
                            popupButton.setImageResource(R.drawable.ic_action_popup_active);
                            showView(popupView);

                            ImageButton btnqrcode = findViewById(R.id.btnQrCode);
                            btnqrcode.setImageResource(R.drawable.ic_action_qrcode_use);
                            btnqrcode.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {
                                    popupView.setVisibility(View.GONE);
                                    popupButton.setImageResource(R.drawable.ic_action_popup_use);
                                    scanQR(v);
                                }
                            });
                            btnqrcode = findViewById(R.id.btnFastText);
                            btnqrcode.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    popupView.setVisibility(View.GONE);
                                    popupButton.setImageResource(R.drawable.ic_action_popup_use);
                                    Intent intent = new Intent(Main.this, activity_fasttext.class);
                                    startActivity(intent);
                                }
                            });

                            final View coverviewup = findViewById(R.id.coverViewUp);
                            coverviewup.setClickable(true);
                            coverviewup.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    coverviewup.setClickable(false);
                                    hideView(popupView, "exit", "-");
                                }
                            });
                            final View coverviewdown = findViewById(R.id.coverViewDownClose);
                            coverviewdown.setClickable(true);
                            coverviewdown.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    coverviewdown.setClickable(false);
                                    hideView(popupView, "exit", "-");
                                }
                            });
                            final View coverviewdownTxt = findViewById(R.id.coverViewDownTxt);
                            coverviewdownTxt.setClickable(true);
                            coverviewdownTxt.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    coverviewdownTxt.setClickable(false);
                                    hideView(popupView, "textbox", "-");
                                }
                            });
                            final View coverviewdownVoice = findViewById(R.id.coverViewDownVoice);
                            coverviewdownVoice.setClickable(true);
                            coverviewdownVoice.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    coverviewdownVoice.setClickable(false);
                                    hideView(popupView, "voice", "-");
                                }
                            });
                            TextView FastTextNoHave = findViewById(R.id.FastTextNoHave);
                            final Button FastText_1 = findViewById(R.id.FastText1);
                            final Button FastText_2 = findViewById(R.id.FastText2);
                            final Button FastText_3 = findViewById(R.id.FastText3);
                            final Button FastText_4 = findViewById(R.id.FastText4);
                            final Button FastText_5 = findViewById(R.id.FastText5);
                            final Button FastText_6 = findViewById(R.id.FastText6);
                            final Button FastText_7 = findViewById(R.id.FastText7);
                            final Button FastText_8 = findViewById(R.id.FastText8);
                            final Button FastText_9 = findViewById(R.id.FastText9);
                            final Button FastText_10 = findViewById(R.id.FastText10);
                            final String FastText1 = prefs_fst.getString("session_fahsai_fasttext1", "-").trim();
                            final String FastText2 = prefs_fst.getString("session_fahsai_fasttext2", "-").trim();
                            final String FastText3 = prefs_fst.getString("session_fahsai_fasttext3", "-").trim();
                            final String FastText4 = prefs_fst.getString("session_fahsai_fasttext4", "-").trim();
                            final String FastText5 = prefs_fst.getString("session_fahsai_fasttext5", "-").trim();
                            final String FastText6 = prefs_fst.getString("session_fahsai_fasttext6", "-").trim();
                            final String FastText7 = prefs_fst.getString("session_fahsai_fasttext7", "-").trim();
                            final String FastText8 = prefs_fst.getString("session_fahsai_fasttext8", "-").trim();
                            final String FastText9 = prefs_fst.getString("session_fahsai_fasttext9", "-").trim();
                            final String FastText10 = prefs_fst.getString("session_fahsai_fasttext10", "-").trim();
                            if (FastText1.equals("-") && FastText2.equals("-") && FastText3.equals("-") && FastText4.equals("-") && FastText5.equals("-") && FastText6.equals("-") && FastText7.equals("-") && FastText8.equals("-") && FastText9.equals("-") && FastText10.equals("-")) {
                                FastTextNoHave.setVisibility(View.VISIBLE);
                            } else {
                                FastTextNoHave.setVisibility(View.GONE);
                            }
                            if (FastText1.equals("-") || FastText1.equals("") || FastText1 == null) {
                                FastText_1.setVisibility(View.GONE);
                            } else {
                                FastText_1.setText(FastText1);
                                FastText_1.setVisibility(View.VISIBLE);
                                FastText_1.setClickable(true);
                                FastText_1.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        FastText_1.setClickable(false);
                                        hideView(popupView, "click", FastText1);
                                    }
                                });
                            }
                            if (FastText2.equals("-") || FastText2.equals("") || FastText2 == null) {
                                FastText_2.setVisibility(View.GONE);
                            } else {
                                FastText_2.setText(FastText2);
                                FastText_2.setVisibility(View.VISIBLE);
                                FastText_2.setClickable(true);
                                FastText_2.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        FastText_2.setClickable(false);
                                        hideView(popupView, "click", FastText2);
                                    }
                                });
                            }
                            if (FastText3.equals("-") || FastText3.equals("") || FastText3 == null) {
                                FastText_3.setVisibility(View.GONE);
                            } else {
                                FastText_3.setText(FastText3);
                                FastText_3.setVisibility(View.VISIBLE);
                                FastText_3.setClickable(true);
                                FastText_3.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        FastText_3.setClickable(false);
                                        hideView(popupView, "click", FastText3);
                                    }
                                });
                            }
                            if (FastText4.equals("-") || FastText4.equals("") || FastText4 == null) {
                                FastText_4.setVisibility(View.GONE);
                            } else {
                                FastText_4.setText(FastText4);
                                FastText_4.setVisibility(View.VISIBLE);
                                FastText_4.setClickable(true);
                                FastText_4.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        FastText_4.setClickable(false);
                                        hideView(popupView, "click", FastText4);
                                    }
                                });
                            }
                            if (FastText5.equals("-") || FastText5.equals("") || FastText5 == null) {
                                FastText_5.setVisibility(View.GONE);
                            } else {
                                FastText_5.setText(FastText5);
                                FastText_5.setVisibility(View.VISIBLE);
                                FastText_5.setClickable(true);
                                FastText_5.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        FastText_5.setClickable(false);
                                        hideView(popupView, "click", FastText5);
                                    }
                                });
                            }
                            if (FastText6.equals("-") || FastText6.equals("") || FastText6 == null) {
                                FastText_6.setVisibility(View.GONE);
                            } else {
                                FastText_6.setText(FastText6);
                                FastText_6.setVisibility(View.VISIBLE);
                                FastText_6.setClickable(true);
                                FastText_6.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        FastText_6.setClickable(false);
                                        hideView(popupView, "click", FastText6);
                                    }
                                });
                            }
                            if (FastText7.equals("-") || FastText7.equals("") || FastText7 == null) {
                                FastText_7.setVisibility(View.GONE);
                            } else {
                                FastText_7.setText(FastText7);
                                FastText_7.setVisibility(View.VISIBLE);
                                FastText_7.setClickable(true);
                                FastText_7.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        FastText_7.setClickable(false);
                                        hideView(popupView, "click", FastText7);
                                    }
                                });
                            }
                            if (FastText8.equals("-") || FastText8.equals("") || FastText8 == null) {
                                FastText_8.setVisibility(View.GONE);
                            } else {
                                FastText_8.setText(FastText8);
                                FastText_8.setVisibility(View.VISIBLE);
                                FastText_8.setClickable(true);
                                FastText_8.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        FastText_8.setClickable(false);
                                        hideView(popupView, "click", FastText8);
                                    }
                                });
                            }
                            if (FastText9.equals("-") || FastText9.equals("") || FastText9 == null) {
                                FastText_9.setVisibility(View.GONE);
                            } else {
                                FastText_9.setText(FastText9);
                                FastText_9.setVisibility(View.VISIBLE);
                                FastText_9.setClickable(true);
                                FastText_9.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        FastText_9.setClickable(false);
                                        hideView(popupView, "click", FastText9);
                                    }
                                });
                            }
                            if (FastText10.equals("-") || FastText10.equals("") || FastText10 == null) {
                                FastText_10.setVisibility(View.GONE);
                            } else {
                                FastText_10.setText(FastText10);
                                FastText_10.setVisibility(View.VISIBLE);
                                FastText_10.setClickable(true);
                                FastText_10.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        FastText_10.setClickable(false);
                                        hideView(popupView, "click", FastText10);
                                    }
                                });
                            }
                        }
                    });

                    micButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (bannerShown.equals("yes")) {
                                isListening = "yes";
                            } else {
                                isListening = "no";
                            }
                            micState = "work";
                            musicPlayerState = "stop";
                            speechState = "stop";
                            disable_send_text_click();

                            inputLocked = "yes";
                            final Handler handlerspeech = new Handler(Looper.getMainLooper());
                            handlerspeech.postDelayed(new Runnable() {
                                public void run() {
                                    if (micState.equals("work")) {
                                        inputLocked = "no";
                                        micState = "stop";
                                        enable_text_box("--------> ครบเวลา จึงทำการปลดล็อค AAAAA");
                                    }
                                }
                            }, 1000);
                            messageInput.clearFocus();
                            busy = "no";

                            if (lastResult.equals("ไม่ได้ยิน") && micBusy.equals("yes") && busy.equals("no")) {
                                keyboardOpen = "yes";
                            } else {
                                keyboardOpen = "no";
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                fahsai_permission_check();
                            }
                            int messageInputLength = messageInput.getText().toString().length();
                            if (messageInputLength > 0) { //textbox is not empty
                                sound_enable();
                                statusMessage = "กรุณารอสักครู่...";
                                sendMessage(messageInput.getText().toString(), "you.png");
                                nowmessage = messageInput.getText().toString();
                                nowmessage = control_input.input_filter(nowmessage);
                                fahsai_status_voice = "no";
                            } else { //message is empty, start speech recognition
                                if (googlesearchstatus.equals("yes")) {
                                    if (fahsai_ui_status.equals("yes")) {
                                        if (Build.VERSION.SDK_INT >= 23) {
                                            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                                showMessageOKCancel("ฟ้าใสขออนุญาติการใช้ไมโครโฟนเพื่อรับคำสั่งเสียงค่ะ", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        if (Build.VERSION.SDK_INT >= 17) {
                                                            ActivityCompat.requestPermissions(Main.this, new String[]{Manifest.permission.RECORD_AUDIO}, 123);
                                                        }
                                                    }
                                                });
                                            } else {
                                                status_animation = "yes";
                                                fix_bug_btn = "yes";
                                                speech_now_fahsai_ui();
                                            }
                                        } else {
                                            status_animation = "yes";
                                            fix_bug_btn = "yes";
                                            speech_now_fahsai_ui();
                                        }
                                    } else {
                                        status_animation = "no";
                                        speech_now_google_ui();
                                    }
                                    fahsai_status_voice = "yes";
                                } else {
                                    showtoast("กรุณาพิมพ์ข้อความให้ฟ้าใสด้วยค่ะ");
                                    micButton.setImageResource(R.drawable.ic_action_typing_no);
                                }
                            }
                        }
                    });
                }
                phoneStateReceiver = new StatePhoneReceiver(this);
                telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                bannerRun("popup");

            } else {
                googlesearchstatus = "no";
                showtoast("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
