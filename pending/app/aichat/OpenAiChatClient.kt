package app.aichat

import app.garvarex.VoypApplication

/**
 * Non-streaming client. The cast fails when the application's openAiChatService is another type.
 */
open class OpenAiChatClient(val voypApplication: VoypApplication) : OpenAiConversation(voypApplication) {
    override val service: OpenAiChatService
        get() =
            voypApplication.openAiChatService as OpenAiChatService

    override val isStreamingEnabled: Boolean = false
}
