/*
 * Handles long presses on list items in two different screens. Action 0 copies a call message's
 * text to the clipboard in the call screen. Any other action toggles a call entry's selection in
 * the home list. The caller must pass an item and target whose types match the action, because
 * both are cast without checks.
 */
package call

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.Toast
import app.garvarex.R
import app.garvarex.data.model.VoypCallMessage
import app.garvarex.ui.call.CallActivity
import app.garvarex.ui.home.HomeFragment
import app.garvarex.util.logEvent
import calls.CallEntry
import java.io.Serializable

class ItemLongClickListener(val action: Int, val item: Serializable, val target: Any) : View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        when (action) {
            0 -> { // copy the message text to the clipboard
                val activity = target as CallActivity
                val message = item as VoypCallMessage
                activity.app.logEvent("message_copy", null)
                val text = message.text
                val clipboard = activity.getSystemService("clipboard") as ClipboardManager
                // The message text is used both as the clip's label and as its content.
                clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
                Toast.makeText(activity, R.string.message_copied, Toast.LENGTH_SHORT).show()
            }

            else -> {
                val fragment = target as HomeFragment
                fragment.toggleSelection(item as CallEntry)
            }
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true
    }
}
