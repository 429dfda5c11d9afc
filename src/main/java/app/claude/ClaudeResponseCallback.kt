/*
 * Receives the raw network reply and moves its handling onto the main dispatcher. It passes along
 * everything ClaudeResponseHandler needs: the start time, the Result, the completion callback, the
 * service, the messages and the tools.
 */
package app.claude

import android.util.Log
import app.garvarex.data2.LlmMessage
import app.garvarex.data.model.FunctionCall
import app.garvarex.data.model.FunctionCallRequest
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ClaudeResponseCallback(
    val startTimeMillis: Long,
    val onComplete: (String?, FunctionCallRequest?, Throwable?) -> Unit,
    val service: ClaudeService,
    val messages: List<LlmMessage>,
    val tools: List<FunctionCall>?,
) : (Request, Response, Result<String, FuelError>) -> Unit {
    override fun invoke(
        request: Request,
        response: Response,
        result: Result<String, FuelError>,
    ) {
        Log.i("ClaudeService", "claude service done")
        // The handler runs on the main dispatcher, so onComplete and any retry start from there.
        MainScope().launch(
            Dispatchers.Main,
            block = ClaudeResponseHandler(startTimeMillis, result, onComplete, service, messages, tools)
        )
    }
}
