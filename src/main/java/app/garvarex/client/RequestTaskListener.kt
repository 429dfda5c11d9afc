/*
 * Runs once a Firebase ID-token task finishes and, by kind, builds the matching server request
 * carrying that token. Most kinds go through client.authorize and, if it succeeds, fire a Fuel
 * request whose reply goes to a response handler holding the listener; if it refuses, the listener
 * gets null and nothing is sent. Kind 5 instead prepares a raw HttpURLConnection and hands it back
 * unopened.
 */
package app.garvarex.client

import android.util.Log
import android.widget.Toast
import app.garvarex.R
import app.garvarex.util.formatE164
import app.garvarex.util.logError
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.garvarex.net.encodeUrl
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

class RequestTaskListener(
        private val client: VoypClient, private val listener: (Any?) -> Unit, private val argument: String?, private val kind: Int
) : OnCompleteListener<GetTokenResult> {

    /**
     * Shortcut for the stream connection: fixes argument to "/api/complete/stream" and kind to 5.
     */
    constructor(client: VoypClient, listener: (Any?) -> Unit) : this(client, listener, "/api/complete/stream", 5)

    // 0 = numbers, 1 = verify number, 2 = place, 3 = call, 4 = delete call,
    // 5 = stream connection, 6 = add number, anything else = places search
    override fun onComplete(task: Task<GetTokenResult>) {
        when (kind) {
            0 -> {
                val user = client.app.currentUser
                // Country comes from the signed-in user's profile, else the device locale's
                // country, uppercased.
                val twilioCountry = user?.country ?: Locale.getDefault().country.uppercase()
                // A null city leaves the query as "?city=" with nothing after it, rather than
                // failing.
                val city = argument?.encodeUrl(true) ?: ""
                val url = VoypClient.serverUrl + "/api/numbers/" + twilioCountry + "?city=" + city
                val request = url.httpGet()

                if (!client.authorize(task, request)) {
                    listener(null)
                } else {
                    // The handler receives the resolved country here, not the city argument.
                    request.responseString(HttpResultCallback(twilioCountry, client, listener, 1))
                }
            }
            1 -> {
                val url = VoypClient.serverUrl + "/api/twilio/verify/" + argument
                val request = url.httpPost()

                if (!client.authorize(task, request)) {
                    listener(null)
                } else {
                    request.responseString(HttpResultCallback(argument, client, listener, 4))
                }
            }
            2 -> {
                // argument must be non-null here; it is normalised by formatE164 before being
                // joined to the path.
                val url = VoypClient.serverUrl + "/api/place/" + client.app.formatE164(argument!!)
                val request = url.httpGet()

                if (!client.authorize(task, request)) {
                    listener(null)
                } else {
                    request.responseString(HttpResultCallback(client, listener, argument, 2))
                }
            }
            3 -> {
                // Unlike the city and the search query, the call ID is joined into the path
                // without URL-encoding.
                val url = VoypClient.serverUrl + "/api/calls/" + argument
                val request = url.httpGet()

                if (!client.authorize(task, request)) {
                    listener(null)
                } else {
                    request.responseString(CallResponseHandler(argument, client, listener))
                }
            }
            4 -> {
                val url = VoypClient.serverUrl + "/api/calls/" + argument + "/delete"
                val request = url.httpPost()

                if (!client.authorize(task, request)) {
                    listener(null)
                } else {
                    request.responseString(DeleteCallResponseHandler(argument, client, listener))
                }
            }
            5 -> {
                val url = VoypClient.serverUrl + argument!!
                // openConnection does not connect yet, so headers and timeouts can still be set
                // below; the Firebase wrapper adds performance tracing.
                val connection = FirebasePerfUrlConnection.instrument(URL(url).openConnection())
                val httpURLConnection = connection as HttpURLConnection

                try {
                    // task.result throws when the token task failed, which lands in the catch and
                    // ends with listener(null).
                    val result = task.result as GetTokenResult
                    val token = result.token

                    // With a null token the connection is still returned, just without an
                    // Authorization header.
                    if (token != null) {
                        httpURLConnection.setRequestProperty("Authorization", "Bearer $token")
                    }

                    val timeout = FirebaseRemoteConfig.getInstance().getLong("timeout").toInt()
                    // A remote timeout of 0 or below falls back to 10000 ms: 0 gives 10000 and
                    // 5000 stays 5000, used for both connect and read.
                    val value = if (timeout > 0) timeout else 10000

                    httpURLConnection.connectTimeout = value
                    httpURLConnection.readTimeout = value
                } catch (e: Exception) {
                    Log.w("VoypClient", "Error setting up http connection", e)
                    // The toast text falls back from the localized message to the plain message to
                    // an app string.
                    val message = e.localizedMessage ?: e.message ?: client.app.getString(R.string.empty_response)
                    Toast.makeText(client.app, message, Toast.LENGTH_SHORT).show()
                    client.app.logError(e)
                    listener(null)
                    return
                }

                // The listener receives the connection unopened; connecting and reading happen in
                // the caller.
                listener(httpURLConnection)
            }
            6 -> {
                val url = VoypClient.serverUrl + "/api/twilio/add/" + argument
                val request = url.httpPost()

                if (!client.authorize(task, request)) {
                    listener(null)
                } else {
                    request.responseString(HttpResultCallback(argument, client, listener, 0))
                }
            }
            else -> {
                // The query is encoded before it is appended. A null argument throws.
                val search = VoypClient.serverUrl + "/api/places/search?query=" + argument!!.encodeUrl(true)
                val request = search.httpGet()

                if (!client.authorize(task, request)) {
                    listener(null)
                } else {
                    request.responseString(HttpResultCallback(client, listener, argument, 3))
                }
            }
        }
    }
}
