/*
 * Receives WAV audio converted from an engine's MP3 output and passes it to the caller's callback
 * after resampling that depends on the engine. The kind set at construction picks the branch and
 * decides which engine type provider is cast to. The secondary constructor always pairs POLLY with
 * a Polly engine. startTimeRef is shared with the creator, and the Polly resample path overwrites
 * it with the finish time. Each branch starts its work in a new MainScope coroutine.
 */
package aws

import android.util.Log
import app.elevenlabs.ElevenLabsClient
import app.elevenlabs.ResampleTask
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.aichat.OpenAiTtsService
import app.aichat.SpeechResampleContinuation
import app.garvarex.speech.SpeechEngine
import app.garvarex.audio.AudioConverter

class ConvertedWavCallback(
    val startTimeRef: Ref.LongRef,
    val startTime: Long,
    val provider: SpeechEngine,
    val callback: (ByteArray?) -> Unit,
    val kind: Int
) : (ByteArray, Int) -> Unit {

    /**
     * Ties kind POLLY to a Polly engine so the Polly branch's cast holds.
     */
    constructor(
        engine: PollyTtsEngine,
        startTimeRef: Ref.LongRef,
        startTime: Long,
        callback: (ByteArray?) -> Unit
    ) : this(startTimeRef, startTime, engine, callback, POLLY)

    override fun invoke(wavData: ByteArray, sampleRate: Int) {
        // kind POLLY: AWS Polly, ELEVENLABS: ElevenLabs, otherwise OpenAI
        when (kind) {
            POLLY -> {
                val engine = provider as PollyTtsEngine
                MainScope().launch {
                    val source = engine.sampleRate
                    val target = engine.app.callManager.twilioManager.getCaptureSampleRate()
                    // Resampling is skipped when the rates are equal. For example, Polly's 16000
                    // against a 16000 capture rate passes wavData through unchanged and leaves
                    // startTimeRef as the caller set it.
                    if (source != target) {
                        val resampled = AudioConverter.resample(wavData, source, target)
                        startTimeRef.element = System.currentTimeMillis()
                        Log.i("aws", "AWS Polly speak resampled done in ${startTimeRef.element - startTime}ms")
                        callback.invoke(resampled)
                    } else {
                        callback.invoke(wavData)
                    }
                }
            }
            ELEVENLABS -> {
                // An empty array marks a failed conversion. The method returns without invoking
                // callback, so the caller gets no reply.
                if (wavData.size == 0) {
                    Log.w("ElevenLabs", "Invalid mp3 to wav conversion")
                    return
                }
                val engine = provider as ElevenLabsClient
                MainScope().launch {
                    ResampleTask(startTimeRef, startTime, engine, wavData, callback).run()
                }
            }
            else -> {
                if (wavData.size == 0) {
                    Log.w("OpenAI", "Invalid mp3 to wav conversion")
                    return
                }
                val engine = provider as OpenAiTtsService
                MainScope().launch(
                    block = SpeechResampleContinuation(startTimeRef, startTime, engine, wavData, callback)
                )
            }
        }
    }

    companion object {
        /** The engine kinds: each branch of invoke casts provider to its engine. */
        const val POLLY = 0
        const val ELEVENLABS = 1
        const val OPENAI = 2
    }
}
