package app.stream

import io.Buffer
import io.ByteSource
import io.Timeout
import java.io.IOException
import kotlin.math.min

class PipeSource (
    @field:JvmField val stream: MultiplexedStream,
    @field:JvmField val streamId: Long,
    @field:JvmField var awaitData: Boolean
): ByteSource {
    @JvmField
    val writeBuffer = Buffer()
    @JvmField
    val readBuffer = Buffer()
    @field:JvmField
    var closed: Boolean = false

    /**
     * Returns up to byteCount buffered bytes. When the buffer is empty it waits and retries,
     * unless awaitData is set or an error is pending. In those cases it returns -1 or throws the
     * pending error.
     */
    override fun read(sink: Buffer, byteCount: Long): Long {
        require(byteCount >= 0L) { "byteCount < 0: $byteCount" }
        while (true) {
            var tryAgain = false
            var totalTransferred = -1L
            var errorException: IOException? = null
            // Buffer, counters and closed state are all read under the stream's monitor. Retrying
            // and throwing happen only after the lock is released.
            synchronized(stream) {
                // Keep track of time
                stream.readTimeout.enter()
                try {
                    val readErrorCode : ErrorCode? = synchronized(stream) { stream.errorCode }
                    // A stored error is only surfaced while awaitData is false, and bytes already
                    // buffered are still handed out before it is thrown.
                    errorException = if (readErrorCode != null && !awaitData) {
                        stream.errorException ?: StreamResetException(synchronized(stream) { stream.errorCode }!!)
                    } else {
                        null
                    }
                    // Handle a potentially closed stream.
                    if (closed) throw IOException("stream closed")
                    if (readBuffer.size > 0L) {
                        val newRequestedByteCount = byteCount
                        val requestedByteCount = readBuffer.size

                        totalTransferred = readBuffer.read(sink, min(newRequestedByteCount, requestedByteCount))
                        stream.readBytesTotal += totalTransferred

                        // Acknowledge the consumed bytes once they reach half the window.
                        val toAck = stream.readBytesTotal - stream.readBytesAcknowledged
                        // Window updates are batched, and skipped while an error is pending. With
                        // an initial window of 65535, an update is queued once 32767 bytes are
                        // unacknowledged.
                        if (errorException == null && toAck >= stream.connection.settings.initialWindowSize() / 2) {
                            stream.connection.writeWindowUpdateLater(stream.id, toAck)
                            stream.readBytesAcknowledged = stream.readBytesTotal
                        }
                    } else if (!awaitData && errorException == null) {
                        // There's nothing readable.
                        stream.waitForIo()
                        tryAgain = true
                    }
                } finally {
                    stream.readTimeout.exit()
                }
            }
            // Loops back after waitForIo so the buffer and error state are checked afresh.
            if (tryAgain) continue
            if (totalTransferred != -1L) return totalTransferred
            // Reached only when nothing was transferred, so buffered data always wins over the
            // error.
            errorException?.let { throw it }
            return -1L
        }
    }

    override fun timeout(): Timeout { return stream.readTimeout }

    /**
     * Unread buffered bytes are returned to connection-level flow control, because no reader will
     * ever consume them.
     */
    override fun close() {
        val bytesDiscarded : Long

        synchronized(stream) {
            closed = true
            bytesDiscarded = readBuffer.size
            readBuffer.clear()
            (stream as Object).notifyAll()
        }
        if (bytesDiscarded > 0L) {
            stream.connection.updateConnectionFlowControl(bytesDiscarded)
        }
        stream.cancelStreamIfNecessary()
    }
}
