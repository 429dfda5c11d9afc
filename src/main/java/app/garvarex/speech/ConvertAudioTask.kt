package app.garvarex.speech

import android.util.Log
import app.garvarex.audio.AudioConverter
import com.google.protobuf.ByteString
import kotlinx.coroutines.CoroutineScope
import app.garvarex.util.logError

class ConvertAudioTask(
    val provider: GoogleSpeechProvider,
    val audioData: ByteString,
    val callback: (ByteArray?) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Passes AudioConverter.convert's result to the callback. If this throws, the error is only logged
            // and the callback is not called from here.
            AudioConverter.convert(
                provider.app, audioData.toByteArray()
            ) { result -> this.callback(result) }
        } catch (e: Exception) {
            provider.app.logError(e)
            Log.e(
                "GoogleSpeech",
                "Speech to text handling error", e
            )
        }
    }
}
