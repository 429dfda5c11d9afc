package update

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory

/**
 * Holds the Play in-app update manager for the whole process.
 */
class AppUpdateHelper(context: Context) {
    val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(context)
}
