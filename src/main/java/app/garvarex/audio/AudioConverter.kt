package app.garvarex.audio

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import app.garvarex.VoypApplication
import app.garvarex.util.Mp3ToWavConverter
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Turns synthesized audio into 16-bit PCM for the call. MP3 is decoded by MediaCodec through
 * Mp3ToWavConverter; a WAV (RIFF) input already holds PCM, so its data chunk is passed on as is.
 */
object AudioConverter {
    private val requests = AtomicInteger()

    fun convert(app: VoypApplication, audio: ByteArray, callback: (ByteArray) -> Unit) =
        convertMp3ToWav(app, audio) { pcm, _ -> callback(pcm) }

    /**
     * The callback gets the PCM and the number of this request, on the decoder's thread.
     */
    fun convertMp3ToWav(app: VoypApplication, audio: ByteArray, callback: (ByteArray, Int) -> Unit) {
        val requestId = requests.incrementAndGet()
        val wav = wavData(audio)
        if (wav != null) {
            callback(wav, requestId)
            return
        }
        // MediaExtractor reads a file, so the MP3 goes to the cache directory first.
        val file = File.createTempFile("speech", ".mp3", app.cacheDir)
        file.writeBytes(audio)
        val extractor = MediaExtractor()
        extractor.setDataSource(file.path)
        val format = extractor.getTrackFormat(0)
        extractor.selectTrack(0)
        val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        val done: (ByteArray, Int) -> Unit = { pcm, id ->
            callback(pcm, id)
            // The decoder is released off its own callback thread.
            MainScope().launch(Dispatchers.IO) {
                codec.stop()
                codec.release()
                extractor.release()
                file.delete()
            }
        }
        codec.setCallback(Mp3ToWavConverter(extractor, codec, done, ByteArrayOutputStream(), requestId, app))
        codec.configure(format, null, null, 0)
        codec.start()
    }

    fun resample(pcm: ByteArray, fromRate: Int, toRate: Int): ByteArray = resamplePcm(pcm, fromRate, toRate)

    /** The bytes of the "data" chunk of a RIFF/WAVE file, or null for anything else. */
    private fun wavData(audio: ByteArray): ByteArray? {
        if (audio.size < 12 || String(audio, 0, 4, Charsets.US_ASCII) != "RIFF" || String(audio, 8, 4, Charsets.US_ASCII) != "WAVE") return null
        val buffer = ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN)
        var offset = 12
        while (offset + 8 <= audio.size) {
            val id = String(audio, offset, 4, Charsets.US_ASCII)
            val size = buffer.getInt(offset + 4)
            val start = offset + 8
            if (id == "data") return audio.copyOfRange(start, minOf(audio.size.toLong(), start + (size.toLong() and 0xffffffffL)).toInt())
            // Chunks are padded to an even length.
            offset = start + size + (size and 1)
        }
        return null
    }
}

/**
 * Resamples 16-bit little-endian mono PCM by linear interpolation; equal rates give the input back.
 */
fun resamplePcm(pcm: ByteArray, fromRate: Int, toRate: Int): ByteArray {
    if (fromRate == toRate) return pcm
    val input = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
    val count = input.remaining()
    if (count == 0) return pcm
    val outCount = (count.toLong() * toRate / fromRate).toInt()
    val output = ByteBuffer.allocate(outCount * 2).order(ByteOrder.LITTLE_ENDIAN)
    for (i in 0 until outCount) {
        val position = i.toDouble() * fromRate / toRate
        val index = position.toInt()
        val first = input.get(minOf(index, count - 1)).toDouble()
        val second = input.get(minOf(index + 1, count - 1)).toDouble()
        output.putShort((first + (second - first) * (position - index)).roundToInt().toShort())
    }
    return output.array()
}
