/*
 * Adds a message to the call's chat list from a Runnable, either as sent (action 0) or as received
 * (any other action). Both paths can hide the progress indicator.
 */
package call

import android.view.View
import app.garvarex.ui.call.CallActivity
import app.garvarex.util.logEvent
import com.google.mlkit.nl.smartreply.TextMessage

/**
 * Adds a sent or a received message to the call's message list.
 */
class SendMessageRunnable(val activity: CallActivity,
                          val text: String,
                          val id: String,
                          val isLocal: Boolean,
                          val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                activity.app.logEvent("text_sent", null)
                // The third argument marks the message as sent here, whereas the received branch
                // passes false.
                activity.messagesAdapter.addMessage(text, id, true, isLocal)
                if (isLocal) {
                    if (activity.binding.progressBar.visibility == View.VISIBLE) {
                        activity.setProgressVisible(false)
                    }
                    // Only messages from the local user are added to the smart-reply history,
                    // stamped with the current wall-clock time.
                    activity.replyList.add(TextMessage.createForLocalUser(text, System.currentTimeMillis()))
                }
            }

            else -> {
                activity.let {
                    // A received message always hides the progress indicator, whether or not it is
                    // showing.
                    it.setProgressVisible(false)
                    it.messagesAdapter.addMessage(text, id, false, isLocal)
                }
            }
        }
    }
}
