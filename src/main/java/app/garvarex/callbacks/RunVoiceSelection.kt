/*
 * Warns with a long toast that voice customization is required, waits 100 ms, then stores the
 * first voice's id under "voice".
 */
package app.garvarex.callbacks

import android.content.SharedPreferences
import app.garvarex.util.logEvent
import kotlinx.coroutines.delay

suspend fun runVoiceSelection(activity: androidx.fragment.app.FragmentActivity, preferences: SharedPreferences, voices: List<app.garvarex.data2.TtsVoice>) {
    activity.logEvent("preferences_voice_no_subscription", null)
    android.widget.Toast.makeText(activity, app.garvarex.R.string.voice_customization_required, android.widget.Toast.LENGTH_LONG).show()
    delay(100)
    // An empty list throws here.
    preferences.edit().putString("voice", voices[0].voiceId).apply()
}
