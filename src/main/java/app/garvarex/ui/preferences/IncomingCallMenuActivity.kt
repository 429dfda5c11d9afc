/*
 * Shows the incoming-call menu screen. It inflates a layout that holds a SwipeRefreshLayout and
 * places a new IncomingCallMenuFragment in the nav_host_fragment container. Pull-to-refresh is
 * wired to that fragment through MenuRefreshListener, the fragment is given the same layout, and
 * back presses go to a BackPressedCallback bound to this activity.
 */
package app.garvarex.ui.preferences

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.garvarex.R
import app.garvarex.callbacks.ActivityLazyProvider
import app.garvarex.callbacks.MenuRefreshListener
import app.garvarex.callbacks.BackPressedCallback
import app.garvarex.callbacks.IncomingCallMenuFragment

class IncomingCallMenuActivity : AppCompatActivity() {

    companion object {
        const val defaultTab = 0
    }

    val menuViewModel = lazy(ActivityLazyProvider(this, 2))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_incoming_call_menu)

        supportFragmentManager.beginTransaction().apply {
            val incomingCallMenuFragment = IncomingCallMenuFragment()
            // The refresh listener and the fragment's refreshLayout are both set before the
            // transaction commits, so they are in place by the time the fragment is attached.
            findViewById<SwipeRefreshLayout>(R.id.swiperefresh).apply {
                setOnRefreshListener(MenuRefreshListener(incomingCallMenuFragment))
                incomingCallMenuFragment.refreshLayout = this
            }
            replace(R.id.nav_host_fragment, incomingCallMenuFragment)
            commit()
        }

        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 0))
    }
}
