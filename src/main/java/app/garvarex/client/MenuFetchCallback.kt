/*
 * Decodes a Fuel HTTP result into a VoypMenuResponse using the client's JSON setup and hands it to
 * the callback on the main scope. Any exception, whether from a failed result, a non-string body
 * or a decode error, is logged and becomes a null callback, so the callback is invoked once either
 * way.
 */
package app.garvarex.client

import android.util.Log
import app.garvarex.data.model.VoypMenuResponse
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MenuFetchCallback(val client: VoypClient, val callback: (VoypMenuResponse?) -> Unit): (Request, Response, Result<*, *>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<*, *>) {
        Log.i("VoypClient", "menu items retrieve done")

        try {
            val body = result.get() as String
            val menu = client.json.decodeFromString(VoypMenuResponse.serializer(), body)
            MainScope().launch {
                callback.invoke(menu)
            }
        } catch (e: Exception) {
            Log.e("VoypClient", "Error retrieving menu items", e)
            MainScope().launch {
                callback.invoke(null)
            }
        }
    }
}
