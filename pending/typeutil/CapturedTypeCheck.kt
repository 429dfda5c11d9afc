package typeutil

import X3.b_2
import k4.f0_2
import kotlin.jvm.internal.Lambda

// Matches unwrapped types whose q0() result is an X3.b_2
class CapturedTypeCheck(arity: Int) : Lambda<Boolean>(arity), (f0_2) -> Boolean {
    override fun invoke(type: f0_2): Boolean {
        return type.q0() is b_2
    }

    companion object {
        /**
         * Holds no state, so one shared instance of arity 1 serves every caller.
         */
        @JvmField
        val INSTANCE = CapturedTypeCheck(1)
    }
}
