package contentnegotiation

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.client.statement.HttpResponsePipeline
import io.ktor.util.AttributeKey

class ContentNegotiationPlugin : HttpClientPlugin<ContentNegotiationConfig, ContentNegotiation> {
    override val key: AttributeKey<ContentNegotiation>
        get() = ContentNegotiation.key

    override fun prepare(block: ContentNegotiationConfig.() -> Unit): ContentNegotiation {
        // Each prepare applies the block to a fresh config, so installs share no registrations.
        val config = ContentNegotiationConfig().apply(block)
        return ContentNegotiation(config.registrations, config.ignoredTypes)
    }

    override fun install(plugin: ContentNegotiation, scope: HttpClient) {
        // Outgoing bodies are converted in the Transform phase.
        scope.requestPipeline.intercept(HttpRequestPipeline.Transform) {
            plugin.transformRequestBody(context, subject)
        }

        // Incoming bodies are converted in the matching response Transform phase.
        scope.responsePipeline.intercept(HttpResponsePipeline.Transform) {
            plugin.transformResponseBody(context, subject)
        }
    }
}
