/*
 * Sends one chat request as an HTTP POST to MistralClient.chatUrl(), wrapping the connection with
 * Firebase Performance instrumentation, and passes the open connection to
 * MistralClient.handleResponse, which delivers results through callback. Any exception thrown
 * while connecting, writing the body or handling the response is logged and passed to callback as
 * the only non-null argument.
 */
package p

import app.garvarex.util.logError
import app.garvarex.data.model.FunctionCallRequest
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import o.Cancellable
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

suspend fun postChatRequest(
    mistralApiKey: String?,
    body: JSONObject,
    mistralClient: MistralClient,
    callback: (String?, String?, FunctionCallRequest?, Throwable?, Cancellable?) -> Unit
) {
    val connection = FirebasePerfUrlConnection.instrument(
        URL(MistralClient.chatUrl()).openConnection()
    ) as HttpURLConnection
    connection.setRequestProperty("Authorization", "Bearer $mistralApiKey")
    connection.setRequestProperty("content-type", "application/json")
    connection.setRequestProperty("accept", "application/json")
    connection.setDoInput(true)
    connection.setDoOutput(true)
    // Both timeouts are 10 seconds; a stream that stays silent longer than that between reads
    // throws, and the catch below reports it.
    connection.setConnectTimeout(10000)
    connection.setReadTimeout(10000)
    connection.setRequestMethod("POST")
    try {
        connection.connect()
        val outputStream = connection.getOutputStream()
        // The body is encoded as UTF-8 to match the JSON content type.
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        outputStream.write(bytes)
        MistralClient.handleResponse(
            mistralClient,
            connection,
            callback
        )
    } catch (exception: Exception) {
        // A failure to connect or send is logged and goes to the callback as the error.
        mistralClient.app.logError(exception)
        callback(null, null, null, exception, null)
    }
}
