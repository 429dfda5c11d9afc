package app.garvarex.coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda

class z_2(arity: Int) : Lambda<Any?>(arity), Function1<Any?, Any?> {
    override fun invoke(element: Any?): Any? {
        val contextElement = element as CoroutineContext.Element
        // Keeps B_2 elements and maps every other element to null.
        return if (contextElement is B_2) contextElement else null
    }

    companion object {
        @JvmField
        val a = z_2(1)
    }
}
