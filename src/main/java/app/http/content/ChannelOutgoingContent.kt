/*
 * Re-wraps existing outgoing content so that its body streams from a different byte channel. The
 * original's content type, length, status and headers are kept unchanged.
 */
package app.http.content

import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.ByteReadChannel

class ChannelOutgoingContent(
    originalContent: OutgoingContent,
    body: ByteReadChannel,
) : OutgoingContent.ReadChannelContent() {
    val body: ByteReadChannel = body
    override val contentType: ContentType? = originalContent.contentType
    override val contentLength: Long? = originalContent.contentLength
    override val status: HttpStatusCode? = originalContent.status
    override val headers: Headers = originalContent.headers

    /**
     * Returns the same channel instance on every call rather than opening a new one.
     */
    override fun readFrom(): ByteReadChannel = body
}
