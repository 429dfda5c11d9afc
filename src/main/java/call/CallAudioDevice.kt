package call

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.twilio.voice.AudioDevice
import com.twilio.voice.AudioDeviceContext
import com.twilio.voice.AudioFormat
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The call's custom audio device. The capture thread feeds the call either a spoken file (set with
 * setStream) or the phone's microphone, one at a time; the render thread plays the far end. Both
 * loops are AudioWorker runnables and work in 10 ms buffers of 16-bit PCM.
 */
class CallAudioDevice(@JvmField val context: Context) : AudioDevice {

    @JvmField var listener: AudioDeviceListener? = null

    private val format = AudioFormat(AudioFormat.AUDIO_SAMPLE_RATE_16000, AudioFormat.AUDIO_SAMPLE_MONO)

    /** Bytes in 10 ms of audio, e.g. 320 at 16 kHz mono. */
    private val bufferSize = format.sampleRate / 100 * format.channelCount * 2

    /** Set while the SDK has capturing started; both capture loops end when it clears. */
    @JvmField val callConnected = AtomicBoolean(false)

    /** Set while a capture loop (file or microphone) is alive. */
    @JvmField val capturing = AtomicBoolean(false)

    /** The spoken file being fed into the call; null when none. */
    @JvmField @Volatile var fileInput: DataInputStream? = null

    @JvmField val captureBufferSize = bufferSize
    @JvmField val captureBuffer: ByteBuffer = audioBuffer(bufferSize)
    @JvmField val microphoneBuffer: ByteBuffer = audioBuffer(bufferSize)
    @JvmField val playbackBuffer: ByteBuffer = audioBuffer(bufferSize)

    @JvmField var deviceHandle: AudioDeviceContext? = null
    @JvmField var renderHandle: AudioDeviceContext? = null

    @JvmField var audioRecord: AudioRecord? = null
    @JvmField var audioTrack: AudioTrack? = null

    /** The microphone loop runs while this is set. */
    @JvmField @Volatile var recording = false

    /** The render loop runs while this is set. */
    @JvmField @Volatile var playing = false

    /** True while no spoken file is being fed into the call. */
    @JvmField @Volatile var silent = true

    @JvmField var captureHandler: Handler? = null
    private var captureThread: HandlerThread? = null
    private var renderThread: HandlerThread? = null

    /** Feeds the spoken file into the call. */
    @JvmField val renderRunnable = AudioWorker(this, 0)

    /** Feeds the microphone into the call. */
    @JvmField val captureRunnable = AudioWorker(this, 1)

    /** Plays the far end. */
    @JvmField val playbackRunnable = AudioWorker(this, 2)

    override fun getCapturerFormat(): AudioFormat = format

    override fun onInitCapturer(): Boolean = true

    override fun onStartCapturing(audioDeviceContext: AudioDeviceContext): Boolean {
        deviceHandle = audioDeviceContext
        callConnected.set(true)
        val thread = HandlerThread("CapturerThread").also { it.start() }
        captureThread = thread
        captureHandler = Handler(thread.looper)
        restartAudioDevice(true)
        return true
    }

    override fun onStopCapturing(): Boolean {
        callConnected.set(false)
        recording = false
        captureHandler?.removeCallbacksAndMessages(null)
        captureThread?.let {
            it.quitSafely()
            joinQuietly(it)
        }
        captureThread = null
        captureHandler = null
        onCaptureStopped()
        audioRecord?.release()
        audioRecord = null
        return true
    }

    override fun getRendererFormat(): AudioFormat = format

    override fun onInitRenderer(): Boolean = true

    override fun onStartRendering(audioDeviceContext: AudioDeviceContext): Boolean {
        renderHandle = audioDeviceContext
        val minSize = AudioTrack.getMinBufferSize(
            format.sampleRate, android.media.AudioFormat.CHANNEL_OUT_MONO,
            android.media.AudioFormat.ENCODING_PCM_16BIT
        )
        audioTrack = AudioTrack(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build(),
            android.media.AudioFormat.Builder()
                .setSampleRate(format.sampleRate)
                .setChannelMask(android.media.AudioFormat.CHANNEL_OUT_MONO)
                .setEncoding(android.media.AudioFormat.ENCODING_PCM_16BIT)
                .build(),
            maxOf(minSize, bufferSize) * 2,
            AudioTrack.MODE_STREAM,
            android.media.AudioManager.AUDIO_SESSION_ID_GENERATE
        )
        playing = true
        val thread = HandlerThread("RendererThread").also { it.start() }
        renderThread = thread
        Handler(thread.looper).post(playbackRunnable)
        return true
    }

