package h5

import okio.BufferedSource
import java.io.IOException
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.LongRef

internal class Zip64ExtraReader(
  val hasZip64Extra: BooleanRef,
  val requiredZip64ExtraSize: Long,
  val size: LongRef,
  val source: BufferedSource,
  val compressedSize: LongRef,
  val offset: LongRef
) : Function2<Int, Long, Unit> {

  override operator fun invoke(headerID: Int, dataSize: Long) {
    // Header id 1 is the zip64 extra field.
    if (headerID == 1) {
      // A second zip64 field in the same header is rejected.
      if (hasZip64Extra.element) {
        throw IOException("bad zip: zip64 extra repeated")
      }

      hasZip64Extra.element = true
      if (dataSize < requiredZip64ExtraSize) {
        throw IOException("bad zip: zip64 extra too short")
      }

      // 0xffffffff marks a value that is stored in this extra field.
      if (size.element == 4_294_967_295L) {
        // Values come from source in order size, then compressedSize, then offset. An unmarked
        // compressedSize or offset becomes 0, but size keeps its value.
        size.element = source.readLongLe()
      }
      compressedSize.element = if (compressedSize.element == 4_294_967_295L) source.readLongLe() else 0L
      offset.element = if (offset.element == 4_294_967_295L) source.readLongLe() else 0L
    }
  }
}
