package app.aichat

import com.aallam.openai.api.chat.ChatCompletionFunction
import com.aallam.openai.api.chat.ChatCompletionRequestBuilder
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.chat.ToolChoice
import com.aallam.openai.api.model.ModelId

/**
 * Configures a chat completion request builder with specific parameters and settings.
 *
 * This class implements a builder pattern for OpenAI chat completion requests, setting up:
 * - Basic chat parameters like temperature, top-p, and token limits
 * - User identification for API tracking
 * - Conversation context through the messages list
 * - Optional function definitions for tool calling when [tools] is not null
 *
 * The configuration controls the behavior of the AI model, including:
 * - How creative vs. deterministic the responses will be (temperature)
 * - Length limitations of the response (maxTokens)
 * - Whether to encourage new topics or focus on existing ones (penalties)
 * - Which AI model to use for the request
 * - What functions (tools) the AI can call during the conversation
 *
 * @param service The chat service whose application holds the user information
 * @param maxTokens Maximum number of tokens to generate in the response
 * @param frequencyPenalty Penalty for repeated tokens to discourage repetition
 * @param chatModel The specific AI model to use for generating responses
 * @param messages The conversation history and current prompt
 * @param tools Optional list of function definitions the AI can call, null means no tool calling
 */
internal class ChatRequestConfigurer(
	private val service: OpenAiChatService,
	private val maxTokens: Long,
	private val frequencyPenalty: Double,
	private val chatModel: String,
	private val messages: List<ChatMessage>,
	private val tools: List<ChatCompletionFunction>?,
) : (ChatCompletionRequestBuilder) -> Unit {
	override fun invoke(builder: ChatCompletionRequestBuilder) {
		// This is much higher than the 0.1 in ChatRequestDefaults, giving more varied replies.
		builder.temperature = 0.9
		builder.topP = 1.0
		// When there is no user, this sets user to null.
		builder.user = service.application.currentUser?.uid
		// Values above Int.MAX_VALUE wrap when converted with toInt.
		builder.maxTokens = maxTokens.toInt()
		builder.frequencyPenalty = frequencyPenalty
		builder.presencePenalty = 0.1
		// The model comes from the constructor, not from service.chatModel as in
		// ChatRequestDefaults.
		builder.model = ModelId(chatModel)
		builder.messages = messages
		// A null tools list sets neither tools nor toolChoice. An empty list still sets an empty
		// tools block and ToolChoice.Auto.
		tools?.also { tools ->
			builder.tools {
				tools.forEach { chatCallFun ->
					function(chatCallFun.name, chatCallFun.description, chatCallFun.parameters)
				}
			}
			builder.toolChoice = ToolChoice.Auto
		}
	}
}
