package app.garvarex.client

import app.garvarex.callbacks.FiveArgCallback
import app.garvarex.util.logError
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection

/**
 * Posts [input] on [connection] and passes the response stream to
 * [onDone]. On failure the error is logged and the error body is read
 * instead; with none, onDone gets the error.
 */
fun postAndReadStream(
    connection: HttpURLConnection,
    input: String,
    responder: VoypClient,
    onDone: FiveArgCallback
) {
    // These must be set before connect(). Once connected, HttpURLConnection rejects them with
    // IllegalStateException.
    connection.setDoInput(true)
    connection.setDoOutput(true)
    connection.setRequestMethod("POST")
    try {
        connection.connect()
        val out: OutputStream = connection.getOutputStream()
        out.write(input.toByteArray())
        val stream: InputStream = connection.getInputStream()
        responder.readStream(stream, onDone)
    } catch (e: Exception) {
        responder.app.logError(e)
        // After a failure the server's error body, if any, goes to readStream with the same
        // onDone.
        val stream: InputStream? = connection.errorStream
        if (stream != null) responder.readStream(stream, onDone) else onDone(null, null, null, e, CloseableCanceller(connection, 1))
    }
}
