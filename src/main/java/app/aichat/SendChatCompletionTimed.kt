package app.aichat

import android.util.Log
import app.garvarex.util.logError
import com.aallam.openai.api.chat.ChatCompletionRequest
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.http.Timeout
import com.aallam.openai.client.OpenAI
import com.aallam.openai.client.RetryStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

/**
 * Sends a chat completion request to the OpenAI API with a shorter timeout and single-response processing.
 *
 * This function is optimized for scenarios where:
 * - The response is expected to be processed quickly (hence the shorter timeout)
 * - Only the first completion choice is used, unlike the standard function which processes all choices
 * - Function calling is not processed, focusing solely on the text response from the AI
 *
 * Key differences from `sendChatCompletion`:
 * - Uses a 10-second timeout
 * - Only processes the first choice in the response
 * - Doesn't handle function calls - just returns the AI's text content
 *
 * The function handles errors by logging them, displaying a toast to the user,
 * and returning the error through the callback. After a success the text content is
 * delivered through the callback.
 *
 * @param organization The OpenAI organization ID for API requests, or null if not applicable
 * @param apiKey The API key for authenticating with OpenAI services
 * @param request The constructed request containing the prompt, parameters, and functions
 * @param callback Receives the AI's text response as a string on the main thread, or the error
 */
internal suspend fun OpenAiChatService.sendChatCompletionTimed(
	organization: String?,
	apiKey: String,
	request: ChatCompletionRequest,
	completionUrl: List<*>,
	callback: (String?, Exception?) -> Unit,
) {
	// This is declared outside the try so the final callback can read it after the try.
	var message: ChatMessage? = null
	try {
		val host = getHost()
		val openAI = OpenAI(
			token = apiKey,
			timeout = Timeout(socket = 10.seconds),
			organization = organization?.takeIf { it.isNotBlank() },
			host = host,
			retry = RetryStrategy(maxRetries = 5),
		)
		val start = System.currentTimeMillis()
		val completion = openAI.chatCompletion(request)
		val took = System.currentTimeMillis() - start
		
		Log.i("OpenAIService", "OPENAI chat $chatModel request took (ms) $took, tokens ${completion.usage?.totalTokens}")
		// Only the first choice is used. An empty choices list leaves message null, so the
		// callback gets null content and no error.
		val chatChoice = completion.choices.firstOrNull()
		if (chatChoice != null) {
			message = chatChoice.message
			Log.i("OpenAIService", "openai chat result $message, tokens ${completion.usage?.totalTokens}")
		}
	} catch (e: Exception) {
		application.logError(e)
		MainScope().launch(block = ShowAltToastLambda(this, null) as suspend CoroutineScope.() -> Unit)
		Log.w("OpenAIService", "Error loading open ai chat completion url: $completionUrl", e)
		callback(null, e)
		return
	}
	// Reached only after a successful request, so an error is reported once.
	MainScope().launch { callback(message?.content, null) }
}
