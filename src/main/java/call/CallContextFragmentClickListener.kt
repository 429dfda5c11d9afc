/*
 * Routes clicks in the call context fragment by action code: 0 opens the contact picker, 1 places
 * the call with the typed context, 2 clears or hides the context, and 3 starts speech input. Any
 * other code only hides the keyboard. When the call path has non-blank text and the remote config
 * flag is on, the text passes moderation before the message is sent; otherwise sendMessage runs at
 * once.
 */
package call

import android.content.Intent
import android.os.Build
import android.provider.ContactsContract
import android.speech.RecognizerIntent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.garvarex.R
import app.garvarex.callbacks.PreferenceActionLambda
import app.garvarex.ui.call.CallContextFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.garvarex.util.hideKeyboard
import app.garvarex.util.logError
import app.garvarex.util.logEvent
import app.garvarex.util.getDefaultPrefs
import app.garvarex.util.vibrate
import app.garvarex.util.fetchRemoteConfig

class CallContextFragmentClickListener(
    val action: Int,
    val fragment: CallContextFragment
) : View.OnClickListener {

    override fun onClick(v: View?): Unit = with(fragment) {
        when (action) {
            // If no activity can handle the phone pick intent, launching throws and a toast
            // reports that no contact picker is available.
            0 -> try {
                contactLauncher.launch(Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI))
            } catch (e: Exception) {
                Toast.makeText(activity, R.string.no_contact_picker, Toast.LENGTH_SHORT).show()
            }
            1 -> {
                activity?.logEvent("call_context_call", null)
                activity?.vibrate(100L)
                // Nothing happens until a phone number is set. Blank text, or the
                // context_moderation flag being off, skips moderation and sends directly.
                phoneNumber?.let {
                    val text = inputField?.text.toString()
                    if (!text.isBlank() && FirebaseRemoteConfig.getInstance().getBoolean("context_moderation")) {
                        // Progress is shown and the call button disabled while the check is
                        // pending.
                        progressView?.visibility = View.VISIBLE
                        callButton?.isEnabled = false
                        activity?.hideKeyboard(inputField)
                        // Let the text pass moderation before the call is placed
                        val chat = app.openAiChatService
                        // The message is sent only when moderation allows the text (the check
                        // answers true for flagged text, null when it failed); otherwise the
                        // progress goes and the button comes back.
                        val onModerated = PreferenceActionLambda(this, 14, text, it)
                        // Only an explicit false counts as allowed, so both true and null block
                        // the message. For example, an answer of null calls invoke(false).
                        val onFlagged = { flagged: Any? -> onModerated.invoke(flagged == false) }
                        app.fetchRemoteConfig(chat.provider, PreferenceActionLambda(chat, 9, onFlagged, text))
                    } else {
                        sendMessage(it, text)
                    }
                }
            }
            2 -> {
                activity?.logEvent("call_context_cancel", null)
                activity?.hideKeyboard(inputField)
                // Cancel works in two steps: a non-blank field is cleared first, and a later
                // cancel with blank text hides the call context.
                if (inputField?.text.toString().isBlank())
                    mainActivity()?.setCallContextVisible(false)
                else
                    inputField?.setText("")
            }
            3 -> {
                activity?.logEvent("call_context_prompt", null)
                activity?.hideKeyboard(inputField)
                // On Android 12 (S) and above the call permissions are requested, and below it
                // only audio. If the request does not return true, speech input stops here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (mainActivity()?.requestCallPermissions() != true) return
                } else {
                    if (mainActivity()?.requestAudioPermission() != true) return
                }
                activity?.logEvent("call_context_speech", null)
                inputField?.setText("", TextView.BufferType.NORMAL)
                // Null when the fragment has no activity; otherwise it defaults to en-US when no
                // language is stored.
                val language = activity?.getDefaultPrefs()?.getString("language", "en-US")
                val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language)
                    putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
                    putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt_message))
                }
                // A launch failure, such as no recognizer being installed, is logged and reported
                // with a toast.
                try {
                    speechLauncher.launch(speechIntent)
                } catch (e: Exception) {
                    activity?.logError(e)
                    Toast.makeText(activity, "Sorry, your device doesn't support speech recognition.", Toast.LENGTH_SHORT).show()
                }
            }
            else -> activity?.hideKeyboard(inputField)
        }
    }
}
