package app.garvarex.client

import android.text.Editable
import android.util.Log
import android.view.View
import app.garvarex.MainActivity
import app.garvarex.util.findContact
import app.garvarex.util.formatE164
import kotlinx.coroutines.delay

/**
 * After a 300 ms debounce, looks up a contact for the typed number and
 * shows its name, or clears and hides the name view when none matches.
 */
suspend fun contactLookupCoroutine(
    activity: MainActivity,
    text: Editable?,
) {
    try {
        // Cancellation during this delay throws CancellationException, which the catch below logs
        // as well.
        delay(300)
        val contact = activity.findContact(activity.formatE164(text.toString()))
        if (contact != null) {
            activity.name.setText(contact.name)
            activity.name.visibility = View.VISIBLE
        } else {
            // The text is cleared as well as hidden, so an earlier match's name cannot reappear.
            activity.name.setText("")
            activity.name.visibility = View.GONE
        }
    } catch (e: Exception) {
        Log.w("MainActivity", "Error finding contact", e)
    }
}
