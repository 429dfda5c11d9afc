// Audio for the speech stand-ins, in one plain code that the TTS stand-ins speak and the
// speech-to-text stand-in hears: a sound is a marker tone, one tone per character of the text
// (SYMBOL_MILLIS each, a frequency per character in the phone band, so resampling between the TTS,
// call and speech-to-text rates keeps it), then the marker again. The hearer finds each sound's
// start and reads the middle of each symbol with a bank of Goertzel filters; sound that doesn't
// carry the code (silence, noise, a plain tone) is heard as nothing.
package stubserver

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

object Audio {
    /** The characters the code carries (others are dropped); symbol i sounds at 400 + 60 i Hz, the marker after them. */
    private const val ALPHABET = " abcdefghijklmnopqrstuvwxyz0123456789.,?!'-:#*+"
    private const val MARKER = ALPHABET.length
    private const val SYMBOL_MILLIS = 40

    private fun frequency(symbol: Int) = 400.0 + 60 * symbol

    /** 16-bit mono PCM: the text, lower-cased, in the code. */
    fun pcm(text: String, sampleRate: Int): ByteArray {
        val symbols = listOf(MARKER) + text.lowercase().mapNotNull { c -> ALPHABET.indexOf(c).takeIf { it >= 0 } } + MARKER
        val length = sampleRate * SYMBOL_MILLIS / 1000
        val buffer = ByteBuffer.allocate(symbols.size * length * 2).order(ByteOrder.LITTLE_ENDIAN)
        var phase = 0.0
        for (symbol in symbols) repeat(length) {
            buffer.putShort((sin(phase) * 8000).toInt().toShort())
            phase += 2 * PI * frequency(symbol) / sampleRate
        }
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

    /** What the speech-to-text stand-in hears: the text of each coded sound (so far), one after another. */
    fun transcript(pcm: ByteArray, sampleRate: Int): String {
        val samples = ShortArray(pcm.size / 2).also { ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(it) }
        val length = sampleRate * SYMBOL_MILLIS / 1000
        val heard = mutableListOf<String>()
        var from = 0
        while (true) {
            val start = (from until samples.size).firstOrNull { abs(samples[it].toInt()) > 500 } ?: break
            if (start + length > samples.size) break
            // Sound that doesn't open with the marker: look for it an eighth of a symbol further on.
            if (symbol(samples, start, length, sampleRate) != MARKER) {
                from = start + length / 8
                continue
            }
            from = start + length
            val text = StringBuilder()
            var symbol = symbol(samples, from, length, sampleRate)
            while (symbol != null && symbol != MARKER) {
                text.append(ALPHABET[symbol])
                from += length
                symbol = symbol(samples, from, length, sampleRate)
            }
            // A sound cut short (the rest still to come, or other sound) is heard up to there.
            text.trim().takeIf { it.isNotEmpty() }?.let { heard += it.toString() }
            if (symbol == MARKER) from += length
        }
        return heard.joinToString(" ")
    }

    /** The symbol sounding at start: the tone that holds most of the middle half's energy, null when none does. */
    private fun symbol(samples: ShortArray, start: Int, length: Int, sampleRate: Int): Int? {
        if (start + length > samples.size) return null
        val from = start + length / 4
        val to = start + 3 * length / 4
        var energy = 0.0
        for (n in from until to) energy += samples[n].toDouble() * samples[n]
        if (energy == 0.0) return null
        val powers = (0..MARKER).map { symbol ->
            val c = 2 * cos(2 * PI * frequency(symbol) / sampleRate)
            var s1 = 0.0
            var s2 = 0.0
            for (n in from until to) {
                val s = samples[n] + c * s1 - s2
                s2 = s1
                s1 = s
            }
            (s1 * s1 + s2 * s2 - c * s1 * s2) / ((to - from) / 2.0 * energy)
        }
        val best = powers.indices.maxBy { powers[it] }
        return best.takeIf { powers[it] > 0.5 }
    }
}
