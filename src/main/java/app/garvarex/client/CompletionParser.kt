/*
 * Parses a JSON reply from a finished HTTP request and reports it once through the callback. A
 * non-blank "error" reports an exception; otherwise it passes the "response" text and an optional
 * function call. It builds the function call from "name", "id" and an "arguments" object whose
 * values become strings. A failed result, a body that is not a string or malformed JSON throws
 * inside the try and reaches the callback as the exception.
 */
package app.garvarex.client

import android.util.Log
import app.garvarex.data.model.FunctionCallRequest
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import java.util.LinkedHashMap

class CompletionParser(
  val result: Result<Any, FuelError>,
  val callback: (String?, FunctionCallRequest?, Exception?) -> Unit
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    try {
      val responseJson = JSONObject(result.get() as String)
      val error = responseJson.optString("error")
      // The isNull check turns a missing or JSON-null "response" into Kotlin null rather than
      // text.
      val response = if (responseJson.isNull("response")) null else responseJson.optString("response")
      // The error wins even when a response is also present.
      if (!error.isBlank()) {
        callback.invoke(null, null, Exception(error))
        return
      }
      val functionJson = responseJson.optJSONObject("function")
      var functionCall: FunctionCallRequest? = null
      if (functionJson != null) {
        val name = functionJson.optString("name")
        val id = functionJson.optString("id")
        val finalId = if (id.isBlank()) null else id
        val argsJson = functionJson.optJSONObject("arguments")
        var arguments: MutableMap<String, String>? = null
        if (argsJson != null) {
          arguments = LinkedHashMap()
          val keys = argsJson.keys()
          while (keys.hasNext()) {
            val key = keys.next()
            // Each value is stored as its string form, so {"n":3,"o":{"a":1}} gives "3" and
            // "{"a":1}", in key iteration order.
            val value = argsJson.opt(key)
            if (value != null) {
              arguments[key] = value.toString()
            }
          }
        }
        functionCall = FunctionCallRequest(name, arguments, finalId)
      }
      callback.invoke(response, functionCall, null)
    } catch (e: Exception) {
      Log.e("VoypClient", "Error complete", e)
      callback.invoke(null, null, e)
    }
  }
}
