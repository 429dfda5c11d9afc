/*
 * Handles a failed task: index 0, which the invite flow passes, logs a share error and an
 * invite_failed analytics event carrying the exception message, while any other index only reports
 * the exception through logError.
 */
package app.garvarex.callbacks

import android.content.Context
import android.util.Log
import androidx.core.os.bundleOf
import app.garvarex.util.logError
import app.garvarex.util.logEvent
import com.google.android.gms.tasks.OnFailureListener

class FailureCallback(
    val context: Context,
    val index: Int
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when (index) {
            0 -> {
                Log.e("Preferences", "share error", e)
                context.logEvent(
                    event = "invite_failed",
                    params = bundleOf("error" to e.message)
                )
            }
            else -> {
                context.logError(e)
            }
        }
    }
}
