package call

import app.garvarex.ui.call.CallContextFragment
import app.garvarex.util.runIfAdded

/**
 * Passes a loaded list on only while the fragment is attached. Kind 0 means languages, any other
 * kind means voices.
 */
class ListLoadCallback(val fragment: CallContextFragment, val selected: String?, val kind: Int) : (Any?) -> Unit
{
    override fun invoke(p1: Any?)
    {
        p1 as List<*>
        when (kind)
        {
            0 -> fragment.runIfAdded(SpinnerPopulator(fragment, p1, selected, 0))
            else -> fragment.runIfAdded(SpinnerPopulator(fragment, p1, selected, 1))
        }
    }
}
