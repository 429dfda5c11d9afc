package app.elevenlabs

import android.util.Log
import app.garvarex.audio.AudioConverter
import app.aichat.OpenAiTtsService
import aws.ConvertedWavCallback
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Converts an OpenAI speech response and passes the audio, at the line's rate, to the callback on
 * the main scope.
 */
class OpenAiSpeechResponseHandler(
    private val startTime: Long,
    private val client: OpenAiTtsService,
    private val text: String,
    private val callback: (ByteArray?) -> Unit
) : (Request, Response, Result<ByteArray, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, res: Result<ByteArray, FuelError>) {
        val currentTime: Long = System.currentTimeMillis()
        val timer = Ref.LongRef()
        timer.element = currentTime
        Log.i("OpenAI", "OpenAI speak request done in ${currentTime - startTime}ms")
        try {
            val audio: ByteArray = res.get()
            // An empty body is logged, and the callback gets null on the main scope.
            if (audio.size == 0) {
                Log.w("OpenAI", "Invalid OpenAI response")
                MainScope().launch { callback(null) }
            } else {
                // The converted PCM is resampled from the engine's rate to the line's.
                AudioConverter.convertMp3ToWav(client.application, audio, ConvertedWavCallback(timer, startTime, client, callback, ConvertedWavCallback.OPENAI))
            }
        } catch (exception: Exception) {
            // res.get() throws on a failed request. The callback then gets null on the main scope.
            Log.e("OpenAI", "OpenAI speak error: $text", exception)
            MainScope().launch {
                callback(null)
            }
        }
    }
}
