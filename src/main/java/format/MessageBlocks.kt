package format

import app.garvarex.data2.LlmMessage
import org.json.JSONObject

/** A message's text as a Messages-API content block: {"type": "text", "text": ...}. */
fun toContentBlock(message: LlmMessage): JSONObject =
    JSONObject().put("type", "text").put("text", message.text)

/**
 * A function call message as a Messages-API tool_use block: the call's id, its name and its
 * parameters as the input object (empty when it has none).
 */
fun toToolUseBlock(message: LlmMessage): JSONObject {
    val call = message.functionCall
    val input = JSONObject()
    call?.parameters?.forEach { (name, value) -> input.put(name, value) }
    return JSONObject()
        .put("type", "tool_use")
        .put("id", call?.id)
        .put("name", call?.name ?: message.name)
        .put("input", input)
}
