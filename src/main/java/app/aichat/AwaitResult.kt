package app.aichat

import com.aallam.openai.api.chat.ChatDelta
import o.Cancellable

/**
 * Delivers the final chat completion result to the callback once the stream has completed,
 * without a delta and without an error.
 * 
 * @param callback The callback function to receive the final result
 * @param result The cancel handle of the stream, passed on to the callback
 */
internal suspend fun OpenAiChatService.awaitResult(
	callback: (ChatDelta?, Throwable?, Cancellable?) -> Unit,
	result: Cancellable?,
) {
	// A null delta with a null error marks the end of the stream, unlike streaming updates and
	// failures.
	callback(null, null, result)
}
