/*
 * Serializable voice entry, identified within its engine by id.
 */
package app.garvarex.data2

import kotlinx.serialization.Serializable

@Serializable
class TtsVoice(
    val id: String,
    val name: String,
    val language: String,
    val engine: String,
) {
    /**
     * Joins engine and id with a bar, for example engine "x" and id "7" give "x|7".
     */
    val voiceId: String = "$engine|$id"
}
