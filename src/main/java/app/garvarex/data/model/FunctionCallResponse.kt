/*
 * Holds a function's name and its content string as a mutable serializable record.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FunctionCallResponse(
    var name: String,
    var content: String
)
