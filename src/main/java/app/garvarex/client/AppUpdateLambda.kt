/*
 * Checks Play Core update info and, when it qualifies, starts an IMMEDIATE in-app update flow for
 * the activity. Kind 0 only resumes a developer-triggered update that is already in progress.
 * Other kinds start a new flow only when an update is available and IMMEDIATE is allowed. An
 * exception from starting the flow is logged and not rethrown, so the caller goes on normally.
 */
package app.garvarex.client

import android.util.Log
import app.garvarex.MainActivity
import app.garvarex.util.logError
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

class AppUpdateLambda(
    private val updateManager: AppUpdateManager,
    private val activity: MainActivity,
    private val kind: Int
) : (AppUpdateInfo) -> Unit {
    override fun invoke(info: AppUpdateInfo) {
        when (kind) {
            0 -> {
                // Kind 0: an update already started by the developer is resumed as an
                // IMMEDIATE one.
                if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    try {
                        // Request code 5 marks this flow's result when it returns to the activity
                        // through its activity-result handling. Both branches use the same code.
                        updateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, 5)
                    } catch (e: Exception) {
                        activity.logError(e)
                    }
                }
                return
            }

            else -> {
                // Other kinds: start only when an update is available and IMMEDIATE is
                // allowed.
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        updateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, 5)
                    } catch (e: Exception) {
                        activity.logError(e)
                        // Only this branch also writes the error to Logcat as well as to logError.
                        Log.e("MainActivity", "Error starting update flow", e)
                    }
                }
                return
            }
        }
    }
}
