/*
 * Three function objects act as the start, per-chunk and completion handlers of a streamed chat
 * flow. The start handler only logs. The chunk handler forwards each chunk to
 * OpenAiChatService.collectStreamChunks. The completion handler logs the elapsed time, then picks
 * awaitResult, a log line or handleError by the end cause. The chunk and completion handlers share
 * Ref holders with their creator, and they read canceller.element on each call rather than at
 * construction, so a canceller stored into the Ref after they are built is still the one passed
 * on.
 */
package app.aichat

import android.util.Log
import app.garvarex.client.CloseableCanceller
import com.aallam.openai.api.chat.ChatCompletionChunk
import com.aallam.openai.api.chat.ChatDelta
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import o.Cancellable
import kotlin.jvm.internal.Ref

/**
 * The stages of a streamed chat completion (see chatCompletionJob). Each stage hands the
 * canceller of the collecting job to the callback as its third argument.
 */
class ChatStreamStartAction(private val model: String) : suspend (FlowCollector<ChatCompletionChunk>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<ChatCompletionChunk>) {
        Log.i("OpenAIService", "openai chat $model stream started")
    }
}

class ChatChunkAction(
    private val service: OpenAiChatService,
    private val functionReaders: MutableMap<String, OpenAiFunctionReader>,
    private val onComplete: (ChatDelta?, Throwable?, Cancellable?) -> Unit,
    private val canceller: Ref.ObjectRef<CloseableCanceller>,
    private val functionName: Ref.ObjectRef<String>,
    private val functionId: Ref.ObjectRef<String>,
) : suspend (ChatCompletionChunk) -> Unit {
    override suspend fun invoke(chunk: ChatCompletionChunk) {
        // functionId and functionName go to the service as Ref holders rather than their values,
        // so anything written into them lasts from one chunk to the next, together with the shared
        // functionReaders map.
        service.collectStreamChunks(chunk, functionId, functionName, functionReaders, onComplete, canceller.element)
    }
}

/**
 * A normal end gives the end marker, a failure the error; a cancelled stream reports nothing.
 */
class ChatCompletionAction(
    private val service: OpenAiChatService,
    private val model: String,
    private val startMillis: Long,
    private val onComplete: (ChatDelta?, Throwable?, Cancellable?) -> Unit,
    private val canceller: Ref.ObjectRef<CloseableCanceller>,
) : suspend (FlowCollector<ChatCompletionChunk>, Throwable?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<ChatCompletionChunk>, cause: Throwable?) {
        // Elapsed time is measured from the creator's start stamp, for example startMillis 1000
        // and a finish at 3500 logs 2500.
        Log.i("OpenAIService", "OPENAI chat $model stream took (ms) ${System.currentTimeMillis() - startMillis}")
        when (cause) {
            // A null cause means the flow finished without an exception.
            null -> service.awaitResult(onComplete, canceller.element)
            is CancellationException -> Log.i("OpenAIService", "openai chat stream cancelled")
            else -> service.handleError(cause, onComplete, canceller.element)
        }
    }
}
