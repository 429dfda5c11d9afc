/*
 * Provider settings for an OpenAI-compatible chat service. It names the key setting, builds the
 * host from groqBaseUrl plus "/openai/v1/" with an empty map, and uses one model for both regular
 * and subscription chat.
 */
package app.aichat;

import app.garvarex.VoypApplication;

import com.aallam.openai.client.OpenAIHost;

public final class GroqProviderConfig extends OpenAiChatService {
    @Override
    public final String getProvider() {
        return "groq_api_key";
    }

    @Override
    public final OpenAIHost getHost() {
        return new OpenAIHost(OpenAiChatServiceKt.groqBaseUrl() + "/openai/v1/", java.util.Collections.emptyMap());
    }

    @Override
    public final String getChatModel() {
        return "llama3-70b-8192";
    }

    @Override
    public final String getSubscriptionChatModel() {
        return "llama3-70b-8192";
    }

    /**
     * Every other behaviour comes from OpenAiChatService, which receives the application.
     */
    public GroqProviderConfig(VoypApplication application) {
        super(application);
    }

}
