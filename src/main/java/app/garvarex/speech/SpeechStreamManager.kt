/*
 * Owns one streaming Speech-to-Text session at a time. startRecognition opens a bidirectional
 * stream and sends its configuration, sendAudio pushes audio chunks into it, and stopRecognition
 * closes the send side. The observer updates transcript and streamJob while holding this object's
 * lock.
 */
package app.garvarex.speech

import android.util.Log
import android.widget.Toast

import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.util.logError

import com.google.api.gax.rpc.ClientStream
import com.google.cloud.speech.v1.RecognitionConfig
import com.google.cloud.speech.v1.StreamingRecognitionConfig
import com.google.cloud.speech.v1.StreamingRecognizeRequest
import com.google.protobuf.ByteString

import kotlinx.coroutines.Job

class SpeechStreamManager(val app: VoypApplication, private val audioChannels: Int, private val sampleRate: Int) : SpeechToText {
    /**
     * The client is created on first use by the primary factory and reused across restarts.
     */
    private val speechClient by lazy { PrimarySpeechClientFactory.instance.invoke() }
    var requestStream: ClientStream<StreamingRecognizeRequest>? = null
    var streamJob: Job? = null
    var transcript: String? = null
    @Synchronized override fun startRecognition(language: String, listener: (String, String, Boolean) -> Unit) {
        // Stopping first leaves at most one open stream and cancels any pending restart timer.
        try { stopRecognition()
            requestStream = speechClient.streamingRecognizeCallable().splitCall(SpeechResponseObserver(this, language, listener))
            val config = RecognitionConfig.newBuilder().setEncoding(RecognitionConfig.AudioEncoding.LINEAR16).setLanguageCode(language).setUseEnhanced(true).setEnableAutomaticPunctuation(true).setAudioChannelCount(audioChannels).setSampleRateHertz(sampleRate).build()
            // The configuration must be the first message on the stream, before any audio; interim
            // results are what drive the observer's restart timer.
            requestStream?.send(StreamingRecognizeRequest.newBuilder().setStreamingConfig(StreamingRecognitionConfig.newBuilder().setConfig(config).setInterimResults(true).build()).build())
            Log.i("GoogleSpeechToText","google speech ready")
        } catch (e: Exception) { app.logError(e); Toast.makeText(app, R.string.googleSpeechToText, Toast.LENGTH_LONG).show(); Log.w("GoogleSpeechToText","Error setting up google speech", e) }
    }
    @Synchronized override fun stopRecognition() {
        try { streamJob?.cancel()
            // The fields are cleared in finally, so a closeSend that throws still leaves the
            // manager stopped.
            requestStream?.closeSend()
        } catch (e: Exception) { Log.w("GoogleSpeechToText","Error closing google ") } finally { requestStream = null; streamJob = null }
    }
    override fun sendAudio(audio: ByteArray) {
        // Does nothing while no stream is open; ByteString.copyFrom copies the bytes, so the
        // caller may reuse its buffer.
        requestStream?.let { stream -> try { stream.send(StreamingRecognizeRequest.newBuilder().setAudioContent(ByteString.copyFrom(audio)).build()) } catch (e: Exception) { Log.w("GoogleSpeechToText","transcribe error", e); app.logError(e) } }
    }
}
