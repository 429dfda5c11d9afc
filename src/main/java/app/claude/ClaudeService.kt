/*
 * Implements AiService by sending single-prompt requests to Claude. Translations are cached in
 * appStore under a key built from the target and the text's hash. A cache hit calls back at once;
 * a miss goes through askClaude. askClaude fetches "claude_key" remotely and continues through
 * CallbackDispatcher2, and the stored result is saved by TranslationCallback.
 */
package app.claude

import app.garvarex.VoypApplication
import app.garvarex.callbacks.CallbackDispatcher2
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import app.garvarex.data.model.FunctionCallRequest
import app.garvarex.util.fetchRemoteConfig
import o.AiService

class ClaudeService(
    val application: VoypApplication
) : AiService {
    /**
     * Shared with ClaudeResponseHandler, which clears it before its one retry and sets it again
     * after a success.
     */
    var retryAllowed: Boolean = true

    override fun translateText(text: String?, target: String, callback: (String?) -> Unit) {
        // For example, target "de" gives "tr-de-" plus the text's hash; a null text hashes to 0.
        val cacheKey = "tr-$target-${text.hashCode()}"
        val cached = application.appStore.getString(cacheKey)
        if (cached != null) {
            callback.invoke(cached)
            return
        }

        askClaude(
            "Translate text to $target: $text",
            TranslationCallback(callback, 0, this, cacheKey),
        )
    }

    override fun translateEnglishText(text: String, target: String, callback: (String?) -> Unit) {
        // An empty target, or one starting with lowercase "en", returns the text unchanged; "EN"
        // does not match because the check is case-sensitive.
        if (target.length == 0 || target.startsWith("en", ignoreCase = false)) {
            callback.invoke(text)
            return
        }
        val cacheKey = "en-$target-${text.hashCode()}"
        val cached = application.appStore.getString(cacheKey)
        if (cached != null) {
            callback.invoke(cached)
            return
        }
        askClaude(
            "Translate English to $target: $text",
            TranslationCallback(callback, 1, this, cacheKey),
        )
    }

    fun askClaude(prompt: String, onComplete: (String?, FunctionCallRequest?, Throwable?) -> Unit) {
        val messages = listOf(
            LlmMessage(prompt, LlmMessageType.USER)
        )
        // No tools are passed, so translation requests never carry a tool list.
        val callback = CallbackDispatcher2(null, this, messages, onComplete, 3)
        application.fetchRemoteConfig("claude_key", callback)
    }

    override val name: String get() = "claude"
}
