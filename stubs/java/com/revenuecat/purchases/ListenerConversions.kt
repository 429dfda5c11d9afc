// Stand-in for RevenueCat's listener conversions (billing can't be had here): the answers come on
// the main looper, and they are unpaid unless a test recorded the customer as paid.
package com.revenuecat.purchases

private val ON_ERROR_STUB: (PurchasesError) -> Unit = {}
private val ON_SUCCESS_STUB: (CustomerInfo) -> Unit = {}

fun Purchases.getCustomerInfoWith(
    onError: (error: PurchasesError) -> Unit = ON_ERROR_STUB,
    onSuccess: (customerInfo: CustomerInfo) -> Unit,
) {
    val info = customerInfo
    Purchases.post { onSuccess(info) }
}

/** The store holds no purchase to restore: the customer stays as it was. */
fun Purchases.restorePurchasesWith(
    onError: (error: PurchasesError) -> Unit = ON_ERROR_STUB,
    onSuccess: (customerInfo: CustomerInfo) -> Unit,
) {
    val info = customerInfo
    Purchases.post { onSuccess(info) }
}

/** Continues as a new anonymous customer. */
fun Purchases.logOutWith(
    onError: (error: PurchasesError) -> Unit = ON_ERROR_STUB,
    onSuccess: (customerInfo: CustomerInfo) -> Unit = ON_SUCCESS_STUB,
) {
    logOut()
    val info = customerInfo
    Purchases.post { onSuccess(info) }
}
