/*
 * A coroutine body that runs once speech PCM is ready. It stores the conversion end time in the
 * shared ref and logs the time elapsed since startMillis. It then hands the audio to the callback,
 * resampled from the service's rate to the call's capture rate when the two differ, and as it is
 * when they match.
 */
package app.aichat

import android.util.Log
import app.garvarex.audio.resamplePcm
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

class SpeechResampleContinuation internal constructor(
    private val conversionEndMillis: Ref.LongRef,
    private val startMillis: Long,
    private val service: OpenAiTtsService,
    private val pcmData: ByteArray,
    private val callback: (ByteArray) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        conversionEndMillis.element = System.currentTimeMillis()
        val conversionDurationMillis = conversionEndMillis.element - startMillis
        Log.i("OpenAI", "OpenAI conversion done in ${conversionDurationMillis}ms")
        val sampleRate = service.sampleRate
        val outputSampleRate = service.application.callManager.twilioManager.getCaptureSampleRate()
        // For example, 24000 Hz audio going into a 16000 Hz capture is resampled, while a 24000 Hz
        // capture gets the bytes unchanged.
        if (sampleRate != outputSampleRate) {
            val resampled = resamplePcm(pcmData, sampleRate, service.application.callManager.twilioManager.getCaptureSampleRate())
            val resampleDurationMillis = conversionEndMillis.element - startMillis
            Log.i("OpenAI", "OpenAI resample done in ${resampleDurationMillis}ms")
            callback.invoke(resampled)
        } else {
            callback.invoke(pcmData)
        }
    }
}
