/*
 * Holds optional text, serializable by both kotlinx and java.io serialization.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypTranslateResponse(
  val text: String? = null,
) : java.io.Serializable
