package app.garvarex

import app.garvarex.testing.Phone
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.garvarex.util.getStringPref
import app.garvarex.util.setBooleanPref
import app.garvarex.util.setStringPref
import com.firebase.ui.auth.KickoffActivity
import com.google.firebase.auth.FirebaseAuth
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J3: sign-in by e-mail link through MainActivity, then the user synced to the server. */
@RunWith(RobolectricTestRunner::class)
class EmailLinkSignInTest {
    private val app get() = RuntimeEnvironment.getApplication() as VoypApplication
    private val server get() = TestVoypApplication.server
    private val link = "https://login.example/links/email_login?mode=signIn&oobCode=abc&email=ann@example.com"

    @Before
    fun pastTheFirstScreens() {
        app.setBooleanPref("main_screen_hide_disclaimer", true)
        app.setBooleanPref("welcome", true)
    }

    private fun signInScreens(main: MainActivity): List<Intent> {
        shadowOf(Looper.getMainLooper()).idle()
        return generateSequence { shadowOf(main).nextStartedActivity }.toList()
            .filter { it.component?.className == KickoffActivity::class.java.name }
    }

    /** Runs the sign-in screen and hands its result back to MainActivity. */
    private fun finishSignIn(main: MainActivity, request: Intent) {
        val screen = Robolectric.buildActivity(KickoffActivity::class.java, request).create().get()
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen)
        shadowOf(main).receiveResult(request, result.resultCode, result.resultIntent)
    }

    @Test
    fun theLinkSignsInAndTheUserIsSyncedToTheServer() {
        app.setStringPref("language", "de-DE")
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        val request = signInScreens(main).first { it.getStringExtra("extra_email_link") == link }
        finishSignIn(main, request)
        assertEquals("ann@example.com", FirebaseAuth.getInstance().currentUser?.email)

        Phone.waitFor("the user synced") { server.backend.accounts["ann"]?.profile?.get("email") != null }
        val profile = server.backend.accounts["ann"]!!.profile
        assertEquals("ann@example.com", profile["email"]!!.jsonPrimitive.content)
        assertEquals("de-DE", profile["language"]!!.jsonPrimitive.content)
        assertEquals(Phone.FCM_TOKEN, profile["fcm"]!!.jsonPrimitive.content)
        // The assistant's name comes from the server's profile (GET /api/profile).
        assertEquals("Garvarex", app.getStringPref("assistant", null))
        Phone.waitFor("the synced user kept") { app.currentUser?.email == "ann@example.com" }
    }

    @Test
    fun aCancelledSignInSendsTheLinkAgain() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val request = signInScreens(main).first()
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null)
        val again = ArrayList<Intent>()
        Phone.waitFor("the link sent again") { again += signInScreens(main); again.isNotEmpty() }
        assertNull(server.backend.accounts["ann"])

        // The link arriving later, as from the e-mail app.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        val linkRequest = signInScreens(main).first { it.getStringExtra("extra_email_link") == link }
        finishSignIn(main, linkRequest)
        Phone.waitFor("the user synced") { server.backend.accounts["ann"]?.profile?.get("email") != null }
    }
}
