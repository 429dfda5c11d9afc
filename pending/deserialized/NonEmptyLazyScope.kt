package deserialized

import j4.o_2

class NonEmptyLazyScope(storageManager: o_2, eval: () -> Any?) : a_2(storageManager, eval) {
    /**
     * Always reports non-empty without running eval.
     */
    override fun isEmpty(): Boolean = false
}
