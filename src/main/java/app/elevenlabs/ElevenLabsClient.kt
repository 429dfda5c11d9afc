/*
 * Implements the speech engine against the ElevenLabs HTTP API, with the key, host and model read
 * through getRemoteString. speak posts text, then passes the returned audio through AudioConverter
 * and ResampleTask to the listener. loadLanguages fetches the models and lets
 * ModelLanguagesCollector fill languages, and loadVoices fetches voices once and keeps them in
 * cache. loadVoices answers an empty list until loadLanguages has filled languages, so the calls
 * need that order. Both lists are written on the main scope, and most results reach callers there
 * too.
 */
package app.elevenlabs

import android.util.Log
import app.garvarex.VoypApplication
import app.garvarex.audio.AudioConverter
import app.garvarex.speech.SpeechEngine
import app.garvarex.util.getRemoteBoolean
import app.garvarex.util.getRemoteString
import app.garvarex.util.logError
import app.garvarex.data2.TtsVoice
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.json.JSONObject

class ElevenLabsClient : SpeechEngine {
    /**
     * Unknown keys are skipped, so response fields not declared in the serialized classes don't
     * fail decoding of voices or models.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
    /**
     * Rate assumed for converted ElevenLabs audio. ResampleTask compares it with the device
     * rate.
     */
    val sampleRate: Int = 44100
    val app: VoypApplication
    /**
     * Sent as model_id with each speak request, and matched by ModelLanguagesCollector against
     * each listed model to choose whose languages are collected.
     */
    val modelId: String
    
    /**
     * Filled by ModelLanguagesCollector. When non-empty, loadLanguages answers without a request and
     * loadVoices accepts these tags.
     */
    val languages = ArrayList<String>()
    /**
     * Filled on the first successful voices fetch. Later loadVoices calls only filter it, with no
     * new request.
     */
    val cache = ArrayList<ElevenLabsVoice>()

    constructor(app: VoypApplication) {
        this.app = app
        // With no remote value the model falls back to eleven_multilingual_v2.
        this.modelId = getRemoteString("elevenlabs_model") ?: "eleven_multilingual_v2"
    }

    override fun speak(text: String, language: String, voice: String, listener: (ByteArray?) -> Unit) {
        // Without a key the method returns at once and the listener is never called; loadVoices
        // and loadLanguages do the same.
        val apiKey = getRemoteString("elevenlabs_key") ?: return
        // The voice goes into the path as given, and the latency value is read as a long from
        // Remote Config.
        val url = host() + "/v1/text-to-speech/" + voice +
                "?optimize_streaming_latency=" + FirebaseRemoteConfig.getInstance().getLong("elevenlabs_optimize_streaming_latency")

        val request = url.httpPost()
        request.header("Content-Type", "application/json")
        request.header("Accept", "audio/mpeg")
        request.header("xi-api-key", apiKey)

        val json = JSONObject()
        json.put("text", text)
        json.put("model_id", modelId)

        request.body(json.toString())

        Log.i("ElevenLabs", "ElevenLabs speak request: $text")
        val startTime = System.currentTimeMillis()

        // res.get() throws on a failed request, so network and HTTP errors land in the catch below
        // and reach the listener as null.
        request.response { request, response, res ->
            val timer = Ref.LongRef()
            timer.element = System.currentTimeMillis()

            Log.i("ElevenLabs", "ElevenLabs speak request done in ${timer.element - startTime}ms")

            try {
                val audio = res.get()
                // Empty audio is logged, and the listener gets null on the main scope.
                if (audio.size == 0) {
                    Log.w("ElevenLabs", "Invalid elevenlabs response")
                    MainScope().launch { listener(null) }
                } else {
                    // The converted audio goes to ResampleTask on the main scope, which matches it
                    // to the capture rate before the listener gets it.
                    AudioConverter.convert(app, audio) { converted ->
                        MainScope().launch {
                            ResampleTask(timer, startTime, this@ElevenLabsClient, converted, listener).run()
                        }
                    }
                }
            } catch (exception: Exception) {
                Log.e("ElevenLabs", "ElevenLabs speak error", exception)
                MainScope().launch { listener(null) }
            }
        }
    }

