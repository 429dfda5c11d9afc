/*
 * Per-character timing from a server reply: characters, their start times and durations in
 * milliseconds, each null when absent.
 */
package app.elevenlabs

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("app.garvarex.elevenlabs.Alignment")
data class Alignment(
    @SerialName("char_start_times_ms")
    val charStartTimesMs: List<Int>? = null,
    @SerialName("chars_durations_ms")
    val charsDurationsMs: List<Int>? = null,
    val chars: List<String>? = null,
)
