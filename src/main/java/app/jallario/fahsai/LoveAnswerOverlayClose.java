package app.jallario.fahsai;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Stops the frame animation, fades out the overlay and hides it, then sets status_animation to
 * "no".
 */
class LoveAnswerOverlayClose implements Runnable {
    final ReplyTask this$2;

    LoveAnswerOverlayClose(ReplyTask this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void run() {
        // Throws ClassCastException unless the drawable is an AnimationDrawable.
        this.this$2.outer.activity.objAnimationDrawable = (AnimationDrawable) this.this$2.outer.activity.animation_fahsai.getDrawable();
        this.this$2.outer.activity.objAnimationDrawable.stop();
        this.this$2.outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(this.this$2.outer.activity.getApplicationContext(), R.anim.fadeout);
        this.this$2.outer.activity.Animation_layout_Group.startAnimation(this.this$2.outer.activity.animation_Backbround_in);
        this.this$2.outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(this.this$2.outer.activity.getApplicationContext(), R.anim.fahsai_out);
        this.this$2.outer.activity.animation_fahsai.startAnimation(this.this$2.outer.activity.animation_Fahsai_in);
        this.this$2.outer.activity.animation_fahsai.setVisibility(View.GONE);
        this.this$2.outer.activity.Animation_layout_Group.setVisibility(View.GONE);
        // Other code treats "no" as meaning the overlay is closed.
        this.this$2.outer.activity.status_animation = "no";
    }
}
