package app.credential

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Holds a map in a volatile field and looks values up in it by key.
 */
class AtomicMapHolder {
    @Volatile
    private var current : Any = emptyMap<Any, Any>()

    /**
     * current must always hold a Map, or this cast throws.
     */
    fun lookup(key: Any): Any? = (current as Map<*, *>)[key]

    private companion object {
        init {
            // The field name string must match current exactly, and the field must stay volatile.
            // Otherwise class initialisation throws.
            AtomicReferenceFieldUpdater.newUpdater(
                AtomicMapHolder::class.java, Any::class.java, "current")
        }
    }
}
