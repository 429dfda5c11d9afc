package app.garvarex.client

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Hands a response body to listener on the main thread, or null when the request failed. mode 0:
 * the Twilio access token (text); any other mode: the audio of a say request (bytes).
 */
class SayCallback(
    private val listener: (Any?) -> Unit,
    private val mode: Int
) : (Request, Response, Result<Any, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<Any, FuelError>) {
        val job: Any = when (mode) {
            0 -> FetchTokenContinuation(null, result, listener)
            else -> SayAudioContinuation(null, result, listener)
        }
        MainScope().launch(block = job as suspend CoroutineScope.() -> Unit)
    }
}
