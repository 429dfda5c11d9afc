/*
 * Routes the result of a Fuel HTTP request to a continuation by kind: kind 0 goes to
 * DeleteAccountContinuation, any other kind to LoadVoicesContinuation. The raw Result is passed on
 * undecoded, together with the client and the callback, so decoding and error handling happen in
 * the continuation.
 */
package app.garvarex.client

import android.util.Log
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ApiResponseHandler(
    private val client: VoypClient,
    private val callback: Function1<*, *>,
    private val kind: Int
) : (Request, Response, Result<String, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
        when (kind) {
            0 -> {
                Log.i("VoypClient", "delete account done")
                // MainScope with Dispatchers.Main makes the continuation, and the callback it
                // calls, run on the main thread.
                MainScope().launch(Dispatchers.Main, block = DeleteAccountContinuation(result, client, callback, null) as suspend CoroutineScope.() -> Unit)
            }

            else -> {
                Log.i("VoypClient", "voices done")
                MainScope().launch(Dispatchers.Main, block = LoadVoicesContinuation(result, client, callback, null) as suspend CoroutineScope.() -> Unit)
            }
        }
    }
}
