/*
 * Drives the caller-menu screens end to end against the in-process test server: it signs in, opens
 * the menu list, follows the second row into the item editor, edits two fields and saves. The menu
 * fragment fills its rows later, so the test polls with waitFor before reading them. Robolectric
 * only records the editor's launch intent, so the test builds that second activity itself. The
 * result is read back from the server's stored menu for the account, not from the screens.
 */
package app.garvarex.ui.preferences

import android.os.Looper
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import app.garvarex.TestVoypApplication
import app.garvarex.callbacks.IncomingCallMenuFragment
import app.garvarex.callbacks.IncomingCallMenuItemFragment
import app.garvarex.testing.Phone
import app.garvarex.testing.Phone.waitFor
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J19: the caller menu is loaded from the server, an item is edited and the menu saved back. */
@RunWith(RobolectricTestRunner::class)
class IncomingCallMenuTest {
    private val server = TestVoypApplication.server

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun editsAnItemAndSavesTheMenuToTheServer() {
        Phone.signIn("ann@example.com")
        val menuActivity = Robolectric.buildActivity(IncomingCallMenuActivity::class.java).setup().get()
        idle()
        val menu = menuActivity.supportFragmentManager.fragments.filterIsInstance<IncomingCallMenuFragment>().single()
        // Three rows appear once the load has finished; the first two are the menu's items, and
        // only their titles are checked.
        waitFor("the menu") { menu.preferenceScreen.preferenceCount == 3 }
        val rows = (0 until 3).map { menu.preferenceScreen.getPreference(it) }
        assertEquals(listOf("Leave a message", "Call back later"), rows.take(2).map { it.title.toString() })

        rows[1].onPreferenceClickListener!!.onPreferenceClick(rows[1])
        // Robolectric records the started intent instead of launching it, so the editor is built
        // from that same intent, which carries the clicked item.
        val editor = shadowOf(menuActivity).nextStartedActivity
        assertEquals(IncomingCallMenuItemActivity::class.java.name, editor.component!!.className)
        val itemActivity = Robolectric.buildActivity(IncomingCallMenuItemActivity::class.java, editor).setup().get()
        idle()
        val item = itemActivity.supportFragmentManager.fragments.filterIsInstance<IncomingCallMenuItemFragment>().single()
        val title = item.findPreference<EditTextPreference>("title")!!
        assertEquals("Call back later", title.text)
        // As the edit dialog does on OK: the change listener, then the stored text.
        if (title.callChangeListener("Busy now")) title.text = "Busy now"
        val message = item.findPreference<EditTextPreference>("item_message")!!
        if (message.callChangeListener("I am busy, please call later.")) message.text = "I am busy, please call later."
        val save = item.findPreference<Preference>("save")!!
        save.onPreferenceClickListener!!.onPreferenceClick(save)
        // The test takes the editor's closing as the end of the save and reads the server straight
        // after.
        waitFor("the editor closed after saving") { itemActivity.isFinishing }

        val stored = server.backend.accounts["ann"]!!.menu.map { it.jsonObject }
        assertEquals(2, stored.size)
        assertEquals("Leave a message", (stored[0]["title"] as JsonPrimitive).content)
        assertEquals("Busy now", (stored[1]["title"] as JsonPrimitive).content)
        assertEquals("I am busy, please call later.", (stored[1]["message"] as JsonPrimitive).content)
        // The voice is never edited here, so this checks that the saved item still carries that
        // voice value.
        assertEquals("google|en-US-Standard-C", (stored[1]["voice"] as JsonPrimitive).content)
    }
}
