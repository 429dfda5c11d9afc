package app.aichat

import android.util.Log
import app.garvarex.util.logError
import com.aallam.openai.api.chat.ChatDelta
import o.Cancellable

/**
 * Handles errors that occur during OpenAI chat API communication.
 * 
 * This function provides standardized error handling for chat completion requests:
 * - Logs the error details for debugging
 * - Records the error in the application's error tracking system
 * - Calls the provided callback function with the error information
 * 
 * @param error The exception that occurred during the API call
 * @param callback The callback function to notify about the error
 * @param result The cancel handle of the stream, passed on to the callback
 */
internal suspend fun OpenAiChatService.handleError(
	error: Throwable,
	callback: (ChatDelta?, Throwable?, Cancellable?) -> Unit,
	result: Cancellable?,
) {
	// The error is logged before it is recorded and before the callback runs.
	Log.w("OpenAIService", "OpenAI Error", error)
	application.logError(error)
	// The partial result goes along with the error so the caller can keep what arrived before the
	// failure.
	callback(null, error, result)
}
