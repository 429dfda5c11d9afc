/*
 * Adapts a Kotlin no-argument function to Android's animation callbacks: the stored action runs
 * when an animation ends, and start and repeat do nothing.
 */
package call;

import android.view.animation.Animation;

import app.garvarex.client.ViewVisibilityAction;

import kotlin.jvm.functions.Function0;

public final class AnimationEndListener implements Animation.AnimationListener {
   public final Function0 action;
   public final int mode;

   /**
    * The ViewVisibilityAction is kept as a plain Function0.
    */
   public AnimationEndListener(ViewVisibilityAction action, int mode) {
      this.mode = mode;
      this.action = action;
   }

   // Unused no-op handlers.
   private final void ignoreStart(Animation animation) {}

   private final void ignoreEnd(Animation animation) {}

   private final void ignoreRepeat(Animation animation) {}

   private final void ignoreAnimation(Animation animation) {}

   public void onAnimationStart(Animation animation) {
      switch(this.mode) {
      case 1:
      default:
      }
   }

   /**
    * Both branches invoke the action, so every mode value runs it exactly once per end event.
    */
   public void onAnimationEnd(Animation animation) {
      switch(this.mode) {
      case 0:
         this.action.invoke();
         break;
      default:
         this.action.invoke();
      }

   }

   public void onAnimationRepeat(Animation animation) {
      switch(this.mode) {
      case 0:
      default:
         break;
      case 1:
      }

   }
}
