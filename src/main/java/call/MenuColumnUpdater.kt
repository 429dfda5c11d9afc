/*
 * Sets the menu grid's column count from the available width and the first cell's width, capped at
 * 6.
 */
package call

import android.widget.GridLayout
import androidx.core.view.children
import app.garvarex.ui.call.IncomingCallActivity
import kotlin.math.floor

class MenuColumnUpdater(layout: GridLayout, val activity: IncomingCallActivity, val availableWidth: Int) : Runnable
{
    override fun run()
    {
        val binding = activity.binding
        val keypad = binding.menuButtons
        val firstCell = keypad.children.firstOrNull()
        firstCell?.let {
            val min = 6.0f
            // For example, a width of 1000 and a cell width of 300 gives floor(3.33) = 3 columns.
            // With no children nothing changes.
            val calculatedColumns = floor(availableWidth.toFloat() / it.width)
            binding.menuButtons.columnCount = minOf(min, calculatedColumns).toInt()
        }
    }
}
