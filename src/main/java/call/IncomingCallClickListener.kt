/*
 * Handles the answer button (kind 0) and the decline button (any other kind) on the incoming call
 * screen. Both paths vibrate for 100 ms and finish the activity. Declining also disconnects the
 * current call, clears it, stops the ringtone and cancels notification 0.
 */
package call

import android.app.NotificationManager
import android.view.View
import app.garvarex.ui.call.IncomingCallActivity
import app.garvarex.util.vibrate

class IncomingCallClickListener(val activity: IncomingCallActivity, val kind: Int): View.OnClickListener
{
    override fun onClick(view: View)
    {
        when (kind)
        {
            0 ->
            {
                val push = activity.applicationLazy.value.callManager
                push.answerCall()
                activity.vibrate(100L)
                activity.finish()
            }
            else -> {
                val push = activity.applicationLazy.value.callManager
                // The disconnect runs only when a call is present. currentCall is cleared
                // afterwards either way.
                push.currentCall?.let { push.twilioManager.disconnect(it) }
                push.currentCall = null
                // The lazy ringtone may yield null, in which case there is nothing to stop.
                push.ringtoneLazy.value?.stop()
                val notificationManager =
                    push.app.getSystemService("notification") as NotificationManager
                // Cancels the notification with id 0.
                notificationManager.cancel(0)
                activity.vibrate(100L)
                activity.finish()
            }
        }
    }
}
