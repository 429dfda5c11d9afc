package app.aichat

import com.aallam.openai.api.chat.ChatCompletionRequestBuilder
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.model.ModelId

/**
 * Configures a chat completion request builder with default parameters and settings.
 *
 * This class implements a builder pattern for OpenAI chat completion requests, setting up
 * basic chat parameters like temperature, top-p, and token limits, user identification for API tracking
 * and conversation context through the messages list. Crucially does not configure any tool calling.
 *
 *  The configuration controls the behavior of the AI model, including:
 * - How creative vs. deterministic the responses will be (temperature)
 * - Length limitations of the response (maxTokens)
 * - Whether to encourage new topics or focus on existing ones (penalties)
 * - Which AI model to use for the request, taken from the service
 */
internal class ChatRequestDefaults(
	private val service: OpenAiChatService,
	private val maxTokens: Long,
	private val frequencyPenalty: Double,
	private val messages: List<ChatMessage>,
) : (ChatCompletionRequestBuilder) -> Unit {
	override fun invoke(builder: ChatCompletionRequestBuilder) {
		// This low temperature keeps replies close to deterministic.
		builder.temperature = 0.1
		builder.topP = 1.0
		builder.user = service.application.currentUser?.uid
		// Values above Int.MAX_VALUE wrap when converted with toInt.
		builder.maxTokens = maxTokens.toInt()
		builder.frequencyPenalty = frequencyPenalty
		builder.presencePenalty = 0.1
		// The model is read from the service each time the builder runs.
		builder.model = ModelId(service.chatModel)
		builder.messages = messages
	}
}
