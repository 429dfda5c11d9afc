/*
 * Runs when the Firebase ID-token task completes. It builds a POST to VoypClient.serverUrl plus a
 * path chosen by kind, and client.authorize decides whether the request may go out. If not, the
 * callback gets nulls straight away. Otherwise the payload is sent as a JSON body, and the
 * response is passed to CompletionParser, ProfileUpdateCallback or MenuItemsResponse.
 */
package app.garvarex.client

import android.util.Log
import app.garvarex.data.model.IncomingCallMenuItem
import app.garvarex.data.model.VoypMenuResponse
import app.garvarex.data.model.VoypUser
import com.github.kittinunf.fuel.httpPost
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Sends a POST once the ID token is ready. kind: 0 = LLM completion (payload is the JSON body,
 * listener takes text, function call and error), 2 = profile update (payload is the VoypUser),
 * anything else = incoming-call menu update (payload is the menu items).
 */
@Suppress("UNCHECKED_CAST")
class ClientTaskListener(
    private val client: VoypClient,
    private val kind: Int,
    private val payload: Any?,
    private val listener: Any
) : OnCompleteListener<GetTokenResult> {
    override fun onComplete(task: Task<GetTokenResult>) {
        when (kind) {
            0 -> {
                // The listener's real type must match kind; only the arity is checked here, not
                // the parameter types.
                val callback = listener as (Any?, Any?, Any?) -> Unit
                val request = "${VoypClient.serverUrl}/api/complete".httpPost()
                if (!client.authorize(task, request)) {
                    // Called directly, without MainScope, so on this failure the callback runs on
                    // whatever thread runs onComplete.
                    callback(null, null, null)
                    return
                }
                request.header("Content-Type", "application/json")
                // The payload is sent as its toString(); a null payload is sent as the text
                // "null".
                request.body(payload.toString())
                request.responseString { _, _, result ->
                    Log.i("VoypClient", "complete done")
                    // The reply is parsed in a main-thread coroutine, so the callback runs on the
                    // main thread.
                    MainScope().launch(block = CompletionParser(result, callback))
                }
            }

            2 -> {
                val callback = listener as (VoypUser?) -> Any?
                val request = "${VoypClient.serverUrl}/api/profile".httpPost()
                if (client.authorize(task, request)) {
                    request.header("Content-Type", "application/json")
                    // payload must be a VoypUser, otherwise this cast throws.
                    request.body(client.json.encodeToString(VoypUser.serializer(), payload as VoypUser))
                    request.responseString(ProfileUpdateCallback(client.json, client) { callback(it as VoypUser?) })
                } else callback(null)
            }

            else -> {
                val callback = listener as (Any?) -> Unit
                // The menu is built before authorization, so a payload that is not an Array of
                // IncomingCallMenuItem throws even when the token fails.
                val menu = VoypMenuResponse((payload as Array<IncomingCallMenuItem>).toList())
                val request = "${VoypClient.serverUrl}/api/account/menu".httpPost()
                if (client.authorize(task, request)) {
                    request.header("Content-Type", "application/json")
                    request.body(client.json.encodeToString(VoypMenuResponse.serializer(), menu))
                    request.responseString(MenuItemsResponse(client, callback))
                } else callback(null)
            }
        }
    }
}
