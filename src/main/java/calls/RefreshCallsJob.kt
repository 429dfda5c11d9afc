/*
 * After a 300 ms pause, requests a fresh copy of each flagged call and bumps the shared sent
 * counter before each request.
 */
package calls

import app.garvarex.ui.home.HomeFragment
import app.garvarex.callbacks.CallbackDispatcher2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class RefreshCallsJob(
    private val fragment: HomeFragment,
    private val sentCounter: Ref.IntRef,
    private val finished: Ref.IntRef
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(300)

        // Iterates a copy from getCalls, so list changes during the loop don't disturb it; a null
        // adapter sends nothing.
        fragment.adapter?.getCalls()?.forEach {
            if (it.flagged) {
                sentCounter.element += 1

                val voyp = fragment.voypApplication
                voyp.voypClient.fetchCall(it.call.callSid, CallbackDispatcher2(finished, fragment, it, sentCounter, 8))
            }
        }
    }
}
