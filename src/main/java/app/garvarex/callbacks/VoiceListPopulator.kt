/*
 * Fills a voice ListPreference from the filtered TTS voices and ignores the argument it is invoked
 * with. If the saved voice id is null, empty or not among the kept voices, the first kept voice is
 * selected through selectFirstVoice on the main thread; with no voices kept, the saved voice
 * preference is removed instead.
 */
package app.garvarex.callbacks

import androidx.preference.ListPreference
import app.garvarex.data2.TtsVoice
import app.garvarex.ui.preferences.VoypPreferencesFragment
import app.garvarex.util.getDefaultPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class VoiceListPopulator(
    val allEngines: Boolean,
    val voices: List<TtsVoice>,
    val preference: ListPreference?,
    val selectedVoiceId: String?,
    val fragment: VoypPreferencesFragment
) : (Any) -> Unit {

    override fun invoke(data: Any) {
        // Unless all engines are allowed, only Google voices are offered
        val filtered = if (!allEngines) {
            voices.filter { it.engine == "google" }
        } else {
            voices
        }

        // entryValues and entries come from the same filtered list, so each label sits at the same
        // position as its voiceId.
        preference?.entryValues = filtered.map { it.voiceId }.toTypedArray()
        preference?.entries = filtered.map { "${it.name} (${it.engine})" }.toTypedArray()

        // A null or empty saved id counts as no match, just like an id missing from the filtered
        // list.
        val matchFound = selectedVoiceId?.takeIf { it.isNotEmpty() }?.let { id ->
            filtered.firstOrNull { it.voiceId == id }
        }

        if (matchFound == null) {
            if (filtered.isNotEmpty()) {
                MainScope().launch(Dispatchers.Main) {
                    selectFirstVoice(preference, filtered)
                }
            } else {
                // Removal is skipped when the fragment has no activity, leaving the stale voice
                // saved.
                fragment.activity?.let { activity ->
                    val prefs = activity.getDefaultPrefs()
                    val editor = prefs.edit()
                    editor.remove("voice")
                    editor.apply()
                }
            }
        }
    }
}
