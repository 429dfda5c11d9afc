/*
 * Keeps the history of one phone conversation with Gemini and turns it into model requests.
 * addMessage stores turns or merges them by id. getResponse wraps the history with the system
 * prompt, a role instruction and the tools allowed by remote config and preferences, then hands it
 * to GeminiService under a fresh request id. pressKey and onFunctionResult record a pending tool
 * call, add the call and its result to history for one request, and ask again for a reply. While a
 * call is pending, non-user messages are not stored.
 */
package app.garvarex.speech

import android.util.Log
import a.ConversationTools
import app.garvarex.VoypApplication
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import app.garvarex.data.model.FunctionCall
import app.garvarex.data.model.FunctionCallRequest
import app.garvarex.util.getBooleanPref
import app.garvarex.util.getStringPref
import app.garvarex.util.isLlmRemoteEnabled
import app.garvarex.client.CallbackDispatcher
import app.garvarex.client.ConversationHandler
import o.Conversation
import o.HistoryEntry
import p.ReplyCallback
import java.util.UUID
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class GeminiConversation(@JvmField val app: VoypApplication) : Conversation {

    @JvmField var systemPrompt: String? = null
    @JvmField val history = ArrayList<HistoryEntry>()
    /**
     * A new id is made for each request in getResponse and passed to that request's reply
     * callback.
     */
    @JvmField var requestId: String = UUID.randomUUID().toString()
    /**
     * Set by setActive and reported by isCopilotEnabled; nothing else here reads it.
     */
    @JvmField var enabled = false
    @JvmField var listener: ConversationHandler? = null
    /**
     * The tool request awaiting its result; it is copied into the call and result entries that
     * onFunctionResult adds.
     */
    @JvmField var pendingFunctionCall: FunctionCallRequest? = null
    /**
     * Non-null marks a call as pending: pressKey stores the pressed key here, and onFunctionResult
     * does nothing while it is null.
     */
    @JvmField var pendingCallId: String? = null

    override fun setSystemPrompt(prompt: String?) {
        systemPrompt = prompt
    }

    override fun getQuestionDescription(): String = ConversationTools.questionDescription(this)

    override fun addMessage(id: String, message: LlmMessage): String {
        // While a tool call awaits its result, assistant and other non-user text is returned as is
        // but not stored.
        if (pendingFunctionCall != null && message.type != LlmMessageType.USER) {
            return message.text
        }
        // A message whose id is already in history is appended with a space, so "Hello" then
        // "there" gives one entry "Hello there", and the merged text is returned.
        val existing = history.firstOrNull { it.id == id }
        if (existing != null) {
            existing.message.text = "${existing.message.text} ${message.text}"
            return existing.message.text
        }
        history.add(HistoryEntry(id, message))
        return message.text
    }

    override fun setActive(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun isCopilotEnabled(): Boolean {
        return enabled
    }

    override fun setListener(listener: ConversationHandler?) {
        this.listener = listener
    }

    override fun getApplication(): VoypApplication = app

    override fun getResponse() {
        // With no history, the default English text is first translated to the "language"
        // preference (default "en-US"), and the model is asked to answer it.
        if (history.isEmpty()) {
            // The elvis fallback also covers a null preference value.
            val language = app.getStringPref("language", "en-US") ?: "en-US"
            app.geminiService.value
                .translateEnglishText(ConversationTools.defaultEnglishText(), language) { text ->
                    // The translated line stands for the person on the phone, and the model answers it.
                    addMessage(UUID.randomUUID().toString(), LlmMessage(text ?: ConversationTools.defaultEnglishText(), LlmMessageType.USER))
                    // The translated line is now in history, so this second call skips the
                    // translation and builds the request.
                    getResponse()
                }
            return
        }

        Log.i("GeminiConversation", "Gemini conversation reply started")

        val messages = ArrayList<LlmMessage>()

        if (!systemPrompt.isNullOrBlank()) {
            messages.add(LlmMessage(systemPrompt!!, LlmMessageType.SYSTEM))
            val isReplyNeeded = history.firstOrNull()?.message?.type == LlmMessageType.USER
            messages.add(LlmMessage("I will act as the person on the phone, you reply as the AI assistant to achieve the goal of the call", LlmMessageType.USER))
            // The acknowledgement is added only when the earliest entry is from the user.
            // buildContents merges adjacent same-role messages, so without it the instruction and
            // a leading user entry become one user turn.
            if (isReplyNeeded) {
                messages.add(LlmMessage("OK understood, conversation starts now", LlmMessageType.ASSISTANT))
            }
        }

        // messages is its own list, so entries later removed from history stay in this request.
        messages.addAll(history.map { it.message })

        val functionCalls = ArrayList<FunctionCall>()
        functionCalls.add(ConversationTools.pressKeyFunctionCall())
        // Calendar tools need both the remote "calendar" flag and the user's "calendar"
        // preference.
        val calendarEnabled =
            FirebaseRemoteConfig.getInstance().getBoolean("calendar") &&
                app.getBooleanPref("calendar", false)
        if (calendarEnabled) {
            functionCalls.add(ConversationTools.calendarCreateFunctionCall(this))
            functionCalls.add(ConversationTools.calendarReadFunctionCall(this))
        }
        if (FirebaseRemoteConfig.getInstance().getBoolean("hangup")) {
            functionCalls.add(ConversationTools.hangupFunctionCall())
        }
        // The copilot tool is offered only from the third history entry on, and only when the
        // "copilot" preference is set.
        if (history.size > 2 && app.getBooleanPref("copilot", false)) {
            functionCalls.add(ConversationTools.copilotFunctionCall(this))
        }

        requestId = UUID.randomUUID().toString()
        // With the remote flag on, send delivers one whole reply to CallbackDispatcher; otherwise
        // the reply is streamed from Vertex AI to ReplyCallback.
        if (app.isLlmRemoteEnabled()) {
            app.geminiService.value.send(
                messages,
                functionCalls,
                CallbackDispatcher(requestId, this, 3)
            )
        } else {
            app.geminiService.value.stream(
                messages,
                functionCalls,
                ReplyCallback(this, requestId, 2)
            )
        }
    }

    override fun clear() {
        history.clear()
        reset()
        systemPrompt = null
        pendingCallId = null
        pendingFunctionCall = null
    }

    override fun getToolDescription(): String = ConversationTools.toolDescription(this)

    override fun getToolName(): String = ConversationTools.toolName()

    /** Sends the key the press-key tool asks for, answered as a function result so the model's reply is the next turn. */
    fun pressKey(request: FunctionCallRequest) {
        // Without parameters or a "key" value the request is dropped: no digits are sent and no
        // pending state is set.
        val key = request.parameters?.get("key") ?: return
        app.callManager.sendDigits(key)
        pendingCallId = key
        pendingFunctionCall = request
        // The result is passed at once, without waiting for anything from the call.
        onFunctionResult("{success: true}")
    }

    override fun onFunctionResult(result: String) {
        // A result that arrives with no pending call is ignored.
        if (pendingCallId != null) {
            // The call goes in as a FUNCTION entry with empty text and the result as a
            // FUNCTION_RESPONSE entry; buildContents turns them into a model function-call part
            // and a function-role turn.
            val newHistory = listOf(
                HistoryEntry(
                    UUID.randomUUID().toString(),
                    LlmMessage("", LlmMessageType.FUNCTION, name = pendingFunctionCall?.name, functionCall = pendingFunctionCall)
                ),
                HistoryEntry(
                    UUID.randomUUID().toString(),
                    LlmMessage(result, LlmMessageType.FUNCTION_RESPONSE, name = pendingFunctionCall?.name, functionCall = pendingFunctionCall)
                )
            )
            history.addAll(newHistory)
            // Pending state is cleared before getResponse so addMessage stops dropping non-user
            // replies.
            pendingCallId = null
            pendingFunctionCall = null
            getResponse()
            // The pair is removed once getResponse returns, so only the request built by that call
            // contains it.
            history.removeAll(newHistory)
        }
    }

    /** An error of the reply request goes to the listener. */
    fun errorReport(error: Throwable) = reportError(this, error)

    /** A complete reply: its function call is handled and its text spoken chunk by chunk. */
    fun streamText(request: FunctionCallRequest?, text: String?) = GeminiTextStreamer(request, this, text).run()

    override fun reset() {
        // Unlike clear, this keeps the history and the system prompt.
        pendingCallId = null
        pendingFunctionCall = null
    }
}
