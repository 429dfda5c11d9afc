package mistral

import kotlinx.coroutines.CoroutineScope

/**
 * Reports a request that could not be sent: the callback gets only the error, as its third
 * argument.
 */
class MistralErrorTask(
    private val callback: (Any?, Any?, Any?) -> Any?,
    private val error: Throwable,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        callback(null, null, error)
    }
}
