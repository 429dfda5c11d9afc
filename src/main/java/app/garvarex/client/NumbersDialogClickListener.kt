/*
 * Handles a button on the numbers screen dialogs: type 0 clears the selected country and reloads
 * numbers with none selected, and any other type logs the cancel event and drops the activity's
 * dialog reference.
 */
package app.garvarex.client

import android.content.DialogInterface
import app.garvarex.SelectNumbersActivity
import app.garvarex.util.logEvent

class NumbersDialogClickListener(val activity: SelectNumbersActivity, val type: Int): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when(type) {
            0 -> {
                activity.selectedCountry = null
                activity.loadNumbers()
            }
            else -> {
                activity.logEvent("add_number_cancel", null)
                activity.dialog = null
            }
        }
    }
}
