/*
 * Streams text-to-speech audio over a websocket into a byte pipe that a caller reads. stream opens
 * the socket and runs connect, which sends the key, starts a 15-second keep-alive and writes each
 * decoded audio chunk into audioOut. The listener receives audioIn once connect is reading.
 * sendText and close only work while session is set, which connect clears when the socket ends.
 */
package app.elevenlabs

import android.util.Log
import app.garvarex.audio.resamplePcm
import app.garvarex.util.getRemoteString
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readReason
import io.ktor.websocket.readText
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.Base64
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class ElevenLabsWebsocketClient @Throws(IOException::class) constructor(
    val voiceId: String,
    bufferSize: Int,
    val sampleRate: Int,
) {
    /**
     * Ktor pings the socket every 500 ms on top of the 15-second text keep-alive.
     */
    val httpClient: HttpClient = HttpClient(OkHttp) {
        install(WebSockets) { pingIntervalMillis = 500L }
    }
    /**
     * ignoreUnknownKeys lets replies with fields ServerResponse lacks still decode instead of
     * throwing.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
    var session: DefaultClientWebSocketSession? = null
    var keepAliveJob: Job? = null
    /**
     * The pipe is joined in the constructor, which can throw IOException; bufferSize is its
     * capacity in bytes, and a write blocks while it is full until the reader drains it.
     */
    var audioOut: PipedOutputStream? = PipedOutputStream()
    var audioIn: PipedInputStream? = PipedInputStream(audioOut, bufferSize)

    /**
     * Opens the socket for the voice and reads it until it closes. The listener gets (this,
     * audioIn) on the main thread once the socket is open, or (null, null) when it can't be opened.
     */
    suspend fun stream(listener: (Any?, Any?) -> Any?) {
        // Falls back to the built-in model id when the remote value is absent.
        val model = getRemoteString("elevenlabs_model") ?: "eleven_multilingual_v2"
        val url = ElevenLabsClient.host().replaceFirst("http", "ws") +
            "/v1/text-to-speech/$voiceId/stream-input?model_id=$model&output_format=pcm_16000"
        try {
            httpClient.webSocket(url) {
                // connect runs up to its first read before the caller hears of the pipe, so the
                // key message goes out ahead of any text.
                val reading = launch(start = CoroutineStart.UNDISPATCHED) { connect(this@webSocket) }
                withContext(Dispatchers.Main) { listener(this@ElevenLabsWebsocketClient, audioIn) }
                // Waiting here keeps the webSocket block, and so the socket, open until connect's
                // read loop ends.
                reading.join()
            }
        } catch (e: Exception) {
            Log.w("ElevenLabs", "ElevenLabs socket error", e)
            withContext(Dispatchers.Main) { listener(null, null) }
        } finally {
            // The client is closed whether the socket ended normally or failed.
            httpClient.close()
        }
    }

    suspend fun connect(session: DefaultClientWebSocketSession) {
        this.session = session
        // first message: a blank text together with the API key
        session.outgoing.send(
            Frame.Text(
                Json.encodeToString(
                    MapSerializer(String.serializer(), String.serializer().nullable),
                    mapOf("text" to " ", "xi_api_key" to getRemoteString("elevenlabs_key"))
                )
            )
        )
        // Cancels any loop left by an earlier session before starting a new one.
        keepAliveJob?.cancel()
        keepAliveJob = MainScope().launch(Dispatchers.IO) {
            // keeps the stream open between texts
            while (isConnected()) {
                delay(15_000)
                session.outgoing.send(Frame.Text("{\"text\":\" \"}"))
            }
        }
        try {
            while (true) {
                // receive throws once the incoming channel is closed, which ends the loop through
                // the catch below.
                when (val msg = session.incoming.receive()) {
                    is Frame.Close -> {
                        println("Connection closed by server: ${msg.readReason()}")
                        break
                    }

                    is Frame.Text -> {
                        val data = msg.readText()
                        println("Server: $data")
                        // Decoding throws on malformed JSON, ending the loop; replies without
                        // audio are only printed.
                        json.decodeFromString(ServerResponse.serializer(), data).audio?.also {
                            val bytes = Base64.getDecoder().decode(it)
                            // audio arrives at 16000 Hz and is converted to the output rate
                            val resampled = resamplePcm(bytes, 16_000, sampleRate)
                            // After close() sets audioOut to null, later audio chunks are dropped
                            // here.
                            audioOut?.write(resampled)
                            audioOut?.flush()
                        }
                    }

                    else -> {}
                }
            }
        } catch (e: Exception) {
            Log.w("ElevenLabs", "Error: ${e.message}", e)
        }
        Log.i("ElevenLabsWebsocketClient", "Websocket session closed")
        withContext(Dispatchers.IO) {
            // Closing and clearing the pipe and session makes isConnected false and sendText
            // return false.
            audioIn?.close()
        }
        audioOut = null
        audioIn = null
        this.session = null
    }

    fun close() {
        Log.i("ElevenLabsWebsocketClient", "Websocket closing")
        // Closing the writing end lets the reader get end-of-stream after it drains the buffered
        // bytes.
        audioOut?.close()
        audioOut = null
        audioIn = null
        // An empty text, unlike the single-space keep-alive, is sent in the background if a
        // session is still set.
        MainScope().launch(Dispatchers.IO) { session?.outgoing?.send(Frame.Text("{\"text\":\"\"}")) }
    }

    fun isConnected() = session != null && session?.isActive == true
    fun sendText(text: String, flush: Boolean): Boolean {
        session ?: return false
        // Each text ends with a space: "hello" becomes "hello ", "hi " stays, and "" or "  "
        // becomes " ".
        val textToSend = if (text.isBlank()) " "
            else if (!text.endsWith(" ")) "$text " else text
        Log.i("ElevenLabsWebsocketClient", "Sending text: '$text', flush $flush")
        // The true result means only that the send was scheduled, not that it was delivered.
        MainScope().launch(Dispatchers.IO) {
            session?.outgoing?.send(
                Frame.Text("{\"text\":${Json.encodeToString(String.serializer(), textToSend)},\"flush\":$flush}")
            )
        }
        return true
    }
}
