package app.garvarex.client

import java.util.UUID

/**
 * Callback for speech received for the call: [kind] 0 speaks text,
 * any other kind plays audio bytes.
 */
class SayCallbackLambda(
    private val session: CallManager,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?): Unit {
        when (kind) {
            0 -> {
                // Null input does nothing in either kind. Each text gets a fresh random id and is
                // marked REMOTE.
                val text = value as String?
                if (text != null) {
                    session.speakText(text, UUID.randomUUID().toString(), PresetLambda.IGNORE_BYTES_FIFTH)
                }
            }
            else -> {
                val bytes = value as ByteArray?
                if (bytes != null) {
                    session.playAudioBytes(bytes)
                }
            }
        }
        return Unit
    }
}
