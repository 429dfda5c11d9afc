/*
 * Exercises the settings fragment against the in-process test server and the billing customers
 * kept in Purchases.customers. Typed fields are synced to the account profile, delete and logout
 * sign the user out, and the verify, subscription and calendar actions are gated on a paid
 * customer. Each test signs in, hosts a fresh VoypPreferencesFragment through openSettings and
 * drives it with click and type, which both drain the main looper afterwards. Server-side effects
 * arrive later, so they are polled with waitFor. The After hook clears the customers so that a
 * payment made by one test does not carry into the next.
 */
package app.garvarex.ui.preferences

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import app.garvarex.R
import app.garvarex.TestVoypApplication
import app.garvarex.VoypApplication
import app.garvarex.testing.Phone
import app.garvarex.testing.Phone.waitFor
import app.garvarex.ui.call.CallTesting.makePaid
import app.garvarex.ui.call.CallTesting.remoteConfig
import app.garvarex.ui.paywall.PaywallActivity
import app.garvarex.ui.verification.VerificationActivity
import app.garvarex.util.setStringPref
import com.google.firebase.auth.FirebaseAuth
import com.revenuecat.purchases.Purchases
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J18 settings and the subscription gate (J22) on its paid-only actions. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val server = TestVoypApplication.server
    /**
     * A getter, so each use reads the application Robolectric has set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun unpay() = Purchases.customers.clear()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Hosts the fragment in a plain AppCompatActivity. commitNow attaches it before returning, and
     * the idle then runs whatever it posted while starting.
     */
    private fun openSettings(): Pair<AppCompatActivity, VoypPreferencesFragment> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = VoypPreferencesFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return activity to fragment
    }

    /**
     * Calls the click listener directly rather than performClick, then drains the looper so that
     * dialogs, toasts and started intents are in place for the next assertion.
     */
    private fun VoypPreferencesFragment.click(key: String) {
        val preference = findPreference<Preference>(key)!!
        preference.onPreferenceClickListener!!.onPreferenceClick(preference)
        idle()
    }

    /**
     * Gives null when the account, the field or a primitive value is missing, so waitFor simply
     * keeps polling until the sync lands.
     */
    private fun profile(field: String) = (server.backend.accounts["ann"]?.profile?.get(field) as? JsonPrimitive)?.content

    /** Types text into a setting's field and presses OK, as a user does. */
    private fun VoypPreferencesFragment.type(key: String, text: String) {
        onDisplayPreferenceDialog(findPreference<EditTextPreference>(key)!!)
        idle()
        // The preference dialog is an AppCompat dialog, so it is found through ShadowDialog; the
        // delete confirmation below is a platform AlertDialog and goes through ShadowAlertDialog
        // instead.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.findViewById<EditText>(android.R.id.edit)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun typedNameAndAssistantAreKeptAndSyncedToTheServer() {
        Phone.signIn("ann@example.com")
        val (_, fragment) = openSettings()
        // Each sync is checked on its own: a name sync also sends the default assistant.
        fragment.type("name", "Ann Smith")
        waitFor("the name on the server") { profile("name") == "Ann Smith" }
        fragment.type("assistant", "Max")
        waitFor("the assistant on the server") { profile("assistant") == "Max" }
        // A blank assistant falls back to the default one, stored and synced.
        fragment.type("assistant", " ")
        // A single space counts as blank: " " yields "Voyp" both on the server and in the stored
        // preference.
        waitFor("the default assistant on the server") { profile("assistant") == "Voyp" }
        assertEquals("Voyp", PreferenceManager.getDefaultSharedPreferences(app).getString("assistant", null))
    }

    @Test
    fun deletingTheAccountRemovesItOnTheServerAndSignsOut() {
        Phone.signIn("ann@example.com")
        val (_, fragment) = openSettings()
        // The account must exist on the server first; otherwise its absence after deletion would
        // prove nothing.
        waitFor("the account on the server") { server.backend.accounts.containsKey("ann") }
        fragment.click("delete")
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the account deleted") { !server.backend.accounts.containsKey("ann") && FirebaseAuth.getInstance().currentUser == null }
    }

    @Test
    fun logoutSignsOutAndClearsLocalSettings() {
        Phone.signIn("ann@example.com")
        val (_, fragment) = openSettings()
        // The opening stores the device's language and the test message translated into it.
        waitFor("the opening's test message") { PreferenceManager.getDefaultSharedPreferences(app).contains("test_message") }
        // Overwrites the stored value so the check after logout shows that the key was removed.
        app.setStringPref("test_message", "Hello there")
        fragment.click("logout")
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("test_message"))
    }

    @Test
    fun paidOnlyVerificationIsRefusedUntilTheUserSubscribes() {
        Phone.signIn("ann@example.com")
        val (activity, fragment) = openSettings()
        fragment.click("verify")
        waitFor("the refusal") { ShadowToast.showedToast(app.getString(R.string.verify_subscription_required)) }
        // A refusal starts no screen. nextStartedActivity also consumes the recorded intent, so
        // later checks see only new ones.
        assertNull(shadowOf(activity).nextStartedActivity)

        makePaid("ann")
        fragment.click("verify")
        // peek leaves the intent in place for the next line, which consumes it, so the
        // subscription click below is read on its own.
        waitFor("the verification screen") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(VerificationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        fragment.click("subscription")
        assertEquals(PaywallActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun onlyAPaidUserTurnsTheCalendarOn() {
        remoteConfig("calendar" to true)
        Phone.signIn("ann@example.com")
        // With both calendar permissions granted, the only refusal left is the subscription one.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val (_, fragment) = openSettings()
        val calendar = fragment.findPreference<CheckBoxPreference>("calendar")!!
        calendar.performClick()
        waitFor("the refusal") { ShadowToast.showedToast(app.getString(R.string.calendar_subscription_required)) }
        assertFalse(calendar.isChecked)

        makePaid("ann")
        calendar.performClick()
        // The calendar list becomes visible only after the paid toggle is accepted.
        waitFor("the calendar list") { fragment.findPreference<Preference>("calendar_id")!!.isVisible }
        assertTrue(calendar.isChecked)
    }

    @Test
    fun callerIdListsTheNumbersOfAUserWithTwo() {
        remoteConfig("voyp_number" to true)
        Phone.signIn("ann@example.com")
        val (_, first) = openSettings()
        // caller_id is checked only once the profile has loaded, so hidden means one number or
        // none, not "not loaded yet".
        waitFor("the profile") { (app as VoypApplication).currentUser != null }
        assertFalse(first.findPreference<Preference>("caller_id")!!.isVisible)

        // The user now has two numbers: opening Settings loads them, and a later opening lists them
        // (once any reply sent before the change has come back).
        val account = server.backend.accounts["ann"]!!
        account.profile = JsonObject(account.profile + ("numbers" to Json.parseToJsonElement(
            """[{"number": "+14155550101", "provider": "twilio"}, {"number": "+12125550102", "provider": "twilio"}]""")))
        lateinit var callerId: ListPreference
        // Each retry opens a fresh settings fragment, because only a new opening lists numbers
        // loaded after the profile change.
        waitFor("the numbers listed") { openSettings().second.findPreference<ListPreference>("caller_id")!!.also { callerId = it }.isVisible }
        assertEquals(listOf("+14155550101", "+12125550102"), callerId.entryValues.map { it.toString() })
    }
}
