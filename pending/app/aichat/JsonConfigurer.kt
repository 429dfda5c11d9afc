package app.aichat

import O4.i_2
import kotlin.jvm.internal.Lambda

class JsonConfigurer(arity: Int) : Lambda<Unit>(arity), (i_2) -> Unit {
    override fun invoke(builder: i_2) {
        builder.c = true
        builder.a = true
    }

    companion object {
        /**
         * Holds no state, so one shared instance is reused everywhere.
         */
        @JvmField
        val INSTANCE = JsonConfigurer(1)
    }
}
