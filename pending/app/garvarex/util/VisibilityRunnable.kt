package app.garvarex.util

import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.sidesheet.SideSheetBehavior

class VisibilityRunnable(
    val target: Any?,
    val visibility: Int,
    val kind: Int,
) : Runnable {

    override fun run() {
        // Only kind 0 sets View visibility directly; any kind other than 0 or 1 takes the side
        // sheet branch.
        when (kind) {
            0 -> (target as View).visibility = visibility
            1 -> ResourcesCompat.FontCallback.b(target as ResourcesCompat.FontCallback, visibility)
            else -> SideSheetBehavior.b(target as SideSheetBehavior<*>, visibility)
        }
    }
}
