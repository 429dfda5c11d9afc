/*
 * Builds a text-to-speech client from the given settings, assembles an MP3 request for the text,
 * voice name and language, and hands the request to SynthesizeContinuation on an IO coroutine
 * along with the callback. Failures during setup are logged and reported by calling the callback
 * with null.
 */
package app.garvarex.speech

import android.util.Log
import com.google.cloud.texttospeech.v1.AudioConfig
import com.google.cloud.texttospeech.v1.AudioEncoding
import com.google.cloud.texttospeech.v1.SynthesisInput
import com.google.cloud.texttospeech.v1.TextToSpeechClient
import com.google.cloud.texttospeech.v1.TextToSpeechSettings
import com.google.cloud.texttospeech.v1.VoiceSelectionParams
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.garvarex.util.logError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class SpeechSynthesisTask(
    val text: String,
    val voiceName: String,
    val languageCode: String,
    val provider: GoogleSpeechProvider,
    val callback: (ByteArray?) -> Unit
) : Function1<TextToSpeechSettings, Unit> {
    override fun invoke(settings: TextToSpeechSettings) {
        val client = TextToSpeechClient.create(settings)
        try {
            val input = SynthesisInput.newBuilder().setText(text).build()
            val voice =
                VoiceSelectionParams.newBuilder().setName(voiceName).setLanguageCode(languageCode)
                    .build()
            // The sample rate is read from the call manager's capture rate each time invoke runs.
            val audioConfig = AudioConfig.newBuilder().setAudioEncoding(AudioEncoding.MP3)
                .setSampleRateHertz(provider.app.callManager.twilioManager.getCaptureSampleRate()).build()

            // Launch returns at once, so the catch below only sees errors from building the
            // request or launching. The client is not closed here.
            MainScope().launch(
                Dispatchers.IO,
                block = SynthesizeContinuation(
                    client, input, voice, audioConfig,
                    provider, callback, null
                ) as suspend CoroutineScope.() -> Unit
            )
        } catch (e: Exception) {
            provider.app.logError(e)
            Log.e("GoogleSpeech", "Speech to text error", e)
            // A failing callback is caught too, so it is logged and does not escape invoke.
            try {
                callback.invoke(null)
            } catch (e2: Exception) {
                provider.app.logError(e2)
                Log.e("GoogleSpeech", "Speech to text handling error", e2)
            }
        }
    }
}
