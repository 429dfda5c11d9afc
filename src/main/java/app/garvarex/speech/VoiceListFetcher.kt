package app.garvarex.speech

import android.util.Log
import app.garvarex.data2.TtsVoice
import com.google.cloud.texttospeech.v1.ListVoicesRequest
import com.google.cloud.texttospeech.v1.ListVoicesResponse
import com.google.cloud.texttospeech.v1.SsmlVoiceGender
import com.google.cloud.texttospeech.v1.TextToSpeechClient
import com.google.cloud.texttospeech.v1.Voice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.garvarex.util.logError

/**
 * Runs as a coroutine body. It lists the client's voices, rebuilds the provider's language and voice
 * lists, then posts the language codes to the callback on the main scope.
 */
class VoiceListFetcher(
    val client: TextToSpeechClient?,
    val callback: (List<String>) -> Unit,
    val provider: GoogleSpeechProvider
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var langs: MutableList<String> = ArrayList<String>()
        try {
            // With no client, the callback gets an empty list at once and the launch at the end is
            // skipped.
            if (client == null) {
                Log.w("GoogleSpeech", "Can't create text to speech client!!!")
                callback(emptyList())
                return
            }
            val response: ListVoicesResponse = client.listVoices(ListVoicesRequest.getDefaultInstance())

            // Both provider lists are cleared and refilled while the provider's lock is held.
            synchronized(this.provider) {
                this.provider.languages.clear()
                val iterator = response.getVoicesList().iterator()
                while (iterator.hasNext()) {
                    val langCodes = iterator.next().getLanguageCodesList()
                    val langsIterator = langCodes.iterator()
                    while (langsIterator.hasNext()) {
                        val lang = langsIterator.next()
                        // Keeps first-seen order and drops codes repeated across voices.
                        if (!langs.contains(lang)) {
                            langs.add(lang)
                        }
                    }
                }

                this.provider.languages.addAll(langs)
                val keptVoices =
                    mutableListOf<Voice>()
                keptVoices.addAll(response.getVoicesList())
                val codes = this.provider.languages.iterator()
                while (codes.hasNext()) {
                    val langCode = codes.next()
                    val languageVoices =
                        mutableListOf<Voice>()
                    for (candidate in keptVoices) {
                        if (candidate.getLanguageCodesList().contains(langCode)) {
                            languageVoices.add(candidate)
                        }
                    }
                    // Where a language has any non-Standard voice, its Standard voices are dropped
                    var hasNonStandard = false
                    for (voice in languageVoices) {
                        // The match is case-sensitive, so a name without "Standard" in that exact
                        // case counts as non-Standard.
                        if (!voice.getName().contains("Standard", false)) {
                            hasNonStandard = true
                        }
                    }
                    if (hasNonStandard) {
                        for (voice in languageVoices) {
                            if (voice.getName().contains("Standard", false)) {
                                // This removes from the copy keptVoices, not from languageVoices, which
                                // is the list being looped over. A voice with several codes is
                                // dropped if any one of its languages qualifies.
                                keptVoices.remove(voice)
                            }
                        }
                    }
                }

                this.provider.voices.clear()
                for (voice in keptVoices) {
                    for (code in voice.getLanguageCodesList()) {
                        var gender: Gender
                        // Every gender other than FEMALE, including neutral, maps to MALE.
                        if (voice.getSsmlGender() === SsmlVoiceGender.FEMALE) {
                            gender = Gender.FEMALE
                        } else {
                            gender = Gender.MALE
                        }
                        // There is one entry per language code, so a voice listing two codes
                        // yields two entries.
                        var name = GoogleSpeechProvider.defaultVoiceName(this.provider, code, gender)
                        if (name == null) {
                            name = voice.getName()
                        }
                        this.provider.voices.add(
                            TtsVoice(
                                voice.getName(),
                                name,
                                code,
                                "google"
                            )
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            Log.e("GoogleSpeech", "Error fetching languages", ex)
            this.provider.app.logError(ex)
            // The provider lists may be left partly rebuilt here, so clearing them is posted on the
            // main scope.
            MainScope().launch(
                block = clearVoicesCoroutine(
                    this.provider
                )
            )
            // Fall back to the default language list
            langs.clear()
            langs.addAll(defaultLanguageCodes)
        } finally {
            // Runs on every path, including the early return. A null client is skipped by the safe
            // call.
            client?.close()
        }

        MainScope().launch(
            block = emitLanguagesCoroutine(
                this.callback,
                langs
            )
        )
    }
}
