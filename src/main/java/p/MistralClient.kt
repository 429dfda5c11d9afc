package p

import android.util.Log
import app.garvarex.VoypApplication
import app.garvarex.callbacks.PreferenceActionLambda
import app.garvarex.client.CloseableCanceller
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import app.garvarex.data.model.FunctionCallRequest
import app.garvarex.util.fetchRemoteConfig
import app.garvarex.util.getRemoteString
import app.garvarex.util.logError
import o.AiService
import o.ConversationResult
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * The Mistral engine: one-shot requests such as translations here, streamed call replies through
 * MistralConversation and postChatRequest.
 */
class MistralClient(@JvmField val app: VoypApplication) : AiService {

    override val name: String
        get() = "mistral"

    override fun translateText(text: String?, target: String, callback: (String?) -> Unit) {
        val cacheKey = "tr-$target-${text.hashCode()}"
        val cached = app.appStore.getString(cacheKey)
        if (cached != null) {
            callback(cached)
            return
        }
        ask("Translate text to $target: $text", TranslationCallback(callback, this, cacheKey, 0))
    }

    override fun translateEnglishText(text: String, target: String, callback: (String?) -> Unit) {
        if (target.isEmpty() || target.startsWith("en")) {
            callback(text)
            return
        }
        val cacheKey = "en-$target-${text.hashCode()}"
        val cached = app.appStore.getString(cacheKey)
        if (cached != null) {
            callback(cached)
            return
        }
        ask("Translate English to $target: $text", TranslationCallback(callback, this, cacheKey, 1))
    }

    /** One request with a single user message and no tools; the key is read before each. */
    fun ask(prompt: String, onComplete: (String?, FunctionCallRequest?, Throwable?) -> Unit) {
        val messages = listOf(LlmMessage(prompt, LlmMessageType.USER))
        app.fetchRemoteConfig("mistral_key", PreferenceActionLambda(this, 7, messages, onComplete))
    }

    companion object {
        /** The chat completions endpoint; the base URL comes from Remote Config "mistral_host". */
        @JvmStatic
        fun chatUrl(): String = (getRemoteString("mistral_host") ?: "https://api.mistral.ai") + "/v1/chat/completions"

        /**
         * Reads a streamed reply (server-sent events). Each text delta goes to the callback as
         * (text, null, null, null, canceller); the end as (null, whole text, tool call or null,
         * null, canceller); a failure as (null, null, null, error, canceller).
         */
        @JvmStatic
        fun handleResponse(
            client: MistralClient,
            connection: HttpURLConnection,
            callback: (String?, String?, FunctionCallRequest?, Throwable?, ConversationResult?) -> Unit
        ) {
            val canceller = CloseableCanceller(connection, 1)
            val text = StringBuilder()
            var toolCall: FunctionCallRequest? = null
            try {
                connection.inputStream.bufferedReader().useLines { lines ->
                    for (line in lines) {
                        val data = line.removePrefix("data:").trim()
                        if (!line.startsWith("data:") || data.isEmpty()) continue
                        if (data == "[DONE]") break
                        val delta = JSONObject(data).optJSONArray("choices")?.optJSONObject(0)?.optJSONObject("delta") ?: continue
                        delta.optJSONArray("tool_calls")?.optJSONObject(0)?.let { call ->
                            toolCall = toFunctionCallRequest(call)
                        }
                        val content = delta.optString("content")
                        if (!delta.isNull("content") && content.isNotEmpty()) {
                            text.append(content)
                            callback(content, null, null, null, canceller)
                        }
                    }
                }
                callback(null, text.toString(), toolCall, null, canceller)
            } catch (e: Exception) {
                Log.w("MistralService", "Error reading Mistral stream", e)
                client.app.logError(e)
                callback(null, null, null, e, canceller)
            }
        }

        /** A tool call of a reply; the arguments come as a JSON string or object. */
        @JvmStatic
        fun toFunctionCallRequest(call: JSONObject): FunctionCallRequest? {
            val function = call.optJSONObject("function") ?: return null
            val arguments = function.optJSONObject("arguments") ?: JSONObject(function.optString("arguments").ifBlank { "{}" })
            val parameters = LinkedHashMap<String, String>()
            for (key in arguments.keys()) {
                parameters[key] = arguments.optString(key)
            }
            return FunctionCallRequest(function.optString("name"), parameters, call.optString("id").ifBlank { null })
        }
    }
}
