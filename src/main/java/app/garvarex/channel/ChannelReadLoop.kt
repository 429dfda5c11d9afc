package app.garvarex.channel

import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.ReaderScope
import io.ktor.utils.io.copyTo

// Suspending block that copies the scope's channel into the captured one.
class ChannelReadLoop(private val channel: ByteWriteChannel) : suspend (ReaderScope) -> Unit {

    /**
     * Each call copies the scope's whole channel; it suspends while the captured channel is full
     * and returns once the source is closed.
     */
    override suspend fun invoke(scope: ReaderScope) {
        scope.channel.copyTo(channel)
    }
}
