package h5

import okio.Buffer
import okio.ForwardingSource
import okio.Source
import java.io.IOException

@Suppress("NAME_SHADOWING")
internal class e(
  delegate: Source,
  val b: Long,
  val c: Boolean
) : ForwardingSource(delegate) {

  var d: Long = 0

  @Throws(IOException::class)
  override fun read(sink: Buffer, byteCount: Long): Long {
    var byteCount = byteCount
    // Once more than b bytes have arrived, later reads ask for zero bytes, so the overrun check
    // below still throws.
    if (d > b) {
      byteCount = 0L
    } else if (c) {
      val maxBytes: Long = b - d
      if (maxBytes == 0L) return -1L

      // When c is set, a read never asks for more than b - d; e.g. b = 100, d = 90 caps a 50-byte
      // request at 10.
      byteCount = byteCount.coerceAtMost(maxBytes)
    }

    val read: Long = super.read(sink, byteCount)
    if (read != -1L) d += read

    val shortGzippedCount = d < b && read == -1L
    val longGzippedCount = d > b

    // Throw only if the number of bytes read is unexpected.
    if (shortGzippedCount || longGzippedCount) {
      if (read > 0 && d > b) {
        // If we ran over, drop the extra bytes from the sink
        val errorBytes: Long = d - b
        // Keep all but the overrun: with b = 100 and d = 130, the last 30 bytes leave the sink.
        val sinkBytes: Long = sink.size - errorBytes
        val errorBuffer = Buffer()
        errorBuffer.writeAll(sink)
        sink.write(errorBuffer, sinkBytes)
        errorBuffer.clear()
      }

      throw IOException("expected $b bytes but got $d")
    }
    return read
  }
}
