package app.jallario.fahsai;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.speech.SpeechRecognizer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;

/**
 * The activity registers as the audio focus listener and holds the phone-state listener that
 * switches to speakerphone during a call.
 */
public class Main extends Activity implements AudioManager.OnAudioFocusChangeListener  {

    // Turns the speakerphone on once a started call goes off-hook and puts the audio mode back when the call ends.
    public class StatePhoneReceiver extends PhoneStateListener {
        /**
         * The context argument is not kept; system services and the flags come from the enclosing
         * Main instance.
         */
        public StatePhoneReceiver(Context context) {

        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // speakerActive is set only by the off-hook branch, so an idle report before
                    // any call was put on speaker changes nothing.
                    if (speakerActive) {
                        speakerActive = false;
                        AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audiomanage.setMode(AudioManager.MODE_NORMAL);
                        // After this the listener gets no more call states, so it has to be
                        // registered again before the next call.
                        telephonyManager.listen(phoneStateReceiver, PhoneStateListener.LISTEN_NONE);

                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Only a call flagged through callStarted gets the speaker; clearing the flag
                    // first means a repeated off-hook report does not switch again.
                    if (callStarted) {
                        callStarted = false;
                        speakerActive = true;
                        try {
                            // The mode change lands half a second after the off-hook report and
                            // blocks the thread delivering the callback meanwhile; an interrupt is
                            // swallowed and the switch still goes ahead.
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                        }
                        AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        // The mode is set to in-call before the speakerphone is turned on.
                        audiomanage.setMode(AudioManager.MODE_IN_CALL);
                        audiomanage.setSpeakerphoneOn(true);

                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
                default:
                    break;
            }
        }
    }

