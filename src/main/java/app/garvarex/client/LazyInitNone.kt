package app.garvarex.client

/**
 * Initializer without captured state: creates the application's listener registry.
 */
class LazyInitNone private constructor() : () -> Any? {
    override fun invoke(): Any? = ListenerRegistry()

    companion object {
        @JvmField
        val instance = LazyInitNone()
    }
}
