/*
 * Serves as one callback object with two behaviours, picked by which constructor built it. Mode 0
 * stores a voices response into the TtsVoiceManager and reports its languages. Mode 1 passes
 * received audio bytes through AudioConverter before forwarding the result.
 */
package app.garvarex.speech

import app.garvarex.data.model.VoypVoicesResponse
import app.garvarex.audio.AudioConverter

class LanguagesVoicesLambda private constructor(
    private val mode: Int,
    private val owner: TtsVoiceManager,
    private val callback: (Any?) -> Unit
) : (Any?) -> Unit {

    /**
     * The constructors differ only in parameter order: callback first selects mode 0, and owner
     * first selects mode 1.
     */
    constructor(
        callback: (List<String>) -> Unit,
        owner: TtsVoiceManager
    ) : this(0, owner, callback as (Any?) -> Unit)

    constructor(
        owner: TtsVoiceManager,
        callback: (ByteArray?) -> Unit
    ) : this(1, owner, callback as (Any?) -> Unit)

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                val response = value as VoypVoicesResponse?
                response?.languages?.let { languages ->
                    owner.languages.clear()
                    owner.languages.addAll(languages)
                    owner.languages.sort()
                }
                response?.voices?.let { voices ->
                    owner.cachedVoices.clear()
                    owner.cachedVoices.addAll(voices)
                }
                // callback receives owner.languages itself rather than a copy; a null response or
                // null fields leave the stored state unchanged but still trigger this call.
                callback(owner.languages)
            }

            else -> {
                (value as ByteArray?)?.let { data ->
                    AudioConverter.convert(
                        owner.application,
                        data
                    ) { callback(it) }
                }
            }
        }
    }
}
