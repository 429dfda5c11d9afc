package app.garvarex.callbacks

import androidx.preference.ListPreference
import app.garvarex.data2.TtsVoice

/**
 * Runs on the main thread when the stored voice is not among the offered ones: the first offered
 * voice becomes the preference's value (and so the stored "voice"). voices must not be empty.
 */
suspend fun selectFirstVoice(preference: ListPreference?, voices: List<TtsVoice>) {
    preference?.value = voices.first().voiceId
}
