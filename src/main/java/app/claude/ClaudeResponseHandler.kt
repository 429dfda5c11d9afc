/*
 * Turns a finished Claude reply into a text string and an optional FunctionCallRequest, then hands
 * both to onComplete. Any failure, whether network, HTTP or JSON, lands in one catch. That catch
 * uses the retryAllowed flag on the shared ClaudeService to allow one retry. The retry fetches
 * "claude_key" again through CallbackDispatcher2, rebuilt with the same tools, messages and
 * callback.
 */
package app.claude

import android.util.Log
import app.garvarex.callbacks.CallbackDispatcher2
import app.garvarex.data2.LlmMessage
import app.garvarex.data.model.FunctionCall
import app.garvarex.data.model.FunctionCallRequest
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import app.garvarex.util.fetchRemoteConfig
import app.garvarex.util.logError
import java.util.LinkedHashMap

class ClaudeResponseHandler(
    val startTimeMillis: Long,
    val response: Result<String, FuelError>,
    val onComplete: (String?, FunctionCallRequest?, Throwable?) -> Unit,
    val service: ClaudeService,
    val messages: List<LlmMessage>,
    val tools: List<FunctionCall>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val duration = System.currentTimeMillis() - startTimeMillis
            // For a failed request, get() throws the FuelError, which sends control straight to
            // the catch below.
            val body = response.get()
            Log.i("ClaudeService", "claude response in $duration ms:\n$body")

            // Collect the text block and a tool_use block as a FunctionCallRequest, whatever their
            // order
            val contentArray = JSONObject(body).optJSONArray("content")
            var responseText: String? = null
            var functionCall: FunctionCallRequest? = null

            if (contentArray != null) {
                for (i in 0 until contentArray.length()) {
                    val item = contentArray.optJSONObject(i)
                    val type = item.optString("type")

                    if ("text" == type) {
                        // If the reply holds several text blocks, only the last one is kept; for
                        // blocks "A" then "B" the result is "B".
                        responseText = item.optString("text").trim()
                    }
                    if ("tool_use" == type) {
                        val name = item.optString("name")
                        val id = item.optString("id")
                        val argsMap = LinkedHashMap<String, String>()
                        val inputObj = item.optJSONObject("input")
                        if (inputObj != null) {
                            for (key in inputObj.keys()) {
                                // Every value is flattened to a string; {"city":"Oslo","days":3}
                                // becomes city→"Oslo", days→"3", and a nested object becomes its
                                // JSON text.
                                argsMap[key] = inputObj.optString(key)
                            }
                        }
                        // A tool call with no input, or an empty input, carries null arguments
                        // rather than an empty map.
                        val arguments = if (argsMap.isEmpty()) null else argsMap

                        // Likewise, only the last tool_use block becomes the function call.
                        functionCall = FunctionCallRequest(name, arguments, id)
                    }
                }
            }

            // An exception thrown by onComplete itself also falls into the catch below and can
            // trigger the retry.
            onComplete.invoke(responseText, functionCall, null)
            // The flag is set again only after a success, so each later failure gets its own
            // single retry.
            service.retryAllowed = true
        } catch (e: Exception) {
            service.application.logError(e)
            // A failed request is retried once by loading the key again
            if (service.retryAllowed) {
                Log.w("ClaudeService", "Claude service, error loading Claude API, retrying...", e)
                // The flag is cleared before refetching, so a second failure in a row reports the
                // error instead of looping.
                service.retryAllowed = false
                val callback = CallbackDispatcher2(tools, service, messages, onComplete, 3)
                service.application.fetchRemoteConfig("claude_key", callback)
                return
            }
            Log.e("ClaudeService", "Claude service Error", e)
            // Final failure: no text, no function call, and the exception.
            onComplete.invoke(null, null, e)
        }
    }
}
