/*
 * Receives the chat input's attachment-button and submit events during a call. The attachment
 * button opens a shortcuts menu over the window, or shows a toast when there are no shortcuts.
 * Submitted text is trimmed and handed to the activity to send.
 */
package call

import android.widget.Toast
import app.garvarex.R
import app.garvarex.ui.call.CallActivity
import app.garvarex.util.logEvent
import com.stfalcon.chatkit.messages.MessageInput

class ChatInputListener(val activity: CallActivity) : MessageInput.AttachmentsListener, MessageInput.InputListener {
    override fun onAddAttachments() {
        if (activity.isCallActive()) {
            // Reading the lazy values here creates the shortcut list, and the menu below, on first
            // use.
            if (activity.lazyShortcuts.value.isEmpty()) {
                activity.app.logEvent("shortcuts_empty", null)
                Toast.makeText(activity, R.string.no_shortcuts, Toast.LENGTH_LONG).show()
            } else {
                activity.app.logEvent("shortcuts_show", null)
                activity.powerMenu.value.showAtCenter(activity.window.decorView)
            }
        }
    }

    override fun onSubmit(input: CharSequence?): Boolean {
        activity.logEvent("call_input_send", null)
        activity.sendMessage(input?.trim())
        // Returning true reports the input as accepted, which lets the input field clear itself.
        return true
    }
}
