package app.garvarex.client

import android.util.Log
import app.garvarex.data.model.VoypSayRequest
import com.github.kittinunf.fuel.httpPost
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class SayRequestCallback(
    private val c: VoypClient,
    private val text: String,
    private val lang: String,
    private val voice: String,
    private val engine: String,
    private val listener: (Any?) -> Unit
) : OnCompleteListener<Any?> {

    override fun onComplete(task: Task<Any?>) {
        val endpoint = "${VoypClient.serverUrl}/api/say"
        // The speech rate is read from the current user settings when the task completes, not when
        // the callback was created.
        val payload = c.scope.encodeToString(
            VoypSayRequest.serializer(), VoypSayRequest(
                text, lang, voice, engine, c.app.getCurrentUserSettings().speechRate.current()
            )
        )
        val request = endpoint.httpPost()
        if (c.authorize(task, request)) {
            // Headers and body are set only after authorization succeeds.
            request.header("Content-Type", "application/json")
            request.body(payload)
            Log.i("VoypClient", "say request $payload")
            // Raw response is requested, not a string; mode 1 tells SayCallback this is audio from
            // a say request.
            request.response(SayCallback(listener, 1))
        } else listener(null)
    }

}
