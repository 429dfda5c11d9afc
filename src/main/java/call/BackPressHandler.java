/*
 * An OnBackPressedCallback whose handler is empty, so while enabled the back gesture has no
 * effect.
 */
package call;

import androidx.activity.OnBackPressedCallback;

public final class BackPressHandler extends OnBackPressedCallback {
   // Swallows the back press.
   public void handleOnBackPressed() {
   }

   public BackPressHandler(boolean enabled) {
      super(enabled);
   }
}
