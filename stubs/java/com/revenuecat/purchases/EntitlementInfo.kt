// Stand-in for RevenueCat's EntitlementInfo (billing can't be had here): one entitlement.
package com.revenuecat.purchases

class EntitlementInfo(val identifier: String, val isActive: Boolean) {
    override fun toString() = "EntitlementInfo(identifier=$identifier, isActive=$isActive)"
}
