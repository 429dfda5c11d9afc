package call

import app.garvarex.ui.call.CallActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * kind picks the handling. Kinds 0 and 2 hide the progress bar, and kind 1 runs HideProgressCoroutine
 * on the main scope. Any other kind treats the payload as smart reply strings.
 */
class CallActionCallback(private val activity: CallActivity, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(payload: Any?) {
        when (this.kind) {
            0 -> {
                // A null payload (the speech failed) hides the progress all the same.
                activity.setProgressVisible(false);
            }
            1 -> {
                MainScope().launch(block = HideProgressCoroutine(activity, null) as suspend CoroutineScope.() -> Unit)
            }
            2 -> {
                activity.setProgressVisible(false);
            }
            else -> {
                val result = payload as List<String>
                CallActivity.updateSmartReplies(activity, result)
            }
        }
    }
}
