package o3

import O3.G_2
import g4.v_2

/**
 * Wraps the call p1.f(p2) as a two-argument function value.
 */
object LoadPropertyReference : Function2<v_2, G_2, Any?> {
    override fun invoke(p1: v_2, p2: G_2): Any? = p1.f(p2)
}
