/*
 * A predicate that is true only when an unwrapped type's constructor is a CapturedTypeConstructor;
 * INSTANCE is a shared arity-1 instance to pass as a function value.
 */
package typeutil

import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.CapturedTypeConstructor
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType
import kotlin.jvm.internal.Lambda

// Matches unwrapped types whose constructor is a CapturedTypeConstructor
class CapturedTypeCheck(arity: Int) : Lambda<Boolean>(arity), (UnwrappedType) -> Boolean {
    override fun invoke(type: UnwrappedType): Boolean {
        return type.constructor is CapturedTypeConstructor
    }

    companion object {
        @JvmField
        val INSTANCE = CapturedTypeCheck(1)
    }
}
