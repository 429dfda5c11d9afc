// Stand-in for RevenueCat's PaywallActivityLauncher: its paywall needs store billing, which can't
// be had here. No purchase can complete: a shown paywall comes back Cancelled on the main looper.
package com.revenuecat.purchases.ui.revenuecatui.activity

import androidx.activity.result.ActivityResultCaller
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getCustomerInfoWith

class PaywallActivityLauncher(
    resultCaller: ActivityResultCaller,
    private val resultHandler: PaywallResultHandler,
) {
    fun launch() {
        Purchases.post { resultHandler.onActivityResult(PaywallResult.Cancelled) }
    }

    /** The paywall shows only when the entitlement is not active. */
    fun launchIfNeeded(requiredEntitlementIdentifier: String) {
        Purchases.sharedInstance.getCustomerInfoWith { info ->
            if (info.entitlements.active[requiredEntitlementIdentifier] == null) {
                resultHandler.onActivityResult(PaywallResult.Cancelled)
            }
        }
    }
}
