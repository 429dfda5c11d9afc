package app.garvarex

import android.content.Context
import android.content.Intent
import app.garvarex.client.VoypBroadcastReceiver

/**
 * The twelve-hour alarm set after each push registration: registers the push token again.
 */
class TokenRefreshReceiver : VoypBroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        VoypApplication.get(context).registerPushToken()
    }
}
