package app.garvarex.callbacks

import app.garvarex.VoypApplication
import app.garvarex.ui.preferences.VoypPreferencesFragment

class FragmentLazyProvider(
    val fragment: VoypPreferencesFragment,
    val index: Int
) : (() -> Any) {
    /**
     * Evaluated on every invoke. Index 0 yields settings from requireContext, which throws if the
     * fragment is detached. Any other index yields the call manager.
     */
    override fun invoke(): Any {
        return when (index) {
            0 -> {
                VoypApplication.get(fragment.requireContext())
            }
            else -> {
                fragment.app.callManager
            }
        }
    }
}
