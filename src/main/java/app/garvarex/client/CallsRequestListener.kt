/*
 * Builds a paged GET request to /api/calls once the Firebase ID token task completes.
 * VoypClient.authorize attaches the token and timeouts, and CallsResponseHandler then receives the
 * response.
 */
package app.garvarex.client

import app.garvarex.data.model.VoypCall
import com.github.kittinunf.fuel.httpGet
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult

class CallsRequestListener(
    val client: VoypClient,
    val before: Long?,
    val after: Long?,
    val listener: (calls : List<VoypCall>?, e: Exception?) -> Unit
) : OnCompleteListener<GetTokenResult> {
    /**
     * Page size sent on every request.
     */
    val limit = 50
    override fun onComplete(task: Task<GetTokenResult>) {
        // A null before or after goes into the query empty, not as the text "null".
        val url = VoypClient.serverUrl + "/api/calls?before=${before ?: ""}&limit=$limit&after=${after ?: ""}"

        val request = url.httpGet()

        // Returning (null, null) reports neither calls nor an error. In that case authorize has
        // already shown a toast and logged the exception.
        if (!client.authorize(task, request)) {
            listener(null, null)
            return
        }

        request.responseString(CallsResponseHandler(client,listener))
    }
}
