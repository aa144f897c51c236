/*
 * Shows one web page in a WebView under a custom title bar with a title, back and exit buttons,
 * and a progress bar that runs while a page loads. onCreate first checks for a network connection
 * and sets up analytics. It then reads a URL, a type and a back flag from the launching intent.
 * For type "in" it appends the stored session values, encrypted and hex-encoded, as a data query
 * parameter; for any other type it loads the URL as given. loadUrlInWebView installs the clients
 * that drive the title and progress bar, send some links to other apps, open popups in child
 * WebViews and show JavaScript dialogs. The error paths in onCreate and main-page load errors play
 * a short clip and show a toast, then finish the activity.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Implements the audio focus listener only so the activity can pass itself to requestAudioFocus
 * and abandonAudioFocus; the callback itself does nothing.
 */
public class activity_browser extends Activity implements AudioManager.OnAudioFocusChangeListener{

    private Tracker tracker;
    private GoogleAnalytics analytics;

    /**
     * Holds the result of requestWindowFeature; the title bar views, the WebView and the buttons
     * are looked up only when this is true.
     */
    boolean hasCustomTitle = false;
    /**
     * progressState moves between "first", "yes" and "no"; "first" lets the first
     * disable_progressbar call stop a bar that was never started. backEnabled gates Back
     * navigation and the back button, and onCreate replaces it with the intent extra.
     */
    String progressState = "first", backEnabled = "yes";
    RelativeLayout progressLayout;
    SmoothProgressBar progressBar;
    TextView titleView;

    /**
     * fahsai_datasend first holds the joined session fields and is then overwritten with their
     * encrypted hex form.
     */
    private String  mTitle, fahsai_datasend;
    private WebView mWebView;
    private Context context;
    private ImageButton btnBack, btnExit;
    /**
     * At most one player exists at a time: playsound releases the old one before creating another,
     * and the completion listener releases it and clears the field.
     */
    private MediaPlayer mPlayer;
    /**
     * Set by playvoicesorry to the resource it last asked to play.
     */
    int lastSoundRes = 0;

    /**
     * Stops the bar from "yes" or "first" and records "no", so repeated calls do nothing. It
     * leaves progressLayout visible; onPause is what hides it.
     */
    private void disable_progressbar(){
        if(progressState.equals("yes") || progressState.equals("first")){
            progressBar.progressiveStop();
            progressState = "no";
            Log.i("fahsai","activity_browser : หยุดการแสดงแถบโหลด");
        }
    }

    /**
     * Starts the bar only from "no". It makes progressLayout visible again because onPause may
     * have hidden it while the activity was away.
     */
    private void enable_progressbar(){
        if(progressState.equals("no")){
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.progressiveStart();
            progressState = "yes";
            Log.i("fahsai","activity_browser : แสดงแถบโหลด");
        }
    }

