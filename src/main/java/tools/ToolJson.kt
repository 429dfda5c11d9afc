/*
 * Turns a FunctionCall into a JSON tool definition, copying each parameter's type and description
 * into the schema's properties.
 */
package tools

import app.garvarex.data.model.FunctionCall
import org.json.JSONArray
import org.json.JSONObject

/**
 * A tool in the Messages API form: name, description and input_schema.
 */
fun toolToJson(call: FunctionCall): JSONObject {
    val properties = JSONObject()
    call.parameters?.properties?.forEach { (name, parameter) ->
        properties.put(name, JSONObject().put("type", parameter.type).put("description", parameter.description))
    }
    // The schema type falls back to "object" when parameters or its type is null. The required
    // array is added only when a list is present.
    val schema = JSONObject().put("type", call.parameters?.type ?: "object").put("properties", properties)
    call.parameters?.required?.let { schema.put("required", JSONArray(it)) }
    return JSONObject().put("name", call.name).put("description", call.description).put("input_schema", schema)
}
