package app.jallario.fahsai;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Closes the animation overlay. Frames stop first, then the fade-out and exit animations, then
 * both views are hidden.
 */
class StoredAnswerOverlayCloseB implements Runnable {
    final ReplyTask this$2;

    StoredAnswerOverlayCloseB(ReplyTask this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void run() {
        // This cast throws unless animation_fahsai holds an AnimationDrawable.
        this.this$2.outer.activity.objAnimationDrawable = (AnimationDrawable) this.this$2.outer.activity.animation_fahsai.getDrawable();
        this.this$2.outer.activity.objAnimationDrawable.stop();
        this.this$2.outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(this.this$2.outer.activity.getApplicationContext(), R.anim.fadeout);
        this.this$2.outer.activity.Animation_layout_Group.startAnimation(this.this$2.outer.activity.animation_Backbround_in);
        this.this$2.outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(this.this$2.outer.activity.getApplicationContext(), R.anim.fahsai_out);
        this.this$2.outer.activity.animation_fahsai.startAnimation(this.this$2.outer.activity.animation_Fahsai_in);
        this.this$2.outer.activity.animation_fahsai.setVisibility(View.GONE);
        this.this$2.outer.activity.Animation_layout_Group.setVisibility(View.GONE);
        // Marks the overlay as closed for code that checks status_animation.
        this.this$2.outer.activity.status_animation = "no";
    }
}
