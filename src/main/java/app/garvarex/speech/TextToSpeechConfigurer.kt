/*
 * Turns a credentials JSON string into TextToSpeechSettings and hands them to the callback. A null
 * or blank string only shows a toast. Otherwise the retry count and timeout come from remote
 * config and apply to both the synthesize and list-voices calls.
 */
package app.garvarex.speech

import android.widget.Toast

import app.garvarex.R
import app.garvarex.util.getRemoteLong

import com.google.api.gax.core.FixedCredentialsProvider
import com.google.auth.oauth2.GoogleCredentials
import com.google.cloud.texttospeech.v1.TextToSpeechSettings

import org.threeten.bp.Duration

import java.io.ByteArrayInputStream

class TextToSpeechConfigurer(private val provider: GoogleSpeechProvider, private val callback: (TextToSpeechSettings) -> Unit) : (String?) -> Unit {
    override fun invoke(json: String?) { if (json.isNullOrBlank()) { Toast.makeText(provider.app, R.string.googleSpeechToText, Toast.LENGTH_LONG).show() } else {
        // Values that are not positive fall back to defaults: for example, google_speech_retries
        // of 0 gives 3 attempts, and a timeout of 0 gives 5, read as minutes.
        val maxRetries = (getRemoteLong("google_speech_retries").takeIf { it > 0 } ?: 3L).toInt()
        val totalTimeout = getRemoteLong("google_speech_timeout").takeIf { it > 0 } ?: 5L
        ByteArrayInputStream(json.toByteArray()).use { stream -> callback.invoke(TextToSpeechSettings.newBuilder().setCredentialsProvider(FixedCredentialsProvider.create(GoogleCredentials.fromStream(stream))).apply { synthesizeSpeechSettings().retrySettings().setMaxAttempts(maxRetries); synthesizeSpeechSettings().retrySettings().setTotalTimeout(Duration.ofMinutes(totalTimeout)); listVoicesSettings().retrySettings().setMaxAttempts(maxRetries); listVoicesSettings().retrySettings().setTotalTimeout(Duration.ofMinutes(totalTimeout)) }.setEndpointFrom("google_tts_endpoint").build())
    } } }
}
