/*
 * Wraps one non-nullable VoypUser, so decoding fails without a user.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypUserResponse(
  val user: VoypUser,
)
