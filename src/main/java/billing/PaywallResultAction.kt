package billing

import android.widget.Toast
import app.garvarex.R
import app.garvarex.ui.paywall.PaywallActivity

/**
 * Follow-ups of the paywall screen. Kind 2 gets whether billing is configured and then shows the
 * paywall, or closes the screen with an error; kinds 0 (purchased) and 1 (restored) close the
 * screen once the subscription state is known.
 */
class PaywallResultAction(private val activity: PaywallActivity, private val kind: Int) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        when (kind) {
            2 -> if (result) {
                activity.paywallLauncher.launch()
            } else {
                Toast.makeText(activity, R.string.paywall_error, Toast.LENGTH_LONG).show()
                activity.finish()
            }
            else -> activity.finish()
        }
    }
}
