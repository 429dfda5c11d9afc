/*
 * Failure hook for a Play services task that logs the exception and passes null to the listener;
 * both kind branches do the same, so kind does not change behaviour.
 */
package app.garvarex.client

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

class TwilioNumbersFailureListener(
    private val listener: (Any?) -> Unit,
    private val kind: Int
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        when (kind) {
            0 -> {
                Log.w("VoypClient", "error fetching twilio numbers", exception)
                listener(null)
            }
            else -> {
                Log.w("VoypClient", "error fetching twilio numbers", exception)
                listener(null)
            }
        }
    }
}
