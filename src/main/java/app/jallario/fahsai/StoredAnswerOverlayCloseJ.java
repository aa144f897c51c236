/*
 * Stops the frame animation on animation_fahsai, plays fadeout on the layout group and fahsai_out
 * on animation_fahsai, then hides both views and sets status_animation to "no". It does all of
 * this on the activity reached through the ReplyTask it was given.
 */
package app.jallario.fahsai;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;

class StoredAnswerOverlayCloseJ implements Runnable {
    /**
     * Only its outer.activity is used, and run reads and rewrites fields there.
     */
    final ReplyTask task;

    StoredAnswerOverlayCloseJ(ReplyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The cast throws ClassCastException unless the view's drawable is an AnimationDrawable.
        // The result is stored in the activity's shared objAnimationDrawable field before it is
        // stopped.
        this.task.outer.activity.objAnimationDrawable = (AnimationDrawable) this.task.outer.activity.animation_fahsai.getDrawable();
        this.task.outer.activity.objAnimationDrawable.stop();
        this.task.outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(this.task.outer.activity.getApplicationContext(), R.anim.fadeout);
        this.task.outer.activity.Animation_layout_Group.startAnimation(this.task.outer.activity.animation_Backbround_in);
        this.task.outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(this.task.outer.activity.getApplicationContext(), R.anim.fahsai_out);
        this.task.outer.activity.animation_fahsai.startAnimation(this.task.outer.activity.animation_Fahsai_in);
        this.task.outer.activity.animation_fahsai.setVisibility(View.GONE);
        this.task.outer.activity.Animation_layout_Group.setVisibility(View.GONE);
        this.task.outer.activity.status_animation = "no";
    }
}
