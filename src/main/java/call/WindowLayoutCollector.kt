package call

import androidx.window.layout.WindowLayoutInfo
import app.garvarex.ui.call.CallActivity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Receives the window layout (folds, hinges, size changes) while the call screen is started and
 * lays the call controls out again for the new window (kind 1, the call screen).
 */
class WindowLayoutCollector(private val activity: CallActivity, private val kind: Int) :
    FlowCollector<WindowLayoutInfo> {

    override suspend fun emit(value: WindowLayoutInfo) {
        activity.updateCallButtons()
    }
}
