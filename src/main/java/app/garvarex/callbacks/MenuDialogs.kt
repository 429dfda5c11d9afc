/*
 * Logs an event first, then builds and shows a warning alert about changed menu items, which can
 * only be closed with its two buttons.
 */
package app.garvarex.callbacks

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.garvarex.R
import app.garvarex.util.logEvent

/**
 * Shows a non-cancelable alert telling the user that the menu items have changed.
 */
fun AppCompatActivity.showMenuItemsChangedAlert() {
    logEvent("menu_items_changed_alert", null)
    val builder = AlertDialog.Builder(this)
    builder.setTitle(R.string.okay)
    builder.setMessage(R.string.alert_menu_items_changed)
    builder.setIcon(android.R.drawable.ic_dialog_alert)
    builder.setPositiveButton(android.R.string.ok,
        DialogClickListener(this, 1)
    )
    builder.setNegativeButton(android.R.string.cancel,
        CancelClickListener(0)
    )
    val dialog = builder.create()
    // Setting this on the created dialog stops it from closing on a back press or an outside
    // touch.
    dialog.setCancelable(false)
    dialog.show()
}