    /**
     * Plays only when the stored sound setting is "yes" (the default when unset) and
     * Main.checkVibrationIsOn returns false. Any player still running is stopped and released
     * first, so clips never overlap. Audio focus is requested before start and abandoned when the
     * clip completes.
     */
    private void playsound(int sound){
        String soundset = context.getSharedPreferences("SHARE_NAME",Context.MODE_PRIVATE).getString("session_fahsai_soundset", "yes");
        if(soundset.equals("yes") && !Main.checkVibrationIsOn(this)) {
            if (mPlayer != null) {
                if (mPlayer.isPlaying() || mPlayer.isLooping()) {
                    mPlayer.stop();
                }
                mPlayer.release();
                mPlayer = null;
            }
            mPlayer = MediaPlayer.create(this, sound);
            sound_disable();
            // On completion the player is released and the field cleared before focus is given
            // back, so a later playsound call finds no stale player.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mPlayer.release();
                    mPlayer = null;
                    sound_enable();
                }
            });
            mPlayer.start();
        }
    }

    /**
     * Every error path in this activity uses this same apology clip.
     */
    private void playvoicesorry(){
        lastSoundRes = R.raw.s2_sorry_2;
        playsound(R.raw.s2_sorry_2);
    }

    /**
     * Posts to the UI thread, so callers on any thread can use it. A null message shows nothing.
     */
    private void showtoast(final String Message){
        if(Message != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity_browser.this, Message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Shows the toast and then finishes the activity in the same UI-thread task; the toast stays
     * on screen after the activity closes. A null message shows nothing and the activity does not
     * finish.
     */
    private void showtoastandexit(final String Message){
        if(Message != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity_browser.this, Message, Toast.LENGTH_LONG).show();
                    activity_browser.this.finish();
                }
            });
        }
    }

    /**
     * Requests short-lived focus on the music stream so other players can pause or duck while a
     * clip plays.
     */
    private void sound_disable(){
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if(audioManager != null)
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Gives back the focus taken by sound_disable.
     */
    private void sound_enable(){
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if(audioManager != null)
            audioManager.abandonAudioFocus(this);
    }

    /**
     * Requires mWebView to be set. Each call replaces both clients and reapplies all settings
     * before loading.
     */
    protected void loadUrlInWebView(String url)
    {
        mWebView.setWebViewClient(new WebViewClient()
        {
            // Shows the mapped message. Both buttons call handler.cancel, so the load never
            // proceeds past a certificate error.
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error){

                String message = getSslErrorMessage(error);

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel
                                handler.cancel();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel
                                handler.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();

            }
            // Maps the primary error code to text, and any code not listed keeps the generic
            // message. For example, SSL_EXPIRED gives "The certificate has expired."
            private String getSslErrorMessage(SslError error){
                String message = "SSL Certificate error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_DATE_INVALID:
                        message = "The certificate date is invalid.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate hostname mismatch.";
                        break;
                    case SslError.SSL_INVALID:
                        message = "The certificate is invalid.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate is untrusted.";
                        break;
                }
                return message;
            }

            // Stops the bar and shows the page title, or a fixed fallback label when the title is
            // null. The back button is shown only when the WebView has history and backEnabled is
            // "yes".
            @Override
            public void onPageFinished(WebView view, String url) {
                disable_progressbar();
                mTitle = view.getTitle();
                if(mTitle != null){
                    titleView.setText(mTitle);
                }else{
                    titleView.setText("แสดงผล");
                }

                if(mWebView.canGoBack() && backEnabled.equals("yes"))
                    btnBack.setVisibility(View.VISIBLE);
                else
                    btnBack.setVisibility(View.GONE);
            }

            // Puts a waiting message in the title and starts the bar, which runs until
            // onPageFinished.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                titleView.setText("กรุณารอสักครู่...");
                enable_progressbar();
            }

            // Acts only when the failing request's URL equals the WebView's current URL, which is
            // the main page. For example, a broken image on the page is ignored, while a failed
            // page load plays the clip, shows CODE:07 and closes.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
                if (Build.VERSION.SDK_INT >= 21) {
                    if(request.getUrl().toString().equals(view.getUrl())){
                        playvoicesorry();
                        showtoastandexit("ฟ้าใสพบปัญหาบางประการ จากแหล่งข้อมูลที่เชื่อมต่อ กรุณาลองใหม่อีกครั้งในภายหลังค่ะ (CODE:07)");
                    }
                }
            }

            // Uses the same main-page test as onReceivedError, so an HTTP error status on the page
            // itself closes the activity with CODE:08.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse){
                if (Build.VERSION.SDK_INT >= 21) {
                    if(request.getUrl().toString().equals(view.getUrl())){
                        playvoicesorry();
                        showtoastandexit("ฟ้าใสพบปัญหาบางประการ จากแหล่งข้อมูลที่เชื่อมต่อ กรุณาลองใหม่อีกครั้งในภายหลังค่ะ (CODE:08)");
                    }
                }
            }

            // A URL is handed to another app if it contains any listed substring: store, video and
            // map hosts, tel:, mailto: or the redirect page. It is sent as an ACTION_VIEW intent
            // and true is returned so the WebView does not load it. If no app can handle it, the
            // exception is logged and the link is still dropped. Every other URL returns false and
            // loads in place.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        String urlnewString = String.valueOf(request.getUrl());
                        if(urlnewString.contains("https://play.google.com/") || urlnewString.contains("https://www.youtube.com/") ||
                                urlnewString.contains("tel:") || urlnewString.contains("mailto:") || urlnewString.contains("www.brightsky.example/goto.php")
                                || urlnewString.contains("https://www.google.com/maps/") || urlnewString.contains("https://maps.google.com/")){
                            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                            try {
                                view.getContext().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    }
                return false;
            }

        });


        // The sound setting is read once here and used both by popup windows and by the main
        // view's settings below.
        final String soundset = context.getSharedPreferences("SHARE_NAME",Context.MODE_PRIVATE).getString("session_fahsai_soundset", "yes");
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Builds a child WebView with the same settings as the main one and adds it inside the
            // view that asked for it. It passes the child back through the WebViewTransport, and
            // sendToTarget must come after setWebView. Returning true tells the WebView that a
            // window was created.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
            {
                final WebView newWebView = new WebView(activity_browser.this);
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                newWebView.getSettings().setSupportMultipleWindows(true);
                newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                if (Build.VERSION.SDK_INT >= 17) {
                    if (soundset.equals("yes"))
                        newWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    else
                        newWebView.getSettings().setMediaPlaybackRequiresUserGesture(true);
                }
                newWebView.getSettings().setUseWideViewPort(true);
                newWebView.getSettings().setLoadWithOverviewMode(true);
                newWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                newWebView.getSettings().setDomStorageEnabled(true);
                newWebView.getSettings().setDatabaseEnabled(true);
                newWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                newWebView.getSettings().setAppCacheEnabled(true);
                newWebView.getSettings().setAllowFileAccess(true);
                newWebView.setLongClickable(false);

                // Add the WebView to the ViewGroup and pass the new WebView in the resultMsg
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                // Links clicked in the popup load in that popup, not in the main view.
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links clicked in the popup are loaded in the popup itself
                        view.loadUrl(url);
                        return true;
                    }
                });

                return true;
            }
            // The alert cannot be dismissed any other way, so OK is the only exit and it confirms
            // the result, which resumes the waiting script. Returning true tells the WebView that
            // the app shows the dialog.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity_browser.this, android.R.style.Theme_Holo_Light));
                builder.setTitle("แจ้งเตือน");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create().show();
                return true;
            }

            // OK confirms and Cancel cancels the result, so the page's confirm() call gets true or
            // false.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result){
                new AlertDialog.Builder(new ContextThemeWrapper(activity_browser.this, android.R.style.Theme_Holo_Light))
                        .setTitle("แจ้งเตือน")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }})
                        .create()
                        .show();
                return true;
            }
        });

        // The disk cache and history are cleared before loading, so the first page comes from the
        // network and Back cannot return to an earlier session's page. After that,
        // LOAD_CACHE_ELSE_NETWORK makes cached resources preferred.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        // With the sound setting "yes", media may start without a tap; otherwise playback waits
        // for a user gesture.
        if (Build.VERSION.SDK_INT >= 17) {
            if (soundset.equals("yes"))
                mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            else
                mWebView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        }
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setLongClickable(false);
        mWebView.loadUrl(url);
    }

    /**
     * Focus changes are ignored; clips are short and are not paused when focus is lost.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {}

    /**
     * When backEnabled is "yes", Back steps through WebView history and falls back to the default
     * behaviour, which closes the activity, once the history is empty. Otherwise only a toast is
     * shown.
     */
    @Override
    public void onBackPressed ()
    {
        if(backEnabled.equals("yes")) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        }else{
            showtoast("ไม่อนุญาติให้ย้อนกลับในส่วนนี้ค่ะ");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView.
        hasCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_browser);
        context = getApplicationContext();

        // On API 21 and up the status bar is drawn by the app in the bluedark colour.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.bluedark));
        }
        // The mask equals the flags, so only these four bits change: the screen stays on, turns
        // on, shows over the lock screen and dismisses the keyguard.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // These two views are looked up without the custom title check, since the progress bar
        // lives in the content layout.
        progressLayout = (RelativeLayout) findViewById(R.id.ProgressBarLayout);
        progressBar = (SmoothProgressBar)findViewById(R.id.ProgressBar);
        // Moves progressState from "first" to "no", so enable_progressbar works at the first
        // onPageStarted.
        disable_progressbar();
        // getActiveNetworkInfo returns null when no network is active, and that case is treated
        // like a disconnected network.
        NetworkInfo mNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Any exception during setup is caught below and ends with CODE:05.
        try {
            if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                analytics = GoogleAnalytics.getInstance(this);
                // Exception reporting, advertising ID collection and automatic screen tracking are
                // all turned on for this tracker.
                tracker = analytics.newTracker("UA-00000000-0");
                tracker.enableExceptionReporting(true);
                tracker.enableAdvertisingIdCollection(true);
                tracker.enableAutoActivityTracking(true);
                // Without the custom title the title bar contents are never set up.
                if (hasCustomTitle) {
                    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar_browser);
                    this.titleView = (TextView) findViewById(R.id.title_main);
                    this.titleView.setText("กรุณารอสักครู่...");
                    mWebView = (WebView) findViewById(R.id.web_view);
                    btnBack = (ImageButton) findViewById(R.id.btnBack);
                    btnBack.setVisibility(View.GONE);
                    btnBack.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                    btnExit = (ImageButton) findViewById(R.id.btnExit);
                    btnExit.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            activity_browser.this.finish();
                        }
                    });
                }

                // An intent without extras ends with CODE:04.
                if (getIntent().getExtras() != null) {

                    String url = getIntent().getStringExtra("fahsai_text_url");
                    String type = getIntent().getStringExtra("fahsai_text_type");
                    // The back flag comes straight from the extra.
                    backEnabled = getIntent().getStringExtra("fahsai_text_back");
                    // Both url and type are required; a missing one ends with CODE:03.
                    if(url != null && type != null) {

                        // Any type other than "in" (for example "out") loads the URL unchanged.
                        if (!type.equals("in")) {
                            Log.i("fahsai","activity_browser : เปิด Webview แบบภายนอก");
                            loadUrlInWebView(url);
                        }else{
                            SharedPreferences fahsai = context.getSharedPreferences("SHARE_NAME",Context.MODE_PRIVATE);
                            // Missing preferences default to "-" for IDs, name and tokens and "no"
                            // for location and province.
                            String session_fahsai_id = fahsai.getString("session_login_id", "-");
                            String session_fahsai_token = fahsai.getString("session_fahsai_token", "-");
                            String session_fahsai_name = fahsai.getString("session_login_name", "-");
                            String latitude_text = fahsai.getString("latitude_text", "no");
                            String longitude_text = fahsai.getString("longitude_text", "no");
                            String province = fahsai.getString("session_fahsai_now_province", "no");
                            String version = getString(R.string.fahsai_url_version);
                            String gcm = fahsai.getString("session_fahsai_gcm_token", "-");
                            // An id of "-" means no login is stored, so the page is not opened and
                            // CODE:01 is shown.
                            if(!session_fahsai_id .equals("-")){

                                // Eight fields are joined, each followed by the separator, so the
                                // string also ends with one. For example, id "12" and name "A"
                                // start the string as "12", separator, "A", separator, and so on
                                // through the token.
                                fahsai_datasend =   session_fahsai_id + "jkgxjkwjuhv"+
                                                    session_fahsai_name +"jkgxjkwjuhv"+
                                                    latitude_text+"jkgxjkwjuhv"+
                                                    longitude_text+"jkgxjkwjuhv"+
                                                    province+"jkgxjkwjuhv"+
                                                    version+"jkgxjkwjuhv"+
                                                    gcm + "jkgxjkwjuhv" +
                                                    session_fahsai_token + "jkgxjkwjuhv";

                                MCrypt mcrypt = new MCrypt();
                                try {
                                    // If encryption or hex conversion throws, CODE:02 is shown and
                                    // the return skips the load.
                                    fahsai_datasend = MCrypt.bytesToHex(mcrypt.encrypt(fahsai_datasend));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    playvoicesorry();
                                    showtoastandexit("ฟ้าใสพบปัญหาบางประการ กรุณาลองใหม่อีกครั้งค่ะ (CODE:02)");
                                    return;
                                }
                                // The hex text is appended as the data query parameter of the
                                // given URL.
                                url = url +"?data="+fahsai_datasend;
                                Log.i("fahsai","activity_browser : เปิด Webview แบบภายใน");
                                loadUrlInWebView(url);

                            }else{
                                playvoicesorry();
                                showtoastandexit("ฟ้าใสพบปัญหาบางประการ กรุณาลองใหม่อีกครั้งค่ะ (CODE:01)");
                            }
                        }
                    }else{
                        playvoicesorry();
                        showtoastandexit("ฟ้าใสพบปัญหาบางประการ กรุณาลองใหม่อีกครั้งค่ะ (CODE:03)");
                    }
                }else{
                    playvoicesorry();
                    showtoastandexit("ฟ้าใสพบปัญหาบางประการ กรุณาลองใหม่อีกครั้งค่ะ (CODE:04)");
                }
            }else{
                playvoicesorry();
                showtoastandexit("ฟ้าใสจำเป็นต้องใช้ Internet ในการใช้งาน");
            }
        } catch (Exception e) {
            e.printStackTrace();
            playvoicesorry();
            showtoastandexit("ฟ้าใสพบปัญหาบางประการ กรุณาลองใหม่อีกครั้งค่ะ (CODE:05)");
        }
    }

    /**
     * Hides the progress area whenever the activity leaves the foreground; enable_progressbar
     * shows it again for the next load.
     */
    @Override
    protected void onPause() {
        super.onPause();
        progressLayout.setVisibility(View.GONE);
    }
    /**
     * Restores only the state the framework keeps itself, so the WebView's page is not restored
     * from here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves only the framework's state, so the WebView's page and history are not written to the
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
