package app.garvarex.callbacks

import kotlin.jvm.internal.Lambda

/**
 * A single shared instance that can stand wherever a user callback is required.
 */
object UserSelectionCallback : Lambda<Unit>(1), (Any?) -> Unit {
    override operator fun invoke(user: Any?) {
        // The selected user is not used here.
    }
}
