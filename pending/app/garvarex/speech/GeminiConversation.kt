package app.garvarex.speech

import android.util.Log
import a.ConversationTools
import androidx.compose.ui.graphics.vector.a_2
import app.garvarex.VoypApplication
import app.garvarex.data.LlmMessage
import app.garvarex.data.LlmMessageType
import app.garvarex.data.model.FunctionCall
import app.garvarex.data.model.FunctionCallRequest
import D.getBooleanPref
import D.getStringPref
import D.isLlmRemoteEnabled
import app.garvarex.client.CompletionCallback
import app.garvarex.client.ConversationHandler
import o.Conversation
import o.HistoryEntry
import p.ReplyCallback
import Y3.TranslationCallback
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Keeps the call's message history and builds each Gemini request from the system prompt, that
 * history and the enabled function tools.
 */
class GeminiConversation(@JvmField val app: VoypApplication) : Conversation {

    @JvmField var systemPrompt: String? = null
    @JvmField val history = ArrayList<HistoryEntry<LlmMessage>>()
    @JvmField var requestId: String = a_2.k("toString(...)")
    @JvmField var enabled = false
    @JvmField var listener: ConversationHandler? = null
    @JvmField var pendingFunctionCall: FunctionCallRequest? = null
    @JvmField var pendingCallId: String? = null

    override fun setSystemPrompt(prompt: String?) {
        systemPrompt = prompt
    }

    override fun getConversationId(): String = ConversationTools.conversationId(this)

    /**
     * While a function call is pending, only user messages are recorded; any other message is
     * dropped and its text is returned unchanged.
     */
    override fun appendMessage(id: String, message: LlmMessage): String {
        if (pendingFunctionCall != null && message.type != LlmMessageType.USER) {
            return message.text
        }
        // Messages sharing an id are merged with a single space, so "Hello" then "there" under one
        // id gives "Hello there", and the merged text is returned.
        val existing = history.firstOrNull { it.id == id }
        if (existing != null) {
            val appended = "${existing.message.text} ${message.text}"
            existing.message.text = appended
            return existing.message.text
        }
        history.add(HistoryEntry(id, message))
        return message.text
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun setListener(listener: ConversationHandler?) {
        this.listener = listener
    }

    override fun getApp(): VoypApplication = app

    override fun getResponse() {
        // With no history there is nothing to answer, so the default English text is translated to
        // the "language" preference (default "en-US") instead of asking the model.
        if (history.isEmpty()) {
            val language = getStringPref(app, "language", "en-US") ?: "en-US"
            app.geminiService.value
                .translateEnglishText(ConversationTools.defaultEnglishText(), language, TranslationCallback(this, 16))
            return
        }

        Log.i("GeminiConversation", "Gemini conversation reply started")

        val messages = ArrayList<LlmMessage>()

        // The system prompt is followed by an instruction turn that frames the model as the
        // assistant talking to the person on the phone.
        if (!systemPrompt.isNullOrBlank()) {
            messages.add(LlmMessage(systemPrompt!!, LlmMessageType.SYSTEM))
            val isReplyNeeded = history.lastOrNull()?.message?.type == LlmMessageType.USER
            messages.add(LlmMessage("I will act as the person on the phone, you reply as the AI assistant to achieve the goal of the call", LlmMessageType.USER))
            // The acknowledgement is added only when the latest entry is from the user.
            // buildContents merges adjacent same-role messages, so without it the instruction and
            // a leading user entry become one user turn.
            if (isReplyNeeded) {
                messages.add(LlmMessage("OK understood, conversation starts now", LlmMessageType.ASSISTANT))
            }
        }

        messages.addAll(history.map { it.message })

        val functionCalls = ArrayList<FunctionCall>()
        functionCalls.add(ConversationTools.defaultFunctionCall())
        // Calendar tools need both the remote flag and the local preference.
        val calendarEnabled =
            FirebaseRemoteConfig.getInstance().getBoolean("calendar") &&
                getBooleanPref(app, "calendar", false)
        if (calendarEnabled) {
            functionCalls.add(ConversationTools.calendarCreateFunctionCall(this))
            functionCalls.add(ConversationTools.calendarReadFunctionCall(this))
        }
        if (FirebaseRemoteConfig.getInstance().getBoolean("hangup")) {
            functionCalls.add(ConversationTools.hangupFunctionCall())
        }
        // Copilot is offered only once history holds more than two entries.
        if (history.size > 2 && getBooleanPref(app, "copilot", false)) {
            functionCalls.add(ConversationTools.copilotFunctionCall(this))
        }

        requestId = a_2.k("toString(...)")
        // send is used only when remote LLM is enabled, so its local Vertex branch is never
        // reached from here.
        if (isLlmRemoteEnabled(app)) {
            app.geminiService.value.send(
                messages,
                functionCalls,
                CompletionCallback(requestId, this, 3)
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

    override fun getLastReply(): String = ConversationTools.lastReply(this)

    override fun getModelName(): String = ConversationTools.modelName()

    /**
     * A result arriving with no pending call id is ignored.
     */
    override fun onFunctionResult(result: String) {
        if (pendingCallId != null) {
            val newHistory = listOf(
                HistoryEntry(
                    a_2.k("toString(...)"),
                    LlmMessage("", LlmMessageType.FUNCTION, name = pendingFunctionCall?.name, functionCall = pendingFunctionCall)
                ),
                HistoryEntry(
                    a_2.k("toString(...)"),
                    LlmMessage(result, LlmMessageType.FUNCTION_RESPONSE, name = pendingFunctionCall?.name, functionCall = pendingFunctionCall)
                )
            )
            history.addAll(newHistory)
            // Pending state is cleared before getResponse so appendMessage stops dropping non-user
            // replies.
            pendingCallId = null
            pendingFunctionCall = null
            getResponse()
            // The call and result entries are kept only for this one request. history.map has
            // already copied the messages into a new list, so removing the entries does not change
            // what was sent.
            history.removeAll(newHistory)
        }
    }

    override fun reset() {
        pendingCallId = null
        pendingFunctionCall = null
    }
}
