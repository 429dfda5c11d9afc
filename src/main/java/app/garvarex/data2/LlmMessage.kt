/*
 * One message of text tagged with a type, plus an optional name and function call.
 */
package app.garvarex.data2

import app.garvarex.data.model.FunctionCallRequest

class LlmMessage (
    var text: String,
    val type: LlmMessageType,
    val name: String? = null,
    val functionCall: FunctionCallRequest? = null

) {
}
