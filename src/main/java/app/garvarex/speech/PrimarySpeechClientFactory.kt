/*
 * Creates a Speech-to-Text client whose credentials are parsed from the JSON stored under the
 * remote-config key "google_speech", passing mode 0 to StreamCredentialsProvider.
 * SpeechStreamManager gets its client lazily through the shared instance.
 */
package app.garvarex.speech

import com.google.cloud.speech.v1.SpeechClient
import com.google.cloud.speech.v1.SpeechSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.io.ByteArrayInputStream

class PrimarySpeechClientFactory : () -> SpeechClient {
    override fun invoke(): SpeechClient {
        return ByteArrayInputStream(FirebaseRemoteConfig.getInstance().getString("google_speech").toByteArray()).use { SpeechClient.create(SpeechSettings.newBuilder().setCredentialsProvider(StreamCredentialsProvider(it, 0)).setEndpointFrom("google_speech_endpoint").build()) }
    }
    companion object { val instance = PrimarySpeechClientFactory() }
}
