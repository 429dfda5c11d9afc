/*
 * Decodes the body of a finished delete-call request into VoypDeleteCallResponse and hands it to
 * the callback through DeleteCallContinuation on MainScope. Decoding runs on the thread that Fuel
 * calls back on; only the continuation moves to the main scope.
 */
package app.garvarex.client

import android.util.Log
import app.garvarex.data.model.VoypDeleteCallResponse
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class DeleteCallResponseHandler(
    private val callId: String?,
    private val client: VoypClient,
    private val callback: Function1<*, *>
) : (Request, Response, Result<String, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
        // callId is used only in the log lines.
        Log.i("VoypClient", "delete call done $callId")
        // A failed request or a body that does not decode is passed on as null.
        val deleteResponse = try {
            // result.get() throws the FuelError of a failed request, so network errors and
            // decoding errors end in the same catch.
            val s = result.get()
            client.json.decodeFromString(VoypDeleteCallResponse.Companion.serializer(), s)
        } catch (e: Exception) {
            Log.e("VoypClient", "Error deleting call $callId", e)
            null
        }
        MainScope().launch(block = DeleteCallContinuation(callback, deleteResponse, null) as suspend CoroutineScope.() -> Unit)
    }
}
