/*
 * A Service that refuses binding by returning null from onBind and leaves start handling to the
 * base class default.
 */
package app.garvarex.ui.call

import android.app.Service
import android.content.Intent
import android.os.IBinder

class IncomingCallService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }
}
