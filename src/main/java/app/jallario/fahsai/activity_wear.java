/*
 * Shows a short avatar animation over the lock screen and then, unless told otherwise, dials a
 * number and puts the call on speakerphone. onCreate reads two intent extras, picks and starts the
 * avatar frame animation, and fades it in. It then schedules two tasks on one Handler: a fade-out
 * at 2300 ms and, at 2400 ms, either the call or just finish. When CALL_PHONE is not granted, the
 * call waits for a dialog and the permission result instead. The inner listener shares
 * callDialing, speakerEnabled and telephonyManager with the activity, turning the speaker on when
 * the call connects and resetting audio when it ends.
 */
package app.jallario.fahsai;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class activity_wear extends Activity {

    /**
     * Number to dial, taken from the launching intent; the literal "no" means show the animation
     * only and make no call.
     */
    public String message_fahsai_call;
    /**
     * Avatar name from the intent, such as "b.gif", mapped to a frame-animation resource in
     * onCreate.
     */
    public String message_fahsai_avatarx;
    /**
     * Set just before a call is placed and cleared at the first OFFHOOK state, so only the call
     * this activity starts turns the speaker on.
     */
    boolean callDialing = false;
    /**
     * True from that OFFHOOK state until the next IDLE state, which reads it to restore normal
     * audio mode once.
     */
    boolean speakerEnabled = false;
    /**
     * Request code passed to requestPermissions and checked in onRequestPermissionsResult so other
     * requests are ignored.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Assigned only inside the delayed call task; onRequestPermissionsResult and the listener use
     * it after that task has run.
     */
    TelephonyManager telephonyManager;
    private ImageView animation_fahsai;
    ///  gogle analytics
    public static Tracker tracker;
    /**
     * Both analytics fields are static and replaced on every onCreate, so all instances of this
     * class share the latest ones.
     */
    public static GoogleAnalytics analytics;
    /**
     * Created in the call task and registered again after a permission grant; the same object must
     * be passed with LISTEN_NONE to stop it.
     */
    StatePhoneReceiver phoneStateReceiver;
    private View Animation_layout_Group;
    private Animation animation_Backbround_in;
    private Animation animation_Fahsai_in;
    private Animation myAnimation;
    private AnimationDrawable objAnimationDrawable;
    private String session_fahsai_fasttext_r;
    private String status_animation = "no";
    private String status_first_animation = "yes";
    /**
     * One handler holds both delayed tasks so onDestroy can remove them together.
     */
    private final Handler handler = new Handler();

    /**
     * Shows a non-cancelable Holo light dialog with a single positive button; okListener runs only
     * when that button is pressed, and the back key does not dismiss it.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light));
        builder.setMessage(message);
        builder.setPositiveButton("รับทราบ", okListener);
        builder.create();
        builder.setCancelable(false);
        builder.show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wear);
        // Value and mask are the same four flags, so all four are switched on: the window shows
        // above the keyguard, dismisses it, wakes the screen and keeps it on while visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //// gogle analytics
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        // The application context is kept for the delayed task, which builds the listener and gets
        // the telephony service from it.
        final Context context = getApplicationContext();

        // Both extras must be present, since equals is called on each value with no null check.
        message_fahsai_call = getIntent().getStringExtra("fahsai_ans_call_intent");
        message_fahsai_avatarx = getIntent().getStringExtra("fahsai_ans_avatar");

        Animation_layout_Group = findViewById(R.id.animation_layout); //// รูป background
        Animation_layout_Group.setVisibility(View.GONE);
        animation_fahsai = (ImageView) findViewById(R.id.animaton_fahsai); //// รูป ไฮไร้
        // Matches the exact file name; letters b to q except e have their own resource, and any
        // other value, for example "e.gif" or "B.gif", falls through to avatar a.
        if (message_fahsai_avatarx.equals("b.gif"))
            animation_fahsai.setImageResource(R.anim.fahsai_avatar_b);
        else if (message_fahsai_avatarx.equals("c.gif"))
            animation_fahsai.setImageResource(R.anim.fahsai_avatar_c);
        else  if (message_fahsai_avatarx.equals("d.gif"))
            animation_fahsai.setImageResource(R.anim.fahsai_avatar_d);
        else  if (message_fahsai_avatarx.equals("f.gif"))
            animation_fahsai.setImageResource(R.anim.fahsai_avatar_f);
        else  if (message_fahsai_avatarx.equals("g.gif"))
            animation_fahsai.setImageResource(R.anim.fahsai_avatar_g);
        else  if (message_fahsai_avatarx.equals("h.gif"))
            animation_fahsai.setImageResource(R.anim.fahsai_avatar_h);
        else  if (message_fahsai_avatarx.equals("i.gif"))
            animation_fahsai.setImageResource(R.anim.fahsai_avatar_i);
        else  if (message_fahsai_avatarx.equals("j.gif"))
            animation_fahsai.setImageResource(R.anim.fahsai_avatar_j);
        else  if (message_fahsai_avatarx.equals("k.gif"))
            animation_fahsai.setImageResource(R.anim.fahsai_avatar_k);
        else  if (message_fahsai_avatarx.equals("l.gif"))
            animation_fahsai.setImageResource(R.anim.fahsai_avatar_l);
        else  if (message_fahsai_avatarx.equals("m.gif"))
            animation_fahsai.setImageResource(R.anim.fahsai_avatar_m);
        else  if (message_fahsai_avatarx.equals("n.gif"))
            animation_fahsai.setImageResource(R.anim.fahsai_avatar_n);
        else  if (message_fahsai_avatarx.equals("o.gif"))
            animation_fahsai.setImageResource(R.anim.fahsai_avatar_o);
        else  if (message_fahsai_avatarx.equals("p.gif"))
            animation_fahsai.setImageResource(R.anim.fahsai_avatar_p);
        else  if (message_fahsai_avatarx.equals("q.gif"))
            animation_fahsai.setImageResource(R.anim.fahsai_avatar_q);
        else
            animation_fahsai.setImageResource(R.anim.fahsai_avatar_a);

        // The cast needs every chosen resource to be an animation-list drawable; start runs its
        // frames until the 2300 ms task stops them.
        objAnimationDrawable = (AnimationDrawable) animation_fahsai.getDrawable();
        objAnimationDrawable.start();

        animation_Backbround_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein); //// รูป background ค่อยๆ ปรากฎ
        Animation_layout_Group.startAnimation(animation_Backbround_in);
        animation_Fahsai_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fahsai_in); //// รูป ไฮไร้ หมุนๆๆๆ
        animation_fahsai.startAnimation(animation_Fahsai_in);
        animation_fahsai.setVisibility(View.VISIBLE);
        // Both views become visible in the same frame their enter animations start, so the fade-in
        // and spin are what the user sees first.
        Animation_layout_Group.setVisibility(View.VISIBLE);
        // After 2300 ms, stops the frame animation, starts the exit animations on both views and
        // hides them.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                objAnimationDrawable = (AnimationDrawable) animation_fahsai.getDrawable();
                objAnimationDrawable.stop();
                animation_Backbround_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout); //// รูป background ค่อยๆ หาย
                Animation_layout_Group.startAnimation(animation_Backbround_in);
                animation_Fahsai_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fahsai_out); //// รูป ไฮไร้ หยุดหมุน
                animation_fahsai.startAnimation(animation_Fahsai_in);
                animation_fahsai.setVisibility(View.GONE);
                Animation_layout_Group.setVisibility(View.GONE);


            }
        }, 2300);

        // Fires just after the fade-out task; the finish at its end closes the activity whether or
        // not a number was dialed, except on the permission path, which returns first.
        handler.postDelayed(new Runnable() { //// หน่วงเวลาก่อนโทร 100 ms
            @Override
            public void run() {
                // Any value other than "no" is used as the number; the listener is registered
                // before the call so the OFFHOOK change of the new call is seen.
                if (!message_fahsai_call.equals("no")) {
                    //// phone state
                    //// phone state
                    //// phone state
                    phoneStateReceiver = new StatePhoneReceiver(context);
                    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    telephonyManager.listen(phoneStateReceiver, PhoneStateListener.LISTEN_CALL_STATE);
                    //// phone state
                    //// phone state
                    //// phone state
                    callDialing = true;
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                    // Example: the extra "123" gives the URI tel:123; ACTION_CALL dials it at once
                    // instead of opening the dialer.
                    phoneIntent.setData(Uri.parse("tel:" + message_fahsai_call));
                    // Runtime permission checks apply only on API 23 and later; below that
                    // CALL_PHONE is granted at install time.
                    if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // Listening stops while the permission is pending;
                            // onRequestPermissionsResult registers it again on a grant.
                            telephonyManager.listen(phoneStateReceiver, PhoneStateListener.LISTEN_NONE);
                            showMessageOKCancel("ฟ้าใสขออนุญาติโทรออกค่ะ",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.requestPermissions(activity_wear.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_PERMISSIONS);
                                        }
                                    });
                            // Returning skips finish, so the activity stays alive to receive the
                            // permission result.
                            return;
                        }
                        return;
                    }
                    startActivity(phoneIntent);
                }
                finish();
            }
        }, 2400);

    }

    @Override
    protected void onDestroy() {
        // Removes both pending tasks so no animation, call or finish runs on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Handles only the request made from the dialog. On a grant it registers the listener, sets
     * callDialing and places the call as the delayed task would. On a denial, or an empty result
     * such as when the request is interrupted, it only finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_ASK_PERMISSIONS)
            return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            telephonyManager.listen(phoneStateReceiver, PhoneStateListener.LISTEN_CALL_STATE);
            callDialing = true;
            Intent phoneIntent = new Intent(Intent.ACTION_CALL);
            phoneIntent.setData(Uri.parse("tel:" + message_fahsai_call));
            startActivity(phoneIntent);
        }
        finish();
    }

    /**
     * Call-state listener: callDialing gates OFFHOOK so speakerphone is switched on once for this
     * call, and speakerEnabled gates IDLE so audio is reset and listening stops only after that.
     */
    public class StatePhoneReceiver extends PhoneStateListener { ///// detect สถานการโทร ว่า รับสาย รอสาย วางสาย
        public StatePhoneReceiver(Context context) {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: //// ว่าง wait to dial -call end
                    if (speakerEnabled) {
                        speakerEnabled = false;
                        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        // Unregistering here ends the listener's work after one call; later state
                        // changes are not delivered.
                        telephonyManager.listen(phoneStateReceiver, PhoneStateListener.LISTEN_NONE);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING: //// กำลังดังอยู่ dialing
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: //// รับ คุยอยู่ onphone
                    // Example: placing the call sets callDialing; the OFFHOOK change clears it and
                    // sets speakerEnabled, so a later OFFHOOK for the same listener does nothing.
                    if (callDialing) {
                        callDialing = false;
                        speakerEnabled = true;
                        try {
                            // Waits 500 ms before changing audio; an interrupt only ends the wait
                            // early and the audio change still follows.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                        // Switching to MODE_IN_CALL and then turning speakerphone on routes the
                        // call audio to the loudspeaker.
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        audioManager.setSpeakerphoneOn(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
