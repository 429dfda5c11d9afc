/*
 * Acts as both click and pull-to-refresh listener for the numbers list. A click on a CallDialog
 * that has a number asks billing to check the subscription, passing a LambdaDispatcher that
 * carries that number, and a refresh reloads the numbers.
 */
package app.garvarex.client

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.garvarex.SelectNumbersActivity
import app.garvarex.callbacks.LambdaDispatcher
import com.stfalcon.chatkit.commons.models.IDialog
import com.stfalcon.chatkit.dialogs.DialogsListAdapter

class SelectNumbersListener(val activity: SelectNumbersActivity) : DialogsListAdapter.OnDialogClickListener<IDialog<*>>, SwipeRefreshLayout.OnRefreshListener {
    override fun onDialogClick(dialog: IDialog<*>) {
        val number = (dialog as CallDialog).number.number
        if (number != null) {
            activity.voypApplication.billing.checkSubscription(LambdaDispatcher(17, activity, number))
        }
    }
    override fun onRefresh() {
        activity.loadNumbers()
    }
}
