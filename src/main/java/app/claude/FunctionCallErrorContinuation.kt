package app.claude

import app.garvarex.data.model.FunctionCallRequest
import kotlinx.coroutines.CoroutineScope

/**
 * Reports a request that could not be sent: the callback gets only the error.
 */
class FunctionCallErrorContinuation(
    private val callback: (String?, FunctionCallRequest?, Throwable?) -> Unit,
    private val error: Throwable,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        callback(null, null, error)
    }
}
