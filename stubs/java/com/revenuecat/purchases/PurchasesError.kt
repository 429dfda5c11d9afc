// Stand-in for RevenueCat's PurchasesError (billing can't be had here): what a failed call reports.
package com.revenuecat.purchases

class PurchasesError(val message: String) {
    override fun toString() = "PurchasesError(message=$message)"
}
