// Translation stand-in: marks every text of a JSON document (or a plain text) with the target
// language; English targets come back unchanged.
package stubserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object Translation {
    fun translate(body: String, language: String): String {
        if (language.startsWith("en")) return body
        val document = runCatching { Json.parseToJsonElement(body) }.getOrNull() ?: return "[$language] $body"
        return translate(document, language).toString()
    }

    private fun translate(element: JsonElement, language: String): JsonElement = when (element) {
        is JsonObject -> JsonObject(element.mapValues { translate(it.value, language) })
        is JsonArray -> JsonArray(element.map { translate(it, language) })
        is JsonPrimitive -> if (element.isString) JsonPrimitive("[$language] ${element.content}") else element
    }
}
