/*
 * Handles button clicks for several dialogs, with variant telling which dialog and button was
 * pressed. Variants 0 to 2 cover microphone access, and 4 to 6 cover microphone with Bluetooth
 * connect. Variants 7 and 8 cover contacts, 9 confirms deleting calls, and 3 only finishes the
 * activity. When the system says a rationale should be shown, the app's settings page opens
 * instead of asking again. The activity receives permission results under request code 2 for audio
 * and 4 for contacts.
 */
package app.garvarex.client

import android.Manifest
import android.content.DialogInterface
import android.os.Build
import androidx.core.app.ActivityCompat
import app.garvarex.MainActivity
import app.garvarex.util.logEvent
import app.garvarex.util.openAppSettings
import calls.RefreshCallsJob
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class PermissionDialogListener(val activity: MainActivity, val variant: Int) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    when (variant) {
      0 -> {
        activity.logEvent("audio_permission_request_old", null)
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
          activity.openAppSettings()
        } else {
          ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), 2)
        }
      }
      1 -> {
        activity.logEvent("audio_permission_cancel", null)
      }
      2 -> {
        activity.logEvent("audio_permission_settings", null)
        activity.openAppSettings()
      }
      3 -> {
        activity.finish()
      }
      4 -> {
        activity.logEvent("audio_permission_request", null)
        // Opening settings if either permission needs a rationale avoids a partial request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO) ||
          ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_CONNECT)
        ) {
          activity.openAppSettings()
        } else {
          val permissions = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT)
          ActivityCompat.requestPermissions(activity, permissions, 2)
        }
      }
      5 -> {
        activity.logEvent("audio_permission_cancel", null)
      }
      6 -> {
        activity.logEvent("audio_permission_settings", null)
        activity.openAppSettings()
      }
      7 -> {
        activity.logEvent("contacts_permission_request", null)
        val permissions = arrayListOf(Manifest.permission.READ_CONTACTS)
        // Notification permission is a runtime permission only from Android 13, so older versions
        // ask for contacts alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          permissions.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        // Only the contacts rationale decides; the notification permission does not affect whether
        // settings open.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
          activity.openAppSettings()
        } else {
          ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), 4)
        }
      }
      8 -> {
        activity.logEvent("contacts_permission_cancel", null)
      }
      9 -> {
        activity.logEvent("calls_delete_confirm", null)
        val fragment = activity.findHomeFragment()
        if (fragment != null) {
          // Both counters start at 0 and are passed to the refresh job as shared mutable
          // references.
          val hour = Ref.IntRef()
          val minute = Ref.IntRef()
          val swipeRefresh = fragment.swipeRefreshLayout
          // The spinner is shown before the job starts.
          swipeRefresh.setRefreshing(true)
          val scope = MainScope()
          val job = RefreshCallsJob(fragment, minute, hour)
          scope.launch(Dispatchers.Main, block = job)
        }
      }
      else -> {
        activity.logEvent("calls_delete_cancel", null)
      }
    }
  }
}
