/*
 * Acts as a callback in two modes. Mode 0 picks a SpeechEngine from a list by name, falling back
 * to the manager's googleEngine. Mode 1 stores a voices response into the manager, sorts the
 * cached voices with SortComparator(8) and passes on those whose language equals the given code.
 */
package app.garvarex.speech

import app.garvarex.data.model.VoypVoicesResponse
import app.garvarex.client.SortComparator
import java.util.Locale

class VoiceFetchLambda(
    private val callback: (Any?) -> Unit,
    private val owner: TtsVoiceManager,
    private val language: String,
    private val mode: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                val engines = value as List<*>
                // Engine whose name matches the requested one, else the manager's default engine
                val match = engines.firstOrNull { engine ->
                    val name = (engine as SpeechEngine).getName()
                    // Only the engine name is lower-cased, so a language argument of google
                    // matches an engine named Google, while GOOGLE matches nothing and falls back
                    // to googleEngine.
                    name.lowercase(Locale.ROOT) == language
                }

                callback(match ?: owner.googleEngine)
            }

            else -> {
                val response = value as VoypVoicesResponse?
                response?.languages?.let { languages ->
                    owner.languages.clear()
                    owner.languages.addAll(languages)
                }
                response?.voices?.let { voices ->
                    owner.cachedVoices.clear()
                    owner.cachedVoices.addAll(voices)
                    owner.cachedVoices.sortWith(SortComparator(8))
                }
                // Unlike LanguagesVoicesLambda, this mode leaves the languages unsorted; a null
                // response still filters the voices already cached, by exact code.
                callback(owner.cachedVoices.filter { it.language == language })
            }
        }
    }
}
