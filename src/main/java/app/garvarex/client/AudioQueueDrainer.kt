package app.garvarex.client

import android.util.Log
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import java.io.ByteArrayInputStream
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/**
 * Polls the audio request queue every 50 ms until the request that
 * follows the last played one is available or [attempts] reaches 100,
 * then plays the request (falling back to the head of the queue) and
 * adds it to the conversation. When nothing is left to play and a
 * hangup is pending, the call is hung up.
 */
suspend fun audioQueueDrainer(
    session: CallManager,
    attempts: Ref.IntRef,
) {
    // Even the first poll waits 50 ms.
    delay(50)
    var requestToPlay: PendingSayRequest?
    while (true) {
        var next: PendingSayRequest? = null
        // The queue and lastRequest are read and changed only under the session lock.
        synchronized(session) {
            val queue = session.audioRequestQueue
            if (queue.isNotEmpty()) {
                val last = session.lastRequest
                // When nothing has played yet, the head is taken; it leaves the queue once played.
                if (last == null) {
                    next = queue.firstOrNull()
                } else {
                    val first = queue[0]
                    // The head plays only once its audio has arrived and its position is at most
                    // one past the last played. For example, after 3 it accepts 4 but not 5.
                    if (last.position + 1 >= first.position && first.audio != null) {
                        Log.w("VoypPhone", "next say request ${first.position}, last ${last.position}")
                        queue.remove(first)
                        next = first
                    } else {
                        Log.w(
                            "VoypPhone",
                            "next request not available first: ${first.position} - size ${first.audio?.size}, last ${last.position}",
                        )
                    }
                }
            }
        }
        requestToPlay = next
        // attempts is shared by reference, so the count carries over between calls. It gives up
        // after 100 polls of 50 ms, about 5 s.
        if (++attempts.element >= 100 || requestToPlay != null) {
            break
        }
        delay(50)
    }
    // The fallback takes the head even when it is out of order; it leaves the queue once played.
    if (requestToPlay == null) {
        synchronized(session) {
            requestToPlay = session.audioRequestQueue.firstOrNull()
        }
    }
    val request = requestToPlay
    if (request != null) {
        Log.i("VoypPhone", "TTS Playing pending audio request in position ${request.position} ${request.text}")
        val audio = request.audio
        // A request without audio is not played, recorded as last, or added to the conversation.
        if (audio != null) {
            val twilio = session.twilioManager
            twilio.currentCall?.call?.mute(false)
            val device = twilio.audioDevice
            val handler = device.captureHandler
            if (handler == null) {
                Log.e("a0", "Capturer handler not ready")
            } else {
                val stream = ByteArrayInputStream(audio)
                device.silent = false
                device.setStream(stream)
                val renderRunnable = device.renderRunnable
                // Pending render and capture tasks are removed and the buffers reset before the
                // new stream is posted.
                handler.removeCallbacks(renderRunnable)
                handler.removeCallbacks(device.captureRunnable)
                device.resetBuffers()
                device.captureHandler!!.post(renderRunnable)
                device.listener?.onMuteChanged(device.silent)
            }
            session.playAudioBytes(audio)
            session.lastRequest = request
            // A head taken without removal is dropped now, so it is not played a second time.
            synchronized(session) { session.audioRequestQueue.remove(request) }
            // A request without a messageId is stored under a fresh random id.
            val messageId = request.messageId ?: UUID.randomUUID().toString()
            val conversation = session.llmConversation
            if (conversation != null) {
                val shown = conversation.addMessage(
                    messageId,
                    LlmMessage(request.text.toString(), LlmMessageType.ASSISTANT),
                )
                if (shown != null) {
                    session.showMessageOnScreen(shown, messageId, true)
                }
            }
        }
    } else {
        if (session.hangupPending) {
            Log.i("VoypPhone", "Hanging up call after audio requests done")
            session.hangUpCall()
        }
    }
    // Cleared on every exit path, including hangup and the no-audio case.
    session.fetchingRequest.set(false)
}
