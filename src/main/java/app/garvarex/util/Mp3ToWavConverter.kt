/*
 * Decodes the samples a MediaExtractor reads, using a MediaCodec in asynchronous mode, and
 * collects every decoded output byte in memory. onInputBufferAvailable feeds samples to the codec
 * until the extractor runs out, then queues an end-of-stream marker. onOutputBufferAvailable
 * appends each decoded buffer to outputStream. When a buffer flagged end of stream arrives, it
 * passes the accumulated array and requestId to callback.
 */
package app.garvarex.util

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log
import app.garvarex.VoypApplication
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class Mp3ToWavConverter(
    private val extractor: MediaExtractor,
    private val codec: MediaCodec,
    private val callback: (ByteArray, Int) -> Unit,
    private val outputStream: ByteArrayOutputStream,
    private val requestId: Int,
    private val context: VoypApplication): MediaCodec.Callback() {


    /**
     * The toast is launched through MainScope on the main dispatcher. callback is not invoked on
     * this path.
     */
    override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
        Log.d("Mp3ToWavConverter", "onError", e)
        context.logError(e)
        MainScope().launch {
            CodecErrorToast(context, e)
        }
    }

    override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
        codec.getInputBuffer(index)?.let { buffer ->
            val bytesRead = extractor.readSampleData(buffer, 0)
            // A negative count means no samples remain. The empty buffer queued with the
            // end-of-stream flag is what later yields the flagged output buffer that triggers
            // callback.
            if (bytesRead < 0) {
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                Log.d("Mp3ToWavConverter", "audio extractor: EOS")
            } else {
                // advance moves to the next sample; without it, every input buffer would receive
                // the same sample.
                codec.queueInputBuffer(index, 0, bytesRead, extractor.sampleTime, 0)
                extractor.advance()
            }
        }
    }

    override fun onOutputBufferAvailable(
        codec: MediaCodec,
        index: Int,
        info: MediaCodec.BufferInfo
    ) {
        // The output is read from the decoder this converter was created with
        this.codec.getOutputBuffer(index)?.let { buffer ->
            if (info.size > info.offset) {
                try {
                    // Get a byte array of the buffer without changing the position
                    val byteArray = ByteArray(info.size - info.offset)
                    // get current buff position
                    val position = buffer.position()
                    // get advances the buffer position, which the next step restores.
                    buffer.get(byteArray)
                    // reset position
                    buffer.position(position)
                    this.codec.releaseOutputBuffer(index, true)
                    outputStream.write(
                        byteArray,
                        0,
                        info.size - info.offset
                    )
                } catch (e: Exception) {
                    context.logError(e)
                }
            }
        }
        // This check runs after the copy, so bytes carried by the final buffer are written before
        // the array is delivered.
        if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            Log.d("Mp3ToWavConverter", "EOS")
            callback(outputStream.toByteArray(), requestId)
        }
    }

    override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
        Log.d("Mp3ToWavConverter", "New format ${this.codec.outputFormat}")
    }

}
