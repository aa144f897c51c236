package app.jallario.fahsai;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Closes the animation overlay and records that by setting status_animation to "no".
 */
class StoredAnswerOverlayCloseJ implements Runnable {
    final ReplyTask this$2;

    StoredAnswerOverlayCloseJ(ReplyTask this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void run() {
        // animation_fahsai's drawable must be an AnimationDrawable, or the cast fails.
        this.this$2.outer.activity.objAnimationDrawable = (AnimationDrawable) this.this$2.outer.activity.animation_fahsai.getDrawable();
        this.this$2.outer.activity.objAnimationDrawable.stop();
        this.this$2.outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(this.this$2.outer.activity.getApplicationContext(), R.anim.fadeout);
        this.this$2.outer.activity.Animation_layout_Group.startAnimation(this.this$2.outer.activity.animation_Backbround_in);
        this.this$2.outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(this.this$2.outer.activity.getApplicationContext(), R.anim.fahsai_out);
        this.this$2.outer.activity.animation_fahsai.startAnimation(this.this$2.outer.activity.animation_Fahsai_in);
        // Both views become GONE immediately after their exit animations begin.
        this.this$2.outer.activity.animation_fahsai.setVisibility(View.GONE);
        this.this$2.outer.activity.Animation_layout_Group.setVisibility(View.GONE);
        this.this$2.outer.activity.status_animation = "no";
    }
}
