package app.garvarex.speech

import app.garvarex.VoypApplication
import app.garvarex.data.TtsVoice
import app.garvarex.client.AccountRequestCallback
import app.garvarex.client.SubscriptionCheck
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.elevenlabs.ElevenLabsClient
import app.garvarex.async.BranchingLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import names.GenderNames
import app.aichat.OpenAiTtsService
import aws.PollyTtsEngine
import sources.VoiceSourcesLambda

class TtsVoiceManager(val application: VoypApplication) {

    val platformVoices = ElevenLabsClient(application)
    val bundledVoices = GoogleSpeechProvider(application)
    val downloadedVoices = PollyTtsEngine(application)
    val voiceStore = OpenAiTtsService(application)

    init {
        l3.I_2.a(GenderNames.INSTANCE)
    }

    val allVoices = ArrayList<TtsVoice>()

    val cachedVoices = ArrayList<TtsVoice>()

    /**
     * Collects the available speech providers, starting with the bundled one.
     */
    fun loadVoiceSources(callback: (List<SpeechProvider>) -> Unit) {
        val sources = arrayListOf<SpeechProvider>(bundledVoices)
        val billingManager = application.billingManager
        billingManager.start(SubscriptionCheck(VoiceSourcesLambda(sources, 12, this, callback), billingManager))
    }

    fun loadAllVoices(callback: (List<TtsVoice>) -> Unit) {
        if (allVoices.isNotEmpty()) {
            callback(allVoices)
            return
        }
        // if the remote config to use the backend is enabled, use it
        if (FirebaseRemoteConfig.getInstance().getBoolean("tts_remote")) {
            val client = application.authRepository
            val voicesCallback = LanguagesVoicesLambda(callback, this)
            val currentUser = FirebaseAuth.getInstance().currentUser
            val idToken = currentUser?.getIdToken(false) ?: return
            idToken.addOnCompleteListener(AccountRequestCallback(client, voicesCallback, 2))
            return
        }

        // otherwise load the voices locally
        val voices = LinkedHashSet<TtsVoice>()
        MainScope().launch(Dispatchers.IO, block = VoiceFetchCoroutine(this, voices, callback, null))
    }

    fun loadVoicesForLanguage(language: String, callback: (List<TtsVoice>) -> Unit) {
        if (cachedVoices.isNotEmpty()) {
            callback(cachedVoices.filter { voice -> voice.language == language })
            return
        }
        // if the remote config to use the backend is enabled, use it
        if (FirebaseRemoteConfig.getInstance().getBoolean("tts_remote")) {
            val client = application.authRepository
            val voicesCallback = VoiceFetchLambda(callback, this, language, 1)
            val currentUser = FirebaseAuth.getInstance().currentUser
            val idToken = currentUser?.getIdToken(false) ?: return
            idToken.addOnCompleteListener(AccountRequestCallback(client, voicesCallback, 2))
            return
        }

        // otherwise load the voices locally
        val voices = LinkedHashSet<TtsVoice>()
        MainScope().launch(Dispatchers.IO) {
            val firstCounter = kotlin.jvm.internal.E_2(0)
            val secondCounter = kotlin.jvm.internal.E_2(0)
            loadVoiceSources(BranchingLambda(4, secondCounter, firstCounter, language, voices, callback))
        }
    }

    fun resolveVoiceAsync(voiceName: String, callback: (SpeechProvider?) -> Unit) {
        val parts = voiceName.split(*charArrayOf())
        if (parts.size != 2) {
            callback(bundledVoices)
            return
        }
        val providerName = parts[0]
        loadVoiceSources(VoiceFetchLambda(callback, this, providerName, 0))
    }

    companion object {
        @JvmStatic
        fun stripLanguagePrefix(self: TtsVoiceManager, voiceName: String): String {
            val split = voiceName.split(*charArrayOf())
            return if (split.size != 2) {
                voiceName
            } else split[1]

        }
    }
}
