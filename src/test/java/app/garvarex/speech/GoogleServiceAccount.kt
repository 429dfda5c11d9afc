package app.garvarex.speech

import java.security.KeyPairGenerator
import java.util.Base64
import org.json.JSONObject

/** A service-account JSON for Remote Config "google_speech", with a key made now (the stand-ins check no signature). */
object GoogleServiceAccount {
    val json: String by lazy {
        val key = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().private
        val pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(key.encoded) + "\n-----END PRIVATE KEY-----\n"
        JSONObject()
            .put("type", "service_account").put("project_id", "stand-in").put("private_key_id", "stand-in")
            .put("private_key", pem).put("client_email", "stand-in@stand-in.iam.gserviceaccount.com").put("client_id", "1")
            .put("token_uri", "http://127.0.0.1:1/token")
            .toString()
    }
}
