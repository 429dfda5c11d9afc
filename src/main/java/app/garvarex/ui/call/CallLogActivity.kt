/*
 * Shows a finished call read-only, reusing the call screen it extends and reporting no active
 * call. The VoypCall arrives serialized in the "call" extra. When the call has a summary, the
 * summary replaces the message input. The call's date fills the status line, and its messages fill
 * the inherited list, with an empty-state view when there are none. The call button hands the
 * call's number and context to MainActivity and closes this screen.
 */
package app.garvarex.ui.call

import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.garvarex.MainActivity
import app.garvarex.R
import app.garvarex.data.model.VoypCall
import app.garvarex.data.model.VoypCallMessage
import app.garvarex.data.model.getVoypCallDate
import java.text.DateFormat

class CallLogActivity : CallActivity() {

    /**
     * Local backing list for the inherited messages adapter, filled from the call's stored
     * messages.
     */
    override val messages: ArrayList<VoypCallMessage> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val copilotLayout = findViewById<View>(R.id.copilot_layout)
        val copilotContext = findViewById<TextView>(R.id.copilot_summary)
        val messagesEmptyList = findViewById<View>(R.id.messages_empty_list)

        copilotContext.movementMethod = ScrollingMovementMethod()

        val back: ImageView = findViewById(R.id.back)
        back.setOnClickListener { finish() }

        // A missing extra, or one that is not a VoypCall, gives null and leaves the screen without
        // a summary, date or messages.
        val call: VoypCall? = intent.getSerializableExtra("call") as? VoypCall

        if (call != null) {
            call.summary?.let {
                // An empty summary leaves the copilot layout and message input as the layout
                // defines them; a non-empty one is trimmed before display.
                if (it.isNotEmpty()) {
                    copilotContext.text = it.trim()
                    copilotLayout.visibility = View.VISIBLE
                    findViewById<View>(R.id.message_input_layout).visibility = View.GONE
                }
            }

            val timeText = DateFormat.getDateTimeInstance().format(call.getVoypCallDate())
            callStatusView.text = timeText

            // Rebuilds the list when it is empty, when the call has no messages, or when the sizes
            // differ. For example, a call with null messages clears the list, and the empty view
            // is shown below.
            if (messages.isEmpty() || call.messages == null || messages.size != call.messages?.size) {
                messages.clear()
                call.messages?.let {
                    for (message in it) {
                        messages.add(message)
                    }
                }
            }
            messagesAdapter.notifyDataSetChanged()

            if (messages.isNotEmpty()) {
                binding.messagesList.visibility = View.VISIBLE
                messagesEmptyList.visibility = View.GONE
            } else {
                binding.messagesList.visibility = View.GONE
                messagesEmptyList.visibility = View.VISIBLE
            }
        }

        // Call button: the main screen prepares a call to the number with the call's context
        binding.callButton.visibility = View.VISIBLE
        binding.callButton.setOnClickListener {
            // With no call, the button only closes the screen and does not start MainActivity.
            call?.let {
                startActivity(Intent(this, MainActivity::class.java)
                    .putExtra("app.garvarex.number", it.number)
                    .putExtra("app.garvarex.action", "app.garvarex.call")
                    .putExtra("app.garvarex.context", it.context))
            }
            finish()
        }
    }

    /**
     * Tells the base class that no call is in progress on this screen.
     */
    override fun isCallActive(): Boolean {
        return false
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
