package contentnegotiation

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.plugins.api.ClientPluginInstance
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.util.AttributeKey

class ContentNegotiationPlugin : HttpClientPlugin<ContentNegotiationConfig, ClientPluginInstance<ContentNegotiationConfig>> {
    override val key: AttributeKey<ClientPluginInstance<ContentNegotiationConfig>>
        get() = ContentNegotiation.key

    override fun prepare(block: ContentNegotiationConfig.() -> Unit): ClientPluginInstance<ContentNegotiationConfig> {
        // Each prepare applies the block to a fresh config, so installs share no registrations.
        return ContentNegotiation.prepare(block)
    }

    override fun install(plugin: ClientPluginInstance<ContentNegotiationConfig>, scope: HttpClient) {
        // Outgoing bodies are converted in the request Transform phase and incoming bodies in the
        // matching response Transform phase, by the served plugin's own hooks.
        ContentNegotiation.install(plugin, scope)
    }
}
