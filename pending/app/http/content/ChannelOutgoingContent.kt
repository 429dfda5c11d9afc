package app.http.content

import H1.B_2
import H1.i_2
import H1.r_2
import io.ktor.utils.io.F_2
import io.ktor.utils.io.K_2

/**
 * Keeps the original's type, length, status and headers, read once here, but swaps in the given
 * body channel.
 */
class ChannelOutgoingContent(
    originalContent: L1.g,
    body: F_2,
) : L1.e() {
    val body: K_2 = body
    val contentType: i_2? = originalContent.b()
    val contentLength: Long? = originalContent.a()
    val status: B_2? = originalContent.d()
    val headers: r_2 = originalContent.c()

    override fun a(): Long? = contentLength

    override fun b(): i_2? = contentType

    override fun c(): r_2 = headers

    override fun d(): B_2? = status

    override fun e(): K_2 = body
}
