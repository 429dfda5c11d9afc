// Audio for the speech stand-ins: TTS answers with a WAV whose length follows the text, and the
// speech-to-text stand-in describes the audio it got.
package stubserver

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

object Audio {
    /** 16-bit mono PCM: 60 ms of a tone per character of the text, at least 200 ms. */
    fun pcm(text: String, sampleRate: Int): ByteArray {
        val samples = sampleRate * maxOf(200, text.length * 60) / 1000
        val buffer = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until samples) buffer.putShort((sin(2 * PI * 440 * i / sampleRate) * 8000).toInt().toShort())
        return buffer.array()
    }

    fun speech(text: String, sampleRate: Int): ByteArray = wav(pcm(text, sampleRate), sampleRate)

    fun wav(pcm: ByteArray, sampleRate: Int): ByteArray {
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVE".toByteArray())
        header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(sampleRate).putInt(sampleRate * 2).putShort(2).putShort(16)
        header.put("data".toByteArray()).putInt(pcm.size)
        return ByteArrayOutputStream().apply { write(header.array()); write(pcm) }.toByteArray()
    }

    /** Milliseconds of sound (not silence) in 16-bit little-endian PCM. */
    fun voicedMillis(pcm: ByteArray, sampleRate: Int): Long {
        val buffer = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN)
        var voiced = 0L
        while (buffer.remaining() >= 2) if (abs(buffer.short.toInt()) > 500) voiced++
        return voiced * 1000 / sampleRate
    }

    /** What the speech-to-text stand-in "hears": one word per 300 ms of sound. */
    fun transcript(pcm: ByteArray, sampleRate: Int): String {
        val words = (voicedMillis(pcm, sampleRate) / 300).toInt()
        return if (words == 0) "" else List(words) { "la" }.joinToString(" ")
    }
}
