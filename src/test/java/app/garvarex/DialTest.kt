/*
 * Opens MainActivity with a prepared user and seeded contacts. It then drives the dial pad, the
 * call button and the contact picker. The first test dials a number that matches a contact and
 * expects CallContextActivity with that number and contact. The second test expects a short number
 * to be refused with a toast. It also expects a picked contact to fill the call panel instead of
 * starting an activity.
 */
package app.garvarex

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import app.garvarex.data2.VoypContact
import app.garvarex.testing.Dialer
import app.garvarex.ui.call.CallContextActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J8: the dialer and the contacts of MainActivity lead to the call context. */
@RunWith(RobolectricTestRunner::class)
class DialTest {
    /**
     * Drains the activities started at launch, so later nextStartedActivity checks see only the
     * ones the test triggers.
     */
    private fun main(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Dialer.idle()
        generateSequence { shadowOf(main).nextStartedActivity }.toList()
        return main
    }

    @Test
    fun dialedNumberShowsItsContactAndOpensTheContextAssistant() {
        Dialer.readyUser(mapOf("context_assistant" to true))
        Dialer.seedContacts()
        val main = main()
        main.dialpadButton.performClick()
        assertEquals(View.VISIBLE, main.dialerView.visibility)
        main.numberText.setText("4155550198")
        // Advances the main looper clock by 400 ms, so the contact lookup scheduled within that
        // delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals("Dr. Bay", main.name.text.toString())
        assertEquals(View.VISIBLE, main.name.visibility)

        main.findViewById<View>(R.id.call_button).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(CallContextActivity::class.java.name, started.component!!.className)
        assertEquals("4155550198", started.getStringExtra("number"))
        @Suppress("DEPRECATION")
        assertEquals("Dr. Bay", (started.getSerializableExtra("contact") as VoypContact).name)
        // After the call button, the dialer is hidden and the typed number is cleared.
        assertEquals(View.GONE, main.dialerView.visibility)
        assertEquals("", main.numberText.text.toString())
    }

    @Test
    fun invalidNumberIsRefusedAndPickedContactFillsTheCallPanel() {
        // A phone without SIM: numbers are read in the locale's country (US), every time.
        Dialer.readyUser(simCountry = "")
        Dialer.seedContacts()
        val main = main()
        main.dialpadButton.performClick()
        // Two digits are too few to form a valid number, so the call button refuses it.
        main.numberText.setText("12")
        main.findViewById<View>(R.id.call_button).performClick()
        assertEquals("Invalid phone number", ShadowToast.getTextOfLatestToast())
        // Null means no activity was started for the refused number.
        assertEquals(null, shadowOf(main).nextStartedActivity)
        assertEquals(View.VISIBLE, main.dialerView.visibility)

        // Without the context assistant a picked contact goes straight to the call panel.
        main.contactsImage.performClick()
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // Answers the picker with a contact URI, as the contacts app would.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")))
        Dialer.idle()
        val panel = main.callContextFragment!!
        // The panel keeps the number in +1 international form and shows it in the US national
        // format.
        assertEquals("+14155550198", panel.phoneNumber)
        assertEquals("(415) 555-0198", panel.numberText!!.text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.call_context_view).visibility)
        assertEquals(View.GONE, main.dialerView.visibility)
    }
}
