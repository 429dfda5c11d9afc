package app.garvarex

import android.content.DialogInterface
import android.view.View
import androidx.preference.Preference
import app.garvarex.testing.Dialer
import app.garvarex.ui.call.CallTesting
import app.garvarex.ui.paywall.PaywallActivity
import app.garvarex.ui.preferences.VoypPreferencesFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.revenuecat.purchases.Purchases
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J20: the numbers of the user's country, and adding one behind the subscription check. */
@RunWith(RobolectricTestRunner::class)
class SelectNumbersTest {
    @After
    fun unpaid() = Purchases.customers.clear()

    @Test
    fun numbersAreListedAndOnlyAPaidUserAddsOne() {
        Dialer.readyUser(mapOf("voyp_number" to true))
        // The Settings tab's "Get a phone number" opens the screen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_settings
        Dialer.idle()
        val settings = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.single() as VoypPreferencesFragment
        settings.findPreference<Preference>("select_number")!!.performClick()
        val screen = CallTesting.show(SelectNumbersActivity::class.java, CallTesting.startedIntents()).get()
        Dialer.waitFor { !screen.loadingNumbers }
        val list = screen.binding.numbersList
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertEquals(2, list.childCount)

        // Unpaid: the paywall opens instead of the add dialog.
        list.getChildAt(0).performClick()
        Dialer.waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(PaywallActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // Paid: the number is added to the account and the screen closes.
        CallTesting.makePaid("ann")
        list.getChildAt(0).performClick()
        Dialer.waitFor { screen.dialog?.isShowing == true }
        screen.dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Dialer.waitFor { screen.isFinishing }
        assertEquals(JsonPrimitive("+14155550101"), TestVoypApplication.server.backend.accounts["ann"]!!.profile["number"])
    }

    @Test
    fun withNoUserSignedInTheLoadEnds() {
        val screen = Robolectric.buildActivity(SelectNumbersActivity::class.java).setup().get()
        Dialer.idle()
        assertFalse(screen.loadingNumbers)
        assertFalse(screen.binding.pullToRefresh.isRefreshing)
        assertEquals(View.VISIBLE, screen.binding.numbersNotAvailable.visibility)
    }
}
