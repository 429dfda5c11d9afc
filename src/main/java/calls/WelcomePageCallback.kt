/*
 * Keeps the welcome screen's forward arrow, back arrow and start button in step with the pager.
 * The controls hide quickly when the user starts dragging, then reappear to suit the page once
 * scrolling settles. Settling re-runs the page-selected logic for the current item, so both paths
 * share one set of visibility rules.
 */
package calls

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.garvarex.ui.home.WelcomeActivity
import app.garvarex.util.fadeIn
import app.garvarex.util.fadeOut
import app.garvarex.util.setViewVisibilityAnimated

class WelcomePageCallback(private val activity: WelcomeActivity) : ViewPager2.OnPageChangeCallback() {
    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
            setViewVisibilityAnimated(View.INVISIBLE, 100L, activity.arrowForward)
            setViewVisibilityAnimated(View.INVISIBLE, 100L, activity.arrowBack)
            activity.startButton.fadeOut(100, true)
        }
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            // Re-running onPageSelected restores the controls hidden at drag start, even when the
            // drag ends on the same page and the pager reports no new selection.
            onPageSelected(activity.viewPager.currentItem)
        }
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // Assumes an adapter is attached. With the four-page adapter, the last index is 3.
        val itemCount = activity.viewPager.adapter!!.itemCount
        with(activity) {
            when (position) {
                // Example: with 4 items, position 3 shows only the back arrow and start button,
                // position 0 shows only the forward arrow, and positions 1 and 2 show both arrows.
                itemCount - 1 -> {
                    setViewVisibilityAnimated(View.INVISIBLE, 0L, arrowForward)
                    fadeIn(500L, arrowBack)
                    fadeIn(500L, startButton)
                }
                else -> {
                    fadeIn(500L, arrowForward)
                    if (position != 0) fadeIn(500L, arrowBack)
                    else setViewVisibilityAnimated(View.INVISIBLE, 0L, arrowBack)
                    startButton.fadeOut(500, true)
                }
            }
        }
    }
}
