package app.elevenlabs

import N4.t0_2
import a5.G
import android.util.Log
import config.getRemoteString
import g3.J
import app.garvarex.data.Q
import app.garvarex.data.U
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
import app.garvarex.coroutines.T_2
import app.garvarex.coroutines.o0

/**
 * Streams text to the voice over a websocket and exposes decoded audio through a pipe read from
 * audioIn.
 */
class ElevenLabsWebsocketClient @Throws(IOException::class) constructor(
    val voiceId: String,
    bufferSize: Int,
    val sampleRate: Int,
) {
    val httpClient: q1.e = run {
        val engineFactory = q1.j_2.b
        val config = q1.h_2()
        config.a(B1.m_2.d) { b = 500L }
        val engine = engineFactory.a(config.d)
        val client = q1.e(engine, config, true)
        client.d_2[o0.a]!!.Q(Y3.h_2(engine, 14))
        client
    }
    val json: O4.v_2 = l3.I_2.a {
        c = true
        a = true
    }
    var session: B1.d? = null
    var receiveJob: Job? = null
    var audioOut: PipedOutputStream? = PipedOutputStream()
    /**
     * Writes to audioOut block once bufferSize bytes sit unread, so a reader must drain audioIn.
     */
    var audioIn: PipedInputStream? = PipedInputStream(audioOut, bufferSize)

    suspend fun connect(session: B1.d) {
        this.session = session
        // first message: a blank text together with the API key
        session.a.n0(
            io.ktor.websocket.r_2(
                O4.d.d.c(
                    N4.I_2(t0_2.a, t0_2.a.J(), 1),
                    mapOf("text" to " ", "xi_api_key" to getRemoteString("elevenlabs_key"))
                )
            )
        )
        // Cancel any earlier keep-alive so a repeated connect does not run two loops.
        receiveJob?.cancel()
        receiveJob = MainScope().launch(T_2.c) {
            // keeps the stream open between texts
            while (isConnected()) {
                delay(15_000)
                session.a.n0(io.ktor.websocket.r_2("{\"text\":\" \"}"))
            }
        }
        try {
            while (true) {
                // Reads frames until the server closes or an error occurs; other frame types are
                // ignored.
                when (val msg = session.a.e().n()) {
                    is io.ktor.websocket.n_2 -> {
                        println("Connection closed by server: ${msg.Q()}")
                        break
                    }

                    is io.ktor.websocket.r_2 -> {
                        val data = msg.U()
                        println("Server: $data")
                        // Frames without audio, such as messages or errors, produce no output.
                        json.a(ServerResponse.serializer(), data).audio?.also {
                            val bytes = Base64.getDecoder().decode(it)
                            // audio arrives at 16000 Hz and is converted to the output rate
                            val resampled = bytes.G(16_000, sampleRate)
                            audioOut?.write(resampled)
                            audioOut?.flush()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.w("ElevenLabs", "Error: ${e.message}", e)
        }
        Log.i("ElevenLabsWebsocketClient", "Websocket session closed")
        withContext(T_2.c) {
            audioIn?.close()
        }
        audioOut = null
        audioIn = null
        this.session = null
    }

    /**
     * Closing the writer lets the reader reach end of stream after buffered audio; the empty text
     * ends input.
     */
    fun close() {
        Log.i("ElevenLabsWebsocketClient", "Websocket closing")
        audioOut?.close()
        audioOut = null
        audioIn = null
        MainScope().launch(T_2.c) { session?.a?.n0(io.ktor.websocket.r_2("{\"text\":\"\"}")) }
    }

    fun isConnected() = session != null && session?.isActive == true
    fun sendText(text: String, flush: Boolean): Boolean {
        session ?: return false
        // Blank input becomes one space, since an empty text is what close() sends to end input;
        // "Hi" becomes "Hi ".
        val textToSend = if (text.isBlank()) " "
            else if (!text.endsWith(" ")) "$text " else text
        Log.i("ElevenLabsWebsocketClient", "Sending text: '$text', flush $flush")
        MainScope().launch(T_2.c) {
            session?.a?.n0(
                io.ktor.websocket.r_2("{\"text\":${O4.d.d.c(t0_2.a, textToSend)},\"flush\":$flush}")
            )
        }
        // True only means the send was queued, not delivered.
        return true
    }
}
