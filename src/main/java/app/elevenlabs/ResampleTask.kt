/*
 * Final step of speak: after conversion it logs timing and passes the audio to the callback,
 * resampled when the client's rate differs from the capture rate.
 */
package app.elevenlabs

import android.util.Log
import app.garvarex.audio.AudioConverter
import kotlin.jvm.internal.Ref

/**
 * Passes decoded audio on at the sample rate that the call manager's audio expects.
 */
class ResampleTask(
    private val timer: Ref.LongRef,
    private val startTime: Long,
    private val client: ElevenLabsClient,
    private val audio: ByteArray,
    private val callback: (ByteArray?) -> Unit
) {
    public fun run() {
        // This overwrites the shared timer, and the logs measure from the speak request, not from
        // this step.
        timer.element = System.currentTimeMillis()
        Log.i(
            "ElevenLabs",
            "ElevenLabs speak conversion done in ${timer.element - startTime}ms"
        )
        val desiredSampleRate: Int =
            client.app.callManager.twilioManager.getCaptureSampleRate()
        val sampleRate: Int = client.sampleRate
        // Example: 44100 against a 48000 capture rate is resampled, while a 44100 capture rate
        // lets the bytes pass unchanged.
        if (sampleRate != desiredSampleRate) {
            val resampled: ByteArray = AudioConverter.resample(
                audio,
                sampleRate,
                desiredSampleRate
            )
            timer.element = System.currentTimeMillis()
            Log.i(
                "ElevenLabs",
                "ElevenLabs resample done in ${timer.element - startTime}ms"
            )
            callback.invoke(resampled)
            return
        }
        callback.invoke(audio)
    }
}
