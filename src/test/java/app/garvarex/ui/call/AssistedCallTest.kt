/*
 * Drives the call manager through outgoing assisted calls: one refused for an unpaid user and one
 * that connects, reacts to the far end's speech and ends. Each test signs in and sets remote
 * config. The paid test also adds a purchase record before calling startOutgoingCall. It then
 * polls with waitFor while the main looper runs. The paid test puts audio built by speech() into
 * AudioDeviceContext.farEndAudio, then checks the digits sent, the line's state, the audio spoken
 * down the line and the call record the server keeps. The static state these tests write is reset
 * in tearDown so one test cannot leak into the next.
 */
package app.garvarex.ui.call

import app.garvarex.TestVoypApplication.Companion.server
import app.garvarex.VoypApplication
import app.garvarex.data.model.TwilioCall
import app.garvarex.testing.Phone
import app.garvarex.util.setStringPref
import app.garvarex.ui.call.CallTesting.makePaid
import app.garvarex.ui.call.CallTesting.pacedMicrophone
import app.garvarex.ui.call.CallTesting.remoteConfig
import app.garvarex.ui.call.CallTesting.show
import app.garvarex.ui.call.CallTesting.speech
import app.garvarex.ui.call.CallTesting.startedIntents
import app.garvarex.ui.call.CallTesting.waitFor
import app.garvarex.ui.paywall.PaywallActivity
import app.garvarex.util.setBooleanPref
import com.revenuecat.purchases.Purchases
import com.twilio.voice.AudioDeviceContext
import com.twilio.voice.Call
import java.io.ByteArrayInputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.Audio

/** J11: an assisted call from the session's start to the transcript the server keeps. */
@RunWith(RobolectricTestRunner::class)
class AssistedCallTest {
    private val app get() = RuntimeEnvironment.getApplication() as VoypApplication

    /**
     * Runs after every test. It clears the far-end stream and the purchase records, which are
     * static and shared, and it ends any call still current. It then idles so queued main-thread
     * work runs before the next test starts.
     */
    @After
    fun tearDown() {
        AudioDeviceContext.farEndAudio = null
        Purchases.customers.clear()
        // Hangs up only when a call is still current, so a test that never placed one, such as the
        // paywall case, skips hangUpCall.
        app.callManager.currentCall?.let { app.callManager.hangUpCall() }
        CallTesting.idle()
    }

    @Test
    fun unpaidUserIsSentToThePaywall() {
        Phone.signIn("ann@example.com")
        remoteConfig("require_subscription" to true)
        // The result is thrown away, so the wait below is meant to see only the activities that
        // startOutgoingCall starts.
        startedIntents()
        app.callManager.startOutgoingCall("+14155550100", "Book a table for two", "en-US")
        waitFor("the gate") { startedIntents().any { it.component?.className == PaywallActivity::class.java.name } }
        // Both the manager's call and the Twilio manager's call stay null, which shows the gate
        // stopped the call before any line was opened.
        assertEquals(null, app.callManager.currentCall)
        assertEquals(null, app.callManager.twilioManager.currentCall)
    }

    @Test
    fun paidUserPlacesAnAssistedCallThatPressesAKeyAndHangsUpWhenAsked() {
        Phone.signIn("ann@example.com")
        // With require_subscription on, only the makePaid record below lets the call go ahead. The
        // hangup flag lets the assistant end the call when asked.
        remoteConfig("require_subscription" to true, "hangup" to true)
        makePaid("ann")
        pacedMicrophone()
        // The voice and local_prompt preferences are written before startOutgoingCall reads them.
        // With local_prompt off, the prompt checked below comes from the server.
        app.setStringPref("voice", "google|en-US-Standard-C")
        app.setBooleanPref("local_prompt", false)
        val manager = app.callManager
        manager.startOutgoingCall("+14155550100", "Book a table for two", "en-US")
        var started = emptyList<android.content.Intent>()
        // started keeps the very list that held CallActivity, so show() can launch the screen from
        // those same intents.
        waitFor("the call screen") { started = startedIntents(); started.any { it.component?.className == CallActivity::class.java.name } }
        show(CallActivity::class.java, started)
        waitFor("the connected call") { manager.isCallConnected() }
        // This is the Twilio call behind the session. Its to, sentDigits, state, sentAudio and sid
        // are what the far-end script is checked against.
        val line = (manager.currentCall as TwilioCall).call!!
        assertEquals("+14155550100", line.to)
        assertTrue("the server's prompt", manager.systemPrompt.orEmpty().contains("Book a table for two"))

        // The far end greets, asks for a key, then asks the assistant to hang up, a few seconds apart.
        AudioDeviceContext.farEndAudio = ByteArrayInputStream(speech("hello there", "press key 4", "hang up", silenceMillis = 3000))

        // This wait uses a longer timeout because the three phrases are 3 s apart and each one
        // needs a reply before the next step can happen.
        waitFor("key 4 pressed", 20000) { line.sentDigits == "4" }
        waitFor("the line hung up", 20000) { line.state == Call.State.DISCONNECTED }
        // The assistant's reply went down the line as speech.
        val said = Audio.transcript(line.sentAudio, 16000)
        assertTrue(said, said.contains("you said: hello there"))
        // The stored call is keyed by the line's sid. It is written asynchronously, so this polls
        // instead of checking once.
        waitFor("the transcript on the server", 20000) { server.backend.accounts["ann"]?.calls?.get(line.sid) != null }
        val stored = server.backend.accounts["ann"]!!.calls[line.sid].toString()
        // The record must hold both the context given at the start and a far-end phrase, which
        // shows it kept the prompt and the transcript.
        assertTrue(stored, stored.contains("Book a table for two") && stored.contains("press key 4"))
    }
}
