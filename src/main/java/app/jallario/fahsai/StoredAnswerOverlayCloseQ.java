package app.jallario.fahsai;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Hides the animation overlay and sets status_animation to "no".
 */
class StoredAnswerOverlayCloseQ implements Runnable {
    final ReplyTask this$2;

    StoredAnswerOverlayCloseQ(ReplyTask this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void run() {
        // The drawable must be an AnimationDrawable, or this cast throws.
        this.this$2.outer.activity.objAnimationDrawable = (AnimationDrawable) this.this$2.outer.activity.animation_fahsai.getDrawable();
        this.this$2.outer.activity.objAnimationDrawable.stop();
        this.this$2.outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(this.this$2.outer.activity.getApplicationContext(), R.anim.fadeout);
        this.this$2.outer.activity.Animation_layout_Group.startAnimation(this.this$2.outer.activity.animation_Backbround_in);
        this.this$2.outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(this.this$2.outer.activity.getApplicationContext(), R.anim.fahsai_out);
        this.this$2.outer.activity.animation_fahsai.startAnimation(this.this$2.outer.activity.animation_Fahsai_in);
        // GONE is set right after the exit animations start on the view and the group.
        this.this$2.outer.activity.animation_fahsai.setVisibility(View.GONE);
        this.this$2.outer.activity.Animation_layout_Group.setVisibility(View.GONE);
        // "no" tells other code the overlay is no longer shown.
        this.this$2.outer.activity.status_animation = "no";
    }
}
