/*
 * Waits 100 ms, then scrolls the call's message list to its last item, so the scroll runs after
 * the work that triggered it.
 */
package call

import app.garvarex.ui.call.CallActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ScrollToLatestMessageCoroutine(val activity: CallActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(100L)
        with(activity.binding) {
            messagesList.scrollToPosition(activity.messages.size - 1)
        }
    }
}
