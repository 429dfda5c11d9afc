package o

import app.garvarex.VoypApplication
import app.garvarex.client.ConversationHandler
import app.garvarex.data2.LlmMessage

/**
 * The LLM side of one call: the history, the system prompt and the tools offered. Replies go to
 * the listener as speech chunks.
 */
interface Conversation {
    /** Adds message under id, or merges it into the entry with that id; returns the stored text. */
    fun addMessage(id: String, message: LlmMessage): String

    fun clear()

    fun getApplication(): VoypApplication

    fun setSystemPrompt(prompt: String?)

    /** Whether a copilot question is open. */
    fun setActive(active: Boolean)

    fun isCopilotEnabled(): Boolean

    /** The answer to the pending tool call (the copilot's answer); asks for the next reply. */
    fun onFunctionResult(result: String)

    /** Asks the model for the next turn. */
    fun getResponse()

    fun setListener(listener: ConversationHandler?)

    fun reset()

    /** The copilot tool's texts, see ConversationTools. */
    fun getQuestionDescription(): String

    fun getToolDescription(): String

    fun getToolName(): String
}
