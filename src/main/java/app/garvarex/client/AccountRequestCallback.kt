/*
 * Turns a completed Firebase ID-token task into one authenticated call to the app's server, with
 * kind choosing the endpoint. Each branch builds a Fuel request and lets client.authorize attach
 * credentials from the task. On success the response goes to a handler for that endpoint, which
 * reports to listener. When authorize returns false, listener gets null at once and nothing is
 * sent.
 */
package app.garvarex.client

import android.util.Log
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult

// kind: 0 = profile, 1 = delete account, 2 = voices, 3 = menu, anything else = terms
class AccountRequestCallback(
    private val client: VoypClient,
    private val listener: (Any?) -> Unit,
    private val kind: Int
) : OnCompleteListener<GetTokenResult> {
    override fun onComplete(task: Task<GetTokenResult>) {
        // Any kind outside 0 to 3, negative values included, falls through to the terms request.
        when (kind) {
            0 -> {
                val request = "${VoypClient.serverUrl}/api/profile".httpGet()
                if (client.authorize(task, request)) request.responseString(UserProfileFetchCallback(client, listener))
                else listener(null)
            }

            // Delete is the only POST here; ApiResponseHandler is shared with the voices branch
            // and told apart by its last argument, 0 here and 1 below.
            1 -> {
                val request = "${VoypClient.serverUrl}/api/account/delete".httpPost()
                if (client.authorize(task, request)) request.responseString(
                    ApiResponseHandler(
                        client,
                        listener,
                        0
                    )
                )
                else listener(null)
            }

            2 -> {
                val request = "${VoypClient.serverUrl}/api/voices".httpGet()
                if (client.authorize(task, request)) request.responseString(
                    ApiResponseHandler(client, listener, 1)
                )
                else listener(null)
            }

            3 -> {
                val request = "${VoypClient.serverUrl}/api/account/menu".httpGet()
                // Only this branch logs before sending, so each log line marks an authorized menu
                // request.
                if (client.authorize(task, request)) {
                    Log.i("VoypClient", "retrieve menu items")
                    request.responseString(MenuFetchCallback(client, listener))
                } else listener(null)
            }

            else -> {
                val request = "${VoypClient.serverUrl}/api/terms".httpGet()
                if (client.authorize(task, request)) request.responseString(TermsResponse(client, listener))
                else listener(null)
            }
        }
    }
}
