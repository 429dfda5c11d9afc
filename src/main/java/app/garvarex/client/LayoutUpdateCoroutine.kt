package app.garvarex.client

import android.os.Build
import app.garvarex.MainActivity
import kotlinx.coroutines.delay

suspend fun layoutUpdateCoroutine(activity: MainActivity) {
    // Wait 100 ms, and skip the request if the activity is finishing by then.
    delay(100L)
    if (!activity.isFinishing) {
        // SDK 31 is Android 12.
        if (Build.VERSION.SDK_INT >= 31) {
            activity.requestCallPermissions()
        } else {
            activity.requestAudioPermission()
        }
    }
}
