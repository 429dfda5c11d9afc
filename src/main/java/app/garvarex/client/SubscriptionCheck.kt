/*
 * Reports to the listener whether the user holds an active "normal" entitlement, answering false
 * outright when billing setup did not complete.
 */
package app.garvarex.client

import android.util.Log
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getCustomerInfoWith

class SubscriptionCheck(
    private val listener: (Boolean) -> Any?,
    private val billing: BillingManager
) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        if (!billing.configured) {
            listener(false)
            return
        }

        try {
            // Both checks must pass: a missing "normal" key or an inactive entitlement gives
            // false.
            Purchases.sharedInstance.getCustomerInfoWith(
                onSuccess = { info ->
                    listener(
                        "normal" in info.entitlements.active &&
                            info.entitlements.active["normal"]?.isActive == true
                    )
                }
            )

        } catch (e: Exception) {
            // A throw from the call reports billing.pending instead of false.
            listener(billing.pending)
            Log.e("VoypBilling", "Billing error", e)
        }
    }
}
