/*
 * Converts between the app's function and message models and the OpenAI client library's chat
 * types. Outgoing, function definitions become ChatCompletionFunction or Tool, with parameters
 * serialized by a Json that leaves out nulls, and each LlmMessage becomes a ChatMessage whose role
 * and extra fields depend on its type. Incoming, complete function calls become
 * FunctionCallRequest, streamed readers become ToolCallChunks, and partial streamed argument text
 * is closed and parsed into a key/value map. Parse failures are logged rather than thrown.
 */
package app.aichat

import android.util.Log
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import app.garvarex.data.model.FunctionParameters
import com.aallam.openai.api.chat.ChatCompletionFunction
import com.aallam.openai.api.chat.ChatDelta
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.chat.FunctionCall
import com.aallam.openai.api.chat.FunctionToolCallBuilder
import com.aallam.openai.api.chat.Tool
import com.aallam.openai.api.chat.ToolCallChunk
import com.aallam.openai.api.chat.ToolId
import com.aallam.openai.api.core.Parameters
import com.aallam.openai.api.core.Role
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import org.json.JSONObject
import java.util.ArrayList
import java.util.LinkedHashMap

object OpenAiMappers {
    /**
     * With explicitNulls off, null properties of FunctionParameters are left out of the encoded
     * schema instead of being written as null.
     */
    @OptIn(ExperimentalSerializationApi::class)
    val json = Json { explicitNulls = false }

    /* ===== TOOL DEFINITIONS ===== */

    fun toChatFunction(call: app.garvarex.data.model.FunctionCall): ChatCompletionFunction {
        val params = call.parameters
        val chatParameters = if (params != null) {
            val args = json.encodeToJsonElement(FunctionParameters.serializer(), params)
            Parameters(args)
        } else {
            // A function with no parameters is sent with the library's empty parameter schema.
            Parameters.Empty
        }
        return ChatCompletionFunction(
            name = call.name,
            description = call.description,
            parameters = chatParameters
        )
    }

    fun toTool(call: app.garvarex.data.model.FunctionCall): Tool {
        val function = toChatFunction(call)
        // The Tool carries the same name, description and schema as the ChatCompletionFunction
        // built above.
        return Tool.function(function.name, function.description, function.parameters)
    }

    /* ===== MESSAGE BUILD ===== */

    fun toChatMessage(msg: LlmMessage): ChatMessage {
        // A FUNCTION message goes out as an assistant turn that carries tool calls, and a
        // FUNCTION_RESPONSE goes out as a tool turn.
        val role = when (msg.type) {
            LlmMessageType.USER -> Role.User
            LlmMessageType.SYSTEM -> Role.System
            LlmMessageType.ASSISTANT -> Role.Assistant
            LlmMessageType.FUNCTION -> Role.Assistant
            LlmMessageType.FUNCTION_RESPONSE -> Role.Tool
        }
        if (msg.type == LlmMessageType.FUNCTION) {
            val text = msg.text
            // With no functionCall, toolCalls stays null and the assistant message carries only
            // its text.
            val toolCalls = msg.functionCall?.let { call ->
                if (call.extra != null && call.extra is FunctionCall) {
                    // When extra holds a library FunctionCall, that object is sent back as it is,
                    // so its arguments keep their original text.
                    val func = FunctionToolCallBuilder().apply {
                        // The tool id is set only when the call has one.
                        call.id?.let { id = ToolId(id = it) }
                        function = call.extra as FunctionCall
                    }
                    listOf(func.build())
                } else {
                    // Otherwise the arguments are rebuilt from the parameter map, for example
                    // {city=Paris} becomes {"city":"Paris"}, and null parameters give "{}".
                    val arguments = JSONObject().apply {
                        call.parameters?.let {
                            for ((key, value) in it) {
                                put(key, value)
                            }
                        }
                    }
                    val func = FunctionToolCallBuilder().apply {
                        call.id?.let { id = ToolId(id = it) }
                        function = FunctionCall(call.name, arguments.toString())
                    }
                    listOf(func.build())
                }
            }
            return ChatMessage(
                role = role,
                content = text,
                toolCalls = toolCalls
            )
        }
        else if (msg.type == LlmMessageType.FUNCTION_RESPONSE) {
            val text = msg.text
            val name = msg.functionCall?.name
            // The reply is tied to its call by name and id, and both are null when the message has
            // no functionCall.
            val toolCallId = msg.functionCall?.id?.let { ToolId(id = it) }
            return ChatMessage(
                role = role,
                content = text,
                name = name,
                toolCallId = toolCallId
            )
        }
        return ChatMessage(role = role, content = msg.text)
    }

    /* ===== MESSAGE READ ===== */

    fun toFunctionCallRequest(call: FunctionCall): app.garvarex.data.model.FunctionCallRequest? {
        // A call with a blank name yields no request at all.
        if (call.name.isBlank()) return null
        val params = mutableMapOf<String, String>()
        // Blank arguments leave the parameter map empty; invalid JSON is only logged, and the
        // request is still returned with whatever keys were read before the failure.
        if (!call.arguments.isBlank()) {
            try {
                val json = JSONObject(call.arguments)
                for (key in json.keys()) {
                    params[key] = json.getString(key)
                }
            } catch (ex: Exception) {
                Log.w("FunctionCall", ex.message, ex)
            }
        }
        return app.garvarex.data.model.FunctionCallRequest(
            call.name,
            params,
            null,
            call
        )
    }

    /**
     * Builds one chunk per reader, taking the id from functionId and the argument text from the
     * reader's args.
     */
    fun toToolCallChunks(tools: Map<String, OpenAiFunctionReader>): ArrayList<ToolCallChunk> {
        val calls = ArrayList<ToolCallChunk>()
        for ((callId, function) in tools) {
            val arguments = function.args.toString()
            val call = FunctionCall(function.functionName, arguments)
            calls.add(ToolCallChunk(
                index = 0,
                type = "function",
                id = ToolId(id = function.functionId),
                function = call)
            )
        }
        return calls
    }

    fun parseToolArguments(delta: ChatDelta): LinkedHashMap<String, String> {
        val params = LinkedHashMap<String, String>()
        // Uses the arguments of the first tool call in the delta, or else the older functionCall
        // arguments.
        val args = delta.toolCalls?.firstOrNull()?.function?.arguments ?: delta.functionCall?.argumentsOrNull
        if (args != null) {
            try {
                // Close a JSON object that was cut off while streaming
                var text = args.trim()
                // For example, {"city": "Paris" becomes {"city": "Paris"}, and {"city": "Par
                // becomes {"city": "Par"}.
                if (text.endsWith('"')) {
                    text += "}"
                } else if (!text.endsWith('}')) {
                    text += "\"}"
                }
                val json = JSONObject(text)
                for (key in json.keys()) {
                    val value = json.getString(key)
                    params[key] = value
                }
            } catch (ex: Exception) {
                // Text that still does not parse, such as one cut inside a key, is logged, and an
                // empty or partial map is returned.
                Log.i("OpenAIService", "openai chat function arguments failed", ex)
            }
        }
        return params
    }
}
