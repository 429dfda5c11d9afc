package app.garvarex

import android.app.AlarmManager
import android.os.Bundle
import android.os.Looper
import app.garvarex.testing.Phone
import app.garvarex.util.getDefaultPrefs
import app.garvarex.util.getStringPref
import com.google.firebase.messaging.RemoteMessage
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J17: the push token registers the line for calls, and the FCM data actions. */
@RunWith(RobolectricTestRunner::class)
class PushRegistrationTest {
    private val app get() = RuntimeEnvironment.getApplication() as VoypApplication
    private val server get() = TestVoypApplication.server

    private fun message(json: String) = RemoteMessage(Bundle().apply { putString("message", json) })

    @Test
    fun aSignedInStartRegistersThePhonesLineAndSetsTheRefreshAlarm() {
        Phone.signIn("ann@example.com")
        // The next start gets the phone's FCM token, then GET /api/twilio/token and Voice.register.
        app.onCreate()
        val line = app.callManager.twilioManager
        Phone.waitFor("the Twilio registration") { line.registeredAccessToken != null }
        assertTrue(line.registeredAccessToken!!, line.registeredAccessToken!!.startsWith("voice-token:ann:"))
        assertEquals(Phone.FCM_TOKEN, line.registeredFcmToken)
        assertEquals(Phone.FCM_TOKEN, app.getStringPref("fcm_token", null))

        val twelveHours = 12 * 60 * 60 * 1000L
        val next = app.getDefaultPrefs().getLong("next_twilio_token", 0L)
        assertTrue(Math.abs(next - System.currentTimeMillis() - twelveHours) < 60_000)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(next, alarm.triggerAtMs)
        assertEquals(TokenRefreshReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
    }

    @Test
    fun newTokenAndNumberVerificationReachTheServer() {
        Phone.signIn("ann@example.com")
        val service = Robolectric.setupService(VoypFirebaseMessagingService::class.java)
        service.onNewToken("fcm-2")
        Phone.waitFor("the token synced") { server.backend.accounts["ann"]?.profile?.get("fcm")?.jsonPrimitive?.content == "fcm-2" && app.currentUser?.fcm == "fcm-2" }

        app.currentUser = null
        // Without a number the verification message loads nothing.
        service.onMessageReceived(message("""{"action":"number_verification"}"""))
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(app.currentUser)
        service.onMessageReceived(message("""{"action":"number_verification","number":"+15550001111"}"""))
        Phone.waitFor("the user loaded") { app.currentUser?.uid == "ann" }
        assertEquals("fcm-2", app.currentUser!!.fcm)
    }
}
