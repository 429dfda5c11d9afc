package app.garvarex

import android.content.Intent
import android.os.Looper
import android.view.View
import app.garvarex.testing.Phone
import app.garvarex.ui.DisclaimerActivity
import app.garvarex.ui.home.WelcomeActivity
import app.garvarex.util.getBooleanPref
import com.firebase.ui.auth.KickoffActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** J2: MainActivity.onResume's gates, in order: Play services, disclaimer, welcome, sign-in. */
@RunWith(RobolectricTestRunner::class)
class FirstRunGatesTest {
    private val app get() = RuntimeEnvironment.getApplication() as VoypApplication

    /** Starts MainActivity and gives the activities it started, oldest (the gates' choice) first. */
    private fun start(): List<Intent> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The sign-in gate waits for Remote Config on a background thread.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(10) }
        return generateSequence { shadowOf(main).nextStartedActivity }.toList().reversed()
    }

    private fun List<Intent>.gate() = firstOrNull()?.component?.className

    @Test
    fun eachGateLetsTheNextStartGoFurther() {
        assertEquals(DisclaimerActivity::class.java.name, start().gate())
        val disclaimer = Robolectric.buildActivity(DisclaimerActivity::class.java).setup().get()
        disclaimer.findViewById<View>(R.id.button_always_hide).performClick()
        assertTrue(disclaimer.isFinishing)

        assertEquals(WelcomeActivity::class.java.name, start().gate())
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.welcome_start_button).performClick()
        assertTrue(welcome.isFinishing)
        assertTrue(app.getBooleanPref("welcome", false))

        // Past both gates the start goes on to sign-in (its screen comes once Remote Config answers).
        assertEquals(KickoffActivity::class.java.name, start().gate())

        Phone.signIn("ann@example.com")
        val started = start().mapNotNull { it.component?.className }
        assertFalse(started.toString(), started.any { it in setOf(DisclaimerActivity::class.java.name, WelcomeActivity::class.java.name, KickoffActivity::class.java.name) })
    }

    @Test
    fun closingTheDisclaimerOrMissingPlayServicesStopsTheStart() {
        start()
        val disclaimer = Robolectric.buildActivity(DisclaimerActivity::class.java).setup().get()
        disclaimer.findViewById<View>(R.id.button_close).performClick()
        assertTrue(disclaimer.isFinishing)
        assertEquals(DisclaimerActivity::class.java.name, start().gate())

        shadowOf(app.packageManager).removePackage("com.google.android.gms")
        // Only the home screen's own sign-in prompt may follow; no gate screen opens.
        val started = start().mapNotNull { it.component?.className }
        assertTrue(started.toString(), started.all { it == KickoffActivity::class.java.name })
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is androidx.appcompat.app.AlertDialog && dialog.isShowing)
    }

    @Test
    fun theWelcomePagerLeadsToTheStartButton() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(1))
        repeat(3) {
            welcome.arrowForward.performClick()
            looper.idleFor(Duration.ofSeconds(1))
        }
        assertEquals(3, welcome.viewPager.currentItem)
        assertEquals(View.VISIBLE, welcome.startButton.visibility)
        assertEquals(View.INVISIBLE, welcome.arrowForward.visibility)
        welcome.arrowBack.performClick()
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(2, welcome.viewPager.currentItem)
        assertEquals(View.INVISIBLE, welcome.startButton.visibility)
        assertEquals(View.VISIBLE, welcome.arrowForward.visibility)
    }
}
