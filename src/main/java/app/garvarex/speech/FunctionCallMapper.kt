/*
 * Converts between the Vertex AI function-calling protobufs and the app's own models. toRequest
 * wraps a FunctionCall sent by the model into a FunctionCallRequest and keeps the raw call.
 * toDeclaration builds the FunctionDeclaration from the app's FunctionCall description.
 */
package app.garvarex.speech

import app.garvarex.data.model.FunctionCallRequest

import com.google.cloud.vertexai.api.FunctionCall
import com.google.cloud.vertexai.api.FunctionDeclaration
import com.google.cloud.vertexai.api.Schema
import com.google.cloud.vertexai.api.Type

object FunctionCallMapper {
    /**
     * Arguments become a map from name to stringValue, and the raw call is passed as the last
     * argument.
     */
    fun toRequest(call: FunctionCall) = FunctionCallRequest(call.name, call.args?.fieldsMap?.mapValues { it.value.stringValue }, null, call)
    fun toDeclaration(call: app.garvarex.data.model.FunctionCall): FunctionDeclaration {
        // With no parameters, an empty default Schema is set; otherwise an OBJECT schema gets one
        // property per parameter name.
        return FunctionDeclaration.newBuilder().setName(call.name).setDescription(call.description).setParameters(call.parameters?.let { params ->
            val schema = Schema.newBuilder().setType(Type.OBJECT)
            params.properties.forEach { (name, param) ->
                val property = Schema.newBuilder().setDescription(param.description)
                // Only "string", "number" and "boolean" are matched; for example, "number" becomes
                // Type.NUMBER.
                val type = when(param.type) { "string" -> Type.STRING; "number" -> Type.NUMBER; "boolean" -> Type.BOOLEAN; else -> null }
                schema.putProperties(name, property.setType(type).build())
            }
            schema.build()
        } ?: Schema.newBuilder().build()).build()
    }
}
