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
        // callId is used only in this log line.
        Log.i("VoypClient", "delete call done $callId")
        val s = result.get()
        val deleteResponse = client.json.decodeFromString(VoypDeleteCallResponse.Companion.serializer(), s)
        // The decoded response is passed on through MainScope, so the callback runs on the main
        // thread.
        MainScope().launch(block = DeleteCallContinuation(callback, deleteResponse, null) as suspend CoroutineScope.() -> Unit)
    }
}
