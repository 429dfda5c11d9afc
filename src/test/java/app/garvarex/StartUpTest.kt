package app.garvarex

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import app.garvarex.data.model.VoypTerm
import app.garvarex.data.model.VoypUser
import app.garvarex.testing.Phone
import app.garvarex.util.getStringPref
import app.garvarex.util.setStringPref
import kotlinx.serialization.json.jsonPrimitive
import listeners.TermsLoadedListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J1 start-up (the next start of the app, after the launch AppStartTest covers) and J24 app updated. */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val app get() = RuntimeEnvironment.getApplication() as VoypApplication
    private val server get() = TestVoypApplication.server

    @Test
    fun nextStartMigratesTheVoiceAndBringsTheServicesUp() {
        Phone.signIn("ann@example.com")
        // A voice stored by an older version, without its engine prefix.
        app.setStringPref("voice", "en-US-Wavenet-D")
        app.onCreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("google|en-US-Wavenet-D", app.getStringPref("voice", null))
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }.toSet()
        assertEquals(setOf("incoming_call", "default", "ongoing_call"), channels)
        // The server's terms (GET /api/terms) join the suggestion index, the icon pack is loaded.
        Phone.waitFor("the server's terms") { app.suggestionManager.addedTerms.contains("book a table") }
        Phone.waitFor("the icon pack") { app.iconPack != null }
        Phone.waitFor("the installation id") { app.getStringPref("installation_id", null) != null }
        // Google's voices come from its speech service, with no error shown.
        Phone.waitFor("Google's voices") { app.ttsVoiceManager.googleEngine.voices.isNotEmpty() }
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anUpdateSyncsTheSignedInUser() {
        Phone.signIn("ann@example.com")
        val replaced = Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName)
        // No user loaded yet: nothing is sent.
        app.currentUser = null
        app.sendBroadcast(replaced)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(server.backend.accounts["ann"]?.profile?.get("name"))

        app.currentUser = VoypUser("ann", "Ann", email = "ann@example.com", language = "fr-FR")
        app.sendBroadcast(replaced)
        Phone.waitFor("the user synced") { server.backend.accounts["ann"]?.profile?.get("name")?.jsonPrimitive?.content == "Ann" }
        assertEquals("fr-FR", server.backend.accounts["ann"]!!.profile["language"]!!.jsonPrimitive.content)
    }

    @Test
    fun aTermThatBeginsALongerHeavierTermIsSuggestedByItsText() {
        val index = app.suggestionManager
        TermsLoadedListener(index, 17)(listOf(VoypTerm("book a table tonight", weight = 0.9f), VoypTerm("book a table", weight = 0.5f)))
        Phone.waitFor("the suggestion index") { index.trie != null }
        var found: Collection<String>? = null
        index.search("book") { found = it }
        Phone.waitFor("the suggestions") { found != null }
        assertTrue(found.toString(), found!!.containsAll(listOf("book a table tonight", "book a table")) && "" !in found!!)
    }
}
