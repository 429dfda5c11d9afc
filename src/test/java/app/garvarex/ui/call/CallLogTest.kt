/*
 * Opens a past call from the home history and deletes it from the call log screen. The test writes
 * a call record straight into the server's account and lets MainActivity's home fragment load it.
 * It clicks the first row, then builds CallLogActivity from the intent that click started. It
 * checks the formatted number, the trimmed summary and both transcript messages. It then confirms
 * the delete dialog and waits until the server, the screen and the home list all show the
 * deletion.
 */
package app.garvarex.ui.call

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import app.garvarex.MainActivity
import app.garvarex.R
import app.garvarex.TestVoypApplication
import app.garvarex.testing.Phone
import app.garvarex.testing.Phone.waitFor
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J7 a past call opened from the history, and its deletion from that screen (J6). */
@RunWith(RobolectricTestRunner::class)
class CallLogTest {
    private val server = TestVoypApplication.server
    /**
     * A getter, so every use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Only visible views count, so hidden parts of the screen add no text.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * The list is measured and laid out at 1080×1920 so the RecyclerView creates its row views
     * before getChildAt reads them.
     */
    private fun View.layOut() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    @Test
    fun aPastCallShowsItsTranscriptAndSummaryAndCanBeDeleted() {
        // Asks for the profile as ann before the record is written. The !! on the next line relies
        // on this request having created ann's account on the server.
        val connection = URL(server.url + "/api/profile").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer stub-token:ann")
        connection.inputStream.use { it.readBytes() }
        server.backend.accounts["ann"]!!.calls["CA0001"] = buildJsonObject {
            put("callSid", "CA0001"); put("duration", 40); put("number", "+15551230001"); put("uid", "ann")
            put("time", Instant.now().toString()); put("direction", "outbound")
            // The summary has spaces around it so the check below shows that the screen trims it.
            put("context", "order a pizza"); put("summary", "  A large pepperoni pizza, ready in 15 minutes.  ")
            putJsonArray("messages") {
                addJsonObject { put("time", 1L); put("text", "Pizza Palace, how can I help?"); put("sent", false) }
                addJsonObject { put("time", 2L); put("text", "A large pepperoni pizza for takeaway, please."); put("sent", true) }
            }
        }
        // Marks the disclaimer and welcome as seen, so MainActivity opens straight on the home
        // screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("main_screen_hide_disclaimer", true).putBoolean("welcome", true).apply()
        Phone.signIn("ann@example.com")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.findHomeFragment()!!
        // Waits for both one call and loading to be finished, so the list is not read while it is
        // still loading.
        waitFor("the call in the history") { home.calls.size == 1 && !home.loadingCalls }
        val rows = home.recyclerView!!
        rows.layOut()
        rows.getChildAt(0).performClick()

        // Skips every other activity started during setup until it reaches the intent for
        // CallLogActivity.
        val opened = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component?.className == CallLogActivity::class.java.name }
        val screen = Robolectric.buildActivity(CallLogActivity::class.java, opened).setup().get()
        idle()
        // +15551230001 is shown in national format.
        assertEquals("(555) 123-0001", screen.binding.callName.text.toString())
        assertEquals("A large pepperoni pizza, ready in 15 minutes.", screen.findViewById<TextView>(R.id.copilot_summary).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.copilot_layout).visibility)
        screen.binding.messagesList.layOut()
        val shown = texts(screen.binding.messagesList).map { it.trim() }
        assertTrue(shown.toString(), "Pizza Palace, how can I help?" in shown && "A large pepperoni pizza for takeaway, please." in shown)
        // The empty-list placeholder stays hidden when the call has messages.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.messages_empty_list).visibility)

        // The screen's delete asks first, then deletes the call on the server, drops it from the history and closes.
        screen.binding.callDelete.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The server's delete, the screen closing and the home list update all finish
        // asynchronously, so the test polls until all three are true together.
        waitFor("the call deleted") { server.backend.accounts["ann"]!!.calls.isEmpty() && screen.isFinishing && home.calls.isEmpty() }
    }
}
