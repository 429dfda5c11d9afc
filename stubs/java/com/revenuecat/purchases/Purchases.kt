// Stand-in for RevenueCat's Purchases: store billing can't be had here. It answers unpaid: no
// active entitlement, restore finds nothing. Only test code may record a paid customer.
package com.revenuecat.purchases

import android.os.Handler
import android.os.Looper
import java.util.UUID

class Purchases private constructor(appUserID: String) {

    @get:Synchronized
    var appUserID: String = appUserID
        private set

    /** Attributes would go to the billing backend; the stand-in keeps none. */
    fun setEmail(email: String?) {}

    fun setDisplayName(displayName: String?) {}

    internal val customerInfo: CustomerInfo
        get() = customers[appUserID] ?: CustomerInfo(EntitlementInfos(emptyMap()))

    @Synchronized
    internal fun logOut() {
        appUserID = "\$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "")
    }

    companion object {
        private var backingFieldSharedInstance: Purchases? = null

        /**
         * The billing backend's customers by app user id. Nothing in the stand-in adds one: a
         * customer without a record has no entitlement.
         */
        internal val customers = mutableMapOf<String, CustomerInfo>()

        @JvmStatic
        val sharedInstance: Purchases
            get() = backingFieldSharedInstance ?: throw UninitializedPropertyAccessException(
                "There is no singleton instance. Make sure you configure Purchases before trying to get the default instance."
            )

        @JvmStatic
        val isConfigured: Boolean
            get() = backingFieldSharedInstance != null

        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases {
            val appUserID = configuration.appUserID
                ?: ("\$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", ""))
            return Purchases(appUserID).also { backingFieldSharedInstance = it }
        }

        internal fun post(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post(block)
        }
    }
}
