package app.garvarex.callbacks

import android.content.DialogInterface

/**
 * The Cancel button of a confirmation dialog (kind 0: the settings and menu editor dialogs, 1: the
 * call screen's delete dialog): it only closes the dialog, so nothing of what was asked happens.
 */
class CancelClickListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
