/*
 * Robolectric tests of the call screen during an outgoing call, driven through the application's
 * call manager. Each call test signs in, sets the Remote Config defaults with subscriptions
 * required, marks the account paid and paces the microphone. It then starts a call, waits until
 * CallActivity appears among the started intents, builds that screen with show and waits for the
 * connection. The tests then click the screen's controls and read the state that `call`, the
 * preferences and the toasts hold. The copilot test feeds far-end speech through
 * `AudioDeviceContext.farEndAudio` and reads back what was sent. `tearDown` resets the static
 * state the tests change.
 */
package app.garvarex.ui.call

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.garvarex.R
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
import app.garvarex.util.getBooleanPref
import app.garvarex.util.setBooleanPref
import com.revenuecat.purchases.Purchases
import com.twilio.voice.AudioDeviceContext
import java.io.ByteArrayInputStream
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Audio

/** J12: the controls of the call screen during a plain call. */
@RunWith(RobolectricTestRunner::class)
class InCallControlsTest {
    /**
     * Fetches the running application on each access and casts it so that `callManager` and
     * `suggestionManager` can be reached.
     */
    private val app get() = RuntimeEnvironment.getApplication() as VoypApplication

    /**
     * `farEndAudio` and `Purchases.customers` are static, so they are cleared here or they would
     * carry into the next test. A call still open is hung up, and the idle then runs whatever work
     * that posts.
     */
    @After
    fun tearDown() {
        AudioDeviceContext.farEndAudio = null
        Purchases.customers.clear()
        app.callManager.currentCall?.let { app.callManager.hangUpCall() }
        CallTesting.idle()
    }

    @Test
    fun dialpadMuteAutoReplyAndCopilotActOnTheCall() {
        Phone.signIn("ann@example.com")
        // With `require_subscription` set, the call depends on the entitlement that `makePaid`
        // adds on the next line.
        remoteConfig("require_subscription" to true)
        makePaid("ann")
        // The microphone stub sleeps 10 ms on each read, so audio capture moves at real time
        // rather than in a tight loop.
        pacedMicrophone()
        app.setStringPref("voice", "google|en-US-Standard-C")
        app.setStringPref("shortcut_1", "Yes, please")
        val manager = app.callManager
        // The second argument is null here, whereas the copilot test passes a task text for the
        // assistant.
        manager.startOutgoingCall("+14155550100", null, "en-US")
        var started = emptyList<android.content.Intent>()
        // Each `startedIntents()` drains the queue of started activities, so only the latest batch
        // is kept in `started`. The wait ends on the batch that holds CallActivity, and `show`
        // then builds the screen from the last matching intent.
        waitFor("the call screen") { started = startedIntents(); started.any { it.component?.className == CallActivity::class.java.name } }
        val screen = show(CallActivity::class.java, started).get()
        waitFor("the connected call") { manager.isCallConnected() }
        // Once the call is connected, the Twilio line is expected to exist, and `!!` fails the
        // test if it does not.
        val call = (manager.currentCall as TwilioCall).call!!
        val binding = screen.binding

        // Dialpad: opens, and a key sends its tone.
        binding.callDialpad.performClick()
        assertEquals(View.VISIBLE, binding.dialpad.visibility)
        binding.dialpad.findViewWithTag<View>("5").performClick()
        // `sentDigits` records the tones that the key sent down the line.
        assertEquals("5", call.sentDigits)

        // Mute and unmute, told by a toast.
        binding.callMute.performClick()
        assertTrue(call.isMuted)
        assertEquals("Microphone off", ShadowToast.getTextOfLatestToast())
        binding.callMute.performClick()
        assertTrue(!call.isMuted)

        // Shortcut menu: the input's attachments button shows and opens the user's shortcuts.
        assertTrue(binding.input.attachmentsButtonVisible)
        // The first child of the input is clicked as its attachments button, so this targets a
        // different view if the input's child order changes.
        binding.input.getChildAt(0).performClick()
        assertTrue(screen.powerMenu.value.isShowing)
        // The menu is dismissed so that it does not stay open over the next controls.
        screen.powerMenu.value.dismiss()

        // Auto reply: the assistant takes over.
        binding.callReply.performClick()
        assertTrue(app.getBooleanPref("auto_reply", false))
        assertEquals("The assistant answers for you", ShadowToast.getTextOfLatestToast())

        // Copilot panel opens in place of the bottom buttons.
        binding.callCopilot.performClick()
        // Idling runs the work that the click posted before the visibilities are read.
        CallTesting.idle()
        assertEquals(View.VISIBLE, binding.copilot.visibility)
        assertEquals(View.GONE, binding.buttonsBottom.visibility)
    }

