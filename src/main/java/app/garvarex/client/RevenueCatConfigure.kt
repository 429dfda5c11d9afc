/*
 * Receives the RevenueCat API key fetched from remote config and, given a key and a signed-in
 * Firebase user, configures Purchases for that user, tags the customer and crash reports, then
 * marks billing configured and reports true to the optional listener.
 */
package app.garvarex.client

import android.util.Log
import app.garvarex.callbacks.LambdaDispatcher
import app.garvarex.util.getUserDisplayName
import app.garvarex.util.logEvent
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.getCustomerInfoWith

class RevenueCatConfigure(
    private val listener: ((Boolean) -> Any?)?,
    private val billing: BillingManager
) : (String?) -> Unit {
    override fun invoke(apiKey: String?) {
        // A null or blank key stops setup with false and leaves configured unset, so a later
        // ensureConfigured call tries again.
        if (apiKey == null || apiKey.isBlank()) {
            Log.w("VoypBilling", "Remote Config not ready")
            listener?.invoke(false)
            return
        }

        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            listener?.invoke(false)
            return
        }

        billing.app.logEvent("revenuecat_init", null)

        // The Firebase uid becomes the RevenueCat app user ID, tying purchases to the signed-in
        // account.
        val configuration = PurchasesConfiguration.Builder(billing.app, apiKey)
            .appUserID(user.uid)
            .build()

        Purchases.configure(configuration)

        Purchases.sharedInstance.setEmail(user.email)
        Purchases.sharedInstance.setDisplayName(billing.app.getUserDisplayName())
        FirebaseCrashlytics.getInstance().setUserId(user.uid)
        // The subscriber flag follows the customer's entitlements once RevenueCat has them.
        Purchases.sharedInstance.getCustomerInfoWith(onSuccess = LambdaDispatcher(19, billing, { _: Any? -> }))

        // configured is set as soon as the customer info request is sent, not when it answers, so
        // the listener may run before entitlements arrive.
        billing.configured = true
        listener?.invoke(true)
    }
}
