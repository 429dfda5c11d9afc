/*
 * Waits 100 ms. Then, unless the activity is finishing, it asks for call permissions on Android 12
 * and up, or for audio permission below that.
 */
package app.garvarex.client

import android.os.Build
import app.garvarex.MainActivity
import kotlinx.coroutines.delay

suspend fun layoutUpdateCoroutine(activity: MainActivity) {
    delay(100L)
    if (!activity.isFinishing) {
        // S is Android 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.requestCallPermissions()
        } else {
            activity.requestAudioPermission()
        }
    }
}
