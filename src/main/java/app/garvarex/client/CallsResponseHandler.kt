/*
 * Handles the response to a calls request. A failed request makes result.get() throw, so network
 * errors and JSON decode errors reach the same catch. Either way the listener is called from a
 * coroutine launched in a fresh MainScope, through CallsListContinuation on success or
 * ErrorContinuation on error.
 */
package app.garvarex.client

import android.util.Log
import app.garvarex.data.model.VoypCall
import app.garvarex.data.model.VoypCallsRequest
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Decodes a page of calls. The listener gets (calls, null) or, on any failure, (null, error), on
 * the main thread.
 */
class CallsResponseHandler(
    private val client: VoypClient,
    private val listener: (List<VoypCall>?, Exception?) -> Unit
) : (Request, Response, Result<String, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
        try {
            val body = result.get()
            Log.i("VoypClient", "calls done")
            // Decodes the body as a VoypCallsRequest page with the client's Json settings.
            val calls = client.json.decodeFromString(VoypCallsRequest.serializer(), body)
            MainScope().launch(block = CallsListContinuation(listener, calls, null) as suspend CoroutineScope.() -> Unit)
        } catch (e: Exception) {
            Log.e("VoypClient", "Error loading calls", e)
            MainScope().launch(block = ErrorContinuation(listener, e, null) as suspend CoroutineScope.() -> Unit)
        }
    }
}
