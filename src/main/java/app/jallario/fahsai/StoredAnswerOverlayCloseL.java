package app.jallario.fahsai;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Hides the animation overlay and marks it closed by setting status_animation to "no".
 */
class StoredAnswerOverlayCloseL implements Runnable {
    final ReplyTask this$2;

    StoredAnswerOverlayCloseL(ReplyTask this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void run() {
        // animation_fahsai must hold an AnimationDrawable, otherwise this cast throws.
        this.this$2.outer.activity.objAnimationDrawable = (AnimationDrawable) this.this$2.outer.activity.animation_fahsai.getDrawable();
        this.this$2.outer.activity.objAnimationDrawable.stop();
        this.this$2.outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(this.this$2.outer.activity.getApplicationContext(), R.anim.fadeout);
        this.this$2.outer.activity.Animation_layout_Group.startAnimation(this.this$2.outer.activity.animation_Backbround_in);
        this.this$2.outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(this.this$2.outer.activity.getApplicationContext(), R.anim.fahsai_out);
        this.this$2.outer.activity.animation_fahsai.startAnimation(this.this$2.outer.activity.animation_Fahsai_in);
        // The view is set to GONE right after its exit animation starts.
        this.this$2.outer.activity.animation_fahsai.setVisibility(View.GONE);
        this.this$2.outer.activity.Animation_layout_Group.setVisibility(View.GONE);
        // Other code reads "no" to know the overlay is closed.
        this.this$2.outer.activity.status_animation = "no";
    }
}
