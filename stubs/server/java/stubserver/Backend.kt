// Stand-in for the app's own server: the /api/... routes, in memory, per signed-in user. Every
// route needs the bearer token of the sign-in stand-in ("stub-token:" + uid) and answers 401
// without one.
package stubserver

import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Serves the /api routes from memory. `handle` takes the uid after the stub-token prefix, then
 * fetches or creates that user's Account, which starts as the seed profile with the uid added and
 * the seed menu. It then picks a route by the full path or by the path's parts after /api/, and
 * the first match wins. Profiles, menus, saved calls and verification codes live only in this
 * Backend's maps. A deleted account therefore comes back from the seed on its next request. A call
 * saved under /api/calls/<id>/messages keeps its stored time when the app sends none. Calls are
 * listed newest first, with times read as ISO instants or as epoch milliseconds, and as 0
 * otherwise. Numbers, places, terms and voices come straight from the seed. Completions, speech
 * and translation are handed to LlmStandIns, Audio and Translation.
 */
class Backend(private val seed: JsonObject) {
    class Account(var profile: JsonObject, var menu: JsonArray) {
        val calls = ConcurrentHashMap<String, JsonObject>()
        val codes = ConcurrentHashMap<String, String>()
    }

    val accounts = ConcurrentHashMap<String, Account>()

    private fun account(uid: String) = accounts.getOrPut(uid) {
        Account(JsonObject(seed["profile"]!!.jsonObject + mapOf("uid" to JsonPrimitive(uid))), seed["menu"]!!.jsonArray)
    }

    private fun JsonElement?.str(): String? = (this as? JsonPrimitive)?.contentOrNull

    fun handle(call: StubServer.Call) {
        val token = call.header("Authorization")?.removePrefix("Bearer ")
        if (token == null || !token.startsWith(TOKEN_PREFIX)) return call.text("unauthorized", 401)
        val uid = token.removePrefix(TOKEN_PREFIX)
        val user = account(uid)
        val parts = call.path.removePrefix("/api/").split("/")
        when {
            call.path == "/api/profile" && call.method == "GET" -> call.json(buildJsonObject { put("user", user.profile) })
            call.path == "/api/profile" -> {
                val update = call.json.filterValues { it !is JsonNull }
                user.profile = JsonObject(user.profile + update + mapOf("uid" to JsonPrimitive(uid)))
                call.json(buildJsonObject { put("user", user.profile) })
            }
            call.path == "/api/account/delete" -> {
                accounts.remove(uid)
                call.json(buildJsonObject { put("deleted", true) })
            }
            call.path == "/api/account/menu" && call.method == "GET" -> call.json(buildJsonObject { put("menu", user.menu) })
            call.path == "/api/account/menu" -> {
                user.menu = call.json["menu"]?.jsonArray ?: JsonArray(emptyList())
                call.json(buildJsonObject { put("menu", user.menu) })
            }
            call.path == "/api/calls" -> call.json(buildJsonObject { put("calls", calls(user, call.query)) })
            parts[0] == "calls" && parts.size == 2 -> call.json(buildJsonObject { put("call", user.calls[parts[1]] ?: JsonNull) })
            parts[0] == "calls" && parts.getOrNull(2) == "delete" ->
                call.json(buildJsonObject { put("deleted", if (user.calls.remove(parts[1]) != null) 1 else 0) })
            parts[0] == "calls" && parts.getOrNull(2) == "messages" -> {
                val sent = call.json
                // The app sends the transcript with no time: the server stamps the call once.
                val time = sent["time"].str().takeUnless { it.isNullOrBlank() } ?: user.calls[parts[1]]?.get("time").str() ?: Instant.now().toString()
                user.calls[parts[1]] = JsonObject(sent + mapOf("uid" to JsonPrimitive(uid), "time" to JsonPrimitive(time)))
                call.json(buildJsonObject { put("error", JsonNull) })
            }
            parts[0] == "numbers" -> call.json(buildJsonObject { put("numbers", numbers(parts[1], call.query["city"] ?: "")) })
            call.path.startsWith("/api/twilio/add/") -> {
                val number = parts[2]
                val known = seed["numbers"]!!.jsonArray.map { it.jsonObject }.firstOrNull { it["number"].str() == number }
                if (known == null) return call.json(buildJsonObject { put("error", "number $number is not available") })
                val owned = (user.profile["numbers"] as? JsonArray ?: JsonArray(emptyList())) + buildJsonObject {
                    put("number", number); put("provider", known["provider"] ?: JsonNull); put("providerId", known["sid"] ?: JsonNull)
                }
                user.profile = JsonObject(user.profile + mapOf("numbers" to JsonArray(owned), "number" to JsonPrimitive(number)))
                call.json(buildJsonObject { put("error", JsonNull) })
            }
            call.path.startsWith("/api/twilio/verify/") -> {
                val code = (100000 + Math.floorMod(parts[2].hashCode() * 31 + uid.hashCode(), 900000)).toString()
                user.codes[parts[2]] = code
                call.json(buildJsonObject { put("code", code) })
            }
            call.path == "/api/twilio/token" -> {
                val ttl = call.query["ttl"]?.toLongOrNull() ?: 3600
                call.text("voice-token:$uid:${Instant.now().epochSecond + ttl}")
            }
            call.path == "/api/place/search" -> {
                val place = call.query["place"].orEmpty().lowercase()
                val location = call.query["location"].orEmpty().lowercase()
                val found = places().firstOrNull { it.text("name").contains(place) && it.text("formatted_address").contains(location) }
                    ?: places().firstOrNull { it.text("name").contains(place) }
                call.json(buildJsonObject { if (found != null) put("place", found) else put("error", "no place found") })
            }
            call.path == "/api/places/search" -> {
                val words = call.query["query"].orEmpty().lowercase().split(" ").filter { it.isNotBlank() }
                call.json(buildJsonObject {
                    put("places", JsonArray(places().filter { p -> words.any { w -> p.toString().lowercase().contains(w) } }))
                })
            }
            parts[0] == "place" -> {
                val found = places().firstOrNull { it["number"].str() == parts[1] }
                call.json(buildJsonObject { if (found != null) put("place", found) else put("error", "no place for ${parts[1]}") })
            }
            call.path == "/api/terms" -> call.json(buildJsonObject { put("terms", seed["terms"]!!) })
            call.path == "/api/voices" -> call.json(buildJsonObject {
                put("voices", seed["voices"]!!)
                put("languages", JsonArray(seed["voices"]!!.jsonArray.map { it.jsonObject["language"]!! }.distinct()))
            })
            call.path == "/api/prompt" -> call.json(buildJsonObject { put("prompt", prompt(user, call.json)) })
            call.path == "/api/prompt/context" -> call.json(buildJsonObject { put("prompt", contextPrompt(user, call.json)) })
            parts[0] == "translate" -> call.json(buildJsonObject { put("text", Translation.translate(call.text, parts.last())) })
            call.path == "/api/say" -> {
                val request = call.json
                call.send(200, Audio.speech(request["text"].str().orEmpty(), request["sampleRate"].str()?.toIntOrNull() ?: 16000), "audio/wav")
            }
            call.path == "/api/complete" -> {
                val request = call.json
                val messages = request["messages"]?.jsonArray.orEmpty().map { it.jsonObject }
                val text = messages.lastOrNull { it["role"].str() == "user" }?.get("content").str()
                val tools = request["functions"]?.jsonArray.orEmpty().map { f ->
                    LlmStandIns.Tool(f.jsonObject["name"].str()!!, f.jsonObject["parameters"]?.jsonObject?.get("properties")?.jsonObject.orEmpty()
                        .mapValues { (_, p) -> (p as? JsonObject)?.get("type").str() ?: "string" })
                }
                val result = messages.lastOrNull()?.takeIf { it["role"].str() == "function_response" }?.get("content").str()
                val toolCall = if (result == null) LlmStandIns.toolCall(text, tools) else null
                call.json(buildJsonObject {
                    if (result != null) put("response", LlmStandIns.resultReply(result))
                    else if (toolCall == null) put("response", LlmStandIns.reply(text))
                    else put("function", buildJsonObject { put("name", toolCall.name); put("id", toolCall.id); put("arguments", toolCall.arguments) })
                })
            }
            call.path == "/api/complete/stream" -> {
                val messages = call.json["messages"]?.jsonArray.orEmpty().map { it.jsonObject }
                // The stream carries a tool's result as an assistant message: one that ends the conversation is answered.
                val last = messages.lastOrNull()
                val reply = if (last?.get("role").str() == "assistant") LlmStandIns.resultReply(last?.get("content").str())
                else LlmStandIns.reply(messages.lastOrNull { it["role"].str() == "user" }?.get("content").str())
                val lines = reply.split(" ").mapIndexed { i, w -> buildJsonObject { put("content", if (i == 0) w else " $w") }.toString() }
                call.text(lines.joinToString("\n") + "\n", type = "application/x-ndjson")
            }
            else -> call.text("no route ${call.method} ${call.path}", 404)
        }
    }

