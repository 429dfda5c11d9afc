/*
 * Handles the positive button of three dialogs, with the type picking the branch and the casts for
 * activity and data. Type 0 takes a country from an EditText and reloads numbers. Type 1 confirms
 * adding a number: it shows the refresh spinner and sends an authenticated request through
 * RequestTaskListener, and NumbersResponseHandler type 1 handles the reply. Any other type fetches
 * a call by its SID in CallActivity.
 */
package app.garvarex.client

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.garvarex.SelectNumbersActivity
import app.garvarex.callbacks.LambdaDispatcher
import app.garvarex.ui.call.CallActivity
import app.garvarex.util.logEvent
import com.google.firebase.auth.FirebaseAuth

class DialogConfirmListener(val activity: AppCompatActivity, val data: Any?, val type: Int): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            0 -> (activity as SelectNumbersActivity).let {
                it.selectedCountry = (data as EditText).text.toString()
                it.loadNumbers()
            }
            1 -> (activity as SelectNumbersActivity).let {
                val number = data as String
                it.logEvent("add_number_confirm", null)
                it.dialog = null
                (it.binding.pullToRefresh as SwipeRefreshLayout).isRefreshing = true
                val client = it.voypApplication.voypClient
                val handler = NumbersResponseHandler(it, 1)
                FirebaseAuth.getInstance().currentUser?.getIdToken(true)
                    ?.addOnCompleteListener(RequestTaskListener(client, handler, number, 6))
                    ?.addOnFailureListener(TwilioNumbersFailureListener(handler, 1))
            }
            else -> (activity as CallActivity).let {
                val sid = data as String
                it.app.voypClient.fetchCall(sid, LambdaDispatcher(26, it, sid))
            }
        }
    }
}
