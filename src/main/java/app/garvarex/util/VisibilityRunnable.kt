package app.garvarex.util

import android.view.View
import androidx.core.content.res.ResourcesCompat

class VisibilityRunnable(
    val target: Any?,
    val visibility: Int,
    val kind: Int,
) : Runnable {

    override fun run() {
        // Only kind 0 sets View visibility directly; kind 1 reports a failed font retrieval.
        when (kind) {
            0 -> (target as View).visibility = visibility
            else -> (target as ResourcesCompat.FontCallback).onFontRetrievalFailed(visibility)
        }
    }
}
