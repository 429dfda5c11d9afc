package app.garvarex.client

import android.util.Log
import app.garvarex.data.model.VoypPromptResponse
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class PromptResponseHandler(
    private val client: VoypClient,
    private val callback: Function1<*, *>
) : (Request, Response, Result<String, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
        Log.i("VoypClient", "prompt response done")
        // The body is decoded here. The continuation runs on MainScope, so the callback gets the
        // response on the main thread; a failed request or an undecodable body gives a null prompt.
        val promptResponse = try {
            val s = result.get()
            client.json.decodeFromString(VoypPromptResponse.Companion.serializer(), s)
        } catch (e: Exception) {
            Log.e("VoypClient", "Error loading prompt", e)
            VoypPromptResponse()
        }
        MainScope().launch(block = PromptResponseContinuation(callback, promptResponse, null) as suspend CoroutineScope.() -> Unit)
    }
}
