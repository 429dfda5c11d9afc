package h5

import okio.Buffer
import okio.ForwardingSource
import okio.Source
import java.io.IOException

@Suppress("NAME_SHADOWING")
internal class FixedLengthSource(
  delegate: Source,
  val size: Long,
  val truncate: Boolean
) : ForwardingSource(delegate) {

  var bytesReceived: Long = 0

  @Throws(IOException::class)
  override fun read(sink: Buffer, byteCount: Long): Long {
    var byteCount = byteCount
    // Once more than size bytes have arrived, later reads ask for zero bytes, so the overrun check
    // below still throws.
    if (bytesReceived > size) {
      byteCount = 0L
    } else if (truncate) {
      val maxBytes: Long = size - bytesReceived
      if (maxBytes == 0L) return -1L

      // When truncate is set, a read never asks for more than size - bytesReceived; e.g. size =
      // 100, bytesReceived = 90 caps a 50-byte request at 10.
      byteCount = byteCount.coerceAtMost(maxBytes)
    }

    val read: Long = super.read(sink, byteCount)
    if (read != -1L) bytesReceived += read

    val shortGzippedCount = bytesReceived < size && read == -1L
    val longGzippedCount = bytesReceived > size

    // Throw only if the number of bytes read is unexpected.
    if (shortGzippedCount || longGzippedCount) {
      if (read > 0 && bytesReceived > size) {
        // If we ran over, drop the extra bytes from the sink
        val errorBytes: Long = bytesReceived - size
        // Keep all but the overrun: with size = 100 and bytesReceived = 130, the last 30 bytes leave.
        val sinkBytes: Long = sink.size - errorBytes
        val errorBuffer = Buffer()
        errorBuffer.writeAll(sink)
        sink.write(errorBuffer, sinkBytes)
        errorBuffer.clear()
      }

      throw IOException("expected $size bytes but got $bytesReceived")
    }
    return read
  }
}
