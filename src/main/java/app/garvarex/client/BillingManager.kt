/*
 * Gates RevenueCat use behind a one-time setup. ensureConfigured answers true at once when
 * configured is set; otherwise it fetches the "revenuecat" remote config value and hands it to
 * RevenueCatConfigure, which sets the flag and reports back. checkSubscription goes through that
 * same step.
 */
package app.garvarex.client

import app.garvarex.VoypApplication
import app.garvarex.util.fetchRemoteConfig
import app.garvarex.util.logEvent
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.logOutWith

class BillingManager(val app: VoypApplication) {
    var configured: Boolean = false
    var pending: Boolean = false
    var isSubscribed: Boolean = false

    fun checkSubscription(listener: (Boolean) -> Any?) {
        ensureConfigured(SubscriptionCheck(listener, this))
    }

    fun  ensureConfigured(listener: ((Boolean) -> Any?)?) {
        if (configured) {
            listener?.invoke(true)
            return
        }

        val fn = RevenueCatConfigure(listener, this)
        app.fetchRemoteConfig("revenuecat", fn)
    }

    fun logOut() {
        app.logEvent("revenuecat_logout", null)

        if (configured) {
            // configured is cleared only when RevenueCat confirms the logout, so a failed logout
            // leaves it true.
            Purchases.sharedInstance.logOutWith(onSuccess = { configured = false })
        }
    }
}
