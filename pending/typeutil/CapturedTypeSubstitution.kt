package typeutil

import X3.b_2
import k4.G_2
import k4.N_2
import k4.P_2
import k4.S_2
import k4.g0_2

class CapturedTypeSubstitution : P_2() {
    // X3.b_2 keys are replaced by their projection, widened to OUT_VARIANCE when c() holds
    override fun g(key: N_2): S_2? {
        if (key is b_2) {
            return if (key.a().c()) {
                G_2(key.a().b(), g0_2.OUT_VARIANCE)
            } else {
                key.a()
            }
        }
        // A key that is not an X3.b_2 gets no substitution, which is signalled by null.
        return null
    }
}
