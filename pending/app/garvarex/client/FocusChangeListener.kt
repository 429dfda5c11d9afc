package app.garvarex.client

import android.view.View
import android.widget.EditText
import app.garvarex.MainActivity
import app.garvarex.util.hideKeyboard
import com.google.android.material.datepicker.DateSelector

class FocusChangeListener(
    private val target: Any,
    private val kind: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                // Kinds 0 and 1 act only on focus loss. They hide their view and the keyboard.
                val activity = target as MainActivity
                if (!hasFocus) {
                    // An empty query resets the call filter.
                    activity.filterCalls("")
                    val searchText = activity.searchText
                    searchText.visibility = View.GONE
                    hideKeyboard(activity, view)
                }
                return
            }

            1 -> {
                val activity = target as MainActivity
                if (!hasFocus) {
                    val dialer = activity.dialer
                    dialer.visibility = View.GONE
                    hideKeyboard(activity, view)
                }
                return
            }

            else -> {
                // Other kinds require target to be an Array<EditText>.
                @Suppress("UNCHECKED_CAST")
                DateSelector.e(target as Array<EditText>, view, hasFocus)
                return
            }
        }
    }
}
