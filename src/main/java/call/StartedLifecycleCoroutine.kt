/*
 * While the activity is at least started, feeds window layout updates into WindowLayoutCollector
 * kind 1. repeatOnLifecycle cancels the collection on stop, restarts it on start, and suspends
 * until the activity is destroyed.
 */
package call

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.window.layout.WindowInfoTracker
import app.garvarex.ui.call.CallActivity
import call.WindowLayoutCollector

// Observes window layout changes while the activity is started
suspend fun startedLifecycleCoroutine(activity: CallActivity): Unit = activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
    WindowInfoTracker.getOrCreate(activity)
        .windowLayoutInfo(activity)
        .collect(WindowLayoutCollector(activity, 1))
}
