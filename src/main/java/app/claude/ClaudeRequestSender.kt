/*
 * Builds one request to the Claude messages endpoint and sends it without blocking. The caller
 * passes in the message array and an optional system prompt. Tools, headers and the model come
 * from the constructor. The reply goes to ClaudeResponseCallback, which is given onResult, the
 * service, the messages and the tools so that later steps can complete or retry. If building or
 * sending fails, onResult is reached through FunctionCallErrorContinuation instead.
 */
package app.claude

import android.util.Log
import android.widget.Toast
import app.garvarex.R
import app.garvarex.data2.LlmMessage
import app.garvarex.data.model.FunctionCall
import app.garvarex.data.model.FunctionCallRequest
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import app.garvarex.util.getRemoteString
import app.garvarex.util.logError
import tools.toolToJson

class ClaudeRequestSender(
    val tools: List<FunctionCall>?,
    val apiKey: String,
    val model: String,
    val service: ClaudeService,
    val onResult: (String?, FunctionCallRequest?, Throwable?) -> Unit,
    val messages: List<LlmMessage>,
) : (JSONArray, String?) -> Unit {
    override fun invoke(
        messageArray: JSONArray,
        system: String?,
    ) {
        try {
            val body = JSONObject()

            // A null or empty tool list leaves out the "tools" key entirely rather than sending an
            // empty array.
            if (tools != null && !tools.isEmpty()) {
                val toolsArray = JSONArray()
                for (call in tools) {
                    toolsArray.put(toolToJson(call))
                }
                body.put("tools", toolsArray)
            }

            // These headers go with every request; the API key comes from the constructor.
            val headers = hashMapOf<String, Any>(
                "x-api-key" to apiKey,
                "content-type" to "application/json",
                "anthropic-version" to "2023-06-01",
                "anthropic-beta" to "tools-2024-04-04",
            )

            body.put("model", model)

            // A null or blank system prompt leaves out the "system" key.
            if (system != null && !system.isBlank()) {
                body.put("system", system)
            }

            body.put("messages", messageArray)

            // The reply is capped at 1000 tokens.
            body.put("max_tokens", 1000)

            Log.i("ClaudeService", "Claude API request: $body")

            // The host can be overridden remotely, with the public endpoint as the fallback; the
            // path is appended directly, so the host is expected without a trailing slash.
            val host = getRemoteString("anthropic_host") ?: "https://api.anthropic.com"
            val requestBuilder = "$host/v1/messages".httpPost()
                .jsonBody(body.toString())

            requestBuilder.header(headers)
            // The read and connect timeouts are both 15000 ms, that is 15 s.
            requestBuilder.timeoutRead(15000)
            requestBuilder.timeout(15000)

            // The start time travels to the response handler, which logs the elapsed milliseconds.
            val startTimeMillis = System.currentTimeMillis()
            // responseString returns at once; the callback receives the request, the response and
            // a Result holding the body or a FuelError.
            requestBuilder.responseString(
                ClaudeResponseCallback(startTimeMillis, onResult, service, messages, tools)
            )
        } catch (e: Exception) {
            service.application.logError(e)
            Toast.makeText(service.application, R.string.network_error, Toast.LENGTH_LONG).show()
            Log.w("ClaudeService", "Error loading Claude API", e)
            // On failure onResult is still reached, on the main dispatcher, with the caught
            // exception handed to FunctionCallErrorContinuation.
            MainScope().launch(
                Dispatchers.Main,
                block = FunctionCallErrorContinuation(onResult, e)
            )
        }
    }
}
