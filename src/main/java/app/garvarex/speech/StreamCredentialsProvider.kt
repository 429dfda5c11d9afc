/*
 * Supplies Google credentials parsed on request from the given JSON byte stream; the speech client
 * factories pass mode 0 or 1.
 */
package app.garvarex.speech

import com.google.api.gax.core.CredentialsProvider
import com.google.auth.Credentials
import com.google.auth.oauth2.GoogleCredentials

import java.io.ByteArrayInputStream

class StreamCredentialsProvider(private val stream: ByteArrayInputStream, private val mode: Int): CredentialsProvider {
    override fun getCredentials(): Credentials = when (mode) {
        0 -> GoogleCredentials.fromStream(stream)
        else -> GoogleCredentials.fromStream(stream)
    }
}
