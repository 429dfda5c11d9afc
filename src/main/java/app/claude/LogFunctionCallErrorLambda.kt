package app.claude

import android.util.Log
import app.garvarex.data.model.FunctionCallRequest
import kotlinx.coroutines.CoroutineScope

/**
 * Logs an error, if any, then hands text, request and error to the callback in that order.
 */
class LogFunctionCallErrorLambda(
    private val callback: (String?, FunctionCallRequest?, Throwable?) -> Unit,
    private val text: String?,
    private val request: FunctionCallRequest?,
    private val error: Throwable?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (error != null) {
            Log.w("ClaudeService", "Claude reply failed", error)
        }
        callback(text, request, error)
    }
}
