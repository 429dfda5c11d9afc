package app.garvarex.ui.paywall

import android.os.Looper
import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.testing.Phone
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.Purchases
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J22: the paywall shows once billing is configured; no purchase can complete, so the screen closes with the error. A subscriber is known to the app. */
@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun unpaid() = Purchases.customers.clear()

    @Test
    fun paywallWithoutPurchaseClosesWithTheError() {
        Phone.signIn("ann@example.com")
        val activity = Robolectric.buildActivity(PaywallActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 10_000
        while (!activity.isFinishing && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.paywall_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSubscriberIsKnownOnceBillingIsConfigured() {
        // Only a test makes a customer paid, here with the entitlement the subscriber flag reads.
        Purchases.customers["ann"] = CustomerInfo(EntitlementInfos(mapOf("subscription" to EntitlementInfo("subscription", true))))
        Phone.signIn("ann@example.com")
        val billing = (RuntimeEnvironment.getApplication() as VoypApplication).billing
        billing.ensureConfigured(null)
        Phone.waitFor("the subscriber flag") { billing.isSubscribed }
    }
}
