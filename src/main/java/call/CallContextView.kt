package call

/**
 * The screen that shows the call-context chat with the LLM (OpenAIService's listener).
 */
interface CallContextView {
    /**
     * Shows the assistant's text under message id; a later call with the same id replaces it.
     * isFinal marks the end of that reply. May be called from any thread.
     */
    fun showContext(text: String, id: String, isFinal: Boolean)
}
