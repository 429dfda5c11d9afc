package app.aichat

import android.util.Log
import com.aallam.openai.api.chat.ChatCompletionChunk
import com.aallam.openai.api.chat.ChatDelta
import o.Cancellable
import com.aallam.openai.api.core.FinishReason
import com.aallam.openai.api.core.Role
import kotlin.jvm.internal.Ref

/**
 * Processes individual chunks from a streaming OpenAI chat completion response.
 * 
 * This function handles the real-time processing of streaming responses:
 * - Processes function call chunks and accumulates their arguments
 * - Forwards deltas without tool calls to the callback
 * - Manages the accumulation of function call data across multiple chunks
 * - Once the finish reason is tool calls, delivers all accumulated calls as one assistant delta
 * 
 * The function is designed to handle the complex state management of streaming
 * responses, including function calls that span multiple chunks.
 * 
 * @param completionChunk The current chunk from the OpenAI streaming response
 * @param functionId The ID of the current function call, updated as chunks arrive
 * @param functionName The name of the current function call, updated as chunks arrive
 * @param functionReaders Map of accumulated function call data
 * @param callback The callback function to receive progress updates
 * @param result The cancel handle of the stream, passed on to the callback
 */
internal suspend fun OpenAiChatService.collectStreamChunks(
	completionChunk: ChatCompletionChunk,
	functionId: Ref.ObjectRef<String>,
	functionName: Ref.ObjectRef<String>,
	functionReaders: MutableMap<String, OpenAiFunctionReader>,
	callback: (ChatDelta?, Throwable?, Cancellable?) -> Unit,
	result: Cancellable?,
) {
	// A chunk with no choices changes no state and reaches no callback.
	if (completionChunk.choices.isEmpty()) return
	// The lock is the service instance. It serializes updates to the shared readers map and
	// name/id refs across concurrent calls.
	synchronized(this@collectStreamChunks) {
		for (chunk in completionChunk.choices) {
			when (chunk.finishReason) {
				FinishReason.ToolCalls -> {
					functionReaders.values.forEach { functionReader ->
						Log.d("OpenAIService", "openai chat function done ${functionReader.functionName}, args: ${functionReader.args}")
					}
					// All accumulated calls go out in one assistant delta with empty content.
					callback(ChatDelta(Role.Assistant, "", null, OpenAiMappers.toToolCallChunks(functionReaders)), null, result)
					// This stops the remaining choices in this chunk once tool calls are finished.
					break
				}
				else -> {
					chunk.delta?.toolCalls?.forEach { call ->
						call.id?.let { id -> functionId.element = id.id }
						call.function?.let { function ->
							function.nameOrNull?.let { name -> functionName.element = name }
							
							// Readers are keyed by call id, so two calls of one function stay apart. Chunks
							// without an id add to the last call's reader. For example, "f" with args
							// "{\"a\"" followed by an id-less ":1}" gives "{\"a\":1}".
							val functionReader = functionReaders[functionId.element] ?: OpenAiFunctionReader(functionId.element, functionName.element).apply { functionReaders[functionId.element] = this }
							functionReader.args.append(function.arguments)
							
							Log.d("OpenAIService", "openai chat function delta ${function.nameOrNull ?: "[empty]"}, args: ${functionReader.args}")
						}
					}
					// Deltas that carry tool calls are never forwarded, only deltas without them.
					chunk.delta?.takeIf { it.toolCalls.isNullOrEmpty() }?.also { delta -> callback(delta, null, result) }
				}
			}
		}
	}
}
