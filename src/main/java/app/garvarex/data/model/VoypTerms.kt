/*
 * Wraps an optional list of VoypTerm entries as a kotlinx-serializable model.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VoypTerms(
  val terms: List<VoypTerm>?,
)
