// Stand-in for RevenueCat's CustomerInfo (billing can't be had here): a customer's entitlements.
package com.revenuecat.purchases

class CustomerInfo(val entitlements: EntitlementInfos) {
    override fun toString() = "CustomerInfo(entitlements=${entitlements.all.values})"
}
