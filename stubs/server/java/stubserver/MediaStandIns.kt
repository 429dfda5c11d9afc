// Plain stand-ins for the voice and network services: ElevenLabs (models, voices, text-to-speech and
// its websocket stream), AWS Polly (voices and synthesis) and the speed-test servers (list,
// download, upload).
package stubserver

import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class MediaStandIns(private val server: StubServer) {
    fun handles(call: StubServer.Call) = call.path.startsWith("/v1/models") || call.path.startsWith("/v1/voices") ||
        call.path.startsWith("/v1/text-to-speech/") || call.path == "/v1/speech" || call.path.startsWith("/speedtest/")

    private val languages = listOf("en" to "en-US", "fr" to "fr-FR", "de" to "de-DE", "es" to "es-ES")

    fun handle(call: StubServer.Call) {
        val elevenLabs = call.header("xi-api-key") != null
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
            call.path == "/v1/voices" && elevenLabs -> call.json(buildJsonObject {
                putJsonArray("voices") {
                    listOf("Rachel", "Adam").forEachIndexed { i, name ->
                        add(buildJsonObject {
                            put("voice_id", "voice$i"); put("name", name)
                            putJsonArray("verified_languages") {
                                languages.forEach { (language, locale) -> add(buildJsonObject { put("language", language); put("locale", locale) }) }
                            }
                        })
                    }
                }
            })
            call.path.endsWith("/stream-input") -> call.webSocket(ElevenLabsStream(sampleRate(call.query["output_format"], 16000)))
            call.path.startsWith("/v1/text-to-speech/") ->
                call.send(200, Audio.speech(call.json["text"]?.jsonPrimitive?.contentOrNull.orEmpty(), 44100), "audio/wav")
            // AWS Polly's REST API: DescribeVoices and SynthesizeSpeech.
            call.path == "/v1/voices" -> call.json(buildJsonObject {
                putJsonArray("Voices") {
                    listOf(Triple("en-US", "Joanna", "Female"), Triple("en-US", "Matthew", "Male"), Triple("fr-FR", "Lea", "Female"))
                        .filter { call.query["LanguageCode"].isNullOrEmpty() || it.first == call.query["LanguageCode"] }
                        .forEach { (language, name, gender) ->
                            add(buildJsonObject {
                                // LanguageName repeats the code here, where Polly gives a readable
                                // name such as US English.
                                put("Id", name); put("Name", name); put("Gender", gender); put("LanguageCode", language); put("LanguageName", language)
                                putJsonArray("SupportedEngines") { add(JsonPrimitive("standard")) }
                            })
                        }
                }
            })
            call.path == "/v1/speech" -> {
                val request = call.json
                val rate = request["SampleRate"]?.jsonPrimitive?.contentOrNull?.toIntOrNull() ?: 16000
                val pcm = Audio.pcm(request["Text"]?.jsonPrimitive?.contentOrNull.orEmpty(), rate)
                // Any OutputFormat other than pcm gets WAV here, a format Polly never returns; it
                // gives mp3 or ogg_vorbis for those.
                if (request["OutputFormat"]?.jsonPrimitive?.contentOrNull == "pcm") call.send(200, pcm, "audio/pcm")
                else call.send(200, Audio.wav(pcm, rate), "audio/wav")
            }
            call.path == "/speedtest/servers.xml" -> {
                val host = "127.0.0.1:${server.port}"
                call.text("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n<servers>\n" +
                    "<server url=\"http://$host/speedtest/upload.php\" lat=\"0\" lon=\"0\" name=\"Loopback\" country=\"Local\" " +
                    "cc=\"LO\" sponsor=\"Stand-in\" id=\"1\" host=\"$host\"/>\n</servers>\n</settings>\n", type = "application/xml")
            }
            call.path.startsWith("/speedtest/upload") -> call.text("size=${call.body.size}")
            // random350x350.jpg and its kin: a body whose size follows the named picture.
            call.path.startsWith("/speedtest/random") -> {
                val (width, height) = Regex("(\\d+)x(\\d+)").find(call.path)?.destructured?.let { (w, h) -> w.toInt() to h.toInt() } ?: (1000 to 1000)
                val size = width * height * 2
                call.send(200, ByteArray(size) { (it % 251).toByte() }, "application/octet-stream")
            }
            else -> call.text("no route ${call.method} ${call.path}", 404)
        }
    }

    /** "pcm_16000" -> 16000. */
    private fun sampleRate(format: String?, default: Int) = format?.substringAfter("pcm_", "")?.toIntOrNull() ?: default

    /** ElevenLabs' input stream: each text frame is answered with its audio; an empty text ends the stream. */
    private class ElevenLabsStream(val sampleRate: Int) : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val frame = Json.parseToJsonElement(text).jsonObject
            val words = frame["text"]?.jsonPrimitive?.contentOrNull.orEmpty()
            if (words.isEmpty()) {
                webSocket.send(buildJsonObject { put("isFinal", true) }.toString())
                webSocket.close(1000, null)
            } else if (words.isNotBlank()) {
                // Each text frame is spoken at once and always as raw PCM, while ElevenLabs
                // buffers incoming text before generating and encodes the audio as output_format
                // asks.
                val audio = Base64.getEncoder().encodeToString(Audio.pcm(words.trim(), sampleRate))
                webSocket.send(buildJsonObject { put("audio", audio); put("isFinal", false) }.toString())
            }
        }
    }
}
