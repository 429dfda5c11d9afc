/*
 * Reloads the user profile in MainActivity when a user request finishes. Every kind does the same,
 * and the VoypUser argument, which may be null, is not read.
 */
package app.garvarex.client

import app.garvarex.MainActivity
import app.garvarex.data.model.VoypUser

class UserLambda(
    private val activity: MainActivity,
    private val kind: Int
) : (VoypUser?) -> Unit {
    override fun invoke(user: VoypUser?) {
        when (kind) {
            0 -> {
                activity.loadUserProfile()
            }

            1 -> {
                activity.loadUserProfile()
            }

            else -> {
                activity.loadUserProfile()
            }
        }
    }
}
