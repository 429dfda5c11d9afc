/*
 * Shows a single incoming-call menu item. The activity puts an IncomingCallMenuItemFragment into
 * nav_host_fragment, copies the caller's "item" intent extra into that fragment's arguments, and
 * registers a BackPressedCallback for itself.
 */
package app.garvarex.ui.preferences

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import app.garvarex.R
import app.garvarex.callbacks.ActivityLazyProvider
import app.garvarex.callbacks.BackPressedCallback
import app.garvarex.callbacks.IncomingCallMenuItemFragment

class IncomingCallMenuItemActivity : AppCompatActivity() {

    val applicationLazy = lazy(ActivityLazyProvider(this, 3))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_incoming_call_menu_item)

        supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.nav_host_fragment, IncomingCallMenuItemFragment().apply {
                    // A missing extra becomes -1, so the fragment always receives an "item" key.
                    arguments = bundleOf("item" to intent.getIntExtra("item", -1))
                })
            commit()
        }
        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 1))
    }
}