    public static final String CMDNAME = "command";
    public static final String CMDNEXT = "next";
    public static final String CMDPAUSE = "pause";
    public static final String CMDPLAY = "play";
    public static final String CMDPREVIOUS = "previous";
    public static final String CMDSTOP = "stop";
    public static final String CMDTOGGLEPAUSE = "togglepause";
    private static final String DEFAULT_NETWORK_IP = "127.0.0.1";
    private static final int EIGHT = 8 ;
    public static final int HTTP_POST_ERROR = 2;
    public static final int HTTP_POST_OK = 1;
    private static final int IP_SEGMENT_MASK = 255;
    public static final int NOTIFICATION_ID = 55555 ;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final int REQUEST_CODE = 1234;
    public static final String SERVICECMD = "com.android.music.musicservicecommand";
    private static final int SXITEEN = 16 ;
    private static final String TAG = "fahsai";
    private static final int TWENTY_FOUR = 24 ;
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    public static GoogleAnalytics analytics ;
    public static Camera cam;
    private static SpeechRecognizer mSpeechRecognizer;
    public static Tracker tracker;
    /**
     * Static, so these lists outlast a recreated activity and are shared by every Main instance
     * until the process ends.
     */
    public static ArrayList<String> nameOfEvent = new ArrayList<String>();
    public static ArrayList<String> startDates = new ArrayList<String>();
    public static ArrayList<String> endDates = new ArrayList<String>();
    public static ArrayList<String> descriptions = new ArrayList<String>();
    String appVersion;
    int screenHeight;
    View Animation_layout_Group ;
    String appVersion2;
    int chatScrollPosition;
    int skin_status_r;
    protected AudioManager audioManager;
    RelativeLayout chatLayout;
    ConnectivityManager connectivityManager ;
    ViewGroup.LayoutParams chatZoneParams;
    TelephonyManager telephonyManager ;
    ViewGroup.LayoutParams chatZoneParamsAlt;
    StatePhoneReceiver phoneStateReceiver;
    String provinceID;
    String provinceName;
    String lastQuery;
    BluetoothSPP bluetooth;
    String queryText;
    String lastReply;
    String soundFileName;
    String bannerImage;
    String MESSAGE;
    String bannerLink;
    String networkName;
    String bannerToken;
    int retryCount;
    Handler handler ;
    CountDownTimer countDownTimer ;
    ListView chatList;
    private control_alarm alarm;
    private AlarmManager alarmManager;
    Animation animation_Backbround_in;
    Animation animation_Fahsai_in ;
    ImageView animation_fahsai ;
    private String avataryou;
    ImageButton micButton;
    private String body;
    ImageButton popupButton;
    SmoothProgressBar progressBar;
    private Camera camera;
    private control_input control_input;
    EditText messageInput;
    SmoothProgressBar progressBar2 ;
    private ProgressDialog dialog;
    private ProgressDialog dialogwait;
    ArrayList<String> chatHistory;
    ArrayList<String> dateHistory;
    String fahsai_ans_avatar;
    String fahsai_ans_love;
    String fahsai_ans_message;
    String fahsai_ans_status;
    String fahsai_ans_tag;
    private String fahsai_token;
    private String from;
    ArrayList<String> messageTags;
    RelativeLayout bannerLayout;
    public String geo_name;
    private GoogleApiClient googleApiClient;
    List<Integer> listTypes;
    RelativeLayout serviceLayout;
    private int hour_alarm;
    String lastResult;
    private Intent intent;
    boolean hasCustomTitleBar;
    ImageButton keyboardButton;
    ImageButton sendButton;
    private double latitude_d;
    private double longitude_d;
    ImageButton exitButton;
    OkHttpClient httpClient ;
    private TextView mInformationTextView;
    private boolean mIsStreamSolo;
    private NotificationManager mNotificationManager;
    private MediaPlayer mPlayer;
    private Intent mSpeechRecognizerIntent;
    String message_fahsai_avatarx;
    String message_fahsai_banner_link;
    String message_fahsai_banner_text;
    private int minute_alarm;
    private Animation myAnimation ;
    ImageButton closeAppButton;
    MCrypt crypt ;
    String nowmessage;
    private Integer num_event;
    protected SpeechRecognizer speechRecognizer ;
    String deviceId;
    AnimationDrawable objAnimationDrawable;
    ListView chatListView;
    String googleToken;
    private ProgressDialog pdialog;
    private PendingIntent pendingIntent;
    private String phoneNumberHas;
    ArrayList<String> answerHistory;
    String userGroup;
    ArrayList<String> avatarImages;
    View popupView;
    ArrayList<String> wordList;
    String trackId;
    private String search_map;
    private String session_fahsai_soundset_r;
    private String session_fahsaitag_r;
    private String session_login_id_rxr;
    List<Integer> messageIds;
    Uri imageUri;
    private Thread thread;
    Context appContext ;
    ListView listView;
    String navigatorText;
    RelativeLayout leftLayout;
    private TextView vrtext;
    String navigatorLink;
    RelativeLayout rightLayout;
    String navigatorStatus;
    ImageView avatarImage;
    String callWho;
    ImageView backgroundImage;
    String phoneNumber;
    int screenWidth;
    private String googlesearchstatus = "yes";
    public String fahsai_command = "no";
    public String fahsai_status_voice = "yes";
    public String fahsai_check_internet_data = "no";
    public String fahsai_check_internet_sound = "nouse";
    private String strStatusID = "0";
    String message_fahsai_lastx = "0";
    String message_fahsai_lovex = "0";
    private String strError = "Unknow Status!";
    private String dialogTitle = "5555";
    private String dialogText = "5555";
    private String txtOk = "5555";
    private Message messagex = new Message();
    int typingLineCount = 0;
    public String latitude = "Unknown";
    public String longitude = "Unknown";
    private String status_check_banner = "no";
    String status_animation = "no";
    private String status_first_animation = "yes";
    private String session_fahsai_fasttext_r = "yes";
    private String autovoice = "yes";
    private String googlesearchapp = "com.google.android.googlequicksearchbox";
    /**
     * callStarted arms the off-hook switch; speakerActive then marks that the audio mode must be
     * put back once the call goes idle.
     */
    boolean callStarted = false;
    boolean speakerActive = false;
    private String fahsai_ui_status = "yes";
    private long msTimeNew = 0L ;
    private long msTimeOld = 0L ;
    private long msTimeCheck = 0L ;
    private Integer number_check_bug = 0 ;
    private String found_bug = "no";
    private String fix_bug_btn = "no";
    private float start_max = 7.0F;
    private float quiet_max = 10.0F;
    private float height_max = 20.0F;
    private float super_height_max = 200.0F;
    private String languagePref = "th";
    private String latitude_text = "no";
    private String longitude_text = "no";
    private final int REQUEST_CODE_ASK_PERMISSIONS;
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS;
    String status_arduino_connect;
    private String show_now_province;
    private boolean performingSpeechSetup;
    String keyboardOpen;
    String autoSpeakEnabled;
    String micBusy;
    String fasttextRequested;
    String bannerShown;
    String alarmSet;
    String busy;
    String bannerDismissed;
    String readyPending;
    String trashNumberOfTimesForShow;
    String adapterStatus;
    String chatInTitle;
    String recordingStatus;
    String playingStatus;
    String speakingStatus;
    String statusText;
    String firstRunStatus;
    String firstLoadStatus;
    String closeClick;
    String statusSearchGps;
    String statusApi;
    String userLaterLogin;
    private int lastVisibleItem;
    private int lastY;
    private String chat_log_scroll_old;
    String lastMessageTag;
    String chatClearStatus;
    String validated;
    String gpsSensorShot;
    String syncContact;
    private String status_found_gps;
    private int search_location_round;
    TextWatcher inputTextWatcher;

