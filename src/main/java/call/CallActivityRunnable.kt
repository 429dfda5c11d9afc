package call

import app.garvarex.ui.call.CallActivity

/**
 * Shows or hides the progress indicator, or finishes the activity.
 */
class CallActivityRunnable(val activity: CallActivity, val action: Int) : Runnable {
    override fun run() {
        // Action 0 shows progress, 1 hides it, and any other value finishes the activity.
        when (action) {
            0 -> {
                activity.setProgressVisible(true)
            }

            1 -> {
                activity.setProgressVisible(false)
            }

            else -> {
                activity.finish()
            }
        }
    }
}
