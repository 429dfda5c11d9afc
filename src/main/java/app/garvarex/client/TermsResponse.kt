/*
 * Fuel callback for the terms request: it decodes the body as VoypTerms with the client's Json
 * decoder and hands the result and listener to TermsContinuation on the main dispatcher; any
 * failure, from the request or decoding, goes to NullSignalContinuation instead.
 */
package app.garvarex.client

import android.util.Log
import app.garvarex.data.model.VoypTerms
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class TermsResponse(
        private val client: VoypClient, private val listener: (Any?) -> Unit
) : (Request, Response, Result<String, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
        Log.i("VoypClient", "terms done")
        try {
            // result.get() throws for a failed request, so it shares the catch block with decode
            // errors.
            val json = result.get()
            // The full raw body is logged before decoding, so it shows up in logs even when
            // decoding then fails.
            Log.i("VoypClient", "terms:\n$json")
            val terms = client.json.decodeFromString(VoypTerms.serializer(), json)
            MainScope().launch(
                Dispatchers.Main,
                block = TermsContinuation(listener, terms, null
            ) as suspend CoroutineScope.() -> Unit)
        } catch (e: Exception) {
            Log.e("VoypClient", "Error loading terms", e)
            MainScope().launch(Dispatchers.Main, block = NullSignalContinuation(listener, null
            ) as suspend CoroutineScope.() -> Unit)
        }
    }
}
