/*
 * Nullable user record for kotlinx serialization; fields default to null except assistant.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypUser(
  val uid: String? = null,
  val name: String? = null,
  val fcm: String? = null,
  val number: String? = null,
  val email: String? = null,
  val country: String? = null,
  val numbers: List<VoypNumber>? = null,
  val assistant: String? = "Voyp",
  val language: String? = null,
)
