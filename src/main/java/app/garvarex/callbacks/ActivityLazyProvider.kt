package app.garvarex.callbacks

import android.app.Activity
import app.garvarex.VoypApplication

/**
 * Lazy values of the incoming-call menu screens: index 2 yields the menu being edited (the
 * application's menu sender), any other index the application.
 */
class ActivityLazyProvider(private val activity: Activity, private val index: Int) : () -> Any {
    override fun invoke(): Any {
        val app = VoypApplication.get(activity)
        return when (index) {
            2 -> app.menuSender
            else -> app
        }
    }
}
