/*
 * Starts one CallLookupJob per registered listener, each on a fresh main-thread scope and given
 * the same call SID; every listener is cast to HomeFragment, so any other type throws
 * ClassCastException.
 */
package app.garvarex.client

import app.garvarex.ui.home.HomeFragment
import calls.CallLookupJob
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class HomeFragmentUpdate(
    private val fragments: ListenerRegistry,
    private val callSid: String
) {
    fun update() {
        for (fragment in fragments.listeners) {
            MainScope().launch(
                block = CallLookupJob(fragment as HomeFragment, callSid)
            )
        }
    }
}
