/*
 * Requests synthesized speech for text once a Firebase ID-token task completes. The JSON body
 * carries text, lang, voice, engine and a capture sample rate. The response goes to SayCallback
 * with 1, or listener gets null when authorization fails.
 */
package app.garvarex.client

import android.util.Log
import app.garvarex.data.model.VoypSayRequest
import com.github.kittinunf.fuel.httpPost
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult

class SayRequestCallback(
    private val client: VoypClient,
    private val text: String,
    private val lang: String,
    private val voice: String,
    private val engine: String,
    private val listener: (Any?) -> Unit
) : OnCompleteListener<GetTokenResult> {

    override fun onComplete(task: Task<GetTokenResult>) {
        val endpoint = "${VoypClient.serverUrl}/api/say"
        // The audio is asked for at the line's sample rate, read when the task completes.
        val payload = client.json.encodeToString(
            VoypSayRequest.serializer(), VoypSayRequest(
                text, lang, voice, engine, client.app.callManager.twilioManager.getCaptureSampleRate()
            )
        )
        val request = endpoint.httpPost()
        // The header and body are attached only after authorize succeeds, although the body is
        // built either way.
        if (client.authorize(task, request)) {
            request.header("Content-Type", "application/json")
            request.body(payload)
            Log.i("VoypClient", "say request $payload")
            // response, unlike responseString, hands SayCallback the body as bytes.
            request.response(SayCallback(listener, 1))
        } else listener(null)
    }

}
