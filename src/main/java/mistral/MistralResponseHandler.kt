package mistral

import android.util.Log
import app.garvarex.data2.LlmMessage
import app.garvarex.data.model.FunctionCallRequest
import app.garvarex.util.logError
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import p.MistralClient

/**
 * Reads a one-shot Mistral reply on the main thread: the first choice's text and its first tool
 * call go to onComplete, or the error when the request failed.
 */
class MistralResponseHandler(
    val response: Result<String, FuelError>,
    val client: MistralClient,
    val messages: List<LlmMessage>,
    val onComplete: (String?, FunctionCallRequest?, Throwable?) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // get() throws when the request failed.
            val body = response.get()
            Log.i("MistralService", "Mistral response: $body")
            val message = JSONObject(body).optJSONArray("choices")?.optJSONObject(0)?.optJSONObject("message")
            val text = message?.takeUnless { it.isNull("content") }?.optString("content")
            val functionCall = message?.optJSONArray("tool_calls")?.optJSONObject(0)?.let { MistralClient.toFunctionCallRequest(it) }
            onComplete(text, functionCall, null)
        } catch (e: Exception) {
            client.app.logError(e)
            Log.e("MistralService", "Mistral service error for ${messages.size} messages", e)
            onComplete(null, null, e)
        }
    }
}
