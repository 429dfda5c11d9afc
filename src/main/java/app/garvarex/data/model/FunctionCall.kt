/*
 * Serializable description of a callable function: its name, its description and optional
 * parameters.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FunctionCall(
    var name: String,
    var description: String,
    var parameters: FunctionParameters? = null
)
