/*
 * Turns vertical flings into menu changes. A fling of more than 100 px at a speed above 100
 * (pixels per second as GestureDetector reports it) calls hideMenu when moving down and showMenu
 * when moving up. Horizontal flings past the same limits are reported as handled but change
 * nothing.
 */
package call

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

class SwipeGestureListener(val owner: MenuSwipeTouchListener) : GestureDetector.SimpleOnGestureListener()
{
    /**
     * Returning true from onDown is what makes GestureDetector go on to deliver onFling.
     */
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean
    {
        val (yDiff, xDiff) = try
        {
            // A null start event counts as position 0, so the differences become e2's own
            // coordinates.
            Pair(e2.y - (e1?.y ?: 0f), e2.x - (e1?.x ?: 0f))
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            return false
        }
        val absX = abs(xDiff)
        val absY = abs(yDiff)

        var result = false
        try
        {
            // When both distances are equal, the fling counts as vertical.
            return if (absX > absY)
            {
                // Horizontal swipe
                if (abs(xDiff) > 100 && abs(velocityX) > 100)
                {
                    result = true
                }
                result
            }
            else // Vertical swipe
            {
                if (abs(yDiff) > 100 && abs(velocityY) > 100)
                {
                    // Screen y grows downward. For example, moving from y 200 to y 450 gives yDiff
                    // = 250, which hides the menu.
                    if (yDiff > 0)
                    {
                        owner.hideMenu()
                    }
                    else
                    {
                        owner.showMenu()
                    }
                    result = true
                }
                result
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            return false
        }
    }
}
