package app.garvarex

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import app.garvarex.data.model.VoypUser
import app.garvarex.testing.Phone
import app.garvarex.ui.call.CallContextActivity
import app.garvarex.ui.call.CallTesting.remoteConfig
import app.garvarex.ui.call.DialActivity
import app.garvarex.util.formatPhoneNumber
import app.garvarex.util.setBooleanPref
import app.garvarex.util.setStringPref
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J23: calls asked for by other apps (tel: DIAL/CALL) and by MainActivity's intent extras. */
@RunWith(RobolectricTestRunner::class)
class OutsideCallIntentTest {
    private val app get() = RuntimeEnvironment.getApplication() as VoypApplication

    @Before
    fun signedInAndSetUp() {
        app.setBooleanPref("main_screen_hide_disclaimer", true)
        app.setBooleanPref("welcome", true)
        app.setStringPref("language", "en-US")
        app.setStringPref("voice", "google|en-US-Wavenet-D")
        Phone.signIn("ann@example.com")
    }

    @Test
    fun aTelIntentDialsTheNumber() {
        // Dialers encode the number in the URI.
        val dial = Intent(Intent.ACTION_CALL, Uri.parse("tel:(415)%20555-0123"))
        assertEquals(DialActivity::class.java.name, app.packageManager.resolveActivity(dial, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(DialActivity::class.java, dial).setup().get()
        assertTrue(activity.isFinishing)
        val line = app.callManager.twilioManager
        Phone.waitFor("the call dialled") { line.currentCall?.number != null }
        assertEquals("(415) 555-0123", line.currentCall!!.number)
    }

    @Test
    fun mainActivityExtrasOpenTheContextOnlyWhenSetUp() {
        remoteConfig("context_assistant" to true)
        app.currentUser = VoypUser("ann", "Ann")
        val open = Intent(app, MainActivity::class.java)
            .putExtra("app.garvarex.action", "app.garvarex.context")
            .putExtra("app.garvarex.number", "+14155550123")
            .putExtra("app.garvarex.context", "book a table for two")
        val controller = Robolectric.buildActivity(MainActivity::class.java, open).setup()
        val main = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        val context = started.first { it.component?.className == CallContextActivity::class.java.name }
        assertEquals("+14155550123", context.getStringExtra("number"))
        assertEquals("book a table for two", context.getStringExtra("context"))

        // Without a profile name the setup is not finished: the settings open instead.
        app.currentUser = null
        controller.newIntent(open)
        shadowOf(Looper.getMainLooper()).idle()
        val later = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        assertTrue(later.none { it.component?.className == CallContextActivity::class.java.name })
        assertEquals(R.id.navigation_settings, main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)

        // The call action opens the context panel on the main screen with the number and text.
        app.currentUser = VoypUser("ann", "Ann")
        controller.newIntent(Intent(app, MainActivity::class.java)
            .putExtra("app.garvarex.action", "app.garvarex.call")
            .putExtra("app.garvarex.number", "+14155550123")
            .putExtra("app.garvarex.context", "book a table for two"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.call_context_view).visibility)
        assertEquals("book a table for two", main.callContextFragment!!.inputField!!.text.toString())
    }

    @Test
    fun aCallIntentThatCreatesTheMainScreenFillsThePanelAndCallsWithTheGoal() {
        app.currentUser = VoypUser("ann", "Ann")
        val goal = "Ask the vet whether the vaccination appointment for Rex can move to Monday"
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .putExtra("app.garvarex.action", "app.garvarex.call")
            .putExtra("app.garvarex.number", "7735550190")
            .putExtra("app.garvarex.context", goal)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val panel = main.callContextFragment!!
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.call_context_view).visibility)
        assertEquals(app.formatPhoneNumber("+17735550190"), panel.numberText!!.text.toString())
        assertEquals(goal, panel.inputField!!.text.toString())
        panel.callButton!!.performClick()
        Phone.waitFor("the call's greeting") { app.callManager.greetingText == goal }
    }
}