    @Test
    fun copilotQuestionShowsOnTheOpenCallScreenAndTheTypedAnswerIsSaid() {
        Phone.signIn("ann@example.com")
        remoteConfig("require_subscription" to true)
        makePaid("ann")
        pacedMicrophone()
        app.setStringPref("voice", "google|en-US-Standard-C")
        app.setBooleanPref("local_prompt", false)
        // The copilot preference is on and the local prompt is off, so the question is meant to
        // come to the user.
        app.setBooleanPref("copilot", true)
        val manager = app.callManager
        manager.startOutgoingCall("+14155550100", "Book a table for two", "en-US")
        var started = emptyList<Intent>()
        waitFor("the call screen") { started = startedIntents(); started.any { it.component?.className == CallActivity::class.java.name } }
        val screen = show(CallActivity::class.java, started)
        waitFor("the connected call") { manager.isCallConnected() }
        val line = (manager.currentCall as TwilioCall).call!!

        // The far end greets, then its line has the assistant ask the user (the copilot tool).
        AudioDeviceContext.farEndAudio = ByteArrayInputStream(speech("hello there", "ask user which day suits you", silenceMillis = 3000))
        val panel = screen.get().binding.copilot
        val opened = ArrayList<Intent>()
        // On each poll, started intents for the open CallActivity are handed to its `onNewIntent`
        // when it is singleTop, and the rest collect in `opened`. The wait allows up to 20 s.
        waitFor("the question on the open call screen", 20000) {
            opened += startedIntents(screen)
            panel.findViewById<TextView>(R.id.text_counter).text.toString().equals("which day suits you", ignoreCase = true)
        }
        assertEquals(View.VISIBLE, panel.visibility)
        // A CallActivity intent stays in `opened` only if it was not handed to the top screen, so
        // this also fails if the screen is not declared singleTop.
        assertTrue("no second call screen", opened.none { it.component?.className == CallActivity::class.java.name })

        // The user's typed answer is sent, and the far end hears the reply.
        panel.findViewById<EditText>(R.id.copilot_context).setText("Friday")
        panel.findViewById<View>(R.id.send_context).performClick()
        // The audio sent down the line is transcribed at 16000 Hz, and the lowercase "result:
        // friday" is looked for.
        waitFor("the reply down the line", 20000) { Audio.transcript(line.sentAudio, 16000).contains("result: friday") }
        assertEquals(View.GONE, panel.visibility)
    }

    /** The screen of a connected plain call, with the suggestion index loaded from the server's terms as at start-up. */
    private fun typingOnACall(): CallActivity {
        // The suggestion index is loaded, and awaited until `trie` is set, before the call starts,
        // so typing on the call can be answered at once.
        Phone.signIn("ann@example.com")
        remoteConfig("require_subscription" to true)
        makePaid("ann")
        pacedMicrophone()
        app.setStringPref("voice", "google|en-US-Standard-C")
        app.suggestionManager.loadTerms()
        waitFor("the suggestion index") { app.suggestionManager.trie != null }
        val manager = app.callManager
        manager.startOutgoingCall("+14155550100", null, "en-US")
        var started = emptyList<Intent>()
        waitFor("the call screen") { started = startedIntents(); started.any { it.component?.className == CallActivity::class.java.name } }
        val screen = show(CallActivity::class.java, started).get()
        waitFor("the connected call") { manager.isCallConnected() }
        return screen
    }

    /** Types the text at the cursor, a key at a time. */
    private fun type(screen: CallActivity, text: String) {
        val input = screen.binding.input.inputEditText
        // Each key is inserted at `selectionStart`, and the cursor then moves past it. For
        // example, " a table" with the cursor at 0 becomes "B a table", then "Bo a table", then
        // "Boo a table".
        for (key in text) input.text.insert(input.selectionStart, key.toString())
    }

    @Test
    fun aTypedWordGetsSuggestions() {
        val screen = typingOnACall()
        type(screen, "Boo")
        waitFor("the suggestions") { screen.binding.smartReplies.childCount > 0 }
        assertEquals(View.VISIBLE, screen.binding.smartRepliesContent.visibility)
    }

    @Test
    fun aSuggestionForTheFirstWordKeepsTheOtherWords() {
        val screen = typingOnACall()
        val input = screen.binding.input.inputEditText
        // The leading space keeps the typed word apart from " a table", and the cursor at 0 puts
        // the typing before it.
        input.setText(" a table")
        input.setSelection(0)
        type(screen, "Boo")
        waitFor("the suggestions") { screen.binding.smartReplies.childCount > 0 }
        val chip = screen.binding.smartReplies.getChildAt(0).findViewById<TextView>(R.id.message)
        val suggestion = chip.text.toString()
        // A single tap: the chip's touch listener confirms it once the double-tap time has passed.
        val time = SystemClock.uptimeMillis()
        // The down and up events are 50 ms apart. The 400 ms idle then passes the platform's
        // default double-tap timeout of 300 ms, so the tap counts as a single tap.
        chip.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        chip.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // Only the typed word "Boo" is replaced; the rest of the text, " a table", stays after the
        // suggestion.
        assertEquals("$suggestion a table", input.text.toString())
    }

    @Test
    fun anEmptySuggestionQueryIsAnsweredOnTheMainThread() {
        var thread: Thread? = null
        // The search is made with no sign-in and no call, and the callback records the thread it
        // ran on.
        app.suggestionManager.search("") { thread = Thread.currentThread() }
        waitFor("the answer") { thread != null }
        assertEquals(Looper.getMainLooper().thread, thread)
    }
}
