/*
 * Hands a loaded list to SpinnerPopulator, through runIfAdded, as languages (kind 0) or voices
 * (other kinds).
 */
package call

import app.garvarex.ui.call.CallContextFragment
import app.garvarex.util.runIfAdded

class ListLoadCallback(val fragment: CallContextFragment, val selected: String?, val kind: Int) : (Any?) -> Unit
{
    override fun invoke(list: Any?)
    {
        // This cast throws when the input is null or not a List.
        list as List<*>
        when (kind)
        {
            0 -> fragment.runIfAdded(SpinnerPopulator(fragment, list, selected, 0))
            else -> fragment.runIfAdded(SpinnerPopulator(fragment, list, selected, 1))
        }
    }
}
