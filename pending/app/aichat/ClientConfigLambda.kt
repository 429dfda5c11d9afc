package app.aichat

import kotlin.jvm.internal.Lambda
import q1.h_2
import w1.f0_2
import w1.p_2
import w1.s_2

class ClientConfigLambda(
    val callback: (String?, Exception?, Map<String, String>?) -> Unit,
    val mode: Int
) : Lambda<Unit>(1), (Any?) -> Unit {

    /**
     * Any mode other than 0 registers a mode 0 copy under s_2.d_2. Mode 0 adds a ValidationHandler
     * to b.
     */
    override fun invoke(config: Any?) {
        when (mode) {
            0 -> {
                (config as p_2).b.add(f0_2(ValidationHandler(callback, null, 0)))
            }
            else -> {
                (config as h_2).a(s_2.d_2, ClientConfigLambda(callback, 0))
            }
        }
    }
}
