package app.garvarex.speech

import android.os.Looper
import app.garvarex.VoypApplication
import java.time.Duration
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Audio

/** J14: the far end's audio recognised by streaming through the Speech client, as the call session feeds it. */
@RunWith(RobolectricTestRunner::class)
class SpeechToTextTest {
    private val app get() = RuntimeEnvironment.getApplication() as VoypApplication

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(200) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); if (condition()) return; Thread.sleep(50) }
        fail("timed out waiting for $what")
    }

    /** 16-bit mono PCM at 16 kHz: words in the speech stand-ins' code. */
    private fun words(text: String) = Audio.pcm(text, 16000)

    private fun silence(millis: Int) = ByteArray(32 * millis)

    @Test
    fun farEndSpeechIsTranscribedInterimThenFinal() {
        val results = Collections.synchronizedList(ArrayList<Triple<String, String, Boolean>>())
        val recognizer: SpeechToText = SpeechStreamManager(app, 1, 16000)
        recognizer.startRecognition("en-US") { text, id, isFinal -> results += Triple(text, id, isFinal) }
        recognizer.sendAudio(words("a table for two"))
        recognizer.sendAudio(silence(600))
        waitFor("a final result") { results.any { it.third } }
        val final = results.first { it.third }
        assertEquals("a table for two", final.first)
        // An interim result came first, under the same utterance id as the final one.
        assertTrue(results.toString(), results.first().let { !it.third && it.second == final.second })
        recognizer.stopRecognition()
    }

    @Test
    fun recognitionRestartsWhenAnUtteranceHangsWithoutFinal() {
        val results = Collections.synchronizedList(ArrayList<Triple<String, String, Boolean>>())
        val manager = SpeechStreamManager(app, 1, 16000)
        manager.startRecognition("en-US") { text, id, isFinal -> results += Triple(text, id, isFinal) }
        val first = manager.requestStream
        manager.sendAudio(words("hello"))
        waitFor("an interim result") { results.isNotEmpty() }
        // No final comes within 3 s: the stream is closed and a new one opened, which recognises again.
        waitFor("a new request stream") { manager.requestStream != null && manager.requestStream !== first }
        results.clear()
        manager.sendAudio(words("hello"))
        manager.sendAudio(silence(600))
        waitFor("a final result on the new stream") { results.any { it.third } }
        manager.stopRecognition()
    }
}
