/*
 * Clears the activity's current dialog when a dialog is dismissed; index 0 also finishes the
 * activity.
 */
package app.garvarex.client

import android.content.DialogInterface
import app.garvarex.MainActivity

class DismissClearListener(val activity: MainActivity, val index: Int) : DialogInterface.OnDismissListener {
  override fun onDismiss(dialog: DialogInterface) {
    when (index) {
      0 -> {
        activity.currentDialog = null
        activity.finish()
      }
      1 -> {
        activity.currentDialog = null
      }
      else -> {
        activity.currentDialog = null
      }
    }
  }
}
