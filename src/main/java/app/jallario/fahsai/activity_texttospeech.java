/*
 * Speaks a Thai text passed in the "fahsai_text_speak" intent extra with the Google text-to-speech
 * engine while a frame animation plays, then closes itself. On Android 5.0 and later, onCreate
 * creates the engine; its asynchronous onInit starts the animations, registers the progress
 * listener and queues the text. The screen ends when speech finishes or fails, when the image is
 * tapped, or when the activity leaves the foreground. Each of these paths stores "yes" under
 * session_fahsai_use_texttospeech in the private SHARE_NAME preferences. When the engine fails to
 * start or reports an error, the user is also sent to the engine's store page. The tts field is
 * shared between the init callback and the lifecycle methods.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

public class activity_texttospeech extends Activity {
    //Google Analytics//
    public static Tracker tracker;
    /**
     * These fields are static, so all instances of this activity share them, and each onCreate
     * replaces both with a new tracker.
     */
    public static GoogleAnalytics analytics;
    //Google Analytics//
    private TextToSpeech tts;
    private Animation myAnimation;
    /**
     * Raw intent extra. It is read only after the engine reports success, so it stays null until
     * then.
     */
    public String fahsai_text_speak;
    private Animation animation_Fahsai_in;
    private Animation animation_Backbround_in;
    /**
     * Shows the frame animation and is also the tap target that ends the screen at any time.
     */
    private ImageView animation_fahsai;
    private AnimationDrawable objAnimationDrawable;
    private View Animation_layout_Group;
    //Status
    private String status_animation = "no";
    private String status_first_animation = "yes";
    private String session_fahsai_fasttext_r;
    /**
     * Tries the market: scheme first. When no installed app handles it, ActivityNotFoundException
     * leads to the web address for the same package. FLAG_ACTIVITY_NEW_TASK opens the store in its
     * own task.
     */
    private void open_googleplay() {
        //directtoGooglePLAY//
        String con = "com.google.android.tts";
        try
        {
            // try to open in Android Market app
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="+con)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        catch(ActivityNotFoundException e)
        {
            // Market app not installed - use google play website
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="+con)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        //directtoGooglePLAY//
    }
    /**
     * Null messages are dropped. The toast is posted through runOnUiThread because the utterance
     * listener callbacks call this, and the engine delivers them off the main thread.
     */
    private void showtoast(final String message) {
        if (message != null) {

            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    Toast toast = Toast.makeText(activity_texttospeech.this, message, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
    }
    /**
     * The cast requires R.anim.fahsai_texttospeech to be an animation-list, or it throws
     * ClassCastException. Both view animations start before the views are made visible, so the
     * fade-in and fahsai_in effects are what first appear.
     */
    private void start_animation() {
        // Load animation
        animation_fahsai.setImageResource(R.anim.fahsai_texttospeech);
        objAnimationDrawable = (AnimationDrawable)animation_fahsai.getDrawable();
        objAnimationDrawable.start();
        //------------------------------------------------------------------------------//
        // load the animation backbround
        animation_Backbround_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        // start the animation
        Animation_layout_Group.startAnimation(animation_Backbround_in);
        //------------------------------------------------------------------------------//
        // load the animation fahsai
        animation_Fahsai_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fahsai_in);
        // start the animation
        animation_fahsai.startAnimation(animation_Fahsai_in);
        //------------------------------------------------------------------------------//
        animation_fahsai.setVisibility(View.VISIBLE);
        Animation_layout_Group.setVisibility(View.VISIBLE);
        //------------------------------------------------------------------------------//
    }
    /**
     * Despite the name, this does not stop the drawable. It records the flag, with apply writing
     * in the background, and finishes. The engine is released when finishing runs onPause and
     * onDestroy.
     */
    private void stop_animation() {
        //Finish_activity//
        //Write_sharing//
        SharedPreferences.Editor editor = getBaseContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE).edit();
        editor.putString("session_fahsai_use_texttospeech", "yes");
        editor.apply();
        //Write_sharing//
        finish();
        //Finish_activity//
    }
    @Override
    protected
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, which is why it comes first after super.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_texttospeech);
        // From API 21 the window draws the status bar itself in bluedark; older versions keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.bluedark));
        }
        // show over the lock screen and keep the screen on//
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //GoogleAnalytics//
        analytics = GoogleAnalytics.getInstance(this);
        // Exception reporting, advertising ID collection and automatic screen tracking are all
        // switched on for this tracker.
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        //GoogleAnalytics//
        Animation_layout_Group = (View) findViewById(R.id.animation_layout);
        // Hidden until start_animation runs, so nothing of the group appears if engine start
        // fails.
        Animation_layout_Group.setVisibility(View.GONE);
        // Get ImageView from layout
        animation_fahsai = (ImageView) findViewById(R.id.animaton_fahsai);
        animation_fahsai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop_animation();
            }
        });
        // Check build condition ให้เป็น android 5.0 ขึ้นไป//
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The third argument binds to the com.google.android.tts package. onInit arrives
            // later, after binding, with SUCCESS or an error status.
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        start_animation();
                        // Read inside the success branch, so a failed init never touches the
                        // extra.
                        fahsai_text_speak = getIntent().getStringExtra("fahsai_text_speak");
                        //filter ออกมาเป็น fahsai_text_speak//
                        String text_to_speak	= (new ShowHtml()).fromHtml(fahsai_text_speak).toString();
                        // The Thai locale is set before speak, so the whole utterance uses it.
                        tts.setLanguage(new Locale("th"));
                        // Check build condition ให้เป็น android 5.0 ขึ้นไป//
                        //Aler เข้า android 5.0//
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Registered before speak is called, so onStart for this utterance
                            // cannot be missed.
                            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                @Override
                                public void onStart(String speak_id) {
                                    showtoast("เริ่มการอ่านข้อความ");
                                }

                                // Sends the user to the engine's store page, closes the screen and
                                // shows an error toast.
                                @Override
                                public void onError(String speak_id) {
                                    //DirectGooglePlay//
                                    open_googleplay();
                                    //DirectGooglePlay//
                                    stop_animation();
                                    showtoast("ขออภัย โปรดตรวจสอบ TTS ของท่านอีกครั้ง");
                                }

                                @Override
                                public void onDone(String speak_id) {
                                    // Normal end of speech: closes the screen and announces the
                                    // end.
                                    stop_animation();
                                    showtoast("สิ้นสุดการอ่านข้อความ");
                                }
                            });
                        }
                        //Aler เข้า android 5.0//
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // QUEUE_FLUSH drops anything already queued on the engine. The empty
                            // utterance ID is what the listener receives, and it ignores it.
                            tts.speak(text_to_speak, TextToSpeech.QUEUE_FLUSH, null, "");
                        } else {
                            tts.speak(text_to_speak, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                    else {
                        //DirectGooglePlay//
                        open_googleplay();
                        //DirectGooglePlay//
                        stop_animation();
                        // Same outcome as onError, for an engine that did not initialise.
                        showtoast("ขออภัยค่ะ โปรดตรวจสอบ TTS ของท่านอีกครั้ง");
                    }
                }
            }, "com.google.android.tts");
            // Check build condition ให้เป็น android 5.0 ขึ้นไป//
        }
        else {
            // Below API 21 no engine is created, so tts stays null and the lifecycle blocks below
            // skip their work. The screen closes at once with a toast.
            stop_animation();
            showtoast("ขอโทษนะคะ คำสั่งนี้รองรับเฉพาะบนเวอร์ชั่น Android 5.0 ขึ้นไปเท่านั้นค่ะ");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tts is not cleared after shutdown, so this runs whenever an engine was created, even if
        // onPause already released it, and the preference write is repeated.
        if(tts !=null){
            tts.stop();
            tts.shutdown();
            //Write_sharing//
            SharedPreferences.Editor editor = getBaseContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE).edit();
            editor.putString("session_fahsai_use_texttospeech", "yes");
            editor.apply();
            //Write_sharing//
        }
    }
    //work for stop speaker after user press Home //
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground, for example via Home, stops speech, releases the engine and
        // closes the screen. The engine is created only in onCreate.
        if(tts !=null){
            // Speech is stopped before shutdown, so the queued utterance does not keep playing
            // while the engine is released.
            tts.stop();
            tts.shutdown();
            //Write_sharing//
            SharedPreferences.Editor editor = getBaseContext().getSharedPreferences("SHARE_NAME", Context.MODE_PRIVATE).edit();
            editor.putString("session_fahsai_use_texttospeech", "yes");
            editor.apply();
            //Write_sharing//
            finish();
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle instate) {
        super.onRestoreInstanceState(instate);
    }
    /**
     * Both state methods only defer to super. No field is saved, so a recreated activity starts
     * over with a new engine.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
}
