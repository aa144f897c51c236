package app.jallario.fahsai;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Hides the animation overlay. Precondition: animation_fahsai's drawable must be an
 * AnimationDrawable, or the cast throws.
 */
class Main$48$4$7 implements Runnable {
    final /* synthetic */ Main$48$4 parent;

    Main$48$4$7(Main$48$4 parent) {
      this.parent = parent;
    }

    @Override
    public void run() {
     this.parent.callback.main.objAnimationDrawable = (AnimationDrawable)this.parent.callback.main.animation_fahsai.getDrawable();
     this.parent.callback.main.objAnimationDrawable.stop();

      // Both exit animations start before the views are set GONE.
      this.parent.callback.main.animation_Backbround_in = AnimationUtils.loadAnimation(this.parent.callback.main.getApplicationContext(), R.anim.fadeout);
      this.parent.callback.main.Animation_layout_Group.startAnimation(this.parent.callback.main.animation_Backbround_in);
      this.parent.callback.main.animation_Fahsai_in = AnimationUtils.loadAnimation(this.parent.callback.main.getApplicationContext(), R.anim.fahsai_out);
      this.parent.callback.main.animation_fahsai.startAnimation(this.parent.callback.main.animation_Fahsai_in);
      this.parent.callback.main.animation_fahsai.setVisibility(View.GONE);
      this.parent.callback.main.Animation_layout_Group.setVisibility(View.GONE);
     // Set last, once both views are hidden.
     this.parent.callback.main.status_animation = "no";
    }
  }
