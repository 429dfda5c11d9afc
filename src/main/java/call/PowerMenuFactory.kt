/*
 * Builds the popup menu of saved shortcut texts on the call screen from the activity's lazy
 * shortcut list. The menu closes itself after a pick, is bound to the given lifecycle owner, shows
 * its text centred in a fixed colour, and has a width of 300 dp converted to pixels.
 */
package call

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.Gravity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.garvarex.R
import app.garvarex.ui.call.CallActivity
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.PowerMenu
import com.skydoves.powermenu.PowerMenuItem

class PowerMenuFactory(private val activity: CallActivity) : PowerMenu.Factory() {

    override fun create(context: Context, lifecycle: LifecycleOwner): PowerMenu {

        val powerMenuBuilder = PowerMenu.Builder(context)

        val shortcutList = activity.lazyShortcuts.value

        var initialSelection = -1

        for (shortcut in shortcutList) {
            // Empty entries are skipped so the menu has no blank rows.
            if (shortcut.isEmpty()) {
                continue
            }
            powerMenuBuilder.addItem(PowerMenuItem(shortcut))
        }

        val typedValue = TypedValue()
        val theme = context.theme
        theme.resolveAttribute(android.R.attr.colorBackground, typedValue, true)

        powerMenuBuilder.setAutoDismiss(true)
        powerMenuBuilder.setLifecycleOwner(lifecycle)
        // Calculate the width in pixels to match the desired dp value
        val designWidth = 300
        // Uses the system display metrics rather than the context's. For example, at density 2.75
        // the width is (300 * 2.75).toInt() = 825 px.
        val displayMetrics = Resources.getSystem().displayMetrics
        val density = displayMetrics.density
        val densityAdjustedWidth = (designWidth * density).toInt()

        powerMenuBuilder
            .setWidth(densityAdjustedWidth)
            .setAnimation(MenuAnimation.SHOW_UP_CENTER) // Animation start point
            .setTextColor(ContextCompat.getColor(context, R.color.department_item_dark));
        powerMenuBuilder.setTextGravity(Gravity.CENTER)
        // With an initial selection of -1 no item starts selected.
        powerMenuBuilder.setInitializeRule(Lifecycle.Event.ON_ANY, initialSelection);
        return powerMenuBuilder.build()
    }
}
