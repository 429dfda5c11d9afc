/*
 * Passes touches to a GestureDetector whose SwipeGestureListener calls hideMenu or showMenu. These
 * two methods switch the menu grid's visibility and set the toggle icon and text to match.
 */
package call

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.garvarex.R
import app.garvarex.ui.call.IncomingCallActivity

class MenuSwipeTouchListener(val activity: IncomingCallActivity) : View.OnTouchListener
{
    // The detector's listener holds this object so that flings can call back into the menu
    // methods.
    private val gestureDetector = GestureDetector(activity, SwipeGestureListener(this))

    fun hideMenu()
    {
        val binding = activity.binding
        // GONE also removes the grid from layout, not just from view.
        binding.menuButtons.visibility = View.GONE
        binding.toggleIcon.setImageResource(R.drawable.ic_expand_less_24)
        binding.toggleText.setText(R.string.incoming_menu_toggle_show)
    }
    fun showMenu()
    {
        val binding = activity.binding
        binding.menuButtons.visibility = View.VISIBLE
        binding.toggleIcon.setImageResource(R.drawable.ic_expand_more_24)
        binding.toggleText.setText(R.string.incoming_menu_toggle_hide)
    }
    // Returns the detector's result. SwipeGestureListener.onDown returns true, so the gesture is
    // consumed.
    override fun onTouch(v: View, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)
}
