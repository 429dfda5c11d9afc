/*
 * Builds a Speech-to-Text client like PrimarySpeechClientFactory does, from the "google_speech"
 * remote-config JSON, but passes mode 1 to StreamCredentialsProvider; the companion object holds
 * one shared instance.
 */
package app.garvarex.speech

import com.google.cloud.speech.v1.SpeechClient
import com.google.cloud.speech.v1.SpeechSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.io.ByteArrayInputStream

class SecondarySpeechClientFactory : () -> SpeechClient {
    override fun invoke(): SpeechClient {
        return ByteArrayInputStream(FirebaseRemoteConfig.getInstance().getString("google_speech").toByteArray()).use { SpeechClient.create(SpeechSettings.newBuilder().setCredentialsProvider(StreamCredentialsProvider(it, 1)).setEndpointFrom("google_speech_endpoint").build()) }
    }
    companion object { val instance = SecondarySpeechClientFactory() }
}