    /**
     * Only defaults are set here; messageInput, control_input and the buttons stay null until set
     * up elsewhere, so the watcher must not fire before then.
     */
    public Main() {
        // These finals can be assigned only here, once per instance.
        REQUEST_CODE_ASK_PERMISSIONS = 123;
        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
        status_arduino_connect = "no";
        show_now_province = "no";
        performingSpeechSetup = true;
        keyboardOpen = "no";
        autoSpeakEnabled = "yes";
        micBusy = "no";
        fasttextRequested = "no";
        bannerShown = "no";
        alarmSet = "no";
        busy = "no";
        bannerDismissed = "no";
        readyPending = "no";
        trashNumberOfTimesForShow = "0";
        adapterStatus = "no";
        chatInTitle = "no";
        recordingStatus = "stop";
        playingStatus = "stop";
        speakingStatus = "stop";
        // Same text the watcher writes back when input is typed normally or cleared, so the status
        // starts in that state.
        statusText = "\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e23\u0e31\u0e1a\u0e04\u0e33\u0e2a\u0e31\u0e48\u0e07\u0e41\u0e25\u0e49\u0e27\u0e04\u0e48\u0e30";
        firstRunStatus = "first";
        firstLoadStatus = "first";
        closeClick = "no";
        statusSearchGps = "no";
        statusApi = "no";
        userLaterLogin = "no";
        lastVisibleItem = 0;
        lastY = 0;
        chat_log_scroll_old = "no";
        lastMessageTag = "-";
        chatClearStatus = "yes";
        validated = "no";
        gpsSensorShot = "no";
        syncContact = "-";
        status_found_gps = "no";
        search_location_round = 0;
        // Keeps the mic and popup buttons and the status text in step with the typed text.
        inputTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the box itself rather than the editable argument; the filtered copy is
                // built even when the box is empty.
                String text = messageInput.getText().toString();
                String filtered = control_input.input_filter(text);
                // The raw length decides, not the filtered one, so text the filter shortens or
                // empties still takes this branch.
                if (messageInput.getText().toString().length() > 0) {
                    String currentStatus = statusText;
                    // Both the filtered input and the current status must equal this exact string;
                    // comparison is by equals, so any extra character falls through.
                    if (filtered.equals("\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e39\u0e48...")
                            && currentStatus.equals("\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e39\u0e48...")) {
                        // This branch returns early, so the second progress bar is left running
                        // and the box stays disabled.
                        disable_text_box("\u0e01\u0e33\u0e25\u0e31\u0e07\u0e1b\u0e23\u0e30\u0e21\u0e27\u0e25\u0e1c\u0e25");
                        micButton.setImageResource(R.drawable.ic_action_wait);
                        popupButton.setImageResource(R.drawable.ic_action_popup_nouse);
                        disable_progressbar();
                        enable_progressbar2();
                        return;
                    }
                    // One-shot path: the flag is cleared first, so the next edit goes through the
                    // normal branches unless the flag is set again.
                    if (fasttextRequested.equals("yes") && session_fahsai_fasttext_r.equals("yes")) {
                        fasttextRequested = "no";
                        micButton.setImageResource(R.drawable.ic_action_wait);
                        popupButton.setImageResource(R.drawable.ic_action_popup_nouse);
                        disable_progressbar();
                        enable_progressbar2();
                        // Without a recognizer the status text stays as it was and the box is not
                        // disabled, though the icons and bars still change.
                        if (speechRecognizer != null) {
                            // Once this status is set, a later edit whose filtered text equals the
                            // same string takes the first branch above.
                            statusText = "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e39\u0e48...";
                            disable_text_box("\u0e01\u0e33\u0e25\u0e31\u0e07\u0e1b\u0e23\u0e30\u0e21\u0e27\u0e25\u0e1c\u0e25");
                        }
                        // Returns before the final call, so the second progress bar keeps running.
                        return;
                    }
                    // Normal typing: the popup is usable and the mic button shows the typing icon.
                    popupButton.setImageResource(R.drawable.ic_action_popup_use);
                    micButton.setImageResource(R.drawable.ic_action_typing);
                    if (speechRecognizer != null) {
                        statusText = "\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e23\u0e31\u0e1a\u0e04\u0e33\u0e2a\u0e31\u0e48\u0e07\u0e41\u0e25\u0e49\u0e27\u0e04\u0e48\u0e30";
                    }
                } else {
                    // Empty box: the mic icon depends on googlesearchstatus, which starts as
                    // "yes"; the status text is reset only in the other case.
                    if (googlesearchstatus.equals("yes")) {
                        micButton.setImageResource(R.drawable.ic_noaction_mic);
                        popupButton.setImageResource(R.drawable.ic_action_popup_use);
                    } else {
                        micButton.setImageResource(R.drawable.ic_action_typing_no);
                        popupButton.setImageResource(R.drawable.ic_action_popup_use);
                        if (speechRecognizer != null) {
                            statusText = "\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e23\u0e31\u0e1a\u0e04\u0e33\u0e2a\u0e31\u0e48\u0e07\u0e41\u0e25\u0e49\u0e27\u0e04\u0e48\u0e30";
                        }
                    }
                }
                // Reached only by the normal and empty paths; both early returns skip it.
                disable_progressbar2();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
    }

}
