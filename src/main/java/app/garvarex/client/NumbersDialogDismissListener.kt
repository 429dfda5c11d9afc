/*
 * Clears the activity's dialog reference whenever a dialog is dismissed, whatever the type value.
 */
package app.garvarex.client

import android.content.DialogInterface
import app.garvarex.SelectNumbersActivity

class NumbersDialogDismissListener(val activity: SelectNumbersActivity, val type: Int): DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        activity.dialog = null
    }
}
