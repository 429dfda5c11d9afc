/*
 * Hides a panel of MainActivity when its field loses focus, chosen by kind: the search text for
 * kind 0 and the dialer for any other kind. Gaining focus does nothing.
 */
package app.garvarex.client

import android.view.View
import app.garvarex.MainActivity
import app.garvarex.util.hideKeyboard

class FocusChangeListener(
    private val target: Any,
    private val kind: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                val activity = target as MainActivity
                if (!hasFocus) {
                    // Kind 0 resets the call filter to the empty query before the search field is
                    // hidden. The dialer branch has no filter step.
                    activity.filterCalls("")
                    val searchText = activity.searchText
                    searchText.visibility = View.GONE
                    activity.hideKeyboard(view)
                }
                return
            }

            else -> {
                val activity = target as MainActivity
                if (!hasFocus) {
                    val dialer = activity.dialerView
                    dialer.visibility = View.GONE
                    activity.hideKeyboard(view)
                }
                return
            }
        }
    }
}
