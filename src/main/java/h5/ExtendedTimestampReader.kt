/*
 * Reads a zip extended-timestamp extra field into the caller's ObjectRef holders; other header ids
 * read nothing.
 */
package h5

import okio.BufferedSource
import kotlin.jvm.internal.Ref.ObjectRef
import java.io.IOException

@Suppress("NAME_SHADOWING")
internal class ExtendedTimestampReader(
  val source: BufferedSource,
  val lastModifiedAtMillis: ObjectRef<Long?>,
  val lastAccessedAtMillis: ObjectRef<Long?>,
  val createdAtMillis: ObjectRef<Long?>
) : Function2<Int, Long, Unit> {

  override operator fun invoke(headerID: Int, dataSize: Long) {
    // Header id 0x5455 is the extended timestamp extra field.
    if (headerID == 0x5455) {
      var dataSize = dataSize
      if (dataSize < 1) {
        throw IOException("bad zip: extended timestamp extra too short")
      }

      val flags: Int = source.readByte().toInt()
      val modifiedBit: Boolean = (flags and 0x01) == 0x01
      val accessedBit: Boolean = (flags and 0x02) == 0x02
      val createdBit: Boolean = (flags and 0x04) == 0x04
      // The size is checked for every flagged 4-byte timestamp before any is read: flags 0x03 with
      // dataSize 5 gives 5 - 1 - 4 - 4 = -4 and throws.
      dataSize -= 1
      if (modifiedBit) {
        dataSize -= 4
      }
      if (accessedBit) {
        dataSize -= 4
      }
      if (createdBit) {
        dataSize -= 4
      }
      if (dataSize < 0) {
        throw IOException("bad zip: extended timestamp extra too short")
      }

      // Stored seconds become milliseconds, and any bytes after the flagged timestamps are left
      // unread.
      if (modifiedBit) lastModifiedAtMillis.element = source.readIntLe() * 1000L
      if (accessedBit) lastAccessedAtMillis.element = source.readIntLe() * 1000L
      if (createdBit) createdAtMillis.element = source.readIntLe() * 1000L
    }
  }
}
