/*
 * Handles a Fuel response for a call lookup by decoding the body as a VoypCallRequest and passing
 * its call to onSuccess on the main thread. Any failure is logged, and onSuccess gets null
 * instead. That covers both result.get() throwing the FuelError and the JSON decoding failing.
 */
package app.garvarex.client

import android.util.Log
import app.garvarex.data.model.VoypCall
import app.garvarex.data.model.VoypCallRequest
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class CallResponseHandler(
    private val callSid: String?,
    private val client: VoypClient,
    private val onSuccess: (VoypCall?) -> Unit
) : (Request, Response, Result<String, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
        // Both outcomes launch onSuccess once, so every response reaches the caller exactly once,
        // either with a call or with null.
        try {
            val body = result.get()
            Log.i("VoypClient", "twilio call $callSid:\n$body")
            val call = client.json.decodeFromString(VoypCallRequest.serializer(), body)
            MainScope().launch(Dispatchers.Main) {
                onSuccess(call.call)
            }
        } catch (e: Exception) {
            Log.e("VoypClient", "Error loading call $callSid", e)
            MainScope().launch(Dispatchers.Main) {
                onSuccess(null)
            }
        }
    }
}
