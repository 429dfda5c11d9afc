/*
 * Handles the welcome screen's buttons. Action 0 pages back and action 1 pages forward, both
 * animated. Any other value stores the welcome preference as true and closes the activity.
 */
package calls

import app.garvarex.ui.home.WelcomeActivity
import android.view.View
import app.garvarex.util.setBooleanPref

class WelcomeNavListener(
    private val activity: WelcomeActivity,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            // Moving back from the first page or forward from the last relies on ViewPager2
            // clamping the target index into range.
            0 -> activity.viewPager.setCurrentItem(
                activity.viewPager.currentItem - 1,
                true
            )
            1 -> activity.viewPager.setCurrentItem(
                activity.viewPager.currentItem + 1,
                true
            )
            else -> {
                activity.setBooleanPref("welcome", true)
                activity.finish()
            }
        }
    }
}
