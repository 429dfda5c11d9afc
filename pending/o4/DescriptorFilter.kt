package o4

import k4.f0_2
import u3.U_2
import u3.V

/**
 * Mode 0 accepts only a V whose e_3() is a U_2.
 */
class DescriptorFilter : Function1<f0_2, Boolean> {
    val mode: Int

    constructor(invoke: Int) {
        this.mode = invoke
    }

    override operator fun invoke(p: f0_2): Boolean {
        return when (this.mode) {
            0 -> {
                val v1 = p.q0().g()
                if (v1 is V && v1.e_3() is U_2) {
                    true
                } else {
                    false
                }
            }
            else -> {
                val v0 = p.q0().g()
                // Mode 1 accepts a U_2 or a V. Any other result, including null, yields false.
                if (v0 !is U_2) {
                    if (v0 is V) {
                    } else {
                        return v0 is U_2
                    }
                }
                return true
            }
        }
    }

    companion object {
        val typeAliasFilter = DescriptorFilter(0)
        val classFilter: DescriptorFilter = DescriptorFilter(1)
    }
}
