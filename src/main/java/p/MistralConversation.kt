/*
 * Runs a streamed chat exchange for a call: a private list of HistoryEntry objects holds the
 * history, and getResponse builds a JSON request from the system prompt and that history, then
 * posts it with postChatRequest on an IO coroutine. Replies come back through a ReplyCallback of
 * kind 0, which streams text to the listener and, when the model calls the copilot tool, stores
 * pendingQuestion and starts the copilot. onFunctionResult then records the tool's answer and
 * calls getResponse again, so a tool round trip needs both steps in that order.
 */
package p

import a.ConversationTools
import android.util.Log
import app.garvarex.VoypApplication
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import app.garvarex.util.fetchRemoteConfig
import app.garvarex.util.getBooleanPref
import app.garvarex.data.model.FunctionCall
import app.garvarex.data.model.FunctionParameter
import app.garvarex.data.model.FunctionParameters
import app.garvarex.client.ConversationHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import o.Conversation
import o.HistoryEntry
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class MistralConversation(
    @JvmField val application: VoypApplication
) : Conversation {

    /**
     * Only setActive and isCopilotEnabled touch this flag; getResponse decides whether to offer
     * the tool from the "copilot" preference instead.
     */
    private var copilotActive = false
    private var systemPrompt: String? = null
    @JvmField
    var pendingQuestion: String? = null
    @JvmField
    var listener: ConversationHandler? = null
    /**
     * Entries are kept in insertion order and matched by id, so several chunks sharing an id form
     * one message.
     */
    private val messages = ArrayList<HistoryEntry>()

    override fun setSystemPrompt(prompt: String?) {
        this.systemPrompt = prompt
    }

    override fun getQuestionDescription(): String = ConversationTools.questionDescription(this)

    /**
     * The first entry with the same id gets the new text appended after a space, and the combined
     * text is returned; for example, "Hello" followed by "there" under one id becomes "Hello
     * there". An unknown id adds a new entry and returns only the new text.
     */
    override fun addMessage(id: String, message: LlmMessage): String {
        val match = messages.find { it.id == id }
        if (match != null) {
            match.message.text += " " + message.text
            return match.message.text
        }
        messages.add(HistoryEntry(id, message))
        return message.text
    }

    override fun setActive(active: Boolean) {
        copilotActive = active
    }

    override fun isCopilotEnabled(): Boolean = copilotActive

    override fun setListener(listener: ConversationHandler?) {
        this.listener = listener
    }

    override fun getApplication(): VoypApplication = application

    override fun reset() {
    }

    /**
     * Clears the history and any pending question or system prompt. The listener and the copilot
     * flag are kept.
     */
    override fun clear() {
        messages.clear()
        pendingQuestion = null
        systemPrompt = null
    }

    override fun getToolDescription(): String = ConversationTools.toolDescription(this)

    override fun getToolName(): String = ConversationTools.toolName()

    /**
     * The result is stored as a FUNCTION message named after the tool under a random id.
     * pendingQuestion is cleared before the next reply is requested, so a second result for the
     * same question is ignored.
     */
    override fun onFunctionResult(result: String) {
        if (pendingQuestion != null) {
            val message = LlmMessage(result, LlmMessageType.FUNCTION, ConversationTools.toolName())
            messages += listOf(HistoryEntry(UUID.randomUUID().toString(), message))
            pendingQuestion = null
            getResponse()
        }
    }

    override fun getResponse() {
        Log.i("MistralConversation", "Gemini conversation reply started")

        val requestMessages = mutableListOf<LlmMessage>()
        // The system prompt, when not blank, goes first as a user message.
        val pending = systemPrompt
        if (!pending.isNullOrBlank()) {
            requestMessages += LlmMessage(pending, LlmMessageType.USER)
            // When the history also opens with a user message, a fixed assistant line goes between
            // the prompt and it, so the request never opens with two user messages in a row.
            if (messages.firstOrNull()?.let { it.message.type == LlmMessageType.USER } == true) {
                requestMessages += LlmMessage(
                    "OK understood, conversation starts now",
                    LlmMessageType.ASSISTANT
                )
            }
        }

        // requestMessages is a snapshot taken now; entries added while the key is being fetched
        // are not sent with this request.
        messages.forEach { requestMessages += it.message }

        // One builder per request is shared with ReplyCallback, which appends every streamed chunk
        // to it.
        val builder = StringBuilder()
        val functions = mutableListOf<FunctionCall>()

        // The tool is offered only from the third history entry on and only while the "copilot"
        // preference is true; with two entries the tools array goes out empty.
        if (messages.size > 2 && application.getBooleanPref("copilot", false)) {
            val parameters = FunctionParameters(
                type = "object",
                properties = mapOf(
                    "question" to FunctionParameter("string", ConversationTools.questionDescription(this))
                ),
                required = listOf("question")
            )
            functions += FunctionCall(
                ConversationTools.toolName(),
                ConversationTools.toolDescription(this),
                parameters
            )
        }

        val client = application.mistralClient
        // Kind 0 selects the ReplyCallback branch that casts its owner to MistralConversation and
        // its extra value to StringBuilder.
        val callback = ReplyCallback(this, builder, 0)
        client.app.fetchRemoteConfig("mistral_key") { key ->
            val body = JSONObject().apply {
                put("model", "mistral-small-latest")
                // Each message becomes content plus a role from serialized; name is added only
                // when the message has one, as tool results do.
                put("messages", JSONArray(requestMessages.map { message ->
                    JSONObject().apply {
                        put("content", message.text)
                        put("role", message.type.serialized)
                        message.name?.let { put("name", it) }
                    }
                }))
                put("stream", true)
                // Each tool's schema is copied field by field; with no tool, tools is an empty
                // array while tool_choice stays "auto".
                put("tools", JSONArray(functions.map { tool ->
                    JSONObject().apply {
                        put("type", "function")
                        put("function", JSONObject().apply {
                            put("name", tool.name)
                            put("description", tool.description)
                            put("parameters", JSONObject().apply {
                                put("type", tool.parameters?.type)
                                put("required", JSONArray().apply {
                                    tool.parameters?.required?.forEach { put(it) }
                                })
                                put("properties", JSONObject().apply {
                                    tool.parameters?.properties?.forEach { entry ->
                                        put(entry.key, JSONObject().apply {
                                            put("type", entry.value.type)
                                            put("description", entry.value.description)
                                        })
                                    }
                                })
                            })
                        })
                    }
                }))
                put("tool_choice", "auto")
            }
            // The request blocks while it streams, so it runs off the main thread.
            MainScope().launch(Dispatchers.IO) {
                postChatRequest(key, body, client, callback)
            }
        }
    }
}

/** The role a message is sent under; tool results go out as "tool". */
internal val LlmMessageType.serialized: String
    get() = when (this) {
        LlmMessageType.USER -> "user"
        LlmMessageType.ASSISTANT -> "assistant"
        LlmMessageType.SYSTEM -> "system"
        LlmMessageType.FUNCTION, LlmMessageType.FUNCTION_RESPONSE -> "tool"
    }

/** Hands a failed reply to the conversation's listener. */
internal fun reportMistralError(conversation: MistralConversation, error: Throwable) {
    // With no listener set, the error is dropped.
    conversation.listener?.onError(error)
}
