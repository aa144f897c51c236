package app.jallario.fahsai;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Closes the overlay the same way, ending with status_animation set to "no".
 */
class ServerAnswerOverlayCloseL implements Runnable {
    final ReplyTask this$2;

    ServerAnswerOverlayCloseL(ReplyTask this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void run() {
        // The drawable of animation_fahsai has to be an AnimationDrawable for this cast.
        this.this$2.outer.activity.objAnimationDrawable = (AnimationDrawable) this.this$2.outer.activity.animation_fahsai.getDrawable();
        this.this$2.outer.activity.objAnimationDrawable.stop();
        this.this$2.outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(this.this$2.outer.activity.getApplicationContext(), R.anim.fadeout);
        this.this$2.outer.activity.Animation_layout_Group.startAnimation(this.this$2.outer.activity.animation_Backbround_in);
        this.this$2.outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(this.this$2.outer.activity.getApplicationContext(), R.anim.fahsai_out);
        this.this$2.outer.activity.animation_fahsai.startAnimation(this.this$2.outer.activity.animation_Fahsai_in);
        // Visibility is set to GONE directly after the exit animations are started.
        this.this$2.outer.activity.animation_fahsai.setVisibility(View.GONE);
        this.this$2.outer.activity.Animation_layout_Group.setVisibility(View.GONE);
        this.this$2.outer.activity.status_animation = "no";
    }
}
