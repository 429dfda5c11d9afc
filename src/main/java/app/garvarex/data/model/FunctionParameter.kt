/*
 * Describes one function parameter by its type and description, serializable with kotlinx.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FunctionParameter(
    var type: String,
    var description: String,
)
