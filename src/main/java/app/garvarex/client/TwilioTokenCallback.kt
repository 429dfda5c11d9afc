/*
 * Asks the server for a Twilio token once a Firebase ID-token task completes, passing the response
 * to SayCallback with 0, or null to listener when authorization fails.
 */
package app.garvarex.client

import com.github.kittinunf.fuel.httpGet
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult

class TwilioTokenCallback(
    private val client: VoypClient,
    private val listener: (Any?) -> Unit
) : OnCompleteListener<GetTokenResult> {

    /**
     * 60 * 60 * 12 = 43200 seconds, or twelve hours, sent as the ttl query parameter.
     */
    private val ttlSeconds = 60 * 60 * 12
    override fun onComplete(task: Task<GetTokenResult>) {
        val request = "${VoypClient.serverUrl}/api/twilio/token?ttl=${ttlSeconds}".httpGet()
        if (client.authorize(task, request)) request.responseString(SayCallback(listener, 0)) else listener(
            null
        )
    }

}
