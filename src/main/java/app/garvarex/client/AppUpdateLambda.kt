package app.garvarex.client

import android.util.Log
import app.garvarex.MainActivity
import app.garvarex.util.logError
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager

class AppUpdateLambda(
    private val updateManager: AppUpdateManager,
    private val activity: MainActivity,
    private val kind: Int
) : (AppUpdateInfo) -> Unit {
    override fun invoke(info: AppUpdateInfo) {
        when (kind) {
            0 -> {
                val c = activity
                // Kind 0: 3 is DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, so an update already
                // started is resumed as type 1 (IMMEDIATE).
                if (info.updateAvailability() == 3) {
                    try {
                        updateManager.startUpdateFlowForResult(info, 1, c, 5)
                    } catch (e: Exception) {
                        // Failures are logged and not rethrown.
                        c.logError(e)
                    }
                }
                return
            }

            else -> {
                val c = activity
                // Other kinds: start only when an update is available (2) and IMMEDIATE (1) is
                // allowed.
                if (info.updateAvailability() == 2 && info.isUpdateTypeAllowed(1)) {
                    try {
                        updateManager.startUpdateFlowForResult(info, 1, c, 5)
                    } catch (e: Exception) {
                        c.logError(e)
                        Log.e("MainActivity", "Error starting update flow", e)
                    }
                }
                return
            }
        }
    }
}
