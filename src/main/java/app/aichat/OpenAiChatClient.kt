package app.aichat

import app.garvarex.VoypApplication

/**
 * Non-streaming client on the application's OpenAI service.
 */
open class OpenAiChatClient(val voypApplication: VoypApplication) : OpenAiConversation(voypApplication) {
    override fun getService(): OpenAiChatService =
            voypApplication.openAiChatService

    override val isStreamingEnabled: Boolean = false
}
