package app.garvarex.coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda

class ContextFoldLambda(arity: Int, @JvmField val kind: Int) : Lambda<Any?>(arity), Function2<Any?, Any?, Any?> {

    override fun invoke(value: Any?, element: Any?): Any? {
        // kind picks the behavior; any value other than 0 or 1 folds the element into the context the
        // same way as 0.
        return when (kind) {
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
        val addElement = ContextFoldLambda(2, 0)

        /** `(Boolean, Element) -> Boolean` */
        @JvmField
        val keepResult = ContextFoldLambda(2, 1)
    }
}
