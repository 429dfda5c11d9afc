// Plain stand-ins for the voice and network services: ElevenLabs (models, voices,
// text-to-speech) and the speed-test servers (list, download, upload).
package stubserver

import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class MediaStandIns(private val server: StubServer) {
    fun handles(call: StubServer.Call) = call.path.startsWith("/v1/models") || call.path.startsWith("/v1/voices") ||
        call.path.startsWith("/v1/text-to-speech/") || call.path.startsWith("/speedtest/")

    fun handle(call: StubServer.Call) {
        when {
            call.path == "/v1/models" -> call.json(buildJsonArray {
                add(buildJsonObject {
                    put("model_id", "eleven_multilingual_v2"); put("name", "Multilingual v2")
                    putJsonArray("languages") {
                        listOf("en" to "English", "fr" to "French", "de" to "German", "es" to "Spanish").forEach { (id, name) ->
                            add(buildJsonObject { put("language_id", id); put("name", name) })
                        }
                    }
                })
            })
            call.path == "/v1/voices" -> call.json(buildJsonObject {
                putJsonArray("voices") {
                    listOf("Rachel" to "female", "Adam" to "male").forEachIndexed { i, (name, gender) ->
                        add(buildJsonObject {
                            put("voice_id", "voice$i"); put("name", name)
                            putJsonObject("labels") { put("gender", gender) }
                            putJsonArray("languages") { listOf("en", "fr", "de", "es").forEach { add(kotlinx.serialization.json.JsonPrimitive(it)) } }
                        })
                    }
                }
            })
            call.path.startsWith("/v1/text-to-speech/") ->
                call.send(200, Audio.speech(call.json["text"]?.jsonPrimitive?.contentOrNull.orEmpty(), 22050), "audio/wav")
            call.path == "/speedtest/servers.xml" -> {
                val host = "127.0.0.1:${server.port}"
                call.text("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n<servers>\n" +
                    "<server url=\"http://$host/speedtest/upload.php\" lat=\"0\" lon=\"0\" name=\"Loopback\" country=\"Local\" " +
                    "cc=\"LO\" sponsor=\"Stand-in\" id=\"1\" host=\"$host\"/>\n</servers>\n</settings>\n", type = "application/xml")
            }
            call.path.startsWith("/speedtest/upload") -> call.text("size=${call.body.size}")
            call.path.startsWith("/speedtest/download") -> {
                val size = call.query["size"]?.toIntOrNull() ?: 1_000_000
                call.send(200, ByteArray(size) { (it % 251).toByte() }, "application/octet-stream")
            }
            else -> call.text("no route ${call.method} ${call.path}", 404)
        }
    }
}
