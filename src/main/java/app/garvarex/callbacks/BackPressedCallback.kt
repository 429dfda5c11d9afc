package app.garvarex.callbacks

import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import app.garvarex.MainActivity
import app.garvarex.R
import app.garvarex.VoypApplication

/**
 * Back on the incoming-call menu screens (kind 0: the menu, 1: one item) and on the main screen
 * (kind 2).
 */
class BackPressedCallback(private val activity: AppCompatActivity, private val kind: Int) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        when (kind) {
            // Unsent menu changes are confirmed before the editor closes.
            0, 1 -> if (VoypApplication.get(activity).menuSender.hasPendingChanges) {
                activity.showMenuItemsChangedAlert()
            } else {
                activity.finish()
            }
            else -> {
                // An open call context closes first; otherwise back does what it does by default.
                val contextView = activity.findViewById<View>(R.id.call_context_view)
                if (contextView != null && contextView.visibility == View.VISIBLE) {
                    (activity as MainActivity).setCallContextVisible(false)
                } else {
                    isEnabled = false
                    activity.onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        }
    }
}
