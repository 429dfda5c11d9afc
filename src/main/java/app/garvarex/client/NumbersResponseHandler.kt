/*
 * Handles replies on the number selection screen, with the type picking the branch. Types 0 and 1
 * form a chain: a successful add-number reply (type 1) reloads the user with a type 0 handler, and
 * that handler closes the activity whatever user comes back. Any other type fills the adapter with
 * the available numbers and stops the refresh spinner.
 */
package app.garvarex.client

import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.garvarex.SelectNumbersActivity
import app.garvarex.data.model.VoypAvailableNumbersResponse
import app.garvarex.data.model.VoypResponse
import app.garvarex.data.model.VoypUser
import app.garvarex.util.logEvent
import app.garvarex.util.showToast

class NumbersResponseHandler(val activity: SelectNumbersActivity, val type: Int): (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (type) {
            0 -> (result as VoypUser?).let {
                activity.finish()
            }
            // A null response counts as success, because only a non-null error shows the toast.
            1 -> (result as VoypResponse?).let {
                (activity.binding.pullToRefresh as SwipeRefreshLayout).isRefreshing = false

                val error = it?.error
                if (error != null) {
                    activity.logEvent("add_number_error", null)
                    activity.showToast(error)
                } else {
                    activity.logEvent("add_number_success", null)
                    activity.voypApplication.voypClient.loadUser(NumbersResponseHandler(activity, 0))
                }
            }
            else -> (result as VoypAvailableNumbersResponse?).let {
                Log.w("SelectNumbersActivity", "numbers ${it?.numbers}")
                val list = ArrayList<CallDialog>()
                // The adapter is cleared before adding, so each reply replaces the list; a null
                // response or null numbers leaves the list empty and shows the not-available
                // label.
                activity.dialogsAdapter?.clear()
                it?.numbers?.let { numbers ->
                    for (number in numbers) { list.add(CallDialog(number)) }
                    activity.dialogsAdapter?.addItems(list)
                }
                activity.dialogsAdapter?.notifyDataSetChanged()
                (activity.binding.pullToRefresh as SwipeRefreshLayout).isRefreshing = false
                activity.loadingNumbers = false
                // This branch only ever makes the label visible and never hides it.
                if (list.isEmpty()) (activity.binding.numbersNotAvailable as AppCompatTextView).visibility = View.VISIBLE
            }
        }
    }
}
