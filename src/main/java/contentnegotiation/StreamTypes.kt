/*
 * Holds one extra body type, InputStream, in insertion order.
 */
package contentnegotiation

import java.io.InputStream
import kotlin.reflect.KClass

object StreamTypes {

    @JvmField
    val types: Set<KClass<*>> = linkedSetOf(InputStream::class)
}
