/*
 * Receives one asynchronous result and acts on the hosting item fragment, choosing the action by
 * `opcode`. Opcode 0 fills the voice list preference from fetched voices and restores the stored
 * voice or falls back to the first one. Every other opcode reads the value as an error string. A
 * null or blank error finishes the activity, and anything else is shown as a toast.
 */
package app.garvarex.callbacks

import app.garvarex.data2.TtsVoice
import app.garvarex.util.getStringPref
import app.garvarex.util.setStringPref
import app.garvarex.util.showToast
import kotlin.jvm.internal.Lambda

/**
 * The arity passed to Lambda is 1, matching the single-argument function type.
 */
class VoiceSettingsLambda(
    val host: IncomingCallMenuItemFragment,
    val opcode: Int,
) : Lambda<Unit>(1), (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when (opcode) {
            0 -> {
                val voices = value as List<TtsVoice>

                // Restore custom voice setting if any
                val voiceName = host.activity?.getStringPref("item_voice", null)

                // Entries and entryValues are mapped from the same list in the same order, so each
                // name lines up with its id.
                host.voicePreference.entries = voices.map { it.name }.toTypedArray()
                val voiceIds = voices.map { it.voiceId }.toTypedArray()
                host.voicePreference.entryValues = voiceIds

                // Select existing voice if any or default value
                if (voiceName != null && !voiceName.isBlank() && voiceIds.isNotEmpty()) {
                    // For example, a stored "v2" with ids [v1, v2] keeps v2. A stored "v9" falls
                    // back to v1 and overwrites the stored preference.
                    if (voiceIds.contains(voiceName)) {
                        host.activity?.setStringPref("item_voice", voiceName)
                        host.voicePreference.value = voiceName
                    } else {
                        host.activity?.setStringPref("item_voice", voiceIds.first())
                        host.voicePreference.value = voiceIds.first()
                    }
                    // The flag ends as true. Toggling it makes the preference notify a change so
                    // its view is bound again with the new value.
                    host.voicePreference.isIconSpaceReserved = false
                    host.voicePreference.isIconSpaceReserved = true
                }
            }

            1 -> {
                // A null or blank string means the request succeeded.
                val error = value as String?

                if (error == null || error.isBlank()) {
                    host.activity?.finish()
                } else {
                    host.activity?.let { it.showToast(error) }
                }
            }

            else -> {
                // Same handling as opcode 1. DialogClickListener uses opcode 2 here for the
                // menu-send result.
                val error = value as String?

                if (error == null || error.isBlank()) {
                    host.activity?.finish()
                } else {
                    host.activity?.let { it.showToast(error) }
                }
            }
        }
    }
}
