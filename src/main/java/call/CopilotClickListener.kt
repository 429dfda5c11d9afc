/*
 * Handles three kinds of copilot click from one fragment. Kind 0 takes the typed context text and
 * either passes it to the call manager's LLM conversation or keeps it in lastMessage, then leaves
 * copilot mode. Kind 1 closes copilot mode and deactivates the controller's conversation. Any
 * other kind clears the input and starts speech recognition through the fragment's
 * activityLauncher. Kinds 0 and 1 reach the host through requireActivity(), and both end in
 * setCopilotMode(false) when the host is a CallActivity.
 */
package call

import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.garvarex.R
import app.garvarex.client.CallManager
import app.garvarex.ui.call.CallActivity
import app.garvarex.ui.call.CallCopilotFragment
import app.garvarex.util.getDefaultPrefs
import app.garvarex.util.logError
import app.garvarex.util.logEvent

class CopilotClickListener(val fragment: CallCopilotFragment, val kind: Int) : View.OnClickListener
{
    override fun onClick(view: View)
    {
        when (kind)
        {
            0 ->
            {
                fragment.activity?.let { it.logEvent("copilot_send", null) }
                // If the input view or its text is null, the click ends here after being logged,
                // so copilot mode is not left either.
                val contextText = fragment.contextInput?.text?.toString() ?: return
                val push = fragment.applicationLazy.value.callManager
                val callScreen = push.callScreen as CallActivity?
                callScreen?.runOnUiThread(CallActivityRunnable(callScreen, 0))
                // Blank text, meaning empty or only whitespace, skips the send but still runs the
                // UI reset below.
                if (!contextText.isBlank())
                {
                    // When push.otherSideTalking holds, the text is only kept in lastMessage.
                    // Otherwise it is sent now and lastMessage is cleared.
                    if (push.otherSideTalking)
                    {
                        push.lastMessage = contextText
                    }
                    else
                    {
                        val llmCallback = push.llmCallback
                        // The callback's generation is set to the current count of unsent messages
                        // before the text is passed on, so that value is in place when
                        // onFunctionResult runs.
                        llmCallback.generation = CallManager.countUnsentMessages(llmCallback.manager)
                        // With no conversation the text is dropped, yet lastMessage is still
                        // cleared on the next line.
                        push.llmConversation?.onFunctionResult(contextText)
                        push.lastMessage = null
                    }
                }

                // The as? cast gives null when the host is not a CallActivity, so the calls below
                // are skipped. requireActivity itself throws IllegalStateException when the
                // fragment is detached.
                val activity = fragment.requireActivity() as? CallActivity
                activity?.updateCallButtons()
                // Clearing the counter text resets it for the next copilot session.
                fragment.counterView?.text = null
                val copilotActivity = fragment.requireActivity() as? CallActivity
                copilotActivity?.setCopilotMode(false)
            }

            1 ->
            {
                fragment.activity?.let { it.logEvent("copilot_close", null) }
                val copilotActivity = fragment.requireActivity() as? CallActivity
                // Nothing at all is changed unless the host is a CallActivity.
                if (copilotActivity != null)
                {
                    copilotActivity.setCopilotMode(false)
                    copilotActivity.controller.llmConversation?.setActive(false)
                    copilotActivity.updateCallButtons()
                }
            }

            else ->
            {
                fragment.activity?.let { it.logEvent("call_copilot_speech", null) }
                // The input is cleared first so the recognised speech does not mix with earlier
                // text.
                fragment.contextInput?.setText("", TextView.BufferType.NORMAL)

                // Uses the "language" preference, defaulting to "en-US". It is null when the
                // fragment has no activity, and is then put into both language extras as null.
                val lang = fragment.activity?.let { it.getDefaultPrefs().getString("language", "en-US") }
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                // "free_form" is the value of RecognizerIntent.LANGUAGE_MODEL_FREE_FORM.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form")
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, lang)
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang)
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, fragment.getString(R.string.voice_prompt))

                try
                {
                    // launch throws, for example with ActivityNotFoundException, when no app
                    // handles speech recognition; the broad catch turns any such failure into a
                    // logged error and a short toast.
                    fragment.activityLauncher.launch(intent)
                }
                catch (e: Exception)
                {
                    fragment.activity?.let { it.logError(e) }
                    val errorTitle = "Sorry, your device doesn't support speech recognition."
                    Toast.makeText(fragment.activity, errorTitle, Toast.LENGTH_SHORT).show()
                    return
                }
            }
        }
    }
}
