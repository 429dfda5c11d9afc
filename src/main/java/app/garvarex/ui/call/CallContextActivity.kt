/*
 * Runs a text chat with an LLM assistant on the call screen it inherits from CallActivity,
 * optionally about a place looked up by the call's speech tag. On a fresh start it gets a Firebase
 * ID token, loads the place when a tag exists, and then prepareContextRequest clears the chat and
 * requests the call context with the stored language. Each typed, spoken or suggested message is
 * appended to messages, and the whole history behind the system prompt is sent through
 * app.openAiLazy. Replies reach the screen through showContext, which posts them to the UI thread.
 * The activity sets itself as the client's listener in onCreate and removes itself in onDestroy.
 */
package app.garvarex.ui.call

import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.garvarex.MainActivity
import app.garvarex.R
import app.garvarex.callbacks.LambdaDispatcher
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import app.garvarex.data.model.VoypCallMessage
import app.garvarex.data.model.VoypPlace
import app.garvarex.util.RequestBuilder
import app.garvarex.util.getStringPref
import app.garvarex.util.setViewVisibilityAnimated
import app.garvarex.util.showKeyboard
import call.CallContextClickListener
import call.CallContextPlaceOrSuggestionLambda
import call.CallContextView
import call.SendMessageRunnable
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.UUID

class CallContextActivity : CallActivity(), CallContextView {

    /**
     * Stays null until the place lookup completes, and is never set when the speech tag is blank.
     */
    var place: VoypPlace? = null
    override val messages: ArrayList<VoypCallMessage> = ArrayList()
    /**
     * Sent as the first, SYSTEM-typed message of every request; empty until assigned.
     */
    var systemPrompt: String = ""
    /**
     * Returning true makes applyContextLayout enable the input field.
     */
    override fun shouldAllowInputWhenIdle() = true

