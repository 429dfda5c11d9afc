package app.aichat

import android.util.Log
import app.garvarex.client.CloseableCanceller
import app.garvarex.util.logError
import com.aallam.openai.api.chat.ChatCompletionRequest
import com.aallam.openai.api.chat.ChatDelta
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.http.Timeout
import com.aallam.openai.client.OpenAI
import com.aallam.openai.client.RetryStrategy
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import o.ConversationResult
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.seconds

suspend fun CoroutineScope.chatCompletionJob(
    service: OpenAiChatService,
    orgId: String?,
    apiKey: String,
    request: ChatCompletionRequest,
    onComplete: (ChatDelta?, Throwable?, ConversationResult?) -> Unit,
    messages: List<ChatMessage>,
    model: String
) {
    // A null or blank org id is passed as null, so no organization is set.
    val organization = if (orgId.isNullOrBlank()) null else orgId
    try {
        OpenAI(
            token = apiKey,
            timeout = Timeout(socket = 10.seconds),
            organization = organization,
            host = service.getHost(),
            retry = RetryStrategy(5),
            httpClientConfig = ClientConfigLambda(onComplete, 1)
        ).use { client -> client.run {
            // These accumulators are fresh for each request. The chunk action shares them across
            // every streamed chunk.
            val functionMap = LinkedHashMap<String, OpenAiFunctionReader>()
            val functionId = Ref.ObjectRef<String>()
            functionId.element = ""
            val functionName = Ref.ObjectRef<String>()
            functionName.element = ""
            // The request start time, handed to the completion action.
            val startMillis = System.currentTimeMillis()
            // Filled with the canceller of the collecting job once it is launched
            val canceller = Ref.ObjectRef<CloseableCanceller>()
            // The stages run in order: stream start, then each chunk, then completion, all on one
            // flow.
            val started = chatCompletions(request).onStart(ChatStreamStartAction(model))
            val chunks = started.onEach(ChatChunkAction(service, functionMap, onComplete, canceller, functionName, functionId))
            // ChatCompletionAction reports the end or the failure, so catch only stops the error
            // from reaching the scope.
            val completed = chunks.onCompletion(ChatCompletionAction(service, model, startMillis, onComplete, canceller)).catch { }
            val job = completed.launchIn(this@chatCompletionJob)
            // Assigned only after launchIn returns, so until then it holds no canceller.
            canceller.element = CloseableCanceller(job, 2)
            // Suspends the caller until the collecting job finishes or is cancelled.
            job.join()
        } }
    } catch (ex: Exception) {
        // The caller's cancellation is not a failure: it goes on to the caller.
        if (ex is CancellationException) throw ex
        // On failure the error is logged and the error toast is shown on the main scope. onComplete
        // receives only the exception.
        service.application.logError(ex)
        MainScope().launch(block = ShowToastLambda(service, null) as suspend CoroutineScope.() -> Unit)
        // Called on the current thread, not on the main scope.
        onComplete.invoke(null, ex, null)
        Log.w("OpenAIService", "Error loading open ai chat completion url: $messages", ex)
    }
}
