/*
 * Runs the assistant's chat screen. onCreate binds the views, checks connectivity and speech
 * support, reads session values from the "SHARE_NAME" SharedPreferences and asks for the first
 * banner. A typed or spoken message leaves through sendMessage, which posts SendMessageChain.
 * InService then posts the encrypted, separator-joined fields to the server and hands the reply to
 * ChatCallback, while fahsai_typing and contactserverproblem add and replace the assistant's row
 * in four parallel chat lists. Speech input runs through listenerspeech, whose callbacks set the
 * "yes"/"no" string flags that the enable and disable helpers, starttalk and fahsai_ready_command
 * read to lock input, unlock it or start listening again. The banner, location, statistics and
 * bug-report requests each build a fresh OkHttpClient with a seven-attempt retry interceptor into
 * the shared httpClient2 field, and their callbacks call okHttpClient_close.
 */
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
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers as the audio focus listener and holds the phone-state listener that
 * switches to speakerphone during a call.
 *
 * Activity that shows a banner in one of three forms and keeps refreshing it on a timer while it
 * stays active.
 *
 * Chat screen activity; the fields below carry the chat lists and the string flags that the error
 * path reads and resets.
 *
 * Activity that drives speech recognition, switches a call to speakerphone, and saves bitmaps. Its
 * state flags are strings holding "yes" or "no" and are compared with equals, so each one read in
 * onError must hold a value before that callback runs.
 */
public class Main extends Activity implements AudioManager.OnAudioFocusChangeListener  {

