package app.garvarex.callbacks

import app.garvarex.data.model.VoypUser
import kotlin.jvm.internal.Lambda

/**
 * A single shared instance that can stand wherever a user callback is required.
 */
object UserSelectionCallback : Lambda<Unit>(1), (VoypUser) -> Unit {
    override operator fun invoke(user: VoypUser) {
        // The selected user is not used here.
    }
}
