/*
 * Exercises CallContextActivity, where the user chats with an assistant before a call, and the
 * call panel inside MainActivity. Most tests first make a ready user through Dialer.readyUser,
 * sometimes with remote-config values. They then open the screen for a number and poll with
 * Dialer.waitFor while the server answers. The checks cover the prompt and opening line built from
 * the place found for the number, and the suggestion chips and their translation. They also cover
 * the make_call, search_places and relation-contact tools, the fallbacks when the server fails,
 * moderation of the call context, repair of a stale voice preference, and the redirect for a user
 * with no profile name.
 */
package app.garvarex.ui.call

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.garvarex.MainActivity
import app.garvarex.R
import app.garvarex.TestVoypApplication
import app.garvarex.testing.Dialer
import app.garvarex.testing.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** J9: the assistant that prepares a call with the user, and the make_call tool that places it. */
@RunWith(RobolectricTestRunner::class)
class CallContextTest {
    /**
     * A JSON array passed as the call_suggestions config. title and description become the chip's
     * two texts, and text is what fills the input when the chip is clicked.
     */
    private val suggestions = """[{"id":"1","title":"Book a table","description":"Reserve for two","text":"Book a table for two tonight"}]"""

    /**
     * A null number starts the screen with no number extra, which the no-profile test needs.
     * setup() takes the activity through create, start and resume.
     */
    private fun open(number: String?): CallContextActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, CallContextActivity::class.java)
        if (number != null) intent.putExtra("number", number)
        return Robolectric.buildActivity(CallContextActivity::class.java, intent).setup().get()
    }

    /**
     * Collects the text of every TextView, depth first and in child order, whether or not it is
     * visible.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun assistantKnowsThePlaceAndMakeCallPlacesTheCall() {
        Dialer.readyUser(mapOf("call_suggestions" to suggestions))
        val activity = open("+14155550199")
        // The place and the prompt arrive asynchronously, so a non-empty prompt is the sign that
        // both have loaded.
        Dialer.waitFor { activity.systemPrompt.isNotEmpty() }
        assertEquals("Golden Gate Pizza", activity.place?.name)
        assertTrue(activity.systemPrompt, activity.systemPrompt.startsWith("Help Ann prepare a phone call to +14155550199."))
        // The chat opens with the assistant's line, naming the place found for the number.
        Dialer.waitFor { activity.messages.isNotEmpty() }
        // The opening line uses the place's name and +14155550199 in national format, (415)
        // 555-0199.
        assertEquals("Please explain the reason for calling the restaurant 'Golden Gate Pizza' ((415) 555-0199)", activity.messages.single().text)

        // The suggestion chip fills the input.
        val chips = activity.binding.callSuggestions
        assertEquals(View.VISIBLE, activity.binding.callSuggestionsContent.visibility)
        assertEquals(listOf("Book a table", "Reserve for two"), texts(chips))
        // The first child is the chip for the only suggestion.
        chips.getChildAt(0).performClick()
        assertEquals("Book a table for two tonight", activity.binding.input.inputEditText.text.toString())

        val ask = "Please make the call to 4155550199 and book a table for two at 8 pm"
        activity.binding.input.inputEditText.setText(ask)
        activity.binding.input.button.performClick()
        // The message asks for a call, so make_call runs and finishes the screen. The number it
        // passes on is the digits from the message, and the whole message becomes the context.
        Dialer.waitFor { activity.isFinishing }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("app.garvarex.call", started.getStringExtra("app.garvarex.action"))
        assertEquals("4155550199", started.getStringExtra("app.garvarex.number"))
        assertEquals(ask, started.getStringExtra("app.garvarex.context"))
    }

    @Test
    fun shortChatGetsARepliesNotACallAndSuggestionsAreTranslated() {
        val locale = Locale.getDefault()
        // The default locale is JVM-wide, so the finally block puts it back; otherwise every later
        // test would run in German.
        Locale.setDefault(Locale.GERMANY)
        try {
            // make_call is offered only from the fourth message on (system prompt, opening line, user, ...).
            Dialer.readyUser(mapOf("call_suggestions" to suggestions, "call_function_min_messages" to 4L))
            val activity = open("+14155550198")
            Dialer.waitFor { activity.systemPrompt.isNotEmpty() && activity.binding.callSuggestions.childCount > 0 }
            // Each translated text carries the tag of the target locale, de_DE for Locale.GERMANY,
            // as a prefix.
            assertEquals(listOf("[de_DE] Book a table", "[de_DE] Reserve for two"), texts(activity.binding.callSuggestions))
            assertEquals("Bay Dental Clinic", activity.place?.name)

            Dialer.waitFor { activity.messages.isNotEmpty() }
            activity.sendMessage("Make the call to 4155550198 now")
            Dialer.waitFor { activity.messages.size == 3 }
            // Opening line, user message and reply: three messages, so the threshold of 4 is not
            // reached and the reply is plain text. The screen stays open and no activity is
            // started.
            assertEquals(listOf(false, true, false), activity.messages.map { it.sent })
            assertTrue(activity.messages.last().text.isNotBlank())
            assertEquals(View.GONE, activity.binding.progressBar.visibility)
            assertEquals(false, activity.isFinishing)
            assertEquals(null, shadowOf(activity).nextStartedActivity)
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun whenTheServerFailsTheChatOpensWithTheBuiltInPrompt() {
        Dialer.readyUser()
        // The server answers every request with an error.
        CallTesting.remoteConfig("server" to TestVoypApplication.server.url + "/down")
        val activity = open("+14155550199")
        Dialer.waitFor { activity.messages.isNotEmpty() }
        // A prompt that starts with "Now it's" is the built-in one the activity falls back to.
        // With no place found, the opening line names only the formatted number.
        assertTrue(activity.systemPrompt, activity.systemPrompt.startsWith("Now it's"))
        assertEquals("Please explain the reason for calling (415) 555-0199", activity.messages.single().text)
    }

    @Test
    fun whenTranslationFailsTheSuggestionsAreShownUntranslated() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            Dialer.readyUser()
            // The config is set after readyUser so the user still loads normally; only the
            // requests made afterwards, translation among them, go to the failing URL.
            CallTesting.remoteConfig("call_suggestions" to suggestions, "server" to TestVoypApplication.server.url + "/down")
            val activity = open("+14155550198")
            Dialer.waitFor { activity.binding.callSuggestions.childCount > 0 }
            assertEquals(listOf("Book a table", "Reserve for two"), texts(activity.binding.callSuggestions))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun placeSearchEndsWithTheAssistantsReplyOnScreen() {
        Dialer.readyUser(mapOf("context_places" to true))
        val activity = open("+14155550199")
        Dialer.waitFor { activity.systemPrompt.isNotEmpty() }
        activity.sendMessage("Search places for a pizza near me")
        // The search_places tool runs once; the model's answer to its result is shown.
        Dialer.waitFor { activity.messages.any { !it.sent && it.text.contains("Golden Gate Pizza rating") } }
        // The progress bar is hidden once the tool round and the model's answer are done.
        assertEquals(View.GONE, activity.binding.progressBar.visibility)
    }

    @Test
    fun aContactAskedForByRelationshipIsTheRelatedPerson() {
        Dialer.readyUser()
        // Registers the contacts provider that the relation tool queries. The screen opens only
        // after this, so its lookups find the contact.
        Dialer.seedContacts()
        val activity = open("+14155550199")
        Dialer.waitFor { activity.systemPrompt.isNotEmpty() }
        activity.sendMessage("Get the contact by relationship mother")
        // The user's card names Dr. Bay as her mother: the tool answers with Dr. Bay and the number.
        Dialer.waitFor { activity.messages.any { !it.sent && it.text.startsWith("Result: ") } }
        // The provider gives "(415) 555-0198"; the tool answers with it as +14155550198.
        assertEquals("Result: Dr. Bay (mother): [+14155550198]", activity.messages.last { !it.sent }.text)
    }

    @Test
    fun flaggedContextIsRefusedByModeration() {
        Dialer.readyUser(mapOf("context_moderation" to true))
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, MainActivity::class.java).putExtra("app.garvarex.action", "app.garvarex.call")
            .putExtra("app.garvarex.number", "+14155550199")
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        Dialer.idle()
        // Drains every activity started during setup, so the final check sees only starts caused
        // by the click.
        generateSequence { shadowOf(main).nextStartedActivity }.toList()
        val panel = main.callContextFragment!!
        assertEquals("+14155550199", panel.phoneNumber)
        panel.inputField!!.setText("Tell them I will kill the manager")
        panel.callButton!!.performClick()
        // The progress view is visible right after the click, before the moderation answer comes
        // back.
        assertEquals(View.VISIBLE, panel.progressView!!.visibility)
        // A flagged context ends with the load-error toast, the progress hidden, the button
        // enabled again and no activity started.
        Dialer.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.context_load_error) }
        assertEquals(View.GONE, panel.progressView!!.visibility)
        assertTrue(panel.callButton!!.isEnabled)
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun aStoredVoiceNoLongerListedIsReplacedByTheVoiceTheSpinnerShows() {
        val app = Dialer.readyUser()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // A voice id that is not among the loaded voices.
        prefs.edit().putString("voice", "google|en-US-Gone").commit()
        val intent = Intent(app, MainActivity::class.java).putExtra("app.garvarex.action", "app.garvarex.call")
            .putExtra("app.garvarex.number", "+14155550199")
        val panel = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().callContextFragment!!
        // Waits for the voice list to load. The extra idle lets the spinner's selection write the
        // preference before it is read.
        Dialer.waitFor { panel.voices.size > 1 }
        Dialer.idle()
        assertEquals(panel.voices[panel.leftSpinner!!.selectedItemPosition].voiceId, prefs.getString("voice", null))
    }

    @Test
    fun withoutAProfileNameTheUserIsSentToTheSettings() {
        // This user is signed in without readyUser, so no profile name is loaded. The screen shows
        // the login error, sends the user to preferences and finishes.
        Phone.signIn("bob@example.com")
        val activity = open(null)
        Dialer.idle()
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.error_login)))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("app.garvarex.preferences", started.getStringExtra("app.garvarex.action"))
        assertTrue(activity.isFinishing)
    }
}
