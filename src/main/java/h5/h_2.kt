package h5

import okio.BufferedSource
import java.io.IOException
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.LongRef

internal class h_2(
  val a: BooleanRef,
  val b: Long,
  val c: LongRef,
  val d: BufferedSource,
  val e: LongRef,
  val f: LongRef
) : Function2<Int, Long, Unit> {

  override operator fun invoke(headerID: Int, dataSize: Long) {
    // Header id 1 is the zip64 extra field.
    if (headerID == 1) {
      // A second zip64 field in the same header is rejected.
      if (a.element) {
        throw IOException("bad zip: zip64 extra repeated")
      }

      a.element = true
      if (dataSize < b) {
        throw IOException("bad zip: zip64 extra too short")
      }

      // 0xffffffff marks a value that is stored in this extra field.
      if (c.element == 4_294_967_295L) {
        // Values come from d in order c, then e, then f. An unmarked e or f becomes 0, but c keeps
        // its value.
        c.element = d.readLongLe()
      }
      e.element = if (e.element == 4_294_967_295L) d.readLongLe() else 0L
      f.element = if (f.element == 4_294_967_295L) d.readLongLe() else 0L
    }
  }
}