    /**
     * Sends the first recognizer result directly. A cancelled recognition or an empty result list
     * sends nothing.
     */
    val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val spoken = result.data
                ?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                ?.firstOrNull()
            if (spoken != null) sendMessage(spoken)
        }

    override fun sendMessage(content: CharSequence?) {
        Log.d("CallContextActivity", "call context $content")
        // Null, empty or whitespace-only content adds no message and sends no request.
        if (content != null && !content.isBlank()) {
            val id = UUID.randomUUID().toString()
            messages.add(
                VoypCallMessage(
                    System.currentTimeMillis(),
                    content.toString(),
                    true,
                    id
                )
            )
            // The new message was appended, so its position is the last index.
            messagesAdapter.notifyItemInserted(messages.size - 1)

            // The request is rebuilt from the full history each time. For example, a history of
            // user "hi", assistant "hello", user "book" yields four messages: SYSTEM, USER,
            // ASSISTANT, USER.
            val llmMessages = ArrayList<LlmMessage>().apply {
                add(LlmMessage(systemPrompt, LlmMessageType.SYSTEM))
                messages.forEach { msg ->
                    add(LlmMessage(
                        msg.text,
                        if (msg.sent) LlmMessageType.USER else LlmMessageType.ASSISTANT
                    ))
                }
            }
            setProgressVisible(true)
            // The request gets its own fresh UUID, separate from the id stored on the chat
            // message.
            app.openAiLazy.value.sendWithFunctions(UUID.randomUUID().toString(), llmMessages)
            // Hides the suggestion view with a 300 ms animation once a message is sent.
            suggestionBuilder?.let { setViewVisibilityAnimated(View.GONE, 300L, it.second as View) }
            // The scroll runs as a coroutine on the main dispatcher.
            MainScope().launch { scrollToLatestMessage() }
        }
    }

    /**
     * Hides the call-only controls and leaves the input field and the restart button usable.
     */
    override fun applyContextLayout() {
        audioVisualizer.visibility = View.GONE
        binding.callHangup.visibility = View.GONE
        binding.callDelete.visibility = View.GONE
        hideCallControls()
        binding.buttonsBottom.visibility = View.GONE
        binding.callDialpad.visibility = View.GONE
        binding.buttonsBottom.visibility = View.GONE

        if (shouldAllowInputWhenIdle()) {
            binding.input.visibility = View.VISIBLE
            binding.input.inputEditText.isEnabled = true
            binding.input.alpha = 1f
            binding.input.isEnabled = true
        }
        binding.callRestart.visibility = View.VISIBLE
        binding.callAnswer.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showInput()
        binding.input.attachmentsButtonVisible = false

        // With no speech tag, the title falls back to the "assistant" preference, defaulting to
        // "Voyp".
        if (callSpeechTag().isBlank()) {
            binding.titleText.text = this.getStringPref("assistant", "Voyp"
            ).toString()
        }

        // The context is requested only on a fresh creation, so recreating the activity with saved
        // state does not restart the chat.
        if (savedInstanceState == null) {
            if (callSpeechTag().isBlank()) {
                prepareContextRequest()
            } else {
                val client = app.client
                val tag = callSpeechTag()
                val onPlace = { result: Any? ->
                    runOnUiThread {
                        // The lookup result, possibly null, is stored as the place before the
                        // context request, so the request runs after the place is known.
                        place = result as VoypPlace?
                        prepareContextRequest()
                    }
                }
                // getIdToken(false) reuses the cached token unless it has expired. With no
                // signed-in user, or when the token task fails, no lookup happens.
                FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        client.getPlace(task, tag, onPlace)
                    }
                }
            }
        }

        // Restarting calls prepareContextRequest, which clears the whole chat first.
        binding.callRestart.setOnClickListener {
            prepareContextRequest()
        }
        findViewById<ImageView>(R.id.back).setOnClickListener(CallContextClickListener(1, this))
        binding.speechButton.visibility = View.VISIBLE
        binding.speechButton.setOnClickListener(CallContextClickListener(2, this))

        // Prefills the input with the "context" extra; a missing extra leaves the field empty.
        binding.input.inputEditText.setText(intent.getStringExtra("context"), TextView.BufferType.NORMAL)
        // The status text reads as starting until a reply arrives.
        callStatusView.text = getString(R.string.call_status_starting)

        this.showKeyboard(binding.input.inputEditText)

        // The listener is cleared in onDestroy, so a destroyed activity no longer receives client
        // callbacks.
        app.openAiLazy.value.listener = this

        // A tapped suggestion becomes the text to send.
        suggestionBuilder = RequestBuilder (
            this@CallContextActivity,
            binding.callSuggestionsContent,
            binding.callSuggestions,
            CallContextPlaceOrSuggestionLambda(1, this)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        app.openAiLazy.value.listener = null
    }

    /**
     * Sent messages use the "name" preference, defaulting to the current user's name; all others
     * use the "assistant" preference, defaulting to "Voyp".
     */
    override fun getSenderName(message: VoypCallMessage): CharSequence? =
        if (message.sent) this.getStringPref("name", app.currentUser?.name
        )
        else
            this.getStringPref("assistant", "Voyp")

    override fun isPhoneCall(): Boolean = false

    /**
     * Safe to call from any thread because all work is posted to the UI thread. The reply with id
     * is added, or updated while it streams in, and the progress is hidden.
     */
    override fun showContext(
        text: String, id: String, isFinal: Boolean
    ) {
        runOnUiThread(SendMessageRunnable(this, text, id, isFinal, 1))
    }

    /** Shows the place the chat is about over its number, and refreshes the buttons. */
    fun updateView() {
        // A null place or place name leaves the shown text unchanged.
        place?.name?.let { binding.callName.text = it }
        updateCallButtons()
    }

    /**
     * Requires a non-blank user name. Without one, it shows a login error, opens MainActivity with
     * the preferences action, and finishes this activity.
     */
    fun prepareContextRequest() {
        val userName = app.currentUser?.name
        if (userName != null && !userName.isBlank()) {
            // Every request starts from an empty chat, so earlier messages are dropped.
            messages.clear()
            messagesAdapter.notifyDataSetChanged()
            // Falls back to "en-US" when the preference is unset or reads as null.
            val language = this.getStringPref("language", "en-US") ?: "en-US"
            val client = app.client
            val tag = callSpeechTag()
            // A null prompt is built from the local template; the chat then opens with the
            // assistant's line in the call language.
            val onPrompt = { prompt: Any? ->
                runOnUiThread { LambdaDispatcher(28, this@CallContextActivity, language).invoke(prompt) }
            }
            FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    client.getCallContext(task, tag, language, onPrompt)
                }
            }
            // Returning here keeps the login-error path below for missing or blank names only.
            return
        }
        Toast.makeText(this, R.string.error_login, Toast.LENGTH_LONG).show()
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("app.garvarex.action", "app.garvarex.preferences")
        startActivity(intent)
        finish()
    }

}
