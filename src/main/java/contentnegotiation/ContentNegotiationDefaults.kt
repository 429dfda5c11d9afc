package contentnegotiation

import io.ktor.http.HttpStatusCode
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.ByteReadChannel
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import kotlin.reflect.KClass

/**
 * Logger and default types of the [ContentNegotiation] plugin.
 */
object ContentNegotiationDefaults {

    /**
     * Logger of the [ContentNegotiation] plugin.
     */
    @JvmField
    val logger: Logger = LoggerFactory.getLogger("io.ktor.client.plugins.contentnegotiation.ContentNegotiation")

    /**
     * Default set of types of the [ContentNegotiation] plugin.
     */
    @JvmField
    val supportedTypes: Set<KClass<*>> = setOf(
        ByteArray::class,
        String::class,
        HttpStatusCode::class,
        ByteReadChannel::class,
        OutgoingContent::class
    )
}
