package app.garvarex.client

import android.util.Log
import app.garvarex.util.logEvent
import kotlinx.coroutines.delay

/**
 * Waits [delayMillis], then triggers the initial speech unless the
 * session is already ready or the conversation has messages.
 */
suspend fun initialSpeechCoroutine(
    delayMillis: Long,
    session: CallManager,
) {
    delay(delayMillis)
    // Both checks run after the delay, so a session that became ready or received messages in the
    // meantime skips the initial speech.
    if (!session.otherSideTalking) {
        if (session.conversationMessages.isEmpty()) {
            Log.d("VoypPhone", "Initial speech will be triggered")
            session.app.logEvent(
                "initial_speech_request", null,
            )
            session.startAudioPipe()
        }
    }
}