    // Turns the speakerphone on once a started call goes off-hook and puts the audio mode back when the call ends.
    public class StatePhoneReceiver extends PhoneStateListener {
        /**
         * The context argument is not kept. The listener reads and writes the outer activity's
         * telephonyManager, phoneStateReceiver, callStarted and speakerActive fields directly.
         */
        public StatePhoneReceiver(Context context) {

        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The states form a small two-flag machine. CallPhone sets callStarted before dialing,
            // off-hook turns that into speakerActive, and idle clears speakerActive again.
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // speakerActive is set only in the off-hook branch below, so an idle event
                    // does nothing unless a call this activity placed has gone off-hook first.
                    if (speakerActive) {
                        speakerActive = false;
                        AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audiomanage.setMode(AudioManager.MODE_NORMAL);
                        // Restores normal audio mode and then unregisters the listener, so later
                        // calls are left untouched until CallPhone registers it again.
                        telephonyManager.listen(phoneStateReceiver, PhoneStateListener.LISTEN_NONE);

                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // callStarted is cleared at once, so a second off-hook event during the same
                    // call does not repeat the switch.
                    if (callStarted) {
                        callStarted = false;
                        speakerActive = true;
                        try {
                            // Waits 500 ms on the thread delivering the callback before changing
                            // the audio mode. An interrupt is swallowed, and the switch still
                            // happens.
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                        }
                        AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        // MODE_IN_CALL is set before the speakerphone is turned on, and the idle
                        // branch later undoes it with MODE_NORMAL.
                        audiomanage.setMode(AudioManager.MODE_IN_CALL);
                        audiomanage.setSpeakerphoneOn(true);

                    }
                    break;
                // Ringing is ignored, so incoming calls never turn on the speaker; only calls
                // marked by callStarted do.
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Key and values for the command extra of the SERVICECMD broadcast action.
     */
    public static final String CMDNAME = "command";
    public static final String CMDNEXT = "next";
    public static final String CMDPAUSE = "pause";
    public static final String CMDPLAY = "play";
    public static final String CMDPREVIOUS = "previous";
    public static final String CMDSTOP = "stop";
    public static final String CMDTOGGLEPAUSE = "togglepause";
    /**
     * Loopback address kept as the default network IP text.
     */
    private static final String DEFAULT_NETWORK_IP = "127.0.0.1";
    private static final int EIGHT = 8 ;
    public static final int HTTP_POST_ERROR = 2;
    public static final int HTTP_POST_OK = 1;
    private static final int IP_SEGMENT_MASK = 255;
    public static final int NOTIFICATION_ID = 55555 ;
    /**
     * The same 9000 value that checkPlayServices passes to the error dialog as its local RESULT.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Equals VOICE_RECOGNITION_REQUEST_CODE. speech_now_google_ui starts the recognizer activity
     * with 1234 written literally, and onActivityResult tests the same literal.
     */
    private static final int REQUEST_CODE = 1234;
    public static final String SERVICECMD = "com.android.music.musicservicecommand";
    private static final int SXITEEN = 16 ;
    private static final String TAG = "fahsai";
    private static final int TWENTY_FOUR = 24 ;
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    /**
     * Created in onCreate only when a network is connected at launch.
     */
    public static GoogleAnalytics analytics ;
    public static Camera cam;
    /**
     * Static and separate from the instance speechRecognizer. Both speech_now methods destroy it
     * and set it to null when it is present.
     */
    private static SpeechRecognizer mSpeechRecognizer;
    public static Tracker tracker;
    /**
     * Static lists, so their contents outlive any single instance of the activity.
     */
    public static ArrayList<String> nameOfEvent = new ArrayList<String>();
    public static ArrayList<String> startDates = new ArrayList<String>();
    public static ArrayList<String> endDates = new ArrayList<String>();
    public static ArrayList<String> descriptions = new ArrayList<String>();
    /**
     * Read from the fahsai_name_version string resource in onCreate. contactserverproblem puts it
     * in the reference line of its error messages as "(v" + appVersion + ")".
     */
    String appVersion;
    int screenHeight;
    View Animation_layout_Group ;
    /**
     * Read from the fahsai_url_version string resource. InService and sendStatistic send it as the
     * version query parameter.
     */
    String appVersion2;
    /**
     * resizeChatLog stores the measured width of the top banner image here in banner mode 1.
     */
    int chatScrollPosition;
    int skin_status_r;
    /**
     * Assigned in onCreate only when the speech app and a recognizer activity are both present.
     * playSpeechReadyTone mutes and unmutes the microphone through it.
     */
    protected AudioManager audioManager;
    /**
     * The ChatZone layout whose margins resizeChatLog changes so the chat is not covered by a
     * banner.
     */
    RelativeLayout chatLayout;
    /**
     * Set in onCreate before anything else uses it. Check_Online_Status relies on it being
     * non-null.
     */
    ConnectivityManager connectivityManager ;
    /**
     * Both this and chatZoneParamsAlt come from the same chatLayout.getLayoutParams() call, so
     * they refer to one object, and setting margins through either changes both.
     */
    ViewGroup.LayoutParams chatZoneParams;
    /**
     * Set near the end of onCreate. CallPhone and the phone-state listener use it to register and
     * unregister call-state events.
     */
    TelephonyManager telephonyManager ;
    ViewGroup.LayoutParams chatZoneParamsAlt;
    StatePhoneReceiver phoneStateReceiver;
    String provinceID;
    String provinceName;
    String lastQuery;
    /**
     * Created in onCreate. onActivityResult connects it for request code 384, and onDestroy stops
     * its service.
     */
    BluetoothSPP bluetooth;
    /**
     * onCreate fills it with the stored session_fahsai_token value, and sendGPSname sends it as
     * the second field of its payload.
     */
    String queryText;
    String lastReply;
    String soundFileName;
    /**
     * Third field of the banner reply. banner_show loads bannerText, not this field, into the
     * banner views.
     */
    String bannerImage;
    /**
     * sendMessage writes the text here before posting SendMessageChain, so the chain reads the
     * message from this field.
     */
    String MESSAGE;
    String bannerLink;
    String networkName;
    /**
     * Second field of the banner reply. It becomes the first part of bannerRedirectData.
     */
    String bannerToken;
    /**
     * resizeChatLog stores the measured width of bannerImage2 here in banner mode 2.
     */
    int retryCount;
    /**
     * Replaced by a new main-looper Handler each time banner_show schedules a refresh. onResume
     * tests it for null to know whether a banner has been shown, and clears its pending callbacks
     * before asking for a new banner.
     */
    Handler handler ;
    /**
     * Four-second watchdog created by google_speech_to_text_check("start"). When it runs out,
     * google_speech_to_text_fix stops a recognizer that never heard speech.
     */
    CountDownTimer countDownTimer ;
    /**
     * Set from the caller by fahsai_typing and InService. contactserverproblem rebuilds its
     * adapter after changing the last row.
     */
    ListView chatList;
    /**
     * Created in onCreate on the online path. setAlarm forwards to it, so it must exist before
     * setAlarm runs.
     */
    private control_alarm alarm;
    private AlarmManager alarmManager;
    Animation animation_Backbround_in;
    Animation animation_Fahsai_in ;
    Animation animation_Backbround_out;
    Animation animation_Fahsai_out;
    ImageView animation_fahsai ;
    private String avataryou;
    /**
     * Acts as the send button when the input holds text and as the speech trigger when it is
     * empty. Its icon shows the current state (mic, typing, wait or active mic).
     */
    ImageButton micButton;
    private String body;
    /**
     * Opens the quick-menu popup. Its icon switches between usable, unusable and active.
     */
    ImageButton popupButton;
    /**
     * The first progress bar, inside leftLayout. It is started and stopped only through
     * enable_progressbar and disable_progressbar under the firstRunStatus guard.
     */
    SmoothProgressBar progressBar;
    private Camera camera;
    /* Filter applied to the input text before it is sent */
    private control_input control_input;
    /* Variable about UI */
    EditText messageInput;
    /**
     * The second progress bar, inside progressBarLayout2, guarded by firstLoadStatus.
     */
    SmoothProgressBar progressBar2 ;
    private ProgressDialog dialog;
    /**
     * Loading dialog shown by findlocation and sendGPSname. Each call replaces it with a new
     * dialog, and the location and network callbacks dismiss it if it is still showing.
     */
    private ProgressDialog dialogwait;
    /**
     * chatHistory, listTypes, avatarImages and dateHistory are parallel lists where index i of
     * each describes one chat row. They must stay the same length, because contactserverproblem
     * writes the last index of all four.
     */
    ArrayList<String> chatHistory;
    ArrayList<String> dateHistory;
    String fahsai_ans_avatar;
    String fahsai_ans_love;
    String fahsai_ans_message;
    String fahsai_ans_status;
    String fahsai_ans_tag;
    private String fahsai_token;
    private String from;
    /**
     * Created empty in onCreate together with wordList, answerHistory and messageIds.
     */
    ArrayList<String> messageTags;
    /**
     * BannerZone1, the top banner area shown for banner mode "1".
     */
    RelativeLayout bannerLayout;
    public String geo_name;
    /**
     * onStop and onDestroy disconnect it only when it is non-null and connected.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Row type per chat row. fahsai_typing adds 3 for the assistant's placeholder, and
     * contactserverproblem sets the last row to 3.
     */
    List<Integer> listTypes;
    RelativeLayout serviceLayout;
    private int hour_alarm;
    /**
     * "-" at first. onError stores the outcome of the last recognition here, either the normal
     * marker or the not-heard marker. starttalk and the mic click compare it against the not-heard
     * marker to decide on continuous listening.
     */
    String lastResult;
    private Intent intent;
    /**
     * Result of requestWindowFeature in onCreate. The title-bar buttons are looked up and wired
     * only when it is true.
     */
    boolean hasCustomTitleBar;
    /**
     * Title-bar button that closes the popup and opens the main menu activity.
     */
    ImageButton keyboardButton;
    /**
     * Title-bar button that takes a screenshot and shares it through getScreenShot.
     */
    ImageButton sendButton;
    private double latitude_d;
    private double longitude_d;
    /**
     * Title-bar button that sends the user to the home screen and finishes the activity.
     */
    ImageButton exitButton;
    private TextView mInformationTextView;
    private boolean mIsStreamSolo;
    private NotificationManager mNotificationManager;
    /**
     * At most one sound plays at a time: playsound stops and releases any current player before
     * creating the next, and the completion listener releases it and sets this to null.
     */
    private MediaPlayer mPlayer;
    /**
     * Rebuilt by both speech_now methods each time listening starts, carrying the language model,
     * one result and languagePref.
     */
    private Intent mSpeechRecognizerIntent;
    String message_fahsai_avatarx;
    String message_fahsai_banner_link;
    String message_fahsai_banner_text;
    private int minute_alarm;
    private Animation myAnimation ;
    ImageButton closeAppButton;
    /**
     * Created in onCreate. bannerRun, sendStatistic and InService encrypt and decrypt with it,
     * while sendGPSname creates its own MCrypt.
     */
    MCrypt crypt ;
    /* Variable for holding the message that is being sent */
    String nowmessage;
    private Integer num_event;
    /**
     * Created in onCreate when speech is available, or on demand by speech_now_fahsai_ui. It is
     * bound to the speech app's recognition service and reports to listenerspeech.
     */
    protected SpeechRecognizer speechRecognizer ;
    String deviceId;
    /**
     * Frame animation shown at launch. It is started in onCreate and stopped by the runnable
     * posted 3000 ms later.
     */
    AnimationDrawable objAnimationDrawable;
    /**
     * Same listChat view as listView. onCreate paints its background with the chosen chat color.
     */
    ListView chatListView;
    String googleToken;
    private ProgressDialog pdialog;
    private PendingIntent pendingIntent;
    private String phoneNumberHas;
    ArrayList<String> answerHistory;
    String userGroup;
    /**
     * Avatar file name per chat row, such as "q.gif" for the typing placeholder and "b.gif" for an
     * error answer.
     */
    ArrayList<String> avatarImages;
    /**
     * The quick-menu popup (MainPopUpLayout). The back key closes it first, and hideView runs the
     * action chosen in it.
     */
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
    /**
     * Context passed in by fahsai_typing or InService. contactserverproblem builds its adapter
     * with it.
     */
    Context appContext ;
    ListView listView;
    String navigatorText;
    /**
     * Layout holding the first progress bar. enable_progressbar shows it, and onPause hides it.
     */
    RelativeLayout leftLayout;
    private TextView vrtext;
    String navigatorLink;
    RelativeLayout rightLayout;
    String navigatorStatus;
    /**
     * Holds the banner_img1 view, the top banner image that banner mode "1" loads into and that
     * resizeChatLog measures.
     */
    ImageView avatarImage;
    String callWho;
    ImageView backgroundImage;
    String phoneNumber;
    int screenWidth;
    /******* Google search , update voice , location , call *******/
    private String googlesearchstatus = "yes";
    /**
     * Tag of the last handled command. "no" means none, and "-" is set after an internet-check
     * answer. contactserverproblem and fahsai_ready_command compare it against four fixed escaped
     * tags to skip automatic listening after those commands.
     */
    public String fahsai_command = "no";
    /**
     * "yes" when the current message came from voice. The mic click sets "no" when it sends typed
     * text and "yes" when it starts speech. The ready paths restart listening only while it is
     * "yes".
     */
    public String fahsai_status_voice = "yes";
    /**
     * "no" means no internet-check answer is waiting. Any other text replaces the last chat row in
     * contactserverproblem and is then reset to "no".
     */
    public String fahsai_check_internet_data = "no";
    /**
     * "nouse" is the idle value. "yes", "no", "switch", "mobiledata", "hotspot" and "wifi" each
     * pick a sound and avatar in contactserverproblem, which resets it to "nouse" afterwards.
     */
    public String fahsai_check_internet_sound = "nouse";
    private String strStatusID = "0";
    String message_fahsai_lastx = "0";
    String message_fahsai_lovex = "0";
    private String strError = "Unknow Status!";
    private String dialogTitle = "5555";
    private String dialogText = "5555";
    private String txtOk = "5555";
    private Message messagex = new Message();
    /**
     * resizeChatLog stores the measured height of bannerImage2 here and adds it to the bottom
     * margin in banner mode 2.
     */
    int typingLineCount = 0;
    public String latitude = "Unknown";
    public String longitude = "Unknown";
    /**
     * Set to "yes" by onCreate once the logged-in setup has run.
     */
    private String status_check_banner = "no";
    /**
     * "yes" when listening was started from the in-app UI. onEndOfSpeech and onError clear it, and
     * it decides which of their branches runs.
     */
    String status_animation = "no";
    private String status_first_animation = "yes";
    /* Variable for telling what data stored in Session Storage */
    private String session_fahsai_fasttext_r = "yes";
    /**
     * onPause sets it to "no", and onStart, onResume and the GPS dialog set it back to "yes".
     * onCreate sets "no" when microphone permission is missing, so the delayed start at launch
     * does nothing.
     */
    private String autovoice = "yes"; //  (yes,no)
    /**
     * Package of the speech app. onCreate asks the package manager for its launch intent to decide
     * googlesearchstatus.
     */
    private String googlesearchapp = "com.google.android.googlequicksearchbox";
    /**
     * Set by CallPhone's delayed runnable just before ACTION_CALL and cleared by the listener's
     * off-hook branch.
     */
    boolean callStarted = false;
    boolean speakerActive = false;
    /**
     * "yes" selects the in-app recognizer (speech_now_fahsai_ui). Any other value opens the system
     * recognizer activity through speech_now_google_ui.
     */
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
    /**
     * Passed as both EXTRA_LANGUAGE and EXTRA_LANGUAGE_PREFERENCE by each speech intent.
     */
    private String languagePref = "th";
    /**
     * "no" means unknown. onCreate loads the stored value, onLocationChanged writes each fix, and
     * InService and sendGPSname send it.
     */
    private String latitude_text = "no";
    private String longitude_text = "no";
    /**
     * The two final request codes are assigned in the constructor. The same numbers, 123 and 124,
     * also appear literally in the permission calls and in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS;
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS;
    String status_arduino_connect;
    /**
     * Loaded from "session_fahsai_now_province" in onCreate and sent as the last field of
     * InService's payload.
     */
    private String show_now_province;
    /**
     * True until the first onReadyForSpeech. While it is true, onError ignores ERROR_NO_MATCH.
     * speech_now_fahsai_ui sets it true again each time it starts listening.
     */
    private boolean performingSpeechSetup;
    /**
     * "yes" when the mic is pressed after a not-heard result with continuous listening on. It
     * blocks the automatic restart in onError, whose delayed check then resets it and unlocks
     * input.
     */
    String keyboardOpen;
    /**
     * Loaded from "session_fahsai_micsetcon". "yes" lets starttalk go straight to listening after
     * an answer.
     */
    String autoSpeakEnabled;
    /**
     * Loaded from "session_fahsai_readyforcommandagain". "yes" enables continuous listening, so
     * onError restarts recognition after a not-heard or interrupted attempt.
     */
    String micBusy;
    /**
     * onResults sets it to "yes" just before putting the recognized text into the input, so the
     * text watcher shows the wait state for that one change and resets it.
     */
    String fasttextRequested;
    /********** Variable for popupbanner.java  ***********/
    String bannerShown;
    /**
     * Set to "yes" by the EXIT extra in onCreate. The first-run service start requires it to be
     * "no".
     */
    String alarmSet;
    /**
     * "yes" while the input box has focus and "no" after a mic click. A "yes" blocks the automatic
     * restart in onError.
     */
    String busy;
    /**
     * Set to "yes" by fahsai_speak before it opens the text-to-speech activity.
     */
    String bannerDismissed;
    /**
     * google_speech_to_text_fix sets it to "yes" when it stops a recognizer that hung while
     * online. onError counts that as a reason to restart, and each check call resets it to "no"
     * except the fallback branch.
     */
    String readyPending;
    String trashNumberOfTimesForShow;
    String adapterStatus;
    /**
     * "0", "1" or "2", following the background color chosen in onCreate. Every
     * CustomListViewBlack adapter gets it.
     */
    String chatInTitle;
    /**
     * recordingStatus, playingStatus and speakingStatus each hold "work" while their own
     * one-second lock is pending (mic click, onReadyForSpeech and starttalk). Each timer unlocks
     * input only if its flag is still "work" when it fires.
     */
    String recordingStatus;
    String playingStatus;
    String speakingStatus;
    /**
     * Status message compared against the wait marker by the text watcher,
     * enable_send_button_click and enable_text_box. Equality with the wait marker means a send is
     * in progress.
     */
    String statusText;
    /**
     * "first" at start, which the guard treats like "yes", so the first disable_progressbar call
     * in onCreate stops the bar and sets "no".
     */
    String firstRunStatus;
    String firstLoadStatus;
    String closeClick; //  "no" = banner may run again on resume
    /**
     * onPause sets "yes", while onResume, the popup button and the GPS dialog set "no".
     * enable_text_box updates icons and stops the second bar only while it is "yes".
     */
    String statusSearchGps;
    /**
     * ERROR_CLIENT sets it to "yes" and onReadyForSpeech resets it. In onError's restart check it
     * counts like a not-heard result.
     */
    String statusApi;
    String userLaterLogin;
    private int lastVisibleItem;
    private int lastY;
    private String chat_log_scroll_old;
    String lastMessageTag;
    String chatClearStatus;
    /**
     * "yes" while one of the one-second input locks is pending. enable_send_button,
     * enable_send_button_click and enable_text_box do nothing while it is "yes".
     */
    String validated;
    String gpsSensorShot;
    String syncContact;
    /**
     * "no" until onLocationChanged accepts a fix. findlocation's 20-second timeout acts only while
     * it is still "no".
     */
    private String status_found_gps;
    /******** Number of location updates received so far *******/
    private int search_location_round;
    TextWatcher inputTextWatcher;

    /**
     * Gives every string flag a starting value so the equals calls on them cannot fail on null.
     * activeStatus is not set here; onStart assigns it.
     */
    public Main() {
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
        statusText = "\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e23\u0e31\u0e1a\u0e04\u0e33\u0e2a\u0e31\u0e48\u0e07\u0e41\u0e25\u0e49\u0e27\u0e04\u0e48\u0e30";
        // "first" lets the disable_progressbar and disable_progressbar2 calls at the start of
        // onCreate stop the bars and leave both guards at "no".
        firstRunStatus = "first";
        firstLoadStatus = "first";
        closeClick = "no";
        statusSearchGps = "no";
        statusApi = "no";
        userLaterLogin = "no";
        lastVisibleItem = 0;
        lastY = 0;
        chat_log_scroll_old = "no";
        lastResult = "-";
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
                // The filtered copy is used only for the wait-state test. The length checks below
                // use the raw text.
                String text = messageInput.getText().toString();
                String filtered = control_input.input_filter(text);
                if (messageInput.getText().toString().length() > 0) {
                    String currentStatus = statusText;
                    // Both the filtered input and statusText equal the escaped marker also
                    // assigned at 484 and in onResults, which means a message is on its way. Input
                    // stays locked with wait icons, and the method returns before the second bar
                    // is stopped.
                    if (filtered.equals("\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e39\u0e48...")
                            && currentStatus.equals("\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e39\u0e48...")) {
                        disable_text_box("\u0e01\u0e33\u0e25\u0e31\u0e07\u0e1b\u0e23\u0e30\u0e21\u0e27\u0e25\u0e1c\u0e25");
                        micButton.setImageResource(R.drawable.ic_action_wait);
                        popupButton.setImageResource(R.drawable.ic_action_popup_nouse);
                        disable_progressbar();
                        enable_progressbar2();
                        return;
                    }
                    // A speech result that will be auto-sent. The flag is reset here, so only the
                    // single setText from onResults takes this branch. The marker is stored only
                    // when a recognizer exists.
                    if (fasttextRequested.equals("yes") && session_fahsai_fasttext_r.equals("yes")) {
                        fasttextRequested = "no";
                        micButton.setImageResource(R.drawable.ic_action_wait);
                        popupButton.setImageResource(R.drawable.ic_action_popup_nouse);
                        disable_progressbar();
                        enable_progressbar2();
                        if (speechRecognizer != null) {
                            statusText = "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e39\u0e48...";
                            disable_text_box("\u0e01\u0e33\u0e25\u0e31\u0e07\u0e1b\u0e23\u0e30\u0e21\u0e27\u0e25\u0e1c\u0e25");
                        }
                        return;
                    }
                    // Ordinary typed text: the mic button turns into a typing (send) icon.
                    popupButton.setImageResource(R.drawable.ic_action_popup_use);
                    micButton.setImageResource(R.drawable.ic_action_typing);
                    if (speechRecognizer != null) {
                        statusText = "\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e23\u0e31\u0e1a\u0e04\u0e33\u0e2a\u0e31\u0e48\u0e07\u0e41\u0e25\u0e49\u0e27\u0e04\u0e48\u0e30";
                    }
                } else {
                    // Empty input: the mic icon is shown when speech is available, otherwise a
                    // disabled typing icon together with the ready text.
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
                // Reached only by the typed-text and empty-input paths. The two wait branches
                // return earlier and keep the second bar running.
                disable_progressbar2();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
    }

    String pendingText;

    /**
     * Looks up contacts whose display name matches call through LIKE, with no wildcards added. It
     * stores the spoken answer in five "session_fahsai_ans_*" preference keys and sets
     * fahsai_command. When a number is found, it dials that number 2.5 seconds later with the
     * speakerphone listener armed.
     */
    private void CallPhone(String call){

        final SharedPreferences sett_speech = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        Uri call_uri = ContactsContract.Contacts.CONTENT_URI;
        Uri call_uri_phone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ContentResolver cr = this.getContentResolver();
        SharedPreferences.Editor editor ;

        Cursor call_cur = cr.query(
                call_uri,
                null,
                ContactsContract.Contacts.DISPLAY_NAME + " like ?",
                new String[]{String.valueOf(call)},
                null);

        if (call_cur.getCount() > 0) {
            System.out.print("ค้นพบข้อมูลจากสมุดโทรศัพท์");
            String fahsai_call_number = null;
            // ใช้เบอร์โทรล่าสุดที่พบจากรายชื่อที่ตรงกัน
            while (call_cur.moveToNext()) {
                String id = call_cur.getString(call_cur.getColumnIndex(ContactsContract.Contacts._ID));
                call_cur.getString(call_cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // HAS_PHONE_NUMBER is read as text and parsed. Only contacts with a value above 0
                // get a second query for their numbers.
                if (Integer.parseInt(call_cur.getString(call_cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = cr.query(
                            call_uri_phone,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);

                    while (pCur.moveToNext()) {
                        // The number is overwritten for every phone row of every matching contact,
                        // so with several matches the last row read is dialed.
                        fahsai_call_number = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }

                    pCur.close();
                }
            }

            // Null here means names matched but none had a number. The answer uses avatar k.gif,
            // while the dialing branch uses c.gif and the no-contact branch b.gif.
            if ( fahsai_call_number == null ) {

                editor = sett_speech.edit();
                editor.putString("session_fahsai_ans_status", "yes");
                editor.putString("session_fahsai_ans_message", "ขออภัยค่ะ ฟ้าใสไม่พบข้อมูลเบอร์โทรของ " + call +" จากสมุดโทรศัพท์ค่ะ");
                editor.putString("session_fahsai_ans_tag", "\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e2a\u0e3a\u0e21\u0e3a\u0e38\u0e14\u0e42\u0e17\u0e3a\u0e23\u0e28\u0e3a\u0e31\u0e1e\u0e3a\u0e17\u0e3a\u0e4c\u0e44\u0e3a\u0e21\u0e3a\u0e48\u0e44\u0e3a\u0e14\u0e3a\u0e49");
                editor.putString("session_fahsai_ans_love", "no");
                editor.putString("session_fahsai_ans_avatar", "k.gif");
                editor.apply();

                fahsai_command = "\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e2a\u0e3a\u0e21\u0e3a\u0e38\u0e14\u0e42\u0e17\u0e3a\u0e23\u0e28\u0e3a\u0e31\u0e1e\u0e3a\u0e17\u0e3a\u0e4c\u0e44\u0e3a\u0e21\u0e3a\u0e48\u0e44\u0e3a\u0e14\u0e3a\u0e49";

            } else {

                editor = sett_speech.edit();
                editor.putString("session_fahsai_ans_status", "yes");
                editor.putString("session_fahsai_ans_message", "ฟ้าใสทำการติดต่อ " + call + " ที่เบอร์ " + fahsai_call_number);
                editor.putString("session_fahsai_ans_tag", "\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e2a\u0e3a\u0e21\u0e3a\u0e38\u0e14\u0e42\u0e17\u0e3a\u0e23\u0e28\u0e3a\u0e31\u0e1e\u0e3a\u0e17\u0e3a\u0e4c");
                fahsai_command = "\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e2a\u0e3a\u0e21\u0e3a\u0e38\u0e14\u0e42\u0e17\u0e3a\u0e23\u0e28\u0e3a\u0e31\u0e1e\u0e3a\u0e17\u0e3a\u0e4c";
                editor.putString("session_fahsai_ans_love", "no");
                editor.putString("session_fahsai_ans_avatar", "c.gif");
                editor.apply();
                // Copied into a final local so the delayed runnable can read it.
                final String callNumber = fahsai_call_number;
                showtoast("ฟ้าใสทำการติดต่อ " + call + " ที่เบอร์ " + fahsai_call_number);
                Handler r_call = new Handler();
                // Waits 2500 ms before dialing. The listener is registered and callStarted set
                // before ACTION_CALL, so the off-hook event of this call switches on the
                // speakerphone.
                r_call.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        telephonyManager.listen(phoneStateReceiver, PhoneStateListener.LISTEN_CALL_STATE);
                        callStarted = true;
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:"+callNumber));
                        if (Build.VERSION.SDK_INT >= 23) {
                            // On API 23 and above, missing CALL_PHONE permission shows a dialog
                            // whose button requests it with code 123, and no call is placed in
                            // that case.
                            if (checkSelfPermission(android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                showMessageOKCancel("ฟ้าใสขออนุญาติเข้าถึงโทรศัพท์ค่ะ",
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(Main.this,
                                                new String[] {android.Manifest.permission.CALL_PHONE}, 123);
                                    }
                                });
                            } else {
                                startActivity(intent);
                            }
                        } else {
                            startActivity(intent);
                        }
                    }
                }, 2500);
            }

        } else {

            // No contact matched the name. Only the answer keys and fahsai_command are set.
            editor = sett_speech.edit();
            editor.putString("session_fahsai_ans_status", "yes");
            editor.putString("session_fahsai_ans_message", "ขออภัยค่ะ ฟ้าใสไม่พบข้อมูล "+ call +" จากสมุดโทรศัพท์ค่ะ");
            editor.putString("session_fahsai_ans_tag", "\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e2a\u0e3a\u0e21\u0e3a\u0e38\u0e14\u0e42\u0e17\u0e3a\u0e23\u0e28\u0e3a\u0e31\u0e1e\u0e3a\u0e17\u0e3a\u0e4c\u0e44\u0e3a\u0e21\u0e3a\u0e48\u0e44\u0e3a\u0e14\u0e3a\u0e49");
            editor.putString("session_fahsai_ans_love", "no");
            editor.putString("session_fahsai_ans_avatar", "b.gif");
            editor.apply();

            fahsai_command = "\u0e40\u0e3a\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e2a\u0e3a\u0e21\u0e3a\u0e38\u0e14\u0e42\u0e17\u0e3a\u0e23\u0e28\u0e3a\u0e31\u0e1e\u0e3a\u0e17\u0e3a\u0e4c\u0e44\u0e3a\u0e21\u0e3a\u0e48\u0e44\u0e3a\u0e14\u0e3a\u0e49";

        }

        call_cur.close();
    }

    private Boolean Check_Online_Status() {

        // connectivityManager must already be set by onCreate.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        try {

            // True only when an active network exists and reports connected. No network, or an
            // exception while checking, gives false.
            if (networkInfo != null) {

                if (networkInfo.isConnected()) {
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private String Data_Mail_Decryption(String str) {

        // Reverses Data_Mail_Encryption. For example "m-x-a-x-i-x-l@box" becomes "mail@box". The
        // replacements are case-sensitive, so "MAIL" is never touched.
        if (str.contains("m-x-a-x-i-x-l")) {
            str =  str.replace("m-x-a-x-i-x-l", "mail");
        }
        if (str.contains("M-x-a-x-i-x-l")) {
            str =  str.replace("M-x-a-x-i-x-l", "Mail");
        }
        if (str.contains("เ-x-ม-x-ล")) {
            str =  str.replace("เ-x-ม-x-ล", "เมล");
        }

        return str;

    }

    private String Data_Mail_Encryption(String str) {

        // Inserts "-x-" between the letters of "mail", "Mail" and one Thai word, for example "send
        // mail" becomes "send m-x-a-x-i-x-l". Data_Mail_Decryption turns it back.
        if (str.contains("mail")) {
            str =  str.replace("mail", "m-x-a-x-i-x-l");
        }
        if (str.contains("Mail")) {
            str =  str.replace("Mail", "M-x-a-x-i-x-l");
        }
        if (str.contains("เมล")) {
            str =  str.replace("เมล", "เ-x-ม-x-ล");
        }

        return str;

    }

    private void MailPhone(String mail_to, String mail_subject, String mail_text) {

        // Stores the answer first, including the recipient, subject and body as HTML, then opens
        // the mail app 2.5 seconds later.
        final SharedPreferences sett_speech = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        final String mailTo = mail_to;
        final String subject = mail_subject;
        final String text = mail_text;

        Log.i("fahsai","ส่งเมลไปยัง " + mailTo);

        final SharedPreferences.Editor editor = sett_speech.edit();

        editor.putString("session_fahsai_ans_status", "yes");
        editor.putString("session_fahsai_ans_message", "ฟ้าใสทำการเชื่อมต่อระบบกับ E-mail" +
                "<br><br><small>ส่งถึง : " + mailTo + "<br>เรื่อง : " + subject + "<br>เนื้อหา : " + text + "</small>");
        editor.putString("session_fahsai_ans_tag", "\u0e17\u0e3a\u0e33\u0e01\u0e3a\u0e32\u0e3a\u0e23\u0e3a\u0e40\u0e3a\u0e0a\u0e3a\u0e37\u0e48\u0e2d\u0e3a\u0e21\u0e3a\u0e15\u0e3a\u0e48\u0e2d\u0e3a\u0e23\u0e3a\u0e30\u0e3a\u0e1a\u0e3a\u0e1a\u0e3a");
        fahsai_command = "\u0e17\u0e3a\u0e33\u0e01\u0e3a\u0e32\u0e3a\u0e23\u0e3a\u0e40\u0e3a\u0e0a\u0e3a\u0e37\u0e48\u0e2d\u0e3a\u0e21\u0e3a\u0e15\u0e3a\u0e48\u0e2d\u0e3a\u0e23\u0e3a\u0e30\u0e3a\u0e1a\u0e3a\u0e1a\u0e3a";
        editor.putString("session_fahsai_ans_love", "no");
        editor.putString("session_fahsai_ans_avatar", "c.gif");
        editor.apply();

        Handler q_mail = new Handler();
        // The Handler is bound to the calling thread's looper, so this must be called from a
        // thread that has one, such as the main thread.
        q_mail.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent_mail = new Intent(Intent.ACTION_SENDTO);
                intent_mail.setData(Uri.parse("mailto:" + mailTo));
                intent_mail.putExtra(Intent.EXTRA_SUBJECT, subject);

                intent_mail.putExtra(Intent.EXTRA_TEXT, text);

                // resolveActivity returns null when no app handles mailto. The stored answer is
                // then overwritten with a no-mail-app reply and avatar b.gif.
                if (intent_mail.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent_mail);
                    showtoast("ฟ้าใสเตรียมส่งเมลหา " + mailTo);
                } else {

                    final SharedPreferences.Editor editor = sett_speech.edit();

                    editor.putString("session_fahsai_ans_status", "yes");
                    editor.putString("session_fahsai_ans_message", "ขออภัยค่ะ ฟ้าใสไม่พบโปรแกรม E-mail ใดๆในเครื่องเลยค่ะ");
                    editor.putString("session_fahsai_ans_tag", "\u0e02\u0e3a\u0e2d\u0e3a\u0e2d\u0e3a\u0e20\u0e3a\u0e31\u0e22\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30");
                    fahsai_command = "\u0e02\u0e3a\u0e2d\u0e3a\u0e2d\u0e3a\u0e20\u0e3a\u0e31\u0e22\u0e3a\u0e14\u0e3a\u0e49\u0e27\u0e3a\u0e22\u0e3a\u0e04\u0e3a\u0e48\u0e30";
                    editor.putString("session_fahsai_ans_love", "no");
                    editor.putString("session_fahsai_ans_avatar", "b.gif");
                    editor.apply();

                }
            }
        }, 2500);



    }

    /**
     * Shared by every network call. Each request method replaces it with a new client, and
     * okHttpClient_close evicts the pool of whichever client it holds when called.
     */
    OkHttpClient httpClient2;
    /**
     * Fields of the decrypted banner reply, filled in order by bannerRun's reply handler.
     */
    String bannerStatus,bannerText,bannerSite,bannerType,bannerMode,bannerLimitText;
    String bannerRedirectData,gpsStatusSeparator,bannerPopupStatus,bannerRedirectUrl;
    /**
     * Eighth reply field parsed as an integer. banner_show waits bannerDelaySeconds * 1000 ms
     * before the next request, so "30" gives 30000 ms.
     */
    int bannerDelaySeconds;
    /**
     * BannerZone2, the bottom banner area shown for banner mode "2".
     */
    RelativeLayout bannerZone2;

    private void MailShow(String namePname,String namePerson_tag){
        // Finds a contact by display name, takes the last email address found, and either asks for
        // a mail subject (tag "1") or answers with the address as a mailto link. The result goes
        // into the answer preference keys and fahsai_command.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        SharedPreferences.Editor editor;
        String email_contact = null;
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Uri uri_Email = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(uri, null, ContactsContract.Contacts.DISPLAY_NAME+" like ?", new String[]{namePname}, null);
        if (cursor.getCount() > 0) {
            System.out.print("\u0e04\u0e49\u0e19\u0e1e\u0e1a\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e08\u0e32\u0e01\u0e2a\u0e21\u0e38\u0e14\u0e42\u0e17\u0e23\u0e28\u0e31\u0e1e\u0e17\u0e4c");
            while (cursor.moveToNext()) {
                String contact_id = cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts._ID ));
                String name = cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME ));
                Cursor emailCursor = cr.query(uri_Email, null,ContactsContract.CommonDataKinds.Email.CONTACT_ID +" = ?", new String[]{contact_id}, null);
                while (emailCursor .moveToNext()) {
                    // Overwritten for every email row of every matching contact, so the last one
                    // read is used.
                    email_contact = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                }
                emailCursor.close();
            }
            if(email_contact != null){
                if(namePerson_tag.equals("1")){
                    editor = settings.edit();
                    editor.putString("session_fahsai_ans_status", "yes");
                    editor.putString("session_fahsai_ans_message", "\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e23\u0e30\u0e1a\u0e38\u0e2b\u0e31\u0e27\u0e40\u0e23\u0e37\u0e48\u0e2d\u0e07\u0e27\u0e48\u0e32\u0e2d\u0e30\u0e44\u0e23\u0e04\u0e30?<br><br><small>\u0e2a\u0e48\u0e07\u0e16\u0e36\u0e07 : "+email_contact+"</small><br><br><font color='#999999'><small>\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01\u0e01\u0e32\u0e23\u0e2a\u0e48\u0e07 E-mail \u0e44\u0e14\u0e49\u0e42\u0e14\u0e22\u0e01\u0e32\u0e23\u0e2a\u0e31\u0e48\u0e07\u0e27\u0e48\u0e32 \u0e22\u0e01\u0e40\u0e25\u0e34\u0e01</small></font>");
                    // The tag and command carry the address through Data_Mail_Encryption, so any
                    // "mail" inside the address is masked as "m-x-a-x-i-x-l" before it is stored.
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
            // Commits the no-email branch, which has no apply of its own. The two found-email
            // branches have already applied their edits.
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
        cursor.close();
    }

    /**
     * Below API 23 it returns true and leaves the list unchanged. Otherwise a missing permission
     * is added to the list, and false is returned when no rationale should be shown, which tells
     * the caller to name it in its request dialog.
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

    private void bannerClose(){
        // Hides both banner zones. bannerMode "0" makes resizeChatLog take its default margins,
        // and closeClick "yes" stops the timed refresh and the restart in onResume.
        bannerLayout.setVisibility(View.GONE);
        bannerZone2.setVisibility(View.GONE);
        bannerMode = "0";
        closeClick="yes";
        resizeChatLog();
    }

    private void bannerRun(final String mode){
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
        // The payload is the login id, latitude, longitude, province and mode joined by a fixed
        // separator. Because the left operand is already a String, each char literal is appended
        // as text, which spells "jkgxjkwjuhv" between the fields.
        final String session_login_id = settings.getString("session_login_id", "0");
        String session_fahsai_latitude = settings.getString("session_fahsai_latitude", "no");
        String session_fahsai_longitude = settings.getString("session_fahsai_longitude", "no");
        String session_fahsai_now_province = settings.getString("session_fahsai_now_province", "no");
        String fahsai_datasend = session_login_id+'j'+'k'+'g'+'x'+'j'+'k'+'w'+'j'+'u'+'h'+'v'+session_fahsai_latitude+'j'+'k'+'g'+'x'+'j'+'k'+'w'+'j'+'u'+'h'+'v'+session_fahsai_longitude+'j'+'k'+'g'+'x'+'j'+'k'+'w'+'j'+'u'+'h'+'v'+session_fahsai_now_province+'j'+'k'+'g'+'x'+'j'+'k'+'w'+'j'+'u'+'h'+'v'+mode;
        try {
            // Encrypted and hex encoded. If encryption throws, the plain joined text is sent
            // instead.
            fahsai_datasend = MCrypt.bytesToHex(crypt.encrypt(fahsai_datasend));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("fahsai", "Main : fahsai_datasend = "+fahsai_datasend);
        // Sets the keepAlive system property for the whole process, not just this request.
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
                    // Only thrown exceptions cause a retry; an HTTP error response returns at
                    // once. Waits grow as 2000 * cf: 2, 4, 6, 8, 10 and 12 seconds between seven
                    // attempts, so up to 42 seconds of sleeping. The seventh failure, or any
                    // exception whose message is "Canceled", is rethrown.
                    for (int cf = 1; cf <= 7; cf++) {
                        try {
                            response = chain.proceed(request);
                            Log.i("fahsai", "พยายามทำการเชื่อมต่อครั้งที่ "+cf);
                            break; //now we are connected
                        } catch (Exception e) {
                            if ("Canceled".equalsIgnoreCase(e.getMessage())) {
                                Log.i("fahsai", "มีการยกเลิกการพยายามต่อ");
                                throw e;
                            }
                            if (cf >= 7) {
                                Log.i("fahsai", "สิ้นสุดการพยายามเชื่อมต่อ");
                                throw e;
                            }
                            try {
                                Log.i("fahsai", "หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                // Sleeps on OkHttp's worker thread. An interrupt is turned into a
                                // RuntimeException.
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

        // The when parameter carries the current time in milliseconds, so every request has a
        // distinct URL.
        Request request = new Request.Builder()
            .url("https://www.assistant-service.example/banner_view.php?when="+System.currentTimeMillis())
            .post(formBody)
            .build();

        // The callbacks run on an OkHttp thread. Every view change is posted through
        // runOnUiThread.
        httpClient2.newCall(request).enqueue((new Callback() {
            void handleBannerResponse(final String responseBody) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
                        String message_fahsai_rub = null;
                        try {
                            // The reply must be JSON with a "message_fahsai_rub" field holding the
                            // hex ciphertext. Parse or decrypt failures hide the banner.
                            JSONObject jObject = new JSONObject(responseBody);
                            message_fahsai_rub = jObject.getString("message_fahsai_rub");
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            bannerClose();
                            return;
                        }
                        try {
                            message_fahsai_rub = new String(crypt.decrypt(message_fahsai_rub));
                        } catch (Exception e) {
                            e.printStackTrace();
                            bannerClose();
                            return;
                        }
                        // The decrypted reply uses the same separator and is read as at least 8
                        // fields: status, token, image, text, site, type, mode and a number of
                        // seconds. A shorter reply hides the banner.
                        String[] responseArray = message_fahsai_rub.split("jkgxjkwjuhv");
                        if (responseArray.length < 8) {
                            bannerClose();
                            return;
                        }
                        bannerStatus = responseArray[0].trim();
                        bannerToken = responseArray[1].trim();
                        bannerImage = responseArray[2].trim();
                        bannerText = responseArray[3].trim();
                        bannerSite =  responseArray[4].trim();
                        bannerType = responseArray[5].trim();
                        bannerMode = responseArray[6].trim();
                        bannerLimitText =  responseArray[7].trim();
                        bannerDelaySeconds = Integer.valueOf(bannerLimitText);
                        // Redirect payload: token, the literal '2', gpsStatusSeparator, login id
                        // and site, joined by the same separator and then encrypted into the data
                        // parameter of bannerRedirectUrl.
                        bannerRedirectData = bannerToken+'j'+'k'+'g'+'x'+'j'+'k'+'w'+'j'+'u'+'h'+'v'+'2'+'j'+'k'+'g'+'x'+'j'+'k'+'w'+'j'+'u'+'h'+'v'+gpsStatusSeparator+'j'+'k'+'g'+'x'+'j'+'k'+'w'+'j'+'u'+'h'+'v'+session_login_id+'j'+'k'+'g'+'x'+'j'+'k'+'w'+'j'+'u'+'h'+'v'+bannerSite;
                        try {
                            bannerRedirectData = MCrypt.bytesToHex(crypt.encrypt(bannerRedirectData));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bannerRedirectUrl = "https://www.assistant-service.example/redirect_banner.php?data="+bannerRedirectData;
                        // With status "yes" the banner is shown, and popup mode also records
                        // bannerPopupStatus. Otherwise a popup request falls back to one
                        // "topbottom" request, and a "topbottom" refusal closes the banner. For
                        // example, onCreate's "popup" call refused twice ends with
                        // bannerPopupStatus "no" and the banner hidden.
                        if(bannerStatus.equals("yes")) {
                            banner_show();
                            if (mode.equals("popup")) {
                                bannerPopupStatus = "yes";
                            }
                        }else{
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
                // Evicts the client's connections and then hides the banner on the UI thread.
                okHttpClient_close();
                runOnUiThread(new Runnable() { public void run() { bannerClose(); } });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read once and closed in finally. A non-success status hides the
                // banner.
                if (response.isSuccessful()) {
                    try {
                        handleBannerResponse(response.body().string());
                    }catch (IOException e) {
                        runOnUiThread(new Runnable() { public void run() { bannerClose(); } });
                    }finally {
                        response.body().close();
                    }
                }else{
                    response.body().close();
                    runOnUiThread(new Runnable() { public void run() { bannerClose(); } });
                }
                okHttpClient_close();
            }//onResponse
        }));
    }

    /* view id */
    ImageView bannerImage2;

    String bannerLabel;

    private void banner_show() {

        /*
        bannerMode == 1 : แสดงแบนเนอร์ ใน bannerLayout
        bannerMode == 2 : แสดงแบนเนอร์ ใน bannerZone2
        bannerMode == 3 : แสดง popup
        */

        if ( bannerMode.equals("1") )
        {
            // Mode "1": top zone only. Glide loads bannerText as the image, with a placeholder
            // while loading and an error image on failure.
            bannerLayout.setVisibility(View.VISIBLE);
            bannerZone2.setVisibility(View.GONE);

            /* แสดงแบนเนอร์ */
            Glide.with( Main.this )
                    .load( bannerText )
                    .apply( new RequestOptions()
                            .placeholder( R.drawable.img_banner_loader )
                            .error( R.drawable.img_banner_error )
                            .diskCacheStrategy( DiskCacheStrategy.ALL )
                            .fitCenter() )
                    .listener( new RequestListener<Drawable>() {
                        // Both outcomes call resizeChatLog, so the chat margins follow the final
                        // image height. Returning false lets Glide put the drawable into the view
                        // itself.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            resizeChatLog();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            resizeChatLog();
                            return false;
                        }
                    } )
                    .into( avatarImage );

            avatarImage.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click target is bannerRedirectUrl, while bannerText is only the image
                    // source.
                    Uri uri = Uri.parse( bannerRedirectUrl );
                    Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                    startActivity(intent);
                }
            } );

            /* update banner */
            handler = new Handler( Looper.getMainLooper() );
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ( activeStatus.equals("yes") && closeClick.equals("no") ) {
                        bannerRun( "topbottom" );
                    }
                }
            }, bannerDelaySeconds * 1000 );
        }
        else if ( bannerMode.equals("2") )
        {
            // Mode "2" mirrors mode "1" with the bottom zone and bannerImage2.
            bannerZone2.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.GONE);

            /* แสดงแบนเนอร์ */
            Glide.with(Main.this)
                    .load(bannerText)
                    .apply( new RequestOptions()
                            .placeholder( R.drawable.img_banner_loader )
                            .error( R.drawable.img_banner_error )
                            .diskCacheStrategy( DiskCacheStrategy.ALL )
                            .fitCenter() )
                    .listener( new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            resizeChatLog();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            resizeChatLog();
                            return false;
                        }
                    } )
                    .into( bannerImage2 );

            bannerImage2.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse( bannerRedirectUrl );
                    Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                    startActivity(intent);

                }
            } );

            /* update banner */
            handler = new Handler( Looper.getMainLooper() );
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ( activeStatus.equals("yes") && closeClick.equals("no") ) {
                        bannerRun( "topbottom" );
                    }
                }
            }, bannerDelaySeconds * 1000 );
        }
        else if (bannerMode.equals("3"))
        {
            /* popup */
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper( this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar );
            // Mode "3": a dialog built from dialog_banner with a Holo light theme, loading the
            // same bannerText image.
            AlertDialog.Builder alert = new AlertDialog.Builder( contextThemeWrapper );
            Dialog dialog = new Dialog( this );
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable( android.graphics.Color.TRANSPARENT ) );
            View v = getLayoutInflater().inflate( R.layout.dialog_banner, null );
            alert.setView( v );

            ImageView popupImage = v.findViewById( R.id.banner_img );

            Glide.with( this )
                    .load( bannerText )
                    .apply( new RequestOptions()
                            .placeholder( R.drawable.img_banner_popup_loader )
                            .error( R.drawable.img_banner_popup_error )
                            .diskCacheStrategy( DiskCacheStrategy.ALL )
                            .fitCenter() )
                    .listener( new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            resizeChatLog();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            resizeChatLog();
                            return false;
                        }
                    } )
                    .into( popupImage );

            popupImage.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse( bannerRedirectUrl );
                    Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                    startActivity(intent);
                }
            } );

            // Not cancelable, so it closes only through one of its two buttons.
            alert.setCancelable(false);

            // The positive button is labeled with bannerType, the sixth reply field. It opens the
            // redirect link and finishes the activity.
            alert.setPositiveButton( bannerType, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Uri uri = Uri.parse( bannerRedirectUrl );
                    Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                    startActivity( intent );
                    finish();
                }
            } );

            alert.setNegativeButton( "ปิด", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Closing resumes the rotation directly, without the activeStatus and
                    // closeClick check that the timed path applies.
                    bannerRun("topbottom");
                }
            } );

            alert.show();
        }

    }

    
    private boolean checkPlayServices() {
        // Returns true only when Play Services report SUCCESS. A resolvable error shows the
        // platform's fix dialog, and any other error shows a toast and finishes the activity.
        final int RESULT = 9000;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if( result != ConnectionResult.SUCCESS ) {
            if( googleAPI.isUserResolvableError( result ) ) {
                googleAPI.getErrorDialog( this, result, RESULT ).show();
            } else {
                showtoast("ฟ้าใสพบปัญหาบน Google Play Services กรุณาตรวจสอบอีกครั้งด้วยค่ะ");
                Log.i("fahsai", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    public static boolean checkVibrationIsOn( Context context ) {

        // True in silent or vibrate ringer mode. playsound stays quiet in both.
        AudioManager audioManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );

        return audioManager != null && ( audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE );
    }

    private void checklog_save( String text ) {

        // Runs only when the fahsai_test_version resource equals "yes".
        if ( getResources().getString( R.string.fahsai_test_version ).equals("yes") ) {
            Log.i("fahsai", "Main : Save Log : " + text );

            /* ดึงเวลา */
            long millis = System.currentTimeMillis();
            // Appends "HH:mm - text" to the "session_fahsai_check_log" preference, joining entries
            // with <br>, where "no" stands for an empty log. A first call at 09:05 with "A" stores
            // "09:05 - A", and a second at 09:06 with "B" gives "09:05 - A<br>09:06 - B".
            SimpleDateFormat timeFormat = new SimpleDateFormat( "HH:mm", new Locale( "th", "TH" ) );
            String fDate_convert = timeFormat.format( millis );

            SharedPreferences previousSetups = getSharedPreferences( "SHARE_NAME", MODE_PRIVATE );
            String rLog = previousSetups.getString( "session_fahsai_check_log", "no" );
            SharedPreferences.Editor editor = previousSetups.edit();
            editor.putString( "session_fahsai_check_log", rLog.equals("no") ? fDate_convert + " - " + text : rLog + "<br>" + fDate_convert + " - " + text );
            editor.apply();
        }
    }

    /**
     * Tag of the last answer. onError shows the add-quiz button when it contains a fixed escaped
     * tag, and contactserverproblem resets it to "0".
     */
    String currentLove;
    /**
     * Resource id of the last sound passed to playsound.
     */
    int lastSoundId = 0;

    /**
     * Turns the last chat row, which must exist, into an error answer chosen by error_status and
     * plays a sound. Four seconds later it restores the input and may start listening again. An
     * empty listTypes gives index -1, and the set calls below throw.
     */
    final void contactserverproblem(final String error_status ,final String error_message) {
        // Create a new handler and initiate trigger
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the main looper 4000 ms later, after the error row and its sound.
        Runnable runnable = new Runnable() {
            public void run() {
                // Clear send text
                messageInput.setText("");

                statusText = "\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e23\u0e31\u0e1a\u0e04\u0e33\u0e2a\u0e31\u0e48\u0e07\u0e41\u0e25\u0e49\u0e27\u0e04\u0e48\u0e30";
                enable_text_box("\u0e23\u0e30\u0e1a\u0e1a\u0e21\u0e35\u0e1b\u0e31\u0e0d\u0e2b\u0e32");
                int imageResource = R.drawable.ic_action_popup_use;
                popupButton.setImageResource(imageResource);


                SharedPreferences sharedPref = getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = sharedPref.edit();
                editor1.putString("session_fahsai_ans_love", "no");
                editor1.apply();
                fahsai_ans_love = "0";//clear fahsai_ans_love
                message_fahsai_lovex = "0";//clear message_fahsai_lovex

                // Unless fahsai_command is one of the four escaped tags, a voice session with
                // autovoice on starts listening through starttalk, and otherwise the input is
                // unlocked and focused. Those four tags just clear the command and unlock,
                // matching fahsai_ready_command.
                if (!fahsai_command.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e40\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a")
                        && !fahsai_command.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a\u0e16\u0e3a\u0e31\u0e14\u0e3a\u0e44\u0e3a\u0e1b\u0e3a")
                        && !fahsai_command.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a\u0e01\u0e3a\u0e48\u0e2d\u0e3a\u0e19\u0e3a\u0e2b\u0e3a\u0e19\u0e3a\u0e49\u0e32\u0e3a")
                        && !fahsai_command.equals("\u0e40\u0e1b\u0e3a\u0e34\u0e14\u0e42\u0e1b\u0e3a\u0e23\u0e41\u0e3a\u0e01\u0e3a\u0e23\u0e3a\u0e21\u0e40\u0e25\u0e3a\u0e48\u0e19\u0e3a\u0e40\u0e3a\u0e1e\u0e3a\u0e25\u0e3a\u0e07\u0e3a\u0e15\u0e3a\u0e48\u0e2d\u0e3a")) {
                    if (fahsai_status_voice.equals("yes")) {
                        if (autovoice.equals("yes")) {
                            int imageResource2 = R.drawable.ic_action_popup_nouse;
                            popupButton.setImageResource(imageResource2);
                            disable_progressbar();
                            starttalk();
                            return;
                        } else {
                            enable_text_box("\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e23\u0e31\u0e1a\u0e04\u0e33\u0e2a\u0e31\u0e48\u0e07\u0e41\u0e25\u0e49\u0e27\u0e04\u0e48\u0e30");
                            popupButton.setImageResource(R.drawable.ic_action_popup_use);
                            disable_progressbar();
                            messageInput.requestFocus();
                            return;
                        }
                    }
                    enable_text_box("\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e23\u0e31\u0e1a\u0e04\u0e33\u0e2a\u0e31\u0e48\u0e07\u0e41\u0e25\u0e49\u0e27\u0e04\u0e48\u0e30");
                    popupButton.setImageResource(R.drawable.ic_action_popup_use);
                    disable_progressbar();
                } else {
                    // Clear command session
                    fahsai_command = "no";//clear เพลง
                    enable_text_box("\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e23\u0e31\u0e1a\u0e04\u0e33\u0e2a\u0e31\u0e48\u0e07\u0e41\u0e25\u0e49\u0e27\u0e04\u0e48\u0e30");
                    popupButton.setImageResource(R.drawable.ic_action_popup_use);
                    disable_progressbar();
                }
            }
        };
        // start timer
        handler.postDelayed(runnable, 4000);

        SharedPreferences sharedPref = getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
        // The login name is put into most of the messages below.
        String placeName = sharedPref.getString("session_login_name", null);
        String message ="\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e14\u0e49\u0e32\u0e19\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d \u0e40\u0e1a\u0e37\u0e49\u0e2d\u0e07\u0e15\u0e49\u0e19\u0e25\u0e2d\u0e07\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a Internet \u0e02\u0e2d\u0e07 " + placeName + " \u0e01\u0e48\u0e2d\u0e19\u0e19\u0e30\u0e04\u0e30 \u0e2b\u0e32\u0e01\u0e2a\u0e31\u0e0d\u0e0d\u0e32\u0e13 Internet \u0e1b\u0e01\u0e15\u0e34 \u0e23\u0e1a\u0e01\u0e27\u0e19\u0e41\u0e08\u0e49\u0e07\u0e17\u0e32\u0e07\u0e1c\u0e39\u0e49\u0e14\u0e39\u0e41\u0e25\u0e23\u0e30\u0e1a\u0e1a\u0e17\u0e35\u0e48 <a href='https://support.example/'>support.example</a> \u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e17\u0e33\u0e01\u0e32\u0e23\u0e0b\u0e48\u0e2d\u0e21\u0e41\u0e0b\u0e21\u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e17\u0e35\u0e04\u0e48\u0e30";

        // Each matching status replaces the default text. Statuses "1" to "4" add a reference line
        // with appVersion and error_message. An unknown status keeps the default text.
        if (error_status.equals("1"))
        {
            message = "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e14\u0e49\u0e32\u0e19\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d Internet \u0e02\u0e2d\u0e07 " + placeName + " \u0e2b\u0e32\u0e01\u0e2a\u0e31\u0e0d\u0e0d\u0e32\u0e13 Internet \u0e1b\u0e01\u0e15\u0e34 \u0e23\u0e1a\u0e01\u0e27\u0e19\u0e16\u0e48\u0e32\u0e22\u0e2b\u0e19\u0e49\u0e32\u0e08\u0e2d\u0e19\u0e35\u0e49\u0e41\u0e25\u0e49\u0e27\u0e41\u0e08\u0e49\u0e07\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e17\u0e33\u0e01\u0e32\u0e23\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e17\u0e35\u0e04\u0e48\u0e30 <a href='https://support.example/'>\u0e04\u0e25\u0e34\u0e01\u0e17\u0e35\u0e48\u0e19\u0e35\u0e48\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e41\u0e08\u0e49\u0e07\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19</a><br><br><font color=#999999><small>\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e2d\u0e49\u0e32\u0e07\u0e2d\u0e34\u0e07 : (v" + appVersion  + ") "+ error_message + "</small></font>";
        }
        if (error_status.equals("2"))
        {
            message = "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e40\u0e01\u0e35\u0e48\u0e22\u0e27\u0e01\u0e31\u0e1a\u0e01\u0e32\u0e23\u0e08\u0e31\u0e14\u0e2a\u0e48\u0e07\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e44\u0e1b\u0e22\u0e31\u0e07 Server \u0e1f\u0e49\u0e32\u0e43\u0e2a \u0e23\u0e1a\u0e01\u0e27\u0e19\u0e16\u0e48\u0e32\u0e22\u0e2b\u0e19\u0e49\u0e32\u0e08\u0e2d\u0e19\u0e35\u0e49\u0e41\u0e25\u0e49\u0e27\u0e41\u0e08\u0e49\u0e07\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e17\u0e33\u0e01\u0e32\u0e23\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e17\u0e35\u0e04\u0e48\u0e30 <a href='https://support.example/'>\u0e04\u0e25\u0e34\u0e01\u0e17\u0e35\u0e48\u0e19\u0e35\u0e48\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e41\u0e08\u0e49\u0e07\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19</a><br><br><font color=#999999><small>\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e2d\u0e49\u0e32\u0e07\u0e2d\u0e34\u0e07 : (v" + appVersion  + ") " + error_message + "</small></font>";
        }
        if (error_status.equals("3"))
        {
            message = "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e02\u0e13\u0e30\u0e19\u0e35\u0e49\u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e43\u0e19\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e01\u0e31\u0e1a Server \u0e1f\u0e49\u0e32\u0e43\u0e2a \u0e01\u0e23\u0e38\u0e13\u0e32\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07 \u0e2b\u0e23\u0e37\u0e2d\u0e23\u0e1a\u0e01\u0e27\u0e19\u0e16\u0e48\u0e32\u0e22\u0e2b\u0e19\u0e49\u0e32\u0e08\u0e2d\u0e19\u0e35\u0e49\u0e41\u0e25\u0e49\u0e27\u0e41\u0e08\u0e49\u0e07\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e17\u0e33\u0e01\u0e32\u0e23\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e17\u0e35\u0e04\u0e48\u0e30 <a href='https://support.example/'>\u0e04\u0e25\u0e34\u0e01\u0e17\u0e35\u0e48\u0e19\u0e35\u0e48\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e41\u0e08\u0e49\u0e07\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19</a><br><br><font color=#999999><small>\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e2d\u0e49\u0e32\u0e07\u0e2d\u0e34\u0e07 : (v" + appVersion  + ") " + error_message + "</small></font>";
        }
        if (error_status.equals("4"))
        {
            message = "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e43\u0e19\u0e01\u0e32\u0e23\u0e41\u0e2a\u0e14\u0e07\u0e1c\u0e25\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d Internet \u0e02\u0e2d\u0e07 " + placeName + " \u0e43\u0e2b\u0e21\u0e48\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e19\u0e30\u0e04\u0e30<br><br><font color=#999999><small>\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e2d\u0e49\u0e32\u0e07\u0e2d\u0e34\u0e07 : (v" + appVersion  + ") " + error_message + "</small></font>";
        }
        if (error_status.equals("5"))
        {
            message = "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1f\u0e49\u0e32\u0e43\u0e2a\u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e17\u0e33\u0e07\u0e32\u0e19\u0e44\u0e14\u0e49 \u0e40\u0e19\u0e37\u0e48\u0e2d\u0e07\u0e08\u0e32\u0e01\u0e16\u0e39\u0e01\u0e1b\u0e34\u0e14\u0e01\u0e31\u0e49\u0e19\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e08\u0e32\u0e01\u0e40\u0e04\u0e23\u0e37\u0e2d\u0e02\u0e48\u0e32\u0e22\u0e17\u0e35\u0e48 " + placeName + " \u0e17\u0e33\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e2d\u0e22\u0e39\u0e48<br><br><font color=#999999><small>\u0e02\u0e49\u0e2d\u0e41\u0e19\u0e30\u0e19\u0e33 : \u0e17\u0e33\u0e01\u0e32\u0e23\u0e41\u0e08\u0e49\u0e07\u0e40\u0e08\u0e49\u0e32\u0e2b\u0e19\u0e49\u0e32\u0e17\u0e35\u0e48\u0e2b\u0e23\u0e37\u0e2d\u0e1d\u0e48\u0e32\u0e22\u0e17\u0e35\u0e48\u0e14\u0e39\u0e41\u0e25\u0e23\u0e30\u0e1a\u0e1a\u0e40\u0e04\u0e23\u0e37\u0e2d\u0e02\u0e48\u0e32\u0e22\u0e19\u0e35\u0e49 \u0e43\u0e2b\u0e49\u0e17\u0e33\u0e01\u0e32\u0e23\u0e1b\u0e23\u0e31\u0e1a\u0e1b\u0e23\u0e38\u0e07\u0e41\u0e01\u0e49\u0e44\u0e02\u0e23\u0e30\u0e1a\u0e1a\u0e40\u0e04\u0e23\u0e37\u0e2d\u0e02\u0e48\u0e32\u0e22</small></font>";
        }
        if (error_status.equals("6"))
        {
            message = "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e40\u0e01\u0e35\u0e48\u0e22\u0e27\u0e01\u0e31\u0e1a\u0e2a\u0e31\u0e0d\u0e0d\u0e32\u0e13 Internet \u0e40\u0e1a\u0e37\u0e49\u0e2d\u0e07\u0e15\u0e49\u0e19\u0e2d\u0e32\u0e08\u0e40\u0e19\u0e37\u0e48\u0e2d\u0e07\u0e21\u0e32\u0e08\u0e32\u0e01\u0e41\u0e1e\u0e47\u0e01\u0e40\u0e01\u0e08 Internet \u0e02\u0e2d\u0e07 " + placeName + " \u0e2b\u0e21\u0e14 \u0e2b\u0e23\u0e37\u0e2d \u0e08\u0e32\u0e01\u0e01\u0e32\u0e23\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19\u0e1c\u0e48\u0e32\u0e19 Hotspot \u0e43\u0e14\u0e46\u0e17\u0e35\u0e48\u0e15\u0e49\u0e2d\u0e07\u0e21\u0e35\u0e01\u0e32\u0e23 Login \u0e01\u0e48\u0e2d\u0e19 \u0e2b\u0e23\u0e37\u0e2d \u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e14\u0e49\u0e32\u0e19\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e2d\u0e37\u0e48\u0e19\u0e46<br><br><font color=#999999><small>\u0e02\u0e49\u0e2d\u0e41\u0e19\u0e30\u0e19\u0e33 : \u0e01\u0e23\u0e38\u0e13\u0e32\u0e17\u0e33\u0e01\u0e32\u0e23\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e2a\u0e31\u0e0d\u0e0d\u0e32\u0e13 Internet \u0e02\u0e2d\u0e07\u0e40\u0e04\u0e23\u0e37\u0e2d\u0e02\u0e48\u0e32\u0e22\u0e19\u0e35\u0e49\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07 \u0e42\u0e14\u0e22\u0e17\u0e33\u0e01\u0e32\u0e23\u0e40\u0e1b\u0e34\u0e14 Browser \u0e02\u0e2d\u0e07\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c \u0e2b\u0e23\u0e37\u0e2d <a href='https://status.example/'>\u0e04\u0e25\u0e34\u0e01\u0e17\u0e35\u0e48\u0e19\u0e35\u0e48</a> \u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e27\u0e48\u0e32 Internet \u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19\u0e44\u0e14\u0e49\u0e1b\u0e01\u0e15\u0e34\u0e2b\u0e23\u0e37\u0e2d\u0e44\u0e21\u0e48</small></font>";
        }
        if (error_status.equals("7"))
        {
            message = "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e40\u0e01\u0e35\u0e48\u0e22\u0e27\u0e01\u0e31\u0e1a\u0e2a\u0e31\u0e0d\u0e0d\u0e32\u0e13 WiFi \u0e17\u0e35\u0e48\u0e44\u0e21\u0e48\u0e40\u0e2a\u0e16\u0e35\u0e22\u0e23<br><br><font color=#999999><small>\u0e02\u0e49\u0e2d\u0e41\u0e19\u0e30\u0e19\u0e33 : \u0e01\u0e23\u0e38\u0e13\u0e32\u0e17\u0e33\u0e01\u0e32\u0e23\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c\u0e01\u0e23\u0e30\u0e08\u0e32\u0e22\u0e2a\u0e31\u0e0d\u0e0d\u0e32\u0e13 WiFi</small></font>";
        }
        if (error_status.equals("8"))
        {
            message = "\u0e02\u0e2d\u0e42\u0e17\u0e29\u0e19\u0e30\u0e04\u0e30 \u0e1e\u0e1a\u0e1b\u0e31\u0e0d\u0e2b\u0e32\u0e40\u0e01\u0e35\u0e48\u0e22\u0e27\u0e01\u0e31\u0e1a\u0e04\u0e27\u0e32\u0e21\u0e40\u0e2a\u0e16\u0e35\u0e22\u0e23\u0e02\u0e2d\u0e07\u0e2a\u0e31\u0e0d\u0e0d\u0e32\u0e13 Internet \u0e17\u0e35\u0e48\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e2d\u0e22\u0e39\u0e48 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e19\u0e30\u0e04\u0e30<br><br><font color=#999999><small>\u0e02\u0e49\u0e2d\u0e41\u0e19\u0e30\u0e19\u0e33 : \u0e2b\u0e32\u0e01\u0e2a\u0e16\u0e32\u0e19\u0e30\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e40\u0e1b\u0e47\u0e19\u0e1b\u0e01\u0e15\u0e34 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e41\u0e08\u0e49\u0e07\u0e17\u0e35\u0e21\u0e07\u0e32\u0e19\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e17\u0e33\u0e01\u0e32\u0e23\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07</small></font>";
        }

        // Replace the last chat entry with the error answer
        int index = listTypes.size() - 1;

        // The placeholder row added by fahsai_typing becomes an assistant row of type 3.
        listTypes.set(index, 3);

        // With no pending internet-check text, the row shows the error with the sorry sound and
        // avatar b.gif. Otherwise the pending text replaces the row, and
        // fahsai_check_internet_sound picks the sound and avatar.
        if (fahsai_check_internet_data.equals("no")) {
            //หากคำสั่งว่างเป็น no
            chatHistory.set(index, message);
            avatarImages.set(index, "b.gif");
            lastSoundId = R.raw.s2_sorry_1;
            playsound(R.raw.s2_sorry_1);

        } else {
            chatHistory.set(index, fahsai_check_internet_data);
            fahsai_check_internet_data = "no"; //ลบทิ้ง
            // Each branch resets the value to "nouse", so at most one matches. An unlisted value
            // plays nothing and leaves the row's earlier avatar in place.
            if (fahsai_check_internet_sound.equals("yes")) {
                lastSoundId = R.raw.s3_fahsai_say_yes_4;
                playsound(R.raw.s3_fahsai_say_yes_4);
                fahsai_check_internet_sound = "nouse";//ลบทิ้ง
                avatarImages.set(index, "a.gif");
            }
            if (fahsai_check_internet_sound.equals("no")) {
                lastSoundId = R.raw.cancle;
                playsound(R.raw.cancle);
                fahsai_check_internet_sound = "nouse";//ลบทิ้ง
                avatarImages.set(index, "h.gif");
            }
            if (fahsai_check_internet_sound.equals("switch")) {
                lastSoundId = R.raw.fahsai_switch_network;
                playsound(R.raw.fahsai_switch_network);
                fahsai_check_internet_sound = "nouse";//ลบทิ้ง
                avatarImages.set(index, "a.gif");
            }
            if (fahsai_check_internet_sound.equals("mobiledata")) {
                lastSoundId = R.raw.fahsai_mobile_data_connect;
                playsound(R.raw.fahsai_mobile_data_connect);
                fahsai_check_internet_sound = "nouse";//ลบทิ้ง
                avatarImages.set(index, "a.gif");
            }
            if (fahsai_check_internet_sound.equals("hotspot")) {
                lastSoundId = R.raw.fahsai_hotspot_connect;
                playsound(R.raw.fahsai_hotspot_connect);
                fahsai_check_internet_sound = "nouse";//ลบทิ้ง
                avatarImages.set(index, "a.gif");
            }
            if (fahsai_check_internet_sound.equals("wifi")) {
                lastSoundId = R.raw.fahsai_wifi_connect;
                playsound(R.raw.fahsai_wifi_connect);
                fahsai_check_internet_sound = "nouse";//ลบทิ้ง
                avatarImages.set(index, "a.gif");
            }
            //เคลียร์ค่าปัจจุบัน
            SharedPreferences.Editor editor = sharedPref.edit();
            // Resets the five stored answer keys and fahsai_command to their idle values after the
            // internet-check answer is shown.
            editor.putString("session_fahsai_ans_status", "no");
            editor.putString("session_fahsai_ans_message", "-");
            editor.putString("session_fahsai_ans_tag", "-");
            fahsai_command = "-";//clear command session
            editor.putString("session_fahsai_ans_love", "no");
            editor.putString("session_fahsai_ans_avatar", "a.gif");
            editor.apply();
        }
        // The error row carries no date.
        this.dateHistory.set(index, null);
        // เคลียร์ tag
        currentLove = "0";
        SharedPreferences.Editor editor2 = sharedPref.edit();
        editor2.putString("session_fahsaitag", currentLove);
        editor2.apply();
        // A fresh adapter over the same four lists. Selecting at getCount scrolls to the newest
        // row.
        this.chatList.setAdapter(new CustomListViewBlack(this.appContext, android.R.layout.simple_list_item_1, this.chatHistory,this.listTypes,this.avatarImages,this.dateHistory, adapterStatus));
        this.chatList.setSelection(this.chatList.getCount());
    }

    RelativeLayout progressBarLayout2;
    String imageFileName;
    String currentAvatar;
    String replyStatus;

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", new Locale("th", "TH")).format(new Date());
        // The stored name is Fahsai_Camera_ followed by the time, such as
        // "Fahsai_Camera_20240102-153000", and createTempFile adds a random part before ".jpg".
        imageFileName = "Fahsai_Camera_" + timeStamp;
        // getExternalFilesDir may return null, and createTempFile then uses the default temporary
        // directory.
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */);
        image.getAbsolutePath();
        return image;
        }



    // START : Disable/Enable progressbar, Send button
    private void disable_progressbar() {
        if (firstRunStatus.equals("yes") || firstRunStatus.equals("first")) {
            progressBar.progressiveStop();
            firstRunStatus = "no";
        }
    }
    private void disable_progressbar2() {
        if (firstLoadStatus.equals("yes") || firstLoadStatus.equals("first") ) {
            progressBar2.progressiveStop();
            firstLoadStatus = "no";
        }
    }


    private void disable_send_button() {
        // Locks both buttons and shows the waiting icons. onError calls it before a restart so
        // nothing can be pressed during the one-second gap.
        micButton.setClickable(false);
        micButton.setEnabled(false);
        popupButton.setClickable(false);
        popupButton.setEnabled(false);
        micButton.setImageResource(R.drawable.ic_action_wait);
        popupButton.setImageResource(R.drawable.ic_action_popup_nouse);
        disable_progressbar();
        enable_progressbar2();
    }

    private void disable_send_button_click() {
        micButton.setClickable(false);
        micButton.setEnabled(false);
        popupButton.setClickable(false);
        popupButton.setEnabled(false);
    }

    private void disable_send_text_click() {
        // Locks the input's clicks and focus without setEnabled, unlike disable_text_box, which
        // also disables it.
        messageInput.setClickable(false);
        messageInput.setFocusable(false);
        messageInput.setFocusableInTouchMode(false);
        micButton.setClickable(false);
        micButton.setEnabled(false);
        popupButton.setClickable(false);
        popupButton.setEnabled(false);
    }

    final void disable_text_box(String status_from) {
        micButton.setClickable(false);
        micButton.setEnabled(false);
        popupButton.setClickable(false);
        popupButton.setEnabled(false);
        messageInput.setClickable(false);
        messageInput.setEnabled(false);
        messageInput.setFocusable(false);
        messageInput.setFocusableInTouchMode(false);
    }

    /**
     * firstRunStatus works as a guard: start only from "no", stop only from "yes" or "first".
     * Repeated calls therefore never restart or re-stop the bar. The field must be non-null before
     * either call.
     */
    private void enable_progressbar() {
        if (firstRunStatus.equals("no")) {
            leftLayout.setVisibility(View.VISIBLE);
            progressBar.progressiveStart();
            firstRunStatus = "yes";
        }
    }
    /**
     * Same guard as enable_progressbar, using firstLoadStatus for the second bar.
     */
    private void enable_progressbar2() {
        if (firstLoadStatus.equals("no")) {
            progressBarLayout2.setVisibility(View.VISIBLE);
            progressBar2.progressiveStart();
            firstLoadStatus = "yes";
        }
    }
    private void enable_send_button() {
        // When validated is "yes", nothing is re-enabled. validated must be non-null.
        if (!validated.equals("yes")) {
            micButton.setClickable(true);
            micButton.setEnabled(true);
            popupButton.setClickable(true);
            popupButton.setEnabled(true);
            if (googlesearchstatus.equals("yes")) {
                micButton.setImageResource(R.drawable.ic_noaction_mic);
                popupButton.setImageResource(R.drawable.ic_action_popup_use);
            } else {
                micButton.setImageResource(R.drawable.ic_action_typing_no);
                popupButton.setImageResource(R.drawable.ic_action_popup_use);
                // The ready message is set only when a recognizer exists. With googlesearchstatus
                // "yes", statusText is left as it was.
                if (speechRecognizer != null) {
                    statusText = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
                }
            }
            disable_progressbar2();
        }
    }

    private void enable_send_button_click() {
        if (!validated.equals("yes")) {
            String get_status = statusText;
            String text = messageInput.getText().toString();
            String filter_text = control_input.input_filter(text);
            // The buttons stay locked only when both the filtered input and statusText equal the
            // wait marker, meaning a send is in progress. Any other combination unlocks them.
            if (!filter_text.equals("กรุณารอสักครู่...") || !get_status.equals("กรุณารอสักครู่...")) {
                micButton.setClickable(true);
                micButton.setEnabled(true);
                popupButton.setClickable(true);
                popupButton.setEnabled(true);
            }
        }
    }

    final void enable_text_box(String status_from) {
        if (!validated.equals("yes")) {
            String get_status = statusText;
            String text = messageInput.getText().toString();
            String filter_text = control_input.input_filter(text);
            // Same wait-marker test as enable_send_button_click. If it passes, the input box is
            // unlocked together with the buttons.
            if (!filter_text.equals("กรุณารอสักครู่...") || !get_status.equals("กรุณารอสักครู่...")) {
                micButton.setClickable(true);
                micButton.setEnabled(true);
                popupButton.setClickable(true);
                popupButton.setEnabled(true);
                messageInput.setClickable(true);
                messageInput.setEnabled(true);
                messageInput.setFocusable(true);
                messageInput.setFocusableInTouchMode(true);
                // Icons and the second bar change only while statusSearchGps is "yes". Otherwise the
                // controls are enabled but keep their current icons, and the second bar keeps
                // running.
                if (statusSearchGps.equals("yes")) {
                    if (googlesearchstatus.equals("yes")) {
                        if (messageInput.getText().toString().length() > 0) {
                            micButton.setImageResource(R.drawable.ic_action_typing);
                            popupButton.setImageResource(R.drawable.ic_action_popup_use);
                        } else {
                            micButton.setImageResource(R.drawable.ic_noaction_mic);
                            popupButton.setImageResource(R.drawable.ic_action_popup_use);
                        }
                    } else {
                        if (messageInput.getText().toString().length() > 0) {
                            micButton.setImageResource(R.drawable.ic_action_typing);
                            popupButton.setImageResource(R.drawable.ic_action_popup_use);
                        } else {
                            micButton.setImageResource(R.drawable.ic_action_typing_no);
                            popupButton.setImageResource(R.drawable.ic_action_popup_use);
                        }
                        if (speechRecognizer != null) {
                            statusText = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
                        }
                    }
                    disable_progressbar2();
                }
            }
        }
    }


    // END : Disable/Enable progressbar, Send button

    private void fahsai_permission_check() {
        // Collects the missing ones of seven permissions. Those for which addPermission returns
        // false are named in one rationale dialog whose button requests all missing permissions
        // with code 124. When none need naming, the request goes out directly.
        final List<String> permissionsList = new ArrayList<String>();
        List<String> permissionsNeeded = new ArrayList<String>();

        if(!addPermission(permissionsList, Manifest.permission.READ_CALENDAR))
            permissionsNeeded.add("ปฏิทิน");
        if(!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("กล้อง");
        if(!addPermission(permissionsList, Manifest.permission.READ_CONTACTS))
            permissionsNeeded.add("สมุดโทรศัพท์");
        if(!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("ค้นหาพิกัด");
        if(!addPermission(permissionsList, Manifest.permission.RECORD_AUDIO))
            permissionsNeeded.add("ไมโครโฟน");
        if(!addPermission(permissionsList, Manifest.permission.CALL_PHONE))
            permissionsNeeded.add("โทรศัพท์");
        if(!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionsNeeded.add("พื้นที่เก็บข้อมูล");

        // Nothing happens when every permission is already granted. Results arrive in
        // onRequestPermissionsResult under case 124.
        if(permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {

                // Need Rationale
                String message = "ฟ้าใสขออนุญาติเข้าถึง " + permissionsNeeded.get(0);
                // Joins the labels with ", ". With the camera and microphone labels both
                // collected, the message ends with the camera label, a comma and the microphone
                // label.
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                            124);
                                }
                            }
                        });
                return;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        124);
                return;
            }
        }
    }


    private void fahsai_service_start(int time){
        //Run external service notification
        Intent service_notification = new Intent(Main.this, StartServiceWorker.class);
        // The delay goes as a string extra "nexttime", and "nexttime_from" marks this activity as
        // the caller.
        service_notification.putExtra("nexttime", String.valueOf(time));
        service_notification.putExtra("nexttime_from","Main");
        // API 26 and above must use startForegroundService for a background start.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(service_notification);
        }else {
            startService(service_notification);
        }
    }

    final void fahsai_typing(final Context context,
                             ListView chatView,
                             ArrayList<String> chatArrayList,
                             List<Integer> listArrayType,
                             String userAvatar,
                             ArrayList<String> avatarImageList,
                             ArrayList<String> dateTimeList){
        // Keeps the caller's list objects, so later changes by contactserverproblem reach the same
        // lists the caller holds.
        appContext = context;
        chatList = chatView;
        chatHistory = chatArrayList;
        listTypes = listArrayType;
        currentAvatar = userAvatar;
        avatarImages = avatarImageList;
        dateHistory = dateTimeList;
        Log.i("fahsai", "ฟ้าใสกำลังประมวลผล...");
        // Adds the placeholder row across all four lists at once: type 3, a processing message,
        // avatar q.gif and no date. contactserverproblem or the reply handler later replaces this
        // last row.
        listTypes.add(3);
        chatHistory.add("ฟ้าใสกำลังประมวลผล...");
        avatarImages.add("q.gif");
        dateHistory.add(null);
        CustomListViewBlack adapter = new CustomListViewBlack(appContext, android.R.layout.simple_list_item_1, chatHistory, listTypes, avatarImages, dateHistory, adapterStatus);
        chatList.setAdapter(adapter); // Custom Adapter
        chatList.setSelection(chatList.getCount());
    }

    private void findlocation() {
        // Shows a non-cancelable loading dialog, then searches only when location services and a
        // network are both available.
        search_location_round = 0;
        dialogwait = new ProgressDialog(Main.this);
        dialogwait.show();
        dialogwait.setContentView(R.layout.dialog_loading);
        dialogwait.setCancelable(false);

        if(SmartLocation.with(Main.this).location().state().locationServicesEnabled() && SmartLocation.with(this).location().state().isNetworkAvailable()) {
            // After 20000 ms, if no fix was accepted, it stops updates, resets the coordinates to
            // "no", dismisses the dialog and shows a toast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status_found_gps.equals("no")) {
                        Log.i("fahsai", "service_notification : ไม่พบค่่า Location โดยที่รอเกิน 20 วินาทีแล้ว");
                        stopLocationUpdates();
                        latitude_text ="no";
                        longitude_text ="no";
                        if(dialogwait.isShowing()){
                            dialogwait.dismiss();
                        }
                        showtoast("ขออภัยค่ะ ไม่สามารถตรวจพบพิกัดนี้ได้ค่ะ เนื่องด้วยปัญหาบางประการค่ะ");
                    }
                }
            }, 20000);
            Log.i("fahsai", "service_notification : เข้าสู่กระบวนการค้นหาพิกัด");
            // High-accuracy updates through the Play Services provider with its fallback. Each
            // update goes to onLocationChanged, which ends the search on the fifth.
            LocationParams params = new LocationParams.Builder().setAccuracy(LocationAccuracy.HIGH).build();
            SmartLocation.with(Main.this)
                    .location(new LocationGooglePlayServicesWithFallbackProvider(Main.this))
                    .config(params)
                    .start(new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            onLocationChanged(location);
                        }
                    });
        } else {
            Log.i("fahsai", "service_notification : ผู้ใช้ปิดการใช้งาน GPS หรือ มีการตั้งค่า GPS จาก Sensors เท่านั้น");
            latitude_text = "no";
            longitude_text = "no";
            if(dialogwait.isShowing()){
                dialogwait.dismiss();
            }
            if(dialogwait.isShowing()){
                dialogwait.dismiss();
            }
            showtoast("ขออภัยค่ะ ไม่สามารถตรวจพบพิกัดนี้ได้ค่ะ เนื่องจากมีการปิดการเข้าถึง GPS ไว้ค่ะ");
            stopLocationUpdates();
        }
    }

    public static String getDate(long milliSeconds){
        // Formats as day/month/year, a fixed word, then hour:minute in the th-TH locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy เวลา HH:mm",new Locale("th", "TH"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String getDatetomorrow(long milliSeconds){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy",new Locale("th", "TH"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // Calendar.add rolls over month and year ends, so 31/12 gives 01/01 of the next year.
        calendar.add(Calendar.DATE,1);
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String getDateyesterday(long milliSeconds){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy",new Locale("th", "TH"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        // Going back one day from 01/03 gives the last day of February.
        calendar.add(Calendar.DATE,-1);
        return simpleDateFormat.format(calendar.getTime());
    }

    private void google_speech_to_text_check(String status) {
        // "start" arms a 4-second watchdog whose 1-second ticks do nothing and whose end calls
        // google_speech_to_text_fix. "start" does not cancel an earlier timer, so onReadyForSpeech
        // sends "stopwithoutprocessbar" first.
        if (status.equals("start")) {
            readyPending = "no";
            countDownTimer = new CountDownTimer(1000 * 4, 1000) {
                @Override
                public void onTick(long millisecondsUntilFinished) {
                }

                @Override
                public void onFinish() {
                    google_speech_to_text_fix();
                }
            };
            countDownTimer.start();
        } else if (status.equals("speech")) {
            readyPending = "no";
            Log.i("fahsai", "Google Speech to Text ทำงานเป็นปกติ");
            if (countDownTimer == null) {

            } else {
                countDownTimer.cancel();
            }
        } else if (status.equals("stop")) {
            readyPending = "no";
            disable_progressbar();
            if (countDownTimer == null) {

            } else {
                countDownTimer.cancel();
            }
        }else if (status.equals("stopwithoutprocessbar")) {
            readyPending = "no";
            if (countDownTimer == null) {

            } else {
                countDownTimer.cancel();
            }
        } else {
            disable_progressbar();
            if (countDownTimer == null) {

            } else {
                countDownTimer.cancel();
            }
        }
    }

    private void google_speech_to_text_fix() {
        Log.i("fahsai", "google_speech_to_text_fix");
        // Acts only when speech is available, a recognizer exists and it is listening (bannerShown
        // "yes"). Online, it marks readyPending and stops listening, so onError treats the stop as
        // a reason to restart. Offline, it plays the sorry sound and exits to the home screen.
        if (googlesearchstatus.equals("yes")) {
            if (speechRecognizer != null) {
                speechRecognizer.cancel();
                if (bannerShown.equals("yes")) {
                    Boolean status = Check_Online_Status();
                    if (status) {
                        readyPending = "yes";
                        speechRecognizer.stopListening();
                    } else {
                        lastSoundId = R.raw.s2_sorry_1;
                        playsound(R.raw.s2_sorry_1);
                        showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
                    }
                }
            }
        }
    }

    String loginId;
    int scrollOffset;

    private void hideView(final View view, final String type, final String sayno) {
        // Nothing happens while the popup is hidden, including the mic click that some types
        // perform.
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
                    // "click" puts the chosen fast text into the input and clicks the mic button,
                    // which sends it because the input is not empty.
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
                        micButton.performClick();
                    } else if (type.equals("textbox")) {
                        popupView.setVisibility(View.GONE);
                        popupButton.setImageResource(R.drawable.ic_action_popup_use);
                        messageInput.requestFocus();
                        InputMethodManager imgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imgr != null) {
                            imgr.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                        messageInput.setSelection(messageInput.getText().length());
                    } else {
                        // "exit" and any other type just close the popup
                        popupView.setVisibility(View.GONE);
                        popupButton.setImageResource(R.drawable.ic_action_popup_use);
                    }
                }
            });
            view.startAnimation(anim);
        }
    }

    final void okHttpClient_close() {
        Log.i("fahsai", "ปิดการเชื่อมต่อ okHttpClient");
        // Closes idle pooled connections of the client currently in httpClient2.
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
        // Plays only when "session_fahsai_soundset" is "yes" and the ringer is neither silent nor
        // vibrate. The 0 passed as the mode is MODE_PRIVATE.
        if (settings.getString("session_fahsai_soundset", "yes").equals("yes") && !checkVibrationIsOn(this)) {
            // Stops and releases any current player first, so sounds never overlap.
            if (mPlayer != null) {
                if (mPlayer.isPlaying() || mPlayer.isLooping()) {
                    mPlayer.stop();
                }
                mPlayer.release();
                mPlayer = null;
            }

            mPlayer = MediaPlayer.create(this, yourmp3);

            // Takes transient audio focus before playing. The completion listener releases the
            // player and gives focus back.
            sound_disable();

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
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
        // Cancels the notification with id 88888 and stops CallFahsaiService. onDestroy restarts
        // the service with the same "MyServiceTag" category.
        nManager.cancel(88888);
        Intent intent = new Intent(getApplicationContext(), CallFahsaiService.class);
        intent.addCategory(action);
        stopService(intent);
    }

    private void sendGPSname(String address_text) {
        dialogwait = new ProgressDialog(Main.this);
        dialogwait.show();
        dialogwait.setContentView(R.layout.dialog_loading);
        dialogwait.setCancelable(false);

        // Fields joined with a fixed separator, then encrypted and hex encoded
        String str_secret = loginId + "jkgxjkwjuhv" + queryText + "jkgxjkwjuhv" + latitude_text + "jkgxjkwjuhv" + longitude_text + "jkgxjkwjuhv" + address_text;

        // Uses its own MCrypt rather than the shared crypt. If encryption throws, the plain joined
        // text is sent.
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
                // tryCount counts from 0, so the waits are (tryCount+1) * 2000: 2, 4, 6, 8, 10 and
                // 12 seconds. The seventh failure, or a "Canceled" message, is rethrown.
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

        RequestBody formBody = new FormBody.Builder().add("fahsai_datasend", str_secret).build();
        Request req = new Request.Builder().url("https://www.chatapp.example/location_add_20190326.php?type=1&when=" + currentTimeMillis).post(formBody).build();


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
                    response.body().close();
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

                            // The reply must hold "message_textsayno" and "message_status". "no"
                            // shows the text in an alert, "yes" as a toast, and a JSON error shows
                            // a generic toast.
                            JSONObject responseObject = new JSONObject(responseBody);
                            String message_textsayno = responseObject.getString("message_textsayno");
                            String message_status = responseObject.getString("message_status");

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(Main.this, android.R.style.Theme_Holo_Light));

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

        // The 55 dp gap for the input bar, in pixels. At density 2.0 it is 110.
        int myheight = convertDipToPixels(55);

        switch (bannerMode) {

            // Mode "1": once the top banner is measured, the top margin becomes its height and the
            // bottom margin 55 dp.
            case "1": {
                final ViewTreeObserver vto = avatarImage.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself, so it runs for the next draw only.
                        // Returning true lets that draw go ahead, and requestLayout applies the
                        // margins.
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
            // Mode "2": the bottom margin becomes 55 dp plus the banner height, and the top margin
            // is set to 0. With a 150 px banner at density 2.0 that is 110 + 150 = 260.
            case "2": {
                final ViewTreeObserver vto = bannerImage2.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        bannerImage2.getViewTreeObserver().removeOnPreDrawListener(this);
                        typingLineCount = bannerImage2.getMeasuredHeight();
                        retryCount = bannerImage2.getMeasuredWidth();
                        int myoffset = myheight + typingLineCount;
                        ((RelativeLayout.LayoutParams) chatZoneParamsAlt).setMargins(0, 0, 0, myoffset);
                        chatLayout.requestLayout();
                        return true;
                    }
                });
                break;
            }
            default:
                ((RelativeLayout.LayoutParams) chatZoneParamsAlt).setMargins(0, 0, 0, myheight);
                chatLayout.requestLayout();
                break;
        }
    }

    final void sendReportBug(String fahsai_datasend) {
        // Posts the given payload unchanged as "fahsai_datasend". The outcome is only logged.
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
                // Same retry schedule as sendGPSname: waits of 2 to 12 seconds between seven
                // attempts, then rethrow.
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
                if (response.isSuccessful()) {
                    Log.i("fahsai", "ทำการส่งรายงาน Bug เสร็จสมบูรณ์");
                    response.body().close();
                }else{
                    Log.i("fahsai", "พบปัญหาในการส่งรายงาน Bug");
                    response.body().close();
                }
                okHttpClient_close();
            }
        });
    }

    Uri cameraImageUri;

    ArrayList<String> matchList;
    ArrayList<String> stringList;
    String currentText;

    private void sendStatistic(String commend_status) {
        // Joins loginId and the status with the separator, then encrypts and hex encodes it. If
        // encryption fails, the plain text is sent.
        String dateString = loginId + "jkgxjkwjuhv" + commend_status;
        byte[] text;
        try {
            text = crypt.encrypt(dateString);
            dateString = MCrypt.bytesToHex(text);
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.setProperty("http.keepAlive", "false");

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
                        while(!responseOK && tryCount<=7){
                            try {
                                response = chain.proceed(request);
                                responseOK = true;
                                Log.i("fahsai","Main : พยายามทำการเชื่อมต่อครั้งที่ "+tryCount);
                            }catch (Exception e){
                                try {
                                    if("Canceled".equalsIgnoreCase(e.getMessage())){
                                        Log.i("fahsai","Main : มีการยกเลิกการพยายามต่อ");
                                        throw e; // Pass up to caller
                                    }

                                    if(tryCount>=7){
                                        Log.i("fahsai","Main : สิ้นสุดการพยายามเชื่อมต่อ");
                                        throw e; // Pass up to caller
                                    }
                                    Log.i("fahsai","Main : หยุดรอสำหรับการพยายามเชื่อมต่อครั้งต่อไป");
                                    // Post-increment sleeps for the current count before raising
                                    // it: 2000, 4000 and so on up to 12000 ms after the sixth
                                    // failure. The seventh is rethrown.
                                    Thread.sleep(2000 * tryCount++);
                                } catch (InterruptedException ie) {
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
                    response.body().close();
                }
                okHttpClient_close();
            }
        });
    }

    private void sendTakePictureIntent() {
        // Runs only when a camera app can handle the capture intent. The full-size photo is
        // written to a new file through a FileProvider URI.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                showtoast("ขออภัยค่ะ พบปัญหาบางอย่าง ไม่สามารถถ่ายรูปให้ได้ค่ะ");
            }
            if (photoFile != null) {
                cameraImageUri = FileProvider.getUriForFile(this,
                        "app.jallario.fahsai.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                // On API 21 and below, the URI is also put in ClipData with read and write grant
                // flags so the camera app may write to it.
                if (Build.VERSION.SDK_INT <= 21) {
                    takePictureIntent.setClipData(ClipData.newRawUri("", cameraImageUri));
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // onActivityResult handles request code 100 and reads the photo back from
                // cameraImageUri.
                startActivityForResult(takePictureIntent, 100);
            }
        }
    }

    private void setAlarm(Calendar targetCal) {
        // alarm is created in onCreate, so this must not run before that.
        alarm.setAlarm(this,targetCal);
    }

    private void setMobileDataEnabled(Context context, boolean enabled) {
        ConnectivityManager dataManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Class dataMgrClass;
        try {
            // Uses reflection to reach the private mService field of ConnectivityManager and call
            // its setMobileDataEnabled(boolean). The five reflection failures are only printed,
            // and other runtime exceptions pass through.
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

        // The file must lie under a path that the provider authority exposes. Sharing happens
        // through a chooser, and a missing target only shows a toast.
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
        // activeStatus, statusSearchGps and autovoice.
        builder.setCancelable(false).setPositiveButton("บันทึก", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is trimmed and filtered. An empty result shows a toast and nothing is
                // sent.
                String xString = nameInput.getText().toString().trim();
                xString = control_input.input_filter(xString);
                if(TextUtils.isEmpty(xString)){
                    showtoast("ขออภัยค่ะ ยังไม่มีการระบุชื่อตำแหน่ง กรุณาใหม่อีกครั้งนะคะ");
                }else {
                    sendGPSname(xString);
                }
                activeStatus = "yes";
                statusSearchGps = "no";
                autovoice = "yes";
            }
        }).setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                activeStatus = "yes";
                statusSearchGps = "no";
                autovoice = "yes";
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }


    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // Despite the name, there is only a positive button, and the dialog cannot be cancelled,
        // so the listener is the only way out.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(Main.this, android.R.style.Theme_Holo_Light));
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("รับทราบ", okListener);
        dialogBuilder.create();
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    private void showView(final View v) {
        // Made visible first, so the fade-in plays on a visible view.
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

    final void showtoast(final String message) {
        // Null messages are ignored. Posting through runOnUiThread lets network callback threads
        // call it.
        if (message != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(Main.this, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void showtoastandexit(final String message) {
        // Shows the toast, opens the home screen and finishes the activity, all on the UI thread.
        if (message != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(Main.this, message, Toast.LENGTH_LONG).show();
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
        // Requests transient focus on the music stream with this activity as the listener, so
        // other players pause for a while. onAudioFocusChange ignores focus changes.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    private void sound_enable() {
        // Releases the focus taken by sound_disable. Many paths call it to let other audio resume.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    private void speech_now_fahsai_ui() {
        Log.i("fahsai", "Main : speech_now_fahsai_ui");

        // An existing recognizer is cancelled. If it was listening (bannerShown "yes"), it is also
        // stopped, the UI returns to ready and the input is cleared, so a press during listening
        // works as a stop.
        if (speechRecognizer != null) {
            speechRecognizer.cancel();
            if (bannerShown.equals("yes")) {
                speechRecognizer.stopListening();
                popupButton.setImageResource(R.drawable.ic_action_popup_use);
                if (googlesearchstatus.equals("yes")) {
                    micButton.setImageResource(R.drawable.ic_noaction_mic);
                    if (speechRecognizer != null) {
                        statusText = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
                    }
                } else {
                    micButton.setImageResource(R.drawable.ic_action_typing_no);
                    statusText = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
                }
                disable_progressbar2();
                messageInput.setText("");
            }
        } else {
            // Without a recognizer, one is created, bound to the speech app's recognition service
            // and given listenerspeech.
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext(), new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.voicesearch.serviceapi.GoogleRecognitionService"));
            speechRecognizer.setRecognitionListener(new listenerspeech());
        }

        // Starts listening only when not already listening. For example, a first press while idle
        // cancels and then starts, while a press during listening only stops, because bannerShown
        // is still "yes".
        if (bannerShown.equals("no")) {
            if (Main.mSpeechRecognizer != null) {
                Main.mSpeechRecognizer.destroy();
                Main.mSpeechRecognizer = null;
            }
            mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());
            mSpeechRecognizerIntent.putExtra("android.speech.extra.DICTATION_MODE", true);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languagePref);
            mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, languagePref);
            speechRecognizer.startListening(mSpeechRecognizerIntent);
            performingSpeechSetup = true;
        }
    }

    private void speech_now_google_ui() {
        // Uses the system recognizer screen with a prompt. The result comes back in
        // onActivityResult under request code 1234.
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
        mSpeechRecognizerIntent.putExtra("android.speech.extra.DICTATION_MODE", true);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languagePref);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, languagePref);
        startActivityForResult(mSpeechRecognizerIntent, 1234);
    }


    String statusFlag;
    private void starttalk() {
        // Runs after an answer to listen for the next command. It locks input, marks
        // speakingStatus "work" and sets a one-second unlock.
        Log.i("fahsai", "starttalk");
        recordingStatus = "stop";
        playingStatus = "stop";
        speakingStatus = "work";

        disable_send_text_click();
        validated = "yes";
        // If speakingStatus is still "work" one second later, input is unlocked and speakingStatus is
        // set to "stop".
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (speakingStatus.equals("work")) {
                    validated = "no";
                    speakingStatus = "stop";
                    enable_text_box("--------> ครบเวลา จึงทำการปลดล็อค CCCCC");
                }
            }
        }, 1 * 1000);

        // Without microphone permission it shows a request dialog and returns, leaving the
        // one-second unlock to free the input.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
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
                    // Listening starts when auto speak is on, or in continuous mode after a
                    // not-heard result. For example, autoSpeakEnabled "no", micBusy "yes" and
                    // lastResult at the not-heard marker still starts listening.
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
        // Reached when listening was not started. Only the popup icon is reset.
        popupButton.setImageResource(R.drawable.ic_action_popup_use);
    }

	/* Define variable */
	String currentTag;
	/* End variable */

	/* Stop location updates */
	private void stopLocationUpdates(){
		// Safe to call when no updates are running; it is used both after a fix and on the timeout
		// and error paths.
		Log.i("fahsai", "service_notification : หยุดการตรวจหาพิกัด");
		SmartLocation.with(Main.this).location().stop();
	}
	
	/* Update picture to gallery */
	private void updateGallery(String saved, File pictureFile, File dir) {
		// Adds a MediaStore row with the album name as the description. BUCKET_ID is the hashCode
		// of the lower-case directory path, and "_data" is the absolute file path.
		long dateTaken = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.TITLE, imageFileName);
		values.put(MediaStore.Images.ImageColumns.DESCRIPTION, saved);
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.ImageColumns.BUCKET_ID, dir.toString().toLowerCase(Locale.US).hashCode());
		values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, dir.getName().toLowerCase(Locale.US));
		values.put("_data", pictureFile.getAbsolutePath());
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		
		// Then sends a media-scan broadcast for the file through its FileProvider URI.
		Uri priv_uri = FileProvider.getUriForFile(Main.this, "app.jallario.fahsai.provider", new File(pictureFile.getAbsolutePath()));
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, priv_uri);
		getApplicationContext().sendBroadcast(mediaScanIntent);
		showtoast("บันทึกภาพเรียบร้อยแล้วค่ะ โดยภาพจะอยู่ใน Gallery ชื่อ Fahsai ค่ะ");
	}
	
	/* Update widget */
	final void updatewidget(String status){
		// Starts UpdateWidget with the status as the "updatewidget_status" extra.
		Intent toUpdateWidget = new Intent(Main.this, UpdateWidget.class);
		toUpdateWidget.putExtra("updatewidget_status",status);
		startService(toUpdateWidget);
	}
	
	/* Show the user's message, then typing, then send it (SendMessageChain chain) */
	public void sendMessage(String text, String avatar) {
		// The text is stored before posting, so SendMessageChain reads it from MESSAGE.
		// runOnUiThread runs the chain at once when already on the UI thread.
		MESSAGE = text;
		runOnUiThread(new SendMessageChain(this, avatar));
	}

	/* Send the encrypted message to the server and wait for the reply */
	public void InService(Context context, ListView chatlist, ArrayList<String> chathistorya,List<Integer> listtypes, String currentavatar, ArrayList<String> avatar_image,ArrayList<String> datehistory) {
		// Stores the caller's chat lists, reads the login data, and posts ten separator-joined
		// fields: avatar, tag, login id, name, token, latitude, longitude, old latitude, old
		// longitude and province.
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

		// Null or empty values are replaced with one fixed placeholder, so no field is empty
		// between two separators.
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
		String messgae_data = currentAvatar + "jkgxjkwjuhv" + fahsai_tag_login
				+ "jkgxjkwjuhv"
				+ loginId + "jkgxjkwjuhv" + login_name + "jkgxjkwjuhv"
				+ access_token + "jkgxjkwjuhv" + latitude_text
				+ "jkgxjkwjuhv" + longitude_text + "jkgxjkwjuhv" + LatitudeTextOld
				+ "jkgxjkwjuhv" + LongitudeTextOld + "jkgxjkwjuhv" + show_now_province;

		// falls back to the plain message when encryption fails
		try {
			// Encrypted and hex encoded. On failure the plain joined text is posted.
			messgae_data = MCrypt.bytesToHex(crypt.encrypt(messgae_data));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		System.setProperty("http.keepAlive", "false");
		// Retry the request up to 7 times, waiting longer after each failed attempt
		httpClient2 = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS).writeTimeout(100, TimeUnit.SECONDS).
				readTimeout(100, TimeUnit.SECONDS).addInterceptor(new Interceptor() {
					@Override public Response intercept(Chain chain) throws IOException {
						Request request = chain.request();
						Response response = null;
						int tryCount = 1;
						Request newRequest = request.newBuilder().build();
						// A success breaks out at once. A failure sleeps 2000 * tryCount (2 to 12
						// seconds) and continues. The seventh failure, or a "Canceled" message, is
						// rethrown.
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

		// This endpoint takes the field "message_data_fahsai", while the other requests use
		// "fahsai_datasend".
		final RequestBody formBody = new FormBody.Builder().add("message_data_fahsai",messgae_data).build();
		Request request = new Request.Builder()
				.url("https://www.assistant-service.example/process_mobile_20180404_code.php?version=" + appVersion2 + "&when=" + System.currentTimeMillis())
				.post(formBody).build();
		// ChatCallback hands the reply to ReplyTask, which shows the answer, and reports failures.
		httpClient2.newCall(request).enqueue(new ChatCallback(this, messgae_data, request.url().toString(), context));
	}

	/* Error send message to server */
	public void cannotConnectToServer(){
		showtoast("ไม่สามารถเชื่อมต่อกับฟ้าใสได้");
	}

	/* Check device support speech to text or not */
	public boolean checkVoiceRecognition() {
		// Check if voice recognition is present
		PackageManager pm = getPackageManager();
		// True when any activity handles ACTION_RECOGNIZE_SPEECH. onCreate also requires the
		// speech app before enabling voice.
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
		// Converts dp to pixels for the current density, and the cast drops the fraction: 55 at
		// density 2.625 gives 144.375, returned as 144.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,i,metrics);
	}

	/* Show a processing error reported for the server */
	public void errorConnectToServer(){
		showtoast("\u0e40\u0e01\u0e34\u0e14\u0e02\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14\u0e1a\u0e19\u0e2b\u0e19\u0e48\u0e27\u0e22\u0e1b\u0e23\u0e30\u0e21\u0e27\u0e25\u0e1c\u0e25\u0e02\u0e2d\u0e07\u0e1f\u0e49\u0e32\u0e43\u0e2a");
	}

	/* show ready message */
	public void fahsai_ready_command(final Context context){
		Log.i("fahsai","Main : Fahsai ready for new command");
		// Clears the input and the love flags, then decides between unlocking and listening again.
		messageInput.setText("");
		statusText = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"SHARE_NAME", 0).edit();
		editor.putString("session_fahsai_ans_love", "no");
		editor.apply();

		fahsai_ans_love = "0";
		message_fahsai_lovex = "0";
		// After one of the four escaped command tags, the command is cleared and input unlocked
		// without listening. Otherwise a voice session with autovoice on calls starttalk. Voice
		// without autovoice just unlocks, and a typed session unlocks and focuses the input.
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
		// bannerDismissed is set before the text-to-speech activity opens in a new task that is
		// left out of recent apps.
		bannerDismissed = "yes";
		Intent speakfahsai = new Intent(this, activity_texttospeech.class);
		speakfahsai.putExtra("fahsai_text_speak", text);
		speakfahsai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		speakfahsai.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(speakfahsai);
	}

	/* Method gets a directory inside DCIM */
	public File getAlbumStorageDir(String albumName) {
		// Creates DCIM/<albumName> if needed. The mkdirs result is ignored, so an existing folder
		// is fine, and a creation failure shows up when store writes the file.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), albumName);
		file.mkdirs();
		return file;
	}

	/* Get screen shot */
	public void getScreenShot() {
		// Copies the drawing cache before turning the cache off again. The copy is saved with the
		// "screenshot" action, which also shares it.
		View rootView = findViewById(android.R.id.content).getRootView();
		rootView.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
		rootView.setDrawingCacheEnabled(false);
		
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss", new Locale("th", "TH"));
		String formattedDate = df.format(c.getTime());
		store(bitmap, "Fahsai_Screenshot_" + formattedDate, "screenshot");
	}
	
	/* Handle results of the camera, speech recognition, QR scanner and Bluetooth */
	@Override
	public void onActivityResult(int uploadRequestCode, int resultCode, Intent data) {
		// Each result block is independent: 100 is the camera, 1234 speech, then the QR parser,
		// then 384 for Bluetooth.
		ContentResolver cr = this.getContentResolver();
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
		
		// A result from the system recognizer. data is assumed non-null with RESULT_OK, and only
		// the first match is used.
		if (uploadRequestCode == 1234 && resultCode == RESULT_OK) {
			Log.i("fahsai","onActivityResult : การใช้งานคำสั่งเสียงของ Google");
			ArrayList<String> text_matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String text_matches_get = (text_matches.get(0)).toString();
			String text_matches_trimmed = text_matches_get.toString().trim();
			
			if (text_matches_get.toString().length() > 0) {
				statusText = "ฟ้าใสกำลังฟังอยู่...";
			} else {
				statusText = "ฟ้าใสไม่ได้ยินเสียงใดๆเลย";
			}

			messageInput.setText(text_matches_trimmed);
			session_fahsai_fasttext_r = getApplicationContext()
					.getSharedPreferences("SHARE_NAME", 0).getString(
							"session_fahsai_fasttext", "yes");
			// When fast text is on and the text is not empty, it is sent as from onResults.
			// Otherwise the input gets focus with the caret at the end.
			if (session_fahsai_fasttext_r.equals("yes")) {
				if (messageInput.getText().toString().length() > 0) {
					statusText = "กรุณารอสักครู่...";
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
		// parseActivityResult returns null for request codes that are not the scanner's, so the
		// other results skip this block.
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
                set_text = set_text.replaceAll("[\\p{Cf}]", "");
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

		if(uploadRequestCode == 384 && resultCode == RESULT_OK) {
			// Connects to the device chosen in the picker that returned request code 384.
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
		// The first back press only closes an open popup. Otherwise the usual back handling runs.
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
		// The portrait or landscape test lets resizeChatLog recompute the banner margins for the
		// new orientation before the superclass handles the change.
		super.onConfigurationChanged(newConfig);
	}

    ImageButton addQuizButton;

    String currentStatus;
    /* Varivable for holding current speech listening state */
    String isListening = "no";

    /**
     * Builds the whole screen in order: window features, views, color, services and analytics,
     * speech support, and the login check. The logged-in path then schedules the launch animation,
     * the first voice command and the first banner.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the custom title is refused.
        hasCustomTitleBar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.main);

        final RelativeLayout FahsaiLayout = findViewById(R.id.FahsaiLayout);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));
        }
        // Lets the screen show over the lock screen, turn the display on and stay on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        leftLayout = findViewById(R.id.ProgressBarLayout);
        progressBar = findViewById(R.id.ProgressBar);
        // With both guards at "first", these calls stop both bars and set the guards to "no", so
        // later enable calls can start them.
        disable_progressbar();
        progressBarLayout2 = findViewById(R.id.ProgressBarLayout2);
        progressBar2 = findViewById(R.id.ProgressBar2);
        disable_progressbar2();

        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Boolean EXIT = getIntent().getBooleanExtra("EXIT", false);
        // finish does not return, so the rest of onCreate still runs. alarmSet "yes" only keeps
        // the first-run service from starting.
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
        // Both fields hold the same LayoutParams object returned by getLayoutParams.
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
        // "0" gives a light background, "1" black, and any other value light blue. adapterStatus
        // follows so the chat adapter can match it.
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
        // Stops the background service while the screen is open. onDestroy restarts it when
        // "session_fahsai_readyforcommand" is "yes".
        processStopService("MyServiceTag");
        crypt = new MCrypt();
        appVersion2 = this.getResources().getString(R.string.fahsai_url_version);
        appVersion = getString(R.string.fahsai_name_version);

        control_input = new control_input();

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // The rest of setup sits in one try. Any exception is printed, and the setup stops at that
        // point.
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

                // Voice is on only for API 16 and above, with the speech app installed and a
                // recognizer activity present. Otherwise the mic preference is set to "no" as
                // well.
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
                // Every branch above assigns prefsEditor, so apply always has an editor here.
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

                // Attached after micButton and popupButton are found, because the watcher changes
                // their icons on every text change.
                messageInput.addTextChangedListener(inputTextWatcher);
                messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Focusing the input marks busy, cancels any listening, sets the ready
                        // text and unlocks input, so typing takes over from speech.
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
                                    statusText = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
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
                                statusText = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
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
                // Not logged in: the login screen opens and this activity finishes. The
                // phone-state setup and banner request after this block still run.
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

                    // First-run defaults: each alert option still at "first" is stored as "yes",
                    // except weatheruv, which becomes "no".
                    if (alertopt_weather.equals("first")) {
                        prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_weather", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_weatheruv.equals("first")) {
                        prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_weatheruv", "no");
                        prefsEditor.apply();
                    }
                    if (alertopt_monk.equals("first")) {
                        prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_monk", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_horo.equals("first")) {
                        prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_horo", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_oil.equals("first")) {
                        prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_oil", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_news.equals("first")) {
                        prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_news", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_traffic.equals("first")) {
                        prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_traffic", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_water.equals("first")) {
                        prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_water", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_fire.equals("first")) {
                        prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_fire", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_meeting.equals("first")) {
                        prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_meeting", "yes");
                        prefsEditor.apply();
                    }
                    if (alertopt_msg.equals("first")) {
                        prefsEditor = prefs_alertopt_status.edit();
                        prefsEditor.putString("session_fahsai_alertopt_msg", "yes");
                        prefsEditor.apply();
                    }
                    SharedPreferences prefs_fahsai_ui_status = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
                    String micset = prefs_fahsai_ui_status.getString("session_fahsai_micset", "yes");
                    fahsai_ui_status = prefs_fahsai_ui_status.getString("session_fahsai_ui_status", "yes");
                    // Both title buttons start hidden. onError can show the add-quiz button again.
                    addQuizButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.GONE);
                    // Voice at launch needs the mic preference, speech support, the manual already
                    // read and the stored version equal to this one, so the first launch and the
                    // first launch after an update skip it.
                    if (micset.equals("yes") && googlesearchstatus.equals("yes") && read_user_manual.equals("yes") && use_version.equals(now_version)) {
                        SharedPreferences prefs_main_sound = getApplicationContext().getSharedPreferences("SHARE_NAME", MODE_PRIVATE);
                        String sound_enabled = prefs_main_sound.getString("session_fahsai_soundset", "yes");
                        if (sound_enabled.equals("no")) {
                            status_animation = "no";
                            enable_text_box("พร้อมรับคำสั่ง โดยไม่รับคำสั่งเสียงในครั้งแรก");
                        } else {
                            // Shows the ready animation with input locked. The runnable posted for
                            // 3000 ms later fades it out and clears status_animation.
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
                        // Without microphone permission, autovoice becomes "no", so the delayed
                        // start below does nothing.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                autovoice = "no";
                            }
                        }
                        final android.os.Handler handlerspeech = new android.os.Handler();
                        // Fires after 3000 ms, when the animation ends. onPause in the meantime
                        // sets autovoice to "no" and cancels this start.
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
                    // Only one of the two dialogs appears per launch: the background and battery
                    // advice on the very first run, or the update note when the stored version
                    // differs.
                    if (read_user_manual.equals("first")) {
                        prefsEditor = prefs_alertopt_status.edit();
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
                                // On API 23 and above the block exits early with the
                                // battery-optimization settings intent. Older versions, and the
                                // catch, fall through to a VIEW intent for the guide page.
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
                        prefsEditor = prefs_alertopt_status.edit();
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
                    statusText = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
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
                    // queryText holds the stored token, which sendGPSname sends as its second
                    // field.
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
                            // Stops any listening, unlocks the input and opens the popup. Its
                            // buttons are bound again each time it opens.
                            autovoice = "yes";
                            statusSearchGps = "no";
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

                            // Each cover view turns off its own click on the first tap, so a
                            // double tap does not run hideView twice.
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
                            // Ten saved fast texts, "-" when unset, trimmed. When all ten are
                            // unset, the empty note is shown.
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
                            // A button is shown only for text that is neither "-" nor empty. Its
                            // click closes the popup and sends that text through hideView's
                            // "click" path.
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
                            // Remembers whether the recognizer was listening when the mic was
                            // pressed.
                            if (bannerShown.equals("yes")) {
                                isListening = "yes";
                            } else {
                                isListening = "no";
                            }
                            recordingStatus = "work";
                            playingStatus = "stop";
                            speakingStatus = "stop";
                            disable_send_text_click();

                            validated = "yes";
                            final Handler handlerspeech = new Handler(Looper.getMainLooper());
                            // The one-second lock uses recordingStatus. Input unlocks only if
                            // nothing else changed the flag in the meantime.
                            handlerspeech.postDelayed(new Runnable() {
                                public void run() {
                                    if (recordingStatus.equals("work")) {
                                        validated = "no";
                                        recordingStatus = "stop";
                                        enable_text_box("--------> ครบเวลา จึงทำการปลดล็อค AAAAA");
                                    }
                                }
                            }, 1000);
                            messageInput.clearFocus();
                            busy = "no";

                            // busy has just been set to "no", so this reduces to a not-heard last
                            // result with continuous mode on.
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
                                statusText = "กรุณารอสักครู่...";
                                sendMessage(messageInput.getText().toString(), "you.png");
                                nowmessage = messageInput.getText().toString();
                                nowmessage = control_input.input_filter(nowmessage);
                                // A typed send sets "no", so the answer does not start listening
                                // afterwards.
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
                                    // A spoken command sets "yes", so the ready path listens again
                                    // after the answer.
                                    fahsai_status_voice = "yes";
                                } else {
                                    showtoast("กรุณาพิมพ์ข้อความให้ฟ้าใสด้วยค่ะ");
                                    micButton.setImageResource(R.drawable.ic_action_typing_no);
                                }
                            }
                        }
                    });
                }
                // Created before the banner request. CallPhone later registers this listener with
                // telephonyManager.
                phoneStateReceiver = new StatePhoneReceiver(this);
                telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                // The first banner request asks for the popup form. A refusal falls back to a top
                // or bottom banner in bannerRun.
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

    /**
     * Null until onStart. onStart and onResume set "yes", onStop sets "no", and the banner refresh
     * runnables read it.
     */
    String activeStatus; // check app is running  or not

    @Override
    protected void onDestroy() {
        // Destroys the recognizer, disconnects the API client, restarts the background service
        // when the ready-for-command preference is "yes", and stops Bluetooth.
        super.onDestroy();

        /****** Google re stop ********/
        if(googlesearchstatus.equals("yes") && speechRecognizer != null) {

            speechRecognizer.destroy(); //  prevent registered leak window
        }

        /******* Fahsai Re stop ********/
        if(googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        /******* Service Re start ********/
        SharedPreferences session_fahsai = getApplicationContext().getSharedPreferences("SHARE_NAME", android.content.Context.MODE_PRIVATE);
        String session_state_readyforcommand  = session_fahsai.getString("session_fahsai_readyforcommand", "no" );

        if(session_state_readyforcommand.equals("yes")){
            Intent callService = new Intent(getApplicationContext(),  CallFahsaiService.class);
            callService.addCategory("MyServiceTag");
            this.startService(callService);
        }

        if (bluetooth != null) {
            bluetooth.stopService();
        }

        Log.i("fahsai","Close Fahsai : onDestroy");
    }



    /******* When location changed *****/
    public void onLocationChanged(Location location) {

        // Every update overwrites the coordinate texts. The search ends on the fifth update:
        // updates 1 to 4 only store values, and the fifth dismisses the dialog, asks for a place
        // name and stops updates.
        search_location_round++;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        latitude_text = String.valueOf(latitude);
        longitude_text = String.valueOf(longitude);
        Log.i("fahsai", "service_notification : ค้นพบตำแหน่ง " + latitude_text + " , "+ longitude_text);

        if(search_location_round >= 5){

            if(location != null){
                status_found_gps = "yes";
                if (dialogwait.isShowing()) {dialogwait.dismiss();}
                showDialogInputGPS();
            }else{
                Log.i("notisweet", "service_notification : ไม่พบค่่า Location");

                latitude_text    = "no";
                longitude_text   = "no";

                if (dialogwait.isShowing()) {dialogwait.dismiss();}
                showtoast("ขออภัยค่ะ ไม่สามารถตรวจพบพิกัดนี้ได้ค่ะ เนื่องด้วยปัญหาบางประการค่ะ");
            }


            stopLocationUpdates();
        }
    }


    @Override
    protected void onPause() {
        // autovoice "no" cancels pending automatic listening. statusSearchGps "yes" makes
        // enable_text_box refresh icons. Any listening is cancelled and the input unlocked before
        // the screen goes away.
        super.onPause();

        /***** Set active status *****/
        autovoice    = "no";
        statusSearchGps   = "yes";
        isListening  = "yes";

        sound_enable();

        /******* Stop Google voice *********/
        if(googlesearchstatus.equals("yes") && speechRecognizer != null) {
            speechRecognizer.cancel();

            if (bannerShown.equals("yes")) {
                speechRecognizer.stopListening();
            }

            google_speech_to_text_check("stop");
        }

        enable_text_box("มีการสลับหน้าจอ");

        leftLayout.setVisibility(View.GONE);

        Log.i("fahsai","Pause Fahsai : onPause");

        SharedPreferences session_share = getBaseContext().getSharedPreferences("SHARE_NAME", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = session_share.edit();
        editor.putString("session_fahsai_use_texttospeech", "no");
        editor.apply();
    }


    /******* Called when the user responds to a permission request. *******/
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Code 124 checks the state of all seven permissions. Code 123 and any other code go to
        // the superclass.
        switch (requestCode) {

            case 124: {
                Map<String, Integer> perms = new HashMap<>();

                perms.put(Manifest.permission.READ_CALENDAR, ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR));
                perms.put(Manifest.permission.CAMERA, ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA));
                perms.put(Manifest.permission.READ_CONTACTS, ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS));
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION));
                perms.put(Manifest.permission.RECORD_AUDIO, ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO));
                perms.put(Manifest.permission.CALL_PHONE, ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE));
                // Results overwrite the current grant states, so a listed permission that is absent
                // from the result keeps the state it has.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Sends the user to the home screen and finishes, but only on API 17 and above.
                // Below that the button just closes the dialog.
                final DialogInterface.OnClickListener return_home = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            startActivity(intent);
                            finish();
                        }
                    }
                };
                // The full set, including storage, must be granted. Otherwise a dialog explains
                // that every permission is needed and offers return_home.
                if (Build.VERSION.SDK_INT >= 16) {
                    if (perms.get(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted
                    } else {
                        // Permission Denied
                        showMessageOKCancel("กรุณาเข้าสู่ App ใหม่อีกครั้ง และอนุญาติให้ฟ้าใสเข้าถึงอุปกรณ์ ตามที่ขอทุกอย่างด้วยนะคะ", return_home);
                    }
                } else {
                    if (perms.get(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted
                    } else {
                        // Permission Denied
                        showMessageOKCancel("กรุณาเข้าสู่ App ใหม่อีกครั้ง และอนุญาติให้ฟ้าใสเข้าถึงอุปกรณ์ ตามที่ขอทุกอย่างด้วยนะคะ", return_home);
                    }
                }


            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Marks the activity active and re-enables automatic voice before deciding on banner and
        // ready work.
        super.onResume();

        /***** Set active status *****/
        activeStatus = "yes";
        statusSearchGps = "no";
        autovoice = "yes";

        // closeClick must be assigned before the first resume, because equals is called on
        // it directly.
        if (closeClick.equals("no")) {
            // handler is non-null only after a banner was shown. Clearing its pending refresh
            // before a new request keeps a single refresh chain.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);   /*** prevent multiple event popup *****/
                bannerRun("topbottom");
            } else {
                Log.i("fahsai", "Main : status_banner_popup_run = " + bannerPopupStatus);
            }
        } else {
            Log.i("fahsai", "Main : banner_status_close = " + closeClick);
        }

        SharedPreferences session_share = getApplicationContext().getSharedPreferences("SHARE_NAME", android.content.Context.MODE_PRIVATE);
        // The text-to-speech flag is read and reset to "no". If it was "yes", the ready command
        // runs so listening can resume after speech.
        String session_state_readyforcommand = session_share.getString("session_fahsai_use_texttospeech", "no");

        SharedPreferences.Editor editor = session_share.edit();
        editor.putString("session_fahsai_use_texttospeech", "no");
        editor.apply();

        if (session_state_readyforcommand.equals("yes")) {
            fahsai_ready_command(getBaseContext());
        }
    }

    /**
     * ****************************************************************************************
     * This callback method is called before the Layout goes to background.
     * ****************************************************************************************
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Gives audio focus back before the activity state is saved.
        super.onSaveInstanceState(savedInstanceState);

        sound_enable();
    }


    /**
     * ****************************************************************************************
     * This callback method is called before the visibility of
     * the application to the user becomes visible.
     * ****************************************************************************************
     */
    @Override
    public void onStart() {
        super.onStart();
        // Together with onResume, turns automatic voice and the banner refresh back on.
        autovoice = "yes";
        activeStatus = "yes";

    }

    /**
     * ****************************************************************************************
     * This callback method is called when the Layout is no longer visible.
     * ****************************************************************************************
     */
    @Override
    public void onStop() {

        // activeStatus "no" makes pending banner refreshes skip their request. Audio focus is
        // released and the API client disconnected.
        activeStatus = "no";
        sound_enable();

        super.onStop();

        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

        Log.d("fahsai", "onStop");

    }


    public void scanQR(View v) {
        // Starts the scanner with activity_scanqrcode, portrait locked and with a beep. The result
        // reaches onActivityResult through parseActivityResult.
        try {
            IntentIntegrator integrator = new IntentIntegrator(Main.this);
            integrator.setPrompt("ฟ้าใสทำการตรวจหา QR , Barcode");
            integrator.setOrientationLocked(true);
            integrator.setBeepEnabled(true);
            integrator.setCaptureActivity(activity_scanqrcode.class);

            integrator.initiateScan();
        } catch (Exception e) {
            e.printStackTrace();
            showtoast("ขออภัยค่ะ ไม่สามารถ Scan QR , Barcode ได้ค่ะ");
        }
    }

    ArrayList<String> textHistory;
    ArrayList<String> textItems;

    /**
     * Recognizer callbacks that turn speech events into the string flags, icons and input locks
     * used across the activity.
     */
    private class listenerspeech implements RecognitionListener {

        @Override
        public void onBeginningOfSpeech() {
            Log.i("fahsai", "onBeginningOfSpeech");
            google_speech_to_text_check("speech");
            micButton.setImageResource(R.drawable.ic_action_mic);
            popupButton.setImageResource(R.drawable.ic_action_popup_use);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            Log.i("fahsai", "onBufferReceived");
            statusText = "ฟ้าใสกำลังฟังอยู่...";

        }

        @Override
        public void onEndOfSpeech() {
            Log.i("fahsai", "onEndOfSpeech");
            statusText = "กรุณารอสักครู่...";
            isListening = "no";
            if (status_animation.equals("yes")) {
                status_animation = "no";
                disable_text_box("เมื่อพูดจบประโยค");

            }
            sound_enable();
        }


        @Override
        public void onPartialResults(Bundle partialResults) {
            Log.i("fahsai", "onPartialResults");
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            Log.i("fahsai", "onEvent");
            popupButton.setImageResource(R.drawable.ic_action_popup_use);
            micButton.setImageResource(R.drawable.ic_noaction_mic);
            bannerShown = "no";
            disable_progressbar();
        }


        @Override
        public void onError(int error) {
            Log.i("fahsai", "SpeechRecognizer ERROR = " + error);
            google_speech_to_text_check("stop");
            popupButton.setImageResource(R.drawable.ic_action_popup_use);
            micButton.setImageResource(R.drawable.ic_noaction_mic);
            if (currentLove != null && !currentLove.equals("")) {
                // A currentLove containing one fixed escaped tag shows the add-quiz button. Any
                // other, null or empty value hides it.
                if (currentLove.contains("\u0e44\u0e3a\u0e21\u0e3a\u0e48\u0e40\u0e3a\u0e02\u0e3a\u0e49\u0e32\u0e3a\u0e43\u0e3a\u0e08\u0e3a\u0e04\u0e3a\u0e33\u0e3a\u0e16\u0e3a\u0e32\u0e3a\u0e21\u0e3a")) {
                    addQuizButton.setVisibility(View.VISIBLE);
                } else {
                    addQuizButton.setVisibility(View.GONE);
                }
            } else {
                addQuizButton.setVisibility(View.GONE);
            }
            String result_speak = "กรุณาออกเสียงให้ชัดเจนอีกครั้ง";
            // "ไม่ได้ยิน" marks errors where nothing usable was heard
            String spachrecog = "ปกติ";
            // Four codes count as not heard: speech timeout, no match (after setup only),
            // recognizer busy and network timeout. The others only set a status or toast.
            switch (error) {
                case SpeechRecognizer.ERROR_AUDIO:
                    statusText = "พบปัญหาด้านระบบเสียง";
                    showtoast("พบปัญหาด้านระบบเสียง");
                    Log.i("fahsai", "ERROR_AUDIO");
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    // ERROR_CLIENT follows cancel or stopListening. After a watchdog stop it asks
                    // the user to speak again, and statusApi "yes" lets the restart check treat it
                    // like not heard.
                    if (readyPending.equals("yes"))
                        statusText = result_speak;
                    else
                        statusText = "ฟ้าใสพร้อมรับคำสั่งแล้วค่ะ";
                    statusApi = "yes";
                    Log.i("fahsai", "ERROR_CLIENT");
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    statusText = "ฟ้าใสไม่ได้ยินเสียงใดๆเลย";
                    Log.i("fahsai", "ERROR_SPEECH_TIMEOUT");
                    keyboardOpen = "no";
                    spachrecog = "ไม่ได้ยิน";
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    // Before the first onReadyForSpeech, a no-match is ignored and the result
                    // stays normal.
                    if (!performingSpeechSetup) {
                        statusText = "กรุณาออกเสียงให้ชัดเจนอีกครั้ง";
                        Log.i("fahsai", "ERROR_NO_MATCH");
                        keyboardOpen = "no";
                        spachrecog = "ไม่ได้ยิน";
                    }
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    status_animation = "no";
                    Log.i("fahsai", "ERROR_RECOGNIZER_BUSY");
                    keyboardOpen = "no";
                    spachrecog = "ไม่ได้ยิน";
                    break;

                case SpeechRecognizer.ERROR_NETWORK:
                    statusText = "เครือข่ายมีปัญหา";
                    showtoast("เครือข่ายมีปัญหา");
                    Log.i("fahsai", "ERROR_NETWORK");
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    statusText = "พบปัญหาการเชื่อมต่อล่าช้า";
                    showtoast("พบปัญหาการเชื่อมต่อล่าช้า");
                    Log.i("fahsai", "ERROR_NETWORK_TIMEOUT");
                    keyboardOpen = "no";
                    spachrecog = "ไม่ได้ยิน";
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    statusText = "พบปัญหาการอนุมัติใช้งานอุปกรณ์";
                    showtoast("พบปัญหาการอนุมัติใช้งานอุปกรณ์");
                    Log.i("fahsai", "ERROR_INSUFFICIENT_PERMISSIONS");
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    statusText = "การเชื่อมต่อกับ Server มีปัญหา";
                    showtoast("การเชื่อมต่อกับ Server มีปัญหา");
                    Log.i("fahsai", "ERROR_SERVER");
                    break;
            }
            sound_enable();
            lastResult = spachrecog;
            // Restart needs a reason (not heard, watchdog stop or client error), continuous mode
            // on, no typing, no keyboard request and no active listening. For example, a speech
            // timeout with micBusy "yes", busy "no" and isListening "no" locks the buttons now and
            // restarts one second later.
            if ((spachrecog.equals("ไม่ได้ยิน") || readyPending.equals("yes") ||  statusApi.equals("yes")) && micBusy.equals("yes") && busy.equals("no") && keyboardOpen.equals("no") && isListening.equals("no"))
                disable_send_button();
            disable_progressbar();
            disable_progressbar2();
            // Both branches post the same check for 1000 ms later; the first also clears
            // status_animation. The check is evaluated again then, so a focus change in between
            // cancels the restart.
            if (status_animation.equals("yes")) {
                status_animation = "no";
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (((lastResult.equals("ไม่ได้ยิน") || readyPending.equals("yes") || statusApi.equals("yes")) && micBusy.equals("yes") && busy.equals("no") && keyboardOpen.equals("no") && isListening.equals("no"))) {
                            readyPending = "no";
                            Log.i("fahsai", "เริ่ม fahsai_ready_command 1");
                            fahsai_ready_command(getBaseContext());
                        } else
                            enable_text_box("เปิดการใช้งานปุ่ม เนื่องจากไม่มีการตั้งค่าให้รับคำสั่งต่อเนื่อง 1");

                        // A keyboard request after a not-heard result is consumed here and the
                        // input unlocked.
                        if (keyboardOpen.equals("yes")) {
                            keyboardOpen = "no";
                            enable_text_box("เปิดการใช้งานปุ่ม เนื่องจากได้ยินเสียงไม่ชัด และไม่ต้องการทำงานต่อ 1");

                        }
                    }
                }, 1000L);
            } else
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (((lastResult.equals("ไม่ได้ยิน") || readyPending.equals("yes") || statusApi.equals("yes")) && micBusy.equals("yes") && busy.equals("no") && keyboardOpen.equals("no") && isListening.equals("no"))) {
                            readyPending = "no";
                            Log.i("fahsai", "เริ่ม fahsai_ready_command 2");
                            fahsai_ready_command(getBaseContext());
                        } else
                            enable_text_box("เปิดการใช้งานปุ่ม เนื่องจากไม่มีการตั้งค่าให้รับคำสั่งต่อเนื่อง 2");

                        if (keyboardOpen.equals("yes")) {
                            keyboardOpen = "no";
                            enable_text_box("เปิดการใช้งานปุ่ม เนื่องจากได้ยินเสียงไม่ชัด และไม่ต้องการทำงานต่อ 2");

                        }
                    }
                }, 1000L);
            bannerShown = "no";

        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            Log.i("fahsai", "onReadyForSpeech");
            google_speech_to_text_check("stopwithoutprocessbar");
            google_speech_to_text_check("start");
            statusApi = "no";
            bannerShown = "yes";
            performingSpeechSetup = false;
            isListening = "no";
            statusText = "ฟ้าใสกำลังฟังอยู่...";
            micButton.setImageResource(R.drawable.ic_action_mic);
            popupButton.setImageResource(R.drawable.ic_action_popup_use);
            enable_progressbar();
            recordingStatus = "stop";
            playingStatus = "work";
            speakingStatus = "stop";
            disable_send_text_click();
            validated = "yes";
            // The unlock happens only if playingStatus is still "work" after one second; if
            // anything changed it in the meantime, input stays locked.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playingStatus.equals("work")) {
                        validated = "no";
                        playingStatus = "stop";
                        enable_text_box("--------> ครบเวลา จึงทำการปลดล็อค BBBBB");
                    }
                }
            }, 1000);
            // Takes audio focus while listening. onEndOfSpeech and onError give it back.
            sound_disable();
            if (status_animation.equals("yes")) {
                if (status_first_animation.equals("yes"))
                    status_first_animation = "no";
            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onResults(Bundle results) {
            Log.i("fahsai", "onResults");

            // Shows the wait state and locks input while the result is handled.
            isListening = "no";
            statusText = "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e39\u0e48...";
            micButton.setImageResource(R.drawable.ic_action_wait);
            popupButton.setImageResource(R.drawable.ic_action_popup_nouse);

            disable_progressbar();
            enable_progressbar2();
            disable_text_box("\u0e41\u0e2a\u0e14\u0e07\u0e02\u0e49\u0e2d\u0e04\u0e27\u0e32\u0e21\u0e17\u0e35\u0e48\u0e1e\u0e39\u0e14");
            String str = new String();
            String str2 = new String();
            String str1 = new String();
            ArrayList data = results
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

            // matches are the return values of speech recognition engine
            for (int i = 0; i < data.size(); i++) {
                Log.d("fahsai", "result " + data.get(i));
                // The loop logs every match. Only the first match, trimmed, goes into the input.
                str += str1 + data.get(i);
            }
            str2 += str1 + data.get(0);
            str2 = str2.toString().trim();

            /* Mark call for Fast Text Server and show text the user speech */
            fasttextRequested = "yes";
            messageInput.setText(str2);

            /* Get SharedPreferences */
            final SharedPreferences share = getApplicationContext()
                    .getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE);
            // The fast-text preference is read again, so a change made elsewhere applies to this
            // result.
            session_fahsai_fasttext_r = share.getString("session_fahsai_fasttext", "yes");

            if (session_fahsai_fasttext_r.equals("yes")) {
                /* Auto-send message */
                if (messageInput.getText().toString().length() > 0) {
                    sendMessage(messageInput.getText().toString(), "you.png");
                    nowmessage = messageInput.getText().toString();
                    nowmessage = control_input.input_filter(nowmessage);
                    disable_text_box("\u0e19\u0e33\u0e02\u0e49\u0e2d\u0e04\u0e27\u0e32\u0e21\u0e17\u0e35\u0e48\u0e44\u0e14\u0e49\u0e08\u0e32\u0e01\u0e01\u0e32\u0e23\u0e1e\u0e39\u0e14 \u0e2a\u0e48\u0e07\u0e40\u0e02\u0e49\u0e32 Server");
                }
            } else { /* Show the text in the input box without sending it */

                enable_text_box("\u0e41\u0e2a\u0e14\u0e07\u0e02\u0e49\u0e2d\u0e04\u0e27\u0e32\u0e21\u0e43\u0e19\u0e0a\u0e48\u0e2d\u0e07\u0e1e\u0e34\u0e21\u0e1e\u0e4c \u0e40\u0e1e\u0e23\u0e32\u0e30\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e2a\u0e48\u0e07\u0e17\u0e31\u0e19\u0e17\u0e35");
                messageInput.requestFocus();
                messageInput.setSelection(messageInput.getText().length());
            }

            // Recognition is over, so later presses start listening again instead of stopping it.
            bannerShown = "no";
        }
    }

    public void store(Bitmap bm, final String imageFileName, String action) {
        // Writes DCIM/Fahsai/<name>.jpg at JPEG quality 100 and closes the stream in finally. It
        // then adds the picture to the gallery and, for a screenshot, opens sharing.
        this.imageFileName = imageFileName;
        final String albumName = "Fahsai";
        try {
            File file = getAlbumStorageDir(albumName);
            File path = new File(file, imageFileName + ".jpg");
            OutputStream fOut = new FileOutputStream(path);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
            updateGallery(albumName, path, file);

            if (action.equals("screenshot"))
                shareImage(path);
            // Returns after success. Any IO failure falls through to the error toast.
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        showtoast("ขออภัย พบปัญหาในการบันทึกภาพค่ะ");
    }

    /* Status text and fast text request state */
    String reservedText;
}
