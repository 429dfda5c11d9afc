/*
 * Fills a ChatCompletionRequestBuilder for one chat request. The model, user id, messages and
 * sampling settings come from the constructor or from fixed values, and tools are attached only
 * when some are given.
 */
package app.aichat

import com.aallam.openai.api.chat.ChatCompletionRequestBuilder
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.chat.Tool
import com.aallam.openai.api.chat.ToolChoice
import com.aallam.openai.api.model.ModelId
import kotlin.jvm.internal.Lambda

class ChatRequestBuilderLambda(
    val model: String,
    val service: OpenAiChatService,
    val messages: List<ChatMessage>,
    val maxTokens: Long,
    val frequencyPenalty: Double,
    val tools: List<Tool>?
) : Lambda<Unit>(1), (ChatCompletionRequestBuilder) -> Unit {

    override fun invoke(builder: ChatCompletionRequestBuilder) {
        builder.run {
            model = ModelId(this@ChatRequestBuilderLambda.model)
            // user is the current user's uid, or null when no user is signed in.
            user = service.application.currentUser?.uid
            messages = this@ChatRequestBuilderLambda.messages
            temperature = 0.9
            topP = 1.0
            maxTokens = this@ChatRequestBuilderLambda.maxTokens.toInt()
            frequencyPenalty = this@ChatRequestBuilderLambda.frequencyPenalty
            presencePenalty = 0.1
            // A null or empty tools list leaves both tools and toolChoice unset, so the request
            // carries no tool definitions.
            if (!this@ChatRequestBuilderLambda.tools.isNullOrEmpty()) {
                tools(ToolsBuilderAction(this@ChatRequestBuilderLambda.tools, 1))
                toolChoice = ToolChoice.Auto
            }
        }
    }
}