    override fun loadVoices(language: String, callback: (List<TtsVoice>) -> Unit) {
        // Any language not yet collected gets an empty list, including every language before
        // loadLanguages has filled the list.
        if (!languages.contains(language)) {
            MainScope().launch { callback(emptyList()) }
            return
        }

        // Example: with cache holding voices for en-US and de-DE, a call for de-DE answers only
        // the voices whose languages include de-DE, each built by toTtsVoice for that tag.
        if (cache.isNotEmpty()) {
            MainScope().launch { callback(cache.filter { language in it.languages }.map { it.toTtsVoice(language) }) }
        } else {
            val apiKey = getRemoteString("elevenlabs_key") ?: return
            val request = "${host()}/v1/voices".httpGet()
            request.header("Accept", "application/json")
            request.header("xi-api-key", apiKey)

            Log.i("ElevenLabs", "ElevenLabs voices request")
            val startTime = System.currentTimeMillis()
            request.responseString { request, response, res ->
                Log.i("ElevenLabs", "ElevenLabs voices request done in ${System.currentTimeMillis() - startTime}ms")
                try {
                    // A failed request or a body that doesn't decode ends in the catch, which
                    // answers an empty list and leaves cache empty, so the next call fetches
                    // again.
                    val voices = json.decodeFromString(ElevenLabsVoicesResponse.serializer(), res.get())
                    MainScope().launch {
                        // The cache is written on the main scope, like the read in the branch
                        // above. Requests that overlap answer the same list, so only the first fills it.
                        if (cache.isEmpty()) cache.addAll(voices.voices)
                        callback(cache.filter { language in it.languages }.map { it.toTtsVoice(language) })
                    }
                } catch (exception: Exception) {
                    Log.e("ElevenLabs", "ElevenLabs voices error", exception)
                    MainScope().launch { callback(emptyList()) }
                }
            }
        }
    }

    override fun loadLanguages(callback: (List<String>) -> Unit) {
        if (languages.isNotEmpty()) {
            // This branch calls back at once on the caller's thread and passes the client's own
            // list, not a copy.
            callback.invoke(languages)
        } else {
            val apiKey = getRemoteString("elevenlabs_key") ?: return
            val request = "${host()}/v1/models".httpGet()
            request.header("Accept", "application/json")
            request.header("xi-api-key", apiKey)

            Log.i("ElevenLabs", "ElevenLabs models request")
            val startTime = System.currentTimeMillis()

            request.responseString { request, response, res ->
                Log.i(
                    "ElevenLabs", "ElevenLabs models request done in ${
                    System.currentTimeMillis() - startTime
                    }ms"
                )

                try {
                    // The body must be a JSON array of models; anything else throws, and the
                    // callback gets an empty list.
                    val models = json.decodeFromString(
                        ListSerializer(ElevenLabsModel.serializer()),
                        res.get()
                    )
                    MainScope().launch {
                        // The collector appends to languages on the main scope and calls back
                        // itself.
                        ModelLanguagesCollector(models, this@ElevenLabsClient, callback).run()
                    }
                } catch (exception: Exception) {
                    Log.e("ElevenLabs", "ElevenLabs model error", exception)
                    MainScope().launch { callback(emptyList()) }
                }
            }
        }
    }

    /**
     * Streaming needs both the subscription and the remote flag.
     */
    override fun isActive(): Boolean = app.billingManager.isSubscribed && getRemoteBoolean("elevenlabs_streaming")

    /**
     * The capture sample rate is passed for both rate arguments of the socket client.
     */
    override fun openVoiceStream(voice: String, listener: (Any?, Any?) -> Any?) {
        try {
            val client = ElevenLabsWebsocketClient(
                voice,
                app.callManager.twilioManager.getCaptureSampleRate(),
                app.callManager.twilioManager.getCaptureSampleRate()
            )
            client.audioOut?.flush()
            // stream runs on the IO dispatcher; exceptions it throws there fall outside this try,
            // which covers only building the client and the flush.
            MainScope().launch(Dispatchers.IO) { client.stream(listener) }
        } catch (exception: Exception) {
            app.logError(exception)
            Log.w("ElevenLabs", "ElevenLabs socket error", exception)
        }
    }

    override fun getName(): String {
        return "elevenlabs"
    }

    companion object {
        /** Base URL of the API, from the Remote Config value elevenlabs_host. */
        fun host(): String = getRemoteString("elevenlabs_host") ?: "https://api.elevenlabs.io"
    }
}
