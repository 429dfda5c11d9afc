/*
 * On every navigation destination change, reloads the user profile 100 ms later.
 */
package app.garvarex.client

import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import app.garvarex.MainActivity

class MainNavListener(private val activity: MainActivity) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, bundle: Bundle?) {
        val logo: View = activity.logoView
        // Posting through the logo view runs the reload on that view's UI thread.
        logo.postDelayed({ activity.loadUserProfile() }, 100L)
    }
}
