package app.garvarex.testing

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.preference.PreferenceManager
import app.garvarex.TestVoypApplication
import app.garvarex.VoypApplication
import app.garvarex.ui.call.CallTesting
import app.garvarex.util.countryCode
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Backend

/** A user who got through the first-run gates and set up a name, language and voice, ready to place calls. */
object Dialer {
    fun readyUser(remoteConfig: Map<String, Any> = emptyMap(), simCountry: String = "us"): VoypApplication {
        val app = RuntimeEnvironment.getApplication() as VoypApplication
        // A fresh process: no country remembered yet; the SIM's country ("" = no SIM).
        countryCode = null
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso(simCountry)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("main_screen_hide_disclaimer", true).putBoolean("welcome", true)
            .putString("language", "en-US").putString("voice", "google|en-US-Standard-C").commit()
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.POST_NOTIFICATIONS",
            "android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH_CONNECT")
        val server = TestVoypApplication.server
        CallTesting.remoteConfig(*remoteConfig.toList().toTypedArray())
        Phone.signIn("ann@example.com")
        server.backend.accounts["ann"] = Backend.Account(
            JsonObject(mapOf("uid" to JsonPrimitive("ann"), "name" to JsonPrimitive("Ann"), "country" to JsonPrimitive("US"))),
            JsonArray(emptyList()))
        app.voypClient.loadUser { }
        waitFor { app.currentUser?.name == "Ann" }
        return app
    }

    /** One contact, Dr. Bay (+1 415-555-0198), in the phone's contacts provider; the user's own card, with no number, names Dr. Bay as her mother. */
    fun seedContacts() {
        Robolectric.setupContentProvider(Contacts::class.java, "com.android.contacts")
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until the condition holds, for up to 10 s. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** The contacts provider's answers the app asks for: phone lookup, a picked contact, its phone rows, relation rows. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val path = uri.pathSegments
            return when {
                path.first() == "phone_lookup" -> MatrixCursor(arrayOf("display_name", "label", "_id")).apply {
                    if (path.last().filter { it.isDigit() }.endsWith("4155550198")) addRow(arrayOf("Dr. Bay", "work", "7"))
                }
                path.first() == "contacts" -> MatrixCursor(arrayOf("_id", "has_phone_number", "display_name")).apply { addRow(arrayOf("7", "1", "Dr. Bay")) }
                args?.firstOrNull() == "vnd.android.cursor.item/relation" -> MatrixCursor(arrayOf("contact_id", "display_name", "has_phone_number", "data1", "data2")).apply {
                    if (args.getOrNull(1) == "8") addRow(arrayOf("3", "Ann", "0", "Dr. Bay", "8"))
                }
                else -> MatrixCursor(arrayOf("data1", "contact_id")).apply { if (args?.firstOrNull() == "7") addRow(arrayOf("(415) 555-0198", "7")) }
            }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
