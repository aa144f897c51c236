/*
 * Closes ReplyTask's animated overlay. It stops the frame animation, plays the fade-out and
 * fahsai_out animations, hides both views and sets status_animation to "no".
 */
package app.jallario.fahsai;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;

class ServerAnswerOverlayCloseJ implements Runnable {
    final ReplyTask parent;

    ServerAnswerOverlayCloseJ(ReplyTask parent) {
      this.parent = parent;
    }

    @Override
    public void run() {
      // If the image holds anything other than an AnimationDrawable, this cast throws
      // ClassCastException.
      this.parent.outer.activity.objAnimationDrawable = (AnimationDrawable)this.parent.outer.activity.animation_fahsai.getDrawable();
      this.parent.outer.activity.objAnimationDrawable.stop();

      // Both animations are loaded fresh on each run and stored in activity fields.
      this.parent.outer.activity.animation_Backbround_in = AnimationUtils.loadAnimation(this.parent.outer.activity.getApplicationContext(), R.anim.fadeout);
      this.parent.outer.activity.Animation_layout_Group.startAnimation(this.parent.outer.activity.animation_Backbround_in);
      this.parent.outer.activity.animation_Fahsai_in = AnimationUtils.loadAnimation(this.parent.outer.activity.getApplicationContext(), R.anim.fahsai_out);
      this.parent.outer.activity.animation_fahsai.startAnimation(this.parent.outer.activity.animation_Fahsai_in);
      this.parent.outer.activity.animation_fahsai.setVisibility(View.GONE);
      this.parent.outer.activity.Animation_layout_Group.setVisibility(View.GONE);
      // Resetting the flag to "no" records that the overlay has been dismissed.
      this.parent.outer.activity.status_animation = "no";
    }
  }
