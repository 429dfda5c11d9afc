/*
 * Turns a chosen shortcut menu item into speech on the current call. It shows progress and speaks
 * the item's title under a new random id.
 */
package call

import app.garvarex.ui.call.CallActivity
import app.garvarex.util.logEvent
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenuItem

class ShortcutMenuClickListener(val activity: CallActivity) : OnMenuItemClickListener<PowerMenuItem> {
    override fun onItemClick(position: Int, item: PowerMenuItem) {
        activity.app.logEvent("shortcuts_select", null)
        activity.setProgressVisible(true)
        // If the item has no title, the progress indicator is shown but nothing is spoken.
        item.title?.let { text ->
            val callCallback = CallActionCallback(activity, 2)
            activity.controller.speakText(text, java.util.UUID.randomUUID().toString(), callCallback)
        }
    }
}
