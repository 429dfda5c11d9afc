/*
 * Handles a failed task by branching on kind: for kind 0 it logs the exception through the
 * context, then calls the listener with null.
 */
package app.garvarex.util

import android.content.Context
import com.google.android.gms.tasks.OnFailureListener

class FailureHandler(
    val kind: Int,
    val target: Any?,
    val extra: Any?,
) : OnFailureListener {

    override fun onFailure(exception: Exception) {
        // Any other kind is ignored.
        when (kind) {
            0 -> {
                val ctx = target as Context
                val listener = extra as (Any?) -> Unit
                ctx.logError(exception)
                listener.invoke(null)
            }
            // Kinds 1 and 2 were FirebaseUI's own sign-in handler lambdas (no public counterpart).
        }
    }
}
