/*
 * Sends one authenticated request once a Firebase ID-token task completes, building it from query
 * and payload according to kind. The translate and context branches POST JSON. Place search sends
 * both values URL-encoded in the query string. Each branch passes the response to its own handler,
 * which reports to listener, or calls listener with null when authorization fails.
 */
package app.garvarex.client

import app.garvarex.data.model.VoypContext
import app.garvarex.net.encodeUrl
import app.garvarex.util.getBooleanPref
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult
import java.util.TimeZone

// kind: 0 = translate, 1 = place search, anything else = prompt context
class RequestCompletion(
    private val client: VoypClient, private val query: String?, private val payload: String,
    private val listener: (Any?) -> Unit, private val kind: Int
) : OnCompleteListener<GetTokenResult> {
    /**
     * Runs once the task completes; a request is sent only when client.authorize accepts the task
     * and the request.
     */
    override fun onComplete(task: Task<GetTokenResult>) {
        when (kind) {

            0 -> {
                val request = "${VoypClient.serverUrl}/api/translate/json/$query".httpPost()
                request.header("Content-Type", "application/json")
                request.body(payload)
                if (client.authorize(task, request)) request.responseString(
                    TranslateResponse(
                        client, listener
                    )
                )
                else listener(null)
            }

            1 -> {
                // Place search requires query to be non-null; otherwise !! throws
                // NullPointerException before any request is built.
                val request = (
                    "${VoypClient.serverUrl}/api/place/search?place=${query!!.encodeUrl(true)}" +
                            "&location=${payload.encodeUrl(true)}"
                ).httpGet()
                if (client.authorize(task, request)) request.responseString(
                    PlacesSearchResponse(
                        client, listener, query, payload
                    )
                )
                else listener(null)
            }

            else -> {
                // A null query becomes an empty string, the contact_details preference defaults to
                // true when unset, and the device's default time zone ID is included.
                val context = VoypContext(
                    query ?: "", "", payload, TimeZone.getDefault().id,
                    client.app.getBooleanPref("contact_details", true), "", false, false, false
                )
                // This local payload shadows the constructor's payload: that value goes inside the
                // context, and this one is the serialized JSON body.
                val payload = client.json.encodeToString(VoypContext.serializer(), context)
                val request = "${VoypClient.serverUrl}/api/prompt/context".httpPost()
                request.header("Content-Type", "application/json")
                request.body(payload)
                if (client.authorize(task, request)) request.responseString(
                    PromptResponseHandler(
                        client, listener
                    )
                )
                else listener(null)
            }
        }
    }

}