    private fun JsonObject.text(key: String) = this[key].str().orEmpty().lowercase()

    private fun places() = seed["places"]!!.jsonArray.map { it.jsonObject }

    /** Newest first; before and after are epoch milliseconds, absent, empty or 0 when unset. */
    private fun calls(user: Account, query: Map<String, String>): JsonArray {
        val before = query["before"]?.toLongOrNull()?.takeIf { it > 0 }
        val after = query["after"]?.toLongOrNull()?.takeIf { it > 0 }
        val limit = query["limit"]?.toIntOrNull() ?: 50
        return JsonArray(user.calls.values.sortedByDescending { millis(it) }
            .filter { (before == null || millis(it) < before) && (after == null || millis(it) > after) }
            .take(limit))
    }

    private fun millis(call: JsonObject): Long =
        runCatching { Instant.parse(call["time"].str()).toEpochMilli() }.getOrElse { call["time"].str()?.toLongOrNull() ?: 0 }

    private fun numbers(country: String, city: String) = buildJsonArray {
        seed["numbers"]!!.jsonArray.map { it.jsonObject }
            .filter { it["isoCountry"].str() == country && it.text("locality").contains(city.lowercase()) }
            .forEach { add(it) }
    }

    private fun prompt(user: Account, context: JsonObject): String {
        val name = user.profile["name"].str() ?: "the user"
        val assistant = user.profile["assistant"].str() ?: "an assistant"
        val language = context["language"].str().orEmpty()
        return buildString {
            append("You are $assistant, calling ${context["number"].str()} on behalf of $name. ")
            append("$name's instruction is: \"${context["context"].str()}\". ")
            if (context["contact_details"].str() == "true") user.profile["email"].str()?.let { append("$name's email is $it. ") }
            if (language.isNotEmpty() && !language.startsWith("en")) append("Reply in $language. ")
            if (context["copilot"].str() == "true") append("Ask $name when you need more details. ")
        }.trim()
    }

    private fun contextPrompt(user: Account, context: JsonObject): String {
        val name = user.profile["name"].str() ?: "the user"
        return "Help $name prepare a phone call to ${context["number"].str()}. Ask what the call is about, " +
            "then call make_call with the number and the context. Language: ${context["language"].str()}."
    }

    companion object {
        const val TOKEN_PREFIX = "stub-token:"
    }
}
