package app.aichat

import android.util.Log
import app.garvarex.util.logError
import com.aallam.openai.api.chat.ChatCompletionRequest
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.chat.ToolCall
import com.aallam.openai.api.core.FinishReason
import com.aallam.openai.api.http.Timeout
import com.aallam.openai.client.OpenAI
import com.aallam.openai.client.RetryStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

/**
 * Sends a chat completion request to the OpenAI API and processes the response.
 *
 * This function handles the complete lifecycle of an OpenAI chat API request:
 * - Creates an OpenAI client with the provided configuration
 * - Sends a chat completion request to the API
 * - Processes the response with its choices and function calls
 * - Handles any errors that occur during the API call
 * - Delivers the result asynchronously through the provided callback
 *
 * The function logs two primary response types:
 * - Regular text responses from the AI
 * - Function call responses where the AI suggests calling specific functions
 *
 * If the API timeout occurs or another error happens, the function logs the error,
 * shows an error message to the user, and calls the callback with the exception.
 *
 * @param organization The OpenAI organization ID for API requests, or null if not applicable
 * @param apiKey The API key for authenticating with OpenAI services
 * @param completionRequest The constructed request containing the prompt, parameters, and functions
 * @param callback Receives each of the AI's response messages on the main thread, or the error
 */
internal suspend fun OpenAiChatService.sendChatCompletion(
	organization: String?,
	apiKey: String,
	completionRequest: ChatCompletionRequest,
	openAiTools: String?,
	completionUrl: List<*>,
	callback: (ChatMessage?, Exception?) -> Unit,
) {
	// The whole body sits in one try, so a failure while building the client, sending the request
	// or logging ends in the catch block.
	try {
		val host = getHost()
		val openAI = OpenAI(
			token = apiKey,
			timeout = Timeout(socket = 20.seconds),
			organization = organization?.takeIf { it.isNotBlank() },
			host = host,
			retry = RetryStrategy(maxRetries = 5),
		)
		// The time is wall-clock and covers the whole chatCompletion call, including any of the up
		// to five retries.
		val start = System.currentTimeMillis()
		val completion = openAI.chatCompletion(completionRequest)
		val took = System.currentTimeMillis() - start
		
		Log.i("OpenAIService", "OPENAI chat request took (ms) $took, engine $openAiTools, tokens ${completion.usage?.totalTokens}")
		completion.choices.forEach { chatChoice ->
			val message = chatChoice.message
			Log.i("OpenAIService", "OpenAI Output")
			OpenAiChatService.logMessages(listOf(message))
			// The finish reason only changes what is logged. Every choice reaches the callback
			// whatever the reason.
			when (chatChoice.finishReason) {
				FinishReason.FunctionCall -> {
					message.toolCalls?.forEach { toolCall ->
						when (toolCall) {
							is ToolCall.Function -> {
								Log.i("OpenAIService", "openai chat function result $message, tokens ${completion.usage?.totalTokens}")
								Log.i("OpenAIService", "openai function arguments${toolCall.function.arguments}")
							}
							
							else -> Log.i("OpenAIService", "openai chat function result $message, tokens ${completion.usage?.totalTokens}")
						}
					}
				}
				
				else -> Log.i("OpenAIService", "openai chat result $message, tokens ${completion.usage?.totalTokens}")
			}
			
			// There is one callback per choice, each launched on the main thread. If choices is
			// empty, the callback is never called.
			MainScope().launch { callback(message, null) }
		}
	} catch (e: Exception) {
		application.logError(e)
		MainScope().launch(block = ShowDefaultToastLambda(this, null) as suspend CoroutineScope.() -> Unit)
		Log.w("OpenAIService", "Error loading open ai chat completion url: $completionUrl", e)
		// The error callback is called directly from here, not launched through MainScope like the
		// success path.
		callback(null, e)
	}
}
