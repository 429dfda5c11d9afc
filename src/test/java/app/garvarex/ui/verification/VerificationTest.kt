/*
 * Checks the verification screen against the in-process test server. A number is typed, the button
 * pressed, and the test polls for up to ten seconds until the code panel shows. It then confirms
 * that the input and progress views are hidden and that the displayed code equals the one the
 * server recorded for that number.
 */
package app.garvarex.ui.verification

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.garvarex.R
import app.garvarex.TestVoypApplication
import app.garvarex.testing.Phone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J21: the server is asked to verify the number and the screen shows the code it gives. */
@RunWith(RobolectricTestRunner::class)
class VerificationTest {
    private val server = TestVoypApplication.server

    @Test
    fun showsTheServersCodeForTheNumber() {
        Phone.signIn("ann@example.com")
        val activity = Robolectric.buildActivity(VerificationActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.verification_number).setText("+1 415 555 0101")
        activity.findViewById<View>(R.id.verification_button).performClick()
        val code = activity.findViewById<View>(R.id.verification_code_layout)
        val end = System.currentTimeMillis() + 10_000
        // Drains the main looper and sleeps between checks so that background replies can post
        // their results.
        while (code.visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(View.VISIBLE, code.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.verification_input).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.verification_progress).visibility)
        val sent = server.backend.accounts["ann"]!!.codes
        // The number was typed with spaces; the single key shows it reached the server as
        // +14155550101.
        assertEquals(setOf("+14155550101"), sent.keys)
        assertEquals(sent["+14155550101"], activity.findViewById<TextView>(R.id.verification_code).text.toString())
    }
}
