package app.garvarex.client

import android.text.Editable
import android.util.Log
import app.garvarex.MainActivity
import kotlinx.coroutines.delay

/**
 * Filters the call list by the typed text after a 500 ms debounce.
 */
suspend fun callSearchCoroutine(
    activity: MainActivity,
    text: Editable?,
) {
    try {
        // Any exception from the wait or from filterCalls is logged here rather than thrown.
        delay(500)
        Log.d("MainActivity", "Search calls")
        activity.filterCalls(text.toString())
    } catch (e: Exception) {
        Log.w("MainActivity", "Error searching", e)
    }
}
