/*
 * Receives streaming recognition responses for one SpeechStreamManager session and forwards each
 * transcript to the listener with an utterance id and a final flag. Interim results arm a restart
 * timer on the manager, and final results clear the pending text. Some stream errors reopen
 * recognition with the same language and listener.
 */
package app.garvarex.speech

import android.util.Log

import com.google.api.gax.rpc.InvalidArgumentException
import com.google.api.gax.rpc.OutOfRangeException
import com.google.api.gax.rpc.ResponseObserver
import com.google.api.gax.rpc.StatusCode
import com.google.api.gax.rpc.StreamController
import com.google.cloud.speech.v1.StreamingRecognizeResponse

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class SpeechResponseObserver(private val manager: SpeechStreamManager, val language: String, val listener: (String, String, Boolean) -> Unit) : ResponseObserver<StreamingRecognizeResponse> {
    /**
     * The same id is shared by all interim and final results of one utterance and is replaced
     * after each final result.
     */
    private var utteranceId = java.util.UUID.randomUUID().toString()
    override fun onStart(controller: StreamController) {}
    override fun onResponse(response: StreamingRecognizeResponse?) {
        // Only the first result's first alternative is used. Each interim result cancels the
        // previous timer and starts a new one, so a restart comes only after three seconds with no
        // newer response.
        if (response != null && response.resultsCount > 0) { val result = response.getResults(0); if (result.alternativesCount > 0) { val text = result.getAlternatives(0).transcript?.trim(); manager.transcript = text; listener.invoke(text ?: "", utteranceId, result.isFinal); if (result.isFinal) { Log.i("GoogleSpeechToText","new google speech response $response"); utteranceId = java.util.UUID.randomUUID().toString(); manager.transcript = null } else synchronized(manager) { manager.streamJob?.cancel(); manager.streamJob = MainScope().launch { restartSpeechJob(manager, this@SpeechResponseObserver) } } } } }
    /**
     * OUT_OF_RANGE restarts unless the current call is disconnected, and InvalidArgumentException
     * always restarts; startRecognition closes the old stream first.
     */
    override fun onError(t: Throwable) { Log.e("GoogleSpeechToText","google speech error!!", t); println(t); if (t is OutOfRangeException && t.getStatusCode().getCode() == StatusCode.Code.OUT_OF_RANGE) { val currentCall = manager.app.callManager.currentCall; if (currentCall == null || !currentCall.isDisconnected()) { Log.e("GoogleSpeechToText","restarting audio"); manager.startRecognition(language, listener) } }; if (t is InvalidArgumentException) {Log.e("GoogleSpeechToText","restarting audio"); manager.startRecognition(language, listener)} }
    override fun onComplete() { Log.i("GoogleSpeechToText","google speech complete!!") }
}
