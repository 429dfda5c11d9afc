/*
 * Speech engine that turns text into audio through the OpenAI speech endpoint. It offers a fixed
 * language list and six fixed voices. The voices are built once into loadedVoices and reused
 * later, and voice callbacks are posted to the main scope. speak reads the key, organization and
 * model from remote strings, posts a JSON body, and passes the response to
 * OpenAiSpeechResponseHandler together with the start time, the text and the listener.
 */
package app.aichat

import android.util.Log
import app.elevenlabs.OpenAiSpeechResponseHandler
import app.garvarex.VoypApplication
import app.garvarex.data2.TtsVoice
import app.garvarex.speech.SpeechEngine
import app.garvarex.util.getRemoteString
import com.github.kittinunf.fuel.httpPost
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class OpenAiTtsService(val application: VoypApplication) : SpeechEngine {
    /**
     * This is empty until the first supported loadVoices call fills it, and it is then served for
     * every later language.
     */
    @JvmField val loadedVoices: ArrayList<TtsVoice> = ArrayList()
    /**
     * loadVoices matches these tags exactly, case included, and answers an empty list for anything
     * else.
     */
    private val supportedLanguages: List<String> = listOf(
        "af-ZA",
        "ar-SA",
        "ar-EG",
        "hy-AM",
        "az-AZ",
        "be-BY",
        "bs-BA",
        "bg-BG",
        "ca-ES",
        "zh-CN",
        "hr-HR",
        "cs-CZ",
        "da-DK",
        "nl-NL",
        "en-US",
        "et-EE",
        "fi-FI",
        "fr-FR",
        "gl-ES",
        "de-DE",
        "el-GR",
        "he-IL",
        "hi-IN",
        "hu-HU",
        "is-IS",
        "id-ID",
        "it-IT",
        "ja-JP",
        "kn-IN",
        "kk-KZ",
        "ko-KR",
        "lv-LV",
        "lt-LT",
        "mk-MK",
        "ms-MY",
        "mr-IN",
        "ne-NP",
        "no-NO",
        "fa-IR",
        "pl-PL",
        "pt-PT",
        "ro-RO",
        "ru-RU",
        "sr-RS",
        "sk-SK",
        "sl-SI",
        "es-ES",
        "sw-KE",
        "sv-SE",
        "ta-IN",
        "th-TH",
        "tr-TR",
        "uk-UA",
        "ur-PK",
        "ur-IN",
        "vi-VN")

    override fun getName(): String = "openai"

    /**
     * SpeechResampleContinuation treats this as the source rate and compares it with the call's
     * capture rate.
     */
    val sampleRate = 24000

    override fun openVoiceStream(voice: String, callback: (Any?, Any?) -> Any?) {
        // not supported
    }

    override fun isActive(): Boolean {
        return false
    }

    /**
     * The listener gets a fresh copy, so any changes it makes do not reach the internal list.
     */
    override fun loadLanguages(callback: (List<String>) -> Unit) {
        val supportedLanguages = ArrayList<String>()
        supportedLanguages.addAll(this.supportedLanguages)
        callback.invoke(supportedLanguages)
    }

    override fun loadVoices(language: String, callback: (List<TtsVoice>) -> Unit) {
        if (!supportedLanguages.contains(language)) {
            // Callbacks are launched on MainScope, so they run after loadVoices has returned, not
            // inside it.
            MainScope().launch { callback(emptyList()) }
            return
        }
        if (loadedVoices.isNotEmpty()) {
            // Cached voices are passed as a copy, while the first call below passes the cache list
            // itself.
            MainScope().launch { callback(ArrayList(loadedVoices)) }
            return
        }
        // Every voice is tagged en-US whatever language was asked for, so "de-DE" gets these same
        // six voices.
        val list = arrayOf(
            TtsVoice(
                "alloy",
                "Alloy",
                "en-US",
                "openai"
            ),
            TtsVoice(
                "echo",
                "Echo",
                "en-US",
                "openai"
            ),
            TtsVoice(
                "fable",
                "Fable",
                "en-US",
                "openai"
            ),
            TtsVoice(
                "onyx",
                "Onyx",
                "en-US",
                "openai"
            ),
            TtsVoice(
                "nova",
                "Nova",
                "en-US",
                "openai"
            ),
            TtsVoice(
                "shimmer",
                "Shimmer",
                "en-US",
                "openai"
            )
        )
        loadedVoices.addAll(list.toList())
        MainScope().launch { callback(loadedVoices) }
    }

    override fun speak(text: String, language: String, voice: String, listener: (ByteArray?) -> Unit) {
        // Without a remote OpenAI key the call returns at once and the listener is never called.
        val apiKey = getRemoteString("openai") ?: return
        val organizationId = getRemoteString("openai_organization")
        // The model falls back to "tts-1" when no remote value is set.
        val model = getRemoteString("openai_tts") ?: "tts-1"
        var request = (openAiBaseUrl() + "/v1/audio/speech").httpPost()
        request.header("Content-Type", "application/json")
        request.header("Authorization", "Bearer $apiKey")
        // The organization header is sent only for a non-blank id.
        if (organizationId != null && !organizationId.isBlank()) {
            request = request.header("OpenAI-Organization", organizationId)
        }
        // The voice is the voice id, such as "alloy", not its display name.
        val body = JSONObject().put("input", text).put("model", model).put("voice", voice)
        request = request.body(body.toString())
        Log.i("OpenAI", "OpenAI speak request: $text")
        val startMillis = System.currentTimeMillis()
        // The response is handled by OpenAiSpeechResponseHandler, which gets the start time for timing
        // logs.
        request.response(OpenAiSpeechResponseHandler(startMillis, this, text, listener))
    }
}
