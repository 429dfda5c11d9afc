/*
 * Reads the "google_speech" remote config string as a service-account JSON and returns Google
 * credentials scoped to cloud-platform; being a no-argument function, it can be passed straight to
 * lazy.
 */
package app.garvarex.speech

import app.garvarex.util.getRemoteString
import com.google.auth.oauth2.GoogleCredentials
import java.io.ByteArrayInputStream

object CredentialsLoader : () -> GoogleCredentials {
    override fun invoke(): GoogleCredentials {
        val json = getRemoteString("google_speech") ?: ""
        val stream = ByteArrayInputStream(json.toByteArray())
        return stream.use {
            GoogleCredentials.fromStream(it)
                .createScoped("https://www.googleapis.com/auth/cloud-platform")
        }
    }
}
