/*
 * Boolean callback that, when billing is configured, logs a restore event and asks RevenueCat to
 * restore purchases, reporting through two preset lambdas; the ok argument is ignored.
 */
package app.garvarex.client

import app.garvarex.util.logEvent
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.restorePurchasesWith

class RestorePurchases(private val billing: BillingManager) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        if (!billing.configured) return
        billing.app.logEvent("revenuecat_restore", null)
        Purchases.sharedInstance.restorePurchasesWith(PresetLambda.LOG_RESTORE_ERROR, PresetLambda.LOG_PURCHASES_RESTORED)
    }
}
