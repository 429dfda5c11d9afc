package calls

import app.garvarex.ui.home.WelcomeActivity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class WelcomePagerAdapter(
    private val activity: WelcomeActivity,
    fa: FragmentActivity,
) : FragmentStateAdapter(fa) {

    /**
     * Must match the positions handled in createFragment: four pages, 0 to 3.
     */
    override fun getItemCount(): Int = 4

    override fun createFragment(position: Int): Fragment {
        val fragment = WelcomePageFragment()
        val bundle = Bundle()
        // Each page passes its title, description and image resource ID to WelcomePageFragment
        // through its arguments.
        val (title, description, imageResId) = when (position) {
            0 -> Triple(
                activity.getString(2131952340),
                activity.getString(2131952335),
                2131231129
            )
            1 -> Triple(
                activity.getString(2131952339),
                activity.getString(2131952334),
                2131231126
            )
            2 -> Triple(
                activity.getString(2131952338),
                activity.getString(2131952333),
                2131231127
            )
            3 -> Triple(
                activity.getString(2131952337),
                activity.getString(2131952332),
                2131231125
            )
            else -> {
                // Any other position gets an empty bundle, so the page shows its bare layout with
                // no image or text.
                fragment.arguments = bundle
                return fragment
            }
        }
        bundle.putString("title", title)
        bundle.putString("description", description)
        bundle.putInt("image", imageResId)
        fragment.arguments = bundle
        return fragment
    }
}
