package app.garvarex.coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda

class y_2(arity: Int, @JvmField val a: Int) : Lambda<Any?>(arity), Function2<Any?, Any?, Any?> {

    override fun invoke(value: Any?, element: Any?): Any? {
        // a picks the behavior; any value other than 0 or 1 folds the element into the context the
        // same way as 0.
        return when (this.a) {
            0 -> (value as CoroutineContext).plus(element as CoroutineContext.Element)

            // Checks the element's type but ignores it, passing the Boolean accumulator through
            // unchanged.
            1 -> {
                val result = value as Boolean
                element as CoroutineContext.Element
                result
            }

            else -> (value as CoroutineContext).plus(element as CoroutineContext.Element)
        }
    }

    companion object {
        /** `(CoroutineContext, Element) -> CoroutineContext` */
        @JvmField
        val b = y_2(2, 0)

        /** `(Boolean, Element) -> Boolean` */
        @JvmField
        val c = y_2(2, 1)
    }
}
