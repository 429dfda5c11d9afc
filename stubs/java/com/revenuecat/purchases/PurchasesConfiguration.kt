// Stand-in for RevenueCat's PurchasesConfiguration (billing can't be had here): the API key and
// the app user id of the customer.
package com.revenuecat.purchases

import android.content.Context

open class PurchasesConfiguration(builder: Builder) {
    val context: Context = builder.context
    val apiKey: String = builder.apiKey
    val appUserID: String? = builder.appUserID

    open class Builder(val context: Context, val apiKey: String) {
        var appUserID: String? = null
            private set

        fun appUserID(appUserID: String?) = apply { this.appUserID = appUserID }

        open fun build() = PurchasesConfiguration(this)
    }
}
