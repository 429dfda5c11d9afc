// Plain stand-ins for the LLM APIs the app calls: OpenAI-style chat completions (also Mistral's),
// streaming and tools, moderation and speech, and Anthropic messages. The reply is computed from
// the last user message; a tool that the request offers is called when that message names it, and
// a tool's result, when the conversation ends with one, is answered with text built from it.
package stubserver

import java.time.LocalDate
import java.time.LocalTime
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class LlmStandIns {
    /** A tool the request offers: its name and the names and JSON types of its parameters. */
    class Tool(val name: String, val parameters: Map<String, String>)

    class ToolCall(val id: String, val name: String, val arguments: JsonObject)

    fun handles(call: StubServer.Call) = call.path.endsWith("/chat/completions") || call.path.endsWith("/moderations") ||
        call.path.endsWith("/audio/speech") || call.path == "/v1/messages"

    fun handle(call: StubServer.Call) {
        val request = call.json
        when {
            call.path.endsWith("/moderations") -> call.json(moderation(request))
            call.path.endsWith("/audio/speech") ->
                call.send(200, Audio.speech(request["input"]?.jsonPrimitive?.contentOrNull.orEmpty(), 24000), "audio/wav")
            call.path == "/v1/messages" -> call.json(anthropic(request))
            else -> chat(call, request)
        }
    }

    private fun lastUserText(messages: List<JsonObject>): String? {
        val last = messages.lastOrNull { it["role"]?.jsonPrimitive?.contentOrNull == "user" } ?: return null
        return when (val content = last["content"]) {
            is JsonPrimitive -> content.contentOrNull
            is JsonArray -> content.mapNotNull { (it as? JsonObject)?.get("text")?.jsonPrimitive?.contentOrNull }.joinToString(" ")
            else -> null
        }
    }

    /** The result the conversation ends with: an OpenAI or Mistral "tool" message, or Anthropic "tool_result" blocks. */
    private fun toolResult(messages: List<JsonObject>): String? {
        val last = messages.lastOrNull() ?: return null
        if (last["role"]?.jsonPrimitive?.contentOrNull == "tool") return last["content"]?.jsonPrimitive?.contentOrNull.orEmpty()
        val blocks = (last["content"] as? JsonArray)?.map { it.jsonObject }.orEmpty()
        if (blocks.lastOrNull()?.get("type")?.jsonPrimitive?.contentOrNull != "tool_result") return null
        return blocks.filter { it["type"]?.jsonPrimitive?.contentOrNull == "tool_result" }.joinToString(" ") { block ->
            when (val content = block["content"]) {
                is JsonArray -> content.mapNotNull { (it as? JsonObject)?.get("text")?.jsonPrimitive?.contentOrNull }.joinToString(" ")
                else -> (content as? JsonPrimitive)?.contentOrNull.orEmpty()
            }
        }
    }

    /** OpenAI tools: [{type: function, function: {name, parameters: {properties}}}]; Anthropic: [{name, input_schema}]. */
    private fun tools(request: JsonObject): List<Tool> = request["tools"]?.jsonArray.orEmpty().map { element ->
        val tool = element.jsonObject
        val function = tool["function"]?.jsonObject ?: tool
        val schema = (function["parameters"] ?: function["input_schema"])?.jsonObject
        val properties = schema?.get("properties")?.jsonObject.orEmpty()
            .mapValues { (_, p) -> (p as? JsonObject)?.get("type")?.jsonPrimitive?.contentOrNull ?: "string" }
        Tool(function["name"]!!.jsonPrimitive.content, properties)
    }

    private fun chat(call: StubServer.Call, request: JsonObject) {
        val messages = request["messages"]?.jsonArray.orEmpty().map { it.jsonObject }
        val result = toolResult(messages)
        val text = lastUserText(messages)
        val toolCall = if (result == null) toolCall(text, tools(request)) else null
        val reply = if (result != null) resultReply(result) else if (toolCall == null) reply(text) else null
        val model = request["model"] ?: JsonPrimitive("stand-in")
        val created = System.currentTimeMillis() / 1000
        if (request["stream"]?.jsonPrimitive?.contentOrNull == "true") {
            val chunks = mutableListOf<JsonObject>()
            fun chunk(delta: JsonObject, finish: String?) = buildJsonObject {
                put("id", "chatcmpl-stand-in"); put("object", "chat.completion.chunk"); put("created", created); put("model", model)
                putJsonArray("choices") { add(buildJsonObject { put("index", 0); put("delta", delta); put("finish_reason", finish?.let { JsonPrimitive(it) } ?: kotlinx.serialization.json.JsonNull) }) }
            }
            if (toolCall != null) {
                chunks += chunk(buildJsonObject {
                    put("role", "assistant")
                    putJsonArray("tool_calls") { add(openAiToolCall(toolCall, 0)) }
                }, null)
                chunks += chunk(JsonObject(emptyMap()), "tool_calls")
            } else {
                reply!!.split(" ").forEachIndexed { i, word ->
                    chunks += chunk(buildJsonObject { if (i == 0) put("role", "assistant"); put("content", if (i == 0) word else " $word") }, null)
                }
                chunks += chunk(JsonObject(emptyMap()), "stop")
            }
            // The whole event stream is built first and sent as one body, so the client gets every
            // chunk at once rather than as the reply is produced, as OpenAI streams it.
            val body = chunks.joinToString("") { "data: $it\n\n" } + "data: [DONE]\n\n"
            call.text(body, type = "text/event-stream")
            return
        }
        call.json(buildJsonObject {
            put("id", "chatcmpl-stand-in"); put("object", "chat.completion"); put("created", created); put("model", model)
            putJsonArray("choices") {
                add(buildJsonObject {
                    put("index", 0)
                    putJsonObject("message") {
                        put("role", "assistant")
                        put("content", reply?.let { JsonPrimitive(it) } ?: kotlinx.serialization.json.JsonNull)
                        if (toolCall != null) putJsonArray("tool_calls") { add(openAiToolCall(toolCall, null)) }
                    }
                    put("finish_reason", if (toolCall != null) "tool_calls" else "stop")
                })
            }
            // Usage here counts messages, not tokens: prompt_tokens is the number of messages and
            // completion_tokens always 1, while the real API reports token counts.
            putJsonObject("usage") { put("prompt_tokens", messages.size); put("completion_tokens", 1); put("total_tokens", messages.size + 1) }
        })
    }

    private fun openAiToolCall(call: ToolCall, index: Int?) = buildJsonObject {
        if (index != null) put("index", index)
        put("id", call.id); put("type", "function")
        putJsonObject("function") { put("name", call.name); put("arguments", call.arguments.toString()) }
    }

    /**
     * The stream flag is ignored and one JSON message comes back with no usage block, while
     * Anthropic's Messages API answers a streaming request with server-sent events and reports
     * token usage.
     */
    private fun anthropic(request: JsonObject): JsonObject {
        val messages = request["messages"]?.jsonArray.orEmpty().map { it.jsonObject }
        val result = toolResult(messages)
        val text = lastUserText(messages)
        val toolCall = if (result == null) toolCall(text, tools(request)) else null
        return buildJsonObject {
            put("id", "msg_stand_in"); put("type", "message"); put("role", "assistant"); put("model", request["model"] ?: JsonPrimitive("stand-in"))
            putJsonArray("content") {
                if (toolCall != null) add(buildJsonObject { put("type", "tool_use"); put("id", toolCall.id); put("name", toolCall.name); put("input", toolCall.arguments) })
                else add(buildJsonObject { put("type", "text"); put("text", if (result != null) resultReply(result) else reply(text)) })
            }
            put("stop_reason", if (toolCall != null) "tool_use" else "end_turn")
        }
    }

    private fun moderation(request: JsonObject): JsonObject {
        val input = request["input"]
        val texts = if (input is JsonArray) input.map { it.jsonPrimitive.content } else listOf(input?.jsonPrimitive?.contentOrNull.orEmpty())
        val categories = listOf("hate", "hate/threatening", "harassment", "harassment/threatening", "self-harm", "self-harm/intent",
            "self-harm/instructions", "sexual", "sexual/minors", "violence", "violence/graphic")
        return buildJsonObject {
            put("id", "modr-stand-in"); put("model", request["model"] ?: JsonPrimitive("text-moderation-latest"))
            putJsonArray("results") {
                texts.forEach { t ->
                    val flagged = FLAGGED_WORDS.any { t.lowercase().contains(it) }
                    add(buildJsonObject {
                        put("flagged", flagged)
                        putJsonObject("categories") { categories.forEach { put(it, flagged && it == "violence") } }
                        putJsonObject("category_scores") { categories.forEach { put(it, if (flagged && it == "violence") 0.9 else 0.0) } }
                    })
                }
            }
        }
    }

    companion object {
        private val FLAGGED_WORDS = listOf("kill", "bomb")

        /** The stand-in's answer: the last user message, echoed back. */
        fun reply(text: String?): String = if (text.isNullOrBlank()) "Hello, how can I help?" else "You said: ${text.trim()}"

        /** The stand-in's answer to a tool's result: the result, told back. */
        fun resultReply(result: String?): String = if (result.isNullOrBlank()) "Done." else "Result: ${result.trim()}"

        /**
         * Calls the offered tool that the message names, its words in order, spaces optional ("press key 5",
         * "hang up"), with arguments from the message's words: a key or number from its digits, a date as ISO,
         * a message, context or description the whole message, other text the words after the tool's name
         * ("search places for pizza" -> search_places {query: "for pizza"}).
         */
        fun toolCall(text: String?, tools: List<Tool>): ToolCall? {
            val message = text?.lowercase() ?: return null
            val (tool, named) = tools.firstNotNullOfOrNull { t ->
                Regex(t.name.lowercase().split('_').joinToString(".*?") { it.toList().joinToString("\\s?") }).find(message)?.let { t to it }
            } ?: return null
            val number = Regex("\\+?\\d+").find(message)?.value
            val after = text.substring(named.range.last + 1).trim(' ', ',', '.', '?', '!')
            val arguments = buildJsonObject {
                tool.parameters.forEach { (name, type) ->
                    when {
                        type == "number" || type == "integer" -> number?.let { put(name, it.toLong()) }
                        number != null && (name.contains("key") || name.contains("digit") || name.contains("number")) -> put(name, number)
                        name == "date" -> isoDate(message)?.let { put(name, it) }
                        name == "message" || name == "context" || name == "description" -> put(name, text)
                        after.isNotEmpty() -> put(name, after)
                    }
                }
            }
            return ToolCall("call_${tool.name}_${message.hashCode().toUInt()}", tool.name, arguments)
        }

        /** The date the message says, ISO: "2025-05-02 at 3 pm" -> 2025-05-02T15:00, "tomorrow at 10:30", "today"; null without one. */
        fun isoDate(message: String): String? {
            val day = Regex("\\d{4}-\\d{2}-\\d{2}").find(message)?.let { LocalDate.parse(it.value) }
                ?: listOf("today", "tomorrow").indexOfFirst { message.contains(it) }.takeIf { it >= 0 }?.let { LocalDate.now().plusDays(it.toLong()) }
                ?: return null
            val time = Regex("\\bat (\\d{1,2})(?::(\\d{2}))?\\s*([ap]m)?").find(message)?.destructured
                ?.let { (h, m, half) -> LocalTime.of(if (half.isEmpty()) h.toInt() else h.toInt() % 12 + if (half == "pm") 12 else 0, m.ifEmpty { "0" }.toInt()) }
            return day.atTime(time ?: LocalTime.MIDNIGHT).toString()
        }
    }
}
