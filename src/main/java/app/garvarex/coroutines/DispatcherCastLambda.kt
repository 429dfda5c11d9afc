/*
 * Filters coroutine context elements down to dispatchers. INSTANCE is a shared one-argument
 * function, for example for mapping elements.
 */
package app.garvarex.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.jvm.internal.Lambda

class DispatcherCastLambda(arity: Int) : Lambda<Any?>(arity), Function1<Any?, Any?> {
    override fun invoke(element: Any?): Any? {
        // A null or non-element argument throws at this cast.
        val contextElement = element as CoroutineContext.Element
        // Keeps CoroutineDispatcher elements and maps every other element to null.
        return if (contextElement is CoroutineDispatcher) contextElement else null
    }

    companion object {
        @JvmField
        val INSTANCE = DispatcherCastLambda(1)
    }
}
