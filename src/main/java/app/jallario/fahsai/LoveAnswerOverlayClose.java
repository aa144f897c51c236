/*
 * Closes the animated overlay on the activity reached through ReplyTask. It stops the frame
 * animation, plays the fade-out and fahsai_out animations, hides both views and resets
 * status_animation.
 */
package app.jallario.fahsai;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;

class LoveAnswerOverlayClose implements Runnable {
    final ReplyTask task;

    LoveAnswerOverlayClose(ReplyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        this.task.outer.activity.objAnimationDrawable = (AnimationDrawable) this.task.outer.activity.animation_fahsai.getDrawable();
        this.task.outer.activity.objAnimationDrawable.stop();
        // Each loaded animation is stored in an activity field, replacing whatever animation that
        // field held before.
        this.task.outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(this.task.outer.activity.getApplicationContext(), R.anim.fadeout);
        this.task.outer.activity.Animation_layout_Group.startAnimation(this.task.outer.activity.animation_Backbround_in);
        this.task.outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(this.task.outer.activity.getApplicationContext(), R.anim.fahsai_out);
        this.task.outer.activity.animation_fahsai.startAnimation(this.task.outer.activity.animation_Fahsai_in);
        this.task.outer.activity.animation_fahsai.setVisibility(View.GONE);
        this.task.outer.activity.Animation_layout_Group.setVisibility(View.GONE);
        // Setting "no" records that the overlay is no longer shown.
        this.task.outer.activity.status_animation = "no";
    }
}
