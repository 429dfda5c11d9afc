/*
 * Finds text-to-speech languages and voices across four engines and speaks text with a chosen
 * voice. Voices are named "engine|voice". resolveVoiceAsync takes the engine part, loads the
 * available engines and hands the match to its callback, and speak builds on it. When the
 * tts_remote remote-config flag is on, language and voice lists come from the server after the
 * user's ID token is fetched. Otherwise they are gathered on an IO coroutine from the engines
 * reported by loadVoiceSources. When non-empty, the languages and cachedVoices lists answer later
 * calls without a new fetch.
 */
package app.garvarex.speech

import app.garvarex.VoypApplication
import app.garvarex.data2.TtsVoice
import app.garvarex.client.AccountRequestCallback
import app.garvarex.client.SubscriptionCheck
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.elevenlabs.ElevenLabsClient
import app.garvarex.async.BranchingLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import app.garvarex.client.PresetLambda
import kotlin.jvm.internal.Ref
import app.aichat.OpenAiTtsService
import aws.PollyTtsEngine
import app.garvarex.callbacks.PreferenceActionLambda

class TtsVoiceManager(val application: VoypApplication) {

    val elevenLabsEngine = ElevenLabsClient(application)
    val googleEngine = GoogleSpeechProvider(application)
    val pollyEngine = PollyTtsEngine(application)
    val openAiEngine = OpenAiTtsService(application)

    init {
        Json(builderAction = PresetLambda.CONFIGURE_JSON)
    }

    val languages = ArrayList<String>()

    val cachedVoices = ArrayList<TtsVoice>()

    /**
     * Collects the available speech providers, starting with the bundled one.
     */
    fun loadVoiceSources(callback: (List<SpeechEngine>) -> Any?) {
        val sources = arrayListOf<SpeechEngine>(googleEngine)
        val billingManager = application.billingManager
        billingManager.ensureConfigured(SubscriptionCheck(PreferenceActionLambda(sources, 12, this, callback), billingManager))
    }

    fun loadLanguages(callback: (List<String>) -> Unit) {
        // A non-empty cache is returned as it is; an empty one leads to a new fetch on every call.
        if (languages.isNotEmpty()) {
            callback(languages)
            return
        }
        // if the remote config to use the backend is enabled, use it
        if (FirebaseRemoteConfig.getInstance().getBoolean("tts_remote")) {
            val client = application.voypClient
            val voicesCallback = LanguagesVoicesLambda(callback, this)
            val currentUser = FirebaseAuth.getInstance().currentUser
            // With no signed-in user, the method returns and the callback is never called.
            val idToken = currentUser?.getIdToken(false) ?: return
            idToken.addOnCompleteListener(AccountRequestCallback(client, voicesCallback, 2))
            return
        }

        // otherwise load the voices locally
        val voices = LinkedHashSet<String>()
        MainScope().launch(Dispatchers.IO, block = voiceFetchCoroutine(this, voices, callback))
    }

    fun loadVoicesForLanguage(language: String, callback: (List<TtsVoice>) -> Unit) {
        if (cachedVoices.isNotEmpty()) {
            // The cache holds voices of every language, so a language with none yields an empty
            // list, e.g. "de" when only "en" voices are cached.
            callback(cachedVoices.filter { voice -> voice.language == language })
            return
        }
        // if the remote config to use the backend is enabled, use it
        if (FirebaseRemoteConfig.getInstance().getBoolean("tts_remote")) {
            val client = application.voypClient
            val voicesCallback = VoiceFetchLambda(callback as (Any?) -> Unit, this, language, 1)
            val currentUser = FirebaseAuth.getInstance().currentUser
            // As in loadLanguages, with no signed-in user the callback never runs.
            val idToken = currentUser?.getIdToken(false) ?: return
            idToken.addOnCompleteListener(AccountRequestCallback(client, voicesCallback, 2))
            return
        }

        // otherwise load the voices locally
        val voices = LinkedHashSet<TtsVoice>()
        MainScope().launch(Dispatchers.IO) {
            val firstCounter = Ref.IntRef()
            val secondCounter = Ref.IntRef()
            loadVoiceSources(BranchingLambda(4, secondCounter, firstCounter, language, voices, callback))
        }
    }

    fun resolveVoiceAsync(voiceName: String, callback: (SpeechEngine?) -> Unit) {
        val parts = voiceName.split('|')
        // A name without exactly one '|', such as "alloy" or "a|b|c", falls back to the Google
        // engine.
        if (parts.size != 2) {
            callback(googleEngine)
            return
        }
        val providerName = parts[0]
        // Only the engine part, e.g. "x" from "x|y", is used to pick the engine.
        loadVoiceSources(VoiceFetchLambda(callback as (Any?) -> Unit, this, providerName, 0))
    }

    /**
     * Speaks text with the stored "engine|voice": once the engine is found, BranchingLambda case 5
     * synthesizes through it, or through the server when tts_remote is on.
     */
    fun speak(text: String, language: String, voice: String, callback: (ByteArray?) -> Unit) {
        resolveVoiceAsync(voice, BranchingLambda(5, voice, this, text, language, callback) as (SpeechEngine?) -> Unit)
    }

    fun stripLanguagePrefix(voiceName: String): String = stripLanguagePrefix(this, voiceName)

    companion object {
        @JvmStatic
        fun stripLanguagePrefix(self: TtsVoiceManager, voiceName: String): String {
            val split = voiceName.split('|')
            return if (split.size != 2) {
                voiceName
            } else split[1]

        }
    }
}
