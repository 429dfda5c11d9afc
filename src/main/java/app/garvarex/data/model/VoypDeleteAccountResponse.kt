/*
 * Decodes an account-deletion reply; a missing deleted field becomes false, and a missing error
 * becomes null.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypDeleteAccountResponse(
    val deleted: Boolean? = false,
    val error: String? = null,
)
