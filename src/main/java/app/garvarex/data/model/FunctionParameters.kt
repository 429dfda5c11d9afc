/*
 * Maps parameter names to their descriptions under one type; the required names list is null when
 * omitted.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FunctionParameters (
    var type: String,
    var properties: Map<String, FunctionParameter>,
    var required: List<String>? = null
)
