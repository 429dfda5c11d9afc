/*
 * Waits 100 ms, then scrolls the fragment's list to the first row if the list exists; any
 * exception, including cancellation during the wait, is swallowed.
 */
package calls

import app.garvarex.ui.home.HomeFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ScrollToTopJob(private val fragment: HomeFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            delay(100)
            fragment.recyclerView?.scrollToPosition(0)
        } catch (ignored: Exception) {}
    }
}