    override fun onStopRendering(): Boolean {
        playing = false
        renderThread?.let {
            it.quitSafely()
            joinQuietly(it)
        }
        renderThread = null
        audioTrack?.let {
            try {
                it.stop()
                it.flush()
            } catch (e: IllegalStateException) {
                Log.w("a0", "AudioTrack.stop failed", e)
            }
            it.release()
        }
        audioTrack = null
        return true
    }

    /**
     * Sets the spoken file to feed next. A WAV header is skipped, so WAV and raw PCM both work. The
     * microphone loop is told to stop, so a posted renderRunnable gets the capture thread.
     */
    fun setStream(stream: InputStream) {
        val input = DataInputStream(BufferedInputStream(stream))
        input.mark(WAV_HEADER_SIZE)
        val head = ByteArray(4)
        val read = input.read(head)
        input.reset()
        if (read == 4 && String(head, Charsets.US_ASCII) == "RIFF") input.skipBytes(WAV_HEADER_SIZE)
        fileInput = input
        recording = false
    }

    /** Zeroes the audio buffers and rewinds them. */
    fun resetBuffers() {
        for (buffer in listOf(captureBuffer, microphoneBuffer)) {
            buffer.clear()
            java.util.Arrays.fill(buffer.array(), 0.toByte())
        }
    }

    /** True silences the spoken file at once (e.g. when the far end talks over it). */
    fun setSilenced(silenced: Boolean) {
        silent = silenced
        if (silenced) {
            fileInput = null
            restartAudioDevice(true)
        }
        listener?.onMuteChanged(silenced)
    }

    fun isPlaying(): Boolean = !silent

    /**
     * Starts the capture loop that fits the current state again: the spoken file when one is set,
     * else the microphone when resumeMicrophone is set.
     */
    fun restartAudioDevice(resumeMicrophone: Boolean) {
        val handler = captureHandler ?: return
        handler.removeCallbacks(renderRunnable)
        handler.removeCallbacks(captureRunnable)
        if (fileInput != null && !silent) {
            recording = false
            handler.post(renderRunnable)
        } else if (resumeMicrophone) {
            startMicrophone(handler)
        }
    }

    /**
     * Called by the file loop when the spoken file has ended. With notify the listener hears that
     * the device went silent, so the session can play the next queued sentence.
     */
    fun onFileEnded(notify: Boolean) {
        fileInput = null
        silent = true
        restartAudioDevice(true)
        if (notify) listener?.onMuteChanged(true)
    }

    /** Called by the microphone loop when it ends. */
    fun onCaptureStopped() {
        recording = false
        audioRecord?.let {
            try {
                if (it.recordingState == AudioRecord.RECORDSTATE_RECORDING) it.stop()
            } catch (e: IllegalStateException) {
                Log.w("a0", "AudioRecord.stop failed", e)
            }
        }
    }

    /** Called by the render loop when the track cannot play. */
    fun onPlaybackFailed() {
        playing = false
    }

    private fun startMicrophone(handler: Handler) {
        if (audioRecord == null) {
            val minSize = AudioRecord.getMinBufferSize(
                format.sampleRate, android.media.AudioFormat.CHANNEL_IN_MONO,
                android.media.AudioFormat.ENCODING_PCM_16BIT
            )
            try {
                audioRecord = AudioRecord(
                    MediaRecorder.AudioSource.VOICE_COMMUNICATION, format.sampleRate,
                    android.media.AudioFormat.CHANNEL_IN_MONO,
                    android.media.AudioFormat.ENCODING_PCM_16BIT, maxOf(minSize, bufferSize) * 2
                )
            } catch (e: Exception) {
                // Without the permission or a microphone only the spoken files reach the call.
                Log.w("a0", "AudioRecord unavailable", e)
                return
            }
        }
        recording = true
        handler.post(captureRunnable)
    }

    private fun joinQuietly(thread: HandlerThread) {
        try {
            thread.join(THREAD_JOIN_TIMEOUT_MS)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    companion object {
        const val WAV_HEADER_SIZE = 44
        const val THREAD_JOIN_TIMEOUT_MS = 2000L

        /**
         * The native side reads direct buffers, and the loops copy through array(). Android's direct
         * buffers have an array; where they don't (a plain JVM), a heap buffer is used.
         */
        private fun audioBuffer(size: Int): ByteBuffer =
            ByteBuffer.allocateDirect(size).let { if (it.hasArray()) it else ByteBuffer.allocate(size) }
    }
}
