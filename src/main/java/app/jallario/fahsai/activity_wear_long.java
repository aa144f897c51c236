/*
 * Shows the same avatar animation as activity_wear over the lock screen for longer, then closes
 * without placing any call. onCreate reads the avatar extra, picks and starts the frame animation,
 * and fades the views in. It then schedules a fade-out at 5500 ms and finish at 5600 ms on one
 * Handler. onDestroy removes both tasks, so leaving early cancels them.
 */
package app.jallario.fahsai;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class activity_wear_long extends Activity {

    /**
     * Avatar name from the launching intent; it must be present, since equals is called on it with
     * no null check.
     */
    public String message_fahsai_avatarx;
    ///  gogle analytics
    public static Tracker tracker;
    /**
     * Static like the tracker, so each onCreate replaces the instances shared by every instance of
     * this class.
     */
    public static GoogleAnalytics analytics;
    private ImageView animation_fahsai;
    private View Animation_layout_Group;
    private Animation animation_Backbround_in;
    private Animation animation_Fahsai_in;
    private Animation myAnimation;
    private AnimationDrawable objAnimationDrawable;
    private String session_fahsai_fasttext_r;
    private String status_animation = "no";
    private String status_first_animation = "yes";
    /**
     * Holds both delayed tasks so onDestroy can drop them in one call.
     */
    private final Handler handler = new Handler();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView; the layout is the one activity_wear uses, so both screens
        // look alike.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wear);
        // The same four flags serve as value and mask: show over the keyguard, dismiss it, wake
        // the screen and keep it on.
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

        message_fahsai_avatarx = getIntent().getStringExtra("fahsai_ans_avatar");

        Animation_layout_Group = findViewById(R.id.animation_layout); //// รูป background
        Animation_layout_Group.setVisibility(View.GONE);
        animation_fahsai = (ImageView) findViewById(R.id.animaton_fahsai); //// รูป ไฮไร้
        // Exact name match; b to q except e have their own resource, and anything else, such as
        // "e.gif", shows avatar a.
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

        // The cast needs the chosen resource to be an animation-list; its frames run until the
        // 5500 ms task stops them.
        objAnimationDrawable = (AnimationDrawable) animation_fahsai.getDrawable();
        objAnimationDrawable.start();

        animation_Backbround_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein); //// รูป background ค่อยๆ ปรากฎ
        Animation_layout_Group.startAnimation(animation_Backbround_in);
        animation_Fahsai_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fahsai_in); //// รูป ไฮไร้ หมุนๆๆๆ
        animation_fahsai.startAnimation(animation_Fahsai_in);
        animation_fahsai.setVisibility(View.VISIBLE);
        Animation_layout_Group.setVisibility(View.VISIBLE);
        // After 5500 ms, stops the frames, starts the exit animations and hides both views.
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
        }, 5500);

        // Closes the activity 100 ms after the fade-out task.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5600);

    }

    @Override
    protected void onDestroy() {
        // Removing pending tasks keeps a late finish or animation from running on a destroyed
        // activity.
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

}
