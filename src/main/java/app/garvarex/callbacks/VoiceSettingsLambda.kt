package app.garvarex.callbacks

import androidx.preference.PreferenceCategory
import app.garvarex.data2.TtsVoice
import app.garvarex.util.getStringPref
import app.garvarex.util.setStringPref
import app.garvarex.util.showToast
import kotlin.jvm.internal.Lambda

/**
 * The 1 passed to Lambda is the arity, matching the single value invoke takes.
 */
class VoiceSettingsLambda(
    val host: IncomingCallMenuItemFragment,
    val opcode: Int,
) : Lambda<Unit>(1), (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        // Opcode 1 and every other opcode behave identically: a null or blank string finishes the
        // activity, otherwise it is shown as a message.
        when (opcode) {
            0 -> {
                val voices = value as List<TtsVoice>
                val self = host

                // Restore custom voice setting if any
                val voiceName = self.activity?.getStringPref("item_voice", null)

                // Labels and ids come from the same list in the same order, so entry i always
                // pairs with id i.
                self.voicePreference.entries = voices.map { it.name }.toTypedArray()
                val voiceIds = voices.map { it.voiceId }.toTypedArray()
                self.voicePreference.entryValues = voiceIds

                // Select existing voice if any or default value
                if (voiceName != null && !voiceName.isBlank() && voiceIds.isNotEmpty()) {
                    if (voiceIds.contains(voiceName)) {
                        self.activity?.setStringPref("item_voice", voiceName)
                        self.voicePreference.value = voiceName
                    } else {
                        self.activity?.setStringPref("item_voice", voiceIds.first())
                        self.voicePreference.value = voiceIds.first()
                    }
                    val menuCategory = self.findPreference<PreferenceCategory>("menu_item")
                    self.voicePreference.isIconSpaceReserved = false
                    self.voicePreference.isIconSpaceReserved = true
                }
            }

            1 -> {
                val token = value as String?
                val self = host

                if (token == null || token.isBlank()) {
                    self.activity?.finish()
                } else {
                    self.activity?.let { it.showToast(token) }
                }
            }

            else -> {
                val token = value as String?
                val self = host

                if (token == null || token.isBlank()) {
                    self.activity?.finish()
                } else {
                    self.activity?.let { it.showToast(token) }
                }
            }
        }
    }
}
