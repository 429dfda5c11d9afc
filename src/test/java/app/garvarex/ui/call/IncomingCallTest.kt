/*
 * Tests an incoming call that arrives as a Twilio data message handed straight to the app's
 * messaging service while the phone is locked. `push` delivers the message, and `ringingScreen`
 * expects exactly one notification. It builds IncomingCallActivity from the intent behind that
 * notification's full-screen PendingIntent. The tests then answer through a menu item the server
 * supplies, reject from the screen, or decline from the notification's action. Each test checks
 * the call manager's `currentCall`, the notifications and which screens were started.
 */
package app.garvarex.ui.call

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.TextView
import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.VoypFirebaseMessagingService
import app.garvarex.testing.Phone
import app.garvarex.util.getBooleanPref
import app.garvarex.util.setStringPref
import app.garvarex.ui.call.CallTesting.pacedMicrophone
import app.garvarex.ui.call.CallTesting.show
import app.garvarex.ui.call.CallTesting.startedIntents
import app.garvarex.ui.call.CallTesting.waitFor
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** J16: a call pushed to the phone rings, shows the user's menu, and is answered or rejected. */
@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {
    /**
     * Fetches the running application on each access and casts it so that `callManager` can be
     * reached.
     */
    private val app get() = RuntimeEnvironment.getApplication() as VoypApplication

    @After
    fun tearDown() {
        // A call left ringing or answered is hung up, and the idle then runs the work this posts,
        // so the next test begins with no call.
        app.callManager.currentCall?.let { app.callManager.hangUpCall() }
        CallTesting.idle()
    }

    private fun push(sid: String, from: String) {
        // A call rings on a locked phone.
        shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as android.app.KeyguardManager).setKeyguardLocked(true)
        // The service is built and created by Robolectric, and its message handler is called
        // directly with the Twilio data keys, so no push goes over a network.
        val service = Robolectric.buildService(VoypFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm").setData(mapOf(
            "twi_message_type" to "twilio.voice.call", "twi_call_sid" to sid, "twi_from" to from, "twi_to" to "+14155550101",
        )).build())
        // Idling runs the work that handling the message posted.
        CallTesting.idle()
    }

    private fun ringingScreen(): ActivityController<IncomingCallActivity> {
        // Exactly one notification must exist. Its full-screen PendingIntent's `savedIntent` is
        // the intent that would open the ringing screen.
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, notifications.size)
        val screen = shadowOf(notifications[0].fullScreenIntent).savedIntent
        assertEquals(IncomingCallActivity::class.java.name, screen.component!!.className)
        return Robolectric.buildActivity(IncomingCallActivity::class.java, screen).setup()
    }

    /**
     * Reads the title of each menu row, in the order the rows appear.
     */
    private fun menuTitles(screen: IncomingCallActivity): List<String> = (0 until screen.binding.menuButtons.childCount).map {
        screen.binding.menuButtons.getChildAt(it).findViewById<TextView>(R.id.incoming_call_menu_item_title).text.toString()
    }

    @Test
    fun callerIsAnsweredWithTheMenuItemTheUserPicks() {
        Phone.signIn("ann@example.com")
        pacedMicrophone()
        app.setStringPref("voice", "google|en-US-Standard-C")
        push("CA00000000000000000000000000000001", "+14155550123")
        val screen = ringingScreen().get()
        // The rows come from the server, so the test waits until there are exactly two of them.
        waitFor("the menu from the server") { screen.binding.menuButtons.childCount == 2 }
        assertEquals(listOf("Leave a message", "Call back later"), menuTitles(screen))

        // Draining the started intents here means the wait below sees only those started by the
        // tap.
        startedIntents()
        // Clicking the icon of the first row picks that row's item.
        screen.binding.menuButtons.getChildAt(0).findViewById<View>(R.id.incoming_call_menu_item_icon).performClick()
        assertTrue(screen.isFinishing)
        val manager = app.callManager
        var started = emptyList<android.content.Intent>()
        waitFor("the call screen") { started = startedIntents(); started.any { it.component?.className == CallActivity::class.java.name } }
        show(CallActivity::class.java, started)
        waitFor("the answered call") { manager.isCallConnected() }
        // The call that connects must be the incoming one, not a new outgoing call.
        assertEquals(true, manager.currentCall!!.incoming)
        // The item's message is the assistant's greeting, and the assistant answers.
        assertEquals("Please leave your message after the tone.", manager.greetingText)
        // Answering with the item also turns on the `auto_reply` preference.
        assertTrue(app.getBooleanPref("auto_reply", false))
    }

    @Test
    fun rejectedCallStopsRingingAndANewCallMayRing() {
        Phone.signIn("ann@example.com")
        push("CA00000000000000000000000000000002", "+14155550123")
        val screen = ringingScreen().get()
        // Rejecting must finish the screen, clear `currentCall` and remove the notification, all
        // before any idle.
        screen.binding.reject.performClick()
        assertTrue(screen.isFinishing)
        assertNull(app.callManager.currentCall)
        assertTrue(shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.isEmpty())
        // The line is free again: the next call rings.
        push("CA00000000000000000000000000000003", "+14155550124")
        assertEquals("+14155550124", app.callManager.currentCall?.number)
    }

    @Test
    fun declineFromTheNotificationClosesTheRingingScreen() {
        Phone.signIn("ann@example.com")
        push("CA00000000000000000000000000000004", "+14155550123")
        val screen = ringingScreen()
        // Draining the started intents here leaves only those that the notification action starts.
        startedIntents()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // `single` fails unless exactly one action is titled with the reject string.
        val decline = notifications[0].actions.single { it.title.toString() == app.getString(R.string.incoming_call_reject) }
        decline.actionIntent.send()
        // Intents for the singleTop ringing screen go to its `onNewIntent`, so an empty list means
        // the action opened no further screen.
        assertTrue("no second ringing screen", startedIntents(screen).isEmpty())
        assertTrue(screen.get().isFinishing)
        assertNull(app.callManager.currentCall)
    }
}
