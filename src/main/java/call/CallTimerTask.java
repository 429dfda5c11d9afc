/*
 * A timer task that, on each run, reads the controller's current call and, if it has a start time,
 * posts a UI-thread update of the shown call duration.
 */
package call;

import app.garvarex.client.ActiveCall;
import app.garvarex.ui.call.CallActivity;

import java.util.Date;
import java.util.TimerTask;

public final class CallTimerTask extends TimerTask {
   public final CallActivity activity;

   public CallTimerTask(CallActivity activity) {
      this.activity = activity;
   }

   public void run() {
        ActiveCall activeCall = this.activity.getController().currentCall;
        Date started = activeCall != null ? activeCall.getStarted() : null;
        // With no call or no start time yet, the tick does nothing.
        if(started != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setCallDuration(started);
                }
            });
        }
   }
}
