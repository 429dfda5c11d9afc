/*
 * Supplies the welcome pager with a fixed four pages. Each page is a WelcomePageFragment whose
 * bundle carries that page's title string, description string and drawable id. The strings are
 * resolved through the activity at the moment each fragment is created.
 */
package calls

import app.garvarex.ui.home.WelcomeActivity
import android.os.Bundle
import app.garvarex.R
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class WelcomePagerAdapter(
    private val activity: WelcomeActivity,
    fa: FragmentActivity,
) : FragmentStateAdapter(fa) {

    /**
     * Must match the positions handled in createFragment. Raising this count without adding a
     * branch yields pages with empty arguments.
     */
    override fun getItemCount(): Int = 4

    override fun createFragment(position: Int): Fragment {
        val fragment = WelcomePageFragment()
        val bundle = Bundle()
        // Example: position 2 yields welcome_title_3, welcome_description_3 and welcome_3, because
        // the resource names count from 1.
        val (title, description, imageResId) = when (position) {
            0 -> Triple(
                activity.getString(R.string.welcome_title_1),
                activity.getString(R.string.welcome_description_1),
                R.drawable.welcome_1
            )
            1 -> Triple(
                activity.getString(R.string.welcome_title_2),
                activity.getString(R.string.welcome_description_2),
                R.drawable.welcome_2
            )
            2 -> Triple(
                activity.getString(R.string.welcome_title_3),
                activity.getString(R.string.welcome_description_3),
                R.drawable.welcome_3
            )
            3 -> Triple(
                activity.getString(R.string.welcome_title_4),
                activity.getString(R.string.welcome_description_4),
                R.drawable.welcome_4
            )
            else -> {
                // Positions outside 0 to 3 get an empty bundle, which the fragment reads as having
                // no image, so it shows its bare layout.
                fragment.arguments = bundle
                return fragment
            }
        }
        bundle.putString("title", title)
        bundle.putString("description", description)
        bundle.putInt("image", imageResId)
        // The keys title, description and image must match the ones read in
        // WelcomePageFragment.onCreateView.
        fragment.arguments = bundle
        return fragment
    }
}
