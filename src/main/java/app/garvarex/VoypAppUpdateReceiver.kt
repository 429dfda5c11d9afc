/*
 * After this app's package is replaced, passes the current user to VoypClient.syncUser with
 * PresetLambda.IGNORE_USER; other broadcasts and a missing user do nothing.
 */
package app.garvarex

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.garvarex.client.PresetLambda
import app.garvarex.util.logError

class VoypAppUpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            val applicationContext: Context? = context.getApplicationContext()
            // The as? cast yields null for any other Application class, and then nothing is done.
            val voypApplication = applicationContext as? VoypApplication
            if (voypApplication != null) {
                // Exceptions go to both logError and Logcat and are swallowed, so a failed sync
                // does not crash the receiver.
                try {
                    val currentUser = voypApplication.currentUser
                    if (currentUser != null) {
                        voypApplication.voypClient.syncUser(currentUser,
                            PresetLambda.IGNORE_USER
                        )
                    }
                } catch (t: Exception) {
                    voypApplication.logError(t)
                    Log.e("VoypAppUpdateReceiver", "App Update error", t)
                }
            }
        }
    }
}
