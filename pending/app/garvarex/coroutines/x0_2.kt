package app.garvarex.coroutines

class x0_2(
    @JvmField val b: D4.l,
    @JvmField val d: z0_2,
    e: i0_2
) : D4.b_2() {
    @JvmField
    var c: D4.l? = null

    @JvmField
    val e: Any = e

    override fun b(affected: Any?, failure: Any?) {
        val node = affected as D4.l
        val isCommit = failure == null // commit or abort?
        // on commit link to the new node, on abort restore the previous next node
        val link = if (isCommit) b else c
        // Only the caller whose CAS swaps this descriptor out of the node's next relinks it; a
        // caller that loses the race does nothing.
        if (link != null && D4.l.a.compareAndSet(node, this, link)) {
            if (isCommit) {
                b.d(c!!)
            }
        }
    }

    override fun c(affected: Any?): D4.w_2? {
        affected as D4.l
        // Null while d.L() is still e; otherwise the D4.a_2.e marker is returned.
        return if (d.L() === e) null else D4.a_2.e
    }
}
