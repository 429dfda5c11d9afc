package review

import android.app.Activity
import app.garvarex.VoypApplication
import app.garvarex.util.logError
import app.garvarex.util.logEvent
import app.garvarex.util.setBooleanPref
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager

/**
 * Gets the in-app review request; when Play grants it, shows the review flow and marks the app as
 * reviewed so the prompt is not asked for again.
 */
class ReviewFlowListener(
    private val manager: ReviewManager,
    @Suppress("UNUSED_PARAMETER") kind: Int,
    private val activity: Activity,
    private val app: VoypApplication
) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            app.logEvent("review_flow", null)
            manager.launchReviewFlow(activity, task.result)
            app.setBooleanPref("reviewed", true)
        } else {
            task.exception?.let { app.logError(it) }
        }
    }
}
