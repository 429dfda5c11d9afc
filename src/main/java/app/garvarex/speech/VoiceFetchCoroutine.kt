/*
 * Builds a coroutine block that creates fresh zeroed counters and a mode-1 ProviderCountCollector,
 * selected by argument order, and passes it to owner.loadVoiceSources.
 */
package app.garvarex.speech

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

fun <T> voiceFetchCoroutine(
    owner: TtsVoiceManager,
    voices: MutableSet<T>,
    callback: (List<T>) -> Unit
): suspend CoroutineScope.() -> Unit = {
    val count = Ref.IntRef()
    val total = Ref.IntRef()
    val collector = ProviderCountCollector(
        count,
        total,
        voices,
        callback
    )
    owner.loadVoiceSources(collector)
}
