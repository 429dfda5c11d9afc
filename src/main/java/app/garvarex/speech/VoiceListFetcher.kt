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
 * Runs as a coroutine body. It lists the client's voices, rebuilds the store's language and voice
 * lists, then posts the language codes to the callback on the main scope.
 */
class VoiceListFetcher(
    val client: TextToSpeechClient?,
    val callback: (List<String>) -> Unit,
    val store: GoogleSpeechProvider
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
            var request: ListVoicesRequest =
                ListVoicesRequest.getDefaultInstance()
            val response: ListVoicesResponse = client.listVoices(request)

            // Both store lists are cleared and refilled while the store's lock is held.
            synchronized(this.store) {
                this.store.providers.clear()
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

                this.store.providers.addAll(langs)
                val voiceList =
                    mutableListOf<Voice>()
                voiceList.addAll(response.getVoicesList())
                val it = this.store.providers.iterator()
                while (it.hasNext()) {
                    val langCode = it.next()
                    val voicesList =
                        mutableListOf<Voice>()
                    for (o in voiceList) {
                        if (o.getLanguageCodesList().contains(langCode)) {
                            voicesList.add(o)
                        }
                    }
                    // Where a language has any non-Standard voice, its Standard voices are dropped
                    var removeNonStandard = false
                    for (voice in voicesList) {
                        // The match is case-sensitive, so a name without "Standard" in that exact
                        // case counts as non-Standard.
                        if (!voice.getName().contains("Standard", false)) {
                            removeNonStandard = true
                        }
                    }
                    if (removeNonStandard) {
                        for (voice in voicesList) {
                            if (voice.getName().contains("Standard", false)) {
                                // This removes from the copy voiceList, not from voicesList, which
                                // is the list being looped over. A voice with several codes is
                                // dropped if any one of its languages qualifies.
                                voiceList.remove(voice)
                            }
                        }
                    }
                }

                this.store.voices.clear()
                for (voice in voiceList) {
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
                        var name = GoogleSpeechProvider.defaultVoiceName(this.store, code, gender)
                        if (name == null) {
                            name = voice.getName()
                        }
                        this.store.voices.add(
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
            this.store.app.logError(ex)
            // The store lists may be left partly rebuilt here, so a store update is posted on the
            // main scope.
            MainScope().launch(
                block = VoiceStoreUpdate(
                    this.store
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
            block = VoiceListSave(
                this.callback,
                langs
            )
        )
    }
}
