/*
 * A named function call with string parameters; id and extra are marked transient, so
 * serialization leaves them out and they need their null defaults.
 */
package app.garvarex.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class FunctionCallRequest(
    var name: String,
    var parameters: Map<String, String>? = null,
    @Transient var id:  String? = null,
    @Transient var extra: Any? = null
)
