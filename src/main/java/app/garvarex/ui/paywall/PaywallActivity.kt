/*
 * Hosts a RevenueCat paywall flow. The activity builds a PaywallActivityLauncher with itself as
 * both host and result handler, and on creation passes an action to the app settings through
 * ensureConfigured. When the paywall returns, onActivityResult logs an analytics event and shows a
 * toast for each outcome. A purchase or a restore wraps a PaywallResultAction in PendingAction
 * before handing it to ensureConfigured, and any other outcome closes the activity.
 */
package app.garvarex.ui.paywall

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.garvarex.R
import app.garvarex.VoypApplication
import billing.PaywallResultAction
import app.garvarex.client.SubscriptionCheck as PendingAction
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLauncher
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResultHandler
import app.garvarex.util.logEvent

class PaywallActivity : AppCompatActivity(), PaywallResultHandler {

    // Registered while the activity is created, as activity results require.
    val paywallLauncher = PaywallActivityLauncher(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Here the PaywallResultAction goes to ensureConfigured directly, while the result
        // branches below first wrap theirs in PendingAction.
        VoypApplication.from(applicationContext).appSettings.ensureConfigured(PaywallResultAction(this, 2))
    }

    override fun onActivityResult(result: PaywallResult) {
        when (result) {
            is PaywallResult.Purchased -> {
                logEvent("paywall_purchased", null)
                Toast.makeText(this, R.string.order_call_thanks, Toast.LENGTH_LONG).show()
                val settings = VoypApplication.from(this).appSettings
                // Purchased and restored differ only in the event name and in the integer given to
                // PaywallResultAction, 0 here and 1 below.
                settings.ensureConfigured(PendingAction(PaywallResultAction(this, 0), settings))
            }

            is PaywallResult.Restored -> {
                logEvent("paywall_restored", null)
                Toast.makeText(this, R.string.order_call_thanks, Toast.LENGTH_LONG).show()
                val settings = VoypApplication.from(this).appSettings
                settings.ensureConfigured(PendingAction(PaywallResultAction(this, 1), settings))
            }

            else -> {
                // Any result other than Purchased or Restored lands here. Only this branch
                // finishes the activity itself; the other two leave it open.
                logEvent("paywall_error", null)
                Toast.makeText(this, R.string.paywall_error, Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }
}
